/*
 * Logs SDK messages at info level under the "sqsdk" tag; a null message is logged as "null".
 */
package com.belvazo.msdk;

import android.util.Log;

public class BaseBelvaZoCore {

    private static final String TAG = "sqsdk";

    public static void sendLog(String msg) {
        Log.i(TAG, "" + msg);
    }
}
