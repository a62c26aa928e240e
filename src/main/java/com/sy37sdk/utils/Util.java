/*
 * Static helpers: an MD5 hex digest, decoding of backslash-u escapes, lookup of a resource id by
 * name, and a check for a connected active network.
 */
package com.sy37sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

    private static final Pattern UNICODE_ESCAPE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

    /**
     * The MD5 of the string's UTF-8 bytes, as 32 lower-case hex digits.
     */
    public static String Md5(String str) {
        try {
            StringBuilder hex = new StringBuilder();
            // A null str throws NullPointerException.
            for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8))) {
                // %02x keeps leading zeros and prints a negative byte as unsigned: 10 gives "0a"
                // and -1 gives "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Makes a server reply readable in the log: each \\uXXXX escape becomes its character.
     */
    public static String encodingtoStr(String str) {
        if (str == null) {
            return null;
        }
        Matcher matcher = UNICODE_ESCAPE.matcher(str);
        StringBuffer result = new StringBuffer();
        // Each match becomes the char of its four hex digits, so an escape of backslash, u and
        // 0041 becomes A. quoteReplacement keeps a decoded $ or backslash literal, and a surrogate
        // pair comes out as two chars.
        while (matcher.find()) {
            matcher.appendReplacement(result, Matcher.quoteReplacement(
                    String.valueOf((char) Integer.parseInt(matcher.group(1), 16))));
        }
        // appendTail adds the text after the last match, or the whole string when nothing matched.
        matcher.appendTail(result);
        return result.toString();
    }

    public static int getIdByName(String name, String type, String packageName, Context context) {
        // Returns 0 when no such resource exists.
        return context.getResources().getIdentifier(name, type, packageName);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Needs both an active network and isConnected; a missing ConnectivityManager counts as
        // offline.
        return info != null && info.isConnected();
    }
}
