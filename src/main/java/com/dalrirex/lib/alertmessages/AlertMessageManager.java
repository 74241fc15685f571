/*
 * Fetches alert messages from a server list endpoint and passes one of them to a caller-supplied
 * listener. The public getAlertMessages posts the work to backgroundTaskThread. There, the private
 * overload makes a blocking GET, parses the JSON reply and fills a map whose "Status" holds the
 * server's Success value and whose "Data" holds the message or null. The outcome is then posted
 * through uiTaskThread to the listener. A network failure, an unsuccessful status, a parse failure
 * or an empty list all reach the listener as null.
 */
package com.dalrirex.lib.alertmessages;

import android.content.Context;

import com.dalrirex.lib.alertmessages.objects.ObjectAlertMessage;
import com.dalrirex.lib.alertmessages.utils.ServiceHandler;
import com.dalrirex.lib.alertmessages.utils.Utils;
import com.dalrirex.libs.backgroundtasks.BackgroundTaskThread;
import com.dalrirex.libs.backgroundtasks.UITaskThread;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertMessageManager {
    private static final String TAG = "DownloadManager";
    public String URL_ALERT_MESSAGES;
    private Context context;
    private final BackgroundTaskThread backgroundTaskThread;
    private final UITaskThread uiTaskThread;
    private String ACCESS_TOKEN;

    /**
     * JSON keys read from the reply, which is expected to look like
     * {"Success":1,"Result":{"Items":[{...}]}}; a missing key raises JSONException and no message
     * is delivered.
     */
    private String TAG_SUCESS = "Success";
    private String TAG_RESULT = "Result";
    private String TAG_TOTAL_ITEMS = "ItemCount";
    private String TAG_ITEMS = "Items";

    public AlertMessageManager(Context context, BackgroundTaskThread backgroundTaskThread,
                               UITaskThread uiTaskThread, String urlServerApi, String accessToken, String languageCode) {
        // Keeps the application context rather than the one passed in, so an Activity handed to
        // the constructor is not retained here.
        this.context = context.getApplicationContext();
        this.backgroundTaskThread = backgroundTaskThread;
        this.uiTaskThread = uiTaskThread;
        // Each manager keeps its own URL, of the form
        // <urlServerApi>/api/v1/mobilemessages/list/<languageCode>.
        URL_ALERT_MESSAGES = urlServerApi + "/api/v1/mobilemessages/" + "list/" + languageCode;
        // Stored with its leading "?" so it can be appended directly, giving
        // .../list/<languageCode>?access_token=<accessToken>.
        this.ACCESS_TOKEN = "?access_token=" + accessToken;
    }

    /**
     * Counts as empty: null, text blank after trimming, the text "null" and the exact text
     * "false"; e.g. "  null " trims to "null", so its setter is skipped.
     */
    private boolean isStringNullOrEmpty(String value) {
        return value == null || "".equals(value.trim()) || " ".equals(value.trim()) || "null".equals(value.trim()) || value.equals(false) || value.equals("false");
    }


    public interface OnAlertMessageDownloadedListener {
        public void onAlertMessageDownloaded(ObjectAlertMessage objectAlertMessage);
    }

    /**
     * Returns at once; each call starts its own request, so overlapping calls notify their own
     * listeners in whatever order the requests finish.
     */
    public void getAlertMessages(final OnAlertMessageDownloadedListener listener) {
        backgroundTaskThread.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> result = getAlertMessages();
                    uiTaskThread.post(new Runnable() {
                        @Override
                        public void run() {
                            ObjectAlertMessage objectAlertMessage = null;
                            // "Data" is non-null only after a successful reply with at least one
                            // item, so the cast only ever sees an ObjectAlertMessage.
                            if (result.get("Data") != null) {
                                objectAlertMessage = (ObjectAlertMessage) result.get("Data");
                            }
                            // A null listener is accepted; the request still runs and its result
                            // is dropped.
                            if (listener != null) {
                                listener.onAlertMessageDownloaded(objectAlertMessage);
                            }
                        }
                    });
                } catch (AlertConnectException e) {
                    e.printStackTrace();

                    uiTaskThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAlertMessageDownloaded(null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Thrown only when the service call raises IOException; it carries no message or cause, and
     * the public method turns it into a null delivery.
     */
    public static class AlertConnectException extends Exception {
    }


    /**
     * Starts from Status 0 and Data null and overwrites them as the reply is read. Only
     * IOException escapes; JSON errors and a null reply are logged and end with Data null.
     */
    private Map<String, Object> getAlertMessages() throws AlertConnectException {
        Map<String, Object> result = new HashMap<>();

        ServiceHandler sh = new ServiceHandler();

        result.put("Status", 0);
        result.put("Data", null);
        ObjectAlertMessage objectAlertMessage;
        JSONArray arrayAlertMessages;
        try {
            String jsonStr = sh.makeServiceCall(URL_ALERT_MESSAGES + ACCESS_TOKEN, ServiceHandler.GET, null);
            Utils.logE(TAG, "AlertMesasges-> " + jsonStr);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // A missing or non-integer Success throws JSONException, caught below, leaving
                    // Status 0 and Data null.
                    int success = jsonObj.getInt(TAG_SUCESS);
                    result.put("Status", success);
                    // Any other value, e.g. 0 or 2, returns with Status set to it and Data still
                    // null.
                    if (success != 1) {
                        return result;
                    }

                    JSONObject objResult = jsonObj.getJSONObject(TAG_RESULT);
                    arrayAlertMessages = objResult.getJSONArray(TAG_ITEMS);
                    // Stays null when Items is empty, so an empty list returns Status 1 with Data
                    // null.
                    objectAlertMessage = null;
                    // Only the last item of the list is kept
                    for (int i = 0; i < arrayAlertMessages.length(); i++) {
                        JSONObject jsonObjAlertMessage = arrayAlertMessages.getJSONObject(i);

                        // Each field is read in its own try block, so an item lacking "Title"
                        // still yields a message with its title left null.
                        objectAlertMessage = new ObjectAlertMessage();

                        String id;
                        String title;
                        String shortDescription;
                        String longDescription;

                        try {
                            // org.json returns a JSON null as the text "null", which the check
                            // rejects, so the id stays unset.
                            id = jsonObjAlertMessage.getString("ID");
                            if (!isStringNullOrEmpty(id)) {
                                objectAlertMessage.setId(id);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            title = jsonObjAlertMessage.getString("Title");
                            if (!isStringNullOrEmpty(title)) {
                                objectAlertMessage.setTitle(title);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            shortDescription = jsonObjAlertMessage.getString("ShortDescription");
                            if (!isStringNullOrEmpty(shortDescription)) {
                                objectAlertMessage.setShorDescription(shortDescription);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            longDescription = jsonObjAlertMessage.getString("LongDescription");
                            if (!isStringNullOrEmpty(longDescription)) {
                                objectAlertMessage.setLongDescription(longDescription);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    result.put("Data", objectAlertMessage);
                    return result;
                } catch (JSONException e) {
                    Utils.logE("Error JSON Exception", e.toString());
                }
            } else {
                Utils.logE("ServiceHandler", "Couldn't get any data from the url");
            }

        }catch(IOException e){
            e.printStackTrace();
            throw new AlertConnectException();
        }
        result.put("Data", null);

        return result;
    }
}
