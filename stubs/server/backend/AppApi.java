// Replacement of the app's backend server (which cannot be had), in memory: stats, config, app status, banners.
package backend;

import static backend.BackendServer.ok;
import static backend.BackendServer.put;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/** Keys as the app's Stats, ConfigManager, checkstatusapp and banner download read them. */
class AppApi {

    static void register(BackendServer s) {
        s.route("GET", "statistics/addStat/*", AppApi::addStat);
        s.route("GET", "configapp", AppApi::config);
        s.route("GET", "configapp/*", AppApi::config);
        s.openRoute("GET", "statusapp/*/*", AppApi::statusApp);
        s.route("GET", "banners/list/*", AppApi::banners);
    }

    /** statistics/addStat/<type> (Stats.addNewStat, a GET): counts one hit of the type. */
    static JSONObject addStat(Request r) {
        r.backOffice().addStat(r.segment(2));
        return ok();
    }

    /** {"Success":1,"Result":{"ItemsCount":n,"Items":[{"KeyName":k,"Value":v}...]}} */
    static JSONObject config(Request r) {
        String userId = r.segments.length > 1 ? r.segment(1) : null;
        JSONArray items = new JSONArray();
        for (Map.Entry<String, String> e : r.backOffice().configFor(userId).entrySet()) {
            items.put(put(put(new JSONObject(), "KeyName", e.getKey()), "Value", e.getValue()));
        }
        return put(ok(), "Result", list(items));
    }

    /** statusapp/<idApp>/<versionCode> -> {"Success":1,"Result":{"Blocked":b,"Message":text}} */
    static JSONObject statusApp(Request r) {
        String message = r.backOffice().blockMessage(r.segment(1), r.segment(2));
        JSONObject result = put(new JSONObject(), "Blocked", message != null);
        return put(ok(), "Result", put(result, "Message", message == null ? "" : message));
    }

    // TODO banners: the keys of one banner and of the list are to be taken from the client's
    // parsing (adswappsstudio); for now the held list goes out under "Items"/"ItemsCount".
    static JSONObject banners(Request r) {
        List<JSONObject> banners = r.backOffice().banners();
        return put(ok(), "Result", list(new JSONArray(banners)));
    }

    private static JSONObject list(JSONArray items) {
        return put(put(new JSONObject(), "ItemsCount", items.length()), "Items", items);
    }
}
