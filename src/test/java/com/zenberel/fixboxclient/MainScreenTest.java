/*
 * Exercises MainActivity after a real sign-in. It covers tab switching with its title, city box,
 * menu icon and pull-to-refresh state, and the city taken from a GPS fix, the default when GPS is
 * off, and the city list picker. It also covers the home page's adverts, entry subtitles and entry
 * clicks. openMain signs in, sets which location providers are on and launches the screen. locate
 * then feeds a geocoder answer and a GPS fix into the activity's location helper by reflection.
 * One test edits the shared server's skill data and restores it afterwards.
 */
package com.zenberel.fixboxclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenberel.fixboxclient.ui.MainActivity;
import com.zenberel.fixboxclient.ui.ModuleActivity;
import com.zenberel.fixboxclient.ui.widgets.viewflow.ViewFlow;
import com.zenberel.fixboxclient.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

/** The main screen's tabs, its city and the home page. */
public class MainScreenTest extends AppTestBase {

    /**
     * The network provider is always off and GPS follows the argument, so a fix can only come from
     * the GPS location that locate simulates.
     */
    private MainActivity openMain(String phone, boolean locating) throws Exception {
        signIn(phone);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, locating);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        return launch(MainActivity.class, new Intent());
    }

    /** A GPS fix at 30.25,120.16 that the geocoder names with this province and city. */
    private void locate(MainActivity main, String province, String city) {
        Address address = new Address(Locale.CHINA);
        address.setAdminArea(province);
        address.setLocality(city);
        // The activity's private location helper and its Geocoder are reached by reflection, so
        // the shadow answers the reverse lookup with this one address. It is set before the fix is
        // simulated so the lookup triggered by the fix sees it.
        Object utils = ReflectionHelpers.getField(main, "locationUtils");
        shadowOf((Geocoder) ReflectionHelpers.getField(utils, "mGeocoder"))
                .setFromLocation(Collections.singletonList(address));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.16);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private static String pref(String key) {
        return PrefUtils.getString(RuntimeEnvironment.getApplication(), key);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** A finger dragging down from the top of the view. */
    private static void pullDown(View v) {
        // Down at y=10, then a move every 20 px from y=30 to y=610 (30 moves), then up at y=610,
        // all at the view's horizontal centre. Event times rise with y, so the gesture spans 700
        // ms.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 610; y += 20) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 610, 0));
    }

    @Test
    public void tabsSwitchTitleCityBoxAndMessageIconAndOnlyOrdersPullToRefreshTheOrderList() throws Exception {
        MainActivity main = openMain("13980000001", false);
        ViewGroup indicator = (ViewGroup) main.findViewById(R.id.indicator);
        String[] tabs = {"首页", "订单", "优惠券", "我的"};
        String[] titles = {"修一修", "我的订单", "优惠券", "我的"};
        int[] icons = {R.drawable.tab_index_selector, R.drawable.tab_my_order_selector,
                R.drawable.tab_coupon_selector, R.drawable.tab_my_profile_selector};
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh starts disabled while the home tab is shown.
        assertFalse(swipe.isEnabled());
        // Tabs are clicked from last to first, so each click changes the tab, including the final
        // one back to home.
        for (int i = 3; i >= 0; i--) {
            TextView tab = (TextView) indicator.getChildAt(i);
            assertEquals(tabs[i], tab.getText().toString());
            // Index 1 of getCompoundDrawables is the top drawable. Its shadow reports the resource
            // it was created from.
            assertEquals(icons[i], shadowOf(tab.getCompoundDrawables()[1]).getCreatedFromResId());
            tab.performClick();
            assertEquals(titles[i], text(main.findViewById(R.id.app_name)));
            // On other tabs the city box is INVISIBLE and keeps its space, while the menu icon is
            // GONE.
            assertEquals(i == 0 ? View.VISIBLE : View.INVISIBLE, main.findViewById(R.id.ll_city).getVisibility());
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, main.findViewById(R.id.menu_img).getVisibility());
            assertEquals(i == 1, swipe.isEnabled());
        }
        // The loop ended on the home tab, where refresh is disabled, so this pull starts no
        // refresh.
        pullDown(swipe);
        assertFalse(swipe.isRefreshing());

        indicator.getChildAt(1).performClick();
        // Index 1 of the activity's fragments list is the orders tab, whose list is watched below.
        ListView orders = main.fragments.get(1).getListView();
        waitFor(() -> screenText(main).contains("暂无您的订单"));
        // An order created directly on the server for the signed-in user, so the refresh has
        // something new to load.
        post("Order/createOrder", "skillId=11&transactionId=1&startDate=2030-01-01%2010:00:00");
        pullDown(swipe);
        assertTrue(swipe.isRefreshing());
        // the layout calls its listener once the spinner has settled, which Robolectric never draws
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // Waits until the adapter holds more than one item and the new order's text is on screen.
        waitFor(() -> orders.getAdapter().getCount() > 1 && screenText(main).contains("电视机"));
        // Half a second of looper time must be enough for the list to stop the spinner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void aFixShowsItsCityOrProvinceAndStoresItAndNoFixFallsBackToShanghai() throws Exception {
        MainActivity main = openMain("13980000002", true);
        // Before any fix, the city box shows its locating text and tapping it opens nothing.
        assertEquals("定位ing", text(main.findViewById(R.id.tv_city)));
        main.findViewById(R.id.ll_city).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // The address has a province and an empty locality, so the province is expected as the
        // city. The fix's coordinates are stored alongside it.
        locate(main, "浙江省", "");
        waitFor(() -> text(main.findViewById(R.id.tv_city)).equals("浙江省"));
        assertEquals("浙江省", pref("city"));
        assertEquals(30.25, Double.parseDouble(pref("lat")), 1e-9);
        assertEquals(120.16, Double.parseDouble(pref("lon")), 1e-9);

        // A second main screen, for another user with GPS off. A toast and the fallback city are
        // expected, and the city is stored.
        MainActivity noGps = openMain("13980000003", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未开启GPS定位，选择默认城市为上海市", ShadowToast.getTextOfLatestToast());
        assertEquals("上海市", text(noGps.findViewById(R.id.tv_city)));
        assertEquals("上海市", pref("city"));
    }

    @Test
    public void theCityBoxOpensTheCityListAndThePickedCityIsShownAndStored() throws Exception {
        MainActivity main = openMain("13980000004", true);
        locate(main, "浙江省", "杭州市");
        waitFor(() -> text(main.findViewById(R.id.tv_city)).equals("杭州市"));

        main.findViewById(R.id.ll_city).performClick();
        // peek leaves the intent queued so follow() can still open the picker. The intent is kept
        // so the result can be routed back to it.
        Intent open = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(17, open.getIntExtra("type", -1));
        assertEquals("杭州市", open.getStringExtra("city"));
        Activity picker = follow();
        ListView cities = (ListView) picker.findViewById(R.id.switch_city_list);
        // Waits for the five cities, then finds the wanted row by scanning item values, so the
        // test does not depend on list order.
        waitFor(() -> cities.getAdapter().getCount() == 5);
        assertTrue(screenText(picker), screenText(picker).contains("当前定位城市: 杭州市"));
        int beijing = 0;
        while (!"北京".equals(cities.getAdapter().getItem(beijing))) {
            beijing++;
        }
        // A null view is enough: performItemClick calls the list's item listener with this
        // position and id.
        cities.performItemClick(null, beijing, beijing);
        assertTrue(picker.isFinishing());

        // The two activities were built separately, so the picker's result code and data are
        // handed to MainActivity by hand.
        shadowOf(main).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("北京", text(main.findViewById(R.id.tv_city)));
        assertEquals("北京", pref("city"));
    }

    @Test
    public void homeShowsAdvertsFlippingAndEntrySubtitlesAndOpensEachTransaction() throws Exception {
        MainActivity main = openMain("13980000005", false);
        View content = main.fragments.get(0).getView().findViewById(R.id.content_container);
        waitFor(() -> content.getVisibility() == View.VISIBLE);
        ViewFlow banner = (ViewFlow) main.findViewById(R.id.home_viewflow);
        // The banner holds two adverts. After 4.5 s of looper time it must show a different page,
        // so flipping runs on its own within that time.
        assertEquals(2, banner.getCount());
        View first = banner.getSelectedView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertTrue(first != banner.getSelectedView());

        int[] entries = {R.id.btn_repair, R.id.btn_clean, R.id.btn_install, R.id.btn_air};
        String[] subtitles = {"电视机,洗衣机,冰箱...", "日常保洁,油烟机清洗,冰箱清洗...", "灯具安装,热水器安装,水龙头安装...", "(仅限上海地区)"};
        // The expected transaction id for each entry, in the same order as entries. Each is passed
        // under the extra named transcation_id, with type 21.
        int[] transactions = {1, 2, 3, 7};
        for (int i = 0; i < 4; i++) {
            View entry = main.findViewById(entries[i]);
            assertEquals(subtitles[i], text(entry.findViewById(R.id.subtitle)));
            entry.performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(ModuleActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(21, next.getIntExtra("type", -1));
            assertEquals(transactions[i], next.getIntExtra("transcation_id", -1));
        }
    }

    @Test
    public void homeMadeAgainShowsItsContentWithEachAdvertOnce() throws Exception {
        MainActivity main = openMain("13980000007", false);
        Fragment home = main.fragments.get(0);
        waitFor(() -> home.getView().findViewById(R.id.content_container).getVisibility() == View.VISIBLE);
        // Detaching and re-attaching the fragment destroys and recreates its view. The new view
        // must show its content again, still with two adverts, not a repeated list.
        main.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        View content = home.getView().findViewById(R.id.content_container);
        waitFor(() -> content.getVisibility() == View.VISIBLE);
        assertEquals(2, ((ViewFlow) home.getView().findViewById(R.id.home_viewflow)).getCount());
    }

    @Test
    public void anEntryWithNoSkillsIsHidden() throws Exception {
        // The server's data object is changed in place through reflection. A deep copy is kept
        // first so the full skills list can be put back.
        JsonObject data = ReflectionHelpers.getField(SERVER, "data");
        JsonArray skills = data.getAsJsonArray("skills");
        JsonArray kept = skills.deepCopy();
        // Walks from the end so a removal never shifts an index still to be checked. Every skill
        // with transactionId 3 is removed.
        for (int i = skills.size() - 1; i >= 0; i--) {
            JsonElement s = skills.get(i);
            if (s.getAsJsonObject().get("transactionId").getAsInt() == 3) {
                skills.remove(i);
            }
        }
        try {
            MainActivity main = openMain("13980000006", false);
            View content = main.fragments.get(0).getView().findViewById(R.id.content_container);
            waitFor(() -> content.getVisibility() == View.VISIBLE);
            // With no skills for transaction 3, its entry is GONE while another entry stays
            // visible.
            assertEquals(View.GONE, main.findViewById(R.id.btn_install).getVisibility());
            assertEquals(View.VISIBLE, main.findViewById(R.id.btn_clean).getVisibility());
        } finally {
            // Adding under an existing key replaces the trimmed array with the saved copy, so
            // later tests see all skills again.
            data.add("skills", kept);
        }
    }
}
