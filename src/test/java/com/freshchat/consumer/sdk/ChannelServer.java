package com.freshchat.consumer.sdk;

import android.content.Context;

import com.freshchat.consumer.sdk.helpers.SdkUtils;
import com.freshchat.consumer.sdk.service.requests.ChannelUpdateType;
import com.freshchat.consumer.sdk.store.SettingsStore;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plays the chat server's channel list on 127.0.0.1 for the tests and the example: GET
 * /channels answers the JSON array it was given.
 */
public class ChannelServer {

    private static final String MARKER_QUERY = "type=0";

    public final List<String> queries = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    /**
     * Starts a server and points the web widget host at it.
     */
    public static ChannelServer serve(Context context, String channelsJson) throws IOException {
        ChannelServer server = new ChannelServer(channelsJson);
        SettingsStore.getInstance(context).setWebWidgetHost(server.url());
        return server;
    }

    private ChannelServer(String channelsJson) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/channels", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            queries.add(query);
            // awaitUpdates' own update (type 0) gets no channels, so it changes nothing stored.
            byte[] body = (MARKER_QUERY.equals(query) ? "[]" : channelsJson).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Waits until the channel updates scheduled so far have ended: they run one at a time, so a
     * last one that reports back means all earlier ones are done.
     */
    public static void awaitUpdates(Context context) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        SdkUtils.scheduleUpdate(context, 0, ChannelUpdateType.ChannelUpdatePriority.IMMEDIATE, result -> done.countDown());
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("channel updates did not end");
        }
    }
}
