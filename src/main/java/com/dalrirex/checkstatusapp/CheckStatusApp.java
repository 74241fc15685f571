/*
 * Sends a GET for this app id and version code on an AsyncTask and reads Result.Blocked and
 * Result.Message. Back on the main thread, it either shows a dialog for a blocked version or hands
 * the result to the listener. The listener must be set before getStatusApp for the result to reach
 * anyone.
 */
package com.dalrirex.checkstatusapp;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentManager;

import com.dalrirex.showdialog.OnDialogButtonOkListener;
import com.dalrirex.showdialog.ShowDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the server whether this version of the app may be used. The listener is called when it may,
 * or when the server cannot be reached; a blocked version gets the server's message in a dialog and
 * goes no further: its OK closes the screen.
 */
public class CheckStatusApp {

    /**
     * Public and mutable: a value set here before getStatusApp changes the host that every later
     * check uses.
     */
    public static String URL_SERVER_ROOT = "https://api.service.example/api/v1/";

    private final Context context;
    private final Activity activity;
    private final FragmentManager fragmentManager;
    private final String idApp;
    private final int versionCode;
    private OnStatusDownloadedListener listener;

    public CheckStatusApp(Context context, Activity activity, FragmentManager fragmentManager, String idApp, int versionCode) {
        this.context = context;
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.idApp = idApp;
        this.versionCode = versionCode;
    }

    public void setOnStatusDownloadedListener(OnStatusDownloadedListener listener) {
        this.listener = listener;
    }

    public void getStatusApp() {
        // For example, idApp "abc" and versionCode 12 give the root followed by
        // "statusapp/abc/12".
        final String url = URL_SERVER_ROOT + "statusapp/" + idApp + "/" + versionCode;
        new AsyncTask<Void, Void, StatusApp>() {
            @Override
            protected StatusApp doInBackground(Void... voids) {
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    // The body is parsed whatever the HTTP status; one that lacks Result, Blocked
                    // or Message throws JSONException, and the task then returns null.
                    JSONObject result = new JSONObject(response.body().string()).getJSONObject("Result");
                    return new StatusApp(result.getBoolean("Blocked"), result.getString("Message"));
                } catch (IOException | JSONException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(StatusApp statusApp) {
                // A null result (unreachable server or bad body) and an unblocked one both go to
                // the listener, so the app is stopped only on an explicit Blocked true.
                if (statusApp != null && statusApp.isBlocked()) {
                    ShowDialog dialog = new ShowDialog(context, fragmentManager,
                            context.getString(R.string.app_blocked_title), statusApp.getMessage(), R.color.colorPrimary);
                    // The cancel button is hidden and the dialog is set not cancelable, leaving
                    // OK, which finishes the activity.
                    dialog.setHideCancel(true);
                    dialog.setCancelable(false);
                    dialog.setOnDialogButtonOkClickListener(new OnDialogButtonOkListener() {
                        @Override
                        public void onDialogOkListener() {
                            activity.finish();
                        }
                    });
                    dialog.showDialog();
                } else if (listener != null) {
                    listener.onStatusDownloaded(statusApp);
                }
            }
        }.execute();
    }
}
