/*
 * Each launch rebuilds the device from scratch. It drops both app singletons, registers a new
 * PlayBillingStandIn for the Play billing bind intent, creates MainActivity and runs the main
 * looper until it is idle. After a buy, tests call answerPurchase to play the purchase screen, and
 * they use logged to check the log lines of the stubbed services.
 */
package com.calvatro.volumecontroller.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayBillingStandIn;
import com.mopub.mobileads.CalvatroMoPub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** The device's part in the tests: Play's bound billing service and purchase screen. */
public class TestDevice {
    public static PlayBillingStandIn billing;

    /** Registers the billing stand-in as Play's billing service, then launches MainActivity as the phone does. */
    public static MainActivity launch() {
        // Cleared so that no helper from an earlier test survives into this launch.
        EasyGoogleIAP.instance = null;
        CalvatroMoPub.instance = null;
        Application application = RuntimeEnvironment.getApplication();
        billing = new PlayBillingStandIn(application);
        // Robolectric hands out PlayBillingStandIn only for a matching bind intent, so the action
        // and the package must be the ones the billing helper binds with.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs whatever the launch posted to the main looper, such as the service connection,
        // before any test inspects state.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Plays Play's purchase screen: hands its answer back to the activity and returns it. */
    public static Intent answerPurchase(Activity activity) {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        // PlayBillingStandIn's PendingIntent wraps the answer intent itself, so the saved intent
        // is exactly what the purchase screen would return.
        Intent answer = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        // A RESPONSE_CODE of 0 becomes RESULT_OK. Anything else becomes RESULT_CANCELED, including
        // a missing code (read as 1) and the unpaid answer of 1.
        int result = answer.getIntExtra("RESPONSE_CODE", 1) == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        shadowOf(activity).callOnActivityResult(request.requestCode, result, answer);
        return answer;
    }

    public static boolean logged(String tag, String message) {
        // Matches by prefix, so a message that names only the call, such as "consumePurchase",
        // matches any logged consume whatever its token or answer.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.startsWith(message));
    }
}
