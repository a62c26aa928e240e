package com.belvazo.msdk.api;

import java.util.Properties;

/**
 * The app's settings, read from the "multiconfig" asset.
 */
public class SQAppConfig extends Properties {

    public String getGameid() {
        return getProperty("gameid", "");
    }

    public String getPartner() {
        return getProperty("partner", "");
    }

    /**
     * Note the key is "referer", not "refer".
     */
    public String getRefer() {
        return getProperty("referer", "");
    }
}
