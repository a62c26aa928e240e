// Stand-in for the vivo store library (com.vivo.unionsdk), which is not served: see README.
package com.vivo.unionsdk.open;

public class VivoConstants {

    public enum JumpType {
        SECRETARY, FORUM
    }
}
