/*
 * Manages MoPub interstitials and rewarded videos for a single activity. Interstitials are kept in
 * a map keyed by ad-unit id, and rewarded-video ids are kept in a set. SDK callbacks pass through
 * inner listeners, which log them, update currentAdsID and forward them to the optional external
 * listeners. A watcher thread wakes every WATCHER_TIME_SPAN ms and reloads any registered ad that
 * is not ready, skipping currentAdsID, the ad being shown. The expected order is getNewInstance,
 * then init, then addInterstitial or addRewardedVideo, then the show methods. The test methods
 * each load one ad from another network and show it as soon as it loads.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.vungle.publisher.VunglePub;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CalvatroMoPub {
    public static final String TAG = "CalvatroMoPub";
    public static CalvatroMoPub instance;
    /**
     * Concurrent collections, because the watcher thread iterates them while callers on other
     * threads add entries.
     */
    public Set<String> mopubRewardedVideos = ConcurrentHashMap.newKeySet();
    public ConcurrentHashMap<String,MoPubInterstitial> mopubInterstitials = new ConcurrentHashMap<>();
    static public CalvatroMoPub getNewInstance(Activity activity){
        // The instance is reused only for the same activity. A different activity gets a fresh
        // instance with empty collections and no watcher until init runs. The old instance's
        // watcher keeps running until its own activity is destroyed.
        if(instance==null || instance.activity!=activity) {
            instance = new CalvatroMoPub(activity);
        }
        return instance;
    }
    private CalvatroMoPub(Activity activity){
        this.activity = activity;
    }
    private Activity activity;
    /* 正式发版把测试环境关了 */
    public boolean isTest = true;
    public String testId = "YOUR_TEST_INTERSTITIAL_AD_UNIT_ID";

    /**
     * initInterstitial must run before addInterstitial, because addInterstitial attaches
     * innerInterstitialAdListener. Otherwise the test interstitial would get a null listener.
     */
    public void init(){
        /* 初始化 mopubInterstitial */
        initInterstitial();
        /* 初始化 rewardedVideo */
        initRewardedVideo();
        /* 初始化 AdsWatcher */
        initAdsWatcher();
        /* 测试id */
        addInterstitial(testId);
        Log.i(TAG, "Init Finish");
    }
    /**
     * A static field, so it is shared by all instances. A change takes effect at the watcher's
     * next sleep.
     */
    static public int WATCHER_TIME_SPAN = 6000;
    /**
     * Volatile, so that when init runs again and assigns a new thread, the old loop sees the
     * change and exits.
     */
    private volatile Thread adsWatcher;
    private void initAdsWatcher(){
        adsWatcher = new Thread(){
            @Override
            public void run() {
                // The destroyed check runs before the sleep, so if the activity is destroyed
                // mid-sleep, one more check pass still runs.
                while (adsWatcher == this && !activity.isDestroyed()) {
                    try {
                        // An interrupt only ends the sleep early. The check pass still runs, and
                        // the loop continues.
                        Thread.sleep(WATCHER_TIME_SPAN);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.i(TAG,"Begin Ads Check");
                    boolean needLoad;
                    for (String key : mopubInterstitials.keySet()) {
                        // Skips the ad currently on screen, so it is not reloaded while it is
                        // being displayed.
                        if(key.equals(currentAdsID))
                            continue;
                        needLoad = !mopubInterstitials.get(key).isReady();
                        if (needLoad) {
                            Log.i(TAG, "interstitial need load " + key);
                            // Loads are posted to the UI thread, while the watcher only decides
                            // which ads need loading.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mopubInterstitials.get(key).load();
                                }
                            });

                        }
                    }
                    for (String key:mopubRewardedVideos){
                        if(key.equals(currentAdsID))
                            continue;
                        needLoad = !MoPub.hasRewardedVideo(key);
                        if (needLoad) {
                            Log.i(TAG, "RewardedVideo need load " + key);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MoPub.loadRewardedVideo(key);
                                }
                            });

                        }
                    }
                }
            }
        };
        adsWatcher.start();
    }
    private void runOnUiThread(Runnable runnable){
        activity.runOnUiThread(runnable);
    }
    private void initInterstitial(){
        innerInterstitialAdListener = new MoPubInterstitial.InterstitialAdListener(){
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                Log.i(TAG,"onInterstitialLoaded"+getID(interstitial));
                if(interstitialAdListener!=null) {
                    interstitialAdListener.onInterstitialLoaded(interstitial);
                }
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                Log.i(TAG,"onInterstitialFailed"+getID(interstitial));
                if(interstitialAdListener!=null) {
                    interstitialAdListener.onInterstitialFailed(interstitial,errorCode);
                }
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                Log.i(TAG,"onInterstitialShown"+getID(interstitial));
                if(interstitialAdListener!=null) {
                    interstitialAdListener.onInterstitialShown(interstitial);
                }
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                Log.i(TAG,"onInterstitialClicked"+getID(interstitial));
                if(interstitialAdListener!=null) {
                    interstitialAdListener.onInterstitialClicked(interstitial);
                }
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                Log.i(TAG,"onInterstitialDismissed"+getID(interstitial));
                if(interstitialAdListener!=null) {
                    interstitialAdListener.onInterstitialDismissed(interstitial);
                }
                // A dismissed interstitial is reloaded at once and currentAdsID is cleared, so the
                // watcher checks it again. The interstitial must have been registered through
                // addInterstitial.
                mopubInterstitials.get(getID(interstitial)).load();
                currentAdsID = null;
            }
        };
    }
    private void initRewardedVideo(){
        // Rewarded video must be initialized with the activity before the listener is set or any
        // video is loaded.
        MoPub.initializeRewardedVideo(activity);
        innerRewardedVideoListener = new MoPubRewardedVideoListener(){
            @Override
            public void onRewardedVideoLoadSuccess(String adUnitId) {
                Log.i(TAG,"onRewardedVideoLoadSuccess" + adUnitId);
                if(rewardedVideoListener!=null){
                    rewardedVideoListener.onRewardedVideoLoadSuccess(adUnitId);
                }
            }

            @Override
            public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
                Log.e(TAG,"onRewardedVideoLoadFailure "+adUnitId+" "+errorCode.toString());
                if(rewardedVideoListener!=null){
                    rewardedVideoListener.onRewardedVideoLoadFailure(adUnitId,errorCode);
                }
            }

            @Override
            public void onRewardedVideoStarted(String adUnitId) {
                Log.i(TAG,"onRewardedVideoStarted"+adUnitId);
                if(rewardedVideoListener!=null){
                    rewardedVideoListener.onRewardedVideoStarted(adUnitId);
                }
            }

            @Override
            public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
                Log.e(TAG,"onRewardedVideoPlaybackError "+adUnitId+" "+errorCode.toString());
                if(rewardedVideoListener!=null){
                    rewardedVideoListener.onRewardedVideoPlaybackError(adUnitId,errorCode);
                }
            }

            @Override
            public void onRewardedVideoClosed(String adUnitId) {
                Log.i(TAG,"onRewardedVideoClosed"+adUnitId);
                // Clearing currentAdsID lets the watcher check this unit again, and the closed
                // unit is reloaded immediately.
                currentAdsID = null;
                MoPub.loadRewardedVideo(adUnitId);
                if(rewardedVideoListener!=null){
                    rewardedVideoListener.onRewardedVideoClosed(adUnitId);
                }
            }

            @Override
            public void onRewardedVideoCompleted(Set adUnitIds, MoPubReward reward) {
                Log.e(TAG,"onRewardedVideoCompleted");
                // Completion clears currentAdsID but requests no load. Reloading comes from the
                // close callback or the watcher.
                currentAdsID = null;
                if(rewardedVideoListener!=null){
                    rewardedVideoListener.onRewardedVideoCompleted(adUnitIds,reward);
                }
            }
        };
        MoPub.setRewardedVideoListener(innerRewardedVideoListener);
    }
    public void addInterstitial(String mopubId){
        MoPubInterstitial interstitial = new MoPubInterstitial(activity,mopubId);
        interstitial.setInterstitialAdListener(innerInterstitialAdListener);
        // Adding the same id again replaces the earlier interstitial in the map.
        mopubInterstitials.put(mopubId,interstitial);

        interstitial.load();

        Log.i(TAG,"Interstitial added "+mopubId);
    }
    public void addRewardedVideo(String mopubId){
        // The set ignores a duplicate id, but a load is still requested each time.
        mopubRewardedVideos.add(mopubId);

        MoPub.loadRewardedVideo(mopubId);
        Log.i(TAG,"RewardedVideo added "+mopubId);
    }
    // 外部设置的listener
    public MoPubInterstitial.InterstitialAdListener interstitialAdListener;
    public MoPubRewardedVideoListener rewardedVideoListener;
    // CalvatroMoPub内部使用
    private MoPubInterstitial.InterstitialAdListener innerInterstitialAdListener;
    private MoPubRewardedVideoListener innerRewardedVideoListener;

    public void showInterstitial(String mopubId){
        // When isTest is on and the test interstitial is ready, it is shown instead of the
        // requested one, and currentAdsID is set on the UI thread. For example, with isTest true
        // and the test ad ready, showInterstitial("A") shows testId. If the test ad is not ready,
        // it shows "A" instead.
        if(isTest && mopubInterstitials.get(testId).isReady()){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mopubInterstitials.get(testId).show();
                    currentAdsID = testId;
                    Log.i("BMP","showInterstitial");
                }
            });
        }else {
            // The id is set before the show is posted, so the watcher skips this ad from its next
            // pass.
            currentAdsID = mopubId;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mopubInterstitials.get(mopubId).show();
                }
            });
        }
    }
    public void showRewardedVideo(String mopubId){
        // Marking the id first keeps the watcher from reloading the video while it is being shown.
        currentAdsID = mopubId;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MoPub.showRewardedVideo(mopubId);
            }
        });
    }
    static public String getID(MoPubInterstitial moPubInterstitial){
        // Reads the ad-unit id back from the interstitial's view. This is the key used in
        // mopubInterstitials.
        return moPubInterstitial.getMoPubInterstitialView().getAdUnitId();
    }

    /**
     * At most one ad is tracked at a time, and null means none is showing. It is written from
     * caller threads and the UI thread and read by the watcher.
     */
    public String currentAdsID;


    /*
    需要集成的广告SDK测试
     */
    public void admobTest(){
        // Loads one AdMob interstitial and shows it as soon as it loads.
        final InterstitialAd mInterstitialAd = new InterstitialAd(activity);
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712");

        AdListener adListener =  new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mInterstitialAd.show();
            }
        };

        // Set an AdListener
        mInterstitialAd.setAdListener(adListener);

        // Registers the emulator as a test device for this request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        mInterstitialAd.loadAd(adRequest);
    }
    public void FBAdsTest(){
        // Loads one Facebook interstitial and shows it from onAdLoaded. The other callbacks do
        // nothing.
        final com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(activity, "YOUR_PLACEMENT_ID");

// Set listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        interstitialAd.setAdListener(interstitialAdListener);

        interstitialAd.loadAd();
    }
    public void vungleTest(){
        VunglePub vunglePub = VunglePub.getInstance();
        vunglePub.init(activity,"Test_Android");
        // Polls every 3000 ms until Vungle reports a playable ad, then plays it on the UI thread.
        // It stops without playing if the activity is destroyed first.
        new Thread(){
            @Override
            public void run() {
                super.run();
                while (true) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if(activity.isDestroyed()){
                        return;
                    }
                    if(VunglePub.getInstance().isAdPlayable()){
                        break;
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VunglePub.getInstance().playAd();
                    }
                });
            }
        }.start();
    }
    public void mopubTestI(){
        // Loads a standalone interstitial outside the map and shows it from its own loaded
        // callback.
        final MoPubInterstitial mInterstitial = new MoPubInterstitial(activity, "YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                mInterstitial.show();
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {

            }
        });
        mInterstitial.load();
    }
    public void mopubTestV(){
        // Setting this listener replaces innerRewardedVideoListener for the whole SDK, so
        // rewarded-video callbacks stop being forwarded after this runs.
        MoPub.initializeRewardedVideo(activity);
        MoPubRewardedVideoListener rewardedVideoListener = new MoPubRewardedVideoListener(){

            @Override
            public void onRewardedVideoLoadSuccess(String adUnitId) {
                MoPub.showRewardedVideo("YOUR_REWARDED_VIDEO_AD_UNIT_ID");
            }

            @Override
            public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {

            }

            @Override
            public void onRewardedVideoStarted(String adUnitId) {

            }

            @Override
            public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {

            }

            @Override
            public void onRewardedVideoClosed(String adUnitId) {

            }

            @Override
            public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {

            }
        };
        MoPub.setRewardedVideoListener(rewardedVideoListener);
        MoPub.loadRewardedVideo("YOUR_REWARDED_VIDEO_AD_UNIT_ID");
    }

    /*
    是否准备好
     */
    public boolean isInterstitialReady(String mopubId){
        // && binds tighter than ||, so the expression is (isTest and test ready) or mopubId ready.
        // With isTest on and the test ad ready, it returns true even when mopubId is not loaded,
        // which matches what showInterstitial would show.
        return isTest && mopubInterstitials.get(testId).isReady() || mopubInterstitials.get(mopubId).isReady();
    }
    public boolean isRewardedVideoReady(String mopubId){
        // Reports only the SDK's own state. The id does not need to be registered through
        // addRewardedVideo.
        return MoPub.hasRewardedVideo(mopubId);
    }
}
