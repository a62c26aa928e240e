// Stand-in for the vivo store library (com.vivo.unionsdk), which is not served: see README.
// It signs in one local account, takes no money (pay answers unpaid unless a test sets another
// answer) and keeps what the app reports to it for reading.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VivoUnionSDK {

    /** The result that payV2 answers: -1, the player did not pay. */
    private static int payResult = -1;

    /** The one local account: name and openid; null, and a login is cancelled. */
    public static String[] account = {"vivo_player", "vivo_openid_1"};
    /** The channel the app was installed from; null or "" where there is none. */
    public static String channelInfo = null;
    public static boolean secretaryEnabled = true;
    public static int secretaryMessages = 0;

    public static String appId;
    public static VivoConfigInfo configInfo;
    public static boolean privacyAgreed;
    public static VivoRoleInfo roleInfo;
    public static String loginResult;
    public static VivoPayInfo payInfo;
    public static final List<VivoConstants.JumpType> jumps = new ArrayList<>();
    /** Orders paid and not yet reported complete. */
    public static final List<OrderResultInfo> paidOrders = new ArrayList<>();
    /** The store's order numbers the app reported complete. */
    public static final List<String> completedOrders = new ArrayList<>();

    private static VivoAccountCallback accountCallback;
    private static MissOrderEventHandler missOrderEventHandler;

    /** Sets what the next payments answer; only a test calls this. */
    public static void setPayResult(int result) {
        payResult = result;
    }

    /** The store signs the player out, as its own account page does; only a test calls this. */
    public static void logoutAccount() {
        accountCallback.onVivoAccountLogout(0);
    }

    public static void initSdk(Context context, String id, boolean isDebug, VivoConfigInfo info) {
        appId = id;
        configInfo = info;
    }

    public static void onPrivacyAgreed(Context context) {
        privacyAgreed = true;
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void login(Activity activity) {
        if (account == null) {
            accountCallback.onVivoAccountLoginCancel();
        } else {
            accountCallback.onVivoAccountLogin(account[0], account[1], UUID.randomUUID().toString());
        }
    }

    public static void reportLoginResult(Context context, String code, String msg) {
        loginResult = code;
    }

    public static void reportRoleInfo(VivoRoleInfo info) {
        roleInfo = info;
    }

    public static void getChannelInfo(ChannelInfoCallback callback) {
        callback.onReadResult(channelInfo);
    }

    public static void payV2(Activity activity, VivoPayInfo info, VivoPayCallback callback) {
        payInfo = info;
        OrderResultInfo order = new OrderResultInfo(info.cpOrderNo, "vivo" + UUID.randomUUID().toString().replace("-", ""));
        if (payResult == 0) {
            paidOrders.add(order);
        }
        callback.onVivoPayResult(payResult, order);
    }

    public static void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler) {
        missOrderEventHandler = handler;
    }

    /** Hands the orders that were paid and never reported complete to the missed-order handler. */
    public static void queryMissOrderResult(String openId) {
        if (missOrderEventHandler != null && !paidOrders.isEmpty()) {
            missOrderEventHandler.process(new ArrayList<>(paidOrders));
        }
    }

    public static void reportOrderComplete(List<String> transNos, boolean isReOrder) {
        for (String transNo : transNos) {
            paidOrders.removeIf(order -> order.getTransNo().equals(transNo));
            completedOrders.add(transNo);
        }
    }

    public static void registerSecretaryHandler(Activity activity, SecretaryHandler handler) {
        handler.onSecretaryEnable(secretaryEnabled, secretaryEnabled ? 1 : 0);
        handler.onMessageCountChanged(secretaryMessages);
    }

    public static void jumpTo(VivoConstants.JumpType type) {
        jumps.add(type);
    }

    /** Asks whether to leave the game. */
    public static void exit(Activity activity, final VivoExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", (dialog, which) -> callback.onExitConfirm())
                .setNegativeButton("取消", (dialog, which) -> callback.onExitCancel())
                .setCancelable(false)
                .show();
    }
}
