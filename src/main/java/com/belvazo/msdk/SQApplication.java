package com.belvazo.msdk;

import android.app.Application;

/**
 * The SDK's Application; a channel's Application extends it.
 */
public class SQApplication extends Application {
}
