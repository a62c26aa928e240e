// Stand-in for the vivo store library (com.vivo.unionsdk), which is not served: see README.
package com.vivo.unionsdk.p;

import com.vivo.unionsdk.open.DynamicShortcutsCallback;
import com.vivo.unionsdk.utils.SafetyTask;

/**
 * Tells the callback that no loaded shortcut could be shown: -4.
 */
class g$u$c extends SafetyTask {
    final g$u parent;
    final int status;

    g$u$c(g$u parent) {
        this(parent, -4);
    }

    g$u$c(g$u parent, int status) {
        this.parent = parent;
        this.status = status;
    }

    @Override
    public void doTask() {
        DynamicShortcutsCallback callback = this.parent.callback;
        if (callback != null) {
            callback.onDynamicShortcutsStatus(status);
        }
    }
}
