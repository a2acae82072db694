package com.android.billingclient.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * Stand-in for the billing library's proxy activity: it opens the store's buy screen (BUY_INTENT)
 * and hands the store's answer to the library's result receiver.
 */
public class ProxyBillingActivity extends Activity {
    public ResultReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = getIntent().getParcelableExtra("result_receiver");
        PendingIntent buyIntent = getIntent().getParcelableExtra("BUY_INTENT");
        try {
            startIntentSenderForResult(buyIntent.getIntentSender(), 100, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException | RuntimeException e) {
            receiver.send(6, null);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle extras = data == null ? null : data.getExtras();
        int code = extras != null ? d.b.a.b.a_2.a(extras, "ProxyBillingActivity") : (resultCode == RESULT_OK ? 6 : 1);
        receiver.send(code, extras);
        finish();
    }
}
