/*
 * Shows the about screen, filling the installed app's versionName into the screens_version string.
 */
package com.zenberel.fixboxclient.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.zenberel.fixboxclient.R;

/**
 * 关于：应用名和版本号
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.screens_about_title);
        TextView version = (TextView) findViewById(R.id.about_version);
        try {
            // Looks up this app's own package with flags 0; if the exception is thrown, the
            // version view keeps its layout text.
            String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            version.setText(getString(R.string.screens_version, name));
        } catch (PackageManager.NameNotFoundException e) {
            // 本应用的包总能找到
        }
    }
}
