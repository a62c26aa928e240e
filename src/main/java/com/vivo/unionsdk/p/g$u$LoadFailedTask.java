/*
 * Runs on the UI thread after the shortcut data request fails: it logs the error, calls
 * g.access$13500 with the parent's manager and context, then reports status -6 to the caller's
 * callback when one was given.
 */
package com.vivo.unionsdk.p;

import com.vivo.unionsdk.open.DynamicShortcutsCallback;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;

class g$u$LoadFailedTask extends SafetyTask {
   final g$u parent;
   final com.vivo.unionsdk.q.a_2 error;

   g$u$LoadFailedTask(g$u parent, com.vivo.unionsdk.q.a_2 error) {
      this.parent = parent;
      this.error = error;
   }

   @Override
   public void doTask() {
      LOG.e("UnionManager", "getDynamicShortcutsData requestDatas error :" + this.error.toString());
      g.access$13500(this.parent.manager, this.parent.context);
      DynamicShortcutsCallback callback = this.parent.callback;
      if(callback != null) {
         callback.onDynamicShortcutsStatus(-6);
      }

   }
}
