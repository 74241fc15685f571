package com.dalrirex.paymentwappsstudio;

import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Makes a blocking HTTP call with OkHttp; DownloadManager runs it in AsyncTask.doInBackground.
 */
public class ServiceHandler {
    private static final String TAG = "ServiceHandler";
    public final static int GET = 1;
    public final static int POST = 2;

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * @param url    full URL, query string included
     * @param method GET (1) or POST (2)
     * @param body   the form sent with POST; ignored for GET
     * @return the response body, or null when there is none or the server cannot be reached
     */
    public String makeServiceCall(String url, int method, MultipartBody body) {
        Request.Builder builder = new Request.Builder().url(url);
        if (method == POST) {
            builder.post(body);
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            ResponseBody responseBody = response.body();
            return responseBody != null ? responseBody.string() : null;
        } catch (IOException e) {
            Consts.logE(TAG, "Error: " + e);
            return null;
        }
    }
}
