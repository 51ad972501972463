/*
 * Drives the ad helper that MainActivity creates against the stubbed MoPub, AdMob, Audience
 * Network and Vungle classes, with Recorder playing the game's listeners. Loads report at once.
 * Dismissals, reward completions and closes are posted to the main looper, so tests call idle to
 * deliver them before checking the current ad, readiness and the ordered event list.
 * WATCHER_TIME_SPAN is static and shared, so one test shortens it and the After method puts it
 * back.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvatro.volumecontroller.android.MainActivity;
import com.calvatro.volumecontroller.android.TestDevice;
import com.mopub.common.MoPubReward;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CalvatroMoPubTest {
    /** The game's listeners: records the callbacks of the ad units it is given. */
    static class Recorder implements MoPubInterstitial.InterstitialAdListener, MoPubRewardedVideoListener {
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        final List<String> ids;

        Recorder(String... ids) {
            this.ids = Arrays.asList(ids);
        }

        /**
         * Only ids given to the constructor are recorded. Units loaded before the recorder was
         * attached, or not named here, stay out of the ordered lists compared below.
         */
        void record(String event, String id) {
            if (ids.contains(id)) {
                events.add(event + ":" + id);
            }
        }

        public void onInterstitialLoaded(MoPubInterstitial interstitial) { record("loaded", CalvatroMoPub.getID(interstitial)); }
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) { record("failed", CalvatroMoPub.getID(interstitial)); }
        public void onInterstitialShown(MoPubInterstitial interstitial) { record("shown", CalvatroMoPub.getID(interstitial)); }
        public void onInterstitialClicked(MoPubInterstitial interstitial) { record("clicked", CalvatroMoPub.getID(interstitial)); }
        public void onInterstitialDismissed(MoPubInterstitial interstitial) { record("dismissed", CalvatroMoPub.getID(interstitial)); }
        public void onRewardedVideoLoadSuccess(String adUnitId) { record("loaded", adUnitId); }
        public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) { record("failed", adUnitId); }
        public void onRewardedVideoStarted(String adUnitId) { record("started", adUnitId); }
        public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) { record("error", adUnitId); }
        public void onRewardedVideoClosed(String adUnitId) { record("closed", adUnitId); }
        /**
         * Records only the first id in the set; the stubbed MoPub always passes a set with a
         * single id.
         */
        public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) { record("completed", adUnitIds.iterator().next()); }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void restoreWatcherTimeSpan() {
        // Restores the static period, since the 200 ms value one test sets would otherwise carry
        // into later tests.
        CalvatroMoPub.WATCHER_TIME_SPAN = 6000;
    }

    @Test
    public void interstitialsShowTheTestAdWhileTestingAndReload() {
        TestDevice.launch();
        CalvatroMoPub moPub = CalvatroMoPub.instance;
        String test = moPub.testId;
        // The empty id is listed too, so the failed load checked at the end gets recorded.
        Recorder recorder = new Recorder("i1", "i2", test, "");
        moPub.interstitialAdListener = recorder;
        moPub.addInterstitial("i1");
        moPub.addInterstitial("i2");
        // Ready right after add, because the stubbed load succeeds synchronously.
        assertTrue(moPub.isInterstitialReady("i1"));
        // While isTest is set, asking for i1 shows the test interstitial instead, so currentAdsID
        // becomes the test id.
        moPub.showInterstitial("i1");
        assertEquals(test, moPub.currentAdsID);
        // Idling delivers the posted dismissal. The helper then clears currentAdsID and reloads
        // the unit that was shown.
        idle();
        assertNull(moPub.currentAdsID);
        moPub.isTest = false;
        moPub.showInterstitial("i2");
        assertEquals("i2", moPub.currentAdsID);
        idle();
        assertNull(moPub.currentAdsID);
        assertTrue(moPub.isInterstitialReady("i2"));
        // Expected order: the two loads; the test ad shown, dismissed and reloaded; then, with
        // isTest cleared, i2 shown, dismissed and reloaded. i1 itself is never shown.
        assertEquals(Arrays.asList("loaded:i1", "loaded:i2", "shown:" + test, "dismissed:" + test, "loaded:" + test,
                "shown:i2", "dismissed:i2", "loaded:i2"), recorder.events);
        // An empty id fails at once, and isInterstitialReady stays false for it.
        moPub.addInterstitial("");
        assertEquals("failed:", recorder.events.get(recorder.events.size() - 1));
        assertFalse(moPub.isInterstitialReady(""));
    }

    @Test
    public void rewardedVideosShowAndReload() {
        TestDevice.launch();
        CalvatroMoPub moPub = CalvatroMoPub.instance;
        Recorder recorder = new Recorder("r1", "r2", "");
        moPub.rewardedVideoListener = recorder;
        moPub.addRewardedVideo("r1");
        moPub.addRewardedVideo("r2");
        assertTrue(moPub.isRewardedVideoReady("r2"));
        // Unlike interstitials, a rewarded video shown while isTest is still set is r1 itself, not
        // a test unit.
        moPub.showRewardedVideo("r1");
        assertEquals("r1", moPub.currentAdsID);
        idle();
        assertNull(moPub.currentAdsID);
        assertTrue(moPub.isRewardedVideoReady("r1"));
        // loaded:r1 falls between completed and closed. The stubbed MoPub posts completion and
        // close in one message, and the helper reloads r1 during the completion callback, which
        // answers synchronously.
        assertEquals(Arrays.asList("loaded:r1", "loaded:r2", "started:r1", "completed:r1", "loaded:r1", "closed:r1"),
                recorder.events);
        moPub.addRewardedVideo("");
        assertEquals("failed:", recorder.events.get(recorder.events.size() - 1));
    }

    @Test
    public void watcherReloadsAdsThatAreNotReadyButTheCurrentOne() throws Exception {
        // Set before launch so the short period is in force from the moment the helper exists. The
        // 700 ms sleep below then spans about three and a half periods.
        CalvatroMoPub.WATCHER_TIME_SPAN = 200;
        TestDevice.launch();
        CalvatroMoPub moPub = CalvatroMoPub.instance;
        Recorder recorder = new Recorder("", "w1");
        moPub.interstitialAdListener = recorder;
        moPub.rewardedVideoListener = recorder;
        moPub.addInterstitial("");
        moPub.addRewardedVideo("");
        moPub.addRewardedVideo("w1");
        // w1 becomes the current ad, so the watcher must leave it alone even though showing it
        // made it not ready.
        moPub.showRewardedVideo("w1");
        Thread.sleep(700);
        // Checked before idle, while the posted close has not yet run: w1 is still current and
        // must not have been reloaded.
        assertFalse(TestDevice.logged(CalvatroMoPub.TAG, "RewardedVideo need load w1"));
        idle();
        // The two empty-id units never become ready. Their initial adds give two failures, so more
        // than two means the watcher retried at least once. Idling first runs anything it posted
        // to the main looper.
        assertTrue(Collections.frequency(recorder.events, "failed:") > 2);
    }

    @Test
    public void recreatedActivityGetsAHelperOfItsOwn() {
        TestDevice.launch();
        // A second activity is built after the launch; recreating it must replace the static
        // helper instance rather than reuse it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        CalvatroMoPub before = CalvatroMoPub.instance;
        controller.recreate();
        assertNotSame(before, CalvatroMoPub.instance);
    }

    @Test
    public void mopubTestShowsItsInterstitial() {
        TestDevice.launch();
        // The stubbed MoPub logs each shown interstitial with its unit id, so this log line
        // reveals which unit mopubTestI showed.
        CalvatroMoPub.instance.mopubTestI();
        assertTrue(TestDevice.logged("MoPub", "interstitial shown YOUR_INTERSTITIAL_AD_UNIT_ID"));
    }

    @Test
    public void mopubTestShowsItsRewardedVideo() {
        TestDevice.launch();
        CalvatroMoPub.instance.mopubTestV();
        assertTrue(TestDevice.logged("MoPub", "rewarded video shown YOUR_REWARDED_VIDEO_AD_UNIT_ID"));
    }

    @Test
    public void admobTestShowsItsInterstitial() {
        TestDevice.launch();
        CalvatroMoPub.instance.admobTest();
        assertTrue(TestDevice.logged("AdMob", "interstitial shown ca-app-pub-3940256099942544/1033173712"));
    }

    @Test
    public void audienceNetworkTestShowsItsInterstitial() {
        TestDevice.launch();
        CalvatroMoPub.instance.FBAdsTest();
        assertTrue(TestDevice.logged("AudienceNetwork", "interstitial shown YOUR_PLACEMENT_ID"));
    }

    @Test
    public void vungleTestPlaysOnTheUiThread() throws Exception {
        TestDevice.launch();
        CalvatroMoPub.instance.vungleTest();
        // Polls up to 100 rounds of 100 ms. Before each idle the ad must not have played yet,
        // which shows that playAd runs only from work posted to the main looper.
        for (int i = 0; i < 100 && !TestDevice.logged("Vungle", "ad played"); i++) {
            Thread.sleep(100);
            assertFalse(TestDevice.logged("Vungle", "ad played"));
            idle();
        }
        // The log names the app id the helper passed to init.
        assertTrue(TestDevice.logged("Vungle", "ad played for Test_Android"));
    }
}
