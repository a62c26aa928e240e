/*
 * Receives the outcome of an asynchronous shortcut data request and turns each outcome into a task
 * posted through ThreadUtils.runOnUiThread. On failure it posts a LoadFailedTask. On success it
 * calls g.access$15100, passes the list to com.vivo.unionsdk.s.c.OooO0O0, sorts it, caps it at
 * limit entries and updates every item from a fresh loader before posting a LoadSucceededTask. A
 * null or empty result posts g$u$d, and a list found empty after the OooO0O0 call posts g$u$c. The
 * posted tasks read manager, context and callback back through their parent reference.
 */
package com.vivo.unionsdk.p;

import android.content.Context;

import com.vivo.unionsdk.open.DynamicShortcutsCallback;
import com.vivo.unionsdk.utils.ThreadUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class g$u implements com.vivo.unionsdk.q.b {
   final g manager;
   final Context context;
   final DynamicShortcutsCallback callback;
   /**
    * Largest number of shortcuts passed on; the list is cut to its first limit entries after
    * sorting.
    */
   final int limit;

   g$u(g manager, Context context, DynamicShortcutsCallback callback, int limit) {
      this.manager = manager;
      this.context = context;
      this.callback = callback;
      this.limit = limit;
   }

   @Override
   public void onDataLoadFailed(com.vivo.unionsdk.q.a_2 error) {
      ThreadUtils.runOnUiThread(new g$u$LoadFailedTask(this, error));
   }

   @Override
   public void onDataLoadSucceeded(com.vivo.unionsdk.q.h result) {
      g.access$15100(this.manager, this.context);
      List list = (List)result.OooO0O0();
      if(list != null && !list.isEmpty()) {
         com.vivo.unionsdk.s.c.OooO0O0(this.context, list);
         // The raw list is sorted by the elements' natural order, so each item must be Comparable
         // with the others or sort throws ClassCastException.
         Collections.sort(list);
         if(!list.isEmpty()) {
            // keep at most `limit` shortcuts
            if(list.size() >= this.limit) {
               // With limit 4 and 10 sorted items, subList(0, 4) keeps items 0 to 3 as a view over
               // the original list; with limit 0 the view is empty and the check below posts no
               // task.
               list = list.subList(0, this.limit);
            }

            Iterator iterator = list.iterator();

            while(iterator.hasNext()) {
               com.vivo.unionsdk.s.a_2 item = (com.vivo.unionsdk.s.a_2)iterator.next();
               com.vivo.unionsdk.q.f loader = new com.vivo.unionsdk.q.f();
               // One new com.vivo.unionsdk.q.f is made per item and fed that item's own OooOO0()
               // value.
               item.OooO00o(loader.OooO00o(item.OooOO0()));
            }

            if(!list.isEmpty()) {
               ThreadUtils.runOnUiThread(new g$u$LoadSucceededTask(this, list));
            }
         } else {
            // Reached when the list turns out empty after the OooO0O0 call.
            ThreadUtils.runOnUiThread(new g$u$c(this));
         }

      } else {
         // Reached when the result's OooO0O0 value is null or an empty list.
         ThreadUtils.runOnUiThread(new g$u$d(this));
      }
   }
}
