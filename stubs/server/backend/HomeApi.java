// Replacement of the app's backend server (which cannot be had), in memory: saved places, the car's
// place and the distance to it (home and saved places).
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.BackendServer.put;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Fields and keys as the app's DownloadManager sends them and MainActivity/MyUbications read them. */
class HomeApi {

    private static final double EARTH_RADIUS_M = 6371000;
    /** The time to the car is the time on foot, at 5 km/h. */
    private static final double WALKING_M_PER_S = 5000 / 3600.0;
    private static final Pattern GEOLOCATION = Pattern.compile("\\((.*)\\)\\d+");

    static void register(BackendServer s) {
        s.route("POST", "user/newgeo", HomeApi::newGeo);
        s.route("POST", "user/newgeodevice", HomeApi::newGeoDevice);
        s.route("POST", "user/addlocationcar", HomeApi::addLocationCar);
        s.route("POST", "user/getdistanceandinfotocar", HomeApi::distance);
        s.route("GET", "user/getgeo/*", HomeApi::places);
        s.route("POST", "user/delete/ubications", HomeApi::deletePlaces);
    }

    /** IDUser, Form_Geolocation "(lat, lng)15", Form_Description, Form_IDDevice, Form_IDCar (optional). */
    static JSONObject newGeo(Request r) {
        BackOffice.User user = namedUser(r, r.param("IDUser"));
        if (user == null || geolocation(r.param("Form_Geolocation")) == null) return fail();
        r.backOffice().addPlace(user.id, r.param("Form_IDDevice"), r.param("Form_IDCar"),
                r.param("Form_Geolocation"), r.param("Form_Description"));
        return ok();
    }

    /** As newgeo, for a device with no user: Form_IDDevice instead of IDUser. */
    static JSONObject newGeoDevice(Request r) {
        String deviceId = r.param("Form_IDDevice");
        if (deviceId == null || deviceId.isEmpty() || geolocation(r.param("Form_Geolocation")) == null) {
            return fail();
        }
        r.backOffice().addPlace(null, deviceId, r.param("Form_IDCar"), r.param("Form_Geolocation"),
                r.param("Form_Description"));
        return ok();
    }

    /** IDUser, IDCar (one of the user's cars), Form_JsonWithLocation: the car's last place. */
    static JSONObject addLocationCar(Request r) {
        BackOffice.User user = namedUser(r, r.param("IDUser"));
        if (user == null) return fail();
        for (BackOffice.Car car : r.backOffice().carsOf(user.id)) {
            if (car.id.equals(r.param("IDCar"))) {
                synchronized (r.backOffice()) {
                    car.jsonWithLocation = r.param("Form_JsonWithLocation");
                }
                return ok();
            }
        }
        return fail();
    }

    /**
     * origin and destination "lat,lng" -> the great-circle distance and the time on foot, as
     * {"rows":[{"elements":[{"distance":{"text","value"},"duration":{"text","value"}}]}],
     * "destination_addresses":[destination]} (metres and seconds).
     */
    static JSONObject distance(Request r) {
        double[] from = point(r.param("origin"));
        double[] to = point(r.param("destination"));
        if (from == null || to == null) return fail();
        double dLat = Math.toRadians(to[0] - from[0]);
        double dLng = Math.toRadians(to[1] - from[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(from[0]))
                * Math.cos(Math.toRadians(to[0])) * Math.pow(Math.sin(dLng / 2), 2);
        long metres = Math.round(2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(a)));
        long seconds = Math.round(metres / WALKING_M_PER_S);
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        String distanceText = metres < 1000 ? metres + " m" : String.format(Locale.US, "%.1f km", metres / 1000.0);
        String durationText = minutes < 60 ? minutes + " min" : minutes / 60 + " h " + minutes % 60 + " min";
        JSONObject element = put(new JSONObject(), "distance",
                put(put(new JSONObject(), "text", distanceText), "value", metres));
        put(element, "duration", put(put(new JSONObject(), "text", durationText), "value", seconds));
        JSONObject row = put(new JSONObject(), "elements", new JSONArray().put(element));
        JSONObject answer = put(new JSONObject(), "rows", new JSONArray().put(row));
        return put(answer, "destination_addresses", new JSONArray().put(r.param("destination")));
    }

    /** user/getgeo/<iduser> -> {"Success":1,"Result":{"ItemCount":n,"Items":[place...]}} */
    static JSONObject places(Request r) {
        BackOffice.User user = namedUser(r, r.segment(2));
        if (user == null) return fail();
        JSONArray items = new JSONArray();
        for (BackOffice.Place p : r.backOffice().placesOf(user.id)) {
            JSONObject o = put(new JSONObject(), "ID", p.id);
            put(o, "Geolocation", p.geolocation);
            put(o, "Description", p.description);
            items.put(put(o, "DatePublish", p.datePublish));
        }
        JSONObject result = put(new JSONObject(), "ItemCount", items.length());
        return put(ok(), "Result", put(result, "Items", items));
    }

    /** ubications_id[0], ubications_id[1]...: the token's user's places with those ids. */
    static JSONObject deletePlaces(Request r) {
        BackOffice.User user = r.needUser();
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (e.getKey().startsWith("ubications_id[")) ids.add(e.getValue());
        }
        int deleted = r.backOffice().deletePlaces(user.id, ids);
        return deleted > 0 && deleted == ids.size() ? ok() : fail();
    }

    /** The user with that id, when the token is the public one or that user's; else null. */
    private static BackOffice.User namedUser(Request r, String userId) {
        BackOffice.User user = r.backOffice().user(userId);
        return user == null || (r.user != null && r.user != user) ? null : user;
    }

    /** "(lat, lng)15" -> {lat, lng}, or null. */
    private static double[] geolocation(String text) {
        Matcher m = GEOLOCATION.matcher(text == null ? "" : text);
        return m.matches() ? point(m.group(1)) : null;
    }

    /** "lat,lng" -> {lat, lng}, or null when it is not a point. */
    private static double[] point(String text) {
        try {
            String[] parts = text.split(",");
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            return parts.length == 2 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
