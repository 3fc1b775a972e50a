/*
 * Hosts the chat web widget inside a FreshchatWebView and connects it to the native SDK. onCreate
 * builds the widget URL from the stored host, creates the data provider and starts loading the
 * page hidden behind a progress bar; each finished page load gets a load(...) script injected. The
 * page reports back through the JavaScript object registered as "Android", which calls this
 * activity's WebWidgetListener methods: onChannelOpened sets widgetReady and swaps the progress
 * bar for the web view, and onWidgetLoadFailure falls back to ConversationDetailActivity. Activity
 * results that arrive before widgetReady are held and replayed in onUserCreated, and downloads
 * that need storage permission are held until request code 102 is answered.
 */
package com.freshchat.consumer.sdk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.freshchat.consumer.sdk.R;
import com.freshchat.consumer.sdk.beans.Channel;
import com.freshchat.consumer.sdk.data.ChannelRepository;
import com.freshchat.consumer.sdk.data.ConversationRepository;
import com.freshchat.consumer.sdk.helpers.Logger;
import com.freshchat.consumer.sdk.helpers.PermissionUtils;
import com.freshchat.consumer.sdk.helpers.StringUtils;
import com.freshchat.consumer.sdk.helpers.DeviceUtils;
import com.freshchat.consumer.sdk.helpers.SdkUtils;
import com.freshchat.consumer.sdk.helpers.ErrorLogger;
import com.freshchat.consumer.sdk.providers.WebWidgetDataProvider;
import com.freshchat.consumer.sdk.service.requests.ChannelUpdateType;
import com.freshchat.consumer.sdk.store.SettingsStore;
import com.freshchat.consumer.sdk.ui.FreshchatWebView;
import com.freshchat.consumer.sdk.webview.PendingActivityResult;
import com.freshchat.consumer.sdk.webview.PendingDownload;
import com.freshchat.consumer.sdk.webview.WebWidgetJavaScriptInterface;

public class ConversationDetailWebViewActivity extends BaseActivity implements FreshchatWebView.FreshchatWebViewListener, WebWidgetJavaScriptInterface.WebWidgetListener {

    /**
     * Stored widget host, kept both to build webWidgetUrl and to decide which navigations
     * isWebWidgetHostUrl allows.
     */
    private String webWidgetHost;
    private String webWidgetUrl;
    private ProgressBar progressBar;
    private FreshchatWebView webView;
    private PendingDownload pendingDownload;
    private PendingActivityResult pendingActivityResult;
    /**
     * False until the page calls onChannelOpened; until then, activity results are stored instead
     * of passed to the web view.
     */
    private boolean widgetReady;
    private WebWidgetDataProvider dataProvider;

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs on every finished page load, so any navigation the widget makes within its host
            // gets the load script again.
            injectLoadScript();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isWebWidgetHostUrl(url)) {
                /* Only urls of the web widget host are loaded in the webview, all others are blocked */
                return false;
            } else {
                // Returning true stops the WebView from loading the URL, so links to any other
                // host do nothing here.
                return true;
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The URL and data provider must exist before setupWebView, because loadUrl reads
        // webWidgetUrl and onPageFinished uses dataProvider.
        initWebWidgetUrl();
        initDataProvider();
        setContentView(R.layout.freshchat_activity_conversation_details_webview);
        // Must follow setContentView, since both views are looked up in that layout.
        findViews();
        setupWebView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The SDK is initialized before the repository is read; any failure here is only
            // logged so webView.onResume still runs.
            SdkUtils.initialize(getContext().getApplicationContext());
            /* Falls back to the stored channel's name for the title */
            if (channelName == null) {
                ChannelRepository repository = new ChannelRepository(getContext());
                Channel channel = repository.getChannelById(channelId);
                if (channel != null) {
                    // An empty name still makes channelName non-null, so the lookup is not
                    // repeated on later resumes, but the title is left unchanged.
                    channelName = channel.getName();
                    if (!StringUtils.isEmpty(channelName) && getSupportActionBar() != null) {
                        getSupportActionBar().setTitle(channelName);
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        webView.onResume();
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        webView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (widgetReady) {
            webView.onActivityResult(requestCode, resultCode, data);
        } else if (data != null) {
            // A new holder replaces any earlier one, so only the latest early result is kept;
            // results with null data that arrive early are dropped.
            pendingActivityResult = new PendingActivityResult();
            pendingActivityResult.setPending(new PendingActivityResult.ActivityResult(requestCode, resultCode, data));
        }
    }

    @Override
    public void onWidgetLoaded() {
        // Bridge calls arrive on a WebView background thread, so the title update is posted to the
        // web view's UI thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (getSupportActionBar() != null) {
                    updateTitle();
                }
            }
        });
    }

    @Override
    public void onUserCreated() {
        // The result is replayed once the widget has a user, then cleared so it is not delivered
        // twice.
        if (pendingActivityResult != null && pendingActivityResult.hasPending()) {
            PendingActivityResult.ActivityResult result = pendingActivityResult.getPending();
            webView.onActivityResult(result.getRequestCode(), result.getResultCode(), result.getIntent());
            pendingActivityResult.clear();
        }
    }

    @Override
    public void onMessagesRead() {
        getChannelRepository().markAsRead(channelId);
    }

    @Override
    public void onCsatUpdated(long conversationId, long csatId) {
        submitCsat(conversationId, csatId);
    }

    @Override
    public void onWidgetLoadFailure() {
        Intent intent = new Intent(this, ConversationDetailActivity.class);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        // The flag tells the fallback screen that the widget could not be used; all original
        // extras are forwarded with it.
        intent.putExtra("WEB_WIDGET_INCOMPATIBLE", true);
        getContext().startActivity(intent);
        // Finishing removes this screen so Back does not return to the failed widget.
        finish();
    }

    @Override
    public void onChannelOpened() {
        try {
            // From here on, onActivityResult passes results straight to the web view.
            widgetReady = true;
            hideView(progressBar);
            showView(webView);
            SdkUtils.scheduleUpdate(getApplicationContext(), 4, ChannelUpdateType.ChannelUpdatePriority.IMMEDIATE);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private void initDataProvider() {
        dataProvider = new WebWidgetDataProvider(getContext(), channelId);
    }

    private boolean isWebWidgetHostUrl(String url) {
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(webWidgetHost)) {
            return false;
        }
        Uri target = Uri.parse(url);
        String targetHost = target.getHost();
        if (targetHost == null) {
            return false;
        }
        Uri widget = Uri.parse(webWidgetHost);
        String widgetHost = widget.getHost();
        if (widgetHost == null) {
            // A stored host without a scheme parses with no host part, so the whole stored string
            // is compared with the target host instead.
            return targetHost.equalsIgnoreCase(webWidgetHost);
        }
        String widgetScheme = widget.getScheme();
        return widgetHost.equalsIgnoreCase(targetHost)
                && (widgetScheme == null || widgetScheme.equalsIgnoreCase(target.getScheme()))
                && widget.getPort() == target.getPort();
    }

    private void findViews() {
        progressBar = findViewById(R.id.freshchat_webview_loading_indicator);
        webView = findViewById(R.id.freshchat_conversation_detail_webview);
    }

    private void setupWebView() {
        // Only image files can be chosen for upload from the page.
        widgetReady = false;
        webView.setUpLoadableFileTypes("image/*");
        webView.setListener(this, this);
        webView.setWebViewClient(webViewClient);
        // The page reaches the bridge as the JavaScript object "Android"; its callbacks land in
        // this activity's listener methods.
        webView.addJavascriptInterface(new WebWidgetJavaScriptInterface(getContext(), this), "Android");
        webView.loadUrl(webWidgetUrl);
        // The page keeps loading while hidden; onChannelOpened makes it visible.
        webView.setVisibility(View.GONE);
    }

    private void injectLoadScript() {
        boolean useWebWidget = shouldUseWebWidget(getContext());
        String loadVariables = dataProvider.getLoadScript(useWebWidget);
        // Whatever the provider returns becomes the argument: a value X gives the script
        // "load(X);".
        String loadScript = String.format("load(%s);", loadVariables);
        runScript(loadScript);
    }

    private void runScript(@NonNull String script) {
        executeJavascript(script, null);
    }

    private void executeJavascript(@NonNull String script, ValueCallback<String> callback) {
        // Empty scripts are skipped; all others are posted so they run on the web view's UI
        // thread.
        if (StringUtils.isEmpty(script)) {
            return;
        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    // Before KitKat, evaluateJavascript is unavailable, so the script runs as a
                    // javascript: URL and the callback is never called.
                    webView.loadUrl("javascript:" + script);
                } else {
                    webView.evaluateJavascript(script,
                            callback);
                }
            }
        });
    }

    @Override
    public String[] getSupportedActions() {
        return new String[]{"com.freshchat.consumer.sdk.actions.ExpectedConversationResponseTimeUpdated"};
    }

    @Override
    public void onDownloadRequested(@NonNull String url, @NonNull String downloadFileName, @NonNull String userAgent, long contentLength, @NonNull String destinationFileName, @NonNull String mimeType) {
        Logger.info("FRESHCHAT", "On download requested called");
        // Downloads at once when external storage is not enabled or permission is already held;
        // otherwise it asks for permission with request code 102 and keeps the request.
        if (!DeviceUtils.isExternalStorageEnabled() || hasStoragePermission()) {
            FreshchatWebView.downloadFile(this, url, downloadFileName);
        } else {
            requestPermissions(PermissionUtils.getPermissions(getContext(), PermissionUtils.STORAGE_PERMISSION), 102);
            if (pendingDownload == null) {
                pendingDownload = new PendingDownload();
            }
            pendingDownload.setPending(url, downloadFileName);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 102 is the request code used in onDownloadRequested.
        if (requestCode == 102) {
            if (PermissionUtils.isGranted(grantResults)) {
                if (pendingDownload != null && pendingDownload.hasPending()) {
                    PendingDownload.DownloadRequest downloadRequest = pendingDownload.getPending();
                    FreshchatWebView.downloadFile(getContext(), downloadRequest.getUrl(), downloadRequest.getFileName());
                    pendingDownload.clear();
                }
            } else {
                Logger.debug(getContext(), "FRESHCHAT", getString(R.string.freshchat_chat_external_storage_permission_denied));
            }
        }
    }


    private boolean hasStoragePermission() {
        return PermissionUtils.hasPermission(getContext(), PermissionUtils.STORAGE_PERMISSION);
    }


    public void submitCsat(long conversationId, long csatId) {
        // A zero conversation or CSAT id makes this a no-op; only the conversation id is passed on
        // to the repository.
        if (conversationId == 0 || csatId == 0) {
            return;
        }
        new ConversationRepository(getContext()).updateCsat(Long.toString(conversationId));
    }

    private void initWebWidgetUrl() {
        webWidgetHost = SettingsStore.getInstance(getContext()).getWebWidgetHost();
        webWidgetUrl = webWidgetHost + "/html/webview.html";
    }
}
