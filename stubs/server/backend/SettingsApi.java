// Replacement of the app's backend server (which cannot be had), in memory: contact form and FAQ.
package backend;

import static backend.BackendServer.ok;
import static backend.BackendServer.put;

import org.json.JSONArray;
import org.json.JSONObject;

/** Keys as libs/contact SendContactToAPI sends and reads them, and as libs/faq FaqManager reads them. */
class SettingsApi {

    static void register(BackendServer s) {
        s.route("POST", "contact/send", SettingsApi::contact);
        s.route("GET", "faq/list/*", SettingsApi::faq);
    }

    /** contact/send, multipart Name, Email, Message -> {"Success":true}; false when a part is missing. */
    static JSONObject contact(Request r) {
        String name = r.param("Name"), email = r.param("Email"), message = r.param("Message");
        boolean stored = name != null && email != null && message != null && !message.trim().isEmpty();
        if (stored) r.backOffice().addContactMessage(name, email, message);
        return put(new JSONObject(), "Success", stored);
    }

    /** faq/list/<lang> -> {"Success":1,"Result":{"ItemsCount":n,"Items":[{"ID","Title","Description","Permalink"}]}} */
    static JSONObject faq(Request r) {
        JSONArray items = new JSONArray();
        for (BackOffice.Faq f : r.backOffice().faqs(r.segment(2))) {
            JSONObject item = put(put(new JSONObject(), "ID", f.id), "Title", f.title);
            items.put(put(put(item, "Description", f.description), "Permalink", f.permalink));
        }
        return put(ok(), "Result", put(put(new JSONObject(), "ItemsCount", items.length()), "Items", items));
    }
}
