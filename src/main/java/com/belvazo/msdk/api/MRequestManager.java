/*
 * Builds requests to the SDK server. Each request starts with the game id, partner id and referer,
 * and is posted as a form through a new FinalHttp on every call. Replies come back on the main
 * thread as MRequestCallBack calls. The tracking call passes no callback, so only its failures
 * leave a trace, in the log. The config must be loaded before any request is built, because the
 * common parameters read it.
 */
package com.belvazo.msdk.api;

import android.content.Context;

import com.belvazo.afinal.FinalHttp;
import com.belvazo.afinal.http.AjaxCallBack;
import com.belvazo.afinal.http.AjaxParams;
import com.belvazo.msdk.BaseBelvaZoCore;

import java.util.Map;

/**
 * The SDK's requests to its server.
 */
public class MRequestManager {

    public static final String VERIFY_TOKEN_URL = "http://m-api.sdk.example/go/cfg/verify_token";
    public static final String TRACK_URL = "http://m-api.sdk.example/go/cfg/track";
    public static final String PAY_ORDER_URL = "http://m-api.sdk.example/go/cfg/order";

    private final Context context;

    public MRequestManager(Context context) {
        this.context = context;
    }

    /**
     * Posts the store's token and the platform's data for the SDK server to verify.
     */
    public void verifyTokenRequst(String data, String token, MRequestCallBack callBack, boolean showProgress) {
        AjaxParams params = commonParams();
        params.put("token", token);
        params.put("data", data);
        post(VERIFY_TOKEN_URL, params, callBack);
    }

    /**
     * Posts a tracking event; nothing waits for its answer.
     */
    public void sdkTrackAction(String event, boolean showProgress, boolean isCancelable) {
        AjaxParams params = commonParams();
        params.put("event", event);
        // dev is the Android id, or "" on devices without one.
        params.put("dev", MultiSDKUtils.getDevID(context));
        post(TRACK_URL, params, null);
    }

    /**
     * Creates a payment order with the SDK server from the order's fields.
     */
    public void payOrderRequest(Map<String, String> order, MRequestCallBack callBack) {
        AjaxParams params = commonParams();
        // Order entries go after the common ones, so an order key named gid, pid or refer replaces
        // that value in place, and entries with null values are skipped.
        for (Map.Entry<String, String> entry : order.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }
        post(PAY_ORDER_URL, params, callBack);
    }

    private AjaxParams commonParams() {
        AjaxParams params = new AjaxParams();
        params.put("gid", MultiSDKUtils.getGID(context));
        params.put("pid", MultiSDKUtils.getPID(context));
        params.put("refer", MultiSDKUtils.getRefer(context));
        return params;
    }

    private void post(final String url, AjaxParams params, final MRequestCallBack callBack) {
        // A new FinalHttp is made for each request, so each request also gets a new OkHttpClient.
        new FinalHttp().post(url, params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                if (callBack != null) {
                    // FinalHttp passes the body as a String, so the cast holds.
                    callBack.onRequestSuccess((String) o);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Every failure is logged with the URL, even when no callback waits for it.
                BaseBelvaZoCore.sendLog("request failed: " + url + " " + errorNo + " " + strMsg);
                if (callBack != null) {
                    // strMsg is the exception message for a transport error, or the reply body for
                    // an HTTP error status.
                    callBack.onRequestError(strMsg);
                }
            }
        });
    }
}
