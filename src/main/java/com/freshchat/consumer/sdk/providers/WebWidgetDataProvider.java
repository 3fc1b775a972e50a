package com.freshchat.consumer.sdk.providers;

import android.content.Context;

import com.freshchat.consumer.sdk.store.SettingsStore;
import com.google.gson.JsonObject;

/**
 * Builds what the web widget's load() call gets: the channel to open and the stored user.
 */
public class WebWidgetDataProvider {

    private final Context context;
    private final long channelId;

    public WebWidgetDataProvider(Context context, long channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    /**
     * @return a JSON object with channelId, alias, restoreId, resetPending and useWebWidget
     */
    public String getLoadScript(boolean useWebWidget) {
        SettingsStore settingsStore = SettingsStore.getInstance(context);
        JsonObject loadVariables = new JsonObject();
        loadVariables.addProperty("channelId", channelId);
        loadVariables.addProperty("alias", settingsStore.getAlias());
        loadVariables.addProperty("restoreId", settingsStore.getRestoreId());
        loadVariables.addProperty("resetPending", settingsStore.isResetPending());
        loadVariables.addProperty("useWebWidget", useWebWidget);
        return loadVariables.toString();
    }
}
