/*
 * Shows subscription plans, fetches their store prices and opens a plan's detail screen when it is
 * tapped. Without a live session only a login prompt is shown. Otherwise the presenter loads the
 * plans and returns them through onAccessTokenResult, and showPlans binds them to the list.
 * queryProductDetails then asks billingClient for every plan sku as a "subs" product.
 * processProductDetails keeps the lowest monthly price for each sku and period in each plan's
 * prices map, finds any trial, and writes a price label into each plan. The plans field is the
 * list shared by these steps.
 */
package com.dalrirex.findmycar.subscriptions;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.b_2;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dalrirex.findmycar.BaseActivity;
import com.dalrirex.findmycar.R;
import com.dalrirex.findmycar.loginManager.LoginActivity;

import ge.ActivityShowPlansBinding;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import callbacks.LoginCallback;
import callbacks.ResultCallback;
import callbacks.TokenCallback;

import pe.SubscriptionPresenter;

import qe.PlansAdapter;

import se.SubscriptionRequest;

import utils.AppLog;
import utils.SpacingItemDecoration;

/**
 * Receives plan lists as the presenter's ResultCallback and clicks on them as the adapter's
 * PlanClickListener.
 */
public class ShowPlansSubscriptionsActivity extends BaseActivity implements PlansAdapter.PlanClickListener, ResultCallback {

    private final String tag = this.getClass().getSimpleName();
    private ActivityShowPlansBinding binding;
    private View emptyStateView;
    /**
     * Width passed to AppLog.calculateColumns to find the grid column count after a configuration
     * change.
     */
    private final int columnWidth = 300;
    private PlansAdapter adapter;
    private SubscriptionPresenter presenter;
    /**
     * Holds SubscriptionRequest items; processProductDetails fills in their prices, period and
     * price text, and adapter positions are assumed to match its indices.
     */
    private ArrayList plans = new ArrayList<SubscriptionRequest>();
    private b_2 resultLauncher;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change the list switches from the vertical layout set in onCreate
        // to a grid.
        int columns= AppLog.calculateColumns(getApplicationContext(),columnWidth);

        GridLayoutManager layoutManager = new GridLayoutManager(this,columns);

        if(binding!=null){
            binding.recyclerView.setLayoutManager(layoutManager);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityShowPlansBinding.inflate(getLayoutInflater());
        setContentLayout(binding.getRoot());

        // With no session or an expired one, the presenter is never created, so no plans load.
        if (session==null || session.isExpired()) {
            emptyStateView=showLoginPrompt(rootLayout, getString(R.string.init_session_to_premium), getString(R.string.icon_person_outline), getString(R.string.init_session), new LoginCallback() {
                @Override
                public void onLogin() {
                    // Makes the login screen return to this activity after signing in.
                    LoginActivity.redirectActivity = ShowPlansSubscriptionsActivity.class;
                    Intent i = new Intent(ShowPlansSubscriptionsActivity.this,LoginActivity.class);
                    startActivity(i);
                    finish();
                }
            });
        }
        else {
            if (findSession() == null) {
                finish();
                return;
            }
            findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // The presenter runs its work on bgExecutor and reports through the ResultCallback
            // methods on this activity.
            presenter = new SubscriptionPresenter(this, bgExecutor, uiExecutor);

            registerResultLauncher();
            LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
            binding.recyclerView.setLayoutManager(layoutManager);
            binding.recyclerView.h(new SpacingItemDecoration(AppLog.getSpacing(0)));
            binding.recyclerView.setNestedScrollingEnabled(true);
            refreshPlans();

        }


    }

    @Override
    public void onAccessTokenResult(Object action, int type) {

        // Stays empty unless a type 1 result carries a list, so any other result ends in the
        // no-plans message.
        ArrayList list = new ArrayList<>();
        setLoading(rootLayout,true);
        TokenCallback callback = new TokenCallback() {
            @Override
            public void onResult(boolean ok) {
                if ((ok) && (session!=null)) {
                    AppLog.log(tag, "Hemos generado un nuevo AccessToken y volvemos a descargar los amigos");

                    refreshPlans();
                } else {
                    AppLog.log(tag, "ACCESSTOKEN Resultado: "+ok);
                }
            }
        };

        // When the token is invalid, the callback reloads the plans once a new token is obtained
        // and the session still exists.
        if (!validateAccessToken( type,true,rootLayout,callback)) {
            AppLog.log(tag, "El Access Token ha caducado.");
            return;
        }

        if (type==1 && action !=null) {
            list = (ArrayList) action;
        }

        plans=list;
        showPlans(list);
    }


    @Override
    public void onButtonClick(View view, SubscriptionRequest subscriptionRequest, int position) {
        AppLog.log(tag,"Pulsado el boton "+subscriptionRequest.getName());
        openSubscription(subscriptionRequest);
    }

    @Override
    public void onItemClick(View view, SubscriptionRequest subscriptionRequest, int position) {
        AppLog.log(tag,"Pulsado el item "+subscriptionRequest.getName());
        openSubscription(subscriptionRequest);
    }



    private void openSubscription(SubscriptionRequest subscriptionRequest) {

        if (subscriptionRequest==null) return;
        Intent i = new Intent(ShowPlansSubscriptionsActivity.this,ShowSubscriptionsActivity.class);
        i.putExtra("object_aditional",subscriptionRequest);
        startActivity(i);
    }

    public class ResultContract implements androidx.activity.result.a_2 {
        @Override
        public void a(Object o) {
            handleResult((ActivityResult) o);
        }

        public void handleResult(ActivityResult result) {
            int resultCode = result.b();
            Intent data = result.c();
        }
    }


    public void registerResultLauncher(){
        this.resultLauncher =u0(new d.c_2(),new ResultContract());
    }

    public void refreshPlans() {
        // Clears the layout before the presenter loads, and its result arrives later in
        // onAccessTokenResult.
        resetView(rootLayout,null,true,false);
        attachPresenter();

    }

    public void attachPresenter() {
        presenter.loadPlans(this);
    }




    public void showPlans(ArrayList list) {

        // An empty list shows the no-plans message and skips the product query.
        if (!checkPlansAvailable(list)) {
            return;
        }
        adapter = new PlansAdapter(this,list);
        binding.recyclerView.setAdapter(adapter);
        adapter.setClickListener(this);
        // Passes false so that, if billing is not ready yet, one delayed retry is still allowed.
        queryProductDetails(false);

    }


    private void queryProductDetails(boolean forceQuery) {

        if ((plans==null) || (plans.size()==0)) {
            return;
        }

        // The price query runs only when billingClient exists and its b() check passes.
        if ((billingClient==null) || (!billingClient.b())) {
            AppLog.log(tag,"Billing client not ready");
            // With billing disabled, the snackbar gets 1.5 seconds on screen before the activity
            // closes.
            if (!billingEnabled) {
                showSnackbar(rootLayout,getString(R.string.error_billing_connection));
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },1500);
            }
            else if (!forceQuery){
                // forceQuery stops a second failure from scheduling another retry, so there is one
                // retry after 2 seconds at most.
                showProgress(null);
                // Retry once the billing client has had time to connect
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        queryProductDetails(true);
                    }
                },2000);
            }

            return;
        }


        // Builds one query entry of type "subs" for every sku of every plan, so a plan with two
        // skus adds two entries.
        List<com.android.billingclient.api.g_2.b_2> skuList = new ArrayList<>();
        for (SubscriptionRequest plan : (ArrayList<SubscriptionRequest>)plans) {
            for (String sku : (ArrayList<String>)plan.getSkus()) {
                skuList.add(com.android.billingclient.api.g_2.b_2.a()
                        .b(sku)
                        .c("subs")
                        .a());
                AppLog.log(tag,"Añadimos el SKU: "+sku);
            }
        }

        // With no skus at all, no query is sent and the prices stay unset.
        if (skuList.isEmpty()) {
            return;
        }
        com.android.billingclient.api.g_2 params = com.android.billingclient.api.g_2.a()
                .b(skuList)
                .a();
        billingClient.e(params, new e3.c_2() {
            @Override
            public void a(com.android.billingclient.api.e_2 responseCode, List<com.android.billingclient.api.f_2> details) {
                // A response code of 0 with details present counts as success; processing is
                // posted to uiExecutor because it updates views and the adapter.
                if (responseCode.b()==0 && details!=null) {
                    AppLog.log(tag,"Tamaño SKU: "+details.size());
                    uiExecutor.b(new Runnable() {
                        @Override
                        public void run() {
                            processProductDetails(details);
                        }
                    });
                }
                else {
                    AppLog.log(tag,"Ha ocurrido un error al obtener los datos de las suscripciones");
                }


            }
        });

    }

    private void processProductDetails(List<com.android.billingclient.api.f_2> details) {

        if ((details==null) || (details.size()==0)) {
            return;
        }
        AppLog.log(tag,"Product Details count: "+details.size());
        // Set when any product has an offer whose first phase has a d() of 0; freeTrialPeriod then
        // keeps that phase's b() value.
        boolean trialActive=false;
        String freeTrialPeriod="";
        for (com.android.billingclient.api.f_2 details1 : details) {

            AppLog.log(tag,"Comenzamos comprobando: "+details1.b());

            if (details1.d()!=null) {
                for (com.android.billingclient.api.f_2.d_2 offerDetail : details1.d()) {

                    com.android.billingclient.api.f_2.b_2 phase = offerDetail.b().a().get(0);
                    AppLog.log(tag, "Está habilitado el periodo de prueba: " + phase.d() + " => " + phase.b());
                    if (phase.d() == 0) {
                        trialActive = true;
                        freeTrialPeriod = phase.b();
                        break;
                    }

                }
            }
            if (details1.d()!=null) {
                for (com.android.billingclient.api.f_2.d_2 offerDetail : details1.d()) {

                    AppLog.log(tag,"Comprobamos la OFERTA =========================================================== "+details1.d().size());
                    // Phases with d() of 0 are skipped here, so only paid phases add to the
                    // prices.
                    for (com.android.billingclient.api.f_2.b_2 phase : offerDetail.b().a()) {
                            if (phase.d()==0) {
                                continue;
                            }
                           AppLog.log(tag,"COmprobamos el periodo de la fase: "+details1.b()+" => " +phase.c()+" => "+phase.a()+" => "+phase.b());
                            // Monthly price of the phase; yearly prices are spread over 12 months
                            double price = -1;
                            // Only "P1M" and "P1Y" phases get a price; any other value leaves -1
                            // and the phase is skipped.
                            switch (phase.b()) {
                                case "P1M":
                                    // d() is divided by 1,000,000: a d() of 4,990,000 on "P1M"
                                    // gives 4.99, and 12,000,000 on "P1Y" gives 12.0 / 12 = 1.0.
                                    price = phase.d() / 1000000.0;
                                    break;
                                case "P1Y":
                                    price = AppLog.round((phase.d() / 1000000.0) / 12, 2);
                                    break;
                            }

                            if (price < 0) {
                                continue;
                            }

                        // Keep the lowest price per sku and period in the plan that owns the sku
                        for (int i = 0; i < plans.size(); i++) {
                            // Only the first plan that lists this sku gets the price, because of
                            // the break below.
                            if (((SubscriptionRequest) plans.get(i)).getSkus().contains(details1.b())) {

                                double pP=-1.0;
                                // Keys join the sku and period, as in "sku---P1M", so one sku can
                                // keep a separate price for each period.
                                if (((SubscriptionRequest) plans.get(i)).getPrices().containsKey(details1.b()+"---"+phase.b())) {
                                    pP=(Double) ((SubscriptionRequest) plans.get(i)).getPrices().get(details1.b()+"---"+phase.b());
                                }

                                // A missing key stores the price; an existing key is replaced only
                                // by a lower price.
                                if (pP==-1) {
                                    ((SubscriptionRequest)(plans.get(i))).getPrices().put(details1.b()+"---"+phase.b(),price);
                                }
                                else if (price< pP) {
                                    ((SubscriptionRequest)(plans.get(i))).getPrices().put(details1.b()+("---")+phase.b(),price);
                                }
                                break;
                            }
                        }


                    }
                }
                }
            }


        adapter.setLoading(true);
        binding.trialText.setVisibility(View.GONE);
        if (trialActive) {

            // Takes the first single digit of the trial period: "P7D" gives "7"; with no digit the
            // trial text stays hidden.
            Matcher digitMatcher=Pattern.compile("\\d{1}").matcher(freeTrialPeriod);
            String subs = "";
            if (digitMatcher.find()) {
                subs = digitMatcher.group();
            }

            if (!AppLog.isEmpty(subs)) {
                binding.trialText.setText(getString(R.string.free_trial_days_title, subs));
                binding.trialText.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Define los títulos y descripciones de las suscripciones
         *
         */

         for (int i = 0; i < plans.size(); i++) {
             ((SubscriptionRequest) plans.get(i)).sortPrices();

             // Uses the first entry of the prices map after sortPrices, which the log reports as
             // the cheapest, and gets its sku by cutting the key at "---".
             Map.Entry<String, Double> entry = ((SubscriptionRequest) plans.get(i)).getPrices().entrySet().iterator().next();
             String skuF=entry.getKey().split("---")[0];
             Double item=entry.getValue();

             AppLog.log(tag,"El item más barato es: "+skuF+" => "+item);
             //Se patea todo el directorio de productos para encontrar el sku con el precio más barato.
             com.android.billingclient.api.f_2 p=null;
             // The sku is matched against product ids ignoring case; if no product matches, the
             // plan's label stays unchanged.
             for (com.android.billingclient.api.f_2 productDetails : details) {
                 if (productDetails.b().equalsIgnoreCase(skuF)) {
                     p=productDetails;
                     break;
                 }
             }

             if (p==null) {
                 continue;
             }
             // Used when the product has no offers; otherwise it takes the e() value of the first
             // phase of the first offer.
             String u="USD";

                if (p.d()!=null) {
                    for (Iterator<com.android.billingclient.api.f_2.d_2> it = p.d().iterator(); it.hasNext(); ) {
                        com.android.billingclient.api.f_2.d_2 offerDetail = (com.android.billingclient.api.f_2.d_2) it.next();
                        u = offerDetail.b().a().get(0).e();
                        break;

                    }
                }

                 ((SubscriptionRequest) plans.get(i)).setPeriod(getString(R.string.every_month));

                ((SubscriptionRequest) plans.get(i)).setPrice(AppLog.formatPrice((Double) item, this) + " " + Currency.getInstance(u).getSymbol());


                 adapter.notifyItemChanged(i);

            }




    }

    /**
     * Any earlier empty-state view is removed first, so repeated calls never stack messages, and a
     * non-empty list also clears a message left from before.
     */
    public boolean checkPlansAvailable(ArrayList plans) {
        if ((plans==null) || (plans.size()==0)) {
            if (emptyStateView!=null) {
                rootLayout.removeView(emptyStateView);
            }
            emptyStateView=showMessage(rootLayout, getString(R.string.no_subscriptions_plans), getString(R.string.flaticon_warning));
            return false;
        }
        if (emptyStateView!=null) {
            rootLayout.removeView(emptyStateView);
        }
        return true;
    }
}
