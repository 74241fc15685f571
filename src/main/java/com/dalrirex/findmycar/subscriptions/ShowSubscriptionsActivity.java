/*
 * Shows the subscription plans for a request passed in through the launching intent, prices them
 * through the Play Billing client, and starts a purchase for the plan the user picks. On each
 * start, the shared billing client is rebuilt. Once it connects, the presenter loads the plans,
 * and the result comes back through onPlansLoaded into showPlans. showPlans selects the first plan
 * and asks Play for product details, which updatePlanWithDetails merges into each plan on the main
 * executor. The join button reads selectedPlan, which showPlans and onItemClick keep up to date,
 * and launchPurchaseFlow looks up that one product again before opening the billing flow.
 */
package com.dalrirex.findmycar.subscriptions;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.material.snackbar.Snackbar;
import com.dalrirex.findmycar.BaseActivity;
import com.dalrirex.findmycar.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import callbacks.ActionCallback;
import callbacks.ResultCallback;
import callbacks.TokenCallback;

import network.NetworkState;

import presenters.SubscriptionPresenter;

import adapters.FeaturesAdapter;
import adapters.PlansAdapter;

import models.SubscriptionPlan;
import models.SubscriptionRequest;

import utils.AppLog;
import utils.SpacingItemDecoration;

import databinding.ActivitySubscriptionsBinding;

/**
 * Listens to plan taps from PlansAdapter and to presenter results through ResultCallback. The
 * billing client and currentUser it reads come from the base class.
 */
public class ShowSubscriptionsActivity extends BaseActivity implements PlansAdapter.PlanClickListener, ResultCallback {
    private final String tag = this.getClass().getSimpleName();
    private ActivitySubscriptionsBinding binding;
    private PlansAdapter adapter;
    private SubscriptionPresenter presenter;
    private View shadow;
    /**
     * Being static, this flag and the snackbar below are shared by every instance of the activity,
     * not reset per screen. In this class showNoInternetDialog only ever sets the flag to true.
     */
    private static boolean showingNoInternet; //Indica si está mostrandose actualmente una alerta de error por no disponer de internet
    private static Snackbar noInternetSnackbar;
    private ActivityResultLauncher<Intent> settingsLauncher; //Agregamos este objeto para lanzar el menu de ajustes de wifi dentro del dialog de no internet

    private SubscriptionPlan selectedPlan; //Plan seleccionado en el adaptador
    private SubscriptionRequest additionalData; //Objeto serializado con datos adicionales de la suscripción
    private final int itemLimit = 150;
    /**
     * Raw list whose items are cast to SubscriptionPlan everywhere. It is replaced, never cleared
     * in place, each time plans are loaded, so adapters built from an older list keep pointing at
     * the old one.
     */
    private ArrayList plans = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The root view is handed to setMainContent before setupToolbar runs. setupToolbar's
        // result is the first exit check below.
        super.onCreate(savedInstanceState);

        //Componemos el layout principal donde se integra el menu lateral
        binding = ActivitySubscriptionsBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setMainContent(view);

        Intent intent = getIntent();
        // The request must arrive as a Serializable extra under this exact key. Without it the
        // activity has no title, features or plan query data, so it closes at once.
        additionalData = (SubscriptionRequest) intent.getSerializableExtra("object_aditional");

        if (setupToolbar() == null || additionalData == null){
            // Returning right after finish() keeps the rest of onCreate from touching a null
            // additionalData.
            finish(); return;
        }

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close control behaves the same as the system back action.
                onBackPressed();
            }
        });

        //El presenter se termina de definir aquí
        presenter = new SubscriptionPresenter(this, ioExecutor, mainExecutor);

        /* Esto se lanza si desde la acción de datos se ha informado de que el usuario no dispone de internet
         abrimos para ello el menu de ajustes de wifi para obtener el resultado */
        registerSettingsLauncher();

        // The default title from the layout is kept when the request carries an empty title.
        if (!AppLog.isEmpty(additionalData.getTitle()))
            binding.titleText.setText(additionalData.getTitle());

        LinearLayoutManager plansLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false);
        binding.plansList.setLayoutManager(plansLayoutManager);
        // Plans get 8 dp between rows, while the features list below uses 0 dp so its rows sit
        // flush.
        binding.plansList.addItemDecoration(new SpacingItemDecoration(AppLog.dpToPx(8)));
        binding.plansList.setNestedScrollingEnabled(true);
        //A continuación configuramos el recyclerview que mostrará todas las caracteristicas de la suscripción del usuario
        LinearLayoutManager featuresLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false);
        binding.featuresList.setLayoutManager(featuresLayoutManager);
        binding.featuresList.addItemDecoration(new SpacingItemDecoration(AppLog.dpToPx(0)));
        binding.featuresList.setNestedScrollingEnabled(true);

        // Features come straight from the request and do not depend on billing, so this list is
        // filled even when no plans load.
        FeaturesAdapter featuresAdapter = new FeaturesAdapter(this, additionalData.getFeatures());
        binding.featuresList.setAdapter(featuresAdapter);

        //Si se pulsa el botón de unirme, se solicita el token a google para enviar el pago si procede
        binding.joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedPlan is only null until showPlans has run with a non-empty list. In that
                // case a message is shown instead of starting a purchase.
                if (selectedPlan == null){
                    showMessage(mainView, getString(R.string.error_select_subscription)); return;
                }

                launchPurchaseFlow();
            }
        });

        //Compruebo si en este momento el dispositivo no tiene conexión a internet
        if(NetworkState.getConnectionState(this) == NetworkState.NO_CONNECTION){
            // This is only checked once, at creation. The snackbar offers to open the Wi-Fi
            // settings through settingsLauncher.
            showNoInternetDialog();
        }
    } //Fin del metodo onCreate()

    /**
     * On a normal launch onStart has already run and rebuilt the client. This branch only creates
     * a client, with no result callback, when the shared field is still null at resume time.
     */
    @Override
    protected void onResume() {
        AppLog.log(tag, "Buy in app: ------- On Resume Show SubscriptionsActivity");
        if (BaseActivity.billingClient == null){
            setupBillingClient(null);
            AppLog.log(tag, "Buy in app: ------- On Resume Show SubscriptionsActivity setupBillingClient");
        }

        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Any open connection left by this or another activity is closed and dropped. That way
        // every start begins with a fresh client whose callback drives loading below.
        if (BaseActivity.billingClient != null){
            //Cerrar la conexión del cliente de facturación
            BaseActivity.billingClient.endConnection();
            BaseActivity.billingClient = null;
        }
        AppLog.log(tag, "Buy in app: ------- onStart de la clase " + getClass().getSimpleName());

        // The loading overlay stays up until either branch of the callback, or onPlansLoaded,
        // hides it.
        showLoading(mainView, null, true, false);
        setupBillingClient(new TokenCallback() {
            @Override
            public void onResult(boolean state) {
                if (state){
                    // Plans are requested only after billing reports success, so
                    // loadProductDetails will usually find a ready client.
                    requestPlans();
                } else {
                    hideLoading(mainView, true);
                    plans = new ArrayList(); //Resetear
                    // With billing unavailable, an empty list is shown, which puts up the empty
                    // view and disables the join button.
                    showPlans(plans);
                }
            }
        });


    }

    //Vamos a añadir un método que obtenga todos los planes disponibles
    public void requestPlans(){
        // The presenter runs the load on ioExecutor, and the answer comes back here through
        // onPlansLoaded.
        presenter.loadPlans(additionalData, this);
    }

    @Override
    public void onPlansLoaded(Object response, int service_tag){
        // Loading is hidden first, because both the expired-token return and the normal path below
        // end the request.
        hideLoading(mainView, true);

        TokenCallback accessCallback = new TokenCallback() {
            @Override
            public void onResult(boolean result_token) {
                // A new token alone is not enough: a reload only happens when a user is also
                // logged in. Any other result is only logged.
                if (result_token && currentUser != null){
                    AppLog.log(tag, "Hemos generado un nuevo AccessToken y volvemos a descargar");
                    reloadPlans(); //Volvemos a realizar la descarga
                } else AppLog.log(tag, "ACCESSTOKEN Resultado: " + result_token);
            }
        };

        //Se ejecuta cuando se carguen los datos de los planes
        if (!checkAccessToken(service_tag, true, mainView, accessCallback)){
            AppLog.log(tag, "El Access Token ha caducado.");
            return;
        }

        plans = new ArrayList();
        // Only service tag 1 is read as a plan list. Any other tag, or a null response, leaves
        // plans empty and shows the empty view.
        if (service_tag == 1){

            if (response != null){
                plans = (ArrayList) response;
            }
        }

        showPlans(plans);
    }

    public void reloadPlans(){
        // Same entry point as the first load, but it brings back the loading overlay that
        // onPlansLoaded hid.
        showLoading(mainView, null, true, false);
        requestPlans();
    }

    public void showPlans(ArrayList plans){
        // Nothing is built for an empty list: updateEmptyState already showed the empty view and
        // turned off the join button.
        if (updateEmptyState(plans)) {
            ((SubscriptionPlan) plans.get(0)).setSelected(true);
            // The first plan starts as both highlighted and selected, so the join button can be
            // used without a tap.
            selectedPlan = (SubscriptionPlan) plans.get(0);
            adapter = new PlansAdapter(this, plans);
            binding.plansList.setAdapter(adapter);
            adapter.setOnPlanClickListener(this);

            // Passing false allows one delayed retry if billing is not ready yet, and prices fill
            // in later through updatePlanWithDetails.
            loadProductDetails(false); //Solicitar el precio a google
        }
    }

    /**
     * Returns true when there is at least one plan, and it also sets the join button to match the
     * result.
     */
    public boolean updateEmptyState(ArrayList plans){
        boolean results = true;
        if (plans == null || plans.size() == 0){
            results = false;

            // The previous empty view is removed before a new one is added, so repeated empty
            // results leave only one on screen.
            if (shadow != null) binding.container.removeView(shadow);
            shadow = showEmptyView(binding.container, getString(R.string.no_subscriptions_plans), getString(R.string.flaticon_warning));
        } else { //si no se llama al metodo después se queda desactivado el botón
            results = true;
            // A later non-empty list clears the empty view left by an earlier empty result.
            if (shadow != null) binding.container.removeView(shadow);
        }

        binding.joinButton.setEnabled(results);
        return results;
    }

    @Override
    public void onItemClick(View view, SubscriptionPlan obj, int position) {
        AppLog.log(tag, "Pulsado el item " + obj.getName());

        // The loop notes the index of the row that was highlighted before this tap. It then clears
        // every flag, so exactly one plan ends up selected. For example, moving from row 0 to row
        // 2 refreshes rows 0 and 2 only.
        int item_pressed = -1;
        for (int i = 0; i < plans.size(); i++) {
            if (((SubscriptionPlan) plans.get(i)).isSelected()) item_pressed = i;
            ((SubscriptionPlan) plans.get(i)).setSelected(false);
        }
        ((SubscriptionPlan) plans.get(position)).setSelected(true);
        adapter.notifyItemChanged(item_pressed);
        adapter.notifyItemChanged(position);

        //Cuando se selecciona uno de ellos se revisa si el precio tiene promoción y se muestra información
        selectedPlan = obj;

        if (!AppLog.isEmpty(obj.getPromoTrial())){
            //Mostrar string con texto
            String trial_days = ""; //Trial period
            // The pattern takes the first single digit in the promotion text. For a promotion text
            // of "7 días" the match is "7", which fills the free-trial string.
            Pattern pattern = Pattern.compile("\\d{1}");
            Matcher matcher = pattern.matcher(obj.getPromoTrial());
            if (matcher.find())
                trial_days = matcher.group();

            // When the promotion text holds no digit, the trial banner is hidden instead of
            // showing an empty count.
            if (!AppLog.isEmpty(trial_days)){
                binding.freeTrialText.setText(getString(R.string.free_trial_days, trial_days));
                binding.freeTrialText.setVisibility(View.VISIBLE);
            } else binding.freeTrialText.setVisibility(View.GONE);
        } else {
            binding.freeTrialText.setVisibility(View.GONE);
        }
    }

    //Cuando se cargan todos los planes se descargan los detalles del precio y se actualizan de nuevo
    private void loadProductDetails(boolean force_reload){
        // Nothing to query yet. This also ends a delayed retry if the plans were emptied in the
        // meantime.
        if (plans == null || plans.size() == 0) return;
        //Si está conectado y hay planes lógicamente los volvemos a descargar y actualizar
        if (billingClient.isReady()) {
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            for (SubscriptionPlan product : (ArrayList<SubscriptionPlan>) plans) {
                // Every plan becomes one subscription product in a single query, so one response
                // can price the whole list.
                productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(product.getProductId()).setProductType("subs").build());
                AppLog.log(tag, "Añadimos el SKU: " + product.getProductId());
            }
            if (!productList.isEmpty()) {
                QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList).build();

                // Realizar la consulta de detalles del producto
                billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List productDetailsList) {
                        // A null list is treated like an error: only a successful response with
                        // data updates the plans.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
                            // Los detalles de los productos están disponibles
                            AppLog.log(tag, "Tamaño SKU: " + productDetailsList.size());
                            for (ProductDetails product : (List<ProductDetails>) productDetailsList) {
                                // Each product is merged on the main executor, since the merge
                                // changes views and notifies the adapter.
                                mainExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        updatePlanWithDetails(product);
                                    }
                                });
                            }
                        } else {
                            AppLog.log(tag, "Ha ocurrido un error al obtener los datos de las suscripciones");
                        }
                    }
                });
            }
        } else {
            // Lógica de reintentos
            AppLog.log(tag, "Billing client not ready");
            //Para evitar ejecuciones indeterminadas le pasamos un booleano
            //para que al llegar a true no se ejecute nunca más
            if (force_reload) return;

            setupBillingClient(null);
            // Reintentar después de un corto retraso
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadProductDetails(true);
                }
            }, 2000); // 2 segundos
        }
    }

    /**
     * Merges one Play product into every plan whose product id matches, ignoring case. It sets the
     * trial period, period name, price and any offer data, then refreshes that row.
     */
    private void updatePlanWithDetails(ProductDetails productDetail) {
        if (productDetail == null || plans == null || plans.size() == 0) return;

        // The join button is made visible once any product details arrive. The empty-state logic
        // only changes whether it is enabled.
        binding.joinButton.setVisibility(View.VISIBLE);
        for (int i = 0; i < plans.size(); i++) {
            SubscriptionPlan plan = (SubscriptionPlan) plans.get(i);
            if (plan.getProductId().equalsIgnoreCase(productDetail.getProductId())) {
                String trial_period = null;
                if (productDetail.getSubscriptionOfferDetails() != null) {
                    for (ProductDetails.SubscriptionOfferDetails offerDetail : productDetail.getSubscriptionOfferDetails()) {
                        //Solo se revisa la primera fase de cada oferta
                        ProductDetails.PricingPhase pricingPhase = offerDetail.getPricingPhases().getPricingPhaseList().get(0);
                        AppLog.log(tag, "Está habilitado el periodo de prueba: " + pricingPhase.getPriceAmountMicros() + " => " + pricingPhase.getBillingPeriod());
                        if (pricingPhase.getPriceAmountMicros() == 0) {
                            trial_period = pricingPhase.getBillingPeriod();
                            break;
                        }
                    }
                }
                AppLog.log(tag, "Trial period: " + trial_period);
                ((SubscriptionPlan) plans.get(i)).setTrialPeriod(trial_period);

                if (productDetail.getSubscriptionOfferDetails() != null) {
                    for (ProductDetails.SubscriptionOfferDetails offerDetail : productDetail.getSubscriptionOfferDetails()) {
                        for (ProductDetails.PricingPhase price: offerDetail.getPricingPhases().getPricingPhaseList()) {
                            // Every paid phase of every offer writes to the same plan, so when
                            // several are paid, the last one visited sets the price and period
                            // shown.
                            if (price.getPriceAmountMicros() != 0) {

                                String byPrice = "COmprobamos el periodo de la fase: " +
                                    productDetail.getProductId() + " => " + price.getFormattedPrice() +
                                    " => " + price.getBillingCycleCount() + " => " + price.getBillingPeriod();
                                AppLog.log(tag, byPrice);

                                double display_month_price = -1;
                                double display_year_price = -1;

                                String period_name = getString(R.string.every_month);
                                String period_sub = price.getBillingPeriod();
                                // Only monthly and yearly periods are recognized. For any other
                                // period the name stays the monthly text and no yearly monthly
                                // figure is stored.
                                switch (period_sub) {
                                    case "P1M":
                                        period_name = getString(R.string.every_month);
                                        display_month_price = price.getPriceAmountMicros() / 1000000.00;
                                        break;
                                    case "P1Y":
                                        period_name = getString(R.string.every_year);
                                        //Precio mensual equivalente del plan anual
                                        display_year_price = AppLog.round(price.getPriceAmountMicros() / 1000000.00 / 12.0, 2);
                                        display_month_price = display_year_price;
                                        break;
                                }
                                String currencyPrice = price.getPriceCurrencyCode();

                                //A continuación vamos a añadir las nuevas propiedades a la lista
                                if (price.getBillingCycleCount() != 0) {
                                    AppLog.log(tag, "Oferta disponible ");
                                    ((SubscriptionPlan) plans.get(i)).setHasOffer(true);
                                    ((SubscriptionPlan) plans.get(i)).setOfferCycles(price.getBillingCycleCount());
                                    ((SubscriptionPlan) plans.get(i)).setOfferPrice(price.getFormattedPrice());

                                    // The symbol comes from the ISO currency code Play reports for
                                    // this phase, so the amount and symbol share one currency.
                                    String real_price = AppLog.formatNumber(display_month_price, this) + " " + Currency.getInstance(currencyPrice).getSymbol();
                                    ((SubscriptionPlan) plans.get(i)).setRealPrice(real_price);
                                }

                                //Esto sí debe actualizarse aunque no haya oferta
                                ((SubscriptionPlan) plans.get(i)).setPeriodName(period_name);
                                ((SubscriptionPlan) plans.get(i)).setPrice(price.getFormattedPrice());
                                // Only a yearly phase sets display_year_price to zero or more. So
                                // only yearly plans get the monthly equivalent shown as a saving.
                                if (display_year_price >= 0) {
                                    String save_money = AppLog.formatNumber(display_year_price, this) + " " + Currency.getInstance(currencyPrice).getSymbol();
                                    ((SubscriptionPlan) plans.get(i)).setMonthlyPrice(save_money);
                                }
                            }
                        }
                    }
                }

                // The row at the matched index is redrawn after every field for this product has
                // been written.
                adapter.notifyItemChanged(i);

                // Row 0 is the plan selected by default in showPlans, so its promotion drives the
                // trial banner until the user taps another plan. This reads the plan's promotion
                // text, not the trial period set above.
                if (i == 0) {
                    //Comprobar si se muestra el texto de cuantos días de promoción hay
                    if (!AppLog.isEmpty(plan.getPromoTrial())) {
                        //Mostrar string con texto
                        String trial_days = ""; //Trial period
                        // Same single-digit extraction as in onItemClick, so both paths show the
                        // same day count for a plan.
                        Pattern pattern = Pattern.compile("\\d{1}");
                        Matcher matcher = pattern.matcher(plan.getPromoTrial());
                        if (matcher.find())
                            trial_days = matcher.group();

                        if (!AppLog.isEmpty(trial_days)){
                            binding.freeTrialText.setText(getString(R.string.free_trial_days, trial_days));
                            binding.freeTrialText.setVisibility(View.VISIBLE);
                        } else binding.freeTrialText.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    public void showNoInternetDialog(){
        // The snackbar is kept in the static field, and its action opens the system Wi-Fi settings
        // through the launcher registered in onCreate.
        noInternetSnackbar = showActionMessage(mainView, getString(R.string.check_internet), getString(R.string.check), new ActionCallback() {
            @Override
            public void onAction() {
                settingsLauncher.launch(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        showingNoInternet = true;

    }

    private void registerSettingsLauncher(){
        settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // The result code and data are read but not used, so coming back from settings
                    // does not trigger a reload here.
                    result.getResultCode();
                    result.getData();

                }
            }
        );
    }

    /////////////////// METODOS DE COMPRA ///////////////

    private void launchPurchaseFlow() {
        // Returns quietly when no plan is chosen. The join button already shows a message in that
        // case.
        if (selectedPlan == null) return;
        // A purchase has to be tied to the logged-in user's account id, so it is refused without a
        // user.
        if (currentUser == null) {
            showMessage(mainView, getString(R.string.init_session_to_realice_action));
            return;
        }

        showLoading(mainView, null, true, false);

        // The product is queried again rather than reusing the details from loadProductDetails,
        // because the billing flow needs a ProductDetails object and an offer token.
        if (billingClient.isReady()) {
            String subscriptionId = selectedPlan.getProductId();
            List<String> skuList = new ArrayList<>();
            skuList.add(subscriptionId);

            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(subscriptionId)
                .setProductType("subs").build());

            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList).build();

            billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List productDetailsList) {
                    // The response is handled on the main executor because it hides loading, shows
                    // messages and launches UI from this activity.
                    mainExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading(mainView, true);

                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                String offerToken = null;
                                ProductDetails productDetail = null;
                                for (ProductDetails product : (List<ProductDetails>) productDetailsList) {
                                    AppLog.log(tag, "Detalles de cada producto " + product.getProductId());
                                    // The match is against selectedPlan at the time the response
                                    // arrives, using exact, case-sensitive equality, unlike the
                                    // case-insensitive match used when pricing.
                                    if (product.getProductId().equals(selectedPlan.getProductId())) {
                                        productDetail = product;
                                        break;
                                    }
                                }

                                // When Play returns no matching product, loading is already hidden
                                // and the failure is only logged.
                                if (productDetail == null) {
                                    AppLog.log(tag, "La suscripcion no está creada en PlayStore o es inacesible");
                                    return;
                                }

                                if (productDetail.getSubscriptionOfferDetails() != null) {
                                    for (ProductDetails.SubscriptionOfferDetails offerDetail : productDetail.getSubscriptionOfferDetails()) {
                                        // The token of the first listed offer is always used,
                                        // whatever its phases are.
                                        offerToken = offerDetail.getOfferToken();
                                        break;
                                    }
                                }
                            // Without an offer token there is nothing to buy, so the flow is not
                            // launched and the failure is only logged.
                            if (!AppLog.isEmpty(offerToken)) {
                                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = Arrays.asList(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetail)
                                    .setOfferToken(offerToken)
                                    .build()
                                );

                                // Construir los parámetros de compra
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(productDetailsParamsList)
                                    .setObfuscatedAccountId(currentUser.getObfuscatedId()) //Identificador de obfuscaded
                                    .build();
                                // Solo se llama una vez
                                BillingResult result = billingClient.launchBillingFlow(ShowSubscriptionsActivity.this, billingFlowParams);
                                // This code only says whether the purchase screen could open. The
                                // outcome of the purchase itself is not handled in this method.
                                int responseCode = result.getResponseCode();
                                AppLog.log(tag, "Código de respuesta " + responseCode);
                                if (responseCode != BillingClient.BillingResponseCode.OK) {
                                    showMessage(mainView, getString(R.string.error_unknown));
                                }
                            } else {
                                AppLog.log(tag, "Oferta no válida");
                                }
                            } else {
                                AppLog.log(tag, "Ha ocurrido un error al obtener los productos a comprar");
                            }
                        }
                    });
                }
            });

        } else {
            // When the client is not connected, the attempt is dropped after hiding loading, and
            // the user is shown no message.
            hideLoading(mainView, true);
            AppLog.log(tag, "Inténtalo de nuevo más tarde. El cliente no está conectado aún");
        }
    }


}
