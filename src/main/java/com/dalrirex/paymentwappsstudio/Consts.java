/*
 * Collects the shared constants of the payment flow: integer codes for the payment types, string
 * keys for Intent extras such as the ACTIVE_ and DESC_ keys read by OnlySelectPaymentActivity, and
 * a SHOW_LOGS switch that controls whether logE writes anything. SHOW_LOGS is a mutable static, so
 * changing it at runtime turns logging on or off for every caller of logE, DownloadManager
 * included.
 */
package com.dalrirex.paymentwappsstudio;

import android.util.Log;

public class Consts {
    public static boolean SHOW_LOGS = false;

    /**
     * Numeric codes for the four payment types; the values 1 to 4 are distinct, so they can be
     * compared with ==.
     */
    public static final int TYPE_PAY_CREDIT_CARD_WS = 1;
    public static final int TYPE_PAY_CASH = 2;
    public static final int TYPE_PAY_CREDIT_CARD_REDIRECTION = 3;
    public static final int TYPE_PAY_PAYPAL = 4;

    public static final String ID_ORDER = "id_order";
    public static final String IS_CORRECT = "is_correct";
    public static final String URL_API = "url_api";
    public static final String PROTOCOL_WEB_VIEW = "protocol_web_view";
    public static final String URL_CHECK_PAYMENT = "url_check_payment";
    public static final String URL_TO_PAY = "url_to_pay";
    public static final String ADITIONAL_VALUES = "aditional_values";
    public static final String TYPE_PAY = "type_pay";
    public static final String OPEN_FROM_SELECT_PAYMENT = "from_select_payment";
    public static final String STATUS_SERVER = "status_server";

    /*Para activación de métodos de pago*/
    public static final String ACTIVE_PAYPAL = "active_paypal";
    public static final String ACTIVE_CASH = "active_cash";
    public static final String ACTIVE_CREDITCARD = "active_credit_card";

    /*Para descripción de métodos de pargo*/
    public static final String DESC_PAYPAL = "desc_paypal";
    public static final String DESC_CASH = "desc_cash";
    public static final String DESC_CREDITCARD = "desc_credit_card";

    public static final String URL_WEB_VIEW = "url_web_view";

    /**
     * Logs at error level only while SHOW_LOGS is true; with the default of false every call does
     * nothing.
     */
    public static void logE(String TAG, String text) {
        if (SHOW_LOGS) {
            Log.e(TAG, text);
        }
    }
}
