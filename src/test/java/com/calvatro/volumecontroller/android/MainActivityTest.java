/*
 * Launches MainActivity on the Robolectric device and checks two things: billing is bound to
 * PlayBillingStandIn, and the ad helper's test interstitial has finished loading.
 */
package com.calvatro.volumecontroller.android;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mopub.mobileads.CalvatroMoPub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launchConnectsBillingAndLoadsTheTestInterstitial() {
        // Sends Robolectric's log output to standard output, so the log lines of the stubbed
        // classes appear in the test run.
        ShadowLog.stream = System.out;
        TestDevice.launch();
        assertSame(TestDevice.billing, EasyGoogleIAP.getInstance().mService);
        CalvatroMoPub moPub = CalvatroMoPub.instance;
        assertTrue(moPub.mopubInterstitials.get(moPub.testId).isReady());
    }
}
