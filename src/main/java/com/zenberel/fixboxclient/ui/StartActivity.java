/*
 * Starts the update check and the crash-reporting agent on each launch, then opens SplashActivity
 * or MainActivity based on a stored flag and always finishes itself, so it never stays on the back
 * stack.
 */
package com.zenberel.fixboxclient.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenberel.fixboxclient.utils.PrefUtils;
import com.testin.agent.TestinAgent;
import com.umeng.update.UmengUpdateAgent;

/**
 * launcher activity: shows the splash activity on first install,
 * otherwise the main activity
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //友盟更新SDK
        UmengUpdateAgent.update(this);

        //集成bug跟测SDK
        TestinAgent.init(this, "YOUR_TESTIN_APP_KEY");

        // The splash is shown unless this flag reads true.
        boolean isNotFirstInstall = PrefUtils.getBoolean(this, "not_first_install");
        if (!isNotFirstInstall) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            // The return stops execution from reaching the second startActivity below.
            return;
        }

        String accessToken = PrefUtils.getString("accessToken");
        if (accessToken != null) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        // Finishing here means pressing back from the next screen does not return to this
        // activity.
        finish();
    }

}
