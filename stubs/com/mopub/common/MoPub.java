/* Stand-in for the MoPub SDK's rewarded videos (an ad service not rebuilt here): loads succeed at once,
   a shown video is logged, and it completes and closes later, in a message posted to the main looper. */
package com.mopub.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MoPub {
    private static final Set<String> available = ConcurrentHashMap.newKeySet();
    private static MoPubRewardedVideoListener listener;

    public static void initializeRewardedVideo(Activity activity) {
        Log.i("MoPub", "rewarded video initialized for " + activity.getPackageName());
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    /**
     * Answers synchronously on the caller's thread and succeeds for any non-empty id, unlike the
     * SDK, which loads over the network and reports later.
     */
    public static void loadRewardedVideo(String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.MISSING_AD_UNIT_ID);
            return;
        }
        available.add(adUnitId);
        listener.onRewardedVideoLoadSuccess(adUnitId);
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return available.contains(adUnitId);
    }

    public static void showRewardedVideo(final String adUnitId) {
        final MoPubRewardedVideoListener shownTo = listener;
        if (!available.remove(adUnitId)) {
            shownTo.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
            return;
        }
        Log.i("MoPub", "rewarded video shown " + adUnitId);
        shownTo.onRewardedVideoStarted(adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            shownTo.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward("coins", 1));
            shownTo.onRewardedVideoClosed(adUnitId);
        });
    }
}
