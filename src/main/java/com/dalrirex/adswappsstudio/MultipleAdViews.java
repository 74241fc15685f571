/*
 * Shows banner and interstitial ads from Facebook Audience Network, Google Mobile Ads (Admob) and
 * MoPub inside one RelativeLayout. The ad network is chosen by a case-insensitive name string
 * ("facebook" or "admob"), or by calling a MoPub-specific method. Each constructor inflates a
 * layout and keeps its content_ads container. Every banner path clears that container before
 * adding its own view, so the banner added last is the only one shown. Interstitials are created
 * and preloaded by an init call and shown later by a show call that checks readiness first. Pause
 * and resume reach only the Admob banner, while destroy releases the Facebook and MoPub objects
 * and the Admob banner.
 */
package com.dalrirex.adswappsstudio;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdExtendedListener;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.dalrirex.adswappsstudio.util.Consts;
import com.dalrirex.adswappsstudio.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Methods taking a network name do nothing when it matches neither "facebook" nor "admob". A null
 * name throws NullPointerException, because equalsIgnoreCase is called on it.
 */
public class MultipleAdViews extends RelativeLayout {

    /**
     * Uses the runtime class, so a subclass logs under its own simple name.
     */
    private final String TAG = getClass().getSimpleName();
    private Context context;
    private boolean isInDebugMode = false;

    //Facebook
    private com.facebook.ads.AdView fbAdView;
    /**
     * Facebook interstitial. It stays null until initializeInterstitial runs with "facebook", and
     * both show methods check for that.
     */
    private InterstitialAd interstitialAd;
    private String placementIdFacebook;

    //Admob
    private AdView adViewGoogle;
    /**
     * Admob interstitial. It stays null until initializeInterstitial runs with "admob".
     */
    private com.google.android.gms.ads.InterstitialAd interstitialAdGoogle;
    /**
     * Extra Admob test id, read on each Admob banner load. A null or empty value adds nothing.
     */
    private String testDeviceAdmob = null;

    //Mopub
    private MoPubView moPubView;
    /**
     * MoPub interstitial, set by initMoPubInterstitial. showMoPubInterstitialAdIfIsLoaded uses it
     * without a null check.
     */
    private MoPubInterstitial interstitialMoPub;

    //Container
    private ViewGroup container;

    public MultipleAdViews(Context context) {
        super(context);
        this.context = context;
        init();
    }


    public MultipleAdViews(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }


    public MultipleAdViews(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }


    /**
     * Runs from every constructor. The inflated layout must hold a view with id content_ads, since
     * every banner path adds to container and would throw if it were null.
     */
    private void init() {
        inflate(context, R.layout.multiple_ad_views, this);
        container = findViewById(R.id.content_ads);
    }


    //Show logs in logcat when running on debug mode
    public void setDebugMode (boolean isRunningInDebugMode) {
        isInDebugMode = isRunningInDebugMode;
        // Consts.SHOW_LOGS is static, so this switches logging for every instance and any other
        // code reading that flag, not just this view.
        Consts.SHOW_LOGS = isRunningInDebugMode;
    }


    public void addTestDevice(String deviceIdHash) {
        // Applied at once through a static Facebook call. addTestDeviceAdmob, by contrast, only
        // stores an id for the next Admob banner load.
        AdSettings.addTestDevice(deviceIdHash);
    }

    public void addTestDeviceAdmob (String deviceId) {
        testDeviceAdmob = deviceId;
    }


    public void initializeInterstitial(String adNetwrok, String facebookPlacementId,
                                       InterstitialAdExtendedListener fbInterstitialAdExtendedListener,
                                       String admobInterstitialUnit,
                                       AdListener googleInterstitialAdListener) {

        // Facebook path: the interstitial is created and its load starts right away through the
        // extended-listener overload of configListenerFacebookAd. The listener's callbacks
        // therefore tell the caller when a show can succeed.
        if (adNetwrok.equalsIgnoreCase("facebook")) {
            placementIdFacebook = facebookPlacementId;
            if (facebookPlacementId == null || facebookPlacementId.equals("")) {
                interstitialAd = new InterstitialAd(context, "YOUR_PLACEMENT_ID");
            } else {
                interstitialAd = new InterstitialAd(context, facebookPlacementId);
            }
            configListenerFacebookAd(fbInterstitialAdExtendedListener);
        }

        else if (adNetwrok.equalsIgnoreCase("admob")) {
            // Admob path: the interstitial gets the given unit and its first request starts
            // immediately. The Admob arguments are ignored on the Facebook path and the reverse.
            MobileAds.initialize(context);
            interstitialAdGoogle = new com.google.android.gms.ads.InterstitialAd(context);
            interstitialAdGoogle.setAdUnitId(admobInterstitialUnit);
            interstitialAdGoogle.loadAd(new AdRequest.Builder().build());
            interstitialAdGoogle.setAdListener(googleInterstitialAdListener);
        }
    }


    //Request a new ad for the Admob interstitial
    public void loadNewInterstitialAdGoogle () {
        // Does nothing until the Admob interstitial exists. showInterstitialAdIfIsLoaded never
        // reloads, so the next ad after a show comes only from this call.
        if (interstitialAdGoogle != null) {
            interstitialAdGoogle.loadAd(new AdRequest.Builder().build());
        }
    }


    //Al cargar el ad se añade automáticamente y de la forma adecuada al container
    public void loadFacebookBannerAd(String placementId, AdSize adSize) {
        // Audience Network is initialized on every call here. The Facebook branch of loadBannerAd
        // does not make this call.
        AudienceNetworkAds.initialize(context);
        // A null or empty placement id is replaced by a fixed literal id. A banner from an earlier
        // load is destroyed first.
        if (fbAdView != null) fbAdView.destroy();
        if (placementId == null || placementId.equals("")) {
            fbAdView = new com.facebook.ads.AdView(context, "YOUR_PLACEMENT_ID", adSize);
        } else {
            fbAdView = new com.facebook.ads.AdView(context, placementId, adSize);
        }
        com.facebook.ads.AdListener fbAdListener = new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Utils.logE(TAG, "Error al cargar el anuncio Code: " + adError.getErrorCode() + ": " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                //Elimina cualquier vista que haya en su container.
                resetContainerViews();
                Utils.logE(TAG, "Anuncio cargado");
                // Only a successful load clears the container and attaches the new view; onError
                // just logs, so the container keeps whatever it held. The view fills the width and
                // is centered both ways.
                RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                fbAdView.setLayoutParams(relativeLayoutParams);
                container.addView(fbAdView);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        // The listener travels in the load config, and loadAd starts the request. onAdLoaded reads
        // the fbAdView field when it runs, so if another call has replaced it by then, the newer
        // view is the one added.
        com.facebook.ads.AdView.AdViewLoadConfig loadAdConfig = fbAdView.buildLoadAdConfig().withAdListener(fbAdListener).build();
        fbAdView.loadAd(loadAdConfig);
    }


    public void loadBannerAd(String adNetwrok,
                             String placementId, AdSize facebookAdSize,
                             String adIdAdmob, com.google.android.gms.ads.AdSize admobAdSize,
                             AdListener admobBannerListener, boolean isAdaptiveBanner,
                             Activity activity) {

        // Same steps as loadFacebookBannerAd, except that AudienceNetworkAds.initialize is not
        // called.
        if (adNetwrok.equalsIgnoreCase("facebook")) {
            if (fbAdView != null) fbAdView.destroy();
            if (placementId == null || placementId.equals("")) {
                fbAdView = new com.facebook.ads.AdView(context, "YOUR_PLACEMENT_ID", facebookAdSize);
            } else {
                fbAdView = new com.facebook.ads.AdView(context, placementId, facebookAdSize);
            }
            com.facebook.ads.AdListener fbAdListener = new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Utils.logE(TAG, "Error al cargar el anuncio Code: " + adError.getErrorCode() + ": " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    //Elimina cualquier vista que haya en su container.
                    resetContainerViews();
                    Utils.logE(TAG, "Anuncio cargado");
                    RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    fbAdView.setLayoutParams(relativeLayoutParams);
                    container.addView(fbAdView);
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };
            com.facebook.ads.AdView.AdViewLoadConfig loadAdConfig = fbAdView.buildLoadAdConfig().withAdListener(fbAdListener).build();
            fbAdView.loadAd(loadAdConfig);
        }

        else if  (adNetwrok.equalsIgnoreCase("admob")) {
            MobileAds.initialize(context);
            // An earlier Admob banner is destroyed and a fresh AdView built, because an AdView's
            // size and unit id can be set only once.
            if (adViewGoogle != null) adViewGoogle.destroy();
            adViewGoogle = new AdView(context);
            // Size choice: the adaptive size wins, then the given admobAdSize, then SMART_BANNER
            // when that is null. The activity is read only on the adaptive path, where it must be
            // non-null.
            if (isAdaptiveBanner) {
                adViewGoogle.setAdSize(getAdSize(activity));
            } else {
                if (admobAdSize == null) {
                    adViewGoogle.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                } else {
                    adViewGoogle.setAdSize(admobAdSize);
                }
            }
            adViewGoogle.setAdUnitId(adIdAdmob);
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Centered horizontally only, whereas the Facebook and MoPub banners are centered in
            // both directions.
            relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            adViewGoogle.setLayoutParams(relativeLayoutParams);
            // Unlike the Facebook and MoPub banners, the Admob banner is added before its request
            // is sent; the container is cleared first, so it replaces any earlier banner.
            resetContainerViews();
            container.addView(adViewGoogle);

            // The test list is rebuilt on each Admob banner load. It holds a fixed literal entry
            // plus the id from addTestDeviceAdmob when that id is non-null and non-empty.
            List<String> testDeviceIds = new ArrayList<>();
            testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
            if (testDeviceAdmob != null && !testDeviceAdmob.equalsIgnoreCase("")) {
                testDeviceIds.add(testDeviceAdmob);
            }
            RequestConfiguration configuration =
                    new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            // setRequestConfiguration is global to the Mobile Ads SDK, so the list also covers
            // later Admob requests from other ad objects, including the interstitial.
            MobileAds.setRequestConfiguration(configuration);

            AdRequest adRequest = new AdRequest.Builder().build();
            // The listener is set before loadAd, so the caller receives this request's load and
            // failure callbacks.
            adViewGoogle.setAdListener(admobBannerListener);
            adViewGoogle.loadAd(adRequest);
        }
    }


    /**
     * Converts the display width from pixels to dp, the unit the adaptive size expects. For
     * example, 1080 px at density 2.625 gives 411.43, which is truncated to 411. It uses the whole
     * display width, not this view's width.
     */
    private com.google.android.gms.ads.AdSize getAdSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive adSize for the AdView.
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }


    private void configListenerFacebookAd(InterstitialAdExtendedListener extendedAdListener) {
        // interstitialAd must already exist, as initializeInterstitial ensures just before calling
        // this. Loading starts at once with the extended listener attached through the config.
        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAd.buildLoadAdConfig().withAdListener(extendedAdListener).build();
        interstitialAd.loadAd(loadAdConfig);
    }


    private void configListenerFacebookAd(InterstitialAdListener adListener) {
        interstitialAd.loadAd();
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(adListener).build());
    }


    public void showFacebookInterstitialAdIfIsLoaded() {
        // Silent variant: it returns without logging when there is no Facebook interstitial, or
        // when the ad is not loaded or has been invalidated.
        if (interstitialAd == null) {
            return;
        }
        if (interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated()) {
            interstitialAd.show();
        }
    }


    public void showInterstitialAdIfIsLoaded(String adNetwork) {
        if (adNetwork.equalsIgnoreCase("facebook")) {
            if (interstitialAd == null) {
                Utils.logE(TAG, "El interstitial a cargar es null");
                return;
            }

            // Same checks as the silent variant, but each refusal is logged.
            if (!interstitialAd.isAdLoaded() || interstitialAd.isAdInvalidated()) {
                Utils.logE(TAG, "El interstitial NO esta cargado o es inválido");
                return;
            }

            interstitialAd.show();
        }

        else if (adNetwork.equalsIgnoreCase("admob")) {
            if (interstitialAdGoogle == null) {
                return;
            }
            // Shows only when isLoaded is true. Otherwise nothing happens and no new load is
            // started.
            if (interstitialAdGoogle.isLoaded()) {
                interstitialAdGoogle.show();
            }
        }
    }


    //Crea un banner MoPub que se añade al container al cargarse
    public void loadMoPubBannerAd (String adUnit) {
        // Each call replaces the MoPub banner: the old view is destroyed and a new one is built
        // for adUnit.
        if (moPubView != null) moPubView.destroy();
        moPubView = new MoPubView(context);

        moPubView.setAdUnitId(adUnit);
        MoPubView.BannerAdListener bannerAdListener = new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                // As with the Facebook banner, the container is cleared only on success.
                // onBannerFailed only logs the numeric error code.
                resetContainerViews();
                Utils.logE(TAG, "Ad MoPub Cargado");

                RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                moPubView.setLayoutParams(relativeLayoutParams);
                container.addView (moPubView);
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                Utils.logE(TAG, "Ad MoPub Error: " + errorCode.getIntCode());
            }

            @Override
            public void onBannerClicked(MoPubView banner) {
                Utils.logE(TAG, "Ad MoPub Pulsado");

            }

            @Override
            public void onBannerExpanded(MoPubView banner) {
                Utils.logE(TAG, "Ad MoPub Expandido");

            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {
                Utils.logE(TAG, "Ad MoPub Cerrado");

            }
        };
        moPubView.setBannerAdListener(bannerAdListener);
        // The listener is attached before loadAd so that onBannerLoaded can put the view into the
        // container.
        moPubView.loadAd();
    }


    /**
     * Built with an Activity rather than this view's context. It loads straight away with show
     * false, so the ad is only preloaded until showMoPubInterstitialAdIfIsLoaded.
     */
    public void initMoPubInterstitial(Activity activity, String moPubInerstitialId) {
        interstitialMoPub = new MoPubInterstitial(activity, moPubInerstitialId);
        configListenerMoPubInterstitial(false);
    }


    /**
     * Each call replaces the interstitial's listener and starts a new load. The new listener
     * captures the show flag, so true makes this load display the ad as soon as it is ready.
     */
    private void configListenerMoPubInterstitial(boolean show) {
        interstitialMoPub.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                Utils.logE(TAG, "Interstitial MoPub: cargado");
                if (show && interstitial.isReady()) {
                    interstitial.show();
                }
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                Utils.logE(TAG, "Interstitial MoPub: failed: " + errorCode.toString());
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                Utils.logE(TAG, "Interstitial MoPub: mostrado ");
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                Utils.logE(TAG, "Interstitial MoPub: pulsado ");
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                Utils.logE(TAG, "Interstitial MoPub: dismissed ");
            }
        });
        interstitialMoPub.load();
    }


    public void showMoPubInterstitialAdIfIsLoaded() {
        // initMoPubInterstitial must have run first. When the ad is not ready, the listener is
        // swapped for one with show true and a new load starts, so the ad appears when that load
        // finishes rather than now.
        if (!interstitialMoPub.isReady()) {
            configListenerMoPubInterstitial(true);
        } else {
            interstitialMoPub.show();
        }
    }


    private void resetContainerViews() {
        // removeAllViewsInLayout skips requestLayout. Each caller adds a view right after, and
        // addView requests a layout itself.
        container.removeAllViewsInLayout();
    }


    public void destroy() {
        // Releases the Facebook and MoPub banners and interstitials and the Admob banner. The
        // fields are not cleared, so later calls still reach the destroyed objects.
        if (fbAdView != null) {
            fbAdView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (moPubView != null) {
            moPubView.destroy();
        }
        if (interstitialMoPub != null) {
            interstitialMoPub.destroy();
        }
        if (adViewGoogle != null) {
            adViewGoogle.destroy();
        }
    }


    public void pause() {
        // Only the Admob banner gets pause and resume. The Facebook and MoPub views receive no
        // lifecycle calls from here.
        if (adViewGoogle != null) {
            adViewGoogle.pause();
        }
    }

    public void resume() {
        if (adViewGoogle != null) {
            adViewGoogle.resume();
        }
    }
}
