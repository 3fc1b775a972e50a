/*
 * True only when external storage is mounted for writing; a read-only mount counts as not enabled.
 */
package com.freshchat.consumer.sdk.helpers;

import android.os.Environment;

public class DeviceUtils {

    public static boolean isExternalStorageEnabled() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
