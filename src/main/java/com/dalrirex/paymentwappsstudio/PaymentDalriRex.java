package com.dalrirex.paymentwappsstudio;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.snackbar.Snackbar;
import com.dalrirex.customfonts.RobotoTextView;
import com.dalrirex.paymentwappsstudio.Enums.TypePayment;
import com.dalrirex.paymentwappsstudio.Interfaces.OnPaymentRealicedListener;
import com.dalrirex.paymentwappsstudio.Interfaces.OnServerRespondedListener;
import com.dalrirex.paymentwappsstudio.Object.StatusPayment;
import com.dalrirex.paymentwappsstudio.Object.TypePay;

import java.util.HashMap;
import java.util.Map;

/**
 * Compound payment view that inflates payment_view into itself. The user picks card, through the
 * web service or redirection, or cash. The order is then sent through DownloadManager.generatePay,
 * with this view as the response callback.
 */
@Deprecated
public class PaymentDalriRex extends RelativeLayout implements View.OnClickListener, OnServerRespondedListener{

    private static final String TAG = "PaymentDalriRex";
    private Context context;

    private RelativeLayout contentPagePaymentView, contentLoading;
    private LinearLayout contentDataCreditCardWs, contentDataCreditCardRedirection, contentMessagePayCash;
    private Button btnRealicePay;
    private EditText cardHolderEditText, numberCardEditText, monthExpiresEditText, yearExpiresEditText, cvvEditText;
    private RobotoTextView btnPaymentCard, btnPaymentCash, textDescPaymenCash, textDescPaymenRedirection;
    private CircularProgressView circularProgressView;

    // 1 - Pago con tarjeta WS; 2 - Pago contra reenbolso; 3 - Pago con tarjeta usando redirección /
    private int typePay = 3;

    private boolean showSnackBarError, showSnackBarSuccess;

    // Valores recogidos por el usuario para enviar a generatePay
    private String idOrder, url;
    /**
     * Initialised here so addValueAditional works before any call to setValuesAditionals.
     */
    private Map<String, String> valuesAditionals = new HashMap<>();

    // Estados de renderizado del pago
    private boolean isCreditCardRedirectionActivate, isCreditCardWSActivated;

    // Listener a la finalización del pago
    private static OnPaymentRealicedListener listenerPaymentRealiced;

    /**
     * Static like the listener, so it is shared by all instances. It holds the last status any
     * instance received and stays -2 until a response arrives.
     */
    private static int statusServerResponded = -2;

    public PaymentDalriRex(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public PaymentDalriRex(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public PaymentDalriRex(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Función llamada de manera interna, inicializa los componentes del layout
     */
    protected void init(){
        // Passing this as root attaches the layout's children to this view, so the findViewById
        // calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.payment_view, this);

        contentPagePaymentView = findViewById(R.id.contentPagePaymentView);
        contentDataCreditCardWs = findViewById(R.id.contentDataCreditCardWs);
        contentDataCreditCardRedirection = findViewById(R.id.contentDataCreditCardRedirection);
        contentMessagePayCash = findViewById(R.id.contentMessagePayCash);
        cardHolderEditText = findViewById(R.id.cardHolder);
        numberCardEditText = findViewById(R.id.numberCard);
        monthExpiresEditText = findViewById(R.id.monthExpires);
        yearExpiresEditText = findViewById(R.id.yearExpires);
        cvvEditText = findViewById(R.id.ccv);
        btnPaymentCard = findViewById(R.id.btnPaymentCard);
        btnPaymentCash = findViewById(R.id.btnPaymentCash);
        btnRealicePay = findViewById(R.id.btnRealicePay);
        // Only the pay button gets a click listener here. The card and cash switch buttons get one
        // only when activatePayment enables both card and cash.
        btnRealicePay.setOnClickListener(this);

        textDescPaymenCash = findViewById(R.id.textDescPaymenCash);
        textDescPaymenRedirection = findViewById(R.id.textDescPaymenRedirection);

        // Both snackbars show by default until showDefaultSnackBarError changes them.
        showSnackBarError = true;
        showSnackBarSuccess = true;
    }

    /**
     * Este método debe llamarse para habilitar o deshabilitar un tipo de pago en el TransViewLib
     * @param isCreditCardWS
     * @param isCrediCardRedirection
     * @param isCash
     */
    public void activatePayment(boolean isCreditCardWS, boolean isCrediCardRedirection, boolean isCash){
        // There are four outcomes: card only, cash only, card plus cash, or nothing. When both
        // card methods are on, the web-service form (typePay 1) wins over redirection (3). With
        // all three false, the view and typePay keep their previous state, so typePay stays 3 if
        // this was never called.
        isCreditCardWSActivated = isCreditCardWS;
        isCreditCardRedirectionActivate = isCrediCardRedirection;
        if((isCreditCardWS || isCrediCardRedirection) && !isCash){
            Consts.logE(TAG, "0");
            btnPaymentCash.setVisibility(GONE);
            btnPaymentCard.setVisibility(VISIBLE);
            contentMessagePayCash.setVisibility(GONE);

            if(isCreditCardWS){
                typePay = 1;
                contentDataCreditCardWs.setVisibility(VISIBLE);
                contentDataCreditCardRedirection.setVisibility(GONE);
            } else if(isCrediCardRedirection){
                typePay = 3;
                contentDataCreditCardRedirection.setVisibility(VISIBLE);
                contentDataCreditCardWs.setVisibility(GONE);
            }

        } else if((!isCreditCardWS && !isCrediCardRedirection) && (isCash)){
            Consts.logE(TAG, "1");
            btnPaymentCard.setVisibility(GONE);
            btnPaymentCash.setVisibility(VISIBLE);
            btnPaymentCash.setBackgroundResource(R.drawable.background_switch_btn_selected_right);
            btnPaymentCash.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

            contentDataCreditCardWs.setVisibility(GONE);
            contentDataCreditCardRedirection.setVisibility(GONE);
            contentMessagePayCash.setVisibility(VISIBLE);
            typePay = 2;
        } else if(isCreditCardWS || isCrediCardRedirection || isCash){
            Consts.logE(TAG, "2");
            btnPaymentCard.setVisibility(VISIBLE);
            btnPaymentCash.setVisibility(VISIBLE);
            btnPaymentCard.setOnClickListener(this);
            btnPaymentCash.setOnClickListener(this);
            contentMessagePayCash.setVisibility(GONE);

            if(isCreditCardWS){
                typePay = 1;
                contentDataCreditCardWs.setVisibility(View.VISIBLE);
                contentDataCreditCardRedirection.setVisibility(View.GONE);
            } else if(isCrediCardRedirection){
                typePay = 3;
                contentDataCreditCardRedirection.setVisibility(View.VISIBLE);
                contentDataCreditCardWs.setVisibility(View.GONE);
            }
        } else {
            Consts.logE(TAG, "No hay ningún tipo de pago activado");
            return;
        }
    }

    /**
     * Método encargado de incluir un texto parametrizable a la hora de pagar en efectivo
     * El texto es admite enlaces a un href y modificaciones en el tamaño y el color
     * @param texto
     */
    public void setTextInformationPaymentCash(String texto){
        // A null text is ignored and the current text stays.
        if(texto == null){
            return;
        }
        textDescPaymenCash.setText(this.fromHtml(texto));
    }

    /**
     * Método encargado de incluir un texto parametrizable a la hora de pagar por tarjeta usando la vía de redirección
     * El texto es admite enlaces a un href y modificaciones en el tamaño y el color
     * @param texto
     */
    public void setTextInformationPaymentRedirection(String texto){
        if(texto == null){
            return;
        }
        textDescPaymenRedirection.setText(this.fromHtml(texto));
    }

    /**
     * Usar este método para activar o desactivar los Snackbar de este TransViewLib.
     * Los snackbars se activan por defecto (true, true)
     * @param error
     * @param success
     */
    public void showDefaultSnackBarError(boolean error, boolean success){
        showSnackBarError = error;
        showSnackBarSuccess = success;
    }

    /**
     * Usar este método para añadir el identificador del pedido que se va a pagar
     * @param idOrder
     */
    public void setIdOrder(String idOrder) {
        // Null is ignored and any earlier value is kept. setUrl behaves the same way.
        if(idOrder == null){
            return;
        }
        this.idOrder = idOrder;
    }

    /**
     * Usar este método para añadir la URL del WS para aceptar pagos
     * @param url
     */
    public void setUrl(String url) {
        if(url == null){
            return;
        }
        this.url = url;
    }

    /**
     * Usar este metodo para añadir valores aditionals necesarios para las diferentes llamadas a los WS.
     * Por ejemplo, necesario para autenticación de usuario, token, etc...
     * @param values
     */
    public void setValuesAditionals(Map<String, String> values) {
        // The given map is stored as is, not copied, so addValueAditional writes into the caller's
        // map. A null map makes addValueAditional throw.
        valuesAditionals = values;
    }

    /**
     * Usar este método para agregar un valor aditional
     */
    public void addValueAditional(String key, String value){
        valuesAditionals.put(key, value);
    }

    /**
     * Usar este método para añadir un listener para detectar cuándo se realizó el pago o por el contrario no se pudo realizar
     * @param listener
     */
    public void setOnPaymentRealiced(OnPaymentRealicedListener listener){
        // The listener is static, so setting it on one view replaces it for every instance.
        listenerPaymentRealiced = listener;
    }

    /**
     * Esta función se llama desde el click de cualquier tipo de pago seleccionado
     */
    private void clickOnChangeTypePay(boolean isCard){
        // If neither card method was activated, typePay and the card forms stay unchanged, but the
        // buttons still switch to the card look.
        if(isCard){
            if(isCreditCardWSActivated){
                typePay = 1;
                contentDataCreditCardWs.setVisibility(View.VISIBLE);
                contentDataCreditCardRedirection.setVisibility(View.GONE);
            } else if(isCreditCardRedirectionActivate){
                typePay = 3;
                contentDataCreditCardRedirection.setVisibility(View.VISIBLE);
                contentDataCreditCardWs.setVisibility(View.GONE);
            }
            contentMessagePayCash.setVisibility(View.GONE);
            btnPaymentCard.setBackgroundResource(R.drawable.background_switch_btn_selected_left);
            btnPaymentCard.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            btnPaymentCash.setBackgroundResource(R.drawable.background_switch_btn_right);
            btnPaymentCash.setTextColor(ContextCompat.getColor(getContext(), R.color.material_grey_500));
            // The button label follows the method: realicePay for card, finish_order for cash.
            btnRealicePay.setText(getContext().getString(R.string.realicePay));
        } else {
            typePay = 2;
            contentDataCreditCardWs.setVisibility(View.GONE);
            contentDataCreditCardRedirection.setVisibility(View.GONE);
            contentMessagePayCash.setVisibility(View.VISIBLE);
            btnPaymentCash.setBackgroundResource(R.drawable.background_switch_btn_selected_right);
            btnPaymentCash.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            btnPaymentCard.setBackgroundResource(R.drawable.background_switch_btn_left);
            btnPaymentCard.setTextColor(ContextCompat.getColor(getContext(), R.color.material_grey_500));
            btnRealicePay.setText(getContext().getString(R.string.finish_order));
        }
    }

    /**
     * Esta función se llama desde el click del botón de realizar el pago
     */
    private void clickOnRealicePay(){
        // Redirection sends only the order id with the BANK_CARD type. The server's reply decides
        // what opens next.
        if(typePay == 3){
            TypePay values = new TypePay();
            values.setIdOrder(idOrder);
            values.setTypePay(TypePayment.BANK_CARD.value());

            // Deshabilita la vista a clicks y demás
            disableClicks(contentPagePaymentView, getContext().getString(R.string.loading), true);

            // No request is made without a url, and the view is given back. Set it with setUrl.
            if(url == null || url.equals("")){
                Consts.logE(TAG, "La URL no es válida");
                enabledClicks(contentPagePaymentView, true);
                return;
            }

            DownloadManager downloadManager = new DownloadManager(getContext());
            downloadManager.generatePay(this.url, valuesAditionals, values, this);
        } else if(typePay == 1){
            // Obtener todos los valiores necesarios para realizar el pago y devolver
            String cardHolder = cardHolderEditText.getText().toString();
            // Fields are checked in form order, and only the first empty one gets an error. A
            // field containing just "null" counts as empty.
            if(isStringNullOrEmpty(cardHolder)){
                cardHolderEditText.setError(getContext().getString(R.string.error_required));
                return;
            }
            String numberCard = numberCardEditText.getText().toString();
            if(isStringNullOrEmpty(numberCard)){
                numberCardEditText.setError(getContext().getString(R.string.error_required));
                return;
            }
            String monthExpires = monthExpiresEditText.getText().toString();
            if(isStringNullOrEmpty(monthExpires)){
                monthExpiresEditText.setError(getContext().getString(R.string.error_required));
                return;
            }
            String yearExpires = yearExpiresEditText.getText().toString();
            if(isStringNullOrEmpty(yearExpires)){
                yearExpiresEditText.setError(getContext().getString(R.string.error_required));
                return;
            }
            String ccv = cvvEditText.getText().toString();
            if(isStringNullOrEmpty(ccv)){
                cvvEditText.setError(getContext().getString(R.string.error_required));
                return;
            }

            TypePay values = new TypePay();
            values.setCardHolder(cardHolder);
            values.setNumCard(numberCard);
            values.setMonthExpires(monthExpires);
            values.setYearExpires(yearExpires);
            values.setCcv(ccv);
            values.setIdOrder(idOrder);
            // Web-service card payments use the same BANK_CARD type as redirection, so
            // onServerResponded opens the web view for both.
            values.setTypePay(TypePayment.BANK_CARD.value());

            // Deshabilita la vista a clicks y demás
            disableClicks(contentPagePaymentView, getContext().getString(R.string.loading), true);

            if(url == null || url.equals("")){
                Consts.logE(TAG, "La URL no es válida");
                enabledClicks(contentPagePaymentView, true);
                return;
            }

            DownloadManager downloadManager = new DownloadManager(getContext());
            downloadManager.generatePay(this.url, valuesAditionals, values, this);
        } else if(typePay == 2){
            // Cash sends only the order id with the CASH type.
            TypePay values = new TypePay();
            values.setIdOrder(idOrder);
            values.setTypePay(TypePayment.CASH.value());

            // Deshabilita la vista a clicks y demás
            disableClicks(contentPagePaymentView, getContext().getString(R.string.loading), true);

            if(url == null || url.equals("")){
                Consts.logE(TAG, "La URL no es válida");
                enabledClicks(contentPagePaymentView, true);
                return;
            }

            DownloadManager downloadManager = new DownloadManager(getContext());
            downloadManager.generatePay(this.url, valuesAditionals, values, this);
        }
    }

    private void clearData(){
        cardHolderEditText.setText("");
        numberCardEditText.setText("");
        monthExpiresEditText.setText("");
        yearExpiresEditText.setText("");
        cvvEditText.setText("");
    }

    @Override
    public void onServerResponded(TypePay values, StatusPayment statusPayment, int status) {
        /**
         * Habilita la vista
         */
        enabledClicks(contentPagePaymentView, true);

        // Stored so the static executeListener can report it later.
        statusServerResponded = status;

        // Matches case-insensitively on the type the server returned, not on the local typePay.
        if(statusPayment.getTypePay().getTypePay().equalsIgnoreCase(TypePayment.BANK_CARD.value())){
            // Debemos cargar el contenido HTML en la webView
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            // The listener is not called on this path. The static executeListener reports the
            // final result with the status stored above.
            intent.putExtra("url_web_view", statusPayment.getPaymentURL());
            intent.putExtra("protocol_web_view", statusPayment.getProtocolPayment());
            intent.putExtra("type_pay", statusPayment.getTypePay());
            context.startActivity(intent);
        } else {
            // Only a realized payment clears the card fields. On failure they stay filled for
            // another try.
            if(statusPayment.isPaymentRealized()){
                if(showSnackBarSuccess){
                    setTextSuccess(contentPagePaymentView, getContext().getString(R.string.payment_ok));
                }
                clearData();
            } else {
                if(showSnackBarError) {
                    setTextError(contentPagePaymentView, getContext().getString(R.string.payment_error));
                }
            }

            // Runs on both success and failure, after the snackbar.
            if(listenerPaymentRealiced != null){
                listenerPaymentRealiced.onPaymentRealiced(values, statusPayment.isPaymentRealized(), status);
            }
        }
    }

    /**
     * Método encargado de ejecutar el listener que se ha definido desde la implementación del TransViewLib
     * @param values
     * @param isFinallyOK
     */
    public static void executeListener(TypePay values, boolean isFinallyOK){
        // Static, so it can be called without a view instance. It does nothing when no listener is
        // set, and it reports -2 as the status if no server response has arrived yet.
        if(listenerPaymentRealiced != null){
            listenerPaymentRealiced.onPaymentRealiced(values, isFinallyOK, statusServerResponded);
        }
    }

    /**
     * Unlike ParentClass.setTextError, this keeps the Snackbar's default text size.
     */
    private void setTextError(ViewGroup layout, String texto){
        final Snackbar snackbar =  Snackbar.make(layout, texto, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.material_red_700));
        snackbar.show();
    }

    private void setTextSuccess(ViewGroup layout, String texto){
        final Snackbar snackbar =  Snackbar.make(layout, texto, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.material_blue_500));
        snackbar.show();
    }

    /**
     * Works like the ParentClass helper. When isAnimated, layout must contain contentLoading,
     * progress_view and loading_text, and only its descendants are disabled.
     */
    private void disableClicks(ViewGroup layout, String texto, boolean isAnimated){
        enableDisableViewGroup(layout, false);
        if(isAnimated){
            RelativeLayout contentLoading = layout.findViewById(R.id.contentLoading);
            CircularProgressView progressView = layout.findViewById(R.id.progress_view);
            RobotoTextView textLoading = layout.findViewById(R.id.loading_text);
            if(texto != null){
                textLoading.setText(texto);
            }
            contentLoading.setVisibility(View.VISIBLE);
            progressView.startAnimation();
        }
    }

    private void enabledClicks(ViewGroup layout, boolean isAnimated){
        enableDisableViewGroup(layout, true);
        if(isAnimated){
            RelativeLayout contentLoading = layout.findViewById(R.id.contentLoading);
            CircularProgressView progressView = layout.findViewById(R.id.progress_view);
            // The spinner is left visible inside the hidden container so it shows on the next
            // disableClicks.
            progressView.setVisibility(VISIBLE);
            contentLoading.setVisibility(GONE);
            progressView.stopAnimation();
        }
    }

    /** Función a la que se llama desde enabledClicks y disableClicks.
     * Para bloquear/liberar los elementos de la vista indicada
     */
    private static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
        // Recurses into nested groups. The root group itself keeps its state.
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            view.setEnabled(enabled);
            if (view instanceof ViewGroup) {
                enableDisableViewGroup((ViewGroup) view, enabled);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    //////////////////////// CONVERT HTML LOLLIPOP SAFE ///////////////////////////
    //////////////////////////////////////////////////////////////////////////////

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html){
        Spanned result;
        // N is API 24, where the one-argument fromHtml became deprecated. FROM_HTML_MODE_LEGACY
        // keeps the older block separation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    /////////////////////////////////////////////////////////////////
    ///////////////////// COMPROBAR TEXTOS /////////////////////////
    /////////////////////////////////////////////////////////////////

    private boolean isStringNullOrEmpty(String cadena){
        // Unlike ParentClass, the text "null" after trimming also counts as empty.
        return cadena == null || "".equals(cadena.trim()) || " ".equals(cadena.trim()) || "null".equals(cadena.trim());
    }

    @Override
    public void onClick(View v) {
        // Dispatches by id. The switch buttons only reach here after activatePayment has wired
        // them.
        int id = v.getId();
        if (id == R.id.btnPaymentCard) {
            clickOnChangeTypePay(true);
        } else if (id == R.id.btnPaymentCash) {
            clickOnChangeTypePay(false);
        } else if (id == R.id.btnRealicePay) {
            clickOnRealicePay();
        }
    }
}
