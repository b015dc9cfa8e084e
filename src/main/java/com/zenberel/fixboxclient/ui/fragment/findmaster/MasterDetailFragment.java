/*
 * Shows one master's profile above a paged list of user reviews. onCreateView reads "master_id"
 * and puts the profile views in a non-selectable list header. onActivityCreated then sends two
 * requests: one fills the header and takes the favourite icon from the host activity's menu, the
 * other loads the first page of reviews. Further pages are requested from onRefresh and appended
 * to mUserReviews, the list the adapter draws from. isFlagFavorite changes only when an add or
 * cancel request succeeds, and tapping the skills text toggles it between three lines and full
 * length.
 */
package com.zenberel.fixboxclient.ui.fragment.findmaster;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.zenberel.fixboxclient.AppData;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.BaseInfo;
import com.zenberel.fixboxclient.bean.MasterDetail;
import com.zenberel.fixboxclient.bean.UserReview;
import com.zenberel.fixboxclient.service.FixBoxApi;
import com.zenberel.fixboxclient.service.GsonRequest;
import com.zenberel.fixboxclient.ui.ModuleActivity;
import com.zenberel.fixboxclient.ui.adapter.UserReviewAdapter;
import com.zenberel.fixboxclient.ui.fragment.BaseFragment;
import com.zenberel.fixboxclient.ui.widgets.RatingBar;
import com.zenberel.fixboxlib.utils.StringUtils;
import com.zenberel.fixboxlib.widgets.PullDownRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class MasterDetailFragment extends BaseFragment implements PullDownRefreshListView.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Shared with mAdapter and only ever appended to; its size is also the next "pageIndex" sent.
     */
    private ArrayList<UserReview> mUserReviews = new ArrayList<>();

    private View mContentView;

    private View mHeaderView;

    private PullDownRefreshListView mListView;

    private UserReviewAdapter mAdapter;


    private ImageView mAvatar;
    private TextView mMasterName;
    private TextView mMasterId;
    private TextView mMasterOrderCount;
    private RatingBar mMasterStar;

    private TextView mMasterDistance;
    private TextView mMasterWorkYears;
    private TextView mMasterBornPlace;
    private TextView mMasterSkill;
    private ImageView mIsFavorite;

    /**
     * Seeded from the detail response and then changed only by the add and cancel success
     * listeners; onClick picks which request to send from it.
     */
    private boolean isFlagFavorite = false;

    /**
     * Holds -1 when the argument is missing.
     */
    private int masterId;

    /**
     * Line limit applied to the skills text when it is collapsed.
     */
    private static final int CONTENT_DESC_MAX_LINE = 3;

    //初始状态，未点击
    private static final int SHOW_CONTENT_NONE_STATE = 0;
    //折叠收缩状态
    private static final int SHRINK_UP_STATE = 1;
    //扩展展开状态
    private static final int SPREAD_STATE = 2;
    //当前展开的状态
    private int mState = SHRINK_UP_STATE; // 初始状态 0 ，1 ； 折叠收缩，2； 扩展展开
    /**
     * 向上显示的图标
     */
    private ImageView mUp;

    public static MasterDetailFragment newInstance() {
        return new MasterDetailFragment();
    }

    /**
     * Appends a page of reviews and decides whether more can be loaded.
     */
    private Response.Listener<UserReview.UserReviewInfo> responseUserReviewListener = new Response.Listener<UserReview.UserReviewInfo>() {
        @Override
        public void onResponse(UserReview.UserReviewInfo response) {
            if (response.result.userReviews != null && response.result.userReviews.length > 0) {
                mUserReviews.addAll(Arrays.asList(response.result.userReviews));
                mAdapter.notifyDataSetChanged();
                // For example, with totalCount 25, pages of 10, 10 and 5 bring the size to 25, so
                // the third reply ends loading.
                if (mUserReviews.size() >= response.result.totalCount) {
                    mListView.setLoadingEnd();
                } else {
                    mListView.setLoadingIdle();
                }
            } else {
                // A null or empty page also ends loading.
                mListView.setLoadingEnd();
            }
            showResult();
        }
    };

    private Response.Listener<MasterDetail> responseMasterDetailListener = new Response.Listener<MasterDetail>() {
        @Override
        public void onResponse(MasterDetail response) {
            // Nothing in the header changes when the reply or its result is null.
            if (response != null && response.result != null) {
                if (response.result.avatar != null) {
                    Glide.with(AppData.getContext()).load(response.result.avatar.url).centerCrop().crossFade().placeholder(R.drawable.ic_default_avatar).into(mAvatar);
                }
                mMasterName.setText(response.result.firstName + "师傅");
                mMasterId.setText("(" + response.result.jobId + ")");
                mMasterOrderCount.setText("维修接单" + response.result.orderCount + "次");
                mMasterStar.setRating(StringUtils.getNumStar(response.result.rate));
                mMasterDistance.setText(response.result.distance + "米");
                mMasterWorkYears.setText(StringUtils.getWorkyears(response.result.workStartYear) + "年");
                mMasterBornPlace.setText(response.result.bornPlace);
                // The server's value decides which icon shows and which request the first tap
                // sends.
                isFlagFavorite = response.result.isFavorite;
                // The toolbar menu shows the favourite state; a tap comes to onClick as ll_menu.
                mIsFavorite = (ImageView) ((ModuleActivity) getActivity()).getMenu(MasterDetailFragment.this,
                        R.drawable.ic_favorite_empty).findViewById(R.id.ll_menu_icon);
                // mIsFavorite is assigned only in this listener, so updateFavoriteDisplay depends
                // on this reply having arrived.
                updateFavoriteDisplay(isFlagFavorite);
                if (response.result.skills != null) {
                    StringBuilder skillTitles = new StringBuilder();
                    for (int i = 0; i < response.result.skills.length; i++) {
                        // Titles are separated by two spaces, and one pair is left after the last
                        // title.
                        skillTitles.append(response.result.skills[i].title);
                        skillTitles.append("  ");
                    }
                    mMasterSkill.setText(skillTitles);
                }
            }
        }
    };

    /**
     * The flag and icon change only after the server confirms, so the icon shows the confirmed
     * state.
     */
    private Response.Listener<BaseInfo> responseAddFavoriteMasterListener = new Response.Listener<BaseInfo>() {
        @Override
        public void onResponse(BaseInfo response) {
            Toast.makeText(getActivity(), "收藏师傅成功", Toast.LENGTH_SHORT).show();
            isFlagFavorite = true;
            updateFavoriteDisplay(isFlagFavorite);
        }
    };

    private Response.Listener<BaseInfo> responseCancelFavoriteMasterListener = new Response.Listener<BaseInfo>() {
        @Override
        public void onResponse(BaseInfo response) {
            Toast.makeText(getActivity(), "取消收藏师傅成功", Toast.LENGTH_SHORT).show();
            isFlagFavorite = false;
            updateFavoriteDisplay(isFlagFavorite);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing "master_id" reads as -1 and finishes the screen. finish() does not end this
        // method, so the views are still built.
        masterId = getArguments().getInt("master_id", -1);
        if (masterId == -1) {
            getActivity().finish();
        }
        mContentView = inflater.inflate(R.layout.fragment_master_detail, container, false);
        // Inflated without a parent because the list adds it as a header below.
        mHeaderView = inflater.inflate(R.layout.fragment_master_detail_header, null);
        mAvatar = (ImageView) mHeaderView.findViewById(R.id.master_avatar);
        mMasterName = (TextView) mHeaderView.findViewById(R.id.master_name);
        mMasterId = (TextView) mHeaderView.findViewById(R.id.master_id);
        mMasterOrderCount = (TextView) mHeaderView.findViewById(R.id.master_order_count);
        mMasterStar = (RatingBar) mHeaderView.findViewById(R.id.master_star);
        mMasterDistance = (TextView) mHeaderView.findViewById(R.id.master_distance);
        mMasterWorkYears = (TextView) mHeaderView.findViewById(R.id.master_work_years);
        mMasterBornPlace = (TextView) mHeaderView.findViewById(R.id.master_born_place);
        mMasterSkill = (TextView) mHeaderView.findViewById(R.id.skill_title);
        mMasterSkill.setOnClickListener(this);

        mListView = (PullDownRefreshListView) mContentView.findViewById(R.id.listView);
        // The adapter gets the same list object, so addAll plus notifyDataSetChanged is enough to
        // show new reviews.
        mAdapter = new UserReviewAdapter(mUserReviews);
        mListView.setAdapter(mAdapter);
        // Added as not selectable, so the header takes no item clicks.
        mListView.addHeaderView(mHeaderView, null, false);
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mContentView);
        // The detail and review requests are sent one after the other, and their replies may come
        // back in either order.
        HashMap<String, String> param = new HashMap<>();
        param.put("id", String.valueOf(masterId));
        addRequest(new GsonRequest<MasterDetail>(FixBoxApi.FIND_MASTER_DETAIL, param, MasterDetail.class, responseMasterDetailListener));
        loadDataForUserReview();
    }

    private void loadDataForUserReview() {
        HashMap<String, String> param1 = new HashMap<>();
        param1.put("masterId", String.valueOf(masterId));
        // The offset is the number of reviews already held: after 20 reviews are loaded, the next
        // request sends 20.
        param1.put("pageIndex", String.valueOf(mUserReviews.size()));
        addRequest(new GsonRequest<UserReview.UserReviewInfo>(FixBoxApi.FIND_MASTER_DETAIL_USER_REVIEW, param1, UserReview.UserReviewInfo.class, responseUserReviewListener));
    }

    @Override
    public void onRefresh() {
        // Refreshing does not clear the list; it loads and appends the next page.
        mListView.setLoading();
        loadDataForUserReview();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_menu:
                // The flag is left as is here; the success listener flips it and updates the icon.
                if (isFlagFavorite) {
                    HashMap<String, String> param3 = new HashMap<>();
                    param3.put("id", String.valueOf(masterId));
                    addRequest(new GsonRequest<BaseInfo>(FixBoxApi.USER_CANCEL_FAVORITE_MASTER, param3, BaseInfo.class, responseCancelFavoriteMasterListener));
                } else {
                    HashMap<String, String> param2 = new HashMap<>();
                    param2.put("id", String.valueOf(masterId));
                    addRequest(new GsonRequest<BaseInfo>(FixBoxApi.USER_ADD_FAVORITE_MASTER, param2, BaseInfo.class, responseAddFavoriteMasterListener));
                }
                break;
            case R.id.skill_title:
                if(mState == SPREAD_STATE) {
                    // Collapse back to three lines; requestLayout makes the list measure the new
                    // height.
                    mMasterSkill.setMaxLines(CONTENT_DESC_MAX_LINE);
                    mMasterSkill.requestLayout();
                    mState = SHRINK_UP_STATE;
                }else if(mState == SHRINK_UP_STATE) {
                    // Integer.MAX_VALUE removes the line limit, so all skills show.
                    mMasterSkill.setMaxLines(Integer.MAX_VALUE);
                    mMasterSkill.requestLayout();
                    mState = SPREAD_STATE;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * The parameter hides the field of the same name; only the drawable changes, not the flag.
     */
    private void updateFavoriteDisplay(boolean isFlagFavorite) {
        if (isFlagFavorite) {
            mIsFavorite.setImageResource(R.drawable.ic_favorite_filled);
        } else {
            mIsFavorite.setImageResource(R.drawable.ic_favorite_empty);
        }
    }

}
