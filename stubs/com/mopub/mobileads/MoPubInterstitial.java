/* Stand-in for the MoPub SDK's interstitial (an ad service not rebuilt here): loads succeed at once,
   a shown ad is logged, and its viewer closes it later, in a message posted to the main looper. */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    public class MoPubInterstitialView {
        public String getAdUnitId() {
            return adUnitId;
        }
    }

    private final String adUnitId;
    private final MoPubInterstitialView view = new MoPubInterstitialView();
    private InterstitialAdListener listener;
    private volatile boolean ready;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Answers synchronously and succeeds for any non-empty id, whereas MoPub loads over the
     * network and calls back later.
     */
    public void load() {
        if (adUnitId == null || adUnitId.isEmpty()) {
            listener.onInterstitialFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID);
            return;
        }
        ready = true;
        listener.onInterstitialLoaded(this);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Returns nothing, unlike MoPub's show, which returns a boolean. The dismissal is also posted
     * at once here instead of waiting for the viewer to close the ad.
     */
    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        Log.i("MoPub", "interstitial shown " + adUnitId);
        listener.onInterstitialShown(this);
        new Handler(Looper.getMainLooper()).post(() -> listener.onInterstitialDismissed(this));
    }

    public MoPubInterstitialView getMoPubInterstitialView() {
        return view;
    }
}
