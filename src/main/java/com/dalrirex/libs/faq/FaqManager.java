/*
 * Downloads a FAQ list from a URL and parses the JSON reply into ObjectFaq items. The
 * listener-based getFaq posts the blocking getFaq to the background task thread. It then posts the
 * result through the UI task thread to the listener, or posts null when the connection fails. The
 * blocking variant checks a Success flag, walks Result.Items, and keeps only entries whose four
 * fields all parse. Both task threads come from the caller and are stored as given.
 */
package com.dalrirex.libs.faq;

import android.content.Context;
import android.util.Log;

import com.dalrirex.libs.backgroundtasks.BackgroundTaskThread;
import com.dalrirex.libs.backgroundtasks.UITaskThread;
import com.dalrirex.libs.faq.Interfaces.OnFaqDownloadedListener;
import com.dalrirex.libs.faq.Objects.ObjectFaq;
import com.dalrirex.libs.faq.Utils.ServiceHandler;
import com.dalrirex.libs.faq.Utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqManager {

    // Constants
    private static final String TAG = "FaqManager";

    // Variables
    private String TAG_SUCESS = "Success";
    private String TAG_RESULT = "Result";
    private String TAG_TOTAL_ITEMS = "ItemsCount";
    private String TAG_ITEMS = "Items";
    private Context context;

    // Objects
    private final BackgroundTaskThread backgroundTaskThread;
    private final UITaskThread uiTaskThread;

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //                                                   CONSTRUCTORS
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public FaqManager(Context context, BackgroundTaskThread backgroundTaskThread,
                      UITaskThread uiTaskThread) {
        this.backgroundTaskThread = backgroundTaskThread;
        this.uiTaskThread = uiTaskThread;
        // Keeps the application context rather than the caller's, so a manager that outlives an
        // Activity does not hold on to it.
        this.context = context.getApplicationContext();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //                                                   METHODS
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void getFaq(final String urlToDownload, final OnFaqDownloadedListener listener) {
        // Runs the blocking download off the caller's thread. The result is handed back through
        // uiTaskThread, so the listener is called from that thread rather than the background one.
        // A null listener is allowed and is simply skipped.
        backgroundTaskThread.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // array is null when the server sent a Success value other than 1, so the
                    // listener then sees the same null as on a connection failure.
                    final ArrayList<ObjectFaq> array = getFaq(urlToDownload);
                    uiTaskThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onFaqDownloaded(array);
                        }
                    });
                } catch (ConnectException e) {
                    // Only ConnectException, which the blocking getFaq raises for an IOException,
                    // is turned into a null callback here.
                    e.printStackTrace();
                    uiTaskThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onFaqDownloaded(null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Blocks for the whole service call. It returns null if Success is not 1, and an empty list if
     * the response is null. If a JSONException escapes the per-field handlers, it returns the
     * entries parsed so far; examples are a missing Success, Result or Items key, or an entry that
     * is not an object. It throws ConnectException when the service call throws IOException.
     */
    public ArrayList<ObjectFaq> getFaq(final String urlToDownload) throws ConnectException {
        final ArrayList<ObjectFaq> array;

        ServiceHandler mServiceHandler = new ServiceHandler();
        array = new ArrayList<>();

        try {
            // The URL is passed through unchanged with 1 and null as the other two arguments.
            String response = mServiceHandler.makeServiceCall(
                    urlToDownload,
                    1, null);
            Log.e("Response Get Category: ", "> " + response);
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt(TAG_SUCESS) == 1) {
                        JSONObject jsonResult = jsonObject.getJSONObject(TAG_RESULT);
                        JSONArray jsonItems = jsonResult.getJSONArray(TAG_ITEMS);
                        // Example: with three entries where the second lacks Permalink, getString
                        // throws for that entry, hasError is set, and the list ends with two
                        // items.
                        for (int i = 0; i < jsonItems.length(); i++) {
                            JSONObject jsonObjectItem = jsonItems.getJSONObject(i);
                            ObjectFaq objectFaq = new ObjectFaq();
                            boolean hasError = false;
                            // Each field has its own try so all four are attempted and logged. Any
                            // missing field marks the entry as broken, while an empty value only
                            // leaves that field unset and the entry is still kept.
                            try {
                                String id = jsonObjectItem.getString("ID");
                                if (!Utils.isStringNullOrEmpty(id)) objectFaq.setId(id);
                            } catch (JSONException e) {
                                hasError = true;
                                e.printStackTrace();
                            }

                            try {
                                String title = jsonObjectItem.getString("Title");
                                if (!Utils.isStringNullOrEmpty(title)) objectFaq.setTitle(title);
                            } catch (JSONException e) {
                                hasError = true;
                                e.printStackTrace();
                            }

                            try {
                                String description = jsonObjectItem.getString("Description");
                                if (!Utils.isStringNullOrEmpty(description)) objectFaq.setDescription(description);
                            } catch (JSONException e) {
                                hasError = true;
                                e.printStackTrace();
                            }

                            try {
                                String permalink = jsonObjectItem.getString("Permalink");
                                if (!Utils.isStringNullOrEmpty(permalink)) objectFaq.setPermalink(permalink);
                            } catch (JSONException e) {
                                hasError = true;
                                e.printStackTrace();
                            }

                            if (!hasError) array.add(objectFaq);
                        }
                    } else {
                        // Returns null rather than an empty list, which lets a caller tell a
                        // rejected reply from a reply with no entries.
                        return null;
                    }

                } catch (JSONException e) {
                    // Entries appended before the exception stay in the returned list.
                    Utils.logE("Error JSON Exception", e.toString());
                }

            } else {
                Utils.logE("ServiceHandler", "Couldn't get any data from the url");
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The IOException is reduced to a ConnectException with no message or cause; its stack
            // trace is only printed above.
            throw new ConnectException();
        }
        return array;
    }

    /**
     * Checked exception with no members, thrown by the blocking getFaq when the service call fails
     * with IOException.
     */
    public static class ConnectException extends Exception {

    }
}
