/*
 * Connects the shared Platform flow to VivoUnionSDK: initialisation, account login with server
 * token verification, payment, exit, role reporting, secretary and forum entries, and
 * activity-page web dialogs. initPlatform runs initMethod, which registers the missed-order
 * handler, settles the refer or reports init success, and registers the account callback that
 * login and account switching later depend on. A successful account login stores the static
 * openId, queries missed orders and verifies the token through vivoLoginToSQ. pay puts openId and
 * the role name into super.pdata before delegating, and payPlatform reads the pparam JSON to open
 * payV2. Role fields from submitRoleInfo and the static isFromGameCenter feed the activity URLs
 * built by transformURLForChannel.
 */
package com.belvazo.msdk.api.sdk;

import static com.belvazo.msdk.BaseBelvaZoCore.sendLog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belvazo.afinal.FinalHttp;
import com.belvazo.afinal.http.AjaxCallBack;
import com.belvazo.afinal.http.AjaxParams;
import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.MRequestCallBack;
import com.belvazo.msdk.api.MRequestManager;
import com.belvazo.msdk.api.MultiSDKUtils;
import com.belvazo.msdk.api.SQResultListener;
import com.sy37sdk.utils.Util;
import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.SecretaryHandler;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoConstants;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Vivo extends Platform {

    /**
     * 登录类型
     */
    private String loginType = "";

    /**
     * 错误码
     */
    public int stateCode = 0;


    public static boolean isGameOpenGameCenter = false;
    private static final String REQUEST_URL = "http://api.vendor.example/api/getReferByChannel";
    /**
     * Prefix for the adid sent by uploadChannelInfo, followed by the GID with its first three
     * characters cut off; a GID of "abc123" would give "vivo_ad_11123".
     */
    private static final String AD_ID = "vivo_ad_11";

    /**
     * BBS小秘书的监听器
     */
    private SQResultListener secretaryListener;

    /**
     * 注销登录后返回游戏的监听器
     */
    public SQResultListener backToGameListener;

    /**
     * 切换用户的监听器
     */
    public SQResultListener vivoSwitchListener;

    /**
     * 主线程Handler
     */
    private Handler mHandler;

    // 角色信息, 拼接活动页URL时使用
    private String dsid;
    /**
     * Together with dsid and drname, filled only by submitRoleInfo; before that they are null and
     * string concatenation writes "null" into activity URLs.
     */
    private String drid;
    private String drname;

    private static final String VERIFY_ORDER_URL = "http://pay.vendor.example/game/verifyOrder/";
    /**
     * At most one activity dialog is kept; showSQWebDialog dismisses the old one before replacing
     * it.
     */
    private VivoActivityWebDialog activityDialog = null;
    /**
     * Last URL given to showSQWebDialog, reopened by onNewIntent on a launch from com.vivo.game;
     * while it is still empty that reopen does nothing.
     */
    private String currentUrl = "";

    /**
     * 是否从vivo游戏中心启动
     */
    public static boolean isFromGameCenter = false;
    public static int REQUEST_CODE = 0x833;

    /**
     * vivo账号的openid
     */
    public static String openId = "";

    /**
     * Only passes arguments to Platform; no vivo call happens until initPlatform runs initMethod.
     */
    public Vivo(Context context, InitBean initBean, SQResultListener listener) {
        super(context, initBean, listener);

    }

    /**
     * Runs the init steps in a fixed order: main-thread handler, privacy agreement, missed-order
     * handler, channel check, account callback, order URL setup. The handler has to exist before
     * the channel check, because the success branch posts to it.
     */
    public void initMethod() {

        // 初始化Handler
        if (mHandler == null) {
            // Bound to the main looper, so initListener callbacks posted here run on the UI thread
            // whatever thread calls initMethod.
            mHandler = new Handler(Looper.getMainLooper());
        }

        // 初始化统计
        requestManager.sdkTrackAction("p_init", false, false);

        sendLog("initPlaform --> 初始化完成");
        // Called before any other VivoUnionSDK call in this class.
        VivoUnionSDK.onPrivacyAgreed(context);

        // Missed-order results go to VivoOrder.checkOrder with true; parseResult uses the same
        // method with false after a live payment.
        VivoUnionSDK.registerMissOrderEventHandler(context, new MissOrderEventHandler() {
            public void process(List<OrderResultInfo> orderResultInfos) {
                // 打印回调结果
                sendLog("registerOrderResultEventHandler: orderResultInfos = " + orderResultInfos);
                // 检查补单结果
                VivoOrder.checkOrder(orderResultInfos, true, context);

            }
        });

        sendLog("registerMissOrderEventHandler --> 商品补发回调，一定要写--");

        // getChannelInfo用于获取盒子所在的渠道信息
        final String[] channelInfo = new String[1];
        // The one-element array lets the anonymous callback write a value that the enclosing
        // method can read, because captured locals must be effectively final.
        VivoUnionSDK.getChannelInfo(new ChannelInfoCallback() {
            @Override
            public void onReadResult(String info) {
                channelInfo[0] = info;
                sendLog("vivo, channelInfo : " + channelInfo[0]);

            }
        });
        // channelInfo[0] is set only inside onReadResult. If it is still null or empty at this
        // check, init success is posted without any refer upload; otherwise uploadChannelInfo
        // reports success or failure itself.
        if (channelInfo[0] != null && !"".equals(channelInfo[0])) {
            uploadChannelInfo(channelInfo[0]);
        } else if (initListener != null) {
            // When initListener is null, nothing is posted and p_init_succ is not tracked on this
            // branch.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 激活统计
                    requestManager.sdkTrackAction("p_init_succ", false, false);
                    initListener.onSuccess(new Bundle());
                }
            });
            sendLog("初始化完成");
        }

        // 注册登录Callback
        registerLoginCallBack();

        // 查询订单接口
        VivoOrder.initURL();
    }

    // getChannelInfo用于获取盒子所在的渠道信息
    public void getVivoRefer() {
        // Only logs the channel info; nothing is stored or uploaded.
        VivoUnionSDK.getChannelInfo(new ChannelInfoCallback() {
            @Override
            public void onReadResult(String info) {
                sendLog("vivoRefer---->" + info);
            }
        });
    }

    /**
     * Platform hook; all the work is in initMethod.
     */
    @Override
    protected void initPlatform() {
        initMethod();
    }

    /**
     * Registers on the UI thread and casts context to Activity, so context must be an Activity.
     * The same callback serves login, changeAccount and logout events for the life of the SDK
     * session.
     */
    private void registerLoginCallBack() {

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendLog("注册登录回调");
                VivoUnionSDK.registerAccountCallback((Activity) context,
                        new VivoAccountCallback() {

                            @Override
                            public void onVivoAccountLogin(String username, String openid, String authToken) {
                                // An exception thrown in this block is tracked as p_login_fail and
                                // logged, but listener is not told.
                                try {
                                    requestManager.sdkTrackAction("p_login_succ", false, false);
                                    sendLog(Vivo.this.loginType + " - vivo登录成功");
                                    // 登录成功后将openid和authToken传到后台校验
                                    sendLog("name= " + username + "openid= " + openid);
                                    // 存储openid
                                    openId = openid;

                                    // openId is stored first because the static value is also read
                                    // later by pay.
                                    VivoUnionSDK.queryMissOrderResult(openId);
                                    sendLog("queryMissOrderResult --->登录成功查询落单--");
                                    // Reports to whatever listener loginPlatform or changeAccount
                                    // last stored.
                                    vivoLoginToSQ(authToken, openid, username, listener);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // 激活统计
                                    requestManager.sdkTrackAction("p_login_fail", false, false);
                                    sendLog(Vivo.this.loginType + " - vivo登录错误");
                                }

                            }

                            @Override
                            public void onVivoAccountLogout(int resultCode) {
                                sendLog(Vivo.this.loginType + " - 注销登录");
                                // Dereferenced without a check, so setBackToGameLoginListener must
                                // have been called before an account logout event arrives.
                                backToGameListener.onSuccess(new Bundle());
                            }

                            @Override
                            public void onVivoAccountLoginCancel() {
                                sendLog(Vivo.this.loginType + " - 登录失败:onAccountLoginCancled");
                                // 统计登录取消的次数
                                requestManager.sdkTrackAction("p_login_cancel", false, false);
                                if (listener != null) {
                                    // 203 is the generic failure code in this class, also used for
                                    // exit cancel, pay exceptions and unknown pay results.
                                    listener.onFailture(203, "取消登录");
                                }
                            }

                        });
            }
        });
    }

    @Override
    public void performFeature(Context context, String featureFlag, Object arg, SQResultListener resultListener) {
        sendLog("通用扩展接口");
        switch (featureFlag) {
            // The listener is stored before registration so the handler's callbacks can reach it.
            case "registerVivoSecretaryHandler":
                sendLog("查询是否显示小秘书窗口");
                // 注册小秘书的回调
                this.secretaryListener = resultListener;
                registerSecretaryUnreadHandler();
                break;
            case "clickVivoSecretaryHandler":
                sendLog("点击跳转小秘书窗口");
                showSecretary();
                break;
            default:
                super.performFeature(context, featureFlag, arg, resultListener);
                break;
        }

    }

    public void registerSecretaryUnreadHandler() {
        // Results go through secretaryListener: type 0 carries isShow (secretary available), type
        // 1 carries count (unread messages).
        VivoUnionSDK.registerSecretaryHandler((Activity) context, new SecretaryHandler() {
            public void onSecretaryEnable(boolean isSecretaryEnabled, int secretaryState) {
                if (isSecretaryEnabled) {
                    sendLog("可以使用小秘书，显示小秘书功能入口");
                } else {
                    sendLog("无法使用小秘书，隐藏小秘书功能入口 ");
                }

                Bundle result = new Bundle();
                result.putInt("type", 0);
                result.putBoolean("isShow", isSecretaryEnabled);

                if (secretaryListener != null) {
                    secretaryListener.onSuccess(result);
                }
            }

            public void onMessageCountChanged(int messageCount) {
                sendLog("未读消息数: " + messageCount);
                Bundle result = new Bundle();
                result.putInt("type", 1);
                result.putInt("count", messageCount);
                // Unlike onSecretaryEnable there is no null check; performFeature sets
                // secretaryListener just before it registers this handler.
                secretaryListener.onSuccess(result);
            }
        });

    }

    public void showSecretary() {
        VivoUnionSDK.jumpTo(VivoConstants.JumpType.SECRETARY);
    }

    /**
     * 登录平台
     */
    @Override
    protected void loginPlatform(SQResultListener loginResult) {
        // Records who is logging in and starts the SDK login; the result comes back later through
        // the account callback from registerLoginCallBack.
        sendLog("loginPlaform --> context --> " + context);
        this.loginType = "登录login";
        // Replacing the listener makes the next account callback report to this caller.
        listener = loginResult;
        // Cleared here; vivoLoginToSQ sets it while the token request is in flight.
        uploadingData = false;
        sendLog("vivo is login");
        requestManager.sdkTrackAction("p_login", false, false);
        VivoUnionSDK.login((Activity) context);
    }


    /**
     * 向服务器校验token
     */
    public void vivoLoginToSQ(String authToken, String openId, String userName, SQResultListener loginListener) {
        // 向服务器验证token
        requestManager.sdkTrackAction("p_ver_token", false, false);
        // Request payload for token verification: the vivo user name as puname and the openid as
        // puid, with a fixed pversion string.
        HashMap<String, String> pdata = new HashMap<String, String>();
        pdata.put("puname", userName);
        pdata.put("puid", openId);
        pdata.put("pversion", "4.6.8");
        String data = mapToJson(pdata);
        // Set true for the request's duration; both the success and the error callback reset it.
        uploadingData = true;
        MRequestManager mRequestManager = new MRequestManager(context);
        mRequestManager.verifyTokenRequst(data, authToken, new MRequestCallBack() {

            @Override
            public void onRequestSuccess(String response) {
                uploadingData = false;
                // The raw response is handed to loginSuccessCallBack before the state field is
                // read. That field only decides which tracking event fires and whether
                // reportLoginResult is sent.
                loginSuccessCallBack(response, loginListener);

                try {
                    JSONObject  jObject = new JSONObject(response);
                    // A state of 1 means verified; a missing field defaults to 0 and is tracked as
                    // a failure.
                    int result = jObject.optInt("state", 0);
                    if(result == 1){
                        VivoUnionSDK.reportLoginResult(context,"0","");
                        requestManager.sdkTrackAction("p_ver_token_succ", false, false);
                    } else {
                        requestManager.sdkTrackAction("p_ver_token_fail", false, false);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // 判断入口.
                Activity act = (Activity) context;
                // isFromGameCenter becomes true only when fromPackage equals "com.vivo.game";
                // null, empty or any other package gives false. transformURLForChannel later sends
                // it as vivo_privilege.
                Intent intent = act.getIntent();
                if (null != intent) {
                    String from = intent.getStringExtra("fromPackage");
                    if (TextUtils.isEmpty(from) || !from.equals("com.vivo.game")) {
                        isFromGameCenter = false;
                    } else {
                        isFromGameCenter = true;
                    }
                    sendLog("vivo--isFromGameCenter=" + isFromGameCenter);
                }
            }

            @Override
            public void onRequestError(String error) {

                uploadingData = false;
                // 请求失败
                requestManager.sdkTrackAction("p_ver_token_fail", false, false);
                // 205 marks a failed verification request, with the error text passed through.
                loginListener.onFailture(205, error);
            }
        }, false);
    }

    @Override
    public void pay(Context context, String roleId, String roleName,
                    String roleLevel, String sdkOrderId, String propName,
                    String propId, String propAmount, String serverId,
                    int money, float fee, int rate, SQResultListener payListener) {

        // Extra pay data: pver, dpt (role name) and openid. The "" + prefix turns a null into
        // "null", and openid stays empty until a login succeeds.
        HashMap<String, String> pdata = new HashMap<String, String>();
        pdata.put("pver", "4.6.0.1");
        pdata.put("dpt", "" + roleName);
        pdata.put("openid", "" + openId);

        // Assigned before super.pay so the superclass can read it during that call.
        super.pdata = mapToJson(pdata);
        sendLog("Spay_arg3== " + roleLevel + "  openid== " + openId + "  Spay_pdata== " + pdata + " pdata= " + mapToJson(pdata));
        super.pay(context, roleId, roleName, roleLevel, sdkOrderId, propName,
                propId, propAmount, serverId, money, fee, rate, payListener);
    }

    @Override
    protected void payPlatform(Context context, String roleId,
                               String roleName, String roleLevel, String sdkOrderId,
                               String propName, String propId, String propAmount,
                               String sid, int money, float amenity, int rate, String extInfo,
                               String data, final SQResultListener payListener) {

        sendLog("payPlatform_data=" + data);
        try {

            // optJSONObject returns null when pparam is absent, so the next getString throws. That
            // exception, like any JSONException from a missing key, ends in the catch below with a
            // 203 failure.
            JSONObject jsonobject = new JSONObject(data);
            JSONObject jdata = jsonobject.optJSONObject("pparam");

            // isSubscribe equal to "1" selects the subscription order, which adds limitNum -1 and
            // productId as extra params. Any other value builds a plain order from the same eight
            // fields.
            if (jdata.getString("isSubscribe").equals("1")) {
                VivoPayInfo vivoPayInfo = new VivoPayInfo.Builder()
                        .setAppId(jdata.getString("appId"))
                        .setCpOrderNo(jdata.getString("cpOrderNumber"))
                        .setOrderAmount(jdata.getString("orderAmount"))
                        .setProductDesc(jdata.getString("productDesc"))
                        .setProductName(jdata.getString("productName"))
                        .setVivoSignature(jdata.getString("vivoSignature"))
                        .setExtUid(jdata.getString("extuid"))
                        .setNotifyUrl(jdata.getString("notifyUrl"))
                        .appendExtParams("limitNum", "-1")//设置周期限制
                        .appendExtParams("productId", jdata.getString("productId")) //设置订阅型商品ID
                        .build();
                //唤起支付
                VivoUnionSDK.payV2((Activity)context, vivoPayInfo, new VivoPayCallback() {
                    @Override
                    public void onVivoPayResult(int resultCode, OrderResultInfo resultInfo) {
                        parseResult(payListener,""+resultCode,resultInfo);

                    }
                });
            } else {
                VivoPayInfo vivoPayInfo = new VivoPayInfo.Builder()
                        .setAppId(jdata.getString("appId"))
                        .setCpOrderNo(jdata.getString("cpOrderNumber"))
                        .setOrderAmount(jdata.getString("orderAmount"))
                        .setProductDesc(jdata.getString("productDesc"))
                        .setProductName(jdata.getString("productName"))
                        .setVivoSignature(jdata.getString("vivoSignature"))
                        .setExtUid(jdata.getString("extuid"))
                        .setNotifyUrl(jdata.getString("notifyUrl"))
                        .build();
                //唤起支付
                VivoUnionSDK.payV2((Activity)context, vivoPayInfo, new VivoPayCallback() {
                    @Override
                    public void onVivoPayResult(int resultCode, OrderResultInfo resultInfo) {
                        parseResult(payListener,""+resultCode,resultInfo);

                    }
                });
            }
        } catch (Exception e) {
            uploadingData = false;
            // Only exceptions raised while building or starting the payment land here; pay results
            // come through parseResult.
            payListener.onFailture(203, "充值失败, 0x00000000");
            e.printStackTrace();
        }
    }

    /**
     * resultCode is the SDK int turned into a string. "0" reports success at once and checks
     * delivery 5000 ms later. "-1" to "-10" are passed through as the failure code, so -4 gives
     * onFailture(-4, ...). Any other value gives 203.
     */
    private void parseResult(final SQResultListener payListener, String resultCode ,OrderResultInfo orderResultInfo) {
        switch (resultCode) {
            case "0":
                sendLog("vivo充值成功");
                payListener.onSuccess(new Bundle());
                final List<OrderResultInfo> mOrderResultInfos = new ArrayList<OrderResultInfo>();
                mOrderResultInfos.add(orderResultInfo);
                // new Handler() binds to the current thread's Looper and throws on a thread
                // without one, so the pay callback must arrive on a Looper thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VivoOrder.checkOrder(mOrderResultInfos,false,context);
                        sendLog("询问后台是否发货---");
                    }
                },5000);

                break;
            case "-1":
                sendLog("vivo充值取消");
                payListener.onFailture(-1, "vivo充值取消");
                break;
            case "-2":
                sendLog("vivo充值错误");
                payListener.onFailture(-2, "vivo充值错误");
                break;
            case "-3":
                sendLog("vivo充值参数错误");
                payListener.onFailture(-3, "vivo充值参数错误");
                break;
            case "-4":
                sendLog("vivo充值结果查询超时");
                payListener.onFailture(-4, "vivo充值结果查询超时");
                break;
            case "-5":
                sendLog("vivo非足额充值（充值成功，未完成支付）");
                payListener.onFailture(-5, "vivo非足额充值（充值成功，未完成支付）");
                break;
            case "-6":
                sendLog("vivo支付渠道异常");
                payListener.onFailture(-6, "vivo支付渠道异常");
                break;
            case "-7":
                sendLog("vivo收银台初始化失败");
                payListener.onFailture(-7, "vivo收银台初始化失败");
                break;
            case "-8":
                sendLog("vivo实名认证失败");
                payListener.onFailture(-8, "vivo实名认证失败");
                break;
            case "-9":
                sendLog("vivo重复下单");
                payListener.onFailture(-9, "vivo重复下单");
                break;
            case "-10":
                sendLog("vivo服务端返回异常");
                payListener.onFailture(-10, "vivo服务端返回异常");
                break;
            default:
                sendLog("vivo充值结束");
                payListener.onFailture(203, "vivo充值结束");
                break;
        }
    }

    @Override
    public void logout(Context context, final SQResultListener listener) {
        // Platform.listener is the same static field as this.listener, so the exit callbacks
        // report to the listener stored here.
        super.logout(context, listener);
        this.listener = listener;
        Activity act = (Activity) context;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VivoUnionSDK.exit((Activity) context, new VivoExitCallback() {
                    @Override
                    public void onExitCancel() {
                        sendLog("调用vivo退出接口Cancel");
                        // A cancelled exit is reported as failure 203; the app keeps running.
                        Platform.listener.onFailture(203, "取消退出");
                    }

                    @Override
                    public void onExitConfirm() {
                        sendLog("调用vivo退出接口Succ");
                        if (context != null) {
                            ((Activity) context).finish();
                        }
                        Platform.listener.onSuccess(new Bundle());
                        // Runs after finish() and onSuccess, so anything the listener does later
                        // on another thread may not complete before the process ends.
                        System.exit(0);
                    }
                });
            }
        });

    }

    @Override
    public void showExitDailog(Context paramContext, SQResultListener paramDialogListener) {

        // The exit dialog and logout are the same call: VivoUnionSDK.exit, which ends the process
        // on confirm.
        logout(paramContext, paramDialogListener);
    }

    @Override
    public void setSwitchAccountListener(SQResultListener vivoSwitchListener) {
        // 设置vivo切换用户的监听器
        this.vivoSwitchListener = vivoSwitchListener;
    }

    /**
     * 设置返回游戏登录的监听器
     */
    @Override
    public void setBackToGameLoginListener(SQResultListener backgame) {
        // Must be set before an account logout event; the account callback calls it without a null
        // check.
        backToGameListener = backgame;
    }

    @Override
    public void changeAccount(Context paramContext, SQResultListener paramDialogListener) {

        // Switching account repeats the normal login. The new account's result arrives through the
        // account callback and is verified by vivoLoginToSQ, then reported to paramDialogListener;
        // loginType only labels the logs.
        super.changeAccount(paramContext, paramDialogListener);
        sendLog("切换账号changeAccount------------");
        this.loginType = "切换账号changeAccount";
        listener = paramDialogListener;
        loginPlatform(listener);
    }

    @Override
    public void submitRoleInfo(HashMap<String, String> userMap) {
        // Expects serverId, roleId, roleName, roleLevel and serverName; a missing key becomes null
        // in both the reported role and later activity URLs.
        this.userMap = userMap;

        // 记录角色信息, 拼接活动页URL时使用
        dsid = userMap.get("serverId");
        drid = userMap.get("roleId");
        drname = userMap.get("roleName");

        sendLog("userInfo:" + this.userMap.toString());
        String dlevel = this.userMap.get("roleLevel");
        String dsname = this.userMap.get("serverName");
        VivoRoleInfo roleInfo = new VivoRoleInfo(drid, dlevel, drname, dsid, dsname);
        VivoUnionSDK.reportRoleInfo(roleInfo);
    }

    @Override
    public void showSQWebDialog(String gameUrl) {
        // TextUtils.isEmpty also returns true for null, so the early return covers both cases.
        if (gameUrl == null || TextUtils.isEmpty(gameUrl))
            return;
        this.currentUrl = gameUrl;
        if (this.activityDialog != null) {
            this.activityDialog.dismiss();
        }
        // A new full-screen translucent dialog is built each time instead of reusing the old one.
        this.activityDialog =
                new VivoActivityWebDialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        activityDialog.setCancelable(true);
        // The original URL is stored in currentUrl, and only the shown copy gets the channel
        // parameters, so a reopen from onNewIntent appends fresh values.
        String gameUrl2Show = transformURLForChannel(gameUrl);
        activityDialog.setUrl(gameUrl2Show);
        activityDialog.show();
    }

    @Override
    public String transformURLForChannel(String url) {
        // Parameters are appended only to the two activity-page prefixes; other URLs go to the
        // superclass. For example ".../huodong/activity?x=1" becomes
        // "...?x=1&pid=...&uid=...&gid=...&token=...&dsid=...&drid=...&drname=...&vivo_privilege=1".
        // Only drname is URI-encoded.
        sendLog("vivo --> before --> transform --> URL --> " + url);
        // 活动页URL追加账号与角色参数
        if (url.contains("http://activity.vendor.example/sdk/sdk-activity/vivo") || url.contains("http://activity.vendor.example/huodong/activity")) {
            String buildUpon =
                    "pid=" + BelvaZoCore.getInstance().getAppConfig().getPartner() + "&"
                            + "uid=" + MultiSDKUtils.getUserid(context) + "&"
                            + "gid=" + BelvaZoCore.getInstance().getAppConfig().getGameid() + "&"
                            + "token=" + MultiSDKUtils.getToken(context) + "&"
                            + "dsid=" + this.dsid + "&"
                            + "drid=" + this.drid + "&"
                            + "drname=" + Uri.encode(this.drname) + "&"
                            + "vivo_privilege=" + (isFromGameCenter ? "1" : "0");

            // The separator is "&" when a query string exists and "?" otherwise.
            url += (url.contains("?") ? "&" : "?") + buildUpon;
            sendLog("vivo --> after --> transform --> URL --> " + url);
            return url;
        } else {
            return super.transformURLForChannel(url);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

        // isFromGameCenter keeps its old value when the intent is null; when it ends true, the
        // last activity page is shown again.
        super.onNewIntent(intent);
        if (null != intent) {
            String from = intent.getStringExtra("fromPackage");
            sendLog("from=" + from);
            if (TextUtils.isEmpty(from) || !from.equals("com.vivo.game")) {
                isFromGameCenter = false;
            } else {
                isFromGameCenter = true;
            }
            sendLog("vivo--isFromGameCenter=" + isFromGameCenter);
        }
        if (isFromGameCenter) {
            showSQWebDialog(currentUrl);
        }

    }

    /**
     * Asks the server for the refer tied to this game and stores it, then reports init success.
     * The sign is the MD5 of adid, gid, pid and time (seconds) joined with no separators plus a
     * fixed key. A GID shorter than three characters makes substring throw, which is caught and
     * reported as init failure 200.
     */
    private void uploadChannelInfo(String vivoRefer) {

        try {
            AjaxParams params = new AjaxParams();
            String timestamp = System.currentTimeMillis() / 1000 + "";
            String adid = AD_ID + MultiSDKUtils.getGID(context).substring(3);
            String gid = MultiSDKUtils.getGID(context);
            String pid = MultiSDKUtils.getPID(context);

            String before = "adid=" + adid + "gid=" + gid + "pid=" + pid
                    + "time=" + timestamp + "SIGN_KEY_PLACEHOLDER";
            String after = Util.Md5(before);
            sendLog("VIVO after signed: " + after);

            params.put("adid", adid);
            params.put("gid", gid);
            params.put("pid", pid);
            params.put("time", timestamp);
            params.put("sign", after);

            sendLog("request: > " + REQUEST_URL + "\n    " + params.toString());
            // GET request; onSuccess casts the result to String before parsing.
            new FinalHttp().get(REQUEST_URL, params, new AjaxCallBack<Object>() {

                @Override
                public void onSuccess(Object t) {
                    String response = (String) t;
                    sendLog("response: > " + REQUEST_URL + "\n   " + Util.encodingtoStr(response));
                    JSONObject jo;
                    try {
                        jo = new JSONObject(response);
                        String refer = MultiSDKUtils.getRefer(context);
                        // A data object without REFER keeps the stored refer. A missing data
                        // object throws JSONException, which is only logged, so init is still
                        // reported as successful.
                        refer = jo.getJSONObject("data").optString("REFER", refer);
                        MultiSDKUtils.setRefer(context, refer);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    sendLog("当前refer=" + MultiSDKUtils.getRefer(context));
                    // 激活统计
                    requestManager.sdkTrackAction("p_init_succ", false, false);
                    if (initListener != null) {
                        initListener.onSuccess(new Bundle());
                    }

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    // Network failure shows a retry tip and passes the HTTP error number and
                    // message to initListener.
                    MultiSDKUtils.showTips(context, "网络请求失败，请重试");
                    // 激活统计
                    requestManager.sdkTrackAction("p_init_fail", false, false);
                    if (initListener != null) {
                        initListener.onFailture(errorNo, strMsg);
                    }
                }
            });
        } catch (Exception e) {
            sendLog("上报渠道信息出错");
            e.printStackTrace();
            // 激活统计
            requestManager.sdkTrackAction("p_init_fail", false, false);
            // 200 marks an exception thrown while building or sending the request, not an HTTP
            // status.
            if (initListener != null) {
                initListener.onFailture(200, "初始化异常");
            }
        }
    }


    @Override
    public void performFeatureBBS() {
        super.performFeatureBBS();
        sendLog("调用Vivo跳转论坛接口");
        VivoUnionSDK.jumpTo(VivoConstants.JumpType.FORUM);
    }
}
