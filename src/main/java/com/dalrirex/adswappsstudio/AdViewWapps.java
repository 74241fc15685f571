package com.dalrirex.adswappsstudio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.dalrirex.adswappsstudio.ddbb.DBAds;
import com.dalrirex.adswappsstudio.enums.BusinessAd;
import com.dalrirex.adswappsstudio.interfaces.OnAdListener;
import com.dalrirex.adswappsstudio.interfaces.OnAdsDownloadedListener;
import com.dalrirex.adswappsstudio.objects.ObjectAds;
import com.dalrirex.adswappsstudio.util.Consts;
import com.dalrirex.adswappsstudio.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdViewWapps extends RelativeLayout {

    private static final String TAG = "AdView";

    private OnAdListener listenerAd;
    private Context context;
    private ImageView adViewDalrirex;
    private AdView adViewGoogle;
    private boolean isTesting;
    private String testDevice = "";
    /**
     * The static fields below are shared by every AdViewWapps. Timing, percentage and business set
     * by adsDownloaded apply to all instances, and each init replaces downloadManager. Each view
     * keeps its own rotation timer.
     */
    private CountDownTimer countDownTimer;
    private static DownloadManager downloadManager;
    private DBAds dbAds;
    private Activity activity;
    private RelativeLayout contentAd;
    private static int durationAdDalriRex = 20000; // < 30 s
    private static int percentShowAdDalriRex = 10;
    private static int businessAdToLoad = BusinessAd.GOOGLE_ADMOB.value();
    private OnAdsDownloadedListener listenerDownloadedAds;
    // Set when Google fails to load; until the next loadAds, no ad is asked of Google again.
    private boolean googleFailed;

    public AdViewWapps(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public AdViewWapps(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public AdViewWapps(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    protected void init() {
        inflate(context, R.layout.ad_view, this);

        contentAd = findViewById(R.id.contentAds);
        adViewDalrirex = findViewById(R.id.adViewDalrirex);
        dbAds = new DBAds(context);
        downloadManager = new DownloadManager(context);
    }

    /***
     * If you activate the debugger, the library will show logs
     * @param debugMode
     */
    public void setDebugMode(boolean debugMode) {
        // This is a global flag and affects logging for every instance.
        Consts.SHOW_LOGS = debugMode;
    }

    /**
     * Add device test to Google Ads
     * @param deviceID
     */
    public void setDeviceTestGoogle(String deviceID) {
        this.testDevice = deviceID;
    }

    public void configActivity(Activity activity) {
        this.activity = activity;
    }

    /***
     *
     * @param idUnit Unit google ad
     * @param size AdSize banner adaptado
     * @param isAdaptedSize Indicar el tamaño del banner si es dinámico es decir si el alto y ancho varia dependiendo del estado de la rotación
     */
    public void configGoogleAd(String idUnit, AdSize size, boolean isAdaptedSize) {
        // Requires configActivity first, because the AdView and the adaptive size both use
        // activity.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        adViewGoogle = new AdView(activity);
        // The adaptive size takes precedence over size. A null size falls back to SMART_BANNER.
        if (isAdaptedSize) {
            adViewGoogle.setAdSize(getAdSize(activity));
        } else if (size == null) {
            adViewGoogle.setAdSize(AdSize.SMART_BANNER);
        } else {
            adViewGoogle.setAdSize(size);
        }
        adViewGoogle.setAdUnitId(idUnit);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adViewGoogle.setLayoutParams(params);
        contentAd.addView(adViewGoogle);
    }

    private AdSize getAdSize(Activity activity) {
        // Determine the screen width to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The ad width is in dp. Example: 1080 px at density 2.625 gives 411.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Requires configGoogleAd to have run, since adViewGoogle is used without a null check.
     * loadAdsDalriRex has the same need.
     */
    private void loadAdOfGoogle() {
        adViewDalrirex.setVisibility(GONE);
        adViewGoogle.setVisibility(VISIBLE);
        Utils.logE(TAG, "Test Device " + testDevice);
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        // A null or empty testDevice adds nothing beyond the fixed id.
        if (testDevice != null && !testDevice.equalsIgnoreCase("")) {
            testDeviceIds.add(testDevice);
        }
        RequestConfiguration requestConfiguration
                = new RequestConfiguration.Builder()
                .setTestDeviceIds(testDeviceIds)
                .build();
        MobileAds.setRequestConfiguration(requestConfiguration);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adViewGoogle.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (listenerAd != null) listenerAd.onAdClosed();
                Utils.logE(TAG, "Ad Closed");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Utils.logE(TAG, "Ad failed to load " + loadAdError.toString());
                // When Google fails, own ads are tried while ignoring the global percentage. With
                // an empty store, or when no own ad is drawn or its image fails, nothing more is
                // loaded until the next loadAds (the rotation timer or a caller).
                googleFailed = true;
                ArrayList<ObjectAds> ads = dbAds.getAllAds();
                if (ads != null && ads.size() > 0) loadAdsDalriRex(ads);
                if (listenerAd != null) listenerAd.onAdFailedToLoad("" + loadAdError.toString());
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Utils.logE(TAG, "Ad left application");
                if (listenerAd != null) listenerAd.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Utils.logE(TAG, "Ad Opened");
                if (listenerAd != null) listenerAd.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Utils.logE(TAG, "Ad Loaded");
                if (listenerAd != null) listenerAd.onAdLoaded();
            }
        });
        adViewGoogle.loadAd(adRequest);
    }

    /**
     * Cancelling the timer stops rotation. resume does not restart it; only a new loadAds call
     * does.
     */
    public void pause() {
        if (countDownTimer != null) {
            Utils.logE(TAG, "Contador cancelado");
            countDownTimer.cancel();
        }

        if (adViewGoogle != null) adViewGoogle.pause();
    }

    public void destroy() {
        if (countDownTimer != null) countDownTimer.cancel();
        if (adViewGoogle != null) adViewGoogle.destroy();
    }

    public void resume() {
        if (adViewGoogle != null) adViewGoogle.resume();
    }

    /**
     * Returns the index of the first slot whose range (previous limit, limit] holds value, or -1
     * when value lies above the last limit or limits is empty. Example: limits [30, 80] gives 0
     * for 1..30, 1 for 31..80 and -1 for 81..100.
     */
    private int positionInRange(int[] limits, int value) {
        if (limits.length == 0) return -1;

        int lowerLimit = 0;
        for (int i = 0; i < limits.length; i++) {
            if (value > lowerLimit && value <= limits[i])
                return i;
            lowerLimit = limits[i];
        }
        return -1;
    }

    private void loadAdsDalriRex(final ArrayList<ObjectAds> arrayListAds) {
        adViewDalrirex.setVisibility(VISIBLE);
        adViewGoogle.setVisibility(GONE);

        int sizeArrayList = arrayListAds.size();
        int[] percentage_set = new int[sizeArrayList]; // cumulative show percentages of each ad
        int sum = 0, i;

        for (i = 0; i < sizeArrayList; i++) {
            sum += arrayListAds.get(i).getPercentShowAd();
            percentage_set[i] = sum;
        }

        Random rand = new Random();
        // The draw is 1..100 inclusive. Whatever the per-ad percentages leave uncovered up to 100
        // maps to -1, and that case goes to the business network.
        int ad_category = positionInRange(percentage_set, rand.nextInt(100) + 1);
        // A single stored ad is always chosen, whatever its own percentage.
        if (arrayListAds.size() == 1) {
            ad_category = 0;
        }

        if (ad_category >= arrayListAds.size() || ad_category < 0) { // Cargamos google
            loadAdsByBusiness();
            return;
        }
        final ObjectAds adSelected = arrayListAds.get(ad_category);
        if (adSelected != null) {
            // Rotation: after durationAdDalriRex ms a fresh loadAds(false, false) picks again
            // using the global percentage. The timer starts before the image loads, so it still
            // fires if Glide fails. A timer from an earlier pick is cancelled first.
            if (countDownTimer != null) countDownTimer.cancel();
            countDownTimer = new CountDownTimer(durationAdDalriRex, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    loadAds(false, false);
                }
            };
            countDownTimer.start();
            // Without an activity no image is requested, and only the timer will move on.
            if (activity != null && activity.getApplicationContext() != null)
                Glide.with(activity.getApplicationContext())
                        .load(adSelected.getImage())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                loadAdsByBusiness();
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // The click handler is attached only once the image is ready, so a
                                // click always opens the URL of the ad being shown.
                                adViewDalrirex.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adSelected.getUrl()));
                                        activity.startActivity(browserIntent);
                                    }
                                });
                                // Returning false lets Glide go on and put the drawable into
                                // adViewDalrirex.
                                return false;
                            }
                        })
                        .into(adViewDalrirex);
        } else {
            loadAdsByBusiness();
        }
    }

    private void loadAdsByBusiness() {
        if (googleFailed) return;
        Utils.logE(TAG, "Cargamos anuncios de " + businessAdToLoad);
        switch (businessAdToLoad) {
            // The default falls through into case 0, so any businessAdToLoad value loads Google.
            default:
            case 0: // Google ads
                loadAdOfGoogle();
                break;
        }
    }

    /**
     * Checks run in this order: an empty store, then the forced Google flag, then the
     * ignore-percentage flag, then the random draw. A null or empty store always ends in the
     * business network, whatever the flags say.
     */
    public void loadAds(boolean ignoreDataPercentAdShow, boolean forceShowGoogleAds) {
        googleFailed = false;
        ArrayList<ObjectAds> ads = dbAds.getAllAds();
        if (ads != null) {
            if (ads.size() == 0) {
                loadAdsByBusiness();
                return;
            }
            if (forceShowGoogleAds) { // Show Google Ads
                loadAdOfGoogle();
                return;
            }
            if (ignoreDataPercentAdShow) { // Mostrar anuncios ignorando la data global
                loadAdsDalriRex(ads);
                return;
            }

            // If prob so small -> go my ads
            Random rand = new Random();
            // nextInt(101) gives 0..100 inclusive. With percentShowAdDalriRex 10, the values
            // 0..10 pick own ads, which is 11 of 101 outcomes.
            int percentAvailable = rand.nextInt((100 - 0) + 1) + 0;

            if (percentAvailable <= percentShowAdDalriRex) { // My ad
                loadAdsDalriRex(ads);
            } else { // Google ads
                loadAdsByBusiness();
            }
        } else {
            loadAdsByBusiness();
        }
    }

    public void downloadAdsDalriRex(String geo) {
        // The manager reports back through adsDownloaded on this view.
        downloadManager.getMyAds(geo, this);
    }

    public void setOnAdsDownloadedListener(OnAdsDownloadedListener listenerDownloadedAds) {
        this.listenerDownloadedAds = listenerDownloadedAds;
    }

    public void setOnAdListener(OnAdListener listener) {
        this.listenerAd = listener;
    }

    public void addTestDeviceToGoogleAds(String testDeviceID) {

    }


    /**
     * Executed by download manager
     *
     * @param myAds
     * @param durationMyAd
     */
    public void adsDownloaded(ArrayList<ObjectAds> myAds, int durationMyAd, int percentAdShow, int businessToWorks) {
        // The downloaded-ads listener must be set before the download finishes, or an Error is
        // thrown and the values are not stored.
        if (listenerDownloadedAds == null)
            throw new Error("Listener can´t be null");

        // The values are stored before the listener runs, so a loadAds call made from the listener
        // already uses them.
        businessAdToLoad = businessToWorks;
        durationAdDalriRex = durationMyAd;
        percentShowAdDalriRex = percentAdShow;

        listenerDownloadedAds.onAdsDownloaded(myAds);
    }
}
