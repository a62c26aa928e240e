/*
 * Installs MultiDex before the superclass receives the base context, so classes from secondary dex
 * files can load during the rest of startup.
 */
package meng52;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.sy37.vivo.SQVivoApplication;

public class MainApplication  extends SQVivoApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void attachBaseContext(Context base) {
        MultiDex.install(base);//这里先调用一下MultiDex.install()，然后调用super.attachBaseContext()
        super.attachBaseContext(base);
    }
}
