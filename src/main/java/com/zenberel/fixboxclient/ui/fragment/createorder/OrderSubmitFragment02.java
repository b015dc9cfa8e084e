/*
 * Shows the list of repair orders passed in the "repairlist" extra, collects a visit time and a
 * service address for them, and posts each order to the create-order API. The time picker and the
 * address screen write their results into every order in the list, and submit checks both before
 * any request goes out. One request is sent per order, and each successful response bumps a shared
 * counter. When every order has succeeded, or when a 30-second timer finds only some have, the
 * screen moves to MainActivity with an "order_success" action.
 */
package com.zenberel.fixboxclient.ui.fragment.createorder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.zenberel.fixboxclient.AppData;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.AddressInfo;
import com.zenberel.fixboxclient.bean.DateTimeEvent;
import com.zenberel.fixboxclient.bean.OrderDetail;
import com.zenberel.fixboxclient.bean.OrderInfos;
import com.zenberel.fixboxclient.bean.RefreshCurrentPageEvent;
import com.zenberel.fixboxclient.service.FixBoxApi;
import com.zenberel.fixboxclient.service.GsonRequest;
import com.zenberel.fixboxclient.ui.MainActivity;
import com.zenberel.fixboxclient.ui.ModuleActivity;
import com.zenberel.fixboxclient.ui.adapter.RepairDetailAdapter;
import com.zenberel.fixboxclient.ui.fragment.BaseFragment;
import com.zenberel.fixboxclient.ui.widgets.MyProgressDlg;
import com.zenberel.fixboxclient.ui.widgets.date.DateView;
import com.zenberel.fixboxclient.ui.widgets.timepick.SelectTimeDateView;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class OrderSubmitFragment02 extends BaseFragment implements View.OnClickListener {

    /**
     * Request code for the address-list screen; onActivityResult only takes an address back when
     * that screen answers with the result code below.
     */
    public static final int REQUEST_CODE_SET_ADRESS = 5;
    public static final int RESQULT_CODE_SET_ADRESS_OK = 6;

    private DateView dateView;
    private ListView mListView;
    private RepairDetailAdapter mAdapter;
    private SelectTimeDateView mTimePicker;

    private LinearLayout mAdressLayout;
    private LinearLayout mVisitTimeLayout;
    private LinearLayout mVisitLocationLayout;
    private TextView mAdressName;
    private TextView mAdressPhone;
    private TextView mAdressHomeNum;
    private TextView mVisitTimeTV;
    private TextView mVisitLocationTV;
    public Button mSubmit;

    private View mFooterView;
    /**
     * Starts empty but is replaced by the list read from the intent in onCreateView; the adapter,
     * setDate, setAddress and the response counter all work on this same list.
     */
    private ArrayList<OrderInfos.Order> infos = new ArrayList<OrderInfos.Order>();
    private DateTimeEvent mTimeEvent;
    private AddressInfo.Address mAddress;
    private String mDate;
    /**
     * Counts successful create-order responses; it is compared against infos.size() both in the
     * response listener and in the timeout runnable.
     */
    private int mSuccessOrderCnt;
    public MyProgressDlg mProgressDialog;
    private View mContentView;

    public static OrderSubmitFragment02 newInstance() {
        return new OrderSubmitFragment02();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The footer is inflated without a parent because it is attached to the ListView in
        // initView rather than to the content view.
        mContentView = inflater.inflate(R.layout.fragment_order_submit_02, container, false);
        mFooterView = inflater.inflate(R.layout.repair_detail_footer, null);
        Intent intent = getActivity().getIntent();
        // The order list must be read before initView, because the adapter is built from it there.
        infos = (ArrayList) intent.getExtras().getSerializable("repairlist");
        initView();
        initData();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mContentView);
        showResult();
    }

    private void initView() {
        mListView = (ListView) mContentView.findViewById(R.id.order_detail);
        // Passing false for isSelectable keeps list clicks from treating the footer with its time
        // and address fields as an order row.
        mListView.addFooterView(mFooterView,null,false);
        mAdapter = new RepairDetailAdapter(infos);
        mListView.setAdapter(mAdapter);
        mVisitTimeLayout = (LinearLayout) mFooterView.findViewById(R.id.ll_visit_time);
        mVisitTimeTV = (TextView) mFooterView.findViewById(R.id.tv_visit_time);
        mVisitLocationLayout = (LinearLayout) mFooterView.findViewById(R.id.ll_visit_location);
        mVisitLocationTV = (TextView) mFooterView.findViewById(R.id.tv_visit_location);
        mAdressLayout = (LinearLayout) mFooterView.findViewById(R.id.ll_location);
        mAdressName = (TextView) mFooterView.findViewById(R.id.name);
        mAdressPhone = (TextView) mFooterView.findViewById(R.id.phone_number);
        mAdressHomeNum = (TextView) mFooterView.findViewById(R.id.address);

        mSubmit = (Button) mContentView.findViewById(R.id.btn_order_submit);
        mSubmit.setOnClickListener(this);

        mVisitTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date popup is built once and reused, so its listener is only registered a
                // single time.
                if (dateView == null) {
                    dateView = new DateView(getActivity());
                    dateView.setDateTimeListener(new DateView.OnDateTimeListener() {
                        @Override
                        public void onDateTime(String dateStr, String dateDetail) {
                            setDate(dateStr,dateDetail);
                        }
                    });
                }
                // Skipping show when the popup is already up stops a second tap from showing it
                // twice.
                if (!dateView.isShowing()){
                    dateView.showAtLocation((View) mContentView.findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
                }
            }
        });

        mVisitLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ModuleActivity.class);
                intent.putExtra("type", ModuleActivity.MY_ADDRESS_LIST_ACTIVITY);
                intent.putExtra("calling_activity", ModuleActivity.ORDER_SUBMIT_ACTIVITY);
                // The current address id is passed only when an address is already chosen;
                // otherwise the extra is left out.
                if (mAddress != null) {
                    intent.putExtra("address_id", mAddress.id);
                }
                startActivityForResult(intent, REQUEST_CODE_SET_ADRESS);
            }
        });

        // Until an address is set, the placeholder text shows and the address block is hidden;
        // setAddress swaps these two.
        mVisitLocationTV.setVisibility(View.VISIBLE);
        mAdressLayout.setVisibility(View.INVISIBLE);
    }

    private void initData(){
        // The user's default address, if any, fills the form at once; setAddress ignores a null
        // address, so the placeholder stays.
        if (AppData.getmCurrentUser() != null) {
            mAddress = AppData.getmCurrentUser().defaultAddr;
            setAddress(mAddress);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_order_submit:
                submit();
                break;
        }
    }

    /**
     * An empty or null date string is ignored, leaving the earlier choice in place. Otherwise
     * every order gets the same orderTime, which is why validateDate can check only the first
     * order.
     */
    private void setDate(String dateStr,String dateDetail){
        if (dateStr!=null&&!dateStr.equals("")){
            for (final OrderInfos.Order order : infos) {
                order.orderTime = dateStr;
            }
            mDate = dateDetail;
            // The label drops the first five characters of the detail string, so "abcdefgh" would
            // show as "fgh".
            mVisitTimeTV.setText(mDate.substring(5));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the address request is handled, and only on the OK result code; any other result
        // leaves the current address unchanged.
        switch (requestCode) {
            case REQUEST_CODE_SET_ADRESS:
                if (resultCode == RESQULT_CODE_SET_ADRESS_OK) {
                    mAddress = (AddressInfo.Address) data.getExtras().getSerializable("address");
                    setAddress(mAddress);
                }
                break;
        }
    }

    private void setAddress(AddressInfo.Address address){
        if (address != null) {
            mVisitLocationTV.setVisibility(View.GONE);
            mAdressLayout.setVisibility(View.VISIBLE);
            mAdressName.setText(address.nickName);
            mAdressPhone.setText(address.contact);
            // address1 and address2 are joined with no separator between them.
            mAdressHomeNum.setText(address.address1 + address.address2);
            for (final OrderInfos.Order order : infos) {
                order.address = address;
            }
        }
    }

    private boolean validateDate(){
        boolean valid = true;
        // mDate is only set by setDate, so an empty value means no time has been picked yet.
        if (TextUtils.isEmpty(mDate)) {
            valid = false;
            Toast.makeText(getActivity(), "请设置上门时间!", Toast.LENGTH_LONG).show();
        } else {
            OrderInfos.Order info = infos.get(0);
            // A null orderTime counts as valid here; only a time that parses is checked against
            // the clock.
            if (info.orderTime == null) {
                return valid;
            }
            String strSellectDate = info.orderTime;
            Date sellectDate, currentDate;
            try{
                // The picker's date string must match this pattern; if it doesn't parse, a toast
                // is shown and the check fails.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sellectDate = df.parse(strSellectDate);
            } catch (ParseException e) {
                e.printStackTrace();
                valid = false;
                Toast.makeText(getActivity(), "请设置正确的上门时间!", Toast.LENGTH_LONG).show();
                return valid;
            }
            currentDate = new Date();
            // A time earlier than now is rejected, so a pick made long before tapping submit can
            // still fail here.
            if (sellectDate.getTime() < currentDate.getTime()) {
                valid = false;
                Toast.makeText(getActivity(), "上门时间须在当前时间之后!", Toast.LENGTH_LONG).show();
            }
        }
        return valid;
    }

    private boolean validateAddress(){
        boolean valid = true;
        if (mAddress == null) {
            valid = false;
            Toast.makeText(getActivity(), "请选择设置维修地址!", Toast.LENGTH_LONG).show();
        }
        return valid;
    }

    private void submit(){
        // && stops at the first failed check, so only one toast is shown at a time. bClick is set
        // while a submit is under way, so a second tap sends nothing.
        if (bClick || !(validateDate()&&validateAddress())){
            return;
        } else{
            // With two or more orders, a toast tells the user the request is split into that many
            // separate orders.
            if(infos.size() > 1) {
                Toast.makeText(getActivity(), "为了更快地解决您的问题，我们将把订单拆为" + infos.size() + "个订单。", Toast.LENGTH_LONG).show();
            }
            // showLoadingView sets bClick before any request is queued, so taps made while
            // requests are pending are refused.
            showLoadingView();
            for (final OrderInfos.Order order : infos) {
                submitOrder(order);
            }
        }
    }

    private void submitOrder(OrderInfos.Order order){
        if (order == null) {
            return;
        }
        HashMap<String, String> param = new HashMap<String, String>();
        // skillId and startDate are always sent even if null, while desc and addressCardId are
        // left out when missing.
        if (order != null) {
            param.put("skillId", order.skillId);

            if (order.desc != null) {
                param.put("desc", order.desc);
            }
            if (order.address != null) {
                param.put("addressCardId", "" + order.address.id);
            }
            param.put("startDate", order.orderTime);
            param.put("transactionId", "" + order.transactionId);
            param.put("num", "" + order.num);

            addRequest(new GsonRequest<OrderDetail>(FixBoxApi.CREATE_ORDER,
                    param, OrderDetail.class, responseCreateOrderListener));
        }
    }

    // 创建订单的监听
    private Response.Listener<OrderDetail> responseCreateOrderListener = new Response.Listener<OrderDetail>() {

        @Override
        public void onResponse(OrderDetail response) {
            // Any response with success other than 1 is not counted, so the "all done" branch can
            // then only be reached by the timeout runnable.
            if (response.success == 1) {
                mSuccessOrderCnt++;
                // Navigation only happens once the last order succeeds. For 3 orders, the third
                // success makes the count 3, which equals infos.size().
                if (infos.size() == mSuccessOrderCnt) {
                    EventBus.getDefault().post(new RefreshCurrentPageEvent());  // 刷新当前页
                    dismissLoadingView();
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity and removes
                    // the screens above it, rather than stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    Bundle bundle = new Bundle();
                    bundle.putString("action", "order_success");
                    // A single order passes its result detail along. For several orders, only the
                    // "double" marker is sent.
                    if (infos.size() == 1) {
                        bundle.putString("num", "single");
                        bundle.putSerializable("order_detail", response.result);
                    } else if (infos.size() >= 1) {
                        bundle.putString("num", "double");
                    }

                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Guards submit against repeat taps. It is set in showLoadingView and only cleared when a
     * showing dialog is dismissed.
     */
    private boolean bClick = false;
    public void showLoadingView() {
        bClick = true;
        Handler handler = new Handler(Looper.getMainLooper());
        // The dialog is created on the main looper and only when none exists. It can't be
        // cancelled by touch or back, so the user waits for the result or the timeout.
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
        // Runs 30000 ms (30 seconds) after submit whatever happened. For 3 orders with 2 successes
        // it leads to MainActivity with "double"; with 3 of 3 the listener has already navigated
        // and this branch is skipped.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoadingView();
                // A partial success of a split order is still reported as "order_success". When no
                // order was created, it just closes the dialog and stays on this screen.
                if (mSuccessOrderCnt > 0 && mSuccessOrderCnt < infos.size()) {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    Bundle bundle = new Bundle();
                    bundle.putString("action", "order_success");
                    bundle.putString("num", "double");

                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        }, 30000);
    }

    public void dismissLoadingView() {
        // bClick is cleared only when a dialog was actually showing. The reference is nulled
        // either way, so the next showLoadingView builds a new dialog.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            bClick = false;
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }
}
