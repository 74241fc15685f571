/*
 * Shows a single URL in a WebView and sets up its behaviour from the launching intent's extras:
 * whether to use a progress bar, whether to download PDFs, a fixed title, the URL itself and
 * whether to log. A WebViewClient shows and hides the progress bar as each page starts and
 * finishes. A WebChromeClient feeds it the loading percentage and, when no fixed title was given,
 * shows each page's title. Every download request goes to MyWebView.alertToDownloadFileListener,
 * and PDFs can also be handed to the system DownloadManager. Back walks the page history, and the
 * up arrow closes the screen.
 */
package com.dalrirex.webview;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows one URL in a WebView, configured by the extras that MyWebView.loadURL puts.
 */
public class WebViewActivity extends AppCompatActivity {

    /**
     * Tag for the Log.e calls made through logE, which only log when showLogs is set.
     */
    private static final String TAG = "WebViewActivity";

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Read once in onCreate; when false the bar is hidden and onPageStarted never makes it visible
     * again.
     */
    private boolean progressBarActivate;
    private boolean downloadPdf;
    private boolean showLogs;
    /**
     * Null means no fixed title was passed, so onReceivedTitle takes over the action bar title.
     */
    private String titleWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);

        // Defaults when an extra is absent: progress bar on, PDF download off, logs off; the title
        // and URL extras come back null.
        progressBarActivate = getIntent().getBooleanExtra("progress_bar_activate", true);
        downloadPdf = getIntent().getBooleanExtra("download_pdf", false);
        titleWebView = getIntent().getStringExtra("show_title_web_view");
        String urlToLoad = getIntent().getStringExtra("url_to_load");
        showLogs = getIntent().getBooleanExtra("show_logs", false);

        // The action bar can be null, depending on the activity's theme, so every use is guarded.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Without a custom title the page's own title is shown once it arrives.
            getSupportActionBar().setTitle(titleWebView != null ? titleWebView : "");
        }

        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        if (!progressBarActivate)
            progressBar.setVisibility(View.GONE);

        // JavaScript is off by default in a WebView, so pages that need scripts rely on this line.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                logE("Loading " + url);
                if (progressBarActivate)
                    progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                logE("Loaded " + url);
                // Hides the bar whatever the flag says; when the bar is disabled it is already
                // GONE, so this changes nothing.
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A fixed title from the intent wins, so page titles only appear when none was
                // passed.
                if (titleWebView == null && getSupportActionBar() != null)
                    getSupportActionBar().setTitle(title);
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                logE("Download " + url + " (" + mimetype + ")");
                // Every download is reported here, whatever its type and whether or not
                // downloadPdf is set.
                MyWebView.alertToDownloadFileListener(url, userAgent, contentDisposition, mimetype, contentLength);
                // Putting the constant first means a null mimetype just fails the test instead of
                // throwing; only exactly "application/pdf" is enqueued.
                if (downloadPdf && "application/pdf".equals(mimetype))
                    downloadFile(url, userAgent, contentDisposition, mimetype);
            }
        });

        logE("URL: " + urlToLoad);
        webView.loadUrl(urlToLoad);
    }

    /**
     * Hands the file to the system's download manager, which shows it in a notification.
     */
    private void downloadFile(String url, String userAgent, String contentDisposition, String mimetype) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimetype);
        // Passes on the WebView's User-Agent so the download request identifies itself like the
        // page that asked for it.
        request.addRequestHeader("User-Agent", userAgent);
        // The notification title is a file name guessed from Content-Disposition, the URL and the
        // MIME type, e.g. a URL ending in /report.pdf gives "report.pdf".
        request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned download id is not kept; from here on the system service runs the download.
        downloadManager.enqueue(request);
    }

    private void logE(String text) {
        if (showLogs)
            Log.e(TAG, text);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the pages visited before leaving the screen.
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; it closes the screen at once
        // instead of walking the page history like back does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
