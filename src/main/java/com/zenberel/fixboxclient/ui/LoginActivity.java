/*
 * Logs the user in with a phone number and a verification code. The code button checks the number
 * and, unless already loading, starts its own state and requests a code. The code can be typed in
 * or filled by a VerifyCodeEvent posted on EventBus. The activity is registered in onCreate and
 * unregistered in onDestroy. Login runs from the button or from the Done key on the code field.
 * The response starts push work, stores the returned accessToken and phoneNumber in preferences,
 * posts RefreshCurrentPageEvent, sets AppData.lauchLogin and opens MainActivity before finishing.
 */
package com.zenberel.fixboxclient.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.baidu.android.pushservice.PushManager;
import com.zenberel.fixboxclient.AppData;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.BaseInfo;
import com.zenberel.fixboxclient.bean.LoginInfo;
import com.zenberel.fixboxclient.bean.RefreshCurrentPageEvent;
import com.zenberel.fixboxclient.bean.VerifyCodeEvent;
import com.zenberel.fixboxclient.service.FixBoxApi;
import com.zenberel.fixboxclient.service.GsonRequest;
import com.zenberel.fixboxclient.utils.PrefUtils;
import com.zenberel.fixboxlib.utils.StringUtils;
import com.zenberel.fixboxlib.widgets.VerificationCodeButton;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private EditText mPhoneNumber;
    private EditText mVerificationCode;
    private VerificationCodeButton mBtnVerificationCode;
    private Button mBtnLogin;
    private TextView mAgreementTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(R.string.title_activity_login);

        mPhoneNumber = (EditText) findViewById(R.id.edit_phone_number);
        mPhoneNumber.setOnEditorActionListener(this);
        mVerificationCode = (EditText) findViewById(R.id.edit_verification_code);
        mVerificationCode.setOnEditorActionListener(this);
        mBtnVerificationCode = (VerificationCodeButton) findViewById(R.id.btn_verification_code);
        mBtnVerificationCode.setOnClickListener(this);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mBtnLogin.setOnClickListener(this);
        mAgreementTips = (TextView) findViewById(R.id.tv_fixbox_agreement);
        mAgreementTips.setPaintFlags(mAgreementTips.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mAgreementTips.setOnClickListener(this);

        // Registration is needed for onEvent to receive VerifyCodeEvent. It stays in place until
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus finds this handler by its onEvent name and parameter type and places the delivered
     * code in the code field.
     */
    public void onEvent(VerifyCodeEvent verifyCode) {
        mVerificationCode.setText(verifyCode.code);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_verification_code:
                // The isLoading check keeps repeated taps from sending another request while the
                // button is active.
                if (validatePhoneNumber() && !mBtnVerificationCode.isLoading()) {
                    mBtnVerificationCode.start();
                    HashMap<String, String> parameter = new HashMap<>();
                    parameter.put("phoneNumber", mPhoneNumber.getText().toString().trim());
                    addRequest(new GsonRequest<BaseInfo>(
                            FixBoxApi.GET_VERIFY_CODE,
                            parameter,
                            BaseInfo.class,
                            getVerifyCodeListener));
                }
                break;
            case R.id.tv_fixbox_agreement:
                startActivity(new Intent(this, AgreementActivity.class));
                break;
            case R.id.btn_login:
                submit();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action on the code field submits. Any other field or action returns false
        // and gets the default editor handling.
        if (v == mVerificationCode) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                    submit();
                    return true;
            }
        }
        return false;
    }

    private boolean validatePhoneNumber() {
        String phoneNumber = mPhoneNumber.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            mPhoneNumber.setError(getString(R.string.tip_mobile_null));
            return false;
        }

        // The number must be exactly 11 characters after trimming, so "1380000000" (10 characters)
        // is rejected.
        if (phoneNumber.length() != 11) {
            mPhoneNumber.setError(getString(R.string.tip_mobile_error));
            return false;
        }

        return true;
    }

    private boolean validateVerifyCode() {
        String verificationCode = mVerificationCode.getText().toString().trim();
        if (TextUtils.isEmpty(verificationCode)) {
            mVerificationCode.setError(getString(R.string.tip_verfycode_null));
            return false;
        }
        return true;
    }

    private void submit() {
        // Both checks must pass before the login request is sent. If the phone number fails, the
        // code field is not checked.
        if (validatePhoneNumber() && validateVerifyCode()) {
            HashMap<String, String> parameter = new HashMap<>();
            parameter.put("phoneNumber", mPhoneNumber.getText().toString());
            parameter.put("verifyCode", mVerificationCode.getText().toString());
            addRequest(new GsonRequest<LoginInfo>(
                    FixBoxApi.USER_LOGIN,
                    parameter,
                    LoginInfo.class,
                    responseLoginListener));
        }
    }

    private Response.Listener<BaseInfo> getVerifyCodeListener = new Response.Listener<BaseInfo>() {
        @Override
        public void onResponse(BaseInfo response) {
            // The toast appears for any parsed response, whatever its success value.
            Toast.makeText(getApplicationContext(), R.string.tip_verfycode_comming, Toast.LENGTH_SHORT).show();
        }
    };

    private Response.Listener<LoginInfo> responseLoginListener = new Response.Listener<LoginInfo>() {
        @Override
        public void onResponse(LoginInfo response) {
            // Push registration uses the "api_key" meta-data value read through
            // StringUtils.getMetaValue.
            PushManager.startWork(getApplicationContext(),
                    0,
                    StringUtils.getMetaValue(LoginActivity.this, "api_key"));
            PrefUtils.putString(LoginActivity.this, "accessToken", response.result.accessToken);
            PrefUtils.putString(LoginActivity.this, "phoneNumber", response.result.phoneNumber);
            // Subscribers to RefreshCurrentPageEvent are told to reload now that a session exists.
            EventBus.getDefault().post(new RefreshCurrentPageEvent());
            AppData.lauchLogin = true;
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            // With SINGLE_TOP, an existing MainActivity at the top of the stack is reused instead
            // of a new instance being created.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            // Finishing removes the login screen, so Back from MainActivity does not return to it.
            finish();
        }
    };
}
