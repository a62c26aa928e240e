// Stand-in for the vivo store library (com.vivo.unionsdk), which is not served: see README.
package com.vivo.unionsdk.utils;

import android.util.Log;

public class LOG {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
