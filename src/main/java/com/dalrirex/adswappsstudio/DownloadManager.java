/*
 * Fetches a JSON banner list over HTTP on a shared background thread, stores its items through
 * DBAds, and hands the items to AdViewWapps on the main thread along with the duration, percent
 * and business values. getMyAds drives the flow. downloadResult checks the HTTP status and the
 * Success flag and returns the Result object, and parseAds turns its Items array into ObjectAds.
 * Only after both succeed is the table cleared and refilled. Any exception along the way falls
 * back to an empty list and the default values.
 */
package com.dalrirex.adswappsstudio;

import android.content.Context;

import com.dalrirex.adswappsstudio.ddbb.DBAds;
import com.dalrirex.adswappsstudio.enums.BusinessAd;
import com.dalrirex.adswappsstudio.objects.ObjectAds;
import com.dalrirex.adswappsstudio.util.Utils;
import com.dalrirex.libs.backgroundtasks.BackgroundTaskThread;
import com.dalrirex.libs.backgroundtasks.UITaskThread;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the list of own banners and keeps it in DBAds. Expected response:
 * {"Success":1,"Result":{"duration":20000,"percent":10,"business":0,"Items":[{"id":"1",
 * "name":"..","image":"http://..","url":"http://..","datePublish":"2020-01-01",
 * "dateExpire":"2020-12-31","percent":30,"countries":"ES,FR","hours":"09:00-14:00,16:00-20:00"}]}}
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";

    private static final String TAG_SUCESS = "Success";
    private static final String TAG_RESULT = "Result";
    private static final String TAG_ITEMS = "Items";

    /**
     * Used when the list cannot be had; they equal AdViewWapps' starting values.
     */
    private static final int DEFAULT_DURATION = 20000;
    private static final int DEFAULT_PERCENT = 10;

    /**
     * Static, so every DownloadManager queues its downloads on the same background thread; the UI
     * poster below is per instance.
     */
    private static final BackgroundTaskThread backgroundTaskThread = new BackgroundTaskThread();
    private final UITaskThread uiTaskThread = new UITaskThread();
    private Context context;

    public DownloadManager(Context context) {
        // Keeps the application context, so this object can outlive the screen that created it
        // without holding on to that screen.
        this.context = context.getApplicationContext();
    }

    /**
     * On success the downloaded list replaces the stored ads. On any failure the stored ads stay
     * and an empty list is reported with the default values. adsDownloaded always runs, on the
     * main thread and never before this call returns.
     */
    public void getMyAds(final String urlAds, final AdViewWapps adViewWapps) {
        backgroundTaskThread.post(new Runnable() {
            @Override
            public void run() {
                // These start values are what gets reported on failure: an empty list, 20000, 10
                // and the GOOGLE_ADMOB value.
                ArrayList<ObjectAds> ads = new ArrayList<>();
                int duration = DEFAULT_DURATION;
                int percent = DEFAULT_PERCENT;
                int business = BusinessAd.GOOGLE_ADMOB.value();
                try {
                    JSONObject result = downloadResult(urlAds);
                    // The whole Items array is parsed before the table is touched, so a malformed
                    // item leaves the stored ads as they were.
                    ArrayList<ObjectAds> downloaded = parseAds(result.getJSONArray(TAG_ITEMS));
                    DBAds dbAds = new DBAds(context);
                    dbAds.deleteAllAds();
                    for (ObjectAds ad : downloaded) {
                        dbAds.insertAd(ad);
                    }
                    // Assigned only after the inserts, so the reported list is the one now stored.
                    ads = downloaded;
                    // optInt keeps the default when a key is absent; for example, a Result without
                    // "percent" still reports 10.
                    duration = result.optInt("duration", DEFAULT_DURATION);
                    percent = result.optInt("percent", DEFAULT_PERCENT);
                    business = result.optInt("business", business);
                } catch (Exception e) {
                    Utils.logE(TAG, "Ads not downloaded: " + e);
                }
                // Copied into final locals because the anonymous Runnable may only capture
                // effectively final variables.
                final ArrayList<ObjectAds> adsFinal = ads;
                final int durationFinal = duration, percentFinal = percent, businessFinal = business;
                uiTaskThread.post(new Runnable() {
                    @Override
                    public void run() {
                        adViewWapps.adsDownloaded(adsFinal, durationFinal, percentFinal, businessFinal);
                    }
                });
            }
        });
    }

    /**
     * Returns the Result object. A non-2xx status, a missing body or a Success other than 1
     * becomes an IOException, and a missing Success or Result becomes a JSONException; getMyAds
     * catches all of them.
     */
    private JSONObject downloadResult(String urlAds) throws IOException, JSONException {
        Request request = new Request.Builder().url(urlAds).build();
        // try-with-resources closes the response, and with it the body, on every path.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            String jsonStr = response.body().string();
            Utils.logE(TAG, "Ads-> " + jsonStr);
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.getInt(TAG_SUCESS) != 1) {
                throw new IOException("Success " + jsonObj.getInt(TAG_SUCESS));
            }
            return jsonObj.getJSONObject(TAG_RESULT);
        }
    }

    private ArrayList<ObjectAds> parseAds(JSONArray items) throws JSONException {
        ArrayList<ObjectAds> ads = new ArrayList<>();
        // Each entry must be an object with an "id"; getString throws when the id is missing,
        // which fails the whole download. The other text fields become null and percent becomes 0
        // when absent, and the country and hour arrays stay empty here.
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            ObjectAds ad = new ObjectAds();
            ad.setIdAdd(item.getString("id"));
            ad.setName(item.optString("name", null));
            ad.setImage(item.optString("image", null));
            ad.setUrl(item.optString("url", null));
            ad.setDatePublish(item.optString("datePublish", null));
            ad.setDateExpire(item.optString("dateExpire", null));
            ad.setPercentShowAd(item.optInt("percent", 0));
            ad.setCountries(item.optString("countries", null));
            ad.setHoursAvaibles(item.optString("hours", null));
            ads.add(ad);
        }
        return ads;
    }
}
