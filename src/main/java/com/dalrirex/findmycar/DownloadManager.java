/*
 * Sends the app's requests to its REST backend and turns the JSON replies into app objects: device
 * registration, saved parking locations, the user's cars and the users linked to them, purchases
 * and subscriptions, usage statistics and the signed-in user's profile. Each request method wraps
 * one call in a single-use AsyncTask whose doInBackground builds the URL and, for most calls, a
 * multipart form body, calls ServiceHandler.makeServiceCall and parses the reply off the main
 * thread. The parsed value then reaches onPostExecute, which runs on the UI thread and hands it to
 * a listener or activity callback, or drops it for the fire-and-forget calls. All requests except
 * getDataMeUser append the access-token query string fixed once in the constructor, and every
 * reply parsed as JSON, apart from the profile, is judged by its Success flag, where 1 marks an
 * accepted request.
 */
package com.dalrirex.findmycar;

import android.content.Context;
import android.os.AsyncTask;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.dalrirex.findmycar.Util.Consts;
import com.dalrirex.findmycar.Util.ServiceHandler;
import com.dalrirex.findmycar.Util.Utils;
import com.dalrirex.findmycar.interfaces.OnDataUserUpdatedListener;
import com.dalrirex.findmycar.interfaces.OnInsertInfoSubscriptionListener;
import com.dalrirex.findmycar.interfaces.OnInsertNewSubscriptionByDaysListener;
import com.dalrirex.findmycar.interfaces.OnInsertNewSubscriptionListener;
import com.dalrirex.findmycar.interfaces.OnLinkedUsersDownloadListener;
import com.dalrirex.findmycar.interfaces.OnMyCarAddedListener;
import com.dalrirex.findmycar.interfaces.OnMyCarEditListener;
import com.dalrirex.findmycar.interfaces.OnMyCarsDeletedListener;
import com.dalrirex.findmycar.interfaces.OnMyCarsDownloadedListener;
import com.dalrirex.findmycar.interfaces.OnObjectsDownloadedListener;
import com.dalrirex.findmycar.interfaces.OnUpdateTypeUserListener;
import com.dalrirex.findmycar.objects.ObjectCars;
import com.dalrirex.findmycar.objects.ObjectMyUbications;
import com.dalrirex.findmycar.objects.ObjectUser;
import com.dalrirex.libs.backgroundtasks.BackgroundTaskThread;
import com.dalrirex.libs.backgroundtasks.UITaskThread;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance can serve many calls, because each request method creates and executes its own
 * AsyncTask and keeps no per-request state in the manager's fields. Its only mutable fields are
 * ACCESS_TOKEN and context, both set in the constructor.
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";
    //---- Consts
    public static String URL_SERVER_ROOT = "https://api.service.example/api/v1/";
    /**
     * Static, so it is concatenated once when the class is loaded. A later assignment to
     * URL_SERVER_ROOT does not change it, while the instance URL fields below pick up whatever
     * root is current when each DownloadManager is constructed.
     */
    public static String URL_FAQ = URL_SERVER_ROOT + "faq/list";
    /**
     * Instance fields, built from URL_SERVER_ROOT at construction time. Paths ending in a slash
     * expect an ID appended before the token query, for example URL_GET_MY_CARS + "42" +
     * ACCESS_TOKEN gives user/getallcars/42?access_token=<token>. Paths without a trailing slash
     * take their data in a form body instead.
     */
    private final String URL_REGISTER_DEVICE = URL_SERVER_ROOT + "user/registerdevice";
    /**
     * unRegisterDevice appends the device ID straight after this slash and then the token query
     * string.
     */
    private final String URL_UNREGISTER_DEVICE = URL_SERVER_ROOT + "user/unregisterdevice/";
    private final String URL_PARKINGS_SPOTS = URL_SERVER_ROOT + "parkings/";
    private final String URL_GET_INFO_DISTANCE_TO_CAR = URL_SERVER_ROOT + "user/getdistanceandinfotocar";
    /**
     * getMyUbications appends the user's ID here, so the request carries no body.
     */
    private final String URL_GET_MY_UBICATIONS = URL_SERVER_ROOT + "user/getgeo/";
    private final String URL_ADD_UBICATIONS = URL_SERVER_ROOT + "user/newgeo";
    private final String URL_ADD_UBICATIONS_DEVICE = URL_SERVER_ROOT + "user/newgeodevice";
    private final String URL_DELETE_UBICATION = URL_SERVER_ROOT + "user/geodeactivate/";
    private final String URL_DELETE_UBICATIONS = URL_SERVER_ROOT + "user/delete/ubications";
    private final String URL_CHANGE_LANG = URL_SERVER_ROOT + "changelang/";
    private final String URL_GET_ACCESS_TOKEN = URL_SERVER_ROOT + "oauth/getaccesstoken";
    private final String URL_GET_ME_DATA = URL_SERVER_ROOT + "user/me";
    /**
     * getMyCars appends the user's ID here, giving one path per user.
     */
    private final String URL_GET_MY_CARS = URL_SERVER_ROOT + "user/getallcars/";
    private final String URL_ADD_MY_CARS = URL_SERVER_ROOT + "user/newcar";
    private final String URL_EDIT_MY_CARS = URL_SERVER_ROOT + "user/editcar";
    private final String URL_ADD_LOCATION_CAR = URL_SERVER_ROOT + "user/addlocationcar";
    private final String URL_DELETE_MY_CARS = URL_SERVER_ROOT + "user/delete/allcars";
    private final String URL_NEW_SUBSCRIPTION = URL_SERVER_ROOT + "user/subscriptions/new";
    private final String URL_NEW_SUBSCRIPTION_BY_DAYS = URL_SERVER_ROOT + "user/subscriptions/new/days";
    private final String URL_UPDATE_TYPE_USER = URL_SERVER_ROOT + "user/updatetypeuser";
    private final String URL_ADD_INFO_SUBSCRIPTION = URL_SERVER_ROOT + "user/subscriptions/addinfo";
    /**
     * Same path as URL_GET_ME_DATA; getDataMeUser pairs it with the token passed to it rather than
     * with the ACCESS_TOKEN field.
     */
    private final String URL_GET_ME_DATA_TOKEN = URL_SERVER_ROOT + "user/me";
    private final String URL_ADD_NEW_CAR_SAHRED = URL_SERVER_ROOT + "user/newcarshared";
    private final String URL_UPDATE_CAR_SAHRED = URL_SERVER_ROOT + "user/updatecarshared";
    /**
     * getLinkedUsers appends the car ID, a slash and the user ID, for example getlinkedusers/7/42
     * followed by the token query.
     */
    private final String URL_LINKED_USERS_CARS = URL_SERVER_ROOT + "user/getlinkedusers/";
    private final String URL_UNLINKED_USERS_CARS = URL_SERVER_ROOT + "user/deletelinkeduser";
    private final String URL_HOW_IT_WORKS = URL_SERVER_ROOT + "howitworks/list";
    private final String URL_ADD_STATISTICS = URL_SERVER_ROOT + "stats/post";

    //----- JSON API kEYS
    // Response
    private final String TAG_SUCESS = "Success";
    // Major Tags to start parse
    private final String TAG_RESULT = "Result";
    private final String TAG_TOTAL_ITEMS = "ItemsCount";
    /**
     * Keys of the reply envelope: Success holds 1 or 0, and list replies nest an Items array
     * inside the Result object. The item count itself is read below under the literal key
     * ItemCount.
     */
    private final String TAG_ITEMS = "Items";

    //-- Vars
    private String ACCESS_TOKEN = "?access_token=" + Consts.ACCESS_TOKEN_PUBLIC;
    private final UITaskThread uiTaskThread;
    private final BackgroundTaskThread backgroundTaskThread;
    /**
     * Holds the application context taken in the constructor, never the activity passed in, so
     * this manager does not keep a finished activity alive.
     */
    private Context context;

    /**
     * The token choice is made here and only here: ACCESS_TOKEN starts as the public token and is
     * replaced by the user token when one is set. A user token stored in Consts after construction
     * is not seen by this instance, so callers must create a new DownloadManager after login for
     * later requests to carry it.
     */
    public DownloadManager(Context activity, BackgroundTaskThread backgroundTaskThread,
                           UITaskThread uiTaskThread) {
        // getApplicationContext() is called on the given Context, so a null argument throws a
        // NullPointerException before any field is set.
        context = activity.getApplicationContext();
        this.backgroundTaskThread = backgroundTaskThread;
        this.uiTaskThread = uiTaskThread;
        //Primero miramos si tenemos un token para el usuario.
        if (!isStringNullOrEmpty(Consts.ACCESS_TOKEN_USER)) {
            // Builds the query-string prefix that every request URL except the profile call ends
            // with; it includes the leading question mark, so no path may carry its own query
            // string.
            ACCESS_TOKEN = "?access_token=" + Consts.ACCESS_TOKEN_USER;
        }
    }

    /**
     * Treats null, blank text and the literal word null as empty, comparing after trim() so
     * surrounding spaces do not count. The "null" check matters because org.json returns a JSON
     * null from getString as the text "null"; without it the parsers below would store that word
     * as a real value.
     */
    public boolean isStringNullOrEmpty(String string) {
        // Worked cases: null gives true, "   " trims to "" and gives true, " null " trims to
        // "null" and gives true, and "Null" gives false because equals is case-sensitive.
        return string == null || "".equals(string.trim()) || " ".equals(string.trim())
                || "null".equals(string.trim());
    }

    //-------------------------- Registro del Device -----------------------------------
    public void registerDevice(final String gcmId, final String idUser) {
        // Fire-and-forget registration of the push device ID for a user: nothing is returned to
        // the caller and the reply is only logged, so a failed registration is visible only in the
        // log.
        AsyncTask<String, Void, Void> asyncTask = new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... urls) {
                // Creating service handler class instance
                ServiceHandler sh = new ServiceHandler();
                // Making a request to url and getting response
                MultipartBody.Builder body = new MultipartBody.Builder();
                body.setType(MultipartBody.FORM);
                // OkHttp's addFormDataPart needs a non-null value, so gcmId and idUser must both
                // be set before calling registerDevice; a null throws inside doInBackground.
                body.addFormDataPart("deviceid", gcmId);
                body.addFormDataPart("userid", idUser);
                body.addFormDataPart("devicetype", "android");
                MultipartBody mbody = body.build();
                // Every call in this class passes mode 2 together with a form body when it sends
                // data, and mode 1 with a null body when all its input sits in the URL path.
                String jsonStr = sh.makeServiceCall(URL_REGISTER_DEVICE + ACCESS_TOKEN, 2,
                        mbody);

                // The reply is logged before the null check, so a failed call logs "> null" and
                // then the second error line.
                Utils.logE("Response Register Device: ", "> " + jsonStr);
                if (jsonStr == null) {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                }
                // Returning null is all the Void result allows; onPostExecute below does nothing
                // with it.
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            }
        };
        // execute() must be called on the UI thread, as AsyncTask requires, and each AsyncTask
        // instance can run only once, which is why every method builds a new one.
        asyncTask.execute();
    }

    //-------------------------- UnREgistro del Device -----------------------------------
    public void unRegisterDevice(final String gcmId) {
        // Removes the device ID from the server; like registerDevice it reports nothing back, so
        // callers cannot tell whether the server dropped the device.
        AsyncTask<String, Void, Void> asyncTask = new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... urls) {
                // Creating service handler class instance
                ServiceHandler sh = new ServiceHandler();
                // The device ID travels in the path rather than a form body, so it is sent as
                // given; characters such as a slash in gcmId would change the path.
                String jsonStr = sh.makeServiceCall(URL_UNREGISTER_DEVICE + gcmId + ACCESS_TOKEN, 1,
                        null);

                Utils.logE("Response Unregister GCM: ", "> " + jsonStr);
                if (jsonStr == null) {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            }
        };
        asyncTask.execute();
    }

    //-------------- Descargar los datos de google de origen y destino para saber la distancia y tiempo -

    public void getJsonGoogleDistance(final String origin, final String destination, final boolean
            animateLayout, final MainActivity activity) {

        // Posts origin and destination to the backend and passes the raw JSON reply, unparsed, to
        // MainActivity.jsonGoogleDownloaded along with the caller's animateLayout flag. Parsing
        // and error handling of the distance data happen in the activity.
        AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... urls) {
                // Creating service handler class instance
                ServiceHandler sh = new ServiceHandler();
                MultipartBody.Builder body = new MultipartBody.Builder();
                body.addFormDataPart("origin", origin);
                body.addFormDataPart("destination", destination);
                // Setting the type after the parts is fine, because the builder only applies the
                // type when build() runs.
                body.setType(MultipartBody.FORM);
                MultipartBody mbody = body.build();
                // Making a request to url and getting response
                String jsonStr = sh.makeServiceCall(URL_GET_INFO_DISTANCE_TO_CAR + ACCESS_TOKEN, 2,
                        mbody);
                // The full reply is logged, so the origin and destination sent in it may show up
                // in the device log.
                Utils.logE("Get Info to Car: ", "> " + jsonStr);
                // A null reply is passed on as null, so jsonGoogleDownloaded must accept a null
                // string as the failure signal.
                if (jsonStr != null) {
                    return jsonStr;
                } else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                }
                return null;
            }

            @Override
            protected void onPostExecute(String jsonDownloaded) {
                // The activity reference is held by the task until it finishes; the null check
                // only covers a null passed in, not an activity that has since been closed.
                if (activity != null) {
                    // animateLayout is only carried through the task unchanged so the activity
                    // knows how to present the result.
                    activity.jsonGoogleDownloaded(jsonDownloaded, animateLayout);
                }
            }
        };
        asyncTask.execute();
    }

    //--- Descargar las ubicaciones del usuario --------------------------------------
    public void getMyUbications(final ObjectUser user, final MyUbicationsActivity activity) {
        // Downloads the user's saved locations and passes them to
        // MyUbicationsActivity.ubicationsDownloaded. The activity gets null for no reply,
        // unparsable JSON or Success 0, an empty list when the reply's count and array disagree or
        // hold no items, and one object per item otherwise.
        AsyncTask<String, Void, ArrayList<ObjectMyUbications>> asyncTask = new AsyncTask<String, Void, ArrayList<ObjectMyUbications>>() {
            @Override
            protected ArrayList<ObjectMyUbications> doInBackground(String... urls) {
                // Created before the request so that the count-mismatch path below can still
                // return an empty, non-null list.
                ArrayList<ObjectMyUbications> arrayMyUbications = new ArrayList<>();
                ServiceHandler sh = new ServiceHandler();
                // Making a request to url and getting response
                String jsonStr = sh.makeServiceCall(URL_GET_MY_UBICATIONS + user.getIduser() + ACCESS_TOKEN, 1,
                        null);
                if (jsonStr != null) {
                    try {
                        JSONObject myUbications = new JSONObject(jsonStr);
                        //En Success va un 1 o un 0, dependiendo si ha ido bien o mal
                        int responseSuccess = myUbications.getInt("Success");
                        // Success 0 yields null here, unlike getMyCars, which returns an empty
                        // list with status 0, so callers of the two methods must test for
                        // different things.
                        if (responseSuccess == 0) {
                            return null;
                        }
                        // A reply missing Result, ItemCount or Items throws JSONException, caught
                        // by the outer handler, which returns null.
                        JSONObject jsonResult = myUbications.getJSONObject("Result");
                        int totalItems = jsonResult.getInt("ItemCount");
                        JSONArray result = jsonResult.getJSONArray("Items");

                        // Items are parsed only when ItemCount equals the array length; on a
                        // mismatch the whole list is skipped and an empty list is returned without
                        // any log line.
                        if (totalItems == result.length()) {
                            // looping through All ubications
                            for (int i = 0; i < result.length(); i++) {
                                ObjectMyUbications objectUbications = new ObjectMyUbications();
                                // getJSONObject sits outside the per-field try blocks, so an array
                                // entry that is not an object aborts the whole parse through the
                                // outer catch and returns null.
                                JSONObject c = result.getJSONObject(i);
                                //Ahora recuperamos cada uno de los datos y lo almacenamos
                                try {
                                    // Each field is read in its own try, so a missing key leaves
                                    // only that property at its default while the item is still
                                    // added to the list.
                                    String data = c.getString("ID");
                                    if (!Utils.isStringNullOrEmpty(data)) {
                                        objectUbications.setID(data);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The stored format is the one addNewUbication builds, "(lat,
                                // lng)" followed by a two-digit zoom, and this block splits it
                                // back into the two coordinates.
                                try {
                                    //Latitud y longitud
                                    String data = c.getString("Geolocation");
                                    if (!Utils.isStringNullOrEmpty(data)) {
                                        //Quitamos el zoom final y el "(" de la cadena devuelta
                                        data = data.substring(0, data.length() - 3).replace("(", "");
                                        // Splitting "40.41, -3.70" on the comma gives "40.41" and
                                        // " -3.70"; trim() removes the space left after the comma,
                                        // and both values stay strings.
                                        String latlng[] = data.split(",");
                                        String lat = latlng[0].trim();
                                        String lng = latlng[1].trim();
                                        objectUbications.setLat(lat);
                                        objectUbications.setLng(lng);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    String data = c.getString("Description");
                                    if (!Utils.isStringNullOrEmpty(data)) {
                                        objectUbications.setDescription(data);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    String data = c.getString("DatePublish");
                                    if (!Utils.isStringNullOrEmpty(data)) {
                                        objectUbications.setDate(data);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The object is added even if every field failed to parse, so the
                                // list can contain entries with unset IDs and coordinates.
                                arrayMyUbications.add(objectUbications);
                            }
                        }
                    } catch (JSONException e) {
                        // Any parse failure discards items already built and returns null, so the
                        // activity never receives a partial list.
                        Utils.logE("Error JSON Exception", e.toString());
                        return null;
                    }
                } else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                    return null;
                }
                // Reached on success, including the count-mismatch case, which returns the
                // still-empty list.
                return arrayMyUbications;
            }

            @Override
            protected void onPostExecute(ArrayList<ObjectMyUbications> arrayUbications) {
                // ubicationsDownloaded must handle null, which stands for every failure case
                // listed above.
                if (activity != null) {
                    activity.ubicationsDownloaded(arrayUbications);
                }
            }
        };
        asyncTask.execute();
    }

    //---- Dar una nueva ubicacion -------------------------------------
    public void addNewUbication(final ObjectUser objectUser, final String idDevice,
                                final ObjectMyUbications ubication, final ObjectCars myCar,
                                final MainActivity activity) {
        // Saves a new location for a signed-in user and reports through
        // MainActivity.locationAdded. The result is tri-state in type but only two values occur:
        // true when Success is 1, and null for Success 0, any other Success value, unparsable JSON
        // or no reply; false is never returned.
        final AsyncTask<String, Void, Boolean> asyncTask = new AsyncTask<String, Void, Boolean>() {
            boolean hasErrors = false;
            boolean accountActivated = true;

            @Override
            protected Boolean doInBackground(String... urls) {

                ServiceHandler sh = new ServiceHandler();
                // Formato: (lat, lng)15
                String geolocation = "(" + ubication.getLat() + ", " + ubication.getLng()
                        + ")15";
                // getIduser(), getDescription() and idDevice must be non-null, because OkHttp's
                // addFormDataPart does not accept a null value.
                MultipartBody.Builder body = new MultipartBody.Builder();
                body.addFormDataPart("IDUser", objectUser.getIduser());
                body.addFormDataPart("Form_Geolocation", geolocation);
                body.addFormDataPart("Form_Description", ubication.getDescription());
                body.addFormDataPart("Form_IDDevice", idDevice);
                body.setType(MultipartBody.FORM);
                // Form_IDCar is sent only when a car is given, since myCar.getIdCar() would
                // otherwise throw; without it the location is saved without a car.
                if (myCar != null) {
                    body.addFormDataPart("Form_IDCar", myCar.getIdCar());
                }
                MultipartBody mbody = body.build();
                // Making a request to url and getting response
                String jsonStr = sh.makeServiceCall(URL_ADD_UBICATIONS + ACCESS_TOKEN, 2,
                        mbody);

                Utils.logE("Response New Ubication: ", "> " + jsonStr);
                // The reply is logged before it is checked, so the log shows the raw server answer
                // even when the call succeeded.
                if (jsonStr != null) {
                    try {
                        JSONObject responseObj = new JSONObject(jsonStr);

                        //En Success va un 1 o un 0, dependiendo si ha ido bien o mal
                        int responseSuccess = responseObj.getInt("Success");
                        if (responseSuccess == 0) {
                            return null;
                        } else if (responseSuccess == 1) {
                            return true;
                        } else {
                            return null;
                        }

                    } catch (JSONException e) {
                        Utils.logE("Error JSON Exception", e.toString());
                        return null;
                    }
                } else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                    hasErrors = true;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (activity != null) {
                    // locationAdded receives true for success and null for every failure, so it
                    // should test for true rather than for false.
                    activity.locationAdded(result);
                }
            }
        };
        asyncTask.execute();
    }

    //---- Dar una nueva ubicacion -------------------------------------
    public void addNewUbicationDevice(final String idDevice,
                                      final ObjectMyUbications ubication, final ObjectCars myCar,
                                      final MainActivity activity) {
        // Same flow and results as addNewUbication, but identified by device ID alone: it sends no
        // IDUser field and posts to the newgeodevice path, so it can save a location before the
        // user signs in.
        final AsyncTask<String, Void, Boolean> asyncTask = new AsyncTask<String, Void, Boolean>() {
            boolean hasErrors = false;
            boolean accountActivated = true;

            @Override
            protected Boolean doInBackground(String... urls) {

                ServiceHandler sh = new ServiceHandler();
                // Formato: (lat, lng)15
                String geolocation = "(" + ubication.getLat() + ", " + ubication.getLng()
                        + ")15";
                MultipartBody.Builder body = new MultipartBody.Builder();
                // Form_IDDevice is the only identity field here, so idDevice must be non-null and
                // is what the server links the location to.
                body.addFormDataPart("Form_IDDevice", idDevice);
                body.addFormDataPart("Form_Geolocation", geolocation);
                body.addFormDataPart("Form_Description", ubication.getDescription());
                body.setType(MultipartBody.FORM);
                if (myCar != null) {
                    body.addFormDataPart("Form_IDCar", myCar.getIdCar());
                }
                MultipartBody mbody = body.build();
                // Making a request to url and getting response
                String jsonStr = sh.makeServiceCall(URL_ADD_UBICATIONS_DEVICE + ACCESS_TOKEN, 2,
                        mbody);

                // Logged under its own label so device-only saves can be told apart from user
                // saves in the log.
                Utils.logE("Response Add UbicationDevice: ", "> " + jsonStr);
                if (jsonStr != null) {
                    try {
                        JSONObject responseObj = new JSONObject(jsonStr);

                        //En Success va un 1 o un 0, dependiendo si ha ido bien o mal
                        int responseSuccess = responseObj.getInt("Success");
                        if (responseSuccess == 0) {
                            return null;
                        } else if (responseSuccess == 1) {
                            return true;
                        } else {
                            return null;
                        }

                    } catch (JSONException e) {
                        Utils.logE("Error JSON Exception", e.toString());
                        return null;
                    }
                } else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                    hasErrors = true;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (activity != null) {
                    activity.locationAdded(result);
                }
            }
        };
        asyncTask.execute();
    }

    //---- Post para añadir una estadisticas de uso  -------------------------------------
    public void addStatistics(final String idUser, final String UUID, final String nameActivity,
                              final String country, final String device, final String appVersion) {
        // Posts one usage record: user ID, installation UUID, screen name, country, device type
        // and app version. The parsed result is discarded in onPostExecute, so a failed post is
        // not retried or reported to the caller.
        final AsyncTask<String, Void, Boolean> asyncTask = new AsyncTask<String, Void, Boolean>() {
            boolean hasErrors = false;
            boolean accountActivated = true;

            @Override
            protected Boolean doInBackground(String... urls) {
                ServiceHandler sh = new ServiceHandler();
                MultipartBody.Builder body = new MultipartBody.Builder();
                body.setType(MultipartBody.FORM);
                body.addFormDataPart("IDUser", idUser);
                body.addFormDataPart("UUID", UUID);
                body.addFormDataPart("Activity", nameActivity);
                body.addFormDataPart("Country", country);
                body.addFormDataPart("DeviceType", device);
                body.addFormDataPart("AppVersion", appVersion);
                // All six values must be non-null because each becomes a form part; a null idUser,
                // for example, throws before the request is sent.
                MultipartBody mbody = body.build();
                // Making a request to url and getting response
                String jsonStr = sh.makeServiceCall(URL_ADD_STATISTICS + ACCESS_TOKEN, 2,
                        mbody);

                if (jsonStr != null) {
                    try {
                        JSONObject responseObj = new JSONObject(jsonStr);

                        //En Success va un 1 o un 0, dependiendo si ha ido bien o mal
                        int responseSuccess = responseObj.getInt("Success");
                        if (responseSuccess == 0) {
                            return null;
                        } else if (responseSuccess == 1) {
                            return true;
                        } else {
                            return null;
                        }

                    } catch (JSONException e) {
                        Utils.logE("Error JSON Exception", e.toString());
                        return null;
                    }
                } else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                    hasErrors = true;
                    return null;
                }
            }

            // Deliberately empty: the statistics post gives no feedback to the UI.
            @Override
            protected void onPostExecute(Boolean result) {

            }
        };
        asyncTask.execute();
    }

    //--- Borrar una ubicacion ---------------------
    public void deleteUbications(final List<String> arrayIds, final MyUbicationsActivity activity) {
        // Deletes several saved locations in one request and only logs the outcome; the activity
        // parameter is not called back, so the screen must update its list itself. The internal
        // result is true for Success 1, null for any other Success value and false for no reply or
        // unparsable JSON.
        AsyncTask<String, Void, Boolean> asyncTask = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... urls) {
                // Creating service handler class instance
                ServiceHandler sh = new ServiceHandler();

                MultipartBody.Builder body = new MultipartBody.Builder();
                body.setType(MultipartBody.FORM);
                // Builds indexed field names so the server receives an array: IDs "a" and "b"
                // become ubications_id[0]=a and ubications_id[1]=b, in list order.
                int it = 0;
                for (String id : arrayIds) {
                    body.addFormDataPart("ubications_id[" + it + "]", id);
                    it += 1;
                }
                // arrayIds must not be empty; OkHttp refuses to build a multipart body with no
                // parts and throws IllegalStateException here.
                MultipartBody mbody = body.build();
                // Making a request to url and getting response
                String jsonStr = sh.makeServiceCall(URL_DELETE_UBICATIONS + ACCESS_TOKEN,
                        2, mbody);

                if (jsonStr != null) {
                    try {
                        JSONObject json = new JSONObject(jsonStr);
                        //Saber si se ha eliminado correctamente o no.
                        int responseSuccess = json.getInt(TAG_SUCESS);
                        // Only 1 counts as deleted; 0 or any other value returns null rather than
                        // false.
                        if (responseSuccess == 1) {
                            return true;
                        } else {
                            return null;
                        }

                    } catch (JSONException e) {
                        Utils.logE("Error JSON Exception", e.toString());
                    }
                } else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                }
                // Reached after a JSON error or a missing reply, which are the only paths that
                // produce false.
                return false;
            }

            @Override
            protected void onPostExecute(Boolean isDeleted) {
                // The three outcomes show in the log as true, null or false.
                Utils.logE(TAG, "Eliminados: " + isDeleted);
            }
        };
        asyncTask.execute();
    }

    //--- Descargar los datos de mis coches -----------------------
    public void getMyCars(final ObjectUser user, final OnMyCarsDownloadedListener listener) {
        // A one-element array lets the anonymous task write the Success value while the local
        // stays final, so onPostExecute can pass it on. It stays -1 when no Success was read: no
        // reply, or JSON that failed before the flag.
        final int status[] = {-1};
        AsyncTask<String, Void, ArrayList<ObjectCars>> asyncTask = new AsyncTask<String,
                Void, ArrayList<ObjectCars>>() {

            @Override
            protected ArrayList<ObjectCars> doInBackground(String... urls) {

                // Returned empty on Success 0 and on a count mismatch, so the listener only sees
                // null for no reply or a JSON error.
                ArrayList<ObjectCars> arrayCars = new ArrayList<>();
                // Creating service handler class instance
                ServiceHandler sh = new ServiceHandler();
                // Making a request to url and getting response
                String jsonStr = sh.makeServiceCall(URL_GET_MY_CARS + user.getIduser() +
                        ACCESS_TOKEN, 1, null);
                Utils.logE("Response My Cars: ", "> " + jsonStr);
                if (jsonStr != null) {
                    try {
                        JSONObject mainObj = new JSONObject(jsonStr);
                        //En Success va un 1 o un 0, dependiendo si ha ido bien o mal
                        status[0] = mainObj.getInt("Success");
                        // Success 0 returns the empty list together with status 0, letting the
                        // listener tell an empty answer from a refused request.
                        if (status[0] == 0) {
                            return arrayCars;
                        }

                        // A reply with Success 1 but without Result, ItemCount or Items throws
                        // here, and the outer catch returns null while status[0] keeps the 1
                        // already read.
                        JSONObject data = mainObj.getJSONObject(TAG_RESULT);
                        int totalItems = data.getInt("ItemCount");
                        JSONArray result = data.getJSONArray(TAG_ITEMS);

                        // As in getMyUbications, the cars are parsed only when the stated count
                        // matches the array; otherwise the empty list is returned with the status
                        // read above.
                        if (totalItems == result.length()) {
                            // looping through All cars
                            for (int i = 0; i < result.length(); i++) {
                                ObjectCars cars = new ObjectCars();
                                JSONObject c = result.getJSONObject(i);
                                //Ahora recuperamos cada uno de los datos y lo almacenamos
                                try {
                                    String value = c.getString("ID");
                                    if (!isStringNullOrEmpty(value)) {
                                        cars.setIdCar(value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    String value = c.getString("IDFather");
                                    if (!isStringNullOrEmpty(value)) {
                                        // IDFather is stored as the car's creator ID, which a
                                        // screen can compare with the current user's ID.
                                        cars.setIdCreator(value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    String value = c.getString("Brand");
                                    if (!isStringNullOrEmpty(value)) {
                                        cars.setBrand(value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    String value = c.getString("Model");
                                    if (!isStringNullOrEmpty(value)) {
                                        cars.setModel(value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    String value = c.getString("Color");
                                    if (!isStringNullOrEmpty(value)) {
                                        cars.setColor(value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    String value = c.getString("CarNumber");
                                    if (!isStringNullOrEmpty(value)) {
                                        cars.setCarNumber(value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    String value = c.getString("JsonWithLocation");
                                    // JsonWithLocation is set to null explicitly when blank or
                                    // JSON null, so cars without a recorded position are marked
                                    // with null rather than the text "null".
                                    if (!isStringNullOrEmpty(value)) {
                                        cars.setJsonWithLocation(value);
                                    } else {
                                        cars.setJsonWithLocation(null);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Cars are added in reply order, with any field that failed to
                                // parse left at ObjectCars's default.
                                arrayCars.add(cars);
                            }
                        }
                    } catch (JSONException e) {
                        Utils.logE("Error JSON Exception", e.toString());
                        // A parse failure drops every car already built; the listener gets null
                        // with whatever status was read before the failure.
                        return null;
                    }
                } else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                    // No reply gives null with status -1, the only case where both signals show
                    // failure.
                    return null;
                }
                return arrayCars;
            }

            @Override
            protected void onPostExecute(ArrayList<ObjectCars> arrayCars) {
                if (listener != null) {
                    // Receives the list and the status together; possible pairs are (null, -1),
                    // (null, status read), (empty, 0), (empty, 1) on a count mismatch and (filled
                    // list, 1).
                    listener.onMyCarsDownloaded(arrayCars, status[0]);
                }
            }
        };
        asyncTask.execute();
    }

    //--- Descargar lista de usuarios con acceso al vehiculo --------------------------
    public void getLinkedUsers(final String idCar, final String idUser, final OnLinkedUsersDownloadListener listener) {
        // Downloads the users who share the given car and passes the list to the listener. Success
        // 0, no reply and unparsable JSON all give null; a count mismatch gives an empty list.
        AsyncTask<String, Void, ArrayList<ObjectUser>> asyncTask = new AsyncTask<String, Void, ArrayList<ObjectUser>>() {
            @Override
            protected ArrayList<ObjectUser> doInBackground(String... params) {
                ArrayList<ObjectUser> arrayUsers = new ArrayList<>();
                // Creating service handler class instance
                ServiceHandler sh = new ServiceHandler();
                // Making a request to url and getting response
                String jsonStr = sh.makeServiceCall(URL_LINKED_USERS_CARS + idCar + "/" + idUser +
                        ACCESS_TOKEN, 1, null);
                // The full reply is logged, including the linked users' names and e-mail
                // addresses.
                Utils.logE("Response Linked Cars: ", "> " + jsonStr);
                if (jsonStr != null) {
                    try {
                        JSONObject mainObj = new JSONObject(jsonStr);
                        //En Success va un 1 o un 0, dependiendo si ha ido bien o mal
                        int status = mainObj.getInt("Success");
                        // Unlike getMyCars, a refused request returns null here and no status is
                        // passed on, so the listener cannot tell a refusal from a network failure.
                        if (status == 0) {
                            return null;
                        }
                        JSONObject data = mainObj.getJSONObject(TAG_RESULT);
                        int totalItems = data.getInt("ItemCount");
                        JSONArray result = data.getJSONArray(TAG_ITEMS);

                        // Same count check as the other list downloads: a mismatch skips every
                        // item and returns an empty list.
                        if (totalItems == result.length()) {
                            // looping through All users
                            for (int i = 0; i < result.length(); i++) {
                                ObjectUser user = new ObjectUser();
                                JSONObject c = result.getJSONObject(i);
                                //Ahora recuperamos cada uno de los datos y lo almacenamos
                                try {
                                    String value = c.getString("ID");
                                    if (!isStringNullOrEmpty(value)) {
                                        user.setIduser(value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    String value = c.getString("Name");
                                    if (!isStringNullOrEmpty(value)) {
                                        user.setName(value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    String value = c.getString("LastName");
                                    if (!isStringNullOrEmpty(value)) {
                                        user.setLastName(value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    String value = c.getString("Email");
                                    if (!isStringNullOrEmpty(value)) {
                                        user.setEmail(value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Each user object holds only ID, Name, LastName and Email; other
                                // ObjectUser properties keep their defaults.
                                arrayUsers.add(user);
                            }
                        }
                    } catch (JSONException e) {
                        Utils.logE("Error JSON Exception", e.toString());
                        return null;
                    }
                } else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                    return null;
                }
                return arrayUsers;
            }

            @Override
            protected void onPostExecute(ArrayList<ObjectUser> arrayUsers) {
                // onLinkedUsersDownload must handle a null list as well as an empty one.
                if (listener != null) {
                    listener.onLinkedUsersDownload(arrayUsers);
                }
            }
        };
        asyncTask.execute();
    }

    //---------------- Dar un nuevo vehiculo-------------------------
    public void addNewCar(final ObjectUser objectUser, final ObjectCars car,
                          final OnMyCarAddedListener listener) {
        // Creates a car for the user and reports the Success value with the car. On success the
        // new car's server ID is written into the same ObjectCars instance the caller passed, so
        // the listener, which receives that instance, can read getIdCar() directly. Null means no
        // reply or an unparsable or incomplete reply.
        final AsyncTask<String, Void, Integer> asyncTask = new AsyncTask<String, Void, Integer>() {

            @Override
            protected Integer doInBackground(String... urls) {

                ServiceHandler sh = new ServiceHandler();
                // Making a request to url and getting response
                MultipartBody.Builder body = new MultipartBody.Builder();
                body.setType(MultipartBody.FORM);
                // Brand, model, colour and number must all be non-null, as each becomes a form
                // part; a car still missing one of them throws before sending.
                body.addFormDataPart("IDUser", objectUser.getIduser());
                body.addFormDataPart("Brand", car.getBrand());
                body.addFormDataPart("Model", car.getModel());
                body.addFormDataPart("Color", car.getColor());
                body.addFormDataPart("CarNumber", car.getCarNumber());
                MultipartBody mbody = body.build();
                // Making a request to url and getting response
                String jsonStr = sh.makeServiceCall(URL_ADD_MY_CARS + ACCESS_TOKEN, 2,
                        mbody);

                if (jsonStr != null) {
                    try {
                        JSONObject mainObj = new JSONObject(jsonStr);

                        //En Success va un 1 o un 0, dependiendo si ha ido bien o mal
                        int status = mainObj.getInt("Success");

                        //MIramos si ha habido algun fallo
                        if (status == 0) {
                            // Success 0 returns 0 at once and the car's ID is left unchanged.
                            return status;
                        }

                        //Tomamos el result con todos los datos a parsear
                        JSONObject data = mainObj.getJSONObject(TAG_RESULT);
                        try {
                            //Tomamos el id del nuevo vehiculo
                            String value = data.getString("ID");
                            if (!isStringNullOrEmpty(value)) {
                                // Writes into the caller's object from the worker thread; the
                                // caller should not read or change the car until onMyCarAdded
                                // runs.
                                car.setIdCar(value);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Still returns the status when the ID key was missing, so a status of 1
                        // does not by itself prove getIdCar() was filled.
                        return status;
                    } catch (JSONException e) {
                        Utils.logE("Error JSON Exception", e.toString());
                        return null;
                    }
                } else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                    // A null status here and in the catch above means the outcome is unknown, not
                    // that the server refused.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Integer status) {
                if (listener != null) {
                    // Passes the same car instance sent in, now carrying its new ID when the
                    // server supplied one.
                    listener.onMyCarAdded(car, status);
                }
            }
        };
        asyncTask.execute();
    }

    //---------------- Edicion de un vehiculo------------------------
    public void editCar(final String idUser, final ObjectCars car, final OnMyCarEditListener listener) {
        // Sends the full edited car, including its ID, and reports the raw Success value, or null
        // when there was no reply or the JSON could not be parsed. The car object itself is not
        // changed here.
        final AsyncTask<String, Void, Integer> asyncTask = new AsyncTask<String, Void, Integer>() {

            @Override
            protected Integer doInBackground(String... params) {
                ServiceHandler sh = new ServiceHandler();
                // Making a request to url and getting response
                MultipartBody.Builder body = new MultipartBody.Builder();
                body.setType(MultipartBody.FORM);
                body.addFormDataPart("IDUser", idUser);
                // car.getIdCar() must be set, for example by addNewCar or getMyCars, since a null
                // ID cannot be added as a form part.
                body.addFormDataPart("IDCar", car.getIdCar());
                body.addFormDataPart("Brand", car.getBrand());
                body.addFormDataPart("Model", car.getModel());
                body.addFormDataPart("Color", car.getColor());
                body.addFormDataPart("CarNumber", car.getCarNumber());
                MultipartBody mbody = body.build();
                // Making a request to url and getting response
                String jsonStr = sh.makeServiceCall(URL_EDIT_MY_CARS + ACCESS_TOKEN, 2,
                        mbody);

                Utils.logE("Response Edit Car: ", "> " + jsonStr);
                if (jsonStr != null) {
                    try {
                        JSONObject mainObj = new JSONObject(jsonStr);
                        //En Success va un 1 o un 0, dependiendo si ha ido bien o mal
                        int status = mainObj.getInt("Success");
                        // Any Success value is passed through unchanged, so the listener decides
                        // what counts as success.
                        return status;
                    } catch (JSONException e) {
                        Utils.logE("Error JSON Exception", e.toString());
                        return null;
                    }
                } else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Integer status) {
                if (listener != null) {
                    // The listener gets the car as the caller sent it, whether or not the server
                    // accepted the edit.
                    listener.onMyCarEdited(car, status);
                }
            }
        };
        asyncTask.execute();
    }

    //----- Añadir geolocalizacion por JSON al coche ----------
    public void addLocationToCar(final String idUser, final ObjectCars car,
                                 final OnObjectsDownloadedListener listener) {
        // Preset to 0, so the listener receives 0 as the status when no reply arrives or the JSON
        // cannot be parsed; it is overwritten only once Success has been read.
        final int status[] = {0};
        final AsyncTask<String, Void, Integer> asyncTask = new AsyncTask<String, Void, Integer>() {

            @Override
            protected Integer doInBackground(String... params) {
                ServiceHandler sh = new ServiceHandler();
                // Making a request to url and getting response
                MultipartBody.Builder body = new MultipartBody.Builder();
                body.setType(MultipartBody.FORM);
                body.addFormDataPart("IDUser", idUser);
                body.addFormDataPart("IDCar", car.getIdCar());
                // Sends the car's stored location JSON as one text field; getJsonWithLocation()
                // must be non-null here, although getMyCars sets it to null for cars with no
                // recorded position.
                body.addFormDataPart("Form_JsonWithLocation", car.getJsonWithLocation());
                MultipartBody mbody = body.build();
                // Making a request to url and getting response
                String jsonStr = sh.makeServiceCall(URL_ADD_LOCATION_CAR + ACCESS_TOKEN, 2,
                        mbody);

                Utils.logE("Response add location car: ", "> " + jsonStr);
                if (jsonStr != null) {
                    try {
                        JSONObject mainObj = new JSONObject(jsonStr);
                        //En Success va un 1 o un 0, dependiendo si ha ido bien o mal
                        status[0] = mainObj.getInt("Success");
                        // The task's return value and status[0] are equal whenever parsing
                        // succeeds.
                        return status[0];
                    } catch (JSONException e) {
                        Utils.logE("Error JSON Exception", e.toString());
                        return null;
                    }
                } else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Integer idCar) {
                if (listener != null) {
                    // Passes the task result, null on failure, and the status array, 0 on failure;
                    // after a successful parse both arguments carry the same Success value.
                    listener.onObjectsDownloaded(idCar, status[0]);
                }
            }
        };
        asyncTask.execute();
    }

    //---------------- Eliminar un vehiculo ------------------------------
    public void deleteCars(final String idUser, final ArrayList<String> arrayIdCars,
                           final OnMyCarsDeletedListener listener) {
        // Deletes several cars in one request and passes the Success value to the listener. No
        // reply and unparsable JSON both give 0, the same value as a refused request, so 1 is the
        // only unambiguous outcome.
        final AsyncTask<String, Void, Integer> asyncTask = new AsyncTask<String, Void, Integer>() {

            @Override
            protected Integer doInBackground(String... params) {
                // Defaults to 0 so every failure path returns a number and the listener never gets
                // null.
                Integer responseSuccess = 0;
                // Creating service handler class instance
                ServiceHandler sh = new ServiceHandler();

                // Making a request to url and getting response
                MultipartBody.Builder body = new MultipartBody.Builder();
                // IDUser is always a part, so unlike deleteUbications the body can still be built
                // when the ID list is empty.
                body.addFormDataPart("IDUser", idUser);
                body.setType(MultipartBody.FORM);
                //-----------------------------------------------------
                int it = 0;
                for (String id : arrayIdCars) {
                    Utils.logE(TAG, "ID car: " + id);
                    // Same indexing as deleteUbications: IDs "3" and "9" are sent as cars_id[0]=3
                    // and cars_id[1]=9.
                    body.addFormDataPart("cars_id[" + it + "]", id);
                    it += 1;
                }
                MultipartBody mbody = body.build();

                // Making a request to url and getting response
                String jsonStr = sh.makeServiceCall(URL_DELETE_MY_CARS + ACCESS_TOKEN, 2,
                        mbody);

                Utils.logE("Response delete: ", "> " + jsonStr);
                if (jsonStr != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        responseSuccess = jsonObject.getInt(TAG_SUCESS);
                        // The server's value is passed on as read, so a reply with any other
                        // number reaches the listener unchanged.
                        return responseSuccess;
                    } catch (JSONException e) {
                        Utils.logE("Error JSON Exception", e.toString());
                        return responseSuccess;
                    }
                } else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                    return responseSuccess;
                }
            }

            @Override
            protected void onPostExecute(Integer status) {
                if (listener != null) {
                    // Receives 1 when the server accepted the deletion; any other value, including
                    // 0 from a local failure, means it was not confirmed.
                    listener.onMyCarsDeleted(status);
                }
            }
        };
        asyncTask.execute();
    }

    //------------------ En caso de suscripcion a cuenta Premium --------------------------------
    public void insertNewSubscription(final String idUser, final int typeUser, final Double price,
                                      final String priceText, final String typeBuyed,
                                      final TransactionDetails details, final String duration,
                                      final OnInsertNewSubscriptionListener listener) {
        // Records a completed store purchase on the server, sending user, product type, price,
        // purchase time and duration. The listener gets true for Success 1, false for any other
        // Success value and null when no reply arrived or it could not be parsed, along with
        // typeUser, price, priceText, details and duration unchanged. typeUser itself is not sent;
        // it only travels through to the callback.
        AsyncTask<String, Void, Boolean> asyncTask = new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... urls) {
                // Creating service handler class instance
                ServiceHandler sh = new ServiceHandler();

                // Uses the device's default locale and time zone with a 24-hour clock, so the same
                // purchase can be sent with a different local time depending on the phone's
                // settings.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // details and its purchase data must be non-null; the purchase time is taken from
                // the billing library's transaction details, not from the device clock.
                String dateBuyed = sdf.format(details.purchaseInfo.purchaseData.purchaseTime);
                // Making a request to url and getting response
                MultipartBody.Builder body = new MultipartBody.Builder();
                body.setType(MultipartBody.FORM);
                body.addFormDataPart("IDUser", idUser);
                body.addFormDataPart("TypeBuyed", typeBuyed);
                // Concatenation turns the Double into text: 4.99 becomes "4.99", 5.0 becomes "5.0"
                // and a null price becomes "null".
                body.addFormDataPart("Price", price + "");
                body.addFormDataPart("PriceText", priceText);
                body.addFormDataPart("DateBuyed", dateBuyed);
                body.addFormDataPart("Duration", duration);
                MultipartBody mbody = body.build();
                // Making a request to url and getting response
                String jsonStr = sh.makeServiceCall(URL_NEW_SUBSCRIPTION + ACCESS_TOKEN, 2,
                        mbody);

                Utils.logE("Response: New Subscription", "> " + jsonStr);
                if (jsonStr != null) {
                    try {
                        JSONObject responseObj = new JSONObject(jsonStr);

                        //En Success va un 1 o un 0, dependiendo si ha ido bien o mal
                        int responseSuccess = responseObj.getInt("Success");
                        // Only 1 maps to true; 0 or any other value maps to false.
                        if (responseSuccess == 1) {
                            return true;
                        } else {
                            return false;
                        }

                    } catch (JSONException e) {
                        Utils.logE("Error JSON Exception", e.toString());
                        // Null, distinct from false, signals that the server's answer is unknown.
                        return null;
                    }
                } else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Boolean isInserted) {
                if (listener != null) {
                    // Everything passed to the listener besides isInserted comes from the method's
                    // arguments, not from the reply.
                    listener.onSubscriptionInserted(isInserted, typeUser, price, priceText,
                            details, duration);
                }
            }
        };
        asyncTask.execute();
    }

    //------------------ En caso de suscripcion por numero de dias --------------------------------
    public void insertNewSubscriptionByDays(final String idUser, final int typeUser,
                                            final Double price,
                                            final String priceText, final String typeBuyed,
                                            final OnInsertNewSubscriptionByDaysListener listener) {
        // Records a purchase counted in days, sending only user, product type and price; no
        // purchase time or duration is sent. Results follow insertNewSubscription: true for
        // Success 1, false for other values, null for no reply or unparsable JSON.
        AsyncTask<String, Void, Boolean> asyncTask = new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... urls) {
                // Creating service handler class instance
                ServiceHandler sh = new ServiceHandler();
                // Making a request to url and getting response
                MultipartBody.Builder body = new MultipartBody.Builder();
                body.setType(MultipartBody.FORM);
                body.addFormDataPart("IDUser", idUser);
                body.addFormDataPart("TypeBuyed", typeBuyed);
                // The same Double-to-text conversion as in insertNewSubscription: 2.0 is sent as
                // "2.0".
                body.addFormDataPart("Price", price + "");
                body.addFormDataPart("PriceText", priceText);
                MultipartBody mbody = body.build();
                // Making a request to url and getting response
                String jsonStr = sh.makeServiceCall(URL_NEW_SUBSCRIPTION_BY_DAYS + ACCESS_TOKEN, 2,
                        mbody);

                if (jsonStr != null) {
                    try {
                        JSONObject responseObj = new JSONObject(jsonStr);

                        //En Success va un 1 o un 0, dependiendo si ha ido bien o mal
                        int responseSuccess = responseObj.getInt("Success");
                        // Only a Success of 1 counts as inserted.
                        if (responseSuccess == 1) {
                            return true;
                        } else {
                            return false;
                        }

                    } catch (JSONException e) {
                        Utils.logE("Error JSON Exception", e.toString());
                        return null;
                    }
                } else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Boolean isInserted) {
                if (listener != null) {
                    // Only the tri-state result is reported; typeUser is accepted by the method
                    // but neither sent nor returned.
                    listener.onSubscriptionInserted(isInserted);
                }
            }
        };
        asyncTask.execute();
    }


    //------------------ Insertar info de la suscripcion ----------------------------------------
    public void insertInfoSubscription(final String idUser, final String packageName,
                                       final String subscriptionsID, final String tokenPurchase,
                                       final OnInsertInfoSubscriptionListener listener) {
        // Stores the store's package name, subscription ID and purchase token for the user so the
        // backend holds them with the account. The listener gets true for Success 1, false for
        // other values and null for no reply or unparsable JSON.
        AsyncTask<String, Void, Boolean> asyncTask = new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... urls) {
                // Creating service handler class instance
                ServiceHandler sh = new ServiceHandler();
                // Making a request to url and getting response
                MultipartBody.Builder body = new MultipartBody.Builder();
                body.setType(MultipartBody.FORM);
                body.addFormDataPart("IDUser", idUser);
                body.addFormDataPart("PackageName", packageName);
                // The field name is sent exactly as written, so it must match the name the server
                // reads.
                body.addFormDataPart("SubscriptonsId", subscriptionsID);
                body.addFormDataPart("TokenPurchase", tokenPurchase);
                MultipartBody mbody = body.build();
                // Making a request to url and getting response
                String jsonStr = sh.makeServiceCall(URL_ADD_INFO_SUBSCRIPTION + ACCESS_TOKEN, 2,
                        mbody);

                if (jsonStr != null) {
                    try {
                        JSONObject responseObj = new JSONObject(jsonStr);
                        //En Success va un 1 o un 0, dependiendo si ha ido bien o mal
                        int responseSuccess = responseObj.getInt("Success");
                        // Only 1 maps to true; the listener gets false for 0 or any other value.
                        if (responseSuccess == 1) {
                            return true;
                        } else {
                            return false;
                        }
                    } catch (JSONException e) {
                        Utils.logE("Error JSON Exception", e.toString());
                        return null;
                    }
                } else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Boolean isInserted) {
                if (listener != null) {
                    // onInfoSubscriptionInserted must handle null as well as true and false.
                    listener.onInfoSubscriptionInserted(isInserted);
                }
            }
        };
        asyncTask.execute();
    }

    //------------------ Actualizar tipo usuario -------------------
    public void updateTypeUser(final String idUser, final int typeUser, final OnUpdateTypeUserListener listener) {
        // Changes the user's account type on the server and reports whether it was accepted,
        // returning the requested type with the result so the listener can apply it locally.
        // Results: true for Success 1, false for other values, null for no reply or unparsable
        // JSON.
        AsyncTask<String, Void, Boolean> asyncTask = new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... urls) {
                // Creating service handler class instance
                ServiceHandler sh = new ServiceHandler();
                // Making a request to url and getting response
                MultipartBody.Builder body = new MultipartBody.Builder();
                body.setType(MultipartBody.FORM);
                body.addFormDataPart("IDUser", idUser);
                // The int is sent as text, so a type of 2 becomes "2".
                body.addFormDataPart("Type_User", typeUser + "");
                MultipartBody mbody = body.build();
                // Making a request to url and getting response
                String jsonStr = sh.makeServiceCall(URL_UPDATE_TYPE_USER + ACCESS_TOKEN, 2,
                        mbody);

                Utils.logE("Response: Updateuser", "> " + jsonStr);


                if (jsonStr != null) {
                    try {
                        JSONObject responseObj = new JSONObject(jsonStr);
                        //En Success va un 1 o un 0, dependiendo si ha ido bien o mal
                        int responseSuccess = responseObj.getInt("Success");
                        // Only 1 counts as updated; the local user type should change only when
                        // isUpdated is true.
                        if (responseSuccess == 1) {
                            return true;
                        } else {
                            return false;
                        }
                    } catch (JSONException e) {
                        Utils.logE("Error JSON Exception", e.toString());
                        return null;
                    }
                } else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Boolean isUpdated) {
                if (listener != null) {
                    // typeUser is the requested value from the arguments, not one read back from
                    // the server.
                    listener.onTypeUserUpdated(isUpdated, typeUser);
                }
            }
        };
        asyncTask.execute();

    }

    //--- Descargar los datos del usuario logeado -----------------------
    public void getDataMeUser(final ObjectUser user, final String accessToken,
                              final OnDataUserUpdatedListener listener) {

        // Fetches the signed-in profile with the given token and copies each present field into
        // the ObjectUser passed in, returning that same object. Each key is read in its own try,
        // so a missing key skips only that field and leaves the previous value in place.
        AsyncTask<String, Void, ObjectUser> asyncTask = new AsyncTask<String, Void, ObjectUser>() {
            @Override
            protected ObjectUser doInBackground(String... urls) {
                // Creating service handler class instance
                ServiceHandler sh = new ServiceHandler();
                // Making a request to url and getting response
                String jsonStr = sh.makeServiceCall(URL_GET_ME_DATA_TOKEN + "?access_token=" + accessToken, 1,
                        null);

                // The response carries the user's password, so only its presence is logged
                Utils.logE("Response Me User: ", "> " + (jsonStr != null));
                // With no reply, or unparsable JSON caught below, the user comes back unchanged,
                // so the listener cannot tell failure from a profile identical to the one already
                // held.
                if (jsonStr != null) {
                    try {
                        JSONObject mainObj = new JSONObject(jsonStr);

                        try {
                            String data = mainObj.getString("UserName");
                            if (!Utils.isStringNullOrEmpty(data)) {
                                // Logs the account user name in plain text on every successful
                                // read.
                                Utils.logE(TAG, "Nombre " + data);
                                user.setUserName(data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            String data = mainObj.getString("Name");
                            if (!Utils.isStringNullOrEmpty(data)) {
                                user.setName(data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            String data = mainObj.getString("LastName");
                            if (!Utils.isStringNullOrEmpty(data)) {
                                user.setLastName(data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            String data = mainObj.getString("Email");
                            if (!Utils.isStringNullOrEmpty(data)) {
                                user.setEmail(data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            String data = mainObj.getString("PassW");
                            if (!Utils.isStringNullOrEmpty(data)) {
                                user.setPass(data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            String data = mainObj.getString("Telephone");
                            if (!Utils.isStringNullOrEmpty(data)) {
                                user.setPhone(data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            String data = mainObj.getString("Street");
                            if (!Utils.isStringNullOrEmpty(data)) {
                                user.setStreet(data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            String data = mainObj.getString("StreetOtherData");
                            if (!Utils.isStringNullOrEmpty(data)) {
                                user.setAddressAditionalInformation(data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            String data = mainObj.getString("City");
                            if (!Utils.isStringNullOrEmpty(data)) {
                                user.setCity(data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            String data = mainObj.getString("ZipCode");
                            if (!Utils.isStringNullOrEmpty(data)) {
                                user.setZipCode(data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // The State key fills the province property; the next block reads and
                            // sets the same key again, with the same result.
                            String data = mainObj.getString("State");
                            if (!Utils.isStringNullOrEmpty(data)) {
                                user.setProvince(data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            String data = mainObj.getString("State");
                            if (!Utils.isStringNullOrEmpty(data)) {
                                user.setProvince(data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // The shipping country key, CountryShip, fills the user's country.
                            String data = mainObj.getString("CountryShip");
                            if (!Utils.isStringNullOrEmpty(data)) {
                                user.setCountry(data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            String data = mainObj.getString("LanguageCode");
                            if (!Utils.isStringNullOrEmpty(data)) {
                                // Keeps only the part after the underscore as the country code:
                                // "es_ES" becomes "ES". A value without an underscore, such as
                                // "es", is stored as it stands.
                                if (data.contains("_")) {
                                    String countryLang[] = data.split("_");
                                    try {
                                        // For "es_" the split drops the trailing empty piece and
                                        // returns only "es", so index 1 throws; the empty catch
                                        // keeps data as "es_", which is then stored.
                                        data = countryLang[1];
                                    } catch (Exception e) {
                                    }
                                }
                                Utils.logE(TAG, "Country code: " + data);
                                user.setCountryCode(data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            int data = mainObj.getInt("Rol");
                            // Only a positive role replaces the user's type; 0 or a negative value
                            // leaves the current type in place.
                            if (data > 0) {
                                user.setTypeUser(data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } catch (JSONException e) {
                        // An unparsable reply is logged and the user is still returned, so the
                        // listener is called in every case.
                        Utils.logE("Error JSON Exception", e.toString());
                    }
                } else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                }
                // Returns the caller's own instance, already updated on the worker thread.
                return user;
            }

            @Override
            protected void onPostExecute(ObjectUser userDownloaded) {
                if (listener != null) {
                    // The second argument is always -1 here and is not derived from the reply.
                    listener.onUserUpdated(userDownloaded, -1);
                }
            }
        };
        // As with every method here, the task must be started from the UI thread and the passed
        // user must not be changed until onUserUpdated runs.
        asyncTask.execute();
    }

}
