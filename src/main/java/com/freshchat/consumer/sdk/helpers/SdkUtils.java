/*
 * Sets up the shared stores and keeps the local channel table in step with the server.
 * scheduleUpdate queues a job on one background thread; the job reads the web widget host, fetches
 * host/channels?type=N, parses the body as a JSON array of channels, upserts them through
 * ChannelRepository and reports SUCCESS or FAILURE to an optional callback. With a single thread,
 * jobs never overlap and end in the order they were queued.
 */
package com.freshchat.consumer.sdk.helpers;

import android.content.Context;

import com.freshchat.consumer.sdk.beans.Channel;
import com.freshchat.consumer.sdk.data.ChannelRepository;
import com.freshchat.consumer.sdk.data.DatabaseHelper;
import com.freshchat.consumer.sdk.service.ChannelCallback;
import com.freshchat.consumer.sdk.service.requests.ChannelUpdateResult;
import com.freshchat.consumer.sdk.service.requests.ChannelUpdateType;
import com.freshchat.consumer.sdk.store.SettingsStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SdkUtils {

    /**
     * Channel updates run one at a time, in the order they were scheduled.
     */
    private static final ExecutorService channelUpdateExecutor = Executors.newSingleThreadExecutor();

    /**
     * Creates the settings store and the database with the application context.
     */
    public static void initialize(Context context) {
        SettingsStore.getInstance(context);
        DatabaseHelper.getInstance(context);
    }

    /**
     * Fetches the channels of the new user.
     */
    public static void onUserSet(Context context) {
        // Queues one update whose type 15 reaches the server as "type=15" in the query.
        scheduleUpdate(context, 15, ChannelUpdateType.ChannelUpdatePriority.IMMEDIATE);
    }

    public static void scheduleUpdate(Context context, int type, ChannelUpdateType.ChannelUpdatePriority priority) {
        scheduleUpdate(context, type, priority, null);
    }

    /**
     * Fetches the channel list from the web widget host in the background and stores it; the
     * callback, where given, gets the result on that background thread.
     */
    public static void scheduleUpdate(Context context, final int type, ChannelUpdateType.ChannelUpdatePriority priority,
                                      final ChannelCallback callback) {
        // Only the application context is captured, so a queued job never holds on to an activity.
        final Context applicationContext = context.getApplicationContext();
        channelUpdateExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ChannelUpdateResult result = updateChannels(applicationContext, type);
                // The callback gets FAILURE rather than an exception when any step fails.
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    private static ChannelUpdateResult updateChannels(Context context, int type) {
        try {
            String host = SettingsStore.getInstance(context).getWebWidgetHost();
            if (StringUtils.isEmpty(host)) {
                // With no host set, the job fails before any network call, and the catch below
                // turns this into FAILURE.
                throw new IOException("No web widget host is set");
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(host + "/channels?type=" + type).openConnection();
            try {
                // Any status other than 200, even another 2xx, counts as failure.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("Channel update failed with HTTP " + connection.getResponseCode());
                }
                StringBuilder body = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    // readLine drops line breaks, so a multi-line body is joined into one string,
                    // which JSON allows between tokens.
                    while ((line = reader.readLine()) != null) {
                        body.append(line);
                    }
                }
                // A body of "[]" stores nothing and still returns SUCCESS; a body that is not a
                // channel array throws, and nothing is stored.
                Channel[] channels = new JsonParser().fromJson(body.toString(), Channel[].class);
                new ChannelRepository(context).saveChannels(Arrays.asList(channels));
            } finally {
                connection.disconnect();
            }
            return ChannelUpdateResult.SUCCESS;
        } catch (Exception e) {
            ErrorLogger.log(e);
            return ChannelUpdateResult.FAILURE;
        }
    }
}
