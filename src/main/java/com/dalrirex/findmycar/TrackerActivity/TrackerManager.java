/*
 * Wraps the server's tracker endpoints. Each public method builds a request, sends it through
 * ServiceHandler.makeServiceCall inside a one-shot AsyncTask, parses the JSON reply in
 * doInBackground and passes the outcome to a listener from onPostExecute. Every reply is expected
 * to hold an integer Success field. That status reaches the listener next to a result typed
 * Object, which the caller casts to the list, Integer, String or Boolean the method produces. Each
 * URL gets the ACCESS_TOKEN query string that the constructor picks once. Per-call status and
 * refresh time live in one-element arrays local to each call, not in fields.
 */
package com.dalrirex.findmycar.TrackerActivity;

import android.os.AsyncTask;

import com.dalrirex.findmycar.DownloadManager;
import com.dalrirex.findmycar.TrackerActivity.interfaces.OnTrackersDownloadedListener;
import com.dalrirex.findmycar.TrackerActivity.objects.BatteryInfoTracker;
import com.dalrirex.findmycar.TrackerActivity.objects.ObjectDeviceTracker;
import com.dalrirex.findmycar.TrackerActivity.objects.ObjectRoute;
import com.dalrirex.findmycar.TrackerActivity.objects.ObjectRouteEnd;
import com.dalrirex.findmycar.TrackerActivity.objects.ObjectRouteStart;
import com.dalrirex.findmycar.TrackerActivity.objects.ObjectTracker;
import com.dalrirex.findmycar.TrackerActivity.objects.StatusTracker;
import com.dalrirex.findmycar.Util.Consts;
import com.dalrirex.findmycar.Util.ServiceHandler;
import com.dalrirex.findmycar.Util.Utils;
import com.dalrirex.findmycar.interfaces.OnObjectsDownloadedListener;

import java.util.ArrayList;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public method ends in AsyncTask.execute, which Android requires on the main thread, and the
 * listener is then called back on that thread with whatever doInBackground returned.
 */
public class TrackerManager {
    /**
     * Built from the runtime class, so the anonymous AsyncTask subclasses below, which read this
     * outer field, log under this class's simple name too.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Reply keys shared by the parsers: Success holds the integer status, Result the payload, and
     * ItemsCount and Items appear in the flat list replies of the list and test endpoints.
     */
    private String TAG_SUCESS = "Success";
    private String TAG_RESULT = "Result";
    private String TAG_TOTAL_ITEMS = "ItemsCount";
    private String TAG_ITEMS = "Items";
    /**
     * URLs are joined to DownloadManager.URL_SERVER_ROOT when the instance is created. Only this
     * one ends with a slash, because getMeDevices puts the user id after it before the token
     * query. Every other URL gets ACCESS_TOKEN appended directly.
     */
    private String URL_GET_TRACKERS = DownloadManager.URL_SERVER_ROOT + "trackers/list/";
    private String URL_GET_LOCATIONS = DownloadManager.URL_SERVER_ROOT + "trackers/location";
    /**
     * The two test endpoints answer with a flat Result.Items array and capitalized keys, read by
     * getLocationsOfDevicesTest and getRouteOfDevicesTest. The plain endpoints nest their data
     * under Result.data.units with lowercase keys.
     */
    private String URL_GET_LOCATIONS_TEST = DownloadManager.URL_SERVER_ROOT + "trackers/locationtest";
    private String URL_GET_ROUTES = DownloadManager.URL_SERVER_ROOT + "trackers/routes";
    private String URL_GET_ROUTES_TEST = DownloadManager.URL_SERVER_ROOT + "trackers/routestest";
    private String URL_CHECK_PAYMENT = DownloadManager.URL_SERVER_ROOT + "trackers/checkpayment";
    private String URL_ADD_USER_TO_TRACKER = DownloadManager.URL_SERVER_ROOT + "trackers/add/user";
    private String URL_CHECK_MORE_USER_INSERTED = DownloadManager.URL_SERVER_ROOT + "trackers/user/check";
    private String URL_REQUEST_VALIDATION_CODE = DownloadManager.URL_SERVER_ROOT + "trackers/user/send/code";
    private String URL_CHECK_VALIDATION_CODE = DownloadManager.URL_SERVER_ROOT + "trackers/user/check/code";
    /**
     * Starts with a question mark, so it must be the first and only query part of every URL it is
     * appended to. The public token is the default until the constructor finds a user token.
     */
    private String ACCESS_TOKEN = "?access_token=" + Consts.ACCESS_TOKEN_PUBLIC;;

    /**
     * The token choice happens once, here. If Consts.ACCESS_TOKEN_USER is set or changed after
     * construction, this instance keeps sending the older token, so a new TrackerManager is needed
     * to pick up the change.
     */
    public TrackerManager(){
        if(!Utils.isStringNullOrEmpty(Consts.ACCESS_TOKEN_USER)){
            ACCESS_TOKEN = "?access_token=" + Consts.ACCESS_TOKEN_USER;
        }
    }

    /**
     * Fetches the trackers owned by idUser. The listener gets a list of ObjectDeviceTracker (or
     * null), the Success status, and the smallest TimeToRefresh seen, capped at 30.
     */
    public void getMeDevices(final String idUser, final OnTrackersDownloadedListener listener){
        // One-element arrays let the anonymous task write values that outlive doInBackground,
        // since captured locals must be effectively final. Status stays 0 when no reply arrives or
        // Success can't be read, and the refresh time starts at its cap of 30.
        final int finalStatus[] = {0};
        final int finalTime[] = {30};
        new AsyncTask<String, Void, Object>() {
            @Override
            protected Object doInBackground(String... strings) {
                ArrayList<ObjectDeviceTracker> deviceTrackers = new ArrayList<>();
                ServiceHandler sh = new ServiceHandler();
                // Mode 1 with a null body. Here the user id becomes a path segment, giving
                // trackers/list/<idUser>?access_token=..., while the log line below prints the URL
                // without the token part.
                String jsonStr = sh.makeServiceCall(URL_GET_TRACKERS + idUser + ACCESS_TOKEN, 1, null);
                Utils.logE(TAG, "URL :  " + URL_GET_TRACKERS + idUser);
                Utils.logE("Response: Trackers:", "> " + jsonStr);

                // A null reply skips all parsing: the task returns null and the listener sees
                // status 0 and time 30.
                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        // Success is read before anything else. If it is missing or not a number,
                        // the outer catch logs it and the method ends with null and status 0.
                        finalStatus[0] = jsonObj.getInt(TAG_SUCESS);
                        // Any status other than 1 returns null at once. The listener still gets
                        // that status, so callers can tell a server refusal from a transport
                        // failure, which leaves 0.
                        if (finalStatus[0] != 1) {
                            return null;
                        }
                        JSONObject jResult = jsonObj.getJSONObject(TAG_RESULT);
                        JSONArray listTrackers = null;
                        // A missing Result object or Items array throws to the outer catch. The
                        // whole call then yields null even though the status is already 1.
                        listTrackers = jResult.getJSONArray(TAG_ITEMS);
                        for (int i = 0; i < listTrackers.length(); i++) {
                            JSONObject tracker = listTrackers.getJSONObject(i);
                            ObjectDeviceTracker objectDeviceTracker = new ObjectDeviceTracker();
                            // Only a missing ID marks the entry bad. A missing ModelDevice or
                            // TimeToRefresh is logged and the tracker is kept with those fields
                            // unset.
                            boolean hasError = false;
                            try {
                                String id = tracker.getString("ID");
                                // An ID that is present but empty throws nothing, so the tracker
                                // is still added, just without setIdBusinessTracker having been
                                // called.
                                if (!Utils.isStringNullOrEmpty(id)) {
                                    objectDeviceTracker.setIdBusinessTracker(id);
                                }
                            } catch (JSONException e) {
                                hasError = true;
                                e.printStackTrace();
                            }
                            try {
                                String modelDevice = tracker.getString("ModelDevice");
                                if (!Utils.isStringNullOrEmpty(modelDevice)) {
                                    objectDeviceTracker.setModelDevice(modelDevice);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                // The shortest refresh interval wins, bounded above by the
                                // starting 30. For TimeToRefresh values 60, 20 and 45, finalTime
                                // goes 30, 20, 20. If every value exceeds 30 it stays 30. Entries
                                // later dropped for a missing ID still take part in this minimum,
                                // since it runs before the hasError check.
                                int timeRefresh = tracker.getInt("TimeToRefresh");
                                objectDeviceTracker.setTimeToRefresh(timeRefresh);
                                if (timeRefresh <= finalTime[0]) {
                                    finalTime[0] = timeRefresh;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (!hasError) {
                                deviceTrackers.add(objectDeviceTracker);
                            }
                        }
                        // Success with an empty Items array returns an empty list rather than
                        // null, so callers must handle both.
                        return deviceTrackers;
                    } catch (JSONException e) {
                        Utils.logE("Error JSON Exception", e.toString());
                    }
                } else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Without a listener the request still runs and its result is discarded.
                if (listener != null) {
                    listener.onTrackersDownloaded(result, finalStatus[0], finalTime[0]);
                }
            }
        }.execute();
    }

    /**
     * Fetches the latest positions from the test endpoint for the given device ids. The listener
     * gets a list of ObjectTracker or null, plus the Success status.
     */
    public void getLocationsOfDevicesTest(final ArrayList<String> arrayIdDevices, final OnObjectsDownloadedListener listener){
        final int finalStatus[] = {0};
        new AsyncTask<String, Void, Object>() {
            @Override
            protected Object doInBackground(String... strings) {
                ArrayList<ObjectTracker> trackerArrayList = new ArrayList<>();
                ServiceHandler sh = new ServiceHandler();
                // Making a request to url and getting response
                MultipartBody.Builder multibuilder = new MultipartBody.Builder()
                        .addFormDataPart("NoDelete", "")
                        .setType(MultipartBody.FORM);
                // The form always carries a NoDelete part, so it has at least one field even when
                // the id list is null or empty. Each id becomes its own IDsDevices[] part, in list
                // order.
                if(arrayIdDevices != null) {
                    for (String value : arrayIdDevices) {
                        multibuilder.addFormDataPart("IDsDevices[]", value);
                    }
                }
                MultipartBody requestBody = multibuilder.build();
                // Mode 2 with the multipart body. A null reply leaves status 0 and yields null.
                String jsonStr = sh.makeServiceCall(URL_GET_LOCATIONS_TEST + ACCESS_TOKEN, 2, requestBody);

                Utils.logE("Response: Location:", "> " + jsonStr);
                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        finalStatus[0] = jsonObj.getInt(TAG_SUCESS);
                        // As in getMeDevices, a status other than 1 yields null with that status
                        // delivered to the listener.
                        if(finalStatus[0] != 1){
                            return null;
                        }
                        JSONObject jResult = jsonObj.getJSONObject(TAG_RESULT);
                        // The count is read only to require it: a missing ItemsCount throws and
                        // sends the whole reply to the outer catch, giving null with status 1.
                        jResult.getInt(TAG_TOTAL_ITEMS);
                        JSONArray listDevices = jResult.getJSONArray("Items");
                        // The length check only guards the loop. An empty Items array still
                        // returns the empty list at the end.
                        if (listDevices.length() > 0){
                            for (int i = 0; i<listDevices.length(); i++){
                                JSONObject c = listDevices.getJSONObject(i);
                                ObjectTracker auxLocation = new ObjectTracker();
                                // IDDevice, Imei, Latitude, Longitude, DateTime and the State
                                // object are required. Losing any of them drops this device, while
                                // Speed and the fields inside State are optional.
                                boolean hasError = false;
                                try {
                                    String id = c.getString("IDDevice");
                                    if (!Utils.isStringNullOrEmpty(id)){
                                        auxLocation.setId(id);
                                    }
                                }catch (JSONException e){
                                    hasError = true;
                                    e.printStackTrace();
                                }
                                try {
                                    // The Imei value fills both the label here and the name just
                                    // below, so a device with no Imei is flagged twice with the
                                    // same effect.
                                    String label = c.getString("Imei");
                                    if (!Utils.isStringNullOrEmpty(label)){
                                        auxLocation.setLabel(label);
                                    }
                                }catch (JSONException e){
                                    hasError = true;
                                    e.printStackTrace();
                                }
                                try {
                                    String name = c.getString("Imei");
                                    if (!Utils.isStringNullOrEmpty(name)){
                                        auxLocation.setName(name);
                                    }
                                }catch (JSONException e){
                                    hasError = true;
                                    e.printStackTrace();
                                }
                                try {
                                    double latitude = c.getDouble("Latitude");
                                    auxLocation.setLatitude(latitude);
                                }catch (JSONException e){
                                    hasError = true;
                                    e.printStackTrace();
                                }
                                try {
                                    double longitude = c.getDouble("Longitude");
                                    auxLocation.setLongitude(longitude);
                                }catch (JSONException e){
                                    hasError = true;
                                    e.printStackTrace();
                                }
                                try {
                                    // Speed is optional: a missing or non-numeric value is logged
                                    // and the tracker keeps whatever default ObjectTracker has.
                                    Double speed = c.getDouble("Speed");
                                    auxLocation.setSpeed(speed);
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                                try {
                                    String dateTime = c.getString("DateTime");
                                    if (!Utils.isStringNullOrEmpty(dateTime)){
                                        auxLocation.setDateLastUpdate(dateTime);
                                    }
                                }catch (JSONException e){
                                    hasError = true;
                                    e.printStackTrace();
                                }
                                try {
                                    // Status, Start and Duration inside State are each optional.
                                    // The StatusTracker is attached whenever the State object
                                    // exists, even if all three are missing.
                                    JSONObject state = c.getJSONObject("State");
                                    StatusTracker statusTracker = new StatusTracker();
                                    try {
                                        String status = state.getString("Status");
                                        if (!Utils.isStringNullOrEmpty(status)){
                                            statusTracker.setName(status);
                                        }
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    try {
                                        String start = state.getString("Start");
                                        if (!Utils.isStringNullOrEmpty(start)){
                                            statusTracker.setDateStart(start);
                                        }
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    try {
                                        long duration = state.getLong("Duration");
                                        statusTracker.setDuration(duration);
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    auxLocation.setState(statusTracker);
                                }catch (JSONException e){
                                    hasError = true;
                                    e.printStackTrace();
                                }
                                // Each device is parsed on its own, so one malformed entry is left
                                // out without affecting the others.
                                if (!hasError){
                                    trackerArrayList.add(auxLocation);
                                }
                            }
                        }
                        return trackerArrayList;
                    } catch (JSONException e) {
                        Utils.logE("Error JSON Exception", e.toString());
                    }
                } else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                }
                // Reached after a null reply or a JSONException above the per-device level.
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // The result is delivered as Object, so callers cast it to ArrayList of
                // ObjectTracker after checking for null and status 1.
                if (listener != null) {
                    listener.onObjectsDownloaded(result, finalStatus[0]);
                }
            }
        }.execute();
    }

    /**
     * Fetches the latest positions, states and battery levels of the given devices from the live
     * endpoint. The listener gets a list of ObjectTracker or null, plus the status.
     */
    public void getLocationsOfDevices(final ArrayList<String> arrayIdDevices, final OnObjectsDownloadedListener listener){
        final int finalStatus[] = {0};
        new AsyncTask<String, Void, Object>() {
            @Override
            protected Object doInBackground(String... strings) {
                ArrayList<ObjectTracker> trackerArrayList = new ArrayList<>();
                ServiceHandler sh = new ServiceHandler();
                // Making a request to url and getting response
                MultipartBody.Builder multibuilder = new MultipartBody.Builder()
                        .addFormDataPart("NoDelete", "")
                        .setType(MultipartBody.FORM);
                if(arrayIdDevices != null) {
                    for (String value : arrayIdDevices) {
                        multibuilder.addFormDataPart("IDsDevices[]", value);
                    }
                }
                MultipartBody requestBody = multibuilder.build();
                // The encoded body is logged before sending. bodyToString is called on the same
                // requestBody that is then passed to makeServiceCall.
                Utils.logE(TAG, "Enviado: " + sh.bodyToString(requestBody));
                String jsonStr = sh.makeServiceCall(URL_GET_LOCATIONS + ACCESS_TOKEN, 2, requestBody);

                Utils.logE("Response: Location:", "> " + jsonStr);
                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        finalStatus[0] = jsonObj.getInt(TAG_SUCESS);
                        if(finalStatus[0] != 1){
                            return null;
                        }
                        JSONObject jResult = jsonObj.getJSONObject(TAG_RESULT);
                        // Units sit under Result.data.units. A missing data object or units array
                        // throws to the outer catch and the call yields null with status 1.
                        JSONArray listDevices = jResult.getJSONObject("data").getJSONArray("units");
                            // Unlike the test variant there is no length guard, and an empty units
                            // array simply skips the loop and returns an empty list.
                            for (int i = 0; i<listDevices.length(); i++){
                                JSONObject c = listDevices.getJSONObject(i);
                                ObjectTracker auxLocation = new ObjectTracker();
                                // Required fields here are unit_id, box_id, country_code, label,
                                // number, lat, lng, last_update, and the state and movement_state
                                // objects. Missing speed or battery data never drops a unit.
                                boolean hasError = false;
                                try {
                                    String id = c.getString("unit_id");
                                    if (!Utils.isStringNullOrEmpty(id)){
                                        auxLocation.setId(id);
                                    }
                                }catch (JSONException e){
                                    hasError = true;
                                    e.printStackTrace();
                                }
                                try {
                                    String boxId = c.getString("box_id");
                                    if (!Utils.isStringNullOrEmpty(boxId)){
                                        auxLocation.setBoxId(boxId);
                                    }
                                }catch (JSONException e){
                                    hasError = true;
                                    e.printStackTrace();
                                }

                                try {
                                    String countryCode = c.getString("country_code");
                                    if (!Utils.isStringNullOrEmpty(countryCode)){
                                        auxLocation.setCountryCode(countryCode);
                                    }
                                }catch (JSONException e){
                                    hasError = true;
                                    e.printStackTrace();
                                }

                                try {
                                    String label = c.getString("label");
                                    if (!Utils.isStringNullOrEmpty(label)){
                                        auxLocation.setLabel(label);
                                    }
                                }catch (JSONException e){
                                    hasError = true;
                                    e.printStackTrace();
                                }
                                try {
                                    // The server's number field, not label, becomes the tracker's
                                    // name, and label is stored separately above.
                                    String name = c.getString("number");
                                    if (!Utils.isStringNullOrEmpty(name)){
                                        auxLocation.setName(name);
                                    }
                                }catch (JSONException e){
                                    hasError = true;
                                    e.printStackTrace();
                                }
                                try {
                                    double latitude = c.getDouble("lat");
                                    auxLocation.setLatitude(latitude);
                                }catch (JSONException e){
                                    hasError = true;
                                    e.printStackTrace();
                                }
                                try {
                                    double longitude = c.getDouble("lng");
                                    auxLocation.setLongitude(longitude);
                                }catch (JSONException e){
                                    hasError = true;
                                    e.printStackTrace();
                                }
                                try {
                                    // Speed is optional: a missing key throws into the catch below
                                    // and the unit is still kept.
                                    Double speed = c.getDouble("speed");
                                    if(speed != null) {
                                        auxLocation.setSpeed(speed);
                                    }
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                                try {
                                    String dateTime = c.getString("last_update");
                                    if (!Utils.isStringNullOrEmpty(dateTime)){
                                        auxLocation.setDateLastUpdate(dateTime);
                                    }
                                }catch (JSONException e){
                                    hasError = true;
                                    e.printStackTrace();
                                }
                                // The state object is parsed into a StatusTracker whose name,
                                // start and duration are each optional. Its absence drops the
                                // unit.
                                try {
                                    JSONObject state = c.getJSONObject("state");
                                    StatusTracker statusTracker = new StatusTracker();
                                    try {
                                        String status = state.getString("name");
                                        if (!Utils.isStringNullOrEmpty(status)){
                                            statusTracker.setName(status);
                                        }
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    try {
                                        String start = state.getString("start");
                                        if (!Utils.isStringNullOrEmpty(start)){
                                            statusTracker.setDateStart(start);
                                        }
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    try {
                                        long duration = state.getLong("duration");
                                        statusTracker.setDuration(duration);
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    auxLocation.setState(statusTracker);
                                }catch (JSONException e){
                                    hasError = true;
                                    e.printStackTrace();
                                }
                                // movement_state has the same shape as state, with keys name,
                                // start and duration, and is stored separately through
                                // setMovementState. Its absence also drops the unit.
                                try {
                                    JSONObject state = c.getJSONObject("movement_state");
                                    StatusTracker statusTracker = new StatusTracker();
                                    try {
                                        String status = state.getString("name");
                                        if (!Utils.isStringNullOrEmpty(status)){
                                            statusTracker.setName(status);
                                        }
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    try {
                                        String start = state.getString("start");
                                        if (!Utils.isStringNullOrEmpty(start)){
                                            statusTracker.setDateStart(start);
                                        }
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    try {
                                        long duration = state.getLong("duration");
                                        statusTracker.setDuration(duration);
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    auxLocation.setMovementState(statusTracker);
                                }catch (JSONException e){
                                    hasError = true;
                                    e.printStackTrace();
                                }

                                try {
                                    // Two spellings are accepted, one with a trailing space. When
                                    // both are present the spaced key is read, and when neither is
                                    // present no battery info is attached.
                                    if(c.has("battery_percentage ") || c.has("battery_percentage")) {
                                        JSONObject batteryPercentage = c.has("battery_percentage ") ? c.getJSONObject("battery_percentage ") : c.getJSONObject("battery_percentage");
                                        BatteryInfoTracker batteryInfoTracker = new BatteryInfoTracker();
                                        try {
                                            String date = batteryPercentage.getString("gmt");
                                            if (!Utils.isStringNullOrEmpty(date)) {
                                                batteryInfoTracker.setDate(date);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            // The value field gives the percentage. A missing or
                                            // non-numeric value leaves the percentage unset, but
                                            // the BatteryInfoTracker is still attached with its
                                            // date if gmt was there.
                                            Double percentage = batteryPercentage.getDouble("value");
                                            if (percentage != null) {
                                                batteryInfoTracker.setPercentage(percentage);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // state is read again here for its optional debug_info
                                        // block. Keys are checked with has, so a unit without
                                        // debug data keeps the value percentage.
                                        if(c.has("state")){
                                            JSONObject state = c.getJSONObject("state");
                                            if(state.has("debug_info")){
                                                JSONObject debugInfo = state.getJSONObject("debug_info");
                                                // A powered-off device reports its last battery level in the debug data
                                                try {
                                                    String msg = debugInfo.getString("msg");
                                                    // The message is compared ignoring case, so POWEROFF
                                                    // in any case matches. When data.battery exists it
                                                    // replaces the percentage from value: value 80 with
                                                    // a POWEROFF battery of 35 ends as 35. A missing msg
                                                    // throws into the catch below and keeps the earlier
                                                    // value.
                                                    if(msg.equalsIgnoreCase("POWEROFF")){
                                                        if(debugInfo.has("data")){
                                                            JSONObject dataDebug = debugInfo.getJSONObject("data");
                                                            if(dataDebug.has("battery")) {
                                                                Double percentage = dataDebug.getDouble("battery");
                                                                batteryInfoTracker.setPercentage(percentage);
                                                            }
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        // Reached only if no exception escaped the battery block.
                                        // For example, a state that is not an object at this point
                                        // jumps to the outer catch, and the unit is then kept
                                        // without battery info.
                                        auxLocation.setBatteryInfo(batteryInfoTracker);
                                    }
                                } catch (JSONException e){
                                    e.printStackTrace();
                                }
                                if (!hasError){
                                    trackerArrayList.add(auxLocation);
                                }
                            }
                        // Units with any required field missing are left out, so the list can be
                        // shorter than units, or empty.
                        return trackerArrayList;
                    } catch (JSONException e) {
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
                    listener.onObjectsDownloaded(result, finalStatus[0]);
                }
            }
        }.execute();
    }

    /**
     * Fetches the routes driven by the given devices between dateTimeFrom and dateTimeTo, passed
     * as form strings in whatever format the caller supplies. The listener gets a flat list of
     * ObjectRoute or null, plus the status.
     */
    public void getRouteOfDevices(final ArrayList<String> arrayIdDevices, final String dateTimeFrom, final String dateTimeTo, final OnObjectsDownloadedListener listener){
        final int finalStatus[] = {0};
        new AsyncTask<String, Void, Object>() {
            @Override
            protected Object doInBackground(String... strings) {
                ArrayList<ObjectRoute> routesObjectArrayList = new ArrayList<>();
                ServiceHandler sh = new ServiceHandler();
                // Making a request to url and getting response
                MultipartBody.Builder multibuilder = new MultipartBody.Builder()
                        .addFormDataPart("FromDateTime", dateTimeFrom)
                        .addFormDataPart("ToDateTime", dateTimeTo)
                        .setType(MultipartBody.FORM);
                // Device ids go out under IDDevices[], not the IDsDevices[] key used by the
                // location requests.
                if(arrayIdDevices != null) {
                    for (String value : arrayIdDevices) {
                        multibuilder.addFormDataPart("IDDevices[]", value);
                    }
                }
                MultipartBody requestBody = multibuilder.build();
                Utils.logE(TAG, "Enviado: " + sh.bodyToString(requestBody));
                String jsonStr = sh.makeServiceCall(URL_GET_ROUTES + ACCESS_TOKEN, 2, requestBody);

                Utils.logE("Response: Routes:", "> " + jsonStr);
                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        finalStatus[0] = jsonObj.getInt(TAG_SUCESS);
                        if(finalStatus[0] != 1){
                            return null;
                        }
                        JSONObject jResult = jsonObj.getJSONObject(TAG_RESULT);
                        // Routes are nested per unit under Result.data.units. A missing data
                        // object or units array throws to the outer catch and yields null.
                        JSONArray listRoutes = jResult.getJSONObject("data").getJSONArray("units");
                        for (int i = 0; i<listRoutes.length(); i++){
                            JSONObject c = listRoutes.getJSONObject(i);
                            // Each unit must carry a routes array. One unit without it throws out
                            // of both loops and the whole call yields null, not just that unit's
                            // routes.
                            JSONArray listRoutesOfUnit = c.getJSONArray("routes");
                            // Routes of all units are appended to one list in unit order, and no
                            // unit field is copied into the route. Two units with three and two
                            // valid routes give a five-element list.
                            for (int j = 0; j<listRoutesOfUnit.length(); j++){
                                JSONObject r = listRoutesOfUnit.getJSONObject(j);
                                ObjectRoute auxRoute = new ObjectRoute();
                                // route_id, type and the start object are required. The end object
                                // and the speed, polyline and distance fields are optional.
                                boolean hasError = false;
                                try {
                                    String id = r.getString("route_id");
                                    if (!Utils.isStringNullOrEmpty(id)){
                                        auxRoute.setId(id);
                                    }
                                }catch (JSONException e){
                                    hasError = true;
                                    e.printStackTrace();
                                }

                                try {
                                    String type = r.getString("type");
                                    if (!Utils.isStringNullOrEmpty(type)){
                                        auxRoute.setType(type);
                                    }
                                }catch (JSONException e){
                                    hasError = true;
                                    e.printStackTrace();
                                }

                                // Inside start, time, address, lat and lng are each optional. The
                                // ObjectRouteStart is attached as soon as the start object exists.
                                try {
                                    JSONObject start = r.getJSONObject("start");
                                    ObjectRouteStart objectRouteStart = new ObjectRouteStart();
                                    try {
                                        String startDateTime = start.getString("time");
                                        if (!Utils.isStringNullOrEmpty(startDateTime)){
                                            objectRouteStart.setDateTime(startDateTime);
                                        }
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    try {
                                        String startAddress = start.getString("address");
                                        if (!Utils.isStringNullOrEmpty(startAddress)){
                                            objectRouteStart.setAddress(startAddress);
                                        }
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    try {
                                        objectRouteStart.setLat(start.getDouble("lat"));
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    try {
                                        objectRouteStart.setLng(start.getDouble("lng"));
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    auxRoute.setStart(objectRouteStart);
                                }catch (JSONException e){
                                    hasError = true;
                                    e.printStackTrace();
                                }

                                // end is parsed like start, but its catch doesn't set hasError, so
                                // a route with no end is kept without an ObjectRouteEnd.
                                try {
                                    JSONObject end = r.getJSONObject("end");
                                    ObjectRouteEnd objectRouteEnd = new ObjectRouteEnd();
                                    try {
                                        String endDateTime = end.getString("time");
                                        if (!Utils.isStringNullOrEmpty(endDateTime)){
                                            objectRouteEnd.setDateTime(endDateTime);
                                        }
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    try {
                                        String endAddress = end.getString("address");
                                        if (!Utils.isStringNullOrEmpty(endAddress)){
                                            objectRouteEnd.setAddress(endAddress);
                                        }
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    try {
                                        objectRouteEnd.setLat(end.getDouble("lat"));
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    try {
                                        objectRouteEnd.setLng(end.getDouble("lng"));
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    auxRoute.setEnd(objectRouteEnd);
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                                // avg_speed, max_speed and distance are read as doubles. Each
                                // missing one is logged and the route keeps the ObjectRoute
                                // default for that field.
                                try {
                                    auxRoute.setAvgSpeed(r.getDouble("avg_speed"));
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                                try {
                                    auxRoute.setMaxSpeed(r.getDouble("max_speed"));
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                                try {
                                    // The polyline string is stored as received. An empty one
                                    // leaves setPolyline uncalled.
                                    String polyline = r.getString("polyline");
                                    if (!Utils.isStringNullOrEmpty(polyline)){
                                        auxRoute.setPolyline(polyline);
                                    }
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                                try {
                                    auxRoute.setDistance(r.getDouble("distance"));
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                                if (!hasError){
                                    routesObjectArrayList.add(auxRoute);
                                }
                            }
                        }
                        // Success with no routes in range returns an empty list rather than null.
                        return routesObjectArrayList;
                    } catch (JSONException e) {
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
                    listener.onObjectsDownloaded(result, finalStatus[0]);
                }
            }
        }.execute();
    }


    /**
     * Same route request as getRouteOfDevices, sent to the test endpoint. Its reply is a flat
     * Result.Items array of routes with capitalized keys.
     */
    public void getRouteOfDevicesTest(final ArrayList<String> arrayIdDevices, final String dateTimeFrom, final String dateTimeTo, final OnObjectsDownloadedListener listener){
        final int finalStatus[] = {0};
        new AsyncTask<String, Void, Object>() {
            @Override
            protected Object doInBackground(String... strings) {
                ArrayList<ObjectRoute> routesObjectArrayList = new ArrayList<>();
                ServiceHandler sh = new ServiceHandler();
                // Making a request to url and getting response
                MultipartBody.Builder multibuilder = new MultipartBody.Builder()
                        .addFormDataPart("FromDateTime", dateTimeFrom)
                        .addFormDataPart("ToDateTime", dateTimeTo)
                        .setType(MultipartBody.FORM);
                if(arrayIdDevices != null) {
                    for (String value : arrayIdDevices) {
                        multibuilder.addFormDataPart("IDDevices[]", value);
                    }
                }
                MultipartBody requestBody = multibuilder.build();
                Utils.logE(TAG, "Enviado: " + sh.bodyToString(requestBody));
                String jsonStr = sh.makeServiceCall(URL_GET_ROUTES_TEST + ACCESS_TOKEN, 2, requestBody);

                Utils.logE("Response: Routes:", "> " + jsonStr);
                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        finalStatus[0] = jsonObj.getInt(TAG_SUCESS);
                        if(finalStatus[0] != 1){
                            return null;
                        }
                        JSONObject jResult = jsonObj.getJSONObject(TAG_RESULT);
                        // ItemsCount is read only to require it: a missing count throws to the
                        // outer catch and gives null even with status 1.
                        jResult.getInt(TAG_TOTAL_ITEMS);
                        JSONArray listRoutes = jResult.getJSONArray("Items");
                        if (listRoutes.length() > 0){
                            for (int i = 0; i<listRoutes.length(); i++){
                                JSONObject r = listRoutes.getJSONObject(i);
                                ObjectRoute auxRoute = new ObjectRoute();
                                boolean hasError = false;
                                // Required keys are ID, Type and Start. End, AvgSpeed, MaxSpeed,
                                // Polyline and Distance are optional, matching the rules of the
                                // live route parser.
                                try {
                                    String id = r.getString("ID");
                                    if (!Utils.isStringNullOrEmpty(id)){
                                        auxRoute.setId(id);
                                    }
                                }catch (JSONException e){
                                    hasError = true;
                                    e.printStackTrace();
                                }

                                try {
                                    String type = r.getString("Type");
                                    if (!Utils.isStringNullOrEmpty(type)){
                                        auxRoute.setType(type);
                                    }
                                }catch (JSONException e){
                                    hasError = true;
                                    e.printStackTrace();
                                }

                                // Inside Start, Time, Address, Lat and Lng are each optional, and
                                // the start object is attached whenever Start exists.
                                try {
                                    JSONObject start = r.getJSONObject("Start");
                                    ObjectRouteStart objectRouteStart = new ObjectRouteStart();
                                    try {
                                        String startDateTime = start.getString("Time");
                                        if (!Utils.isStringNullOrEmpty(startDateTime)){
                                            objectRouteStart.setDateTime(startDateTime);
                                        }
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    try {
                                        String startAddress = start.getString("Address");
                                        if (!Utils.isStringNullOrEmpty(startAddress)){
                                            objectRouteStart.setAddress(startAddress);
                                        }
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    try {
                                        objectRouteStart.setLat(start.getDouble("Lat"));
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    try {
                                        objectRouteStart.setLng(start.getDouble("Lng"));
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    auxRoute.setStart(objectRouteStart);
                                }catch (JSONException e){
                                    hasError = true;
                                    e.printStackTrace();
                                }

                                try {
                                    JSONObject end = r.getJSONObject("End");
                                    ObjectRouteEnd objectRouteEnd = new ObjectRouteEnd();
                                    try {
                                        String endDateTime = end.getString("Time");
                                        if (!Utils.isStringNullOrEmpty(endDateTime)){
                                            objectRouteEnd.setDateTime(endDateTime);
                                        }
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    try {
                                        String endAddress = end.getString("Address");
                                        if (!Utils.isStringNullOrEmpty(endAddress)){
                                            objectRouteEnd.setAddress(endAddress);
                                        }
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    try {
                                        objectRouteEnd.setLat(end.getDouble("Lat"));
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    try {
                                        objectRouteEnd.setLng(end.getDouble("Lng"));
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    auxRoute.setEnd(objectRouteEnd);
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                                try {
                                    auxRoute.setAvgSpeed(r.getDouble("AvgSpeed"));
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                                try {
                                    auxRoute.setMaxSpeed(r.getDouble("MaxSpeed"));
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                                try {
                                    String polyline = r.getString("Polyline");
                                    if (!Utils.isStringNullOrEmpty(polyline)){
                                        auxRoute.setPolyline(polyline);
                                    }
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                                try {
                                    // The distance is logged before it is stored. A missing
                                    // Distance skips both the log and the setter.
                                    double distance = r.getDouble("Distance");
                                    Utils.logE(TAG, "Distancia: " + distance);
                                    auxRoute.setDistance(distance);
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                                if (!hasError){
                                    routesObjectArrayList.add(auxRoute);
                                }
                            }
                        }
                        // Routes that lack a required key are left out, so the list can be shorter
                        // than Items.
                        return routesObjectArrayList;
                    } catch (JSONException e) {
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
                    listener.onObjectsDownloaded(result, finalStatus[0]);
                }
            }
        }.execute();
    }

    /**
     * Checks the payment status of a device by IMEI. The listener gets the Success value twice: as
     * an Integer result and as the status. Both are null and 0 when no readable reply arrives.
     */
    public void checkPaymentOfDevice(final String imeiDeviceToAdd, final OnObjectsDownloadedListener listener){
        final int finalStatus[] = {0};
        new AsyncTask<String, Void, Object>() {
            @Override
            protected Object doInBackground(String... strings) {
                ServiceHandler sh = new ServiceHandler();
                // Making a request to url and getting response
                MultipartBody requestBody = new MultipartBody.Builder()
                        .addFormDataPart("imei", imeiDeviceToAdd)
                        .setType(MultipartBody.FORM)
                        .build();
                Utils.logE(TAG, "Enviado: " + sh.bodyToString(requestBody));
                // Mode 2 with a single form field, lowercase imei, unlike the Imei key used by the
                // other device requests.
                String jsonStr = sh.makeServiceCall(URL_CHECK_PAYMENT + ACCESS_TOKEN, 2, requestBody);

                Utils.logE("Response: CheckPayment:", "> " + jsonStr);
                if(jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        finalStatus[0] = jsonObj.getInt(TAG_SUCESS);
                        // Any Success value is returned, not only 1, so the caller decides how to
                        // read it. A reply without Success falls to the catch and yields null.
                        return finalStatus[0];
                    } catch (JSONException e) {
                        Utils.logE("Error JSON Exception", e.toString());
                    }
                }else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if(listener != null) {
                    listener.onObjectsDownloaded(result, finalStatus[0]);
                }
            }
        }.execute();
    }

    /**
     * Links the device with the given IMEI to idUser under nameOfCar. The result is the IDMapon
     * string from the reply, or null.
     */
    public void addTrackerToUser(final String imeiDeviceToAdd, final String nameOfCar, final String idUser, final OnObjectsDownloadedListener listener){
        final int finalStatus[] = {0};
        new AsyncTask<String, Void, Object>() {
            @Override
            protected Object doInBackground(String... strings) {
                ServiceHandler sh = new ServiceHandler();
                // Making a request to url and getting response
                MultipartBody requestBody = new MultipartBody.Builder()
                                                    .addFormDataPart("Imei", imeiDeviceToAdd)
                                                    .addFormDataPart("NameOfCar", nameOfCar)
                                                    .addFormDataPart("IDUser", idUser)
                                                    .setType(MultipartBody.FORM)
                                                    .build();
                Utils.logE(TAG, "Enviado: " + sh.bodyToString(requestBody));
                // The three form fields go to trackers/add/user with mode 2, and the reply status
                // is stored before anything else is read.
                String jsonStr = sh.makeServiceCall(URL_ADD_USER_TO_TRACKER + ACCESS_TOKEN, 2, requestBody);

                Utils.logE("Response: AddTracker:", "> " + jsonStr);
                if(jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        finalStatus[0] = jsonObj.getInt(TAG_SUCESS);
                        // Result is read only to require it. If it is missing, the outer catch
                        // runs and the call yields null with the status already set.
                        jsonObj.getString(TAG_RESULT);
                        try {
                            // IDMapon is read from the top level of the reply, not from inside
                            // Result. A missing or empty value leads to the final return null.
                            String message = jsonObj.getString("IDMapon");
                            if (!Utils.isStringNullOrEmpty(message)){
                                return message;
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        Utils.logE("Error JSON Exception", e.toString());
                    }
                }else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                }
                // The listener can receive status 1 with a null result when IDMapon is absent, so
                // the status alone doesn't guarantee an id.
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if(listener != null) {
                    listener.onObjectsDownloaded(result, finalStatus[0]);
                }
            }
        }.execute();
    }

    /**
     * Checks whether this IMEI and user pair is set up on the server. The outcome is carried only
     * by the status, because doInBackground returns null on every path.
     */
    public void checkIfUserAndTrackerIsEnabledCorrectly(final String imeiDeviceToAdd, final String idUser, final OnObjectsDownloadedListener listener){
        final int finalStatus[] = {0};
        new AsyncTask<String, Void, Object>() {
            @Override
            protected Object doInBackground(String... strings) {
                ServiceHandler sh = new ServiceHandler();
                // Making a request to url and getting response
                MultipartBody requestBody = new MultipartBody.Builder()
                        .addFormDataPart("Imei", imeiDeviceToAdd)
                        .addFormDataPart("IDUser", idUser)
                        .setType(MultipartBody.FORM)
                        .build();
                Utils.logE(TAG, "Enviado: " + sh.bodyToString(requestBody));
                String jsonStr = sh.makeServiceCall(URL_CHECK_MORE_USER_INSERTED + ACCESS_TOKEN, 2, requestBody);

                Utils.logE("Response: CheckTracker:", "> " + jsonStr);
                if(jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        finalStatus[0] = jsonObj.getInt(TAG_SUCESS);
                        // Result is read but not kept. A missing Result logs an exception, while
                        // the status read just before still reaches the listener.
                        jsonObj.getString(TAG_RESULT);

                    } catch (JSONException e) {
                        Utils.logE("Error JSON Exception", e.toString());
                    }
                }else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if(listener != null) {
                    listener.onObjectsDownloaded(result, finalStatus[0]);
                }
            }
        }.execute();
    }

    /**
     * Asks the server to send a validation code for the device and user pair. The listener gets
     * the Boolean from Result, or null, plus the status.
     */
    public void requestValidationCode(final String imeiDevice, final String idUser, final OnObjectsDownloadedListener listener){
        final int finalStatus[] = {0};
        new AsyncTask<String, Void, Object>() {
            @Override
            protected Object doInBackground(String... strings) {
                ServiceHandler sh = new ServiceHandler();
                // Making a request to url and getting response
                MultipartBody requestBody = new MultipartBody.Builder()
                        .addFormDataPart("Imei", imeiDevice)
                        .addFormDataPart("IDUser", idUser)
                        .setType(MultipartBody.FORM)
                        .build();
                Utils.logE(TAG, "Enviado: " + sh.bodyToString(requestBody));
                String jsonStr = sh.makeServiceCall(URL_REQUEST_VALIDATION_CODE + ACCESS_TOKEN, 2, requestBody);

                Utils.logE("Response: Validation code:", "> " + jsonStr);
                if(jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        finalStatus[0] = jsonObj.getInt(TAG_SUCESS);
                        try{
                            // Result must be a boolean. Otherwise the inner catch logs it and the
                            // method returns null, with the status already set from Success.
                            return jsonObj.getBoolean(TAG_RESULT);
                        }catch (JSONException e){
                            Utils.logE("Error JSON Exception", e.toString());
                        }

                    } catch (JSONException e) {
                        Utils.logE("Error JSON Exception", e.toString());
                    }
                }else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                }
                // Null here means no reply, no readable Success, or no boolean Result. The status
                // tells the first two apart from the last, which keeps the server's value.
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if(listener != null) {
                    listener.onObjectsDownloaded(result, finalStatus[0]);
                }
            }
        }.execute();
    }

    /**
     * Sends the code the user entered for the device and user pair. The listener gets the Boolean
     * Result, or null, with the status.
     */
    public void checkValidationCode(final String imeiDevice, final String idUser, final String validationCode, final OnObjectsDownloadedListener listener){
        final int finalStatus[] = {0};
        new AsyncTask<String, Void, Object>() {
            @Override
            protected Object doInBackground(String... strings) {
                ServiceHandler sh = new ServiceHandler();
                // Making a request to url and getting response
                MultipartBody requestBody = new MultipartBody.Builder()
                        .addFormDataPart("Imei", imeiDevice)
                        .addFormDataPart("IDUser", idUser)
                        .addFormDataPart("ValidationCode", validationCode)
                        .setType(MultipartBody.FORM)
                        .build();
                Utils.logE(TAG, "Enviado: " + sh.bodyToString(requestBody));
                // Same form as requestValidationCode, with ValidationCode added as a third field.
                String jsonStr = sh.makeServiceCall(URL_CHECK_VALIDATION_CODE + ACCESS_TOKEN, 2, requestBody);

                Utils.logE("Response: Check Validation code:", "> " + jsonStr);
                if(jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        finalStatus[0] = jsonObj.getInt(TAG_SUCESS);
                        try{
                            // The Boolean comes straight from Result. When it is missing or not a
                            // boolean, the task falls through to return null while keeping the
                            // parsed status.
                            return jsonObj.getBoolean(TAG_RESULT);
                        }catch (JSONException e){
                            Utils.logE("Error JSON Exception", e.toString());
                        }

                    } catch (JSONException e) {
                        Utils.logE("Error JSON Exception", e.toString());
                    }
                }else {
                    Utils.logE("ServiceHandler", "Couldn't get any data from the url");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if(listener != null) {
                    listener.onObjectsDownloaded(result, finalStatus[0]);
                }
            }
        }.execute();
    }
}
