package com.zenberel.fixboxclient.ui.fragment.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.zenberel.fixboxclient.AppData;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.UserInfo;
import com.zenberel.fixboxclient.event.PromptEvent;
import com.zenberel.fixboxclient.event.PromptMainEvent;
import com.zenberel.fixboxclient.service.FixBoxApi;
import com.zenberel.fixboxclient.service.GsonRequest;
import com.zenberel.fixboxclient.ui.MessageCenterActivity;
import com.zenberel.fixboxclient.ui.ModuleActivity;
import com.zenberel.fixboxclient.ui.MoreSettingActivity;
import com.zenberel.fixboxclient.ui.fragment.BaseFragment;
import com.zenberel.fixboxclient.ui.widgets.item.ActionItem;
import com.zenberel.fixboxclient.utils.PrefUtils;
import com.zenberel.fixboxlib.widgets.ImageButton;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {

    private View mContentView;
    private TextView mPhoneNumber;
    ActionItem mMessageCenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_profile, container, false);

        mPhoneNumber = (TextView) mContentView.findViewById(R.id.user_phone_number);
        ActionItem mMyOrder = (ActionItem) mContentView.findViewById(R.id.btn_my_order);
        ActionItem mAddress = (ActionItem) mContentView.findViewById(R.id.btn_my_address);
        mMessageCenter = (ActionItem) mContentView.findViewById(R.id.btn_message_center);
        ActionItem mCoupon = (ActionItem) mContentView.findViewById(R.id.btn_coupon);
        ActionItem mInviteMoreFriends = (ActionItem) mContentView.findViewById(R.id.btn_invite_more_friends);
        ActionItem mFeedback = (ActionItem)mContentView.findViewById(R.id.btn_feedback);
        ActionItem mMoreSetting = (ActionItem)mContentView.findViewById(R.id.btn_more_setting);
        ImageButton mCallCustomService = (ImageButton) mContentView.findViewById(R.id.call_custom_service);

        mMyOrder.setOnClickListener(this);
        mAddress.setOnClickListener(this);
        mCoupon.setOnClickListener(this);
        mInviteMoreFriends.setOnClickListener(this);
        mFeedback.setOnClickListener(this);
        mMoreSetting.setOnClickListener(this);
        mCallCustomService.setOnClickListener(this);
        mMessageCenter.setOnClickListener(this);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void loadData() {
        getUserInfo();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mContentView);
        setHasOptionsMenu(false);
        showResult();

        mPhoneNumber.setText(PrefUtils.getString("phoneNumber"));
        loadData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_my_order:
                Intent intentMyOrder = new Intent(getActivity(), ModuleActivity.class);
                intentMyOrder.putExtra("type", ModuleActivity.MY_ORDER_LIST_ACTIVITY);
                this.startActivity(intentMyOrder);
                break;
            case R.id.btn_my_address:
                Intent intentAddress = new Intent(getActivity(), ModuleActivity.class);
                intentAddress.putExtra("type", ModuleActivity.MY_ADDRESS_LIST_ACTIVITY);
                this.startActivity(intentAddress);
                break;
            case R.id.btn_message_center:
                this.startActivity(new Intent(getActivity(), MessageCenterActivity.class));
                break;
            case R.id.btn_coupon:
                Intent intentCoupon = new Intent(getActivity(), ModuleActivity.class);
                intentCoupon.putExtra("type", ModuleActivity.COUPON_LIST_ACTIVITY);
                this.startActivity(intentCoupon);

                break;
            case R.id.btn_invite_more_friends:
                Intent intentInvite = new Intent(getActivity(), ModuleActivity.class);
                intentInvite.putExtra("type", ModuleActivity.INVITE_FRIEND_ACTIVITY);
                this.startActivity(intentInvite);
                break;
            case R.id.btn_feedback:
                Intent intentFeedback = new Intent(getActivity(), ModuleActivity.class);
                intentFeedback.putExtra("type", ModuleActivity.FEEDBACK_ACTIVITY);
                this.startActivity(intentFeedback);
                break;
            case R.id.btn_more_setting:
                this.startActivity(new Intent(getActivity(), MoreSettingActivity.class));
                break;
            case R.id.call_custom_service:
                Uri uri = Uri.parse("tel:40000-00000");
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                this.startActivity(intent);
                break;
            default:
        }
    }

    private int iMsgCount = 0;
    /**
     * get the user infomation
     */
    private void getUserInfo() {
        HashMap<String, String> param = new HashMap<>();
        this.addRequest(new GsonRequest<UserInfo>(FixBoxApi.GET_USER_INFO, param, UserInfo.class, userResponseListener));
    }

    /**
     * response listener
     */
    private Response.Listener<UserInfo> userResponseListener = new Response.Listener<UserInfo>() {
        @Override
        public void onResponse(UserInfo response) {
            AppData.setUser(response.result);
            iMsgCount = response.result.notreadTotal;
            mMessageCenter.prompt(iMsgCount);
            PromptMainEvent promptMainEvent = new PromptMainEvent();
            promptMainEvent.num = iMsgCount;
            EventBus.getDefault().post(promptMainEvent);
        }
    };

    public void onEvent(PromptEvent promptEvent) {
        iMsgCount--;
        mMessageCenter.prompt(iMsgCount);
        PromptMainEvent promptMainEvent = new PromptMainEvent();
        promptMainEvent.num = iMsgCount;
        EventBus.getDefault().post(promptMainEvent);
    }
}
