// Stand-in for the device-identifier library (com.oaid), which is not served: see README.
// It reads no identifier; it only keeps the context it is given.
package com.oaid;

import android.content.Context;

public class IdsHelper {

    private static Context baseContext;

    public static void attachBaseContext(Context context) {
        baseContext = context;
    }
}
