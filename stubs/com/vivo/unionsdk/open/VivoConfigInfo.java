// Stand-in for the vivo store library (com.vivo.unionsdk), which is not served: see README.
package com.vivo.unionsdk.open;

public class VivoConfigInfo {

    public boolean passPrivacy;
    public boolean selfCheck;

    public void setPassPrivacy(boolean passPrivacy) {
        this.passPrivacy = passPrivacy;
    }

    public void setSelfCheck(boolean selfCheck) {
        this.selfCheck = selfCheck;
    }
}
