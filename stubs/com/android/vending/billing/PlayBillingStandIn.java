/* Stand-in for the Play Store's in-app billing service, which is not rebuilt here.
   It answers unpaid (user canceled); only test code may set paid to true. */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PlayBillingStandIn extends IInAppBillingService.Stub {
    private static final String TAG = "PlayBillingStandIn";
    public boolean paid = false;
    private final Context context;
    private final Set<String> unconsumedTokens = new HashSet<>();
    private int purchases = 0;
    private KeyPair keyPair;

    public PlayBillingStandIn(Context context) {
        this.context = context;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent answer = new Intent();
        if (paid) {
            try {
                String token = UUID.randomUUID().toString();
                String purchaseData = new JSONObject().put("productId", sku).put("purchaseToken", token)
                        .put("developerPayload", developerPayload).put("packageName", packageName).toString();
                answer.putExtra("RESPONSE_CODE", 0);
                answer.putExtra("INAPP_PURCHASE_DATA", purchaseData);
                answer.putExtra("INAPP_DATA_SIGNATURE", sign(purchaseData));
                unconsumedTokens.add(token);
            } catch (JSONException | GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        } else {
            answer.putExtra("RESPONSE_CODE", 1);
        }
        Log.i(TAG, "getBuyIntent " + sku + " answers " + answer.getExtras());
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        // The buy intent wraps the finished answer, so no purchase screen ever runs, unlike
        // Play's.
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, ++purchases, answer, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        int response = unconsumedTokens.remove(purchaseToken) ? 0 : 8;
        Log.i(TAG, "consumePurchase " + purchaseToken + " answers " + response);
        return response;
    }

    private String sign(String data) throws GeneralSecurityException {
        if (keyPair == null) {
            // The key pair is generated per instance, so its signatures never verify against the
            // app's Play public key, as Play's would.
            keyPair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        }
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keyPair.getPrivate());
        signature.update(data.getBytes());
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }
}
