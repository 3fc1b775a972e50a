package com.freshchat.consumer.sdk.ui;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;

/**
 * The web view that hosts the web widget: it runs the page's JavaScript, hands the page's
 * downloads to its listener and opens a file chooser for the page's file requests.
 */
public class FreshchatWebView extends WebView {

    private static final int FILE_CHOOSER_REQUEST_CODE = 101;

    private String loadableFileTypes;
    private ValueCallback<Uri[]> filePathCallback;

    public FreshchatWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    /**
     * @param fileTypes the MIME types that the file chooser offers, such as "image/*"
     */
    public void setUpLoadableFileTypes(String fileTypes) {
        loadableFileTypes = fileTypes;
    }

    public void setListener(final FreshchatWebViewListener listener, final Activity activity) {
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
                File destination = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
                listener.onDownloadRequested(url, fileName, userAgent, contentLength, destination.getAbsolutePath(), mimeType);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
                filePathCallback = callback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(loadableFileTypes);
                activity.startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_REQUEST_CODE);
                return true;
            }
        });
    }

    /**
     * Hands the chosen file, or none when the chooser was cancelled, to the page's file request
     * and forgets it. Parsed here rather than by FileChooserParams.parseResult, which needs the
     * system's WebView provider.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (filePathCallback == null) {
            return;
        }
        Uri[] chosen = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            chosen = new Uri[]{data.getData()};
        }
        filePathCallback.onReceiveValue(chosen);
        filePathCallback = null;
    }

    public void onDestroy() {
        destroy();
    }

    /**
     * Downloads the file into the public Downloads folder under the given name.
     */
    public static void downloadFile(Context context, String url, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }

    public interface FreshchatWebViewListener {

        void onDownloadRequested(@NonNull String url, @NonNull String downloadFileName, @NonNull String userAgent,
                                 long contentLength, @NonNull String destinationFileName, @NonNull String mimeType);
    }
}
