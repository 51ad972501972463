/*
 * Runs a one-time in-app purchase through the Play Store billing service and reports the outcome
 * through callbacks. init binds to the service asynchronously, and the connection callback fills
 * in mService, so buy only works once that binding has completed. buy stores the caller's
 * callbacks and launches the purchase screen with request code 1001. The hosting activity must
 * forward its onActivityResult here. On success the purchase is consumed on a background thread,
 * after which onPaySuccess runs. All of this state lives in one lazily created singleton.
 */
package com.calvatro.volumecontroller.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

public class EasyGoogleIAP {
    public static EasyGoogleIAP instance = null;
    /**
     * Creates the object on the first call and returns it on every later call, so the activity,
     * service and callbacks set by one caller are seen by all.
     */
    public static EasyGoogleIAP getInstance() {
        if(instance==null) {
            instance = new EasyGoogleIAP();
        }
        return instance;
    }
    private EasyGoogleIAP(){
    }
    /**
     * Set only by the connection callbacks: null until the binding completes and again after a
     * disconnect.
     */
    IInAppBillingService mService;
    public Activity activity;
    public String iapCode;
    /**
     * The activity is used both to bind and to launch the purchase screen. iapCode is passed as
     * the last argument of every getBuyIntent call.
     */
    public void init(Activity activity,String iapCode){
        this.activity = activity;
        this.iapCode = iapCode;
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Pinning the package makes the intent explicit, which bindService requires for service
        // intents on Android 5.0 and later.
        serviceIntent.setPackage("com.android.vending");
        activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            Log.i("GIAP", "onServiceConnected");
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };
    /**
     * Each buy call overwrites both callbacks, and each callback is cleared after it runs once.
     */
    public Runnable onPaySuccess,onPayFail;
    public void buy(String productId,Runnable onPaySuccess,Runnable onPayFail){
        this.onPaySuccess = onPaySuccess;
        this.onPayFail = onPayFail;
        try {
            // Uses billing API version 3 and the "inapp" item type. Any exception here, including
            // one thrown because the service has not bound yet, is only printed, and neither
            // callback runs.
            Bundle buyIntentBundle = mService.getBuyIntent(3, activity.getPackageName(), productId, "inapp",iapCode);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Request code 1001 must match the check in onActivityResult. The three zeros are the
            // flag mask, flag values and extra flags.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                    1001, new Intent(),Integer.valueOf(0), Integer.valueOf(0),
                    Integer.valueOf(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == 1001) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            // Any result other than RESULT_OK, such as the user cancelling, runs neither callback.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    final String sku = jo.getString("productId");
                    Log.i("GIAP", "You have bought the " + sku + ".");
                    final String token = jo.getString("purchaseToken");
                    // consumePurchase is a blocking binder call, so it runs off the UI thread.
                    // Consuming the item lets the same product be bought again.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                mService.consumePurchase(3, activity.getPackageName(), token);
                                Log.i("GIAP", "consumePurchase Finish");
                                if (onPaySuccess != null) {
                                    // The field is cleared before the callback runs, so a repeated
                                    // result cannot fire the same callback twice.
                                    Runnable success = onPaySuccess;
                                    onPaySuccess = null;
                                    success.run();
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();

                } catch (JSONException e) {
                    Log.i("GIAP", "Failed to parse purchase data.");
                    e.printStackTrace();
                    // Only unparseable purchase data leads to onPayFail. A RemoteException during
                    // consumption runs no callback at all.
                    if (onPayFail != null) {
                        onPayFail.run();
                        onPayFail = null;
                    }
                }

            }
        }
    }
}
