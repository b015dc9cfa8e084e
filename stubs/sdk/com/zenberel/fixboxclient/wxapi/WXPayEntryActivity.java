package com.zenberel.fixboxclient.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Ping++ SDK's payment screen (the SDK declared .wxapi.WXPayEntryActivity for
 * its PaymentActivity), started with the extra com.pingplusplus.android.PaymentActivity.CHARGE.
 * No payment channel exists here: it finishes at once with RESULT_OK and pay_result "cancel"
 * (unpaid), unless a test has set another answer.
 */
public class WXPayEntryActivity extends Activity {

    private static String payResult = "cancel";

    /**
     * For tests only: the pay_result later payments answer ("success" = paid) until set again.
     */
    public static void setResultForTest(String result) {
        payResult = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The CHARGE extra is never read; Ping++ pays with it and answers success, fail, cancel or
        // invalid.
        setResult(RESULT_OK, new Intent().putExtra("pay_result", payResult));
        finish();
    }
}
