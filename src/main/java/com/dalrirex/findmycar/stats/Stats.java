/*
 * Reports one usage statistic to the server. addNewStat builds the URL from the addStat endpoint,
 * the TypeStats value and a public access-token query. It then makes the call on an AsyncTask
 * background thread, where the response is only logged.
 */
package com.dalrirex.findmycar.stats;

import android.os.AsyncTask;

import com.dalrirex.findmycar.DownloadManager;
import com.dalrirex.findmycar.ParentActivity;
import com.dalrirex.findmycar.Util.Consts;
import com.dalrirex.findmycar.Util.ServiceHandler;
import com.dalrirex.findmycar.Util.Utils;

import java.io.IOException;

import okhttp3.RequestBody;

import okio.Buffer;

public class Stats extends ParentActivity {

    private final String TAG = "Stats";

    /**
     * Ends with a slash, so the stat value becomes the last path segment, e.g.
     * .../statistics/addStat/Downloads.
     */
    private final String URL_ADD_STAT = DownloadManager.URL_SERVER_ROOT + "statistics/addStat/";
    private final String ACCESS_TOKEN = "?access_token=" + Consts.ACCESS_TOKEN_PUBLIC;

    private static String bodyToString(final RequestBody request){
        try {
            final Buffer buffer = new Buffer();
            request.writeTo(buffer);
            return buffer.readUtf8();
        }
        catch (final IOException e) {
            return "did not work";
        }
    }

    /**
     * Returns at once. onPostExecute is empty, so the caller gets no signal of success or failure.
     */
    public void addNewStat(final TypeStats typeStats) {

        new AsyncTask<String, Void, Object>() {
            @Override
            protected Object doInBackground(String... params) {

                ServiceHandler sh = new ServiceHandler();

                String url = URL_ADD_STAT + typeStats.value();
                url += ACCESS_TOKEN;

                // Making a request to url and getting response
                String jsonStr = sh.makeServiceCall(url, 1, null);

                Utils.logE("Response: Add Stat", "> " + jsonStr);

                // A null response is only logged and is not retried.
                if (jsonStr == null) {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                }


                return null;
            }

            @Override
            protected void onPostExecute(Object result) {

            }
        }.execute();

    }
}
