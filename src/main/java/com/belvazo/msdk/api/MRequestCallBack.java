/*
 * Receives the outcome of one SDK server request: the reply body on success, or a failure message.
 */
package com.belvazo.msdk.api;

public interface MRequestCallBack {

    void onRequestSuccess(String response);

    void onRequestError(String error);
}
