// Replacement of the app's backend server (which cannot be had), in memory: stats, config, app status, banners.
package backend;

import static backend.BackendServer.ok;
import static backend.BackendServer.put;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
        JSONArray items = new JSONArray();
        for (Map.Entry<String, String> e : r.backOffice().config().entrySet()) {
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

    /**
     * banners/list/<id>: {"Success":1,"Result":{"duration","percent","business","Items":[{"id","name",
     * "image","url","datePublish","dateExpire","percent","countries","hours"}]}} as the banner
     * download stores them; "image" becomes the URL the server serves the file at.
     */
    static JSONObject banners(Request r) throws JSONException {
        JSONObject result = new JSONObject(r.backOffice().banners().toString());
        JSONArray items = result.getJSONArray("Items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            item.put("image", r.root + "images/" + item.getString("image"));
        }
        return put(ok(), "Result", result);
    }

    private static JSONObject list(JSONArray items) {
        return put(put(new JSONObject(), "ItemsCount", items.length()), "Items", items);
    }
}
