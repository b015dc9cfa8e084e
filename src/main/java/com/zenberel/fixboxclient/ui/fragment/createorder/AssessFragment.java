/*
 * Screen where the user rates a repair master after an order, can mark the master as a favourite,
 * and submits the review. onCreateView inflates and binds the views, but the layout reaches
 * BaseFragment's setContentView only in onActivityCreated, which also reads the "master", "price"
 * and "order_id" arguments before initData fills the views. Clicks send GsonRequests through
 * addRequest. The review request shows a blocking progress dialog, and its success callback
 * finishes the hosting activity. The chosen stars are kept in mAssessRating at twenty points per
 * star.
 */
package com.zenberel.fixboxclient.ui.fragment.createorder;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.zenberel.fixboxclient.AppData;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.BaseInfo;
import com.zenberel.fixboxclient.bean.MasterInfo;
import com.zenberel.fixboxclient.service.FixBoxApi;
import com.zenberel.fixboxclient.service.GsonRequest;
import com.zenberel.fixboxclient.ui.fragment.BaseFragment;
import com.zenberel.fixboxclient.ui.widgets.MyProgressDlg;
import com.zenberel.fixboxlib.utils.StringUtils;

import java.util.HashMap;

public class AssessFragment extends BaseFragment implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {

    private View mContentView;

    /* 价格 */
    private TextView mPay;
    /* 评论内容 */
    private EditText mAssessContent;

    /* 师傅头像 */
    private ImageView masterAvatar;
    /* 师傅名字 */
    private TextView mName;
    /* 师傅评分 */
    private com.zenberel.fixboxclient.ui.widgets.RatingBar mMasterRating;
    /* 用户选择评分 */
    private RatingBar mAssessRatingV;
    /* 师傅收藏 */
    private ImageView mMasterCollectV;
    /* 是否收藏 */
    private boolean bCollected = false;
    /* 用户评分 */
    private int mAssessRating = 80;
    /* 技能 */
    private TextView mSkills;
    /* 评价按钮 */
    private Button mAssessBtn;
    /* 师傅Model */
    private MasterInfo.Master mMaster;
    /* 价格 */
    private int mPrice = 0;
    /* 订单Id */
    private String mOrderId;
    /**
     * No arguments are set here; the caller must supply a Bundle with the keys read in
     * onActivityCreated, because getArguments is dereferenced there without a check.
     */
    public static AssessFragment newInstance() {
        return new AssessFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is not returned directly; it is passed to setContentView in
        // onActivityCreated.
        mContentView = inflater.inflate(R.layout.fragment_master_assess, container, false);
        initView();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mContentView);
        // mMaster must be present, since initData and loadAvatar read its fields without a null
        // check. A missing "price" gives 0 and a missing "order_id" gives null, which doAssess
        // then leaves out of the request.
        mMaster = (MasterInfo.Master) getArguments().getSerializable("master");
        mPrice = getArguments().getInt("price");
        mOrderId = getArguments().getString("order_id");
        initData();
    }

    private void initData() {
        mPay.setText(""+mPrice);
        loadAvatar();
        mName.setText(mMaster.firstName + "师傅");
        mMasterRating.setRating(StringUtils.getNumStar(mMaster.rate));
        StringBuilder skillTitle = new StringBuilder();
        if (mMaster.skills != null) {
            for (int i = 0; i < mMaster.skills.length; i++) {
                // Each title is followed by a space, e.g. "Plumbing Wiring "; a null skills array
                // leaves the text empty.
                skillTitle.append(mMaster.skills[i].title + " ");
            }
        }
        mSkills.setText(skillTitle.toString());

        showResult();
    }

    private void collectMaster() {

        HashMap<String, String> param = new HashMap<String, String>();
        if (mMaster != null) {
            // Without a master the request is still sent, just with no masterId.
            param.put("masterId", "" + mMaster.id);
        }
        addRequest(new GsonRequest<BaseInfo>(FixBoxApi.ADD_FAVORITE_MASTER, param, BaseInfo.class, addFavoriteResponseListener));

    }

    private void cancelCollectMaster() {

        HashMap<String, String> param = new HashMap<String, String>();
        if (mMaster != null) {
            param.put("masterId", "" + mMaster.id);
        }
        addRequest(new GsonRequest<BaseInfo>(FixBoxApi.CANCEL_FAVORITE_MASTER, param, BaseInfo.class, cancelFavoriteResponseListener));
    }

    private void doAssess() {
        HashMap<String, String> param = new HashMap<String, String>();
        if (mMaster != null) {
            param.put("masterId", "" + mMaster.id);
            param.put("masterFristName", "" + mMaster.firstName);
        }
        // Sends the twenty-per-star score, so the default four stars send "80".
        param.put("rate", "" + mAssessRating);
        String assessContent = mAssessContent.getHint().toString();
        String inputContent = mAssessContent.getText().toString().trim();
        // When the trimmed input is empty, the field's hint text is sent as the review content
        // instead.
        if (inputContent != null && !inputContent.equals("")) {
            assessContent = inputContent;
        }
        param.put("content", "" + assessContent);
        if (mOrderId != null && !mOrderId.equals("")){
            param.put("orderId", mOrderId);
        }
        addRequest(new GsonRequest<BaseInfo>(FixBoxApi.ASSESS_MASTER, param, BaseInfo.class, responseListener));
    }

    private void initView() {
        mPay = (TextView) mContentView.findViewById(R.id.assess_pay);
        mName = (TextView) mContentView.findViewById(R.id.master_name);
        masterAvatar = (ImageView) mContentView.findViewById(R.id.master_avatar);
        mMasterRating = (com.zenberel.fixboxclient.ui.widgets.RatingBar) mContentView.findViewById(R.id.master_star);
        // The master's stars start at zero until initData sets them from mMaster.rate.
        mMasterRating.setRating(0);

        mAssessRatingV = (RatingBar) mContentView.findViewById(R.id.master_select_star);
        // This is set before the listener is attached, so it does not reach onRatingChanged:
        // mAssessRating starts at the matching 80.
        mAssessRatingV.setRating(4);
        mAssessRatingV.setOnRatingBarChangeListener(this);

        mMasterCollectV = (ImageView) mContentView.findViewById(R.id.master_collect);
        mMasterCollectV.setOnClickListener(this);

        mSkills = (TextView) mContentView.findViewById(R.id.master_skills);

        mAssessBtn = (Button) mContentView.findViewById(R.id.btn_assess);
        mAssessBtn.setOnClickListener(this);

        mAssessContent = (EditText)mContentView.findViewById(R.id.assess_content);
    }

    private void loadAvatar() {
        // Without an avatar the view keeps the layout's image; with one, Glide shows the
        // placeholder until the URL loads, then center-crops it with a cross-fade.
        if (mMaster.avatar != null) {
            Glide.with(AppData.getContext())
                    .load(mMaster.avatar.url)
                    .centerCrop()
                    .crossFade()
                    .placeholder(R.drawable.ic_default_avatar)
                    .into(masterAvatar);
        }
    }

    private boolean validateAssess() {
        // Always returns true, so every tap on the assess button submits.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.master_collect:
                // bCollected starts false, so the first tap adds the favourite. The flag and icon
                // flip at once, before the server answers; the response listeners only show a
                // toast.
                if (bCollected) {
                    cancelCollectMaster();
                    bCollected = false;
                    mMasterCollectV.setImageResource(R.drawable.ic_master_uncollect);
                } else {
                    collectMaster();
                    bCollected = true;
                    mMasterCollectV.setImageResource(R.drawable.ic_master_collect);
                }
                break;
            case R.id.btn_assess:
                if (validateAssess()) {
                    // The dialog is shown before the request is queued; it is closed by
                    // responseListener on success or by the five-second timeout in
                    // showLoadingView.
                    showLoadingView();
                    doAssess();
                }
                break;
        }

    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Clamps to at least one star; setRating(1) may call this method again with 1, which lands
        // in the same branch. The cast applies before the multiply, so 3.5 stars gives 3 * 20 = 60
        // and 5 stars gives 100.
        if (rating <= 1) {
            // at least one star; one star counts as 20
            mAssessRatingV.setRating(1);
            mAssessRating = 20;
        } else {
            mAssessRating = (int) rating * 20;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Adjust-pan shifts the window to keep the focused review box above the keyboard instead
        // of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    private Response.Listener<BaseInfo> addFavoriteResponseListener = new Response.Listener<BaseInfo>() {
        @Override
        public void onResponse(BaseInfo response) {
            Toast.makeText(getActivity(), "收藏成功!", Toast.LENGTH_LONG).show();
        }
    };

    private Response.Listener<BaseInfo> cancelFavoriteResponseListener = new Response.Listener<BaseInfo>() {
        @Override
        public void onResponse(BaseInfo response) {

            Toast.makeText(getActivity(), "取消收藏成功!", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * On success the dialog is closed, a toast is shown and the hosting activity finishes, which
     * ends the review screen.
     */
    private Response.Listener<BaseInfo> responseListener = new Response.Listener<BaseInfo>() {
        @Override
        public void onResponse(BaseInfo response) {

            dismissLoadingView();
            Toast.makeText(getActivity(), "评论成功!", Toast.LENGTH_LONG).show();
            getActivity().finish();
        }
    };

    /**
     * 显示加载框
     */
    public MyProgressDlg mProgressDialog;

    public void showLoadingView() {
        // Posting to the main looper lets this run from any thread. A dialog is created only when
        // none is held, so repeated calls do not stack dialogs.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog == null) {
                    mProgressDialog = new MyProgressDlg(getActivity(), R.style.dialog2);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();
                }
            }
        });

        // Timeout: after 5000 ms whatever dialog is current is dismissed, whether or not the
        // request has answered.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                dismissLoadingView();

            }
        }, 5000L);

    }

    /**
     * 销毁对话框
     */
    public void dismissLoadingView() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next showLoadingView builds a fresh
        // one.
        mProgressDialog = null;
    }
}
