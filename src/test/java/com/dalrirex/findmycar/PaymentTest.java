/*
 * Exercises the payment library against the local back office served by the `Backend` rule. The
 * selection sheet must report the id of the method the user picked, the card flow must open the
 * server's payment page, and cash and PayPal requests must answer unpaid. The card page's end is
 * fed back through the web view's client. Each test uses one `host` activity and the shared
 * `results` list, which collects the paid flag from every `onPaymentRealiced` callback in arrival
 * order. `paymentView` must run before any button is pressed, since it sets the order id, URL and
 * token. Server answers arrive off the main thread, so the tests poll with `Backend.waitUntil`.
 */
package com.dalrirex.findmycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalrirex.paymentwappsstudio.Consts;
import com.dalrirex.paymentwappsstudio.DownloadManager;
import com.dalrirex.paymentwappsstudio.Object.StatusPayment;
import com.dalrirex.paymentwappsstudio.Object.TypePay;
import com.dalrirex.paymentwappsstudio.OnlySelectPaymentActivity;
import com.dalrirex.paymentwappsstudio.PaymentDalriRex;
import com.dalrirex.paymentwappsstudio.PaymentWithOutAPI;
import com.dalrirex.paymentwappsstudio.WebViewActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import backend.BackOffice;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Query string for URLs that `DownloadManager` is called with directly; the view path passes
     * the same token through `addValueAditional` instead.
     */
    private static final String TOKEN = "?access_token=" + com.dalrirex.findmycar.Util.Consts.ACCESS_TOKEN_PUBLIC;

    @Rule
    public Backend backend = new Backend();

    /**
     * JUnit builds a new test instance per test method, so each test gets a fresh host and an
     * empty `results` list.
     */
    private final AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * Paid flags in callback order; the card test expects exactly three of them.
     */
    private final List<Boolean> results = new ArrayList<>();

    @Test
    public void theSelectScreenReportsTheIdOfTheChosenMethod() {
        PaymentWithOutAPI payment = new PaymentWithOutAPI(host);
        payment.activatePaypal(7, "Pay with your <b>PayPal</b> account");
        payment.activateCash(9, "Pay at the desk");
        // One-element arrays let the lambdas write results back to the test.
        int[] chosen = {-1};
        boolean[] closed = {false};
        payment.setOnPaymentSelectedListener(id -> chosen[0] = id);
        payment.setOnDismissSelectPaymentListener(() -> closed[0] = true);
        payment.showSelectPayment();
        // The sheet only appears once the selection activity is built from the intent that
        // `showSelectPayment` started.
        Activity screen = Robolectric.buildActivity(OnlySelectPaymentActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        Dialog sheet = ShadowDialog.getLatestDialog();

        // Card was never activated, so its row is hidden.
        assertEquals(View.GONE, sheet.findViewById(R.id.contentCreditCard).getVisibility());
        // Paying with nothing selected only shows a toast and leaves the sheet open.
        sheet.findViewById(R.id.buttonPay).performClick();
        assertEquals("Select a payment method", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.contentPaypal).performClick();
        assertEquals("Pay with your PayPal account", text(sheet.findViewById(R.id.descriptionPayment)));
        // Cash is chosen after PayPal, so the reported id must be 9, not 7.
        sheet.findViewById(R.id.contentCash).performClick();
        assertEquals("Cash", text(sheet.findViewById(R.id.textSelected)));
        sheet.findViewById(R.id.buttonPay).performClick();
        // Runs the posted callbacks on the main looper before the listener results are checked.
        idle();
        assertEquals(9, chosen[0]);
        assertTrue(closed[0]);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theCardPageEndsUnpaidUntilTheBackOfficeSetsTheOrderPaid() throws Exception {
        BackOffice.Order order = backend.data.addOrder();
        PaymentDalriRex view = paymentView(order);
        view.activatePayment(false, true, false);
        view.findViewById(R.id.btnRealicePay).performClick();
        Intent page = nextStarted();
        String pageUrl = backend.server.root() + "payments/page/" + order.id;
        assertEquals(pageUrl, page.getStringExtra(Consts.URL_WEB_VIEW));
        // The pay request recorded the card type on the back office order before the page opened.
        assertEquals("creditcard", order.paymentType);

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals(pageUrl, shadowOf((WebView) web.findViewById(R.id.webViewPayment)).getLastLoadedUrl());
        // The back press, the unpaid end and the paid end are three closings, matching the `false,
        // false, true` list asserted at the end.
        web.onBackPressed();
        assertTrue(web.isFinishing());
        endThePage(page);
        assertFalse(checkPayment(order));
        // Flips the flag directly in the back office data, so the next page end and check see a
        // paid order.
        order.paid = true;
        endThePage(page);
        assertTrue(checkPayment(order));
        assertEquals(List.of(false, false, true), results);
    }

    @Test
    public void cashAndPayPalAnswerUnpaidAndAnEmptyCardFieldIsRefused() {
        BackOffice.Order order = backend.data.addOrder();
        PaymentDalriRex view = paymentView(order);
        view.activatePayment(true, false, true);
        // With these flags the pay button first validates the card form, so the empty holder field
        // is refused.
        view.findViewById(R.id.btnRealicePay).performClick();
        assertEquals("This field is required", ((EditText) view.findViewById(R.id.cardHolder)).getError().toString());
        // Switching to cash relabels the pay button.
        view.findViewById(R.id.btnPaymentCash).performClick();
        assertEquals("Finish order", text(view.findViewById(R.id.btnRealicePay)));
        view.findViewById(R.id.btnRealicePay).performClick();
        Backend.waitUntil(() -> !results.isEmpty());
        assertEquals(List.of(false), results);
        assertEquals("cash", order.paymentType);
        // Failure is reported in a snackbar on the host's content.
        assertEquals("The payment could not be made", text(host.findViewById(com.google.android.material.R.id.snackbar_text)));

        StatusPayment payPal = payPal(order.id, 1);
        assertEquals(backend.server.root() + "payments/page/" + order.id, payPal.getPaymentURL());
        // An unknown order answers status 0 with no payment URL.
        assertNull(payPal("unknown", 0).getPaymentURL());
        assertFalse(checkPayment(order));
    }

    /** The payment view on the host's screen, for the order, with the server's URL and token. */
    private PaymentDalriRex paymentView(BackOffice.Order order) {
        PaymentDalriRex view = new PaymentDalriRex(host);
        host.setContentView(view);
        view.setIdOrder(order.id);
        view.setUrl(backend.server.root() + "payments/pay");
        view.addValueAditional("access_token", com.dalrirex.findmycar.Util.Consts.ACCESS_TOKEN_PUBLIC);
        view.setOnPaymentRealiced((typePay, paid, status) -> results.add(paid));
        return view;
    }

    /**
     * The web view cannot run the payment page here: the page's end (its answer) is loaded in the
     * web view's client, as the page's redirect would be.
     */
    private void endThePage(Intent page) throws Exception {
        // Builds a fresh page activity from the same intent each time it is called.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView webView = web.findViewById(R.id.webViewPayment);
        String end;
        // Fetches the page itself and takes its JSON `Result` field as the URL the page would
        // redirect to.
        try (InputStream in = new URL(page.getStringExtra(Consts.URL_WEB_VIEW)).openStream()) {
            end = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("Result");
        }
        // The client must claim that URL and finish the activity; this closing is what delivers a
        // result to the view.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, end));
        assertTrue(web.isFinishing());
    }

    /** Checks the order through the OrderURL that the server hands out for a card payment. */
    private boolean checkPayment(BackOffice.Order order) {
        TypePay typePay = new TypePay();
        typePay.setIdOrder(order.id);
        typePay.setTypePay("creditcard");
        StatusPayment[] status = {null};
        // The status from this pay request carries the `OrderURL`, which the second request asks
        // whether the order is paid.
        new DownloadManager(host).generatePay(backend.server.root() + "payments/pay" + TOKEN, null, typePay, (t, s, st) -> status[0] = s);
        Backend.waitUntil(() -> status[0] != null);
        Boolean[] paid = {null};
        new DownloadManager(host).checkPayment(status[0].getOrderURL(), result -> paid[0] = result);
        Backend.waitUntil(() -> paid[0] != null);
        return paid[0];
    }

    private StatusPayment payPal(String orderId, int expectedStatus) {
        TypePay typePay = new TypePay();
        typePay.setIdOrder(orderId);
        StatusPayment[] answer = {null};
        int[] status = {-1};
        new DownloadManager(host).generatePayPal(backend.server.root() + "payments/paypal/" + orderId + TOKEN,
                "payment-result://done", typePay, (t, s, st) -> {
                    answer[0] = s;
                    status[0] = st;
                });
        Backend.waitUntil(() -> answer[0] != null);
        assertEquals(expectedStatus, status[0]);
        return answer[0];
    }

    private Intent nextStarted() {
        Intent[] next = {null};
        // `getNextStartedActivity` removes the intent it returns, so the lambda keeps the first
        // non-null one instead of calling it again.
        Backend.waitUntil(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
