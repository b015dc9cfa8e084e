/*
 * A plain start screen: onCreate saves the flag at once, then schedules the switch to
 * MainActivity.
 */
package com.zenberel.fixboxclient.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.utils.PrefUtils;

/**
 * 首次安装后的启动页：显示应用名，记下 not_first_install（以后 StartActivity 直接进主界面），
 * 停留片刻后打开主界面并关闭自己
 */
public class SplashActivity extends Activity {

    private static final long SPLASH_DELAY = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        PrefUtils.putBoolean(this, "not_first_install", true);
        // The Handler belongs to the main thread's looper, so the Runnable starts MainActivity on
        // the UI thread 1500 ms later; finish then removes the splash from the back stack.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }, SPLASH_DELAY);
    }
}
