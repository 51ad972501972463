/*
 * Runs the purchase path against PlayBillingStandIn. buy starts the purchase screen, and
 * TestDevice.answerPurchase sends that screen's answer back through MainActivity.onActivityResult.
 * The callbacks and the consumePurchase log lines show the outcome. Every test relaunches through
 * TestDevice, which clears the billing singleton first.
 */
package com.calvatro.volumecontroller.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class EasyGoogleIAPTest {
    /**
     * JUnit creates a new test object for each test method, so both counters start at zero in
     * every test.
     */
    private final AtomicInteger successes = new AtomicInteger();
    private final AtomicInteger failures = new AtomicInteger();

    @Test
    public void unpaidPurchaseIsCanceledWithoutCallbacks() {
        MainActivity activity = TestDevice.launch();
        EasyGoogleIAP.getInstance().buy("coins", successes::incrementAndGet, failures::incrementAndGet);
        // The purchase screen is started for result with request code 1001, the same code the last
        // test answers with by hand.
        assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        Intent answer = TestDevice.answerPurchase(activity);
        // PlayBillingStandIn is unpaid by default, so it answers 1 and answerPurchase delivers
        // RESULT_CANCELED. Neither callback may fire and nothing is consumed.
        assertEquals(1, answer.getIntExtra("RESPONSE_CODE", 0));
        assertEquals(0, successes.get() + failures.get());
        assertFalse(TestDevice.logged("PlayBillingStandIn", "consumePurchase"));
    }

    @Test
    public void paidPurchasesAreConsumedAndSucceed() throws Exception {
        MainActivity activity = TestDevice.launch();
        // Set before buy, because PlayBillingStandIn decides between paid and unpaid when
        // getBuyIntent builds the answer.
        TestDevice.billing.paid = true;
        for (String sku : new String[]{"coins", "gems"}) {
            // A new latch for each item, so the test waits up to five seconds for success rather
            // than assuming it ran inside onActivityResult.
            CountDownLatch paid = new CountDownLatch(1);
            EasyGoogleIAP.getInstance().buy(sku, () -> {
                successes.incrementAndGet();
                paid.countDown();
            }, failures::incrementAndGet);
            JSONObject purchase = new JSONObject(TestDevice.answerPurchase(activity).getStringExtra("INAPP_PURCHASE_DATA"));
            assertEquals(sku, purchase.getString("productId"));
            assertEquals(MainActivity.DEVELOPER_PAYLOAD, purchase.getString("developerPayload"));
            assertEquals(activity.getPackageName(), purchase.getString("packageName"));
            assertTrue(paid.await(5, TimeUnit.SECONDS));
            // The log line carries this purchase's own token and answer 0, which shows it was
            // consumed exactly once; consuming an unknown or already-used token logs 8.
            assertTrue(TestDevice.logged("PlayBillingStandIn", "consumePurchase " + purchase.getString("purchaseToken") + " answers 0"));
        }
        assertEquals(2, successes.get());
        assertEquals(0, failures.get());
    }

    @Test
    public void purchaseDataThatIsNotJsonFails() {
        MainActivity activity = TestDevice.launch();
        EasyGoogleIAP.getInstance().buy("coins", successes::incrementAndGet, failures::incrementAndGet);
        // Skips the purchase screen and calls onActivityResult directly with RESULT_OK and
        // unparsable purchase data. The parse error must reach only the failure callback, and
        // nothing may be consumed.
        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "not json"));
        assertEquals(1, failures.get());
        assertEquals(0, successes.get());
        assertFalse(TestDevice.logged("PlayBillingStandIn", "consumePurchase"));
    }
}
