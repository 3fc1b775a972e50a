/*
 * Opens a URI with an ACTION_VIEW intent and passes the optional extras along.
 */
package com.freshchat.consumer.sdk.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.freshchat.consumer.sdk.helpers.ErrorLogger;

public class DeepLinkUtils {

    /**
     * Opens the link in whatever handles it, with the extras.
     */
    public static void openDeepLink(Context context, Uri uri, Bundle extras) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Starting an activity from a context that is not an activity, such as the application,
        // needs a new task, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // When no app handles the URI, the failure is only logged and the call returns normally.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ErrorLogger.log(e);
        }
    }
}
