/*
 * Runs on the UI thread after a successful load and hands the sorted, capped shortcut list, the
 * parent's manager, context and callback to g.access$15300.
 */
package com.vivo.unionsdk.p;

import com.vivo.unionsdk.utils.SafetyTask;

import java.util.List;

class g$u$LoadSucceededTask extends SafetyTask {
   final g$u parent;
   final List shortcuts;

   g$u$LoadSucceededTask(g$u parent, List shortcuts) {
      this.parent = parent;
      this.shortcuts = shortcuts;
   }

   @Override
   public void doTask() {
      g.access$15300(this.parent.manager, this.parent.context, this.shortcuts, this.parent.callback);
   }
}
