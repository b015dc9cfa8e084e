/*
 * Hosts the app's four main tabs in a non-swipeable ViewPager driven by an icon tab indicator, and
 * rewrites the shared top bar (city box, title, message icon and unread badge) each time the
 * selected page changes. On creation it starts a location lookup whose callback fills the city
 * label and stores city, latitude and longitude in preferences; tapping the city box opens a
 * picker whose result replaces the label. Unread-count events from the event bus set isPrompt,
 * which decides whether the badge reappears when the home tab is selected again. Pull-to-refresh
 * is enabled only on the order tab and reloads that tab's list, and an incoming intent can open an
 * order's detail or jump to the order tab.
 */
package com.zenberel.fixboxclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.Order;
import com.zenberel.fixboxclient.event.PromptMainEvent;
import com.zenberel.fixboxclient.ui.fragment.BaseFragment;
import com.zenberel.fixboxclient.ui.fragment.home.HomeFragment;
import com.zenberel.fixboxclient.ui.fragment.profile.CouponListFragment;
import com.zenberel.fixboxclient.ui.fragment.profile.ProfileFragment;
import com.zenberel.fixboxclient.ui.fragment.repairlist.RepairListFragment;
import com.zenberel.fixboxclient.utils.PrefUtils;
import com.zenberel.fixboxlib.bean.LocationEntity;
import com.zenberel.fixboxlib.utils.LocationUtils;
import com.zenberel.fixboxlib.widgets.NoSwipeableViewPager;
import com.zenberel.fixboxlib.widgets.tabView.IconPagerAdapter;
import com.zenberel.fixboxlib.widgets.tabView.IconTabPageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：底部ViewPager分4个tab，各个Fragment在fragment包下
 */
public class MainActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Request code passed to startActivityForResult for the city picker and matched again in
     * onActivityResult.
     */
    private static final int CITY = 100;//定位城市
    private NoSwipeableViewPager mViewPager;
    private IconTabPageIndicator mIndicator;
    private LinearLayout areaLayout;
    private TextView mAppName;
    private ImageView menuMsg;
    private TextView menuPrompt;
    /**
     * The list order (home, order, coupon, profile) is the page order, so the indexes 0 to 3 in
     * onPageSelected and setCurrentItem(1) in onNewIntent depend on it.
     */
    public List<BaseFragment> fragments;

    HomeFragment homeFragment;//首页
    RepairListFragment repairListFragment;//订单
    CouponListFragment couponListFragment;//优惠券
    ProfileFragment profileFragment;//我

    private String[] mTitle;
    private TextView textCity;
    /**
     * Default shown until the location callback or the city picker replaces it; textCityLocation
     * keeps the located city that is sent to the picker, and textCitySelected keeps the one on
     * screen.
     */
    private String textCityLocation = "上海市";
    private String textCitySelected = "上海市";

    private LocationUtils locationUtils;
    /**
     * Set by onEvent so that onPageSelected can bring the badge back when the user returns to the
     * home tab.
     */
    private boolean isPrompt = false;
    /**
     * Written on every page change but not read elsewhere in this class.
     */
    private int curPageIndex = 0;// ViewPager选中的Tab索引

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();

        // 定位
        locationUtils = new LocationUtils(this);
        // The listener stops the lookup after its first result, and onDestroy stops it again in
        // case no result arrived.
        locationUtils.startLocation(locationListener);
        // 初始时关闭刷新功能
        enableDisableSwipeRefresh(false);

        // 事件总线注册
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 第一项不能隐藏
        if (mViewPager.getCurrentItem()!=0){
            menuPrompt.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        // The titles are indexed by page position in onPageSelected, so their order must match the
        // fragment order from initFragments.
        mTitle = new String[]{getString(R.string.main_title_home), getString(R.string.main_title_order),
                getString(R.string.main_title_coupon), getString(R.string.main_title_mine)};

        mViewPager = (NoSwipeableViewPager) findViewById(R.id.view_pager);
        mIndicator = (IconTabPageIndicator) findViewById(R.id.indicator);

        // 创建Fragment
        fragments = initFragments();

        FragmentAdapter adapter = new FragmentAdapter(fragments,
                getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        // The limit equals the tab count (4), so all four fragments are kept alive instead of
        // being torn down when the user moves two or more tabs away.
        mViewPager.setOffscreenPageLimit(mTitle.length); // 超出临近屏数缓存Fragment

        mIndicator.setViewPager(mViewPager);
        mIndicator.setOnPageChangeListener(onPageChangeListener);

        textCity = (TextView) findViewById(R.id.tv_city);
        areaLayout = (LinearLayout) findViewById(R.id.ll_city);
        // Visible at start because page 0 is the home tab; from then on onPageSelected toggles it.
        areaLayout.setVisibility(View.VISIBLE); // 首页显示地区选择框
        areaLayout.setOnClickListener(this);
        mAppName = (TextView) findViewById(R.id.app_name);

        menuMsg = (ImageView) findViewById(R.id.menu_img);
        menuPrompt = (TextView) findViewById(R.id.menu_prompt);
        menuMsg.setImageResource(R.drawable.menu_msg);
        menuMsg.setOnClickListener(this);
    }

    /**
     * 创建多个Fragment
     *
     * @return
     */
    private List<BaseFragment> initFragments(){
        // Each fragment stores its own tab title and icon, which FragmentAdapter reads back by
        // index for the indicator.
        List<BaseFragment> fragments = new ArrayList<BaseFragment>();
        homeFragment = new HomeFragment();
        homeFragment.setTabTitle(getString(R.string.main_type_home));
        homeFragment.setTabIconId(R.drawable.tab_index_selector);
        fragments.add(homeFragment);

        repairListFragment = new RepairListFragment();
        repairListFragment.setTabTitle(getString(R.string.main_type_order));
        repairListFragment.setTabIconId(R.drawable.tab_my_order_selector);
        fragments.add(repairListFragment);

        couponListFragment = CouponListFragment.newInstance();
        couponListFragment.setTabTitle(getString(R.string.main_type_coupon));
        couponListFragment.setTabIconId(R.drawable.tab_coupon_selector);
        Bundle bundle = new Bundle();
        // Passes "main" under "call_activity" so the coupon list knows it is hosted by this
        // activity.
        bundle.putString("call_activity", "main");
        couponListFragment.setArguments(bundle);
        fragments.add(couponListFragment);

        profileFragment = new ProfileFragment();
        profileFragment.setTabTitle(getString(R.string.main_type_mine));
        profileFragment.setTabIconId(R.drawable.tab_my_profile_selector);
        fragments.add(profileFragment);
        return fragments;
    }

    /**
     * 定位监听器
     */
    private LocationUtils.LocationListener locationListener = new LocationUtils.LocationListener() {

        // Takes the city, falls back to the province, then to the default city with a toast; for
        // example, an empty city with a province value shows the province. Both fields get the
        // same value, so a location result also replaces any city chosen earlier in the picker.
        @Override
        public void onReceiveLocation(LocationEntity entity) {
            // TextUtils.isEmpty 判断String是否为null或""
            if (TextUtils.isEmpty(entity.getCity())) {
                textCityLocation = entity.getProvince();
                textCitySelected = entity.getProvince();
            } else {
                textCityLocation = entity.getCity();
                textCitySelected = entity.getCity();
            }

            if (TextUtils.isEmpty(textCityLocation)) {//GPS定位失败
                Toast.makeText(MainActivity.this, "未开启GPS定位，选择默认城市为上海市",
                        Toast.LENGTH_LONG).show();
                textCityLocation = "上海市";
                textCitySelected = "上海市";
            }
            textCity.setText(textCitySelected);
            // One result is enough, so the lookup is stopped here.
            locationUtils.stopLocation();
            // The stored "city" is the located one, and onActivityResult later overwrites it with
            // a picked city; latitude and longitude are stored as received, even when the
            // default-city path ran.
            PrefUtils.putString(MainActivity.this, "city", textCityLocation);
            PrefUtils.putString(MainActivity.this, "lat", entity.getLatitude());
            PrefUtils.putString(MainActivity.this, "lon", entity.getLongitude());
        }
    };

    /**
     * ViewPager 页面切换监听事件
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        // Only the home tab (0) shows the city box and message icon, and only the order tab (1)
        // turns on pull-to-refresh; each case sets the title from mTitle at the same index.
        @Override
        public void onPageSelected(int position) {
            curPageIndex = position;
            switch (position) {
                case 0:
                    areaLayout.setVisibility(View.VISIBLE);
                    mAppName.setText(mTitle[position]);
                    // 首页显示“消息”icon
                    menuMsg.setVisibility(View.VISIBLE);
                    // The badge follows isPrompt rather than its previous visibility, because the
                    // other tabs always hide it.
                    if (isPrompt){
                        menuPrompt.setVisibility(View.VISIBLE);
                    }else {
                        menuPrompt.setVisibility(View.GONE);
                    }
                    // 禁止下拉刷新
                    enableDisableSwipeRefresh(false);
                    break;
                case 1:
                    // INVISIBLE keeps the city box's layout space, unlike GONE.
                    areaLayout.setVisibility(View.INVISIBLE);
                    mAppName.setText(mTitle[position]);
                    // 允许下拉刷新
                    enableDisableSwipeRefresh(true);

                    // 该界面不需要该功能
                    menuMsg.setVisibility(View.GONE);
                    menuPrompt.setVisibility(View.GONE);

                    break;
                case 2:
                    areaLayout.setVisibility(View.INVISIBLE);
                    mAppName.setText(mTitle[position]);
                    // 禁止下拉刷新
                    enableDisableSwipeRefresh(false);

                    // 该界面不需要该功能
                    menuMsg.setVisibility(View.GONE);
                    menuPrompt.setVisibility(View.GONE);
                    break;
                case 3:
                    areaLayout.setVisibility(View.INVISIBLE);
                    mAppName.setText(mTitle[position]);

                    // 禁止下拉刷新
                    enableDisableSwipeRefresh(false);

                    menuMsg.setVisibility(View.GONE);
                    menuPrompt.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    };

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_city:
                String city = textCity.getText().toString();
                // The picker opens only when the label does not read "定位ing"; after a location
                // result or a pick, the label always holds a city name.
                if (!city.equals("定位ing")) {
                    Intent intent = new Intent(this, ModuleActivity.class);
                    Bundle bundle = new Bundle();
                    // The picker receives the located city, not the one currently selected.
                    bundle.putString("city", textCityLocation);
                    bundle.putInt("type", ModuleActivity.AREA_ACTIVITY);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, CITY);
                }
                break;
            case R.id.menu_img:
                startActivity(new Intent(this, MessageCenterActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the city request is used; the picked city replaces the label and
        // the stored "city", but textCityLocation stays the located city for the next time the
        // picker opens.
        if (requestCode == CITY && resultCode == RESULT_OK) {
            textCitySelected = data.getStringExtra("city");
            textCity.setText(textCitySelected);
            PrefUtils.putString(this, "city", textCitySelected);
        }
    }

    /**
     * Acts only on extras whose action is "order_success" and whose num is not null: "single"
     * opens the passed Order's detail page, "double" switches to the order tab, and any other num
     * does nothing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String action = bundle.getString("action");
                String num = bundle.getString("num");

                // 跳转到订单详情界面
                if ((action != null && action.equals("order_success"))
                        && (num != null)) {
                    Intent intentOrderDetail = new Intent(this, ModuleActivity.class);
                    if (num.equals("single")) {
                        // 跳转到单个订单详情界面
                        Order order = (Order) bundle.getSerializable("order_detail");

                        Bundle orderBundle = new Bundle();
                        orderBundle.putSerializable("order_detail", order);
                        // This type value chooses which page ModuleActivity shows, as
                        // AREA_ACTIVITY does for the city picker.
                        orderBundle.putInt("type", ModuleActivity.ORDER_DETAL_ACTIVITY);
                        intentOrderDetail.putExtras(orderBundle);

                        startActivity(intentOrderDetail);

                    } else if (num.equals("double")) {
                        // 跳转到订单列表界面
                        mViewPager.setCurrentItem(1);
                        // 该界面不需要该功能
                        menuPrompt.setVisibility(View.GONE);
                    }
                }

            }
        }
    }

    /**
     * Holds the same list instance as the activity, so the pager's pages and the indicator's icons
     * and titles stay aligned by index.
     */
    private class FragmentAdapter extends FragmentPagerAdapter implements
            IconPagerAdapter {

        private List<BaseFragment> mFragments;

        public FragmentAdapter(List<BaseFragment> fragments,
                               FragmentManager fm) {
            super(fm);
            this.mFragments = fragments;
        }

        @Override
        public Fragment getItem(int i) {
            return mFragments.get(i);
        }

        @Override
        public int getIconResId(int index) {
            return mFragments.get(index).getTabIconId();
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragments.get(position).getTabTitle();
        }
    }

    /**
     * Reloads the order list whatever tab is shown, since only tab 1 enables swipe refresh, then
     * calls onRefreshingStateChanged(false, 500L) without waiting for the reload to finish.
     */
    @Override
    protected void requestDataRefresh() {
        repairListFragment.updateListView();
        onRefreshingStateChanged(false, 500L);

    }

    /**
     * Uses the first visible fragment that has a list; canScrollVertically with -1 is true while
     * that list can still scroll toward its top, which holds off pull-to-refresh. If no visible
     * fragment has a list, it returns false.
     */
    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i).getUserVisibleHint()){
                // 当前可见且有列表的Fragment决定能否继续上滑
                if (fragments.get(i).getListView() !=null){
                    return ViewCompat.canScrollVertically(fragments.get(i).getListView(), -1);
                }
            }
        }
        return false;
    }

    /**
     * Stops location and unregisters from the event bus, undoing the two calls made in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationUtils.stopLocation();
        // 事件总线反注册
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this for each PromptMainEvent; num 0 hides the badge and any other value
     * shows it, for example 3 shows "3". The badge is shown even when another tab is selected, and
     * isPrompt is kept for later page changes.
     */
    public void onEvent(PromptMainEvent e) {
        if (e.num == 0) {
            isPrompt = false;
            menuPrompt.setVisibility(View.GONE);
        } else {
            isPrompt = true;
            menuPrompt.setVisibility(View.VISIBLE);
            menuPrompt.setText(String.valueOf(e.num));
        }
    }

}
