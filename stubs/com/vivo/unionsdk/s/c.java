// Stand-in for the vivo store library (com.vivo.unionsdk), which is not served: see README.
package com.vivo.unionsdk.s;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public class c {

    /**
     * Drops, in place, the shortcuts that can't be shown: those without an id, a label or a link.
     */
    public static void OooO0O0(Context context, List<?> items) {
        items.removeIf(o -> {
            a_2 item = (a_2) o;
            return TextUtils.isEmpty(item.id) || TextUtils.isEmpty(item.label) || TextUtils.isEmpty(item.link);
        });
    }
}
