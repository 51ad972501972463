/* Stand-in for Audience Network's interstitial (an ad service not rebuilt here): loads succeed at once, a shown ad is logged. */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        if (placementId == null || placementId.isEmpty()) {
            adListener.onError(this, new AdError("missing placement id"));
            return;
        }
        loaded = true;
        adListener.onAdLoaded(this);
    }

    /**
     * Only onInterstitialDisplayed is ever called here; unlike Audience Network, no dismissal or
     * impression callback follows.
     */
    public void show() {
        if (loaded) {
            loaded = false;
            Log.i("AudienceNetwork", "interstitial shown " + placementId);
            adListener.onInterstitialDisplayed(this);
        }
    }
}
