// Replacement of the app's backend server (which cannot be had), in memory: the user's notifications.
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.BackendServer.put;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keys as the app's NotificationDownloadManager sends and reads them: the user comes as the form
 * field IDUser (the requests carry the public token).
 */
class NotificationsApi {

    static void register(BackendServer s) {
        s.route("POST", "notificationsapps/list", NotificationsApi::list);
        s.route("POST", "notificationsapps/list/*", NotificationsApi::list);
        s.route("POST", "notificationsapps/markreaded", NotificationsApi::markReaded);
        s.route("POST", "notificationsapps/checkunread", NotificationsApi::checkUnread);
    }

    /**
     * notificationsapps/list[/lang]: {"Success":1,"Result":{"ItemsCount":n,"Items":[{"ID","Title",
     * "Message","DatePublish","Image","ActivityAndroid","Params","TextButton","URLButtonOpen",
     * "Unreaded"}...]}}; the language does not change the list.
     */
    static JSONObject list(Request r) {
        BackOffice data = r.backOffice();
        BackOffice.User user = data.user(r.param("IDUser"));
        if (user == null) return fail();
        JSONArray items = new JSONArray();
        synchronized (data) {
            for (BackOffice.Notification n : data.notificationsOf(user)) {
                JSONObject item = put(new JSONObject(n.fields), "ID", n.id);
                items.put(put(item, "Unreaded", n.unreaded));
            }
        }
        JSONObject result = put(new JSONObject(), "ItemsCount", items.length());
        return put(ok(), "Result", put(result, "Items", items));
    }

    /** Marks all the user's notifications read. */
    static JSONObject markReaded(Request r) {
        BackOffice.User user = r.backOffice().user(r.param("IDUser"));
        if (user == null) return fail();
        r.backOffice().markNotificationsRead(user);
        return ok();
    }

    /** "Success" is the answer (the client reads nothing else): 1 when the user has unread ones. */
    static JSONObject checkUnread(Request r) {
        BackOffice.User user = r.backOffice().user(r.param("IDUser"));
        if (user == null) return fail();
        synchronized (r.backOffice()) {
            for (BackOffice.Notification n : r.backOffice().notificationsOf(user)) {
                if (n.unreaded) return ok();
            }
        }
        return fail();
    }
}
