/*
 * Shows the fixed user agreement layout under its title; the toolbar and back arrow come from
 * BaseActivity.setContentView.
 */
package com.zenberel.fixboxclient.ui;

import android.os.Bundle;

import com.zenberel.fixboxclient.R;

/**
 * 用户协议
 */
public class AgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        setTitle(R.string.screens_agreement_title);
    }
}
