/*
 * Opens the web-view conversation screen for channel 7 against a local channel server, then plays
 * the widget page's calls on the registered bridge in the order a page makes them: page finished,
 * widget loaded, user created, channel opened, new message. After waiting for channel updates, it
 * pauses and resumes the screen and drains the main looper. It then prints the loaded URL, the
 * last load script, the action bar title, which view is shown and the stored channel. It asserts
 * nothing; the printed lines are the result.
 */
package com.freshchat.consumer.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.freshchat.consumer.sdk.activity.ConversationDetailWebViewActivity;
import com.freshchat.consumer.sdk.beans.Channel;
import com.freshchat.consumer.sdk.data.ChannelRepository;
import com.freshchat.consumer.sdk.webview.WebWidgetJavaScriptInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the conversation screen as a host app would and plays the widget page's calls:
 * mvn -B test -Dtest=ConversationScreenExample
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationScreenExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The served list holds channel 7 with 2 unread, the same id as the CHANNEL_ID extra
        // below.
        ChannelServer server = ChannelServer.serve(app, "[{\"id\":7,\"name\":\"Billing help\",\"unreadCount\":2}]");

        Intent intent = new Intent(app, ConversationDetailWebViewActivity.class).putExtra("CHANNEL_ID", 7L);
        ActivityController<ConversationDetailWebViewActivity> controller =
                Robolectric.buildActivity(ConversationDetailWebViewActivity.class, intent).setup();
        ConversationDetailWebViewActivity activity = controller.get();
        WebView webView = activity.findViewById(R.id.freshchat_conversation_detail_webview);
        ShadowWebView page = shadowOf(webView);
        // The screen registers its bridge under the name "Android"; calling it directly stands in
        // for the page's JavaScript.
        WebWidgetJavaScriptInterface bridge = (WebWidgetJavaScriptInterface) page.getJavascriptInterface("Android");

        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
        bridge.onWidgetLoaded();
        bridge.onUserCreated("{\"alias\":\"alias-7\",\"restoreId\":\"restore-7\"}");
        bridge.onChannelOpened();
        bridge.onNewMessage("{\"text\":\"Hello\"}");
        // Lets the channel updates begun by the user-created and new-message calls finish before
        // the screen and repository are read.
        ChannelServer.awaitUpdates(app);
        // No CHANNEL_NAME was passed, so the title has to come from the stored channel once the
        // screen resumes.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        Channel channel = new ChannelRepository(app).getChannelById(7);
        System.out.println("loaded URL:   " + page.getLastLoadedUrl());
        System.out.println("load call:    " + page.getLastEvaluatedJavascript());
        System.out.println("title:        " + activity.getActionBar().getTitle());
        System.out.println("showing:      " + (webView.getVisibility() == View.VISIBLE ? "web view" : "progress bar"));
        System.out.println("channel:      " + channel.getName() + ", unread " + channel.getUnreadCount());
        server.stop();
    }
}
