/*
 * Base for a channel's store integration: BelvaZoCore forwards the game's calls here, and
 * subclasses supply init, login, pay and the dialogs. loginSuccessCallBack reads the SDK server's
 * verification reply, stores the user, and answers both the login listener and any listener
 * registered through the "authResultCheck" feature. pay first creates an order on the SDK server
 * from the game's fields plus orderServerName, orderExt and pdata, and calls payPlatform only when
 * that server replies, with the reply as its data. Requests, the icon feature and the web pages
 * read BelvaZoCore's config, so init must have loaded it.
 */
package com.belvazo.msdk.api.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belvazo.data.track.SqTrackUtil;
import com.belvazo.msdk.BaseBelvaZoCore;
import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.MRequestCallBack;
import com.belvazo.msdk.api.MRequestManager;
import com.belvazo.msdk.api.MultiSDKUtils;
import com.belvazo.msdk.api.SQResultListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A channel's platform: BelvaZoCore hands the game's calls to it, and the channel (Vivo) fills in
 * the store's side.
 */
public abstract class Platform {

    protected Context context;
    protected InitBean initBean;
    protected SQResultListener initListener;
    /**
     * The listener of the running login, pay or exit call.
     */
    protected static SQResultListener listener;
    /**
     * Made in the constructor with the platform's context, which requests use for preferences and
     * the device id.
     */
    protected MRequestManager requestManager;
    /**
     * True while a login verification is on its way to the SDK server.
     */
    protected boolean uploadingData = false;
    /**
     * The channel's own data for the next order, as JSON.
     */
    protected String pdata = "";
    protected HashMap<String, String> userMap;
    /**
     * The server name and the game's extra data of the next order; BelvaZoCore.pay sets them.
     */
    public String orderServerName = "";
    public String orderExt = "";
    /**
     * Hears the result of each login verification.
     */
    private SQResultListener authResultListener;

    /**
     * Stores the arguments only; the store side starts when init calls initPlatform.
     */
    public Platform(Context context, InitBean initBean, SQResultListener initListener) {
        this.context = context;
        this.initBean = initBean;
        this.initListener = initListener;
        this.requestManager = new MRequestManager(context);
    }

    public void init() {
        initPlatform();
    }

    public void login(SQResultListener loginListener) {
        loginPlatform(loginListener);
    }

    protected abstract void initPlatform();

    protected abstract void loginPlatform(SQResultListener loginResult);

    /**
     * data is the SDK server's order reply, amenity receives the fee, and extInfo is orderExt as
     * it was when pay started.
     */
    protected abstract void payPlatform(Context context, String roleId, String roleName, String roleLevel,
                                        String sdkOrderId, String propName, String propId, String propAmount,
                                        String sid, int money, float amenity, int rate, String extInfo,
                                        String data, SQResultListener payListener);

    public abstract void showExitDailog(Context context, SQResultListener dialogListener);

    public abstract void setSwitchAccountListener(SQResultListener switchListener);

    public abstract void setBackToGameLoginListener(SQResultListener backToGameListener);

    public abstract void submitRoleInfo(HashMap<String, String> userMap);

    public abstract void showSQWebDialog(String url);

    public String mapToJson(HashMap<String, String> map) {
        // Gives the map as JSON text, so {a=1} becomes {"a":"1"}.
        return new JSONObject(map).toString();
    }

    /**
     * Answers the login from the SDK server's verification reply: state 1 signs the user in.
     */
    protected void loginSuccessCallBack(String response, SQResultListener loginListener) {
        // The default message stays when the reply has no msg. A reply that is not JSON, or that
        // lacks data, uid or token, ends in code 204 with whatever message was read so far.
        String msg = "登录校验失败";
        try {
            JSONObject json = new JSONObject(response);
            msg = json.optString("msg", msg);
            // Only state 1 counts; a missing or non-numeric state reads as 0 and fails. For
            // example, {"state":1,"data":{"uid":"u1","token":"t1"}} signs in u1.
            if (json.optInt("state", 0) == 1) {
                JSONObject data = json.getJSONObject("data");
                String uid = data.getString("uid");
                String token = data.getString("token");
                MultiSDKUtils.setUser(context, uid, token);
                // uname is optional and is stored as "" when absent.
                SqTrackUtil.setUser(context, uid, data.optString("uname"));
                Bundle bundle = new Bundle();
                // The bundle holds gid, pid and the new token but not the uid.
                bundle.putString("gid", MultiSDKUtils.getGID(context));
                bundle.putString("pid", MultiSDKUtils.getPID(context));
                bundle.putString("token", token);
                // The login listener is answered before the auth listener, and both get the same
                // Bundle.
                loginListener.onSuccess(bundle);
                if (authResultListener != null) {
                    authResultListener.onSuccess(bundle);
                }
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached for any state other than 1 and for any JSON error.
        loginListener.onFailture(204, msg);
        if (authResultListener != null) {
            authResultListener.onFailture(204, msg);
        }
    }

    /**
     * Creates the order with the SDK server and hands its reply, which holds the store's pay
     * parameters, to payPlatform.
     */
    public void pay(final Context context, final String roleId, final String roleName,
                    final String roleLevel, final String sdkOrderId, final String propName,
                    final String propId, final String propAmount, final String serverId,
                    final int money, final float fee, final int rate, final SQResultListener payListener) {
        // HashMap has no fixed order, so these fields reach the server in no set order, after the
        // common parameters.
        HashMap<String, String> order = new HashMap<>();
        order.put("roleId", roleId);
        order.put("roleName", roleName);
        order.put("roleLevel", roleLevel);
        order.put("sdkOrderId", sdkOrderId);
        order.put("propName", propName);
        order.put("propId", propId);
        order.put("propAmount", propAmount);
        order.put("serverId", serverId);
        order.put("serverName", orderServerName);
        order.put("money", "" + money);
        // fee is a float, so a money value of 6 is sent as "6.0".
        order.put("fee", "" + fee);
        order.put("rate", "" + rate);
        order.put("ext", orderExt);
        // pdata is whatever the subclass left for this order, and "" by default.
        order.put("pdata", pdata);
        // Read now, so a later pay that changes orderExt does not alter this order's extInfo.
        final String extInfo = orderExt;
        requestManager.payOrderRequest(order, new MRequestCallBack() {
            @Override
            public void onRequestSuccess(String response) {
                // The store's pay starts only after the SDK server has accepted the order, with
                // that server's reply passed in as data.
                payPlatform(context, roleId, roleName, roleLevel, sdkOrderId, propName, propId, propAmount,
                        serverId, money, fee, rate, extInfo, response, payListener);
            }

            @Override
            public void onRequestError(String error) {
                // Code 205; error is the exception message or the server's reply body.
                payListener.onFailture(205, error);
            }
        });
    }

    public void performFeature(Context context, String featureFlag, Object arg, SQResultListener resultListener) {
        // featureFlag must not be null, since a switch on a String throws NullPointerException for
        // null.
        switch (featureFlag) {
            case "authResultCheck":
                // Only one auth listener is kept: a new registration replaces the old one, a null
                // one stops the reports, and the listener gets no answer now.
                authResultListener = resultListener;
                break;
            case "age_appropriate_icon":
                String icon = BelvaZoCore.getInstance().getAppConfig().getProperty("age_appropriate_icon");
                // An absent or empty icon entry fails with code 203.
                if (TextUtils.isEmpty(icon)) {
                    resultListener.onFailture(203, "没有适龄提示图标");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("age_appropriate_icon", icon);
                    resultListener.onSuccess(bundle);
                }
                break;
            case "showAgeAppropriate":
                // The listener gets no answer for this flag.
                showWebPage(context, BelvaZoCore.getInstance().getAppConfig().getProperty("age_notice_url"));
                break;
            default:
                // Unknown flags are logged and fail with 203, the same code as a missing icon.
                BaseBelvaZoCore.sendLog("不支持的扩展功能: " + featureFlag);
                if (resultListener != null) {
                    resultListener.onFailture(203, "不支持的扩展功能");
                }
                break;
        }
    }

    /**
     * Shows an SDK page in the SDK's web dialog.
     */
    public void showWebPage(Context context, String url) {
        // Each call makes and shows a new dialog.
        VivoActivityWebDialog dialog = new VivoActivityWebDialog(context);
        dialog.setUrl(url);
        dialog.show();
    }

    public String transformURLForChannel(String url) {
        // Subclasses can override this to rewrite URLs; here a URL comes back unchanged.
        return url;
    }

    /**
     * The hooks below do nothing unless a subclass overrides them.
     */
    public void logout(Context context, SQResultListener logoutListener) {
    }

    public void changeAccount(Context context, SQResultListener changeListener) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void performFeatureBBS() {
    }
}
