/*
 * Shows a QR code image loaded from a URL, with the amount due and the pay-for-me method, so the
 * payment can be made by scanning. On creation it posts a sticky FeedBackEvent carrying the order,
 * master and price, then listens for RefreshCurrentPageEvent. That event, whether posted by the
 * toolbar back button or from elsewhere, sets RESULT_OK and closes the screen, and PayActivity
 * closes on that return too.
 */
package com.zenberel.fixboxclient.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenberel.fixboxclient.AppData;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.FeedBackEvent;
import com.zenberel.fixboxclient.bean.MasterInfo;
import com.zenberel.fixboxclient.bean.PayType;
import com.zenberel.fixboxclient.bean.RefreshCurrentPageEvent;

import de.greenrobot.event.EventBus;

/**
 * 二维码支付界面
 */
public class QRPayActivity extends BaseActivity {
    private ImageView mQRImageView;
    private String mQRURL;
    private TextView mQRTitle;
    /**
     * Amount due in whole yuan, as sent by PayActivity.
     */
    private int mPrice;
    private int mQRType;
    private Toolbar toolbar;
    private MasterInfo.Master mMaster;
    private String mOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_pay);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        // Back navigation does not finish directly. It posts RefreshCurrentPageEvent, which
        // onEvent handles like any other.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new RefreshCurrentPageEvent());
            }
        });
        Bundle bundle = getIntent().getExtras();
        mPrice = bundle.getInt("qr_price");
        mQRType = bundle.getInt("qr_type");
        mQRURL = bundle.getString("qr_url");
        mMaster = (MasterInfo.Master) bundle.getSerializable("master");
        mOrderId = bundle.getString("order_id");

        FeedBackEvent feedBackEvent = new FeedBackEvent();
        feedBackEvent.orderId = mOrderId;
        if (mMaster != null) {
            feedBackEvent.masterId = mMaster.id;
            feedBackEvent.firstName = mMaster.firstName;
        }
        feedBackEvent.price = mPrice;
        feedBackEvent.master = mMaster;
        // Posted as sticky, so a subscriber that registers later still receives this last event.
        EventBus.getDefault().postSticky(feedBackEvent);
        initView();

        // Registered only after setup, and unregistered in onDestroy so the finished screen
        // receives no more events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this for every RefreshCurrentPageEvent while the screen is registered.
     */
    public void onEvent(RefreshCurrentPageEvent event) {
        setResult(RESULT_OK);
        finish();
    }

    private void initView() {
        mQRTitle = (TextView) findViewById(R.id.qr_title);
        mQRImageView = (ImageView) findViewById(R.id.qr_url);
        String type = "";
        // 11：支付宝代付，21：微信代付
        if (mQRType == PayType.PAY_TYPE_ZHIFUBAO_OTHER) {
            type = getString(R.string.tip_pay_alipay);
            setTitle(R.string.tip_pay_alipay_other);
        } else if (mQRType == PayType.PAY_TYPE_WEIXIN_OTHER) {
            type = getString(R.string.tip_pay_weixin);
            setTitle(R.string.tip_pay_weixin_other);
        }
        // For example, a price of 90 gives a line stating 90 yuan and naming the alipay or weixin
        // method. Any other type leaves the method name empty.
        mQRTitle.setText("您的订单交易金额为" + mPrice + "元,请使用" + type + "扫码支付");
        // Loads with the application context, so the image request is not bound to this activity's
        // lifecycle.
        Glide.with(AppData.getContext()).load(mQRURL).centerCrop().crossFade().into(mQRImageView);
    }
}
