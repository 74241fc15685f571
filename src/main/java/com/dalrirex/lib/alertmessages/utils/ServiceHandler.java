package com.dalrirex.lib.alertmessages.utils;

import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Makes a blocking HTTP call with OkHttp; run it off the main thread.
 */
public class ServiceHandler {
    public final static int GET = 1;
    public final static int POST = 2;

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * @param url    full URL, query string included
     * @param method GET (1) or POST (2)
     * @param body   the form sent with POST; ignored for GET
     * @return the response body, or null when there is none
     * @throws IOException when the server cannot be reached
     */
    public String makeServiceCall(String url, int method, MultipartBody body) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        if (method == POST) {
            builder.post(body);
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            ResponseBody responseBody = response.body();
            return responseBody != null ? responseBody.string() : null;
        }
    }
}
