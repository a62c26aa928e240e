/*
 * Process-wide singleton that the game calls into. init loads the "multiconfig" asset into an
 * SQAppConfig, then creates the Vivo platform and starts it. Most other calls go straight to that
 * platform, so they need a successful init first. Role reports save the server and role through
 * MultiSDKUtils before handing a copy of the map to the platform. pay sets the order's server name
 * and extra data on the platform before it starts the order. The lifecycle and resource hooks do
 * nothing or return their argument unchanged.
 */
package com.belvazo.msdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.MultiSDKUtils;
import com.belvazo.msdk.api.SQAppConfig;
import com.belvazo.msdk.api.SQResultListener;
import com.belvazo.msdk.api.sdk.Platform;
import com.belvazo.msdk.api.sdk.Vivo;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's entry: reads the app's config, makes the channel's platform and hands the game's calls
 * to it.
 */
public class BelvaZoCore extends BaseBelvaZoCore {

    private static final BelvaZoCore instance = new BelvaZoCore();

    /**
     * The context from init; reportRoleInfo uses it for preferences instead of any context passed
     * later.
     */
    private Context context;
    private SQAppConfig appConfig;
    private Platform platform;

    public static BelvaZoCore getInstance() {
        return instance;
    }

    public void init(Context context, String appKey, SQResultListener listener) {
        this.context = context;
        SQAppConfig config = new SQAppConfig();
        try (InputStream in = context.getAssets().open("multiconfig")) {
            config.load(in);
        } catch (IOException e) {
            // On a read failure the listener gets code 201, and appConfig and platform keep their
            // earlier values.
            sendLog("multiconfig 读取失败: " + e);
            listener.onFailture(201, "multiconfig 读取失败");
            return;
        }
        // Assigned only after a full load, so getAppConfig never returns a half-read config.
        appConfig = config;
        platform = new Vivo(context, new InitBean(appKey), listener);
        platform.init();
    }

    /**
     * The app's config; null before init.
     */
    public SQAppConfig getAppConfig() {
        return appConfig;
    }

    /**
     * The context argument is not passed on; the platform keeps the one it was built with.
     */
    public void login(Context context, SQResultListener listener) {
        platform.login(listener);
    }

    public void changeAccount(Context context, SQResultListener listener) {
        platform.changeAccount(context, listener);
    }

    public void performFeature(Context context, String featureFlag, Object arg, SQResultListener listener) {
        platform.performFeature(context, featureFlag, arg, listener);
    }

    public void setBackToGameLoginListener(SQResultListener listener) {
        platform.setBackToGameLoginListener(listener);
    }

    public void setSwitchAccountListener(SQResultListener listener) {
        platform.setSwitchAccountListener(listener);
    }

    public void pay(Context context, String cpOrderId, String productName, String dcn, String serverId,
                    String serverName, String ext, String roleId, String roleName, int roleLevel,
                    int money, int radio, SQResultListener listener) {
        // The order carries every field the game gave; propAmount is the game currency bought.
        platform.orderServerName = serverName;
        // Both fields are set before platform.pay, because pay reads them when it builds the order
        // map.
        platform.orderExt = ext;
        // cpOrderId goes in as the SDK order id and dcn as the prop id. money is passed twice,
        // once as money and once as fee widened to float, and propAmount is money times radio as
        // text: money 6 and radio 10 give "60".
        platform.pay(context, roleId, roleName, "" + roleLevel, cpOrderId, productName, dcn,
                "" + money * radio, serverId, money, money, radio, listener);
    }

    /**
     * Role creation, entry and level-up are all reported the same way, through reportRoleInfo.
     */
    public void creatRoleInfo(Map<String, String> roleInfo) {
        reportRoleInfo(roleInfo);
    }

    public void submitRoleInfo(Map<String, String> roleInfo) {
        reportRoleInfo(roleInfo);
    }

    public void upgradeRoleInfo(Map<String, String> roleInfo) {
        reportRoleInfo(roleInfo);
    }

    private void reportRoleInfo(Map<String, String> roleInfo) {
        // A key missing from the map gives null, and putString with null removes that preference,
        // so the matching getter returns "" again.
        MultiSDKUtils.setRole(context, roleInfo.get("serverId"), roleInfo.get("serverName"),
                roleInfo.get("roleId"), roleInfo.get("roleName"));
        // A new HashMap is passed, so the platform never holds the caller's map.
        platform.submitRoleInfo(new HashMap<>(roleInfo));
    }

    public void showSQWebDialog(String url) {
        platform.showSQWebDialog(url);
    }

    /**
     * Shows the user agreement page.
     */
    public void showUAgreement(Context context) {
        // The URL is the agreement_url config entry, and it is null when that entry is absent.
        platform.showWebPage(context, appConfig.getProperty("agreement_url"));
    }

    /**
     * Unlike the forwarding calls above, this one and onNewIntent do nothing before init because
     * they check platform first.
     */
    public void showExitDailog(Context context, SQResultListener listener) {
        if (platform != null) {
            platform.showExitDailog(context, listener);
        }
    }

    public void onNewIntent(Intent intent) {
        if (platform != null) {
            platform.onNewIntent(intent);
        }
    }

    /**
     * The three methods below give back their argument as is.
     */
    public Resources getResources(Resources resources) {
        return resources;
    }

    public AssetManager getAssets(AssetManager assets) {
        return assets;
    }

    public ClassLoader getClassLoader(ClassLoader classLoader) {
        return classLoader;
    }

    // The lifecycle calls below have nothing to do in this SDK.

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void startActivity(Intent intent) {
    }

    public void startActivityForResult(Intent intent, int requestCode) {
    }
}
