package com.dalrirex.libs.faq.Utils;

import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Makes a blocking HTTP request and returns the body of the response as text.
 */
public class ServiceHandler {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * @param url    the complete URL
     * @param method 1 for GET, 2 for POST
     * @param body   the form to post, or null (an empty body is posted)
     * @return the response body, or null when the response has none
     * @throws IOException when the request cannot be made
     */
    public String makeServiceCall(String url, int method, MultipartBody body) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        if (method == 2) {
            builder.post(body != null ? body : RequestBody.create(null, new byte[0]));
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            ResponseBody responseBody = response.body();
            return responseBody != null ? responseBody.string() : null;
        }
    }
}
