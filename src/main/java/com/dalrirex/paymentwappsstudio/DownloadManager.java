/*
 * Sends payment requests to a server and reports the parsed answers to listener callbacks. Each
 * public method starts its own AsyncTask: the ServiceHandler network call and the JSON parsing run
 * in doInBackground, and the listener is called from onPostExecute on the main thread. generatePay
 * posts a multipart form and builds a StatusPayment, generatePayPal issues a GET and pulls out a
 * redirect URL, and checkPayment issues a GET and reduces the answer to true or false. All three
 * read the same "Success" key from the response.
 */
package com.dalrirex.paymentwappsstudio;

import android.content.Context;
import android.os.AsyncTask;

import com.dalrirex.paymentwappsstudio.Enums.TypePayment;
import com.dalrirex.paymentwappsstudio.Interfaces.OnCheckedPaymentListener;
import com.dalrirex.paymentwappsstudio.Interfaces.OnServerRespondedListener;
import com.dalrirex.paymentwappsstudio.Object.StatusPayment;
import com.dalrirex.paymentwappsstudio.Object.TypePay;

import java.util.Map;

import okhttp3.MultipartBody;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManager {


    private static final String TAG = "DownloadManager";
    private Context context;

    public DownloadManager(Context _context) {
        // Stores the application context, so this object does not keep a reference to an Activity
        // passed in.
        this.context = _context.getApplicationContext();
    }

    /**
     * JSON key read from every response; generatePay reads it as a boolean, while generatePayPal
     * and checkPayment read it as an int.
     */
    private String TAG_SUCESS = "Success";


    /**
     * Builds the form from typePay, adds the card fields only for CREDIT_CARD_WS, appends every
     * entry of valuesAditionals, and POSTs it. The listener always receives 1 as the status code;
     * a null StatusPayment means no response body came back.
     */
    public void generatePay(final String URL, final Map<String, String> valuesAditionals, final TypePay typePay, final OnServerRespondedListener onServerRespondedListener) {
        new AsyncTask<String, Void, StatusPayment>() {
            @Override
            protected StatusPayment doInBackground(String... arg0) {
                ServiceHandler sh = new ServiceHandler();

                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("id", typePay.getIdOrder())
                        .addFormDataPart("payment_type", typePay.getTypePay());

                // Card number, expiry month and year, and ccv are sent only for this type; other
                // types send just id and payment_type plus any extra values.
                if (typePay.getTypePay().equalsIgnoreCase(TypePayment.CREDIT_CARD_WS.value())) {
                    builder.addFormDataPart("card_number", typePay.getNumCard())
                            .addFormDataPart("expire_month", typePay.getMonthExpires())
                            .addFormDataPart("expire_year", typePay.getYearExpires())
                            .addFormDataPart("ccv", typePay.getCcv());
                }

                // Extra entries are added after the fixed ones, so a key equal to a fixed name
                // such as "id" adds a second part with that name instead of replacing the first.
                if (valuesAditionals != null && valuesAditionals.size() > 0) {
                    for (String s : valuesAditionals.keySet()) {
                        builder.addFormDataPart(s, valuesAditionals.get(s));
                    }
                }
                okhttp3.MultipartBody formBody = builder
                        .build();
                // 2 = POST request
                String jsonStr = sh.makeServiceCall(URL, 2, formBody);
                Consts.logE("Response: Pago", "> " + jsonStr);

                StatusPayment statusPayment = null;

                // A null body skips parsing, so the listener gets null; a non-null body always
                // yields an object, even if parsing later fails.
                if (jsonStr != null) {
                    statusPayment = new StatusPayment();
                    statusPayment.setTypePay(typePay);
                    boolean isCorrect = false;
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        // getBoolean throws when the key is missing or is not a boolean, which
                        // jumps to the outer catch and leaves the object with only setTypePay
                        // applied.
                        isCorrect = jsonObj.getBoolean(TAG_SUCESS);
                        Consts.logE(TAG, "Tipo pago: " + typePay.getTypePay());
                        // For CREDIT_CARD_WS and CASH only the success flag is recorded; every
                        // other type ignores that flag and reads the redirect fields instead.
                        if (typePay.getTypePay().equalsIgnoreCase(TypePayment.CREDIT_CARD_WS.value()) || typePay.getTypePay().equalsIgnoreCase(TypePayment.CASH.value())) {
                            statusPayment.setPaymentRealized(isCorrect);
                        } else {
                            // Each of the three fields has its own try block, so a missing
                            // OrderURL does not stop PaymentURL or ProtocolPayment from being
                            // read. An empty string or the literal "null" counts as absent, and
                            // the setter is then not called.
                            try {
                                String orderURL = jsonObj.getString("OrderURL");
                                if (orderURL != null && !orderURL.equals("") && !orderURL.equals("null")) {
                                    statusPayment.setOrderURL(orderURL);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                String paymentURL = jsonObj.getString("PaymentURL");
                                if (paymentURL != null && !paymentURL.equals("") && !paymentURL.equals("null")) {
                                    statusPayment.setPaymentURL(paymentURL);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                String protocolPayType = jsonObj.getString("ProtocolPayment");
                                if (protocolPayType != null && !protocolPayType.equals("") && !protocolPayType.equals("null")) {
                                    statusPayment.setProtocolPayment(protocolPayType);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (JSONException e) {
                        Consts.logE("Error JSON Exception", e.toString());
                    }
                } else {
                    Consts.logE("ServiceHandler", "Couldn't get any data from the url");
                }
                return statusPayment;
            }

            @Override
            protected void onPostExecute(StatusPayment statusPayment) {
                if (onServerRespondedListener != null) {
                    onServerRespondedListener.onServerResponded(typePay, statusPayment, 1);
                }
            }
        }.execute();
    }

    /**
     * GETs the URL and, when the "Success" int equals 1 and "Result" holds a usable string, stores
     * that string as the payment URL. protocolPayment is copied onto the result unchanged.
     */
    public void generatePayPal(final String URL, final String protocolPayment, final TypePay typePay, final OnServerRespondedListener onServerRespondedListener) {
        // A one-element array lets the background method hand the parsed status to onPostExecute,
        // because an anonymous class can only capture effectively final locals. It stays 0 when
        // the body is null or when "Success" cannot be read as an int.
        final int[] requestStatus = {0};

        new AsyncTask<String, Void, StatusPayment>() {
            @Override
            protected StatusPayment doInBackground(String... arg0) {
                ServiceHandler sh = new ServiceHandler();

                // 1 = GET request
                String jsonStr = sh.makeServiceCall(URL, 1, null);
                Consts.logE("Response: Paypal", "> " + jsonStr);

                StatusPayment statusPayment = null;

                if (jsonStr != null) {
                    statusPayment = new StatusPayment();
                    statusPayment.setTypePay(typePay);
                    statusPayment.setProtocolPayment(protocolPayment);
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        // getInt also accepts numeric strings, so "Success":"1" gives 1, while
                        // "Success":true throws and skips straight to the outer catch.
                        int statusRequest = jsonObj.getInt(TAG_SUCESS);
                        requestStatus[0] = statusRequest;
                        try {
                            String paymentURL = jsonObj.getString("Result");
                            // The URL is kept only when the status is 1, so a failed request that
                            // still has a Result URL returns an object without one.
                            if (paymentURL != null && !paymentURL.equals("") && !paymentURL.equals("null") && statusRequest == 1) {
                                statusPayment.setPaymentURL(paymentURL);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        Consts.logE("Error JSON Exception", e.toString());
                    }
                } else {
                    Consts.logE("ServiceHandler", "Couldn't get any data from the url");
                }
                return statusPayment;
            }

            @Override
            protected void onPostExecute(StatusPayment statusPayment) {
                if (onServerRespondedListener != null) {
                    onServerRespondedListener.onServerResponded(typePay, statusPayment, requestStatus[0]);
                }
            }
        }.execute();
    }

    /**
     * Reduces the answer to a Boolean: true only when the body parses and "Success" reads as the
     * int 1; a null body, invalid JSON or any other value gives false.
     */
    public void checkPayment(final String URL, final OnCheckedPaymentListener onCheckedPaymentListener) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                ServiceHandler sh = new ServiceHandler();

                // 1 = GET request
                String jsonStr = sh.makeServiceCall(URL, 1, null);
                Consts.logE("Response: IsPayment", "> " + jsonStr);

                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        int statusRequest = jsonObj.getInt(TAG_SUCESS);
                        if (statusRequest == 1) {
                            return true;
                        }
                    } catch (JSONException e) {
                        Consts.logE("Error JSON Exception", e.toString());
                    }
                } else {
                    Consts.logE("ServiceHandler", "Couldn't get any data from the url");
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean isPayment) {
                if (onCheckedPaymentListener != null) {
                    onCheckedPaymentListener.onCheckedPayment(isPayment);
                }
            }
        }.execute();
    }

}
