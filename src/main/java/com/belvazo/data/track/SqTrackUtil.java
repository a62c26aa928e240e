/*
 * Stores the signed-in user's id and name for tracking in the private "sq_track" preferences and
 * returns "" for anything not yet stored.
 */
package com.belvazo.data.track;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user, as the SDK's tracking reports it.
 */
public class SqTrackUtil {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("sq_track", Context.MODE_PRIVATE);
    }

    public static void setUser(Context context, String userid, String username) {
        // apply writes to disk later, but a get in the same process sees the new values at once.
        prefs(context).edit().putString("userid", userid).putString("username", username).apply();
    }

    public static String getUserid(Context context) {
        return prefs(context).getString("userid", "");
    }

    public static String getUsername(Context context) {
        return prefs(context).getString("username", "");
    }
}
