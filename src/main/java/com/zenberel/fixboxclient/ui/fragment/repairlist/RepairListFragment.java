/*
 * Shows the user's repair orders in a pull-down refresh list, loaded in increments from the user
 * order-list endpoint into one shared list. Each request sends the number of orders already held.
 * The shared response listener appends the returned orders, then sets the list footer to end or
 * idle by comparing the held count with the server's total. The content view is built in
 * onCreateView but only attached in onActivityCreated, where the first load starts. A refresh
 * event clears the list and reloads it from zero.
 */
package com.zenberel.fixboxclient.ui.fragment.repairlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.OrderInfos;
import com.zenberel.fixboxclient.bean.RefreshCurrentPageEvent;
import com.zenberel.fixboxclient.service.FixBoxApi;
import com.zenberel.fixboxclient.service.GsonRequest;
import com.zenberel.fixboxclient.ui.ModuleActivity;
import com.zenberel.fixboxclient.ui.adapter.RepairListAdapter;
import com.zenberel.fixboxclient.ui.fragment.BaseFragment;
import com.zenberel.fixboxlib.widgets.PullDownRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class RepairListFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullDownRefreshListView.OnRefreshListener {
    private ArrayList<OrderInfos.Order> orderList = new ArrayList<OrderInfos.Order>();
    private RepairListAdapter mAdapter;
    private PullDownRefreshListView mListView;
    private View mContentView;

    /**
     * Appends rather than replaces, so each reply extends what earlier loads brought. Example:
     * with totalCount 25 and 10 orders held after the first reply, the footer goes idle and the
     * next load sends 10; once 25 are held, the footer is set to end.
     */
    private Response.Listener<OrderInfos> responseListener = new Response.Listener<OrderInfos>() {
        @Override
        public void onResponse(OrderInfos response) {
            orderList.addAll(Arrays.asList(response.result.orderList));
            // Reached only when no load so far has returned any order, so the empty view is shown
            // and loading stops.
            if (orderList.size() <= 0) {
                setEmptyView();
                mListView.setLoadingEnd();
            } else {
                mAdapter.notifyDataSetChanged();
                showResult();
                if (orderList.size() >= response.result.totalCount) {
                    mListView.setLoadingEnd();
                } else {
                    mListView.setLoadingIdle();
                }
            }
        }
    };

    public static RepairListFragment newInstance() {
        return new RepairListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false and kept in mContentView. The view returned here is the
        // base class's, and this layout is passed to setContentView in onActivityCreated.
        mContentView = inflater.inflate(R.layout.base_pull_down_refresh_list_view, container, false);
        mListView = (PullDownRefreshListView) mContentView.findViewById(R.id.listview);
        mAdapter = new RepairListAdapter(getActivity(), orderList);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mContentView);
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent orderDetailIntent = new Intent(getActivity(), ModuleActivity.class);
        orderDetailIntent.putExtra("type", ModuleActivity.ORDER_DETAL_ACTIVITY);
        // position indexes orderList directly, so adapter rows must keep that list's order. The id
        // is sent as a string extra.
        orderDetailIntent.putExtra("order_id", String.valueOf(orderList.get(position).id));
        startActivity(orderDetailIntent);
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    public void loadDataWithoutFootLoading() {
        HashMap<String, String> param = new HashMap<>();
        // The value is the count of orders already held, not a page number. After updateListView
        // clears the list, it starts again at 0.
        param.put("pageIndex", String.valueOf(orderList.size()));
        addRequest(new GsonRequest<OrderInfos>(FixBoxApi.USER_ORDER_LIST, param, OrderInfos.class, responseListener));
    }

    @Override
    public void loadData() {
        // Puts the footer into its loading state before the request; updateListView skips this
        // step.
        mListView.setLoading();
        loadDataWithoutFootLoading();
    }

    public void updateListView() {
        // Clearing first makes the next request send 0. The same adapter is then set again while
        // it holds no rows.
        orderList.clear();
        mListView.setAdapter(mAdapter);
        loadDataWithoutFootLoading();
    }

    @Override
    public ListView getListView() {
        return mListView;
    }

    @Override
    public void onEvent(RefreshCurrentPageEvent refreshCurrentPageEvent) {
        updateListView();
    }
}
