/*
 * Shows the cost breakdown of an order passed in through the fragment arguments under
 * "order_detail". Its cost items fill a list through CostDetailAdapter, and its total price is
 * shown below the list. The view is inflated and wired in onCreateView. onActivityCreated then
 * installs it with setContentView and runs loadData before initData, because initData uses the
 * order and adapter that loadData sets. Tapping the total closes the hosting activity.
 */
package com.zenberel.fixboxclient.ui.fragment.createorder;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.Order;
import com.zenberel.fixboxclient.ui.adapter.CostDetailAdapter;
import com.zenberel.fixboxclient.ui.fragment.BaseFragment;

/**
 * Description: 价格详情
 */
public class CostDetailFragment extends BaseFragment implements View.OnClickListener {
    private View mContentView;
    private TextView mTotalCostView;
    private ListView mCostDetailLV;
    private Order mOrder;
    private CostDetailAdapter mAdapter;

    public static CostDetailFragment newInstance() {
        return new CostDetailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_cost_detail, container, false);
        initView();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mContentView);
        loadData();
        initData();
    }

    private void initView() {
        mCostDetailLV = (ListView) mContentView.findViewById(R.id.cost_detail_listview);
        mTotalCostView = (TextView) mContentView.findViewById(R.id.total_cost);
        mTotalCostView.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // getArguments() must be non-null here. A missing "order_detail" entry leaves mOrder null,
        // so no adapter is built and initData leaves the list and the total untouched.
        mOrder = (Order) getArguments().getSerializable("order_detail");
        if (mOrder != null) {
            mAdapter = new CostDetailAdapter(getActivity(),mOrder.costItems);
        }
    }

    private void initData() {
        if (mOrder != null) {
            mCostDetailLV.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            // The total is the order's own totalPrice field as received, not a sum of the listed
            // items.
            mTotalCostView.setText("合计: ￥" + mOrder.totalPrice);
            showResult();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.total_cost:
                getActivity().finish();
                break;
        }
    }
}
