/*
 * Keeps the signed-in user and the last reported role in the private "sq_multisdk" preferences,
 * and reads the game id, partner id and referer from the config that BelvaZoCore loaded. Getters
 * give "" for anything never stored. getGID, getPID and getRefer need BelvaZoCore.init to have
 * loaded that config. setRefer overrides the config's referer for every request MRequestManager
 * builds afterwards.
 */
package com.belvazo.msdk.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.Toast;

import com.belvazo.msdk.BelvaZoCore;

/**
 * The signed-in user and the reported role, kept in SharedPreferences, and the config's ids.
 */
public class MultiSDKUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("sq_multisdk", Context.MODE_PRIVATE);
    }

    public static void setUser(Context context, String userid, String token) {
        // Platform stores the verified uid and token here after a login reply with state 1.
        prefs(context).edit().putString("userid", userid).putString("token", token).apply();
    }

    public static void setRole(Context context, String serverid, String serverName, String roleid, String rolename) {
        // A null argument removes that key, so its getter returns "" again.
        prefs(context).edit().putString("serverid", serverid).putString("serverName", serverName)
                .putString("roleid", roleid).putString("rolename", rolename).apply();
    }

    public static String getUserid(Context context) {
        return prefs(context).getString("userid", "");
    }

    public static String getToken(Context context) {
        return prefs(context).getString("token", "");
    }

    public static String getServerid(Context context) {
        return prefs(context).getString("serverid", "");
    }

    public static String getServerName(Context context) {
        return prefs(context).getString("serverName", "");
    }

    public static String getRoleid(Context context) {
        return prefs(context).getString("roleid", "");
    }

    public static String getRolename(Context context) {
        return prefs(context).getString("rolename", "");
    }

    /**
     * The channel's referer: the config's until the channel gives another.
     */
    public static String getRefer(Context context) {
        // The default is evaluated on every call, so the config must be loaded even when a referer
        // is already stored; with none stored, the config's referer entry or "" is used.
        return prefs(context).getString("refer", BelvaZoCore.getInstance().getAppConfig().getRefer());
    }

    public static void setRefer(Context context, String refer) {
        prefs(context).edit().putString("refer", refer).apply();
    }

    public static String getGID(Context context) {
        // Not cached: each call reads the current config and gives "" when gameid is missing.
        return BelvaZoCore.getInstance().getAppConfig().getGameid();
    }

    public static String getPID(Context context) {
        return BelvaZoCore.getInstance().getAppConfig().getPartner();
    }

    /**
     * The device's Android id, or "" where there is none.
     */
    public static String getDevID(Context context) {
        // Settings.Secure.getString gives null when the id is not set.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static void showTips(Context context, String tips) {
        // Toast needs a thread with a Looper, such as the main thread.
        Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
    }
}
