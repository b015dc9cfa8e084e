/*
 * Loads one order by id and fills a scroll view of fields, then routes the user to payment, cost
 * details or rating the master. onCreateView only inflates and wires the views; onActivityCreated
 * hands them to setContentView, resolves the id and calls loadData. loadData's listener stores
 * mOrder, then calls showOrder and showResult. The pay button, the cost row and the menu all read
 * mOrder, so they depend on a finished load. The rating screen opens either after a successful
 * PayActivity result or when onResume finds a sticky FeedBackEvent.
 */
package com.zenberel.fixboxclient.ui.fragment.createorder;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.BaseInfo;
import com.zenberel.fixboxclient.bean.FeedBackEvent;
import com.zenberel.fixboxclient.bean.MasterInfo;
import com.zenberel.fixboxclient.bean.Order;
import com.zenberel.fixboxclient.bean.OrderDetail;
import com.zenberel.fixboxclient.bean.RefreshCurrentPageEvent;
import com.zenberel.fixboxclient.service.FixBoxApi;
import com.zenberel.fixboxclient.service.GsonRequest;
import com.zenberel.fixboxclient.ui.ModuleActivity;
import com.zenberel.fixboxclient.ui.PayActivity;
import com.zenberel.fixboxclient.ui.fragment.BaseFragment;
import com.zenberel.fixboxclient.ui.widgets.BottmomDialog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 订单详情：按数字 id（参数 order_id，或参数 order_detail 订单的 id）从服务器读取订单并显示；
 * 菜单可取消未支付的订单，未支付且有价格的订单可去支付，支付成功后去评价师傅
 */
public class OrderDetailFragment extends BaseFragment implements View.OnClickListener {

    // 订单状态：10 待支付，60 已支付，90 已取消
    private static final int STATUS_UNPAID = 10;
    private static final int STATUS_PAID = 60;
    private static final int STATUS_CANCELLED = 90;
    /**
     * Lets onActivityResult recognise the result coming back from PayActivity.
     */
    private static final int REQUEST_CODE_PAY = 1;

    /**
     * 整个内容的滚动容器，ModuleActivity 据它判断能否下拉刷新
     */
    public ScrollView mScrollView;
    /**
     * Shown only for an unpaid order with a price above zero; showOrder sets it after each load.
     */
    private View mPayBtn;
    /**
     * Sent as orderId by both the detail and the cancel request; always a string, even when taken
     * from the numeric Order.id.
     */
    private String mOrderId;
    private Order mOrder;

    private Response.Listener<OrderDetail> detailListener = new Response.Listener<OrderDetail>() {
        @Override
        public void onResponse(OrderDetail response) {
            mOrder = response.result;
            showOrder();
            showResult();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are inflated here but not returned; super's view is returned, and mScrollView
        // is attached later through setContentView in onActivityCreated.
        mScrollView = (ScrollView) inflater.inflate(R.layout.fragment_order_detail, container, false);
        mPayBtn = mScrollView.findViewById(R.id.btn_pay);
        mPayBtn.setOnClickListener(this);
        mScrollView.findViewById(R.id.order_cost_row).setOnClickListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mScrollView);
        mOrderId = getArguments().getString(ModuleActivity.ORDER_ID);
        // Falls back to the Serializable Order under ORDER and uses its numeric id; for example,
        // id 42 becomes "42".
        if (mOrderId == null) {
            mOrderId = String.valueOf(((Order) getArguments().getSerializable(ModuleActivity.ORDER)).id);
        }
        loadData();
    }

    /**
     * 二维码代付后 QRPayActivity 留下粘性的 FeedBackEvent：回到本界面时取走它并去评价师傅
     */
    @Override
    public void onResume() {
        super.onResume();
        // removeStickyEvent takes the event out, so one payment opens the rating screen only once,
        // even across later resumes.
        FeedBackEvent event = EventBus.getDefault().removeStickyEvent(FeedBackEvent.class);
        if (event != null) {
            openAssess(event.master, event.orderId, event.price);
        }
    }

    @Override
    protected void loadData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", mOrderId);
        // Uses the same orderId parameter as cancelOrder; each call queues a fresh request, and
        // its answer replaces mOrder.
        addRequest(new GsonRequest<>(FixBoxApi.ORDER_DETAIL, params, OrderDetail.class, detailListener));
    }

    /**
     * 下拉刷新：重新读取订单
     */
    public void updateListView() {
        loadData();
    }

    private void showOrder() {
        setText(R.id.order_title, mOrder.orderTitle);
        setText(R.id.order_status, mOrder.statusDesc);
        setText(R.id.order_serial, mOrder.orderId);
        setText(R.id.order_visit_time, mOrder.appointTime);
        // A null address shows nothing; otherwise the first line holds the nick name, two spaces
        // and the contact, and the next line joins address1 and address2 without a separator.
        setText(R.id.order_address, mOrder.address == null ? "" : mOrder.address.nickName + "  "
                + mOrder.address.contact + "\n" + mOrder.address.address1 + mOrder.address.address2);
        setText(R.id.order_desc, mOrder.desc);
        // Appends the 师傅 suffix to the master's first name; for example, firstName X gives X师傅.
        setText(R.id.order_master, mOrder.master.firstName + "师傅");
        setText(R.id.order_total_price, "￥" + mOrder.totalPrice);
        setText(R.id.order_create_time, mOrder.orderCreateTime);
        // For example, an order in status 10 with totalPrice 0 gets no pay button.
        mPayBtn.setVisibility(mOrder.orderStatus == STATUS_UNPAID && mOrder.totalPrice > 0 ? View.VISIBLE : View.GONE);
    }

    private void setText(int id, String text) {
        ((TextView) mScrollView.findViewById(id)).setText(text);
    }

    /**
     * 标题栏菜单：未支付也未取消的订单可以取消
     */
    public void showBottomDlg() {
        final BottmomDialog dialog = new BottmomDialog(getActivity());
        // Before the first load the menu holds only the dismiss item, so nothing can be cancelled
        // yet.
        if (mOrder != null && mOrder.orderStatus != STATUS_PAID && mOrder.orderStatus != STATUS_CANCELLED) {
            dialog.addItem("取消订单", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dissmiss();
                    cancelOrder();
                }
            });
        }
        dialog.addCancleItem("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dissmiss();
            }
        });
        dialog.show();
    }

    /**
     * 取消成功后发 RefreshCurrentPageEvent：本界面和订单列表都重新读取
     */
    private void cancelOrder() {
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", mOrderId);
        addRequest(new GsonRequest<>(FixBoxApi.ORDER_CANCEL, params, BaseInfo.class, new Response.Listener<BaseInfo>() {
            @Override
            public void onResponse(BaseInfo response) {
                Toast.makeText(getActivity(), "订单已取消", Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new RefreshCurrentPageEvent());
            }
        }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                // The whole Order goes to PayActivity as a Serializable extra, and the result
                // comes back under REQUEST_CODE_PAY.
                startActivityForResult(new Intent(getActivity(), PayActivity.class).putExtra("order", mOrder),
                        REQUEST_CODE_PAY);
                break;
            case R.id.order_cost_row:
                Intent intent = new Intent(getActivity(), ModuleActivity.class);
                intent.putExtra(ModuleActivity.TYPE, ModuleActivity.COST_DETAIL_ACTIVITY);
                // The cost detail screen gets the loaded Order itself, not its id, so it shows
                // what this screen last loaded.
                intent.putExtra(ModuleActivity.ORDER, mOrder);
                startActivity(intent);
                break;
        }
    }

    /**
     * PayActivity 支付成功时以 RESULT_CODE_COUPON_OK 返回 action "pay_success" 和实付金额 price
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three conditions must hold; the price extra defaults to 0 when it is absent.
        if (requestCode == REQUEST_CODE_PAY && resultCode == PayActivity.RESULT_CODE_COUPON_OK
                && "pay_success".equals(data.getStringExtra("action"))) {
            // Passes the numeric Order.id as a string, the same form mOrderId takes when it comes
            // from an Order argument.
            openAssess(mOrder.master, String.valueOf(mOrder.id), data.getIntExtra("price", 0));
        }
    }

    /**
     * 评价师傅界面（ModuleActivity 类型 19）
     */
    private void openAssess(MasterInfo.Master master, String orderId, int price) {
        Intent intent = new Intent(getActivity(), ModuleActivity.class);
        intent.putExtra(ModuleActivity.TYPE, ModuleActivity.MASTER_ASSESS_ACTIVITY);
        intent.putExtra("master", master);
        intent.putExtra(ModuleActivity.ORDER_ID, orderId);
        intent.putExtra("price", price);
        startActivity(intent);
    }
}
