/*
 * Downloads the app's configuration from the server on a background thread and stores each
 * key/value pair through ConfigAppPreferences, then reports completion to a listener on the main
 * thread. The constructor chooses the access token: the user token if one is set, otherwise the
 * public one. getCurrentConfig builds the URL as root + "configapp", an optional "/" + user id,
 * then the token query, and parses the JSON envelope (Success, then Result.Items). The listener
 * always receives a null result with action 1, whether the download succeeded, failed or found no
 * items.
 */
package com.dalrirex.findmycar.configApp;

import android.content.Context;
import android.os.AsyncTask;

import com.dalrirex.findmycar.Util.ConfigAppPreferences;
import com.dalrirex.findmycar.Util.Consts;
import com.dalrirex.findmycar.Util.ServiceHandler;
import com.dalrirex.findmycar.Util.Utils;
import com.dalrirex.findmycar.interfaces.OnObjectsDownloadedListener;
import com.dalrirex.findmycar.objects.ObjectUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {

    private static final String TAG = ConfigManager.class.getSimpleName();

    /**
     * Public and mutable; URL_GET_CONFIG reads it when each ConfigManager is constructed, so a
     * change affects only instances created afterwards.
     */
    public static String URL_SERVER_ROOT = "https://api.parking-locator.example/api/v1/";
    private String URL_GET_CONFIG = URL_SERVER_ROOT + "configapp";

    /**
     * Starts with the public token; the constructor replaces it when a user token is present.
     */
    private String ACCESS_TOKEN = "?access_token=" + Consts.ACCESS_TOKEN_PUBLIC;

    private String TAG_SUCESS = "Success";
    private String TAG_RESULT = "Result";
    private String TAG_TOTAL_ITEMS = "ItemsCount";
    private String TAG_ITEMS = "Items";
    private Context context;

    public ConfigManager(Context activity) {
        // Keeps the application context, so the background task holds no reference to the passed
        // activity.
        context = activity.getApplicationContext();
        // Get access token
        if(!Utils.isStringNullOrEmpty(Consts.ACCESS_TOKEN_USER)) ACCESS_TOKEN = "?access_token=" + Consts.ACCESS_TOKEN_USER;
    }

    public void getCurrentConfig(final ObjectUser user, final OnObjectsDownloadedListener listener) {
        new AsyncTask<String, Void, Object>() {

            /**
             * getting Values from URL
             * */
            @Override
            protected Object doInBackground(String... args) {
                // Creating service handler class instance
                ServiceHandler sh = new ServiceHandler();
                String url = null;

                url = URL_GET_CONFIG;
                // For example, user id "42" yields ".../configapp/42" before the token query; a
                // null user or empty id requests the general config.
                if (user != null && !Utils.isStringNullOrEmpty(user.getIduser())) {
                    url+= "/" +user.getIduser();
                }

                // Making a request to url and getting response
                String jsonStr = sh.makeServiceCall(url + ACCESS_TOKEN, 1,null);

                Utils.logE("Response Config: ", "> " + jsonStr);

                if (jsonStr != null) {
                    try {
                        JSONObject jsonObjMain = new JSONObject(jsonStr);
                        ConfigAppPreferences configAppPreferences = new ConfigAppPreferences(context);
                        // getInt - JSON Node
                        int resultQuery = jsonObjMain.getInt(TAG_SUCESS);

                        // A Success value of 0 means nothing is stored and the listener still
                        // fires.
                        if (resultQuery == 0) return null;

                        else {
                            // Getting JSON Array node
                            JSONObject objHolder = jsonObjMain.getJSONObject(TAG_RESULT);
                            // The count is not used, but a missing or non-numeric ItemsCount
                            // throws and aborts parsing before any item is stored.
                            objHolder.getInt(TAG_TOTAL_ITEMS);
                            JSONArray arrHolder = objHolder.getJSONArray(TAG_ITEMS);

                            if (arrHolder.length() > 0) {
                                // Loop through all elements items
                                for (int i = 0; i < arrHolder.length(); i++) {
                                    JSONObject obj = arrHolder.getJSONObject(i);
                                    // The per-item try lets one malformed item be skipped while
                                    // earlier and later items are still stored.
                                    try {
                                        String KeyName = obj.getString("KeyName");
                                        String value = obj.getString("Value");
                                        // Pairs whose key or value is empty are silently dropped.
                                        if (Utils.isStringNullOrEmpty(KeyName) || Utils.isStringNullOrEmpty(value)) {
                                        } else {
                                            configAppPreferences.addConfig(KeyName, value);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            return null;
                        }
                    } catch (JSONException e) {
                        // A parse failure is only logged; control falls through to the final
                        // return null.
                        Utils.logE("Error JSON Exception", e.toString());
                    }

                } else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                    return null;
                }

                return null;
            }

            /**
             * Sends the result to the listener
             * **/
            @Override
            protected void onPostExecute(Object result) {
                // Runs on the main thread after doInBackground; result is null on every path, so
                // callers can only treat this as a completion signal.
                if(listener != null) listener.onObjectsDownloaded(result, 1);
            }

        }.execute();
    }


}
