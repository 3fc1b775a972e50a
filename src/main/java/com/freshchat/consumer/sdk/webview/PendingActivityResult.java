/*
 * Parks a single activity result so that it can be delivered once the page is ready; setting a new
 * one replaces any earlier one instead of queueing it.
 */
package com.freshchat.consumer.sdk.webview;

import android.content.Intent;

/**
 * Holds one activity result until the page can take it.
 */
public class PendingActivityResult {

    private ActivityResult pending;

    public void setPending(ActivityResult pending) {
        this.pending = pending;
    }

    public boolean hasPending() {
        return pending != null;
    }

    public ActivityResult getPending() {
        return pending;
    }

    public void clear() {
        pending = null;
    }

    /**
     * An immutable copy of the three arguments of onActivityResult; the intent may be null, as it
     * is for a cancelled result.
     */
    public static class ActivityResult {

        private final int requestCode;
        private final int resultCode;
        private final Intent intent;

        public ActivityResult(int requestCode, int resultCode, Intent intent) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.intent = intent;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public int getResultCode() {
            return resultCode;
        }

        public Intent getIntent() {
            return intent;
        }
    }
}
