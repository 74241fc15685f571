package com.dalrirex.webview.interfaces;

public interface OnDownloadListener {
    /**
     * A page shown by WebViewActivity asked to download a file (the values of the WebView's
     * DownloadListener).
     */
    void onDownloadFile(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
