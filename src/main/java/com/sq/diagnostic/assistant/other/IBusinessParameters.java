/*
 * Supplies, each as a String, the game ids, the app and SDK versions, device and network facts,
 * location, and the user and role that the diagnostic assistant reads.
 */
package com.sq.diagnostic.assistant.other;

/**
 * The game, device, user and role values that the diagnostic assistant reads.
 */
public interface IBusinessParameters {

    String getGid();

    String getPid();

    String getReferer();

    String getDeviceId();

    String getUserId();

    String getUserName();

    String getGameName();

    String getPackageName();

    String getVersionName();

    /**
     * The version code is a String here, not the int Android uses.
     */
    String getVersionCode();

    String getSdkVersion();

    String getCountry();

    String getProvince();

    String getCity();

    String getNetworkType();

    String getIpAddress();

    String getCarrier();

    String getServerId();

    String getServerName();

    String getRoleId();

    String getRoleName();

    String getGwVersion();
}
