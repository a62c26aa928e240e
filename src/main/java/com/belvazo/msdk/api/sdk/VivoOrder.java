/*
 * Confirms vivo payment orders with the game's server and reports the confirmed ones to
 * VivoUnionSDK. initURL must run first, after the core's app config is set, because it builds
 * SEARCH_URL from the game id. checkOrder then posts one asynchronous request per order. Each
 * success callback parses the reply, and when its code is "200" it reports that order's
 * transaction number as complete, passing the caller's isReOrder flag. Request failures and other
 * codes are only logged, so those orders are not reported.
 */
package com.belvazo.msdk.api.sdk;

import android.content.Context;

import com.belvazo.afinal.FinalHttp;
import com.belvazo.afinal.http.AjaxCallBack;
import com.belvazo.afinal.http.AjaxParams;
import com.belvazo.msdk.BaseBelvaZoCore;
import com.belvazo.msdk.BelvaZoCore;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VivoOrder {

    public static String SEARCH_URL ;

    /**
     * A null or empty list does nothing. Each order gets its own request and callback, and replies
     * may arrive in any order.
     */
    public  static void checkOrder(List<OrderResultInfo> list , final boolean isReOrder,Context context){
        if (null != list && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                AjaxParams params = new AjaxParams();
                params.put("cpOrderNumber", list.get(i).getCpOrderNumber());
                params.put("orderNumber", list.get(i).getTransNo());
                BaseBelvaZoCore.sendLog("cpOrderNumber : " + list.get(i).getCpOrderNumber() + " orderNumber: " + list.get(i).getTransNo());
                // Each callback keeps its own index and reads the order from the list again when
                // it runs.
                final int index = i;
                new FinalHttp().post(SEARCH_URL, params, new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        BaseBelvaZoCore.sendLog("onRequestSuccess - checkOrderResult : " + o);
                        try {
                            // The reply body is treated as a JSON string. org.json's getString
                            // turns a numeric code into text, so both 200 and "200" match. A
                            // malformed body or a missing "code" is printed and the order is
                            // skipped.
                            JSONObject jb = new JSONObject((String) o);
                            if (jb.getString("code").equals("200")) {  //发货成功，上报订单完成
                                // A one-element list, so each confirmed order is reported on its
                                // own.
                                List<String> order = new ArrayList<>();
                                order.add(list.get(index).getTransNo());
                                VivoUnionSDK.reportOrderComplete(order, isReOrder);
                                BaseBelvaZoCore.sendLog("发货成功--getTransNo " + list.get(index).getTransNo());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        BaseBelvaZoCore.sendLog("onRequestError - checkOrderResult : " + strMsg);
                    }
                });

            }
        }
    }

    public static void initURL(){
        // The game id from the core's app config is appended to a fixed base path. Game id 1001
        // gives a URL ending in /11/1001.
        SEARCH_URL = "https://pay-api.example/game/verifyOrder/11/" + BelvaZoCore.getInstance().getAppConfig().getGameid();
        BaseBelvaZoCore.sendLog("SEARCH_URL: " + SEARCH_URL);
    }

}
