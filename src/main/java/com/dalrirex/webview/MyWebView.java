package com.dalrirex.webview;

import android.app.Activity;
import android.content.Intent;

import com.dalrirex.webview.interfaces.OnDownloadListener;

/**
 * Static launcher for WebViewActivity. The download listener sits in a static field, so one
 * listener is shared by all instances.
 */
public class MyWebView {

    private static final String TAG="MyWebView";
    private static OnDownloadListener listenerDownload;

    /**
     * @param activityFragment Activity fragment
     * @param titlePage Here can enter a custom title in the page as www.example.com
     * @param urlToLoad Enter the URL to load. Enter the complete URL. Example, https://www.example.com,
     *                  NOT example.com
     * @param showLogs TRUE if you want to show the logs. FALSE if you don't want to show the logs
     * */
    public static void loadURL(Activity activityFragment, boolean progressBarActivate,
                               String titlePage, boolean downloadPdf, String urlToLoad, boolean showLogs){

        // Fails fast before any Intent is built.
        if (activityFragment==null){
            throw new RuntimeException("Activity is null. The activity can´t be null");
        }

        // These extra keys are the contract with WebViewActivity. Renaming one on a single side
        // drops that setting.
        Intent mIntent=new Intent(activityFragment.getApplicationContext(), WebViewActivity.class);
        mIntent.putExtra("progress_bar_activate",progressBarActivate);
        mIntent.putExtra("download_pdf",downloadPdf);
        mIntent.putExtra("show_title_web_view",titlePage);
        mIntent.putExtra("url_to_load",urlToLoad);
        mIntent.putExtra("show_logs",showLogs);
        activityFragment.startActivity(mIntent);
    }


    public static void alertToDownloadFileListener(String url, String userAgent, String contentDisposition,
                                                   String mimetype, long contentLength){
        // With no listener registered the event is silently ignored.
        if (listenerDownload!=null){
            listenerDownload.onDownloadFile(url,userAgent,contentDisposition,mimetype,contentLength);
        }
    }


    /**
     * Instance method writing static state. The last call wins for every instance, and passing
     * null clears it.
     */
    public void setOnDownloadListener(OnDownloadListener onDownloadListener){
        listenerDownload=onDownloadListener;
    }


}
