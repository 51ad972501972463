/* Stand-in for Vungle's publisher SDK (an ad service not rebuilt here): an ad is playable once initialised with an app id, and a played ad is logged. */
package com.vungle.publisher;

import android.content.Context;
import android.util.Log;

public class VunglePub {
    private static final VunglePub instance = new VunglePub();
    private volatile String appId;

    public static VunglePub getInstance() {
        return instance;
    }

    public void init(Context context, String appId) {
        this.appId = appId;
    }

    /**
     * Playable as soon as a non-empty app id is set, whereas Vungle must first have an ad
     * downloaded.
     */
    public boolean isAdPlayable() {
        return appId != null && !appId.isEmpty();
    }

    public void playAd() {
        if (isAdPlayable()) {
            Log.i("Vungle", "ad played for " + appId);
        }
    }
}
