/*
 * Keeps at most one download, its URL and file name, while storage permission is requested; a
 * later setPending overwrites an earlier one.
 */
package com.freshchat.consumer.sdk.webview;

/**
 * Holds one download until the storage permission is granted.
 */
public class PendingDownload {

    private DownloadRequest pending;

    public void setPending(String url, String fileName) {
        pending = new DownloadRequest(url, fileName);
    }

    public boolean hasPending() {
        return pending != null;
    }

    public DownloadRequest getPending() {
        return pending;
    }

    public void clear() {
        pending = null;
    }

    public static class DownloadRequest {

        private final String url;
        private final String fileName;

        /**
         * Package-private, so only setPending in this package creates requests, and both fields
         * stay fixed after that.
         */
        DownloadRequest(String url, String fileName) {
            this.url = url;
            this.fileName = fileName;
        }

        public String getUrl() {
            return url;
        }

        public String getFileName() {
            return fileName;
        }
    }
}
