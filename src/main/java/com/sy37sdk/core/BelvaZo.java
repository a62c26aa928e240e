package com.sy37sdk.core;

public class BelvaZo {

    /**
     * An eager singleton. floatStatus starts true, so the button may show until it is set false.
     */
    private static final BelvaZo instance = new BelvaZo();

    /**
     * Whether the SDK's floating button may show.
     */
    private boolean floatStatus = true;

    public static BelvaZo getInstance() {
        return instance;
    }

    public void setSQFolatStatus(boolean show) {
        floatStatus = show;
    }
}
