/*
 * Thin wrappers over Android's Log at info and debug level; debug does not use its context
 * argument.
 */
package com.freshchat.consumer.sdk.helpers;

import android.content.Context;
import android.util.Log;

public class Logger {

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(Context context, String tag, String message) {
        Log.d(tag, message);
    }
}
