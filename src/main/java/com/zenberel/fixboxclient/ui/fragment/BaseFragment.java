/*
 * Base for the app's list fragments built on ProgressFragment. It inflates the shared progress
 * layout, picks the empty-state picture and text by the concrete subclass, and switches between
 * empty and content through setEmptyView and showResult. It registers with the default EventBus in
 * onCreate and unregisters in onDestroy. While registered, a posted RefreshCurrentPageEvent calls
 * loadData, which subclasses override. It also holds a tab title and icon id for callers, and
 * sends network requests through RequestManager together with itself.
 */
package com.zenberel.fixboxclient.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.RefreshCurrentPageEvent;
import com.zenberel.fixboxclient.service.RequestManager;
import com.zenberel.fixboxclient.ui.fragment.findmaster.MasterListFragment;
import com.zenberel.fixboxclient.ui.fragment.profile.CouponListFragment;
import com.zenberel.fixboxclient.ui.fragment.profile.MyAddressListFragment;
import com.zenberel.fixboxclient.ui.fragment.repairlist.RepairListFragment;
import com.zenberel.fixboxlib.utils.LogUtils;
import com.zenberel.fixboxlib.widgets.ProgressFragment;

import de.greenrobot.event.EventBus;

/**
 * 自定义BaseFragment
 */
public class BaseFragment extends ProgressFragment {

    private static final String TAG = LogUtils.makeLogTag(BaseFragment.class);
    private String title;
    private int iconId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy. Because registration spans the fragment's whole
        // life rather than its view's, onEvent can still run after onDestroyView.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_progress_layout, container, false);
        final ImageView mEmptyView = (ImageView) root.findViewById(R.id.empty_view);
        final TextView mNoData = (TextView) root.findViewById(R.id.no_data);
        //这里可以改成传递一个对象,然后对象中包含图片和文字
        if (this instanceof MasterListFragment) {
            mEmptyView.setBackgroundResource(R.drawable.ic_master_empty_view);
            mNoData.setText("暂无师傅信息");
        } else if (this instanceof RepairListFragment) {
            mEmptyView.setBackgroundResource(R.drawable.ic_order_empty_view);
            mNoData.setText("暂无您的订单");
        } else if (this instanceof CouponListFragment) {
            mEmptyView.setBackgroundResource(R.drawable.ic_coupon_empty_view);
            mNoData.setText("暂无优惠券");
        } else if (this instanceof MyAddressListFragment) {
            mEmptyView.setBackgroundResource(R.drawable.ic_address_empty_view);
            mNoData.setText("暂无地址簿");
        }

        return root;
    }

    /**
     * Shows the content area in its empty state, with the picture and text chosen in onCreateView.
     */
    protected void setEmptyView() {
        setContentEmpty(true);
        setContentShown(true);
    }

    /**
     * Shows the loaded content with the empty state hidden.
     */
    protected void showResult() {
        setContentEmpty(false);
        setContentShown(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setOnDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取tab的title
     */
    public String getTabTitle() {
        return this.title;
    }

    /**
     * 设置tab的title
     */
    public void setTabTitle(String title) {
        this.title = title;
    }

    /**
     * 获取tab的icon id
     */
    public int getTabIconId() {
        return this.iconId;
    }

    /**
     * 设置tab的icon id
     */
    public void setTabIconId(int iconId) {
        this.iconId = iconId;
    }

    /**
     * Does nothing here; a subclass overrides it to load its page, and onEvent calls it on every
     * refresh event.
     */
    protected void loadData() {

    }

    protected void addRequest(Request request) {
        RequestManager.addRequest(request, this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns null unless a subclass overrides it, so callers must handle null.
     */
    public ListView getListView() {
        return null;
    }

    public interface OnPullRefreshListener {
        public void onPullRefresh();
    }

    /**
     * EventBus calls this by its onEvent name for each RefreshCurrentPageEvent posted while the
     * fragment is registered. The event's contents are not read.
     */
    public void onEvent(RefreshCurrentPageEvent refreshCurrentPageEvent) {

        loadData();
    }
}
