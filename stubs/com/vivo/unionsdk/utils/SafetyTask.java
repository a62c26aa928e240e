// Stand-in for the vivo store library (com.vivo.unionsdk), which is not served: see README.
package com.vivo.unionsdk.utils;

/**
 * A task whose failure is logged instead of ending the thread it runs on.
 */
public abstract class SafetyTask implements Runnable {

    public abstract void doTask();

    @Override
    public final void run() {
        try {
            doTask();
        } catch (RuntimeException e) {
            LOG.e("SafetyTask", "task failed: " + e);
        }
    }
}
