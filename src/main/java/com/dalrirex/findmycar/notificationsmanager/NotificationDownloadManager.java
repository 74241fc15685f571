package com.dalrirex.findmycar.notificationsmanager;

import android.os.AsyncTask;

import com.dalrirex.findmycar.DownloadManager;
import com.dalrirex.findmycar.ParentActivity;
import com.dalrirex.findmycar.Util.Consts;
import com.dalrirex.findmycar.Util.ServiceHandler;
import com.dalrirex.findmycar.Util.Utils;
import com.dalrirex.findmycar.interfaces.OnObjectsDownloadedListener;
import com.dalrirex.findmycar.objects.ObjectMyNotifications;
import com.dalrirex.findmycar.objects.ObjectUser;

import java.util.ArrayList;
import java.util.Locale;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification requests to the server, each run as an AsyncTask whose result and status go to an
 * OnObjectsDownloadedListener. The unqualified isStringNullOrEmpty calls below come from
 * ParentActivity.
 */
public class NotificationDownloadManager  extends ParentActivity {

    private final String TAG = this.getClass().getSimpleName();

    private final String TAG_SUCESS                     = "Success";
    private final String TAG_RESULT                     = "Result";
    private final String TAG_TOTAL_ITEMS                = "ItemsCount";
    private final String TAG_ITEMS                      = "Items";


    /**
     * This begins with "?", so it must be appended after every path segment, including the
     * language one.
     */
    private final String ACCESS_TOKEN                   =   "?access_token=" + Consts.ACCESS_TOKEN_PUBLIC;

    private String URL_GET_NOTIFICATIONS                =   DownloadManager.URL_SERVER_ROOT + "notificationsapps/list";
    private String URL_MARK_READ_NOTIFICATIONS          =   DownloadManager.URL_SERVER_ROOT + "notificationsapps/markreaded";

    private  String URL_CHECK_UNREAD_NOTIFICATIONS      =   DownloadManager.URL_SERVER_ROOT + "notificationsapps/checkunread";


    public NotificationDownloadManager() {
    }


    public void getNotificationsList (final ObjectUser objectUser, final OnObjectsDownloadedListener listener) {

        // One-element array so the anonymous task can write the status in doInBackground and read
        // it in onPostExecute. It stays 0 when there is no response, the response does not parse,
        // or it lacks "Success".
        final int[] ending = {0};
        AsyncTask<String, Void, Object> asyncTask = new AsyncTask<String, Void, Object>() {


            @Override
            protected Object doInBackground(String... strings) {

                ServiceHandler sh = new ServiceHandler();

                MultipartBody formBody = new MultipartBody.Builder()
                        .addFormDataPart("IDUser", objectUser.getIduser())
                        .setType(MultipartBody.FORM)
                        .build();

                // Language code of the device locale, e.g. "es", which gives
                // ".../notificationsapps/list/es?access_token=...". With no language, the plain
                // list URL is used.
                String language=Locale.getDefault().getLanguage();
                String parameters = URL_GET_NOTIFICATIONS;

                // If trying to get different language
                if (!Utils.isStringNullOrEmpty(language)) {
                    parameters += "/"+language;
                }
                parameters += ACCESS_TOKEN;


                // Making a request to url and getting response (2 = POST)
                String response = sh.makeServiceCall(parameters, 2, formBody);
                Utils.logE("Response: Notifications", "> " + response);

                ArrayList<ObjectMyNotifications> objectMyNotificationsArrayList = new ArrayList<>();

                if (response != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        // A non-zero "Success" means the server accepted the request. Only then is
                        // "Result" read.
                        ending[0] = jsonObj.getInt(TAG_SUCESS);

                        if (ending[0] != 0) {

                            JSONObject jsonObject = jsonObj.getJSONObject(TAG_RESULT);

                            int totalItems = jsonObject.getInt(TAG_TOTAL_ITEMS);

                            JSONArray jsonArray = jsonObject.getJSONArray(TAG_ITEMS);
                            // If "ItemsCount" differs from the array length, no item is parsed.
                            // The caller then gets an empty list with a non-zero status.
                            if (totalItems == jsonArray.length()) {

                                for (int i = 0; i<jsonArray.length();i++) {

                                    // Items missing a mandatory field are skipped
                                    boolean isForDelete = false;

                                    ObjectMyNotifications objectMyNotifications = new ObjectMyNotifications();
                                    // A non-object element throws into the outer catch, so the
                                    // whole call returns null rather than skipping that one item.
                                    JSONObject jsonItem = jsonArray.getJSONObject(i);

                                    // ID, Title, Message and DatePublish are mandatory: only a
                                    // missing or unconvertible key flags the item. A present but
                                    // empty value keeps the item and just leaves that field unset.
                                    try {
                                        String id = jsonItem.getString("ID");
                                        if (!isStringNullOrEmpty(id))
                                            objectMyNotifications.setIdNotification(id);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        isForDelete = true;
                                    }

                                    try {
                                        String title = jsonItem.getString("Title");
                                        if (!isStringNullOrEmpty(title))
                                            objectMyNotifications.setTitle(title);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        isForDelete = true;
                                    }

                                    try {
                                        String message = jsonItem.getString("Message");
                                        if (!isStringNullOrEmpty(message))
                                            objectMyNotifications.setMessage(message);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        isForDelete = true;
                                    }

                                    try {
                                        String dateSended = jsonItem.getString("DatePublish");
                                        if (!isStringNullOrEmpty(dateSended))
                                            objectMyNotifications.setDateSended(dateSended);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        isForDelete = true;
                                    }

                                    // The fields from here on are optional. A failure is logged
                                    // but never drops the item.
                                    try {
                                        String image = jsonItem.getString("Image");
                                        if (!isStringNullOrEmpty(image))
                                            objectMyNotifications.setImage(image);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                    try {
                                        String activityAndroid = jsonItem.getString("ActivityAndroid");
                                        if (!isStringNullOrEmpty(activityAndroid))
                                            objectMyNotifications.setActivity(activityAndroid);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // "Params" holds query-style pairs. For example
                                    // "id=5&type=car" adds ("id","5") and ("type","car"). A string
                                    // without "&" is taken as a single pair, and a pair without
                                    // "=" gets an empty value.
                                    try {
                                        String paramsWithNoSep = jsonItem.getString("Params");
                                        if (!isStringNullOrEmpty(paramsWithNoSep)) {
                                            if(paramsWithNoSep.contains("&")) {
                                                String[] pairs = paramsWithNoSep.split("&");
                                                for (String param : pairs) {
                                                    String[] parameter = param.split("=");
                                                    objectMyNotifications.addParamToArray(parameter[0], parameter.length > 1 ? parameter[1] : "");
                                                }
                                            } else {
                                                String[] parameter = paramsWithNoSep.split("=");
                                                objectMyNotifications.addParamToArray(parameter[0], parameter.length > 1 ? parameter[1] : "");
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                    try {
                                        String textButton = jsonItem.getString("TextButton");
                                        if (!isStringNullOrEmpty(textButton))
                                            objectMyNotifications.setTextButton(textButton);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        String urlButtonOpen = jsonItem.getString("URLButtonOpen");
                                        if (!isStringNullOrEmpty(urlButtonOpen))
                                            objectMyNotifications.setUrlButtonOpen(urlButtonOpen);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        // If the key is missing, the object keeps whatever unread
                                        // value it was built with.
                                        boolean unreaded = jsonItem.getBoolean("Unreaded");
                                        objectMyNotifications.setUnReaded(unreaded);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    if (!isForDelete) {
                                        objectMyNotificationsArrayList.add(objectMyNotifications);
                                    }
                                }
                            }
                            return objectMyNotificationsArrayList;

                        } else {
                            return objectMyNotificationsArrayList;
                        }

                    } catch (final JSONException e) {
                        Utils.logE("Error JSON Exception", e.toString());
                    }
                } else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                }
                // null is returned only when there was no response or the top-level JSON failed to
                // parse. An empty list means the server answered with a zero status, or the item
                // count did not match.
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // onPostExecute runs on the main thread. The listener is optional, and the call is
                // skipped if none was given.
                if (listener != null) {
                    listener.onObjectsDownloaded(result, ending[0]);
                }

            }
        };
        // execute() queues on AsyncTask's shared serial executor, so this waits behind other tasks
        // started the same way.
        asyncTask.execute();
    }

    /**
     * Tells the server to mark this user's notifications as read. Only the status is reported, and
     * the result object is always null.
     */
    public void markReadNotifications(final ObjectUser objectUser, final OnObjectsDownloadedListener listener) {

        final int[] ending = {0};
        AsyncTask<String, Void, Object> asyncTask = new AsyncTask<String, Void, Object>() {

            @Override
            protected Object doInBackground(String... strings) {

                ServiceHandler sh = new ServiceHandler();

                MultipartBody formBody = new MultipartBody.Builder()
                        .addFormDataPart("IDUser", objectUser.getIduser())
                        .setType(MultipartBody.FORM)
                        .build();


                // Making a request to url and getting response (2 = POST)
                String response = sh.makeServiceCall(URL_MARK_READ_NOTIFICATIONS + ACCESS_TOKEN, 2, formBody);

                Utils.logE("Response: MarkRead", "> " + response);

                if (response != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        ending[0] = jsonObj.getInt(TAG_SUCESS);

                    } catch (final JSONException e) {
                        Utils.logE("Error JSON Exception", e.toString());
                    }
                } else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                }
                // Nothing is parsed beyond "Success", so the listener always receives null here.
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (listener != null) {
                    listener.onObjectsDownloaded(result, ending[0]);
                }

            }
        };
        asyncTask.execute();
    }


    /**
     * Asks the server whether the user has unread notifications. The answer is carried only in the
     * status passed to the listener, and the result is always null.
     */
    public void checkIfUnreadNotifications(final ObjectUser objectUser, final OnObjectsDownloadedListener listener) {

        final int[] ending = {0};
        AsyncTask<String, Void, Object> asyncTask = new AsyncTask<String, Void, Object>() {

            @Override
            protected Object doInBackground(String... strings) {

                ServiceHandler sh = new ServiceHandler();

                MultipartBody formBody = new MultipartBody.Builder()
                        .addFormDataPart("IDUser", objectUser.getIduser())
                        .setType(MultipartBody.FORM)
                        .build();


                String response = sh.makeServiceCall(URL_CHECK_UNREAD_NOTIFICATIONS + ACCESS_TOKEN, 2, formBody);
                Utils.logE("Response: MarkRead", "> " + response);

                if (response != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        ending[0] = jsonObj.getInt(TAG_SUCESS);
                    } catch (final JSONException e) {
                        Utils.logE("Error JSON Exception", e.toString());
                    }
                } else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (listener != null) {
                    listener.onObjectsDownloaded(result, ending[0]);
                }

            }
        };
        // Unlike the other two calls, this runs on the thread pool, so it is not held up by tasks
        // on the serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
