// Stand-in for the vivo store library (com.vivo.unionsdk), which is not served: see README.
package com.vivo.unionsdk.p;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;

import com.vivo.unionsdk.open.DynamicShortcutsCallback;
import com.vivo.unionsdk.s.a_2;

import java.util.ArrayList;
import java.util.List;

/**
 * The store library's manager of the app's dynamic shortcuts.
 */
public class g {

    /** Records a failed load of the shortcuts. */
    static void access$13500(g manager, Context context) {
        manager.recordLoad(context, false);
    }

    /** Records a good load of the shortcuts. */
    static void access$15100(g manager, Context context) {
        manager.recordLoad(context, true);
    }

    /** Makes the items the app's dynamic shortcuts and tells the callback: 0 done, -1 refused. */
    static void access$15300(g manager, Context context, List shortcuts, DynamicShortcutsCallback callback) {
        List<ShortcutInfo> infos = new ArrayList<>();
        for (Object o : shortcuts) {
            a_2 item = (a_2) o;
            ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, item.id)
                    .setShortLabel(item.label)
                    .setRank(item.rank)
                    .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(item.link)));
            if (item.icon != null) {
                builder.setIcon(Icon.createWithBitmap(item.icon));
            }
            infos.add(builder.build());
        }
        boolean applied = context.getSystemService(ShortcutManager.class).setDynamicShortcuts(infos);
        if (callback != null) {
            callback.onDynamicShortcutsStatus(applied ? 0 : -1);
        }
    }

    private void recordLoad(Context context, boolean succeeded) {
        context.getSharedPreferences("vivo_union_shortcuts", Context.MODE_PRIVATE).edit()
                .putLong("last_load_time", System.currentTimeMillis())
                .putBoolean("last_load_succeeded", succeeded)
                .apply();
    }
}
