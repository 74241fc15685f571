// Replacement of the app's backend server (which cannot be had), in memory: the in-house libraries'
// alert messages and payments.
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.BackendServer.put;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keys as lib.alertmessages' AlertMessageManager and paymentwappsstudio's DownloadManager and
 * WebViewActivity read them. The payment URLs are the ones a caller passes to DownloadManager.
 * No payment is taken here: an order stays unpaid (only test code marks one paid).
 */
class LibrariesApi {

    static void register(BackendServer s) {
        s.route("GET", "mobilemessages/list/*", LibrariesApi::alertMessages);
        s.route("POST", "payments/pay", LibrariesApi::pay);
        s.route("GET", "payments/paypal/*", LibrariesApi::payPal);
        s.openRoute("GET", "payments/check/*", LibrariesApi::check);
        s.openRoute("GET", "payments/page/*", LibrariesApi::page);
    }

    /** mobilemessages/list/<lang> -> {"Success":1,"Result":{"ItemCount":n,"Items":[{"ID","Title",...}]}} */
    static JSONObject alertMessages(Request r) {
        JSONArray items = new JSONArray(r.backOffice().alertMessages(r.segment(2)));
        return put(ok(), "Result", put(put(new JSONObject(), "ItemCount", items.length()), "Items", items));
    }

    /**
     * generatePay's form (id, payment_type, card fields): cash and bankcard answer "Success" as
     * paid or not; other types (creditcard) are paid on the page, so the answer carries its URLs.
     */
    static JSONObject pay(Request r) {
        BackOffice.Order order = r.backOffice().order(r.param("id"));
        if (order == null) return put(new JSONObject(), "Success", false);
        String type = r.param("payment_type");
        synchronized (r.backOffice()) {
            order.paymentType = type;
            if ("cash".equals(type) || "bankcard".equals(type)) {
                return put(new JSONObject(), "Success", order.paid);
            }
        }
        JSONObject answer = put(new JSONObject(), "Success", true);
        put(answer, "OrderURL", r.root + "payments/check/" + order.id);
        put(answer, "PaymentURL", r.root + "payments/page/" + order.id);
        return put(answer, "ProtocolPayment", BackOffice.PAYMENT_PROTOCOL);
    }

    /** payments/paypal/<order> -> {"Success":1,"Result":<the payment page>} */
    static JSONObject payPal(Request r) {
        BackOffice.Order order = r.backOffice().order(r.segment(2));
        if (order == null) return fail();
        return put(ok(), "Result", r.root + "payments/page/" + order.id);
    }

    /** payments/check/<order> (the OrderURL, as handed out) -> {"Success":1} when paid, else {"Success":0} */
    static JSONObject check(Request r) {
        BackOffice.Order order = r.backOffice().order(r.segment(2));
        synchronized (r.backOffice()) {
            return order != null && order.paid ? ok() : fail();
        }
    }

    /**
     * payments/page/<order>: the payment page. It cannot run in a web view here, so it answers the
     * address it ends at: the app's return address with is_correct 1 when paid, else 0.
     */
    static JSONObject page(Request r) {
        BackOffice.Order order = r.backOffice().order(r.segment(2));
        if (order == null) return fail();
        synchronized (r.backOffice()) {
            String end = BackOffice.PAYMENT_PROTOCOL + "?id=" + order.id + "&is_correct=" + (order.paid ? 1 : 0);
            return put(ok(), "Result", end);
        }
    }
}
