package com.freshchat.consumer.sdk.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.freshchat.consumer.sdk.data.DatabaseHelper;
import com.freshchat.consumer.sdk.store.SettingsStore;

public class UserResetHelper {

    /**
     * Forgets the stored user.
     *
     * @param clearLocalData also deletes the stored channels and conversations
     * @param resetWidget    marks a reset as pending; the next load script passes it to the page,
     *                       which reports it done through onPendingResetComplete
     */
    public static void resetUser(Context context, boolean clearLocalData, boolean resetWidget) {
        SettingsStore settingsStore = SettingsStore.getInstance(context);
        settingsStore.setLoggedIn(false);
        settingsStore.setAlias(null);
        settingsStore.setRestoreId(null);
        if (clearLocalData) {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            db.delete(DatabaseHelper.TABLE_CHANNELS, null, null);
            db.delete(DatabaseHelper.TABLE_CONVERSATIONS, null, null);
        }
        if (resetWidget) {
            settingsStore.setResetPending(true);
        }
    }
}
