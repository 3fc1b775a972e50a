package com.freshchat.consumer.sdk.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings and the stored user, in one SharedPreferences file. The platform keeps one
 * instance of that file per process, so every store reads and writes the same values.
 */
public class SettingsStore {

    private static final String PREFERENCES_NAME = "freshchat_settings";
    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_RESTORE_ID = "restore_id";
    private static final String KEY_RESET_PENDING = "reset_pending";
    private static final String KEY_WEB_WIDGET_HOST = "web_widget_host";

    private final SharedPreferences preferences;

    private SettingsStore(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static SettingsStore getInstance(Context context) {
        return new SettingsStore(context.getApplicationContext());
    }

    public void setLoggedIn(boolean loggedIn) {
        preferences.edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply();
    }

    public String getAlias() {
        return preferences.getString(KEY_ALIAS, null);
    }

    public void setAlias(String alias) {
        preferences.edit().putString(KEY_ALIAS, alias).apply();
    }

    public String getRestoreId() {
        return preferences.getString(KEY_RESTORE_ID, null);
    }

    public void setRestoreId(String restoreId) {
        preferences.edit().putString(KEY_RESTORE_ID, restoreId).apply();
    }

    public boolean isResetPending() {
        return preferences.getBoolean(KEY_RESET_PENDING, false);
    }

    public void setResetPending(boolean resetPending) {
        preferences.edit().putBoolean(KEY_RESET_PENDING, resetPending).apply();
    }

    /**
     * The web widget's base URL, such as "https://widget.example.com", which the host app sets.
     */
    public String getWebWidgetHost() {
        return preferences.getString(KEY_WEB_WIDGET_HOST, null);
    }

    public void setWebWidgetHost(String webWidgetHost) {
        preferences.edit().putString(KEY_WEB_WIDGET_HOST, webWidgetHost).apply();
    }
}
