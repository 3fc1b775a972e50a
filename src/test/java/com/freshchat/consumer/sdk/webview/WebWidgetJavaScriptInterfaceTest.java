/*
 * Calls the bridge that the screen registers under "Android" directly, as the widget page would,
 * against a local server serving channel 42, "Support" with 3 unread. The tests check what each
 * call writes to SettingsStore, the channel repository and the conversations table. They also
 * check which channel requests (type=15) reach the server, which activities start and what is
 * logged under FRESHCHAT. tearDown awaits channel updates before stopping the server.
 */
package com.freshchat.consumer.sdk.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.freshchat.consumer.sdk.ChannelServer;
import com.freshchat.consumer.sdk.activity.ConversationDetailWebViewActivity;
import com.freshchat.consumer.sdk.data.ChannelRepository;
import com.freshchat.consumer.sdk.data.DatabaseHelper;
import com.freshchat.consumer.sdk.store.SettingsStore;
import com.freshchat.consumer.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The page's calls, made on the bridge as the screen registers it. Messages read and the CSAT
 * that reaches the screen are in the screen's tests.
 */
@RunWith(RobolectricTestRunner.class)
public class WebWidgetJavaScriptInterfaceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's SettingsStore, read back to see what the bridge stored.
     */
    private final SettingsStore settings = SettingsStore.getInstance(app);
    private ChannelServer server;
    private ConversationDetailWebViewActivity activity;
    private ShadowWebView page;
    private WebWidgetJavaScriptInterface bridge;

    @Before
    public void setUp() throws Exception {
        server = ChannelServer.serve(app, "[{\"id\":42,\"name\":\"Support\",\"unreadCount\":3}]");
        Intent intent = new Intent(app, ConversationDetailWebViewActivity.class).putExtra("CHANNEL_ID", 42L);
        activity = Robolectric.buildActivity(ConversationDetailWebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.freshchat_conversation_detail_webview);
        page = shadowOf(webView);
        bridge = (WebWidgetJavaScriptInterface) page.getJavascriptInterface("Android");
    }

    @After
    public void tearDown() throws Exception {
        ChannelServer.awaitUpdates(app);
        server.stop();
    }

    private int unreadCount() {
        return new ChannelRepository(app).getChannelById(42).getUnreadCount();
    }

    private boolean errorLogged() {
        return ShadowLog.getLogsForTag("FRESHCHAT").stream().anyMatch(log -> log.type == Log.ERROR);
    }

    @Test
    public void userCreatedStoresUserUpdatesChannelsAndTellsListener() throws Exception {
        AtomicInteger told = new AtomicInteger();
        // A second bridge on the same activity, with a listener that counts onUserCreated;
        // RecordingListener supplies empty versions of the other callbacks.
        WebWidgetJavaScriptInterface listenedBridge = new WebWidgetJavaScriptInterface(activity,
                new RecordingListener() {
                    @Override
                    public void onUserCreated() {
                        told.incrementAndGet();
                    }
                });

        // Null and malformed JSON are ignored: the listener is not called and no alias is stored.
        listenedBridge.onUserCreated(null);
        listenedBridge.onUserCreated("{not json");
        assertEquals(0, told.get());
        assertNull(settings.getAlias());

        // Valid JSON stores the alias and restore id, tells the listener once, and fetches
        // channels with type=15, which stores channel 42.
        listenedBridge.onUserCreated("{\"alias\":\"alias-1\",\"restoreId\":\"restore-1\"}");
        ChannelServer.awaitUpdates(app);

        assertEquals(1, told.get());
        assertEquals("alias-1", settings.getAlias());
        assertEquals("restore-1", settings.getRestoreId());
        assertTrue(server.queries.contains("type=15"));
        assertEquals("Support", new ChannelRepository(app).getChannelById(42).getName());
    }

    @Test
    public void newMessageUpdatesChannelsThenMarksThemRead() throws Exception {
        // onNewMessage fetches channels and then marks them read, so the served 3 unread ends at
        // 0.
        bridge.onNewMessage("{}");
        ChannelServer.awaitUpdates(app);

        assertTrue(server.queries.contains("type=15"));
        assertEquals(0, unreadCount());
    }

    @Test
    public void newMessageMarksReadWhenUpdateFails() throws Exception {
        // The first call stores channel 42 with 3 unread. Stopping the server makes the next fetch
        // fail, which is logged as an error, yet unread is still set to 0.
        bridge.onMessageSent();
        ChannelServer.awaitUpdates(app);
        server.stop();

        bridge.onNewMessage("{}");
        ChannelServer.awaitUpdates(app);

        assertTrue(errorLogged());
        assertEquals(0, unreadCount());
    }

    @Test
    public void messageSentUpdatesChannels() throws Exception {
        // onMessageSent only refreshes channels, so unread stays at the served 3.
        bridge.onMessageSent();
        ChannelServer.awaitUpdates(app);

        assertEquals(3, unreadCount());
        assertTrue(server.queries.contains("type=15"));
    }

    @Test
    public void linksOpenAsViewIntentsFromConversation() {
        // Empty URLs start nothing; a non-empty one opens as an ACTION_VIEW intent marked
        // LAUNCHED_FROM_CONVERSATION.
        bridge.OnLinkTapped("");
        bridge.onFAQClick("");
        assertNull(shadowOf(activity).getNextStartedActivity());

        bridge.OnLinkTapped("https://example.com/pricing");
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/pricing", link.getDataString());
        assertTrue(link.getBooleanExtra("LAUNCHED_FROM_CONVERSATION", false));

        bridge.onFAQClick("https://example.com/faq/1");
        assertEquals("https://example.com/faq/1", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void resetUserClearsStoredDataUntilPageCompletesReset() throws Exception {
        // Stores a user, a channel and a CSAT-marked conversation so the reset has data to clear.
        bridge.onUserCreated("{\"alias\":\"alias-1\",\"restoreId\":\"restore-1\"}");
        bridge.onCSATUpdate("{\"conversationId\":9,\"csatId\":3}");
        ChannelServer.awaitUpdates(app);

        // Reset clears the alias, restore id, channels and conversations. It sets a pending flag
        // that the next load script carries as resetPending true until the page reports
        // completion.
        bridge.onResetUser();

        assertNull(settings.getAlias());
        assertNull(settings.getRestoreId());
        assertNull(new ChannelRepository(app).getChannelById(42));
        assertEquals(0, DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance(app).getReadableDatabase(),
                DatabaseHelper.TABLE_CONVERSATIONS));
        assertTrue(settings.isResetPending());
        // Page finished is called with a null view; only the evaluated script is checked.
        page.getWebViewClient().onPageFinished(null, server.url());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getLastEvaluatedJavascript().contains("\"resetPending\":true"));

        bridge.onPendingResetComplete();

        assertFalse(settings.isResetPending());
    }

    @Test
    public void badCsatIsLogged() {
        // Malformed CSAT JSON is logged as an error and writes no conversation row.
        bridge.onCSATUpdate("{not json");

        assertTrue(errorLogged());
        assertEquals(0, DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance(app).getReadableDatabase(),
                DatabaseHelper.TABLE_CONVERSATIONS));
    }

    /**
     * Empty listener, so a test can override only the callback it checks.
     */
    private static class RecordingListener implements WebWidgetJavaScriptInterface.WebWidgetListener {
        @Override
        public void onWidgetLoaded() {
        }

        @Override
        public void onUserCreated() {
        }

        @Override
        public void onMessagesRead() {
        }

        @Override
        public void onCsatUpdated(long conversationId, long csatId) {
        }

        @Override
        public void onWidgetLoadFailure() {
        }

        @Override
        public void onChannelOpened() {
        }
    }
}
