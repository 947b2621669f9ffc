// Stand-in for the Google Play Billing Library's purchase screen (ProxyBillingActivity): not the real SDK;
// launchBillingFlow starts it, and it hands the purchase answer to the client and finishes at once.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;

public class ProxyBillingActivity extends Activity {
    static final String RESULT_RECEIVER = "result_receiver";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ResultReceiver) getIntent().getParcelableExtra(RESULT_RECEIVER)).send(0, null);
        finish();
    }
}
