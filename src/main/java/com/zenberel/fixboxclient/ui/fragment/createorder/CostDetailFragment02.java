/*
 * Fetches the priced cost items of one order from the server and shows them, with a total, in a
 * list whose group headers stay pinned. The order id comes from the "order_id" argument in
 * onCreateView. onActivityCreated then installs the view, queues the request in loadData and calls
 * initData at once, which shows an empty list and a total of 0 until the reply arrives. On a
 * successful reply the listener replaces mOrderPriceItems, flattens it into mPriceItem and runs
 * initData again, which builds a fresh adapter and total from the new data.
 */
package com.zenberel.fixboxclient.ui.fragment.createorder;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.CostItem;
import com.zenberel.fixboxclient.bean.OrderPriceItem;
import com.zenberel.fixboxclient.bean.OrderPriceItemInfo;
import com.zenberel.fixboxclient.bean.PriceItem;
import com.zenberel.fixboxclient.service.FixBoxApi;
import com.zenberel.fixboxclient.service.GsonRequest;
import com.zenberel.fixboxclient.ui.adapter.PriceDetailAdapter;
import com.zenberel.fixboxclient.ui.fragment.BaseFragment;
import com.zenberel.fixboxclient.ui.widgets.PinnedSectionListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Description: 修理费用详情界面
 */
public class CostDetailFragment02 extends BaseFragment implements View.OnClickListener {
    private View mContentView;
    private TextView mTotalCostView;
    private PinnedSectionListView mCostDetailLV;
    /**
     * Stays null when the fragment has no arguments, and the request is then sent with a null
     * orderId value.
     */
    private String mOrderID;
    private PriceDetailAdapter mDetailAdapter;
    /**
     * Holds the groups from the last successful reply; the total price is summed from these, not
     * from the flat rows.
     */
    private ArrayList<OrderPriceItem> mOrderPriceItems = new ArrayList<>();
    /**
     * Holds the flat rows the adapter shows, rebuilt from mOrderPriceItems by generatePriceItems.
     */
    private ArrayList<PriceItem> mPriceItem = new ArrayList<>();
    public static CostDetailFragment02 newInstance() {
        return new CostDetailFragment02();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_cost_detail, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mOrderID = bundle.getString("order_id");
        }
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
        mCostDetailLV = (PinnedSectionListView) mContentView.findViewById(R.id.cost_detail_listview);
        mTotalCostView = (TextView) mContentView.findViewById(R.id.total_cost);
        mTotalCostView.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        HashMap<String, String> param = new HashMap<>();
        param.put("orderId", mOrderID);
        // Only responseListener is passed, so only replies parsed into OrderPriceItemInfo reach
        // this fragment.
        addRequest(new GsonRequest<>(FixBoxApi.GET_COSTITEM, param,
            OrderPriceItemInfo.class, responseListener));
    }

    private void initData() {
        if (mOrderPriceItems != null) {
            mDetailAdapter = new PriceDetailAdapter(mPriceItem);
            mCostDetailLV.setAdapter(mDetailAdapter);
            setTotalPrice();
            showResult();
        }
    }

    private Response.Listener<OrderPriceItemInfo> responseListener = new Response.Listener<OrderPriceItemInfo>() {
        @Override
        public void onResponse(OrderPriceItemInfo response) {
            // Any success value other than 1 leaves both lists and the screen as they were.
            if (response.success == 1) {
                mOrderPriceItems.clear();
                // Clearing before addAll replaces the groups rather than appending, so a repeated
                // reply does not duplicate them.
                mOrderPriceItems.addAll(Arrays.asList(response.result));
                // This must run before initData, which builds the adapter over mPriceItem.
                generatePriceItems();
                initData();
            }
        }
    };

    /**
     * Flattens groups into one list: a section header (type 1) followed by one row (type 0) per
     * cost item. A group with a null costitem gets no header at all. mPriceItem is rebuilt, so a
     * second response does not repeat the rows.
     */
    private void generatePriceItems() {
        mPriceItem.clear();
        for (OrderPriceItem orderPriceItem : mOrderPriceItems) {
            PriceItem sectionItem = new PriceItem();
            if (orderPriceItem.costitem != null) {
                sectionItem.type = PriceItem.SECTION;
                sectionItem.sectionTitle = orderPriceItem.title;
                mPriceItem.add(sectionItem);
                for (CostItem costItem : orderPriceItem.costitem) {
                    PriceItem priceItem = new PriceItem();
                    priceItem.type = PriceItem.ITEM;
                    priceItem.costItem = costItem;
                    mPriceItem.add(priceItem);
                }
            }
        }
    }

    private String getCostItemJson() {
        Gson gson = new Gson();
        return gson.toJson(mOrderPriceItems);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.total_cost:
                getActivity().finish();
                break;
        }
    }

    private void setTotalPrice() {
        // Sums num times price over every cost item of every group, and groups with a null
        // costitem add nothing. For example, items of 2 × 30 and 1 × 15 give 75, shown as "合计:
        // ￥75".
        int totalPrice = 0;
        for (OrderPriceItem orderPriceItem : mOrderPriceItems) {
            if (orderPriceItem.costitem != null) {
                for (CostItem costItem : orderPriceItem.costitem) {
                    totalPrice += costItem.num * costItem.price;
                }
            }
        }
        mTotalCostView.setText("合计: ￥" + totalPrice);
    }
}
