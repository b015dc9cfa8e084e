/*
 * Collects a feedback message and an optional contact, posts them to the feedback endpoint, and
 * closes the screen when the server replies. initView wires the send button to onClick, which runs
 * send. send builds a request only after validate passes. Once the view is attached in
 * onActivityCreated, the keyboard is raised on the message field after a short delay.
 */
package com.zenberel.fixboxclient.ui.fragment.profile;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.BaseInfo;
import com.zenberel.fixboxclient.service.FixBoxApi;
import com.zenberel.fixboxclient.service.GsonRequest;
import com.zenberel.fixboxclient.ui.fragment.BaseFragment;

import java.util.HashMap;

public class FeedBackFragment extends BaseFragment implements View.OnClickListener {
    private View mContentView;
    private EditText mContent;
    private EditText mContact;
    private Button mSend;

    public FeedBackFragment() {
        //nothing to do
    }

    /**
     * @return A new instance of FeedBackFragment
     */
    public static FeedBackFragment newInstance() {
        return new FeedBackFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_feedback, container, false);
        initView();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initView() {
        mContent = (EditText) mContentView.findViewById(R.id.et_content);
        mContact = (EditText) mContentView.findViewById(R.id.et_contact);
        mSend = (Button) mContentView.findViewById(R.id.btn_send);
        mSend.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mContentView);
        // The form is shown at once, since nothing has to be fetched before it can be used.
        showResult();
        showInPutMethod();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                send();
                break;
            default:
                break;
        }
    }

    private boolean validate() {
        boolean valid = true;
        // Content is checked after trimming, so a message of only spaces counts as empty and puts
        // an error on the field instead of being sent.
        String content = mContent.getText().toString().trim();
        if(TextUtils.isEmpty(content)){
            mContent.setError("请输入要反馈的内容!");
            valid = false;
        }
        return valid;

    }

    private void send() {
        if (validate()){
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("content", mContent.getText().toString().trim());
            // The contact is sent only when it is non-blank after trimming; otherwise the
            // parameter is left out of the request.
            if(!TextUtils.isEmpty(mContact.getText().toString().trim())) {
                param.put("contact", mContact.getText().toString().trim());
            }
            addRequest(new GsonRequest<BaseInfo>(FixBoxApi.FEEDBACK, param, BaseInfo.class, responseListener));
        }

    }

    private Response.Listener<BaseInfo> responseListener = new Response.Listener<BaseInfo>() {
        @Override
        public void onResponse(BaseInfo response) {
            // Any reply that reaches this listener shows a thank-you toast and finishes the host
            // activity; the reply body is not inspected.
            Toast.makeText(getActivity(), "谢谢您的反馈!", Toast.LENGTH_LONG).show();
            getActivity().finish();
        }
    };
    /**
     * 延时弹出软键盘
     */
    private void showInPutMethod(){
        // The Runnable is posted to run 100 ms later on the Handler of the calling thread's
        // looper, and then forces the soft keyboard open for the message field.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mContent, InputMethodManager.SHOW_FORCED);
            }
        },100);
    }
}
