/*
 * Receives the calls the widget page makes through the WebView JavaScript bridge and turns them
 * into SDK actions. Each @JavascriptInterface method logs the event and then updates stored
 * settings, schedules a channel update, opens a link, or forwards the event to a
 * WebWidgetListener. User and CSAT payloads arrive as JSON strings and are parsed with JsonParser,
 * and parse failures are only logged. Android calls these methods on a WebView background thread,
 * so the listener is called off the main thread.
 */
package com.freshchat.consumer.sdk.webview;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.JavascriptInterface;

import com.freshchat.consumer.sdk.beans.CsatResponse;
import com.freshchat.consumer.sdk.beans.User;
import com.freshchat.consumer.sdk.helpers.UserResetHelper;
import com.freshchat.consumer.sdk.helpers.JsonParser;
import com.freshchat.consumer.sdk.helpers.Logger;
import com.freshchat.consumer.sdk.helpers.StringUtils;
import com.freshchat.consumer.sdk.helpers.SdkUtils;
import com.freshchat.consumer.sdk.helpers.ErrorLogger;
import com.freshchat.consumer.sdk.service.ChannelCallback;
import com.freshchat.consumer.sdk.service.requests.ChannelUpdateType;
import com.freshchat.consumer.sdk.service.requests.ChannelUpdateResult;
import com.freshchat.consumer.sdk.store.SettingsStore;
import com.freshchat.consumer.sdk.util.DeepLinkUtils;

public class WebWidgetJavaScriptInterface {

    /**
     * Receives the forwarded events; in this document the hosting activity passes itself.
     */
    private final WebWidgetListener webWidgetInterfaceListener;
    private final Context context;

    public WebWidgetJavaScriptInterface(@NonNull Context context, @NonNull WebWidgetListener webWidgetInterfaceListener) {
        this.context = context;
        this.webWidgetInterfaceListener = webWidgetInterfaceListener;
    }

    @JavascriptInterface
    public void onWidgetLoaded() {

        Logger.info("FRESHCHAT",
                "onWidgetLoaded: " +
                        " thread" + Thread.currentThread()
        );

        if (webWidgetInterfaceListener != null) {
            webWidgetInterfaceListener.onWidgetLoaded();
        }
    }

    @JavascriptInterface
    public void onUserCreated(@NonNull String message) {

        if (message == null) {
            return;
        }

        Logger.info("FRESHCHAT_WEB_WIDGET", " On user created : " + message);

        try {
            // The user's alias and restore id are stored before the listener is told, so replayed
            // activity results see a logged-in user; a parse failure is logged and the listener is
            // not called.
            User user = new JsonParser().fromJson(message, User.class);
            setUser(user);
            if (user != null && webWidgetInterfaceListener != null) {
                webWidgetInterfaceListener.onUserCreated();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }


    @JavascriptInterface
    public void onUserRestored() {
    }

    @JavascriptInterface
    public void onNewMessage(@Nullable String message) {
        Logger.info("FRESHCHAT_WEB_WIDGET", "onNewMessage :" + message);
        // After the update finishes, messages are marked read through the listener.
        ChannelCallback callback = new ChannelCallback() {
            @Override
            public void onResult(ChannelUpdateResult channelUpdateResult) {
                if (webWidgetInterfaceListener != null) {
                    updateMessagesAsRead();
                }
            }
        };
        // This schedules the same channel update as onMessageSent, but with a completion callback.
        SdkUtils.scheduleUpdate(context, 15, ChannelUpdateType.ChannelUpdatePriority.IMMEDIATE, callback);
    }

    @JavascriptInterface
    public void onMessageRead(@Nullable String message) {
        Logger.info("FRESHCHAT_WEB_WIDGET", "onMessageRead: " + message);
        updateMessagesAsRead();
    }

    @JavascriptInterface
    public void onMessageSent() {
        Logger.info("FRESHCHAT_WEB_WIDGET", " on new message sent");
        SdkUtils.scheduleUpdate(context, 15, ChannelUpdateType.ChannelUpdatePriority.IMMEDIATE);
    }

    @JavascriptInterface
    public void onCSATUpdate(@NonNull String response) {
        try {
            // If parsing fails or yields null, the resulting exception is logged and the listener
            // is not called.
            CsatResponse csatResponse = new JsonParser().fromJson(response, CsatResponse.class);
            Logger.info("FRESHCHAT_WEB_WIDGET", "onCSATResponse: " + csatResponse);
            long csatId = csatResponse.getCsatId();
            long conversationId = csatResponse.getConversationId();
            if (webWidgetInterfaceListener != null) {
                // The listener receives the ids in conversation-then-CSAT order, the reverse of
                // how they are read here.
                webWidgetInterfaceListener.onCsatUpdated(conversationId, csatId);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @JavascriptInterface
    public void OnLinkTapped(@NonNull String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        Logger.info("FRESHCHAT_WEB_WIDGET", "OnLinkTapped: " + url);
        // Tapped links and FAQ clicks share handleLink, so both open as deep links.
        handleLink(url);
    }

    @JavascriptInterface
    public void onFAQClick(@NonNull String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        Logger.info("FRESHCHAT_WEB_WIDGET", "on FAQ clicked: " + url);
        handleLink(url);

    }

    @JavascriptInterface
    public void onResetUser() {
        Logger.info("FRESHCHAT_WEB_WIDGET", "onResetUser: ");
        UserResetHelper.resetUser(context, true, true);
    }

    @JavascriptInterface
    public void onFail() {
        Logger.info("FRESHCHAT_WEB_WIDGET", "onFail: ");
    }

    @JavascriptInterface
    public void onWidgetLoadFailure() {
        if (webWidgetInterfaceListener != null) {
            webWidgetInterfaceListener.onWidgetLoadFailure();
        }
    }

    /**
     * Events the hosting screen must handle; each is called from the bridge thread.
     */
    public interface WebWidgetListener {

        void onWidgetLoaded();

        void onUserCreated();

        void onMessagesRead();

        void onCsatUpdated(long conversationId, long csatId);

        void onWidgetLoadFailure();

        void onChannelOpened();
    }

    @JavascriptInterface
    public void onPendingResetComplete() {
        // Clears the stored reset-pending flag once the page reports that the reset has finished.
        SettingsStore.getInstance(context)
                .setResetPending(false);

    }

    @JavascriptInterface
    public void onChannelOpened() {
        if (webWidgetInterfaceListener != null) {
            webWidgetInterfaceListener.onChannelOpened();
        }
    }

    private void updateMessagesAsRead() {

        if (webWidgetInterfaceListener != null) {
            webWidgetInterfaceListener.onMessagesRead();
        }
    }

    private void setUser(@NonNull User user) {
        if (user == null) {
            return;
        }
        SettingsStore settingsStore = SettingsStore.getInstance(context);
        // The user is marked logged in and their alias and restore id are saved before
        // SdkUtils.onUserSet is called.
        settingsStore.setLoggedIn(true);
        settingsStore.setAlias(user.getAlias());
        settingsStore.setRestoreId(user.getRestoreId());
        SdkUtils.onUserSet(context);
    }


    private void handleLink(@NonNull String link) {
        if (StringUtils.isEmpty(link)) return;
        Uri uri = Uri.parse(link);
        Bundle extras = new Bundle();
        // Every deep link opened from the widget carries this flag so its target can tell it came
        // from a conversation.
        extras.putBoolean("LAUNCHED_FROM_CONVERSATION", true);
        DeepLinkUtils.openDeepLink(context, uri, extras);
    }
}
