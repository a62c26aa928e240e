package com.belvazo.msdk.utils;

public class ZipString {

    /**
     * Config strings are kept as they are here; the argument comes back unchanged.
     */
    public static String zipString2Json(String str) {
        // A null argument comes back as null.
        return str;
    }
}
