/*
 * One activity hosts many different screens, choosing the fragment to show from the integer TYPE
 * extra in the launching Intent. onCreate reads that type, sets the toolbar title, copies the
 * needed extras into a fresh Bundle as fragment arguments, and hands the fragment to
 * beginTransaction. beginTransaction records the fragment in mFragment before showing it, and
 * requestDataRefresh, canSwipeRefreshChildScrollUp and onClick later branch on that field's
 * runtime class. mTranscationID is filled only by the repair branch and decides which tip image
 * showBottomDlg shows.
 */
package com.zenberel.fixboxclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.MasterInfo;
import com.zenberel.fixboxclient.bean.Order;
import com.zenberel.fixboxclient.bean.OrderPriceItem;
import com.zenberel.fixboxclient.service.Contants;
import com.zenberel.fixboxclient.ui.fragment.BaseFragment;
import com.zenberel.fixboxclient.ui.fragment.createorder.CostDetailFragment;
import com.zenberel.fixboxclient.ui.fragment.createorder.CostDetailFragment02;
import com.zenberel.fixboxclient.ui.fragment.createorder.OrderDetailFragment;
import com.zenberel.fixboxclient.ui.fragment.createorder.OrderSubmitFragment01;
import com.zenberel.fixboxclient.ui.fragment.createorder.OrderSubmitFragment02;
import com.zenberel.fixboxclient.ui.fragment.createorder.RepairTypeFragment;
import com.zenberel.fixboxclient.ui.fragment.createorder.UserFeedbackFragment;
import com.zenberel.fixboxclient.ui.fragment.findmaster.MasterDetailFragment;
import com.zenberel.fixboxclient.ui.fragment.home.SwitchCityFragment;
import com.zenberel.fixboxclient.ui.fragment.profile.CouponListFragment;
import com.zenberel.fixboxclient.ui.fragment.profile.FavoriteMasterFragment;
import com.zenberel.fixboxclient.ui.fragment.profile.FeedBackFragment;
import com.zenberel.fixboxclient.ui.fragment.profile.InviteFriendsFragment;
import com.zenberel.fixboxclient.ui.fragment.profile.MyAddressListFragment;
import com.zenberel.fixboxclient.ui.fragment.profile.PriceListFragment;
import com.zenberel.fixboxclient.ui.fragment.repairlist.RepairListFragment;
import com.zenberel.fixboxclient.ui.fragment.tran.AirFragment;
import com.zenberel.fixboxclient.ui.fragment.tran.CleanFragment;
import com.zenberel.fixboxclient.ui.fragment.tran.RepairFragment;
import com.zenberel.fixboxclient.ui.widgets.BottmomDialog;

import java.util.ArrayList;

/**
 * 模块Activity，显示基础模块(如我的地址列表)的Activity
 */
public class ModuleActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Callers put one of these values under TYPE. The values 7 and 10 to 15 have no branch. An
     * unknown or missing type falls to the default case, which sets no title and adds no fragment.
     */
    public static final int MY_ORDER_LIST_ACTIVITY = 0; // 我的订单列表界面
    public static final int MY_ADDRESS_LIST_ACTIVITY = 1;
    public static final int PRICE_LIST_ACTIVITY = 2; //  价格列表界面
    public static final int FAVORITE__MASTER_ACTIVITY = 3; //  收藏的师傅
    public static final int COUPON_LIST_ACTIVITY = 4; // 优惠券列表界面
    public static final int INVITE_FRIEND_ACTIVITY = 5; // 推荐给朋友界面
    public static final int FEEDBACK_ACTIVITY = 6; // 意见反馈界面
    public static final int ORDER_SUBMIT_ACTIVITY = 8; // 服务要求界面
    public static final int ORDER_TYPE_ACTIVITY = 9; // 维修类型界面
    public static final int ORDER_DETAL_ACTIVITY = 16;// 订单详情界面
    public static final int AREA_ACTIVITY = 17;// 地区列表界面
    public static final int MASTER_DETAIL = 18;// 师傅详情界面
    public static final int MASTER_ASSESS_ACTIVITY = 19;// 服务评价界面
    public static final int COST_DETAIL_ACTIVITY = 20;// 费用详情界面
    public static final int REPAIR_ACTIVITY = 21;// 维修界面
    public static final int ORDER_SUBMIT_ACTIVITY_02 = 22;
    public static final int COST_DETAIL_ACTIVITY_02 = 23; // 费用详情界面
    

    /**
     * Each key serves twice: callers use it in the launching Intent, and onCreate reuses it in the
     * fragment's argument Bundle, so fragments read the same names the caller wrote.
     */
    public static final String TYPE = "type";
    public static final String ORDER_ID = "order_id";
    public static final String ORDER = "order_detail";
    public static final String MASTER_ID = "master_id";
    public static final String TRANSCATION_ID = "transcation_id";
    public static final String ORDER_PRICE_ITEM = "order_price_item";

    /**
     * Holds the last fragment passed to beginTransaction. It stays null when the type matched no
     * case, and then every instanceof check below fails and the default path runs.
     */
    private BaseFragment mFragment;
    private TextView mTitle;
    private LinearLayout menu;
    /**
     * Remains 0 unless the REPAIR_ACTIVITY branch stores the caller's id; showBottomDlg compares
     * it with the Contants ids.
     */
    private int mTranscationID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module);

        mTitle = (TextView) findViewById(R.id.toolbar_title);

        Intent intent = getIntent();
        // Reads -1 when the caller gave no TYPE, which reaches the default case.
        int type = intent.getIntExtra(TYPE, -1);

        // 默认关闭下拉框的功能, 在需要使用下拉框的界面才把刷新功能打开
        enableDisableSwipeRefresh(false);

        switch (type) {
        case MY_ORDER_LIST_ACTIVITY:
            // Only the order list and the order detail screens turn swipe refresh back on, and
            // they are also the only fragment classes that requestDataRefresh handles.
            enableDisableSwipeRefresh(true);
            mTitle.setText(getResources().getString(R.string.my_order));
            beginTransaction(RepairListFragment.newInstance());
            break;
        case MY_ADDRESS_LIST_ACTIVITY:
            mTitle.setText(getResources().getString(R.string.my_address));
            beginTransaction(MyAddressListFragment.newInstance());
            break;
        case PRICE_LIST_ACTIVITY:
            mTitle.setText(getResources().getString(R.string.price_list));
            beginTransaction(PriceListFragment.newInstance());
            break;
        case FAVORITE__MASTER_ACTIVITY:
            mTitle.setText(getResources().getString(R.string.favorite_master));
            beginTransaction(FavoriteMasterFragment.newInstance());
            break;
        case COUPON_LIST_ACTIVITY:
            mTitle.setText(getResources().getString(R.string.coupon));
            CouponListFragment cFragment = CouponListFragment.newInstance();
            String callActivity = getIntent().getStringExtra("call_activity");
            // Extras are present here because TYPE itself was read from them. A missing
            // transaction id reads as 0 in this branch, unlike the other branches, which fall back
            // to TRANSCATION_ID_REPAIR.
            int transcationID = getIntent().getExtras().getInt(TRANSCATION_ID);
            
            
            Bundle bundle = new Bundle();
            bundle.putString("call_activity", callActivity);
            bundle.putInt(TRANSCATION_ID, transcationID);
            
            cFragment.setArguments(bundle);
            beginTransaction(cFragment);
            break;
        case INVITE_FRIEND_ACTIVITY:
            mTitle.setText(getResources().getString(R.string.invite_friends));
            beginTransaction(InviteFriendsFragment.newInstance());
            break;
        case FEEDBACK_ACTIVITY:
            mTitle.setText(getResources().getString(R.string.feedback));
            beginTransaction(FeedBackFragment.newInstance());
            break;
        case ORDER_SUBMIT_ACTIVITY:
            mTitle.setText(getResources().getString(R.string.title_activity_order_submit));
            OrderSubmitFragment01 orderSubmitlFragment = OrderSubmitFragment01.newInstance();
            // When the caller omits the transaction id, the repair id is used, so the fragment
            // always receives a value.
            int transcationId = getIntent().getIntExtra(TRANSCATION_ID, Contants.TRANSCATION_ID_REPAIR);
            Bundle transcationbundle = new Bundle();
            transcationbundle.putInt(TRANSCATION_ID, transcationId);
            orderSubmitlFragment.setArguments(transcationbundle);
            beginTransaction(orderSubmitlFragment);
            break;
        case ORDER_TYPE_ACTIVITY:
            mTitle.setText(getResources().getString(R.string.title_activity_repair_type));
            RepairTypeFragment orderTypelFragment = RepairTypeFragment.newInstance();
            int transcationId2 = getIntent().getIntExtra(TRANSCATION_ID, Contants.TRANSCATION_ID_REPAIR);
            Bundle transcationbundle2 = new Bundle();
            transcationbundle2.putInt(TRANSCATION_ID, transcationId2);
            orderTypelFragment.setArguments(transcationbundle2);
            beginTransaction(orderTypelFragment);
            break;
        case AREA_ACTIVITY:
            // The whole Intent extras Bundle, TYPE included, is passed on unchanged as the city
            // fragment's arguments.
            Bundle cityBundle = intent.getExtras();
            SwitchCityFragment switchCityFragment = SwitchCityFragment.newInstance();
            switchCityFragment.setArguments(cityBundle);
            mTitle.setText(getResources().getString(R.string.title_activity_city));
            beginTransaction(switchCityFragment);
            break;
        case ORDER_DETAL_ACTIVITY:
            enableDisableSwipeRefresh(true);
            // Shows the toolbar menu with the menu icon. Its clicks reach onClick, which hands
            // them to the order detail fragment's own dialog.
            menu = (LinearLayout) findViewById(R.id.ll_menu);
            ImageView icon = (ImageView) findViewById(R.id.ll_menu_icon);
            icon.setImageResource(R.drawable.ic_menu);
            menu.setVisibility(View.VISIBLE);
            menu.setOnClickListener(this);
            mTitle.setText(getResources().getString(R.string.title_activity_order_detail));
            // Both the order id and the serialized Order are forwarded, and either one is null if
            // the caller left it out.
            OrderDetailFragment orderDetailFragment = new OrderDetailFragment();
            String orderId = getIntent().getStringExtra(ORDER_ID);
            Order order = (Order) getIntent().getSerializableExtra(ORDER);
            Bundle orderbundle = new Bundle();
            orderbundle.putString(ORDER_ID, orderId);
            orderbundle.putSerializable(ORDER, order);
            orderDetailFragment.setArguments(orderbundle);
            beginTransaction(orderDetailFragment);
            break;
        case ORDER_SUBMIT_ACTIVITY_02:
            mTitle.setText(getResources().getString(R.string.title_activity_order_submit));
            OrderSubmitFragment02 submitlFragment = OrderSubmitFragment02.newInstance();
            int id = getIntent().getIntExtra(TRANSCATION_ID, Contants.TRANSCATION_ID_REPAIR);
            Bundle submitBundle = new Bundle();
            submitBundle.putInt(TRANSCATION_ID, id);
            submitlFragment.setArguments(submitBundle);
            beginTransaction(submitlFragment);
            break;
        case MASTER_DETAIL:
            // The title goes through setTitle rather than mTitle. The master id reads as -1 when
            // the caller did not supply one.
            setTitle(R.string.tip_master_detail);
            MasterDetailFragment masterDetailFragment = new MasterDetailFragment();
            int masterId = getIntent().getIntExtra(MASTER_ID, -1);
            Bundle masterDetailBundle = new Bundle();
            masterDetailBundle.putInt(MASTER_ID, masterId);
            masterDetailFragment.setArguments(masterDetailBundle);
            beginTransaction(masterDetailFragment);
            break;
        case MASTER_ASSESS_ACTIVITY:
            mTitle.setText(getResources().getString(R.string.title_activity_assess));
            UserFeedbackFragment assessFragment = UserFeedbackFragment.newInstance();
            Bundle assessbundle = new Bundle();
            // The master and price are read through getExtras, while the order id uses
            // getStringExtra. A missing price reads as 0.
            MasterInfo.Master master = (MasterInfo.Master) getIntent().getExtras().getSerializable("master");
            String orderID = getIntent().getStringExtra(ORDER_ID);
            assessbundle.putSerializable("master", master);
            assessbundle.putString(ORDER_ID, orderID);
            int price = getIntent().getExtras().getInt("price");
            assessbundle.putInt("price", price);
            
            assessFragment.setArguments(assessbundle);
            beginTransaction(assessFragment);
            break;
        case COST_DETAIL_ACTIVITY:
            mTitle.setText("费用详情");
            CostDetailFragment costDetailFragment = CostDetailFragment.newInstance();
            Order orderDetail = (Order) getIntent().getSerializableExtra(ORDER);
            Bundle orderDetailbundle = new Bundle();
            orderDetailbundle.putSerializable(ORDER, orderDetail);
            costDetailFragment.setArguments(orderDetailbundle);
            beginTransaction(costDetailFragment);
            break;
        case COST_DETAIL_ACTIVITY_02:
            mTitle.setText("费用详情");
            Bundle extras = getIntent().getExtras();
            // The cast checks only that the value is an ArrayList, because generic element types
            // are erased at runtime. A list holding other element types fails later, when the
            // fragment reads an element.
            @SuppressWarnings("unchecked")
            ArrayList<OrderPriceItem> items = (ArrayList<OrderPriceItem>) extras.getSerializable(ORDER_PRICE_ITEM);
            String orderId2 = extras.getString(ORDER_ID);
            CostDetailFragment02 coslFragment = CostDetailFragment02.newInstance();
            Bundle bundle2 = new Bundle();
            bundle2.putSerializable(ORDER_PRICE_ITEM, items);
            bundle2.putString(ORDER_ID, orderId2);
            coslFragment.setArguments(bundle2);
            beginTransaction(coslFragment);
            break;
        case REPAIR_ACTIVITY:
            menu = (LinearLayout) findViewById(R.id.ll_menu);
            menu.setVisibility(View.VISIBLE);
            ImageView iconNotice = (ImageView) findViewById(R.id.ll_menu_icon);
            iconNotice.setImageResource(R.drawable.ic_notice);
            menu.setOnClickListener(this);
            // Stored in the field so that a later menu tap in showBottomDlg can pick the matching
            // tip. Clean and install both use CleanFragment and pass their own id as an argument
            // for the fragment to tell them apart. Any id other than repair, clean or install gets
            // AirFragment.
            mTranscationID = getIntent().getIntExtra(TRANSCATION_ID, Contants.TRANSCATION_ID_REPAIR);
            if (mTranscationID == Contants.TRANSCATION_ID_REPAIR) {
                mTitle.setText(getResources().getString(R.string.title_activity_repair));
                beginTransaction(new RepairFragment());
            } else if (mTranscationID == Contants.TRANSCATION_ID_CLEAN) {
                mTitle.setText(R.string.clean_type_title);
                Bundle arg = new Bundle();
                arg.putInt(TRANSCATION_ID, mTranscationID);
                CleanFragment f = new CleanFragment();
                f.setArguments(arg);
                beginTransaction(f);
            } else if (mTranscationID == Contants.TRANSCATION_ID_INSTALL) {
                mTitle.setText(R.string.install_type_title);
                Bundle arg = new Bundle();
                arg.putInt(TRANSCATION_ID, mTranscationID);
                CleanFragment f = new CleanFragment();
                f.setArguments(arg);
                beginTransaction(f);
            } else {
                mTitle.setText(getResources().getString(R.string.air));
                beginTransaction(new AirFragment());
            }
            break;

        default:
            break;
        }

    }

    /**
     * mFragment is assigned before the transaction is committed. replace() leaves one fragment in
     * the container. commit() is asynchronous, so the fragment's views do not exist yet when this
     * method returns.
     */
    private void beginTransaction(BaseFragment fragment) {
        mFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
                .commit();
    }

    @Override
    protected void requestDataRefresh() {
        // Asks the current fragment to reload its list, then calls onRefreshingStateChanged with
        // false and a delay: 1000 for the order detail screen and 500 for the order list. Any
        // other fragment gets no reload and no state change.
        if (mFragment instanceof OrderDetailFragment) {
            ((OrderDetailFragment) mFragment).updateListView();
            onRefreshingStateChanged(false, 1000);
        } else if (mFragment instanceof RepairListFragment) {
            ((RepairListFragment) mFragment).updateListView();
            onRefreshingStateChanged(false, 500);
        }
    }

    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        // Returns true when the current fragment's content can still scroll upward (direction -1).
        // The order detail screen checks its ScrollView. The order list checks its list view, but
        // only while the fragment is user-visible and the view exists. Every other case, including
        // a null view, returns false.
        if (mFragment instanceof OrderDetailFragment) {
            ScrollView scrollView = ((OrderDetailFragment) mFragment).mScrollView;
            if (scrollView != null) {
                return scrollView.canScrollVertically(-1);
            }

        } else if (mFragment instanceof RepairListFragment) {
            if (mFragment.getUserVisibleHint()) {
                if (mFragment.getListView() != null) {
                    return ViewCompat.canScrollVertically(mFragment.getListView(), -1);
                }
            }
        }

        return false;
    }

    
    @Override
    public void onClick(View v) {
        // Only ll_menu has this activity as its click listener, and only in the order detail and
        // repair branches.
        switch (v.getId()) {
        case R.id.ll_menu:
            // On the order detail screen, the fragment shows its own dialog. On the repair screen,
            // the activity's tip dialog is used instead.
            if (mFragment instanceof OrderDetailFragment) {
                ((OrderDetailFragment) mFragment).showBottomDlg();
            } else {
                showBottomDlg();
            }
            break;

        default:
            break;
        }
    }

    /**
     * Shows a bottom dialog holding a tip image, but only for the repair and clean ids. The
     * install id, and every other id including the default 0, returns early, so the dialog is
     * created and then dropped without being shown.
     */
    public void showBottomDlg() {
        final BottmomDialog bdg = new BottmomDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottom_dialog_img, null);
        ImageView img = (ImageView) view.findViewById(R.id.img);
        if (mTranscationID == Contants.TRANSCATION_ID_REPAIR) {
            img.setImageResource(R.drawable.tip_repair);
        } else if (mTranscationID == Contants.TRANSCATION_ID_CLEAN) {
            img.setImageResource(R.drawable.tip_clean);
        } else if (mTranscationID == Contants.TRANSCATION_ID_INSTALL) {
            return;
        } else {
            return;
        }
        // bdg is final so that this listener can capture it. Tapping the image closes the dialog.
        bdg.addItem(view, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bdg.dissmiss();
            }
        });

        bdg.show();
    }

}
