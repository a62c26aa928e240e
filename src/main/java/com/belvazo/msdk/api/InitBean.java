package com.belvazo.msdk.api;

/**
 * What BelvaZoCore.init was given, handed to the platform.
 */
public class InitBean {

    public final String appKey;

    public InitBean(String appKey) {
        // Kept as given, null included.
        this.appKey = appKey;
    }
}
