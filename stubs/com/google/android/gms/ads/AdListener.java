/* Stand-in for AdMob's ad listener (an ad service not rebuilt here). */
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }
}
