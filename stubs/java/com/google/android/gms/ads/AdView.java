// Stand-in for play-services-ads 19.x, which is not served: only the members AdViewWapps calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * A banner that never shows an ad. Each loadAd reports one failure (no fill) to the listener set
 * at that time, on the main thread, after NO_FILL_DELAY_MS, as a request answered without an ad
 * would. A newer loadAd replaces a pending one; pause holds the pending report until resume;
 * destroy drops it.
 */
public class AdView extends FrameLayout {
    private static final long NO_FILL_DELAY_MS = 1000;
    private static final int ERROR_CODE_NO_FILL = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private Runnable pendingFailure;
    private boolean paused;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (destroyed) return;
        if (pendingFailure != null) handler.removeCallbacks(pendingFailure);
        pendingFailure = new Runnable() {
            @Override
            public void run() {
                pendingFailure = null;
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL,
                            "No ad to show.", "com.google.android.gms.ads"));
                }
            }
        };
        if (!paused) handler.postDelayed(pendingFailure, NO_FILL_DELAY_MS);
    }

    public void pause() {
        paused = true;
        if (pendingFailure != null) handler.removeCallbacks(pendingFailure);
    }

    public void resume() {
        if (paused && pendingFailure != null && !destroyed) {
            handler.postDelayed(pendingFailure, NO_FILL_DELAY_MS);
        }
        paused = false;
    }

    public void destroy() {
        destroyed = true;
        if (pendingFailure != null) handler.removeCallbacks(pendingFailure);
        pendingFailure = null;
    }
}
