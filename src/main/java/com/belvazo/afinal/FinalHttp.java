/*
 * Sends GET and form POST requests through this instance's OkHttpClient and answers each one on
 * the main thread through an AjaxCallBack. get adds the parameters to the URL as a query, post
 * puts them into a form body, and both then go through send, which enqueues the call
 * asynchronously. A 2xx reply becomes onSuccess with the body text. Any other status becomes
 * onFailure with the code and the body, and a transport error becomes onFailure with code 0.
 */
package com.belvazo.afinal;

import android.os.Handler;
import android.os.Looper;

import com.belvazo.afinal.http.AjaxCallBack;
import com.belvazo.afinal.http.AjaxParams;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The SDK's HTTP helper: form posts and query gets, answered on the main thread.
 */
public class FinalHttp {

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void get(String url, AjaxParams params, AjaxCallBack<Object> callBack) {
        String query = params == null ? "" : params.toString();
        if (!query.isEmpty()) {
            // Joins with & when the URL already has a query, so "a?x=1" plus "y=2" gives
            // "a?x=1&y=2".
            url += (url.contains("?") ? "&" : "?") + query;
        }
        send(new Request.Builder().url(url).build(), callBack);
    }

    public void post(String url, AjaxParams params, AjaxCallBack<Object> callBack) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        send(new Request.Builder().url(url).post(body.build()).build(), callBack);
    }

    private void send(Request request, final AjaxCallBack<Object> callBack) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null exception message into the text "null" rather than
                // passing null on.
                mainHandler.post(() -> callBack.onFailure(e, 0, String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                final boolean successful = response.isSuccessful();
                // The body is read here on OkHttp's thread, before the post, so the main-thread
                // lambda only holds plain values; string() also closes the body.
                final String body = response.body().string();
                mainHandler.post(() -> {
                    if (successful) {
                        callBack.onSuccess(body);
                    } else {
                        callBack.onFailure(null, code, body);
                    }
                });
            }
        });
    }
}
