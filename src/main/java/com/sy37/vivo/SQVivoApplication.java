/*
 * Initializes the vivo union SDK when the app starts, using an app id read from the bundled
 * "multiconfig" properties asset. attachBaseContext runs before onCreate, so IdsHelper receives
 * the base context before the SDK setup in vivoInit.
 */
package com.sy37.vivo;

import android.content.Context;

import com.oaid.IdsHelper;
import com.belvazo.msdk.BaseBelvaZoCore;
import com.belvazo.msdk.SQApplication;
import com.belvazo.msdk.utils.ZipString;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SQVivoApplication extends SQApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Any exception from SDK setup is caught and printed, so application start continues
            // even if vivo init fails.
            vivoInit(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        IdsHelper.attachBaseContext(base);
    }

    /**
     * vivo sdk初始化
     *
     * @param application Application context
     */
    private void vivoInit(Context application) {
        String appId = null;
        InputStream inputStream = null;
        Properties properties = null;
        try {
            inputStream = getApplicationContext().getResources().getAssets().open("multiconfig");
            properties = new Properties();
            properties.load(inputStream);
        } catch (IOException e) {
            // A missing or unreadable asset leaves properties null; appId then stays null, yet
            // logging and initSdk still run with that null id.
            properties = null;
        } finally {
            if (inputStream != null) {
                try {
                    // Closing happens in finally, so the stream is released whether loading
                    // succeeded or threw.
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (properties != null) {
            appId = properties.getProperty("appid");
        }
        BaseBelvaZoCore.sendLog("appid=" +ZipString.zipString2Json(appId));

        VivoConfigInfo vivoConfigInfo = new VivoConfigInfo();
        vivoConfigInfo.setPassPrivacy(false);
        vivoConfigInfo.setSelfCheck(true);
        VivoUnionSDK.initSdk(application, appId, false, vivoConfigInfo);
        BaseBelvaZoCore.sendLog("给vivo渠道设置隐私弹窗同意回调");
    }
}
