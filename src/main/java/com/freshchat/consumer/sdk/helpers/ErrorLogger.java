/*
 * Logs an exception at error level under one tag; a null message prints as "null".
 */
package com.freshchat.consumer.sdk.helpers;

import android.util.Log;

public class ErrorLogger {

    public static void log(Exception e) {
        Log.e("FRESHCHAT", String.valueOf(e.getMessage()), e);
    }
}
