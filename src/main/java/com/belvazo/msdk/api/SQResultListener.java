/*
 * Receives an SDK call's result: a Bundle on success, or a numeric code and message on failure.
 */
package com.belvazo.msdk.api;

import android.os.Bundle;

public interface SQResultListener {

    void onSuccess(Bundle bundle);

    void onFailture(int code, String msg);
}
