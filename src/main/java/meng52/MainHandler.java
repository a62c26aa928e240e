package meng52;

import android.os.Handler;
import android.os.Looper;

/**
 * The one Handler on the main looper that Tools posts its SDK calls to.
 */
public class MainHandler extends Handler {

    private static MainHandler instance;

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    /**
     * Synchronized so that concurrent first calls still make only one instance.
     */
    public static synchronized MainHandler getInstance() {
        if (instance == null) {
            instance = new MainHandler();
        }
        return instance;
    }
}
