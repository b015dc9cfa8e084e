/*
 * Shows a paged list of the user's coupons, lets a typed code be added, and, when opened for
 * payment, returns the tapped coupon to the calling activity. onCreateView inflates the layout,
 * wires the list and add button, and reads an optional transaction id. onActivityCreated attaches
 * the view, reads the caller tag and starts the first load. loadData and responseListener form the
 * paging loop: each request asks for the offset equal to the number of coupons already held, and
 * each reply appends to couponList, which the adapter reads directly. Adding a code clears the
 * list and reloads from offset 0.
 */
package com.zenberel.fixboxclient.ui.fragment.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.BaseInfo;
import com.zenberel.fixboxclient.bean.CouponInfo;
import com.zenberel.fixboxclient.service.FixBoxApi;
import com.zenberel.fixboxclient.service.GsonRequest;
import com.zenberel.fixboxclient.ui.PayActivity;
import com.zenberel.fixboxclient.ui.adapter.CouponAdapter;
import com.zenberel.fixboxclient.ui.fragment.BaseFragment;
import com.zenberel.fixboxlib.widgets.PullDownRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class CouponListFragment extends BaseFragment implements AdapterView.OnItemClickListener,PullDownRefreshListView.OnRefreshListener{
    private PullDownRefreshListView mListView;
    private View mContentView;
    private CouponAdapter mAdapter;
    private ArrayList<CouponInfo.Coupon> couponList = new ArrayList<CouponInfo.Coupon>();
    private EditText editAdd;
    private Button buttonAdd;
    private String mCallActivity;

    /**
     * Transaction id from the "transcation_id" argument. It stays 0 when there are no arguments,
     * and loadData sends it only when it is positive, so 0 means the coupon query is not tied to a
     * transaction.
     */
    private int mTranscationID=0;

    public static CouponListFragment newInstance() {
        return new CouponListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept here and attached through setContentView in onActivityCreated,
        // so the value returned below is whatever the base class builds.
        mContentView = inflater.inflate(R.layout.coupon_pull_down_refresh_list_view,container,false);
        editAdd = (EditText)mContentView.findViewById(R.id.add_edit);
        buttonAdd = (Button)mContentView.findViewById(R.id.add_button);
        mListView = (PullDownRefreshListView) mContentView.findViewById(R.id.listview);
        // The adapter wraps couponList itself, so later appends and clears appear after
        // notifyDataSetChanged without a new adapter.
        mAdapter = new CouponAdapter(couponList);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        Bundle bundle = getArguments();
        if(bundle!=null){
            mTranscationID = bundle.getInt("transcation_id");
        }
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCoupon();
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mContentView);
        // This tag decides in onItemClick whether a tap selects a coupon; any value other than
        // "payactivity", or none at all, makes taps do nothing.
        mCallActivity = this.getArguments().getString("call_activity");
        loadData();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // 只有订单确认页面调用此Fragment列表时才能选择优惠券
        if(mCallActivity!=null&&mCallActivity.equals("payactivity")){
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The coupon travels as a Serializable extra under "coupon" together with
            // PayActivity.RESULT_CODE_COUPON_OK, and the host activity is finished so its caller
            // receives the result.
            bundle.putSerializable("coupon",couponList.get(position));
            intent.putExtras(bundle);
            getActivity().setResult(PayActivity.RESULT_CODE_COUPON_OK,intent);
            getActivity().finish();
        }
    }

    public void addCoupon(){
        String code = editAdd.getText().toString();
        // Nothing is sent for an empty code. On a successful add the whole list is fetched again
        // rather than the new coupon being inserted.
        if(code!=null&&!code.equals("")) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("couponCode", code);
            addRequest(new GsonRequest<BaseInfo>(FixBoxApi.COUPON_ADD, param, BaseInfo.class, new Response.Listener<BaseInfo>() {
                @Override
                public void onResponse(BaseInfo response) {
                    updateList();
                }
            }));
        }
    }

    public void updateList(){
        // Clearing first makes loadData send pageIndex "0", so the reload starts from the first
        // entry instead of appending after the old ones.
        couponList.clear();
        loadData();
    }

    @Override
    public void loadData() {
        mListView.setLoading();
        HashMap<String, String> param = new HashMap<String, String>();
        // pageIndex is an item offset, not a page number: with 10 coupons held, the request sends
        // "10".
        param.put("pageIndex",String.valueOf(couponList.size()));
        if(mTranscationID>0){
            param.put("transactionId",""+mTranscationID);
        }
        addRequest(new GsonRequest<CouponInfo>(FixBoxApi.COUPON, param, CouponInfo.class, responseListener));
    }

    private Response.Listener<CouponInfo> responseListener = new Response.Listener<CouponInfo>() {
        @Override
        public void onResponse(CouponInfo response) {
            couponList.addAll(Arrays.asList(response.result.coupons));
            if(couponList.size() <=0){
                setEmptyView();
                mListView.setLoadingEnd();
            }else {
                mAdapter.notifyDataSetChanged();
                showResult();
                // With 10 held and a totalCount of 25 the list goes idle so more can be loaded; at
                // 25 of 25 loading ends.
                if (couponList.size() >= response.result.totalCount) {
                    mListView.setLoadingEnd();
                } else {
                    mListView.setLoadingIdle();
                }
            }
        }
    };
    @Override
    public void onRefresh() {
        // Pull-to-refresh loads from the current size, so the results are appended below what is
        // already shown rather than replacing it.
        loadData();
    }
}
