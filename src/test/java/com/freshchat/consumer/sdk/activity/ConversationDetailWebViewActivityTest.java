/*
 * Robolectric tests of the web-view conversation screen. Each test serves channel 42, "Support"
 * with 3 unread, from a local channel server and opens the screen through open(). It then drives
 * the bridge registered as "Android", the WebViewClient, the WebChromeClient and the download
 * listener. Assertions cover the title, whether the web view or the progress bar shows, stored
 * channels and conversations, started activities, permission requests and download requests.
 * tearDown awaits channel updates before stopping the server.
 */
package com.freshchat.consumer.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.WebViewClient;

import com.freshchat.consumer.sdk.ChannelServer;
import com.freshchat.consumer.sdk.R;
import com.freshchat.consumer.sdk.data.ChannelRepository;
import com.freshchat.consumer.sdk.data.DatabaseHelper;
import com.freshchat.consumer.sdk.store.SettingsStore;
import com.freshchat.consumer.sdk.ui.FreshchatWebView;
import com.freshchat.consumer.sdk.webview.WebWidgetJavaScriptInterface;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ConversationDetailWebViewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ChannelServer server;
    /**
     * Set by open(); each test calls open() before using the controller, the activity, the web
     * view or its shadow.
     */
    private ActivityController<ConversationDetailWebViewActivity> controller;
    private ConversationDetailWebViewActivity activity;
    private FreshchatWebView webView;
    private ShadowWebView shadowWebView;

    @Before
    public void setUp() throws Exception {
        server = ChannelServer.serve(app, "[{\"id\":42,\"name\":\"Support\",\"unreadCount\":3}]");
    }

    @After
    public void tearDown() throws Exception {
        // Channel updates that a test started are awaited before the server stops.
        ChannelServer.awaitUpdates(app);
        server.stop();
    }

    /**
     * Opens the screen for channel 42, the id the server serves. A null name leaves CHANNEL_NAME
     * out, so the screen must find its title elsewhere. setup() takes the activity through create,
     * start and resume, so the web view and the bridge exist when this returns.
     */
    private void open(String channelName) {
        Intent intent = new Intent(app, ConversationDetailWebViewActivity.class).putExtra("CHANNEL_ID", 42L);
        if (channelName != null) {
            intent.putExtra("CHANNEL_NAME", channelName);
        }
        controller = Robolectric.buildActivity(ConversationDetailWebViewActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.freshchat_conversation_detail_webview);
        shadowWebView = shadowOf(webView);
    }

    /**
     * Returns the object the screen registered under "Android", the name the widget page calls.
     */
    private WebWidgetJavaScriptInterface bridge() {
        return (WebWidgetJavaScriptInterface) shadowWebView.getJavascriptInterface("Android");
    }

    private View progressBar() {
        return activity.findViewById(R.id.freshchat_webview_loading_indicator);
    }

    private CharSequence title() {
        return activity.getActionBar().getTitle();
    }

    @Test
    public void openLoadsWidgetPageBehindProgressBar() {
        open("Support");

        // Opening loads the widget page from the server's base URL and keeps the web view hidden
        // behind the progress bar.
        assertEquals(server.url() + "/html/webview.html", shadowWebView.getLastLoadedUrl());
        assertTrue(shadowWebView.getJavascriptInterface("Android") instanceof WebWidgetJavaScriptInterface);
        assertEquals(View.VISIBLE, progressBar().getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
    }

    @Test
    public void pageFinishedRunsLoadScript() {
        SettingsStore.getInstance(app).setAlias("alias-1");
        open("Support");

        // Page finished is fired by hand; idling the main looper is needed before the evaluated
        // load script can be read back.
        shadowWebView.getWebViewClient().onPageFinished(webView, server.url() + "/html/webview.html");
        shadowOf(Looper.getMainLooper()).idle();

        String script = shadowWebView.getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("load({") && script.endsWith("});"));
        // The script has the form load({...}); so substring(5, length - 2) drops "load(" and ");".
        // For load({"a":1}); of length 14 that keeps indices 5 to 11, {"a":1}.
        JsonObject loadVariables = JsonParser.parseString(script.substring(5, script.length() - 2)).getAsJsonObject();
        assertEquals(42L, loadVariables.get("channelId").getAsLong());
        assertEquals("alias-1", loadVariables.get("alias").getAsString());
        // resetPending is false because no reset was started.
        assertFalse(loadVariables.get("resetPending").getAsBoolean());
        assertTrue(loadVariables.get("useWebWidget").getAsBoolean());
    }

    @Test
    public void navigationStaysOnWidgetHost() {
        open("Support");
        WebViewClient client = shadowWebView.getWebViewClient();

        // Only links on the widget server's origin stay in the web view; another host, or the same
        // path on a different origin, is overridden.
        assertFalse(client.shouldOverrideUrlLoading(webView, server.url() + "/html/other.html"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example/page"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1:1/html/webview.html"));
    }

    @Test
    public void titleFromIntentIsReappliedOnWidgetLoadAndBroadcast() {
        open("Sales");
        assertEquals("Sales", title());

        // The title is changed by hand so each check shows the screen writing "Sales" back, once
        // after widget loaded and once after the response-time broadcast; the looper is idled
        // before each check.
        activity.getActionBar().setTitle("other");
        bridge().onWidgetLoaded();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sales", title());

        activity.getActionBar().setTitle("other");
        app.sendBroadcast(new Intent("com.freshchat.consumer.sdk.actions.ExpectedConversationResponseTimeUpdated"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sales", title());
    }

    @Test
    public void titleFallsBackToStoredChannelOnResume() throws Exception {
        // Without a name extra the title comes from the stored channel: onMessageSent fetches and
        // stores channel 42, and the resume after the pause shows its name, "Support".
        open(null);
        bridge().onMessageSent();
        ChannelServer.awaitUpdates(app);

        controller.pause().resume();

        assertEquals("Support", title());
    }

    @Test
    public void channelOpenedShowsWidgetAndUpdatesChannels() throws Exception {
        open("Support");

        // Opening the channel swaps the progress bar for the web view and fetches channels with
        // type=4, unlike the type=15 requests of other bridge calls.
        bridge().onChannelOpened();
        ChannelServer.awaitUpdates(app);

        assertEquals(View.GONE, progressBar().getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertTrue(server.queries.contains("type=4"));
        assertEquals("Support", new ChannelRepository(app).getChannelById(42).getName());
    }

    @Test
    public void messagesReadClearsUnreadCount() throws Exception {
        open("Support");
        // onMessageSent stores the served unread count of 3; onMessageRead then clears it at once,
        // with no wait on the server.
        bridge().onMessageSent();
        ChannelServer.awaitUpdates(app);
        assertEquals(3, new ChannelRepository(app).getChannelById(42).getUnreadCount());

        bridge().onMessageRead("{}");

        assertEquals(0, new ChannelRepository(app).getChannelById(42).getUnreadCount());
    }

    @Test
    public void csatIsRecordedUnlessAnIdIsZero() {
        open("Support");

        // A CSAT whose csatId is 0 is not recorded, so only conversation 9 ends with csat_given =
        // 1.
        bridge().onCSATUpdate("{\"conversationId\":9,\"csatId\":3}");
        bridge().onCSATUpdate("{\"conversationId\":10,\"csatId\":0}");

        try (Cursor cursor = DatabaseHelper.getInstance(app).getReadableDatabase().rawQuery(
                "SELECT id FROM conversations WHERE csat_given = 1", null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("9", cursor.getString(0));
        }
    }

    @Test
    public void widgetLoadFailureFallsBackToNativeScreen() {
        open("Support");

        // On load failure the screen starts the native conversation screen with the same channel
        // id and name plus WEB_WIDGET_INCOMPATIBLE set, and finishes itself.
        bridge().onWidgetLoadFailure();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(42L, started.getLongExtra("CHANNEL_ID", 0));
        assertEquals("Support", started.getStringExtra("CHANNEL_NAME"));
        assertTrue(started.getBooleanExtra("WEB_WIDGET_INCOMPATIBLE", false));
        assertTrue(activity.isFinishing());
    }

    /**
     * Counts the requests handed to the shadow DownloadManager.
     */
    private int downloadCount() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount();
    }

    private void requestDownload() {
        // The arguments are URL, user agent, content disposition (null), MIME type and content
        // length 100.
        shadowWebView.getDownloadListener().onDownloadStart(server.url() + "/files/report.pdf", "agent",
                null, "application/pdf", 100);
    }

    @Test
    public void downloadStartsAtOnceWhenStorageIsOffOrPermissionHeld() {
        open("Support");
        // With external storage removed, the download starts with no permission check. Once
        // storage is mounted, a held WRITE_EXTERNAL_STORAGE permission lets the second request
        // through, taking the count from 1 to 2.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        requestDownload();
        assertEquals(1, downloadCount());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        requestDownload();
        assertEquals(2, downloadCount());
    }

    @Test
    public void downloadWaitsForStoragePermission() {
        // Storage is mounted and the permission is not granted, so the download is held and the
        // permission is asked for with request code 102.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open("Support");

        requestDownload();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(102, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertEquals(0, downloadCount());

        // Granting the permission through the result callback starts the held download.
        activity.onRequestPermissionsResult(102, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, downloadCount());
    }

    @Test
    public void deniedStoragePermissionIsLogged() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open("Support");
        requestDownload();

        // A denial starts nothing and logs the denied-permission string at DEBUG under the
        // FRESHCHAT tag.
        activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(0, downloadCount());
        String denied = activity.getString(R.string.freshchat_chat_external_storage_permission_denied);
        assertTrue(ShadowLog.getLogsForTag("FRESHCHAT").stream()
                .anyMatch(log -> log.type == Log.DEBUG && denied.equals(log.msg)));
    }

    @Test
    public void fileResultBeforeChannelOpensIsReplayedOnceWhenUserIsCreated() {
        open("Support");
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        // The chooser is opened for images; its result is held while the channel is not open, so
        // the callback gets nothing yet.
        shadowWebView.getWebChromeClient().onShowFileChooser(webView, chosen::set, null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        Uri file = Uri.parse("content://files/1");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertNull(chosen.get());

        // Once the channel has opened and the user is created, the held file reaches the callback.
        bridge().onChannelOpened();
        bridge().onUserCreated("{\"alias\":\"a\"}");
        assertEquals(file, chosen.get()[0]);

        AtomicReference<Uri[]> chosenAgain = new AtomicReference<>();
        // A second chooser shows that the held result is given only once: another onUserCreated
        // passes nothing, and only the new chooser's own result reaches the callback.
        shadowWebView.getWebChromeClient().onShowFileChooser(webView, chosenAgain::set, null);
        bridge().onUserCreated("{\"alias\":\"a\"}");
        assertNull(chosenAgain.get());

        Intent secondChooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(secondChooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, chosenAgain.get()[0]);
    }
}
