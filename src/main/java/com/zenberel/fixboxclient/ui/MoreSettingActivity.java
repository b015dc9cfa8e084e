/*
 * A settings screen that links to the agreement page, an on-demand update check, the about page
 * and logout. Logout only queues a request through addRequest. The local sign-out runs later in
 * responseListener once the server answers: it clears the stored user and access token, sets
 * AppData.lauchLogin, and restarts LoginActivity in a fresh task.
 */
package com.zenberel.fixboxclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Response;
import com.zenberel.fixboxclient.AppData;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.BaseInfo;
import com.zenberel.fixboxclient.service.FixBoxApi;
import com.zenberel.fixboxclient.service.GsonRequest;
import com.zenberel.fixboxclient.ui.widgets.item.ActionItem;
import com.zenberel.fixboxclient.utils.PrefUtils;
import com.umeng.update.UmengUpdateAgent;

public class MoreSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This is the only listener given to the logout request, so the local session data is cleared
     * only after a successful response.
     */
    private Response.Listener<BaseInfo> responseListener = new Response.Listener<BaseInfo>() {
        @Override
        public void onResponse(BaseInfo response) {

            Toast.makeText(getApplicationContext(), "退出成功", Toast.LENGTH_SHORT).show();
            AppData.setUser(null);
            AppData.lauchLogin = true;
            // The saved access token is overwritten with null.
            PrefUtils.putString(AppData.getContext(), "accessToken", null);
            Intent intent = new Intent(MoreSettingActivity.this, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK removes every activity already in the task, so Back cannot
            // return to a signed-in screen. finish() then ends this activity as well.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_setting);
        setTitle(R.string.tip_setting_more);
        ActionItem mAgreement = (ActionItem) findViewById(R.id.btn_agreement);
        ActionItem mCheckUpdate = (ActionItem) findViewById(R.id.btn_check_update);
        ActionItem mAbout = (ActionItem) findViewById(R.id.btn_about);
        Button mLogout = (Button) findViewById(R.id.btn_logout);
        mAgreement.setOnClickListener(this);
        mCheckUpdate.setOnClickListener(this);
        mAbout.setOnClickListener(this);
        mLogout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_agreement:
                startActivity(new Intent(this, AgreementActivity.class));
                break;
            case R.id.btn_check_update:
                UmengUpdateAgent.forceUpdate(this);
                break;
            case R.id.btn_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.btn_logout:
                // Nothing local changes at this point; the sign-out waits for responseListener.
                addRequest(new GsonRequest<>(FixBoxApi.USER_LOGOUT, BaseInfo.class, responseListener));
                break;
        }
    }

}
