/*
 * Returns the default locale's country code, which can be empty.
 */
package com.belvazo.data;

import java.util.Locale;

public class DeviceUtils {

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
