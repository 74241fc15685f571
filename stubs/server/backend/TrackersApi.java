// Replacement of the app's backend server (which cannot be had), in memory: tracker endpoints.
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.BackendServer.put;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keys as the app's TrackerManager sends and parses them. The trackers, their positions and routes
 * are the devices' reports read from stubs/server/data/trackers.json; the routes "test" endpoint gives
 * them as a flat "Items" list with capitalised keys.
 */
class TrackersApi {

    /** Keys of the "test" endpoint's answer, from the tracker platform's keys. */
    private static final Map<String, String> TEST_KEYS = Map.ofEntries(Map.entry("route_id", "ID"),
            Map.entry("type", "Type"), Map.entry("start", "Start"), Map.entry("end", "End"),
            Map.entry("time", "Time"), Map.entry("address", "Address"), Map.entry("lat", "Lat"),
            Map.entry("lng", "Lng"), Map.entry("avg_speed", "AvgSpeed"), Map.entry("max_speed", "MaxSpeed"),
            Map.entry("polyline", "Polyline"), Map.entry("distance", "Distance"));

    static void register(BackendServer s) {
        s.backOffice().loadTrackers("trackers.json");
        s.route("GET", "trackers/list/*", TrackersApi::list);
        s.route("POST", "trackers/location", TrackersApi::location);
        s.route("POST", "trackers/routestest", TrackersApi::routesTest);
        s.route("POST", "trackers/checkpayment", TrackersApi::checkPayment);
        s.route("POST", "trackers/add/user", TrackersApi::addUser);
        s.route("POST", "trackers/user/check", TrackersApi::checkUser);
        s.route("POST", "trackers/user/send/code", TrackersApi::sendCode);
        s.route("POST", "trackers/user/check/code", TrackersApi::checkCode);
    }

    /** trackers/list/<iduser> -> Result.Items [{ID (the unit_id), ModelDevice, TimeToRefresh}] */
    static JSONObject list(Request r) {
        String userId = r.segment(2);
        if (r.backOffice().user(userId) == null || (r.user != null && !r.user.id.equals(userId))) {
            return fail();
        }
        JSONArray items = new JSONArray();
        for (BackOffice.Tracker t : r.backOffice().trackersOf(userId)) {
            JSONObject o = put(new JSONObject(), "ID", t.unit.optString("unit_id"));
            put(o, "ModelDevice", t.modelDevice);
            items.put(put(o, "TimeToRefresh", t.timeToRefresh));
        }
        return put(ok(), "Result", items(items));
    }

    /** IDsDevices[] -> Result.data.units: the last report of each tracker asked. */
    static JSONObject location(Request r) {
        JSONArray units = new JSONArray();
        for (BackOffice.Tracker t : asked(r, "IDsDevices[]")) units.put(t.unit);
        return put(ok(), "Result", put(new JSONObject(), "data", put(new JSONObject(), "units", units)));
    }

    /** IDDevices[], FromDateTime, ToDateTime -> Result.Items [{ID, Type, Start, End...}] */
    static JSONObject routesTest(Request r) {
        JSONArray items = new JSONArray();
        for (BackOffice.Tracker t : asked(r, "IDDevices[]")) {
            for (JSONObject route : inWindow(r, t)) items.put(testKeys(route));
        }
        return put(ok(), "Result", items(items));
    }

    /** imei -> Success 1 when the tracker is paid for, 0 otherwise. */
    static JSONObject checkPayment(Request r) {
        return r.backOffice().isPaid(r.param("imei")) ? ok() : fail();
    }

    /** Imei, IDUser -> a code is sent to the user: Success 1, Result true. */
    static JSONObject sendCode(Request r) {
        BackOffice data = r.backOffice();
        if (data.tracker(r.param("Imei")) == null || data.user(r.param("IDUser")) == null) {
            return put(fail(), "Result", false);
        }
        data.issueValidationCode(r.param("Imei"), r.param("IDUser"));
        return put(ok(), "Result", true);
    }

    /** Imei, IDUser, ValidationCode -> Success 1 (Result true) for the code sent, 2 otherwise. */
    static JSONObject checkCode(Request r) {
        boolean right = r.backOffice().checkValidationCode(r.param("Imei"), r.param("IDUser"),
                r.param("ValidationCode"));
        return put(put(new JSONObject(), "Success", right ? 1 : 2), "Result", right);
    }

    /** Imei, NameOfCar, IDUser -> a paid tracker whose code the user validated is linked to them. */
    static JSONObject addUser(Request r) {
        BackOffice data = r.backOffice();
        String imei = r.param("Imei");
        String userId = r.param("IDUser");
        if (data.user(userId) == null || !data.isPaid(imei) || !data.isValidated(imei, userId)) return fail();
        data.linkTracker(userId, imei, r.param("NameOfCar"));
        String unitId = data.tracker(imei).unit.optString("unit_id");
        return put(put(ok(), "Result", unitId), "IDMapon", unitId);
    }

    /** Imei, IDUser -> Success 1 when the tracker is linked to the user. */
    static JSONObject checkUser(Request r) {
        BackOffice.Tracker t = r.backOffice().tracker(r.param("Imei"));
        boolean linked = t != null && r.backOffice().trackersOf(r.param("IDUser")).contains(t);
        return linked ? put(ok(), "Result", t.unit.optString("unit_id")) : fail();
    }

    /** The known trackers among the ids asked; with a user's token, only that user's. */
    private static List<BackOffice.Tracker> asked(Request r, String name) {
        List<BackOffice.Tracker> list = new ArrayList<>();
        for (String id : r.params(name)) {
            BackOffice.Tracker t = r.backOffice().trackerOfUnit(id);
            if (t != null && (r.user == null || r.backOffice().trackersOf(r.user.id).contains(t))) list.add(t);
        }
        return list;
    }

    /** The tracker's routes and stops that start within FromDateTime..ToDateTime. */
    private static List<JSONObject> inWindow(Request r, BackOffice.Tracker t) {
        Instant from = Instant.parse(r.param("FromDateTime"));
        Instant to = Instant.parse(r.param("ToDateTime"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject route : t.routes) {
            Instant start = Instant.parse(route.optJSONObject("start").optString("time"));
            if (!start.isBefore(from) && !start.isAfter(to)) list.add(route);
        }
        return list;
    }

    private static JSONObject testKeys(JSONObject o) {
        JSONObject out = new JSONObject();
        for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = o.opt(key);
            put(out, TEST_KEYS.getOrDefault(key, key), value instanceof JSONObject ? testKeys((JSONObject) value) : value);
        }
        return out;
    }

    private static JSONObject items(JSONArray items) {
        return put(put(new JSONObject(), "ItemsCount", items.length()), "Items", items);
    }
}
