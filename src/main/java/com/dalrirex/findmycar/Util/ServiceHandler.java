package com.dalrirex.findmycar.Util;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * Makes one HTTP request and returns the answer's body, or null when the server cannot be reached.
 */
public class ServiceHandler {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * @param method GET (1) or POST (2)
     * @param body   the form to post, or null
     */
    public String makeServiceCall(String url, int method, MultipartBody body) {
        Request.Builder request = new Request.Builder().url(url);
        if (method == 2) {
            request.post(body != null ? body : RequestBody.create(null, new byte[0]));
        }
        try (Response response = client.newCall(request.build()).execute()) {
            return response.body() != null ? response.body().string() : null;
        } catch (IOException e) {
            Utils.logE("ServiceHandler", e.toString());
            return null;
        }
    }

    /**
     * The form as it is sent, for the logs.
     */
    public String bodyToString(MultipartBody body) {
        try {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            return buffer.readUtf8();
        } catch (IOException e) {
            return "did not work";
        }
    }
}
