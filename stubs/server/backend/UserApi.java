// Replacement of the app's backend server (which cannot be had), in memory: oauth and user endpoints.
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.BackendServer.put;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/** Fields and keys as the app's ApiOauth and DownloadManager send and parse them. */
class UserApi {

    static void register(BackendServer s) {
        s.route("POST", "oauth/getaccesstoken", UserApi::getAccessToken);
        s.route("GET", "user/me", UserApi::me);
        s.route("GET", "user/getallcars/*", UserApi::allCars);
        s.route("POST", "user/registerdevice", UserApi::registerDevice);
    }

    /** username (user name or email) + password as stored -> {"Success":1,"AccessToken":...}. */
    static JSONObject getAccessToken(Request r) {
        BackOffice data = r.backOffice();
        BackOffice.User user = data.findByLogin(r.param("username"), r.param("password"));
        if (user == null) return fail();
        String deviceId = r.param("deviceid");
        if (deviceId != null && !deviceId.isEmpty()) {
            synchronized (data) {
                user.deviceIds.add(deviceId);
            }
        }
        return put(ok(), "AccessToken", data.issueToken(user));
    }

    /** The token's user, keys at the top level as getDataMeUser reads them. */
    static JSONObject me(Request r) {
        return userJson(ok(), r.needUser());
    }

    static JSONObject userJson(JSONObject o, BackOffice.User u) {
        put(o, "ID", u.id);
        put(o, "UserName", u.userName);
        put(o, "Name", u.name);
        put(o, "LastName", u.lastName);
        put(o, "Email", u.email);
        put(o, "PassW", u.passW);
        put(o, "Telephone", u.telephone);
        put(o, "Street", u.street);
        put(o, "StreetOtherData", u.streetOtherData);
        put(o, "City", u.city);
        put(o, "ZipCode", u.zipCode);
        put(o, "State", u.state);
        put(o, "CountryShip", u.countryShip);
        put(o, "LanguageCode", u.languageCode);
        return put(o, "Rol", u.rol);
    }

    /** {"Success":1,"Result":{"ItemCount":n,"Items":[car...]}} (getMyCars reads "ItemCount"). */
    static JSONObject allCars(Request r) {
        String userId = r.segment(2);
        if (r.backOffice().user(userId) == null || (r.user != null && !r.user.id.equals(userId))) {
            return fail();
        }
        List<BackOffice.Car> cars = r.backOffice().carsOf(userId);
        JSONArray items = new JSONArray();
        for (BackOffice.Car c : cars) {
            JSONObject o = new JSONObject();
            put(o, "ID", c.id);
            put(o, "IDFather", c.idFather);
            put(o, "Brand", c.brand);
            put(o, "Model", c.model);
            put(o, "Color", c.color);
            put(o, "CarNumber", c.carNumber);
            put(o, "JsonWithLocation", c.jsonWithLocation);
            items.put(o);
        }
        JSONObject result = put(new JSONObject(), "ItemCount", items.length());
        return put(ok(), "Result", put(result, "Items", items));
    }

    /** deviceid, userid, devicetype -> the device id is kept for the user. */
    static JSONObject registerDevice(Request r) {
        BackOffice data = r.backOffice();
        BackOffice.User user = data.user(r.param("userid"));
        String deviceId = r.param("deviceid");
        if (user == null || deviceId == null || deviceId.isEmpty()) return fail();
        synchronized (data) {
            user.deviceIds.add(deviceId);
        }
        return ok();
    }
}
