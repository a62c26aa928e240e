package com.belvazo.afinal.http;

/**
 * The answer to one FinalHttp request, delivered on the main thread.
 */
public abstract class AjaxCallBack<T> {

    /**
     * @param t the response body
     */
    public void onSuccess(T t) {
    }

    /**
     * @param errorNo the HTTP status, or 0 when no response came
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
