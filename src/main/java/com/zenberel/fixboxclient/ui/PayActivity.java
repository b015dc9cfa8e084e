/*
 * Lets the user pay for one order. It reads the order passed in the intent, shows its total, an
 * optional coupon discount and the amount due, and lists payment channels under a header view. The
 * bottom button sends the order, channel and amount as a charge request. Direct channels hand the
 * returned charge to a payment activity, the two pay-for-me channels open a QR screen, and a zero
 * amount skips payment entirely. After a reported success it waits a second and asks the server
 * for the order status; only status 60 closes the screen with a result and a refresh event.
 * mRealCost is read by every step, so setRealCost must run before any charge is built.
 */
package com.zenberel.fixboxclient.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.BaseInfo;
import com.zenberel.fixboxclient.bean.CouponInfo;
import com.zenberel.fixboxclient.bean.Order;
import com.zenberel.fixboxclient.bean.OrderDetail;
import com.zenberel.fixboxclient.bean.PayType;
import com.zenberel.fixboxclient.bean.PingPPQRPayInfo;
import com.zenberel.fixboxclient.bean.RefreshCurrentPageEvent;
import com.zenberel.fixboxclient.listener.PayListener;
import com.zenberel.fixboxclient.service.FixBoxApi;
import com.zenberel.fixboxclient.service.GsonRequest;
import com.zenberel.fixboxclient.ui.adapter.PayTypeAdapter;
import com.zenberel.fixboxclient.ui.widgets.ItemView;
import com.zenberel.fixboxclient.ui.widgets.MyProgressDlg;
import com.zenberel.fixboxclient.utils.pay.Ping.ChargeInfo;
import com.zenberel.fixboxclient.utils.pay.zhifubao.PayResult;
import com.zenberel.fixboxlib.utils.StringUtils;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 订单支付界面
 */
public class PayActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, PayListener {

    /**
     * Channel rows shown by the adapter. Index i in this list is list row i+1, because the header
     * view takes row 0.
     */
    private ArrayList<PayType> mPayTypes = new ArrayList<PayType>();
    /**
     * Channel used when building the charge. initPayType sets it to the first entry, so it is
     * non-null once onCreate has run.
     */
    private PayType mSelectPayType;
    private Button mPayBtn;
    private TextView mTotalPriceView;
    private View mHeaderView;
    private ListView payTypeListView;
    private PayTypeAdapter mAdapter;
    private ItemView mPayView;
    private ItemView mCouponView;
    private LinearLayout mCostDetailView;


    /**
     * Coupon returned by the coupon list screen. Null means no coupon, and the amount due then
     * equals the order total.
     */
    private CouponInfo.Coupon mCoupon;
    /**
     * Amount due in whole yuan, recomputed by setRealCost. It is sent times 100 as the charge
     * amount and returned as the price on success.
     */
    private int mRealCost;
    /**
     * Created while the activity is constructed, so it posts to the UI thread. It is used for the
     * one-second confirmation delay and for toasts.
     */
    private Handler mHandler = new Handler();
    /**
     * Copy of mOrder.id, passed to the QR screen. Charges and status checks use the separate field
     * mOrder.orderId.
     */
    private int mOrderID;

    private Order mOrder;
    private int mTotalPrice;
    public static final int REQUEST_CODE_COUPON = 5;
    public static final int RESULT_CODE_COUPON_OK = 6;
    public static final int REQUEST_CODE_ASSESS = 7;
    public static final int RESULT_CODE_ASSESS_OK = 8;
    public static final int REQUEST_CODE_PING_PAY = 9;
    public static final int REQUEST_CODE_PAY_OTHER = 100;

    /**
     * Single loading dialog. Null means none is open, which showLoadingView checks so dialogs
     * never stack.
     */
    public MyProgressDlg mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        setTitle(R.string.tip_pay);
        // Inflated without a parent so it can be added to the list as a header. initView looks up
        // its children, so it must exist before that call.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.activity_pay_header, null);
        initView();
        Intent intent = getIntent();
        // The caller must supply a serializable Order under the key order. Without these extras
        // this line throws.
        mOrder = (Order) intent.getExtras().getSerializable("order");
        mOrderID = mOrder.id;
        mTotalPrice = mOrder.totalPrice;
        payTypeListView = (ListView) findViewById(R.id.pay_type_list);
        // Added before setAdapter, which older Android versions require. As a non-selectable
        // header it shifts every channel row down by one position.
        payTypeListView.addHeaderView(mHeaderView, null, false);
        initPayType();
        mAdapter = new PayTypeAdapter(this, mPayTypes);
        payTypeListView.setAdapter(mAdapter);
        payTypeListView.setOnItemClickListener(this);
        // Runs last because setRealCost writes into mPayView, which initView found in the header.
        initData();
    }

    private void initView() {
        mCostDetailView = (LinearLayout) mHeaderView.findViewById(R.id.order_cost_ll);
        mCostDetailView.setOnClickListener(this);
        mTotalPriceView = (TextView) mHeaderView.findViewById(R.id.order_cost);
        mCouponView = (ItemView) mHeaderView.findViewById(R.id.coupon);
        mCouponView.setOnClickListener(this);

        mPayView = (ItemView) mHeaderView.findViewById(R.id.real_cost);
        mPayBtn = (Button) findViewById(R.id.btn_bottom);
        mPayBtn.setOnClickListener(this);
    }

    private void initData() {
        mTotalPriceView.setText("￥" + mTotalPrice);

        setRealCost();
    }

    /**
     * Builds the four selectable channels in display order, with the first one checked.
     * onItemClick indexes this list by row, so its order must match the rows the adapter draws.
     */
    private void initPayType() {
        // 支付宝
        PayType payType = new PayType();
        payType.type = PayType.PAY_TYPE_ZHIFUBAO;
        payType.isCheck = true;
        mPayTypes.add(payType);
        mSelectPayType = payType;

        // 微信
        payType = new PayType();
        payType.type = PayType.PAY_TYPE_WEIXIN;
        payType.isCheck = false;
        mPayTypes.add(payType);

        // 支付宝代付
        payType = new PayType();
        payType.type = PayType.PAY_TYPE_ZHIFUBAO_OTHER;
        payType.isCheck = false;
        mPayTypes.add(payType);

        // 微信代付
        payType = new PayType();
        payType.type = PayType.PAY_TYPE_WEIXIN_OTHER;
        payType.isCheck = false;
        mPayTypes.add(payType);

        // 银联（未加入列表）
        payType = new PayType();
        payType.type = PayType.PAY_TYPE_YINLIAN;
        payType.isCheck = false;
    }

    /**
     * Clears every check mark so that exactly one row is checked after onItemClick marks the new
     * one. Does nothing on a null or empty list.
     */
    private void initChecked(ArrayList<PayType> payTypes) {
        if (payTypes != null && payTypes.size() > 0) {
            Iterator<PayType> iterator = payTypes.iterator();
            while (iterator.hasNext()) {
                PayType payType = iterator.next();
                payType.isCheck = false;
            }
        }
    }

    private void pay() {
    }

    /**
     * Asks the server for the order's state by order number. responseListener then decides whether
     * payment really completed.
     */
    private void orderSuccess() {
        HashMap<String, String> params = new HashMap<>();
        params.put("serialId", "" + mOrder.orderId);
        addRequest(new GsonRequest<>(FixBoxApi.OREER_PAY, params, OrderDetail.class,
                responseListener));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 is the header, so row 3 maps to mPayTypes index 2, the alipay pay-for-me entry.
        position--;//去掉头部
        if (position < 0) {
            return;
        }
        initChecked(mPayTypes);
        PayType payType = mPayTypes.get(position);
        payType.isCheck = true;
        // Redraws the rows so the new check mark shows. getPingCharge reads the selection later.
        mAdapter.notifyDataSetChanged();
        mSelectPayType = payType;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bottom:
                // Starts the charge for the selected channel, using the current mRealCost.
                getPingCharge();
                break;
            case R.id.order_cost_ll:
                Intent costDetailIntent = new Intent(this, ModuleActivity.class);
                costDetailIntent.putExtra("type", ModuleActivity.COST_DETAIL_ACTIVITY_02);
                costDetailIntent.putExtra("order_id", "" + mOrder.id);
                startActivity(costDetailIntent);
                break;
            case R.id.coupon:
                Intent intent = new Intent(this, ModuleActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", ModuleActivity.COUPON_LIST_ACTIVITY);
                bundle.putString("call_activity", "payactivity");
                bundle.putInt("transcation_id", mOrder.transactionId);
                intent.putExtras(bundle);
                // The chosen coupon comes back in onActivityResult with RESULT_CODE_COUPON_OK.
                startActivityForResult(intent, REQUEST_CODE_COUPON);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_COUPON) {
            if (resultCode == RESULT_CODE_COUPON_OK) {
                // A result with this code must carry extras. A null coupon keeps the previous
                // coupon and amount unchanged.
                mCoupon = (CouponInfo.Coupon) data.getExtras().getSerializable("coupon");
                if (mCoupon != null) {
                    String couponPrice = "- ￥" + mCoupon.price;
                    mCouponView.setRightItemDescription(couponPrice);
                    setRealCost();
                }
            }
        } else if (requestCode == REQUEST_CODE_PING_PAY) {
            /** 支付成功后，获取支付成功信息的String */
            if (resultCode == RESULT_OK) {
                // The payment activity reports success, fail, cancel or invalid. Only success
                // continues; the other outcomes leave the screen as it is.
                String result = data.getExtras().getString("pay_result");
                if (result != null) {
                    if (result.equals("success")) {
                        // Closes any open dialog first. showLoadingView only creates a dialog when
                        // none exists, so this gives a fresh one with its own 8-second timeout.
                        dismissLoadingView();
                        //延迟一秒后向服务器确认订单支付状态
                        showLoadingView();
                        // Locks the button during confirmation. responseListener unlocks it only
                        // when the status is not 60.
                        mPayBtn.setClickable(false);
                        mPayBtn.setText("支付结果确认中");
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                orderSuccess();
                            }
                        };
                        // The status check runs one second later on the UI thread, and its answer
                        // arrives in responseListener.
                        mHandler.postDelayed(runnable, 1000);
                    } else if (result.equals("fail")) {

                    } else if (result.equals("cancel")) {

                    } else if (result.equals("invalid")) {

                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_PAY_OTHER) {
            // Any return from the QR screen closes this screen, whatever the result code.
            finish();
        }
    }

    /**
     * Derives the amount due from the total and the coupon, then shows it in red. Coupon type 1
     * makes the coupon price the amount due; any other type subtracts it, floored at 0. Example: a
     * total of 120 with a type 0 coupon of 30.5 gives 120 - 30 = 90; a coupon of 150 gives 0.
     */
    public void setRealCost() {
        if (mCoupon != null) {
            // The price is parsed as a decimal string and truncated toward zero, so 30.9 counts as
            // 30. A non-numeric price throws here.
            int faceValue = (int) Double.parseDouble(mCoupon.price);
            if (mCoupon.type == 1) {
                mRealCost = faceValue;
            } else {
                mRealCost = mTotalPrice - faceValue;
                if (mRealCost < 0) {
                    mRealCost = 0;
                }
            }
        } else {
            mRealCost = mTotalPrice;
        }

        mPayView.setRightItemDescription("￥" + mRealCost);
        mPayView.setRightItemDescriptionColor(getResources().getColor(R.color.red_background));

    }

    /**
     * Handles the order status answer. On success it sets the activity result and posts
     * RefreshCurrentPageEvent so other screens can reload.
     */
    private Response.Listener<OrderDetail> responseListener = new Response.Listener<OrderDetail>() {
        @Override
        public void onResponse(OrderDetail response) {

            // 60：订单已支付完成
            if (response.result.orderStatus == 60) {
                dismissLoadingView();
                showToast("订单支付成功");
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("action", "pay_success");
                bundle.putInt("price", mRealCost);
                intent.putExtras(bundle);
                // Success is returned with RESULT_CODE_COUPON_OK, the same code the coupon screen
                // uses, together with the action and the price paid.
                setResult(RESULT_CODE_COUPON_OK, intent);
                finish();

                EventBus.getDefault().post(new RefreshCurrentPageEvent());
            } else {
                dismissLoadingView();
                // Restores the button so the user can try paying again.
                mPayBtn.setClickable(true);
                mPayBtn.setText("确认支付");
                Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onCallBack(int type, Object value) {
        // 10：支付宝支付结果
        if (type == 10) {
            PayResult payResult = new PayResult((String) value);
            payResult.getResult();
            String resultStatus = payResult.getResultStatus();

            // 9000 代表支付成功，8000 代表结果确认中，其他为支付失败
            if (TextUtils.equals(resultStatus, "9000")) {
                orderSuccess();
            } else if (TextUtils.equals(resultStatus, "8000")) {
                showToast("支付结果确认中");
            } else {
                showToast("支付失败");
            }
        }
    }

    /**
     * Builds the charge parameters and sends one of three requests. A zero amount sends a plain
     * charge and goes straight to confirmation. The two pay-for-me channels ask for a QR payment.
     * Every other channel asks for a charge object for the payment activity. The loading dialog
     * opens first and is closed by the response listeners or by its own timeout.
     */
    private void getPingCharge() {
        showLoadingView();
        HashMap<String, String> params = new HashMap<>();
        params.put("order_no", "" + mOrder.orderId);
        params.put("id", "YOUR_PINGPP_APP_ID");
        // Maps the selected channel type to a channel string. An unmatched type leaves it empty.
        String channel = "";
        if (mSelectPayType.type == PayType.PAY_TYPE_ZHIFUBAO) {
            channel = "alipay";
        } else if (mSelectPayType.type == PayType.PAY_TYPE_WEIXIN) {
            channel = "wx";
        } else if (mSelectPayType.type == PayType.PAY_TYPE_YINLIAN) {
            channel = "upmp";
        } else if (mSelectPayType.type == PayType.PAY_TYPE_ZHIFUBAO_OTHER) {
            channel = "alipay_qr";
        } else if (mSelectPayType.type == PayType.PAY_TYPE_WEIXIN_OTHER) {
            channel = "wx_pub_qr";
        }
        if (mOrder != null) {
            params.put("channel", channel);
            // Sent in fen: an amount of 90 yuan becomes 9000.
            params.put("amount", "" + mRealCost * 100);
            params.put("client_ip", "" + StringUtils.getDeviceIP(this));
            params.put("currency", "cny");
            params.put("subject", "" + mOrder.orderTitle);
            if (mOrder.desc != null) {
                params.put("body", "" + mOrder.desc);
            }
            // Sends the coupon id whenever a coupon is applied, so the server sees the same
            // discount.
            if (mCoupon != null) {
                params.put("couponId", "" + mCoupon.id);
            }
            // With nothing left to pay, the charge request still goes out. Any reply then starts
            // the delayed status check instead of a payment screen.
            if (mRealCost == 0) {
                if (mCoupon == null) {
                    params.put("couponId", "1111111");
                }
                addRequest(new GsonRequest<BaseInfo>(FixBoxApi.PING_CHARGE, params, BaseInfo.class,
                        new Response.Listener<BaseInfo>() {
                            @Override
                            public void onResponse(BaseInfo response) {
                                dismissLoadingView();
                                showLoadingView();
                                mPayBtn.setClickable(false);
                                mPayBtn.setText("支付结果确认中");
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        orderSuccess();
                                    }
                                };
                                mHandler.postDelayed(runnable, 1000);
                            }

                        }
                ));
            } else {
                if (mSelectPayType.type == PayType.PAY_TYPE_WEIXIN_OTHER) {
                    // Only the wx_pub_qr channel also sends product_id, set to the order number.
                    params.put("product_id", "" + mOrder.orderId);
                    addRequest(new GsonRequest<PingPPQRPayInfo>(FixBoxApi.OREER_PAY_QR, params,
                            PingPPQRPayInfo.class, chargeQRResponseListener));
                } else if (mSelectPayType.type == PayType.PAY_TYPE_ZHIFUBAO_OTHER) {
                    addRequest(new GsonRequest<PingPPQRPayInfo>(FixBoxApi.OREER_PAY_QR, params,
                            PingPPQRPayInfo.class, chargeQRResponseListener));
                } else {
                    addRequest(new GsonRequest<ChargeInfo>(FixBoxApi.PING_CHARGE, params,
                            ChargeInfo.class, chargeResponseListener));
                }
            }
        }
    }

    /**
     * Serializes the charge in the reply back to JSON and launches the in-app payment activity
     * with it. The outcome returns under REQUEST_CODE_PING_PAY.
     */
    private Response.Listener<ChargeInfo> chargeResponseListener = new Response.Listener<ChargeInfo>() {
        @Override
        public void onResponse(ChargeInfo response) {
            dismissLoadingView();
            Gson gson = new Gson();
            // charge 即调用接口生成的返回 Charge 对象序列化的 JSON 字符串
            String charge = gson.toJson(response.result);

            Intent intent = new Intent();
            String packageName = getPackageName();
            // The component is named by class inside this app's own package, so the intent
            // resolves to this app.
            ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
            intent.setComponent(componentName);
            intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
            startActivityForResult(intent, REQUEST_CODE_PING_PAY);
        }
    };
    /**
     * Opens the QR screen with the code URL and the amount. For the pay-for-me types it also
     * passes the type, the master if known, and mOrderID; QRPayActivity uses these for its title
     * and its feedback event.
     */
    private Response.Listener<PingPPQRPayInfo> chargeQRResponseListener = new Response.Listener<PingPPQRPayInfo>() {
        @Override
        public void onResponse(PingPPQRPayInfo response) {
            dismissLoadingView();
            Intent intent = new Intent(PayActivity.this, QRPayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("qr_url", response.result.url);
            if (mSelectPayType.type == PayType.PAY_TYPE_ZHIFUBAO_OTHER || mSelectPayType.type == PayType.PAY_TYPE_WEIXIN_OTHER) {
                bundle.putInt("qr_type", mSelectPayType.type);
                if (mOrder != null && mOrder.master != null) {
                    bundle.putSerializable("master", mOrder.master);
                }
                bundle.putString("order_id", "" + mOrderID);
            }
            // Amount due in yuan, which the QR screen shows as text.
            bundle.putInt("qr_price", mRealCost);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_PAY_OTHER);
        }
    };

    /**
     * Posts through mHandler so callers on any thread can show a toast on the UI thread.
     */
    private void showToast(final String toast) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PayActivity.this, toast, Toast.LENGTH_SHORT).show();
            }
        };
        mHandler.post(runnable);
    }

    /**
     * Opens the dialog on the main looper unless one is already open. It also schedules a
     * dismissal 8 seconds later so an unanswered request cannot leave the screen blocked. That
     * dismissal closes whichever dialog is current at the time.
     */
    public void showLoadingView() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                if (mProgressDialog == null) {
                    mProgressDialog = new MyProgressDlg(PayActivity.this, R.style.dialog2);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();
                }
            }
        });
        handler.postDelayed(new Runnable() {
            public void run() {
                dismissLoadingView();
            }
        }, 8000);
    }

    /**
     * Resets the field even when the dialog was not showing, so the next showLoadingView builds a
     * new one.
     */
    public void dismissLoadingView() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

}
