// Stand-in for the vivo store library (com.vivo.unionsdk), which is not served: see README.
package com.vivo.unionsdk.s;

import android.graphics.Bitmap;

/**
 * One dynamic shortcut, ordered by its rank.
 */
public class a_2 implements Comparable<a_2> {

    public final String id;
    public final String label;
    public final String link;
    public final int rank;
    private final String iconUrl;
    public Bitmap icon;

    public a_2(String id, String label, String link, int rank, String iconUrl) {
        this.id = id;
        this.label = label;
        this.link = link;
        this.rank = rank;
        this.iconUrl = iconUrl;
    }

    public String OooOO0() {
        return iconUrl;
    }

    public void OooO00o(Bitmap bitmap) {
        icon = bitmap;
    }

    @Override
    public int compareTo(a_2 other) {
        return Integer.compare(rank, other.rank);
    }
}
