/*
 * Starts the in-app billing helper and a fresh ad helper each time the activity is created. It
 * then hands every activity result to the billing helper, so purchase answers sent back to this
 * activity reach it.
 */
package com.calvatro.volumecontroller.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mopub.mobileads.CalvatroMoPub;

public class MainActivity extends Activity {
    /**
     * Given to the billing helper at init; the tests read it back as developerPayload in the
     * purchase data.
     */
    public static final String DEVELOPER_PAYLOAD = "calvatro-volumecontroller";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EasyGoogleIAP.getInstance().init(this, DEVELOPER_PAYLOAD);
        // A new helper on every creation, so a recreated activity replaces the old helper, while
        // billing keeps its single shared instance.
        CalvatroMoPub.getNewInstance(this).init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EasyGoogleIAP.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
