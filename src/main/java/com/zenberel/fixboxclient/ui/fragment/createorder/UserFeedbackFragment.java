/*
 * Lets the user rate a finished repair and optionally mark the master as a favourite. The master,
 * price and order id come from the fragment arguments and fill a header with avatar, name, stars
 * and skills. Each star change in onRatingChanged sets both a preset review sentence and the score
 * mAssessRating that doAssess sends. The submit button shows a blocking progress dialog and posts
 * the review. On success the dialog closes, the activity gets RESULT_OK, a RefreshCurrentPageEvent
 * is posted and the activity finishes; views are bound in onCreateView, before onActivityCreated
 * reads the arguments and calls initData.
 */
package com.zenberel.fixboxclient.ui.fragment.createorder;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zenberel.fixboxclient.bean.RefreshCurrentPageEvent;
import com.zenberel.fixboxclient.service.FixBoxApi;
import com.zenberel.fixboxclient.service.GsonRequest;
import com.zenberel.fixboxclient.ui.fragment.BaseFragment;
import com.zenberel.fixboxclient.ui.widgets.MyProgressDlg;
import com.zenberel.fixboxlib.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class UserFeedbackFragment extends BaseFragment implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {


    private View mContentView;

    private ImageView masterAvatar;
    private TextView mName;
    /**
     * 维修工星级
     */
    private com.zenberel.fixboxclient.ui.widgets.RatingBar mMasterRating;
    /**
     * 收藏维修工
     */
    private ImageView mMasterCollectV;
    /**
     * 故障标签
     */
    private TextView mSkills;


    private RatingBar mAssessRatingV;
    /**
     * 评论内容
     */
    private EditText mAssessContent;
    /**
     * 评论按钮
     */
    private Button mAssessBtn;

    /**
     * Local favourite flag. It starts false whatever the server holds, and onClick flips it on
     * each tap without waiting for the server reply.
     */
    private boolean bCollected = false;

    /**
     * Non-null only while a dialog made by showLoadingView exists; dismissLoadingView sets it back
     * to null.
     */
    public MyProgressDlg mProgressDialog;

    private TextView mPay;

    private MasterInfo.Master mMaster;

    /**
     * Score sent as "rate", equal to whole stars times 20, so the default 80 matches the 4 stars
     * set in initView.
     */
    private int mAssessRating = 80;

    /**
     * Shown as plain text in mPay; it stays 0 when the "price" argument is missing, because getInt
     * defaults to 0.
     */
    private int mPrice = 0;

    /**
     * Optional; doAssess sends it only when it is non-null and non-empty.
     */
    private String mOrderId;

    public static UserFeedbackFragment newInstance() {
        return new UserFeedbackFragment();
    }

    /**
     * Only shows a toast; the heart icon and bCollected were already switched in onClick.
     */
    private Response.Listener<BaseInfo> addFavoriteResponseListener = new Response.Listener<BaseInfo>() {

        @Override
        public void onResponse(BaseInfo obj) {
            Toast.makeText(getActivity(), "收藏成功!", Toast.LENGTH_LONG).show();
        }
    };

    private Response.Listener<BaseInfo> cancelFavoriteResponseListener = new Response.Listener<BaseInfo>() {

        @Override
        public void onResponse(BaseInfo obj) {
            Toast.makeText(getActivity(), "取消收藏成功!", Toast.LENGTH_LONG).show();

        }
    };

    /**
     * Success path for the review: dismiss the dialog, report RESULT_OK, ask other screens to
     * refresh through EventBus, then close.
     */
    private Response.Listener<BaseInfo> responseListener = new Response.Listener<BaseInfo>() {

        @Override
        public void onResponse(BaseInfo obj) {
            dismissLoadingView();
            Toast.makeText(getActivity(), "评论成功!", Toast.LENGTH_LONG).show();
            // Set before finish() so the result is in place when the activity closes.
            getActivity().setResult(Activity.RESULT_OK);
            EventBus.getDefault().post(new RefreshCurrentPageEvent());
            getActivity().finish();

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_master_assess, container, false);
        initView();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mContentView);

        // initData reads mMaster without a null check, so the arguments must carry a "master"
        // entry.
        mMaster = (MasterInfo.Master) getArguments().getSerializable("master");
        mPrice = getArguments().getInt("price");
        mOrderId = getArguments().getString("order_id");
        initData();
    }

    private void initData() {
        mPay.setText("" + mPrice);
        loadAvatar();
        mName.setText(mMaster.firstName + "师傅");

        mMasterRating.setRating(StringUtils.getNumStar(mMaster.rate));
        StringBuilder skillTitle = new StringBuilder();
        // Each title is followed by one space, so titles "A" and "B" give "A B "; a null skills
        // array leaves the text empty.
        if (mMaster.skills != null) {
            for (int i = 0; i < mMaster.skills.length; i++) {
                skillTitle.append(mMaster.skills[i].title + " ");
            }
        }

        mSkills.setText(skillTitle.toString());

        showResult();
    }

    /**
     * masterId is added only when mMaster is set; without it the request carries an empty map.
     */
    private void collectMaster() {
        HashMap<String, String> param = new HashMap<String, String>();
        if (mMaster != null) {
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

    /**
     * Builds the review request: master id and name when known, the score, the text and, when
     * present, the order id.
     */
    private void doAssess() {
        HashMap<String, String> param = new HashMap<String, String>();

        if (mMaster != null) {
            param.put("masterId", "" + mMaster.id);
            param.put("masterFristName", "" + mMaster.firstName);
        }

        param.put("rate", "" + mAssessRating);
        // The hint is the fallback text: if the field is empty or only whitespace, the hint is
        // sent; otherwise the trimmed input is sent.
        String assessContent = mAssessContent.getHint().toString();
        String inputContent = mAssessContent.getText().toString().trim();
        if(inputContent != null && !inputContent.equals("")){
            assessContent = inputContent;
        }
        param.put("content", "" + assessContent);
        if (mOrderId != null && !mOrderId.equals("")) {
            param.put("orderId", mOrderId);
        }
        addRequest(new GsonRequest<BaseInfo>(FixBoxApi.ASSESS_MASTER, param, BaseInfo.class, responseListener));


    }

    /**
     * 初始化控件
     */
    private void initView() {
        mPay = (TextView) mContentView.findViewById(R.id.assess_pay);
        mName = (TextView) mContentView.findViewById(R.id.master_name);
        masterAvatar = (ImageView) mContentView.findViewById(R.id.master_avatar);
        mMasterRating = (com.zenberel.fixboxclient.ui.widgets.RatingBar) mContentView.findViewById(R.id.master_star);
        // Cleared to 0 here; initData sets the real value once the arguments are read.
        mMasterRating.setRating(0);

        mAssessRatingV = (RatingBar)mContentView.findViewById(R.id.master_select_star);
        // This is set before the listener is registered, so the initial 4 does not run
        // onRatingChanged: mAssessRating starts at the matching 80 and the text stays empty.
        mAssessRatingV.setRating(4) ;
        mAssessRatingV.setOnRatingBarChangeListener(this);

        mMasterCollectV = (ImageView) mContentView.findViewById(R.id.master_collect);
        mMasterCollectV.setOnClickListener(this);
        mSkills = (TextView) mContentView.findViewById(R.id.master_skills);
        mAssessBtn = (Button) mContentView.findViewById(R.id.btn_assess);
        mAssessBtn.setOnClickListener(this);
        mAssessContent = (EditText) mContentView.findViewById(R.id.assess_content);

    }

    /**
     * Runs only when the master has an avatar; otherwise the image view keeps what the layout
     * gives it.
     */
    private void loadAvatar() {
        if (mMaster.avatar != null) {
            Glide.with(AppData.getContext()).load(mMaster.avatar.url).centerCrop().crossFade().placeholder(R.drawable.ic_default_avatar).into(masterAvatar);
        }
    }

    private boolean validateAssess() {
        return true;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.master_collect:
                // The icon and flag change at once, before any server reply, so each tap sends the
                // opposite request to the last one.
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
                    // The dialog is requested before the network call so it covers the time spent
                    // waiting for the reply.
                    showLoadingView();
                    doAssess();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Ratings below one star are pushed back to 1, and setRating calls this listener again
        // with 1. That second call sets the text and a score of 20.
        if (rating < 1.0f) {
            mAssessRatingV.setRating(1.0f);
        } else {
            if (rating == 1) {
                mAssessContent.setText("服务很差，失望");
            } else if (rating == 2) {
                mAssessContent.setText("服务不好，不满");
            } else if (rating == 3) {
                mAssessContent.setText("服务一般，马马虎虎");
            } else if (rating == 4) {
                mAssessContent.setText("服务不错，满意");
            } else if (rating == 5) {
                mAssessContent.setText("服务超赞，惊喜");
            }
            // For example, 3 stars gives 60. A fractional value such as 3.5 matches no text
            // branch, so the text stays as it was, and it is cut to 3, giving 60.
            mAssessRating = ((int) rating) * 20;

        }
    }


    public void onResume() {
        super.onResume();
    }

    /**
     * Both steps are posted to the main looper. A dialog is made only if none exists, and a
     * dismiss is scheduled 5000 ms later whether or not the reply has come.
     */
    public void showLoadingView() {
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            public void run() {
                if (mProgressDialog == null) {
                    mProgressDialog = new MyProgressDlg(getActivity(), R.style.dialog2);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();
                }
            }
        };
        handler.post(runnable);

        handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoadingView();
                                }
                            }
                , 5000);
    }

    public void dismissLoadingView() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next showLoadingView builds a new
        // one.
        mProgressDialog = null;
    }
}
