/*
 * Tests order confirmation, order creation, the my-orders list and order detail through
 * ModuleActivity and MainActivity. Each test signs in a fresh phone number and seeds addresses or
 * orders with post calls before acting on screens. atTen makes visit times predictable by swapping
 * the JVM default zone so the picker's first slot is 11:00 today, and restoreZone puts the saved
 * zone back after every test. Results are checked through screen text, toasts, started intents and
 * server replies. pull reaches a SwipeRefreshLayout's listener by reflection to act as a completed
 * pull-to-refresh.
 */
package com.zenberel.fixboxclient.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenberel.fixboxclient.AppData;
import com.zenberel.fixboxclient.AppTestBase;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.OrderInfos;
import com.zenberel.fixboxclient.bean.UserInfo;
import com.zenberel.fixboxclient.ui.MainActivity;
import com.zenberel.fixboxclient.ui.ModuleActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/** Confirming and creating orders, my orders, order detail. */
public class OrderJobsTest extends AppTestBase {

    /**
     * Captured when the test instance is created, before any atTen call changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // Without this, a zone shifted by atTen would carry over into later tests in the same JVM.
        TimeZone.setDefault(zone);
    }

    @Test
    public void confirmedRowsBecomeOneOrderEachAtTheAddressPickedFromTheBook() throws Exception {
        signIn("13900000101");
        address("张三", "13900000101", "上海市浦东新区", "1号");
        address("李四", "13900000102", "上海市徐汇区", "2号");
        // Built through a controller rather than launch so that main.newIntent can later hand it
        // the intent the submit screen sends back.
        final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        // Waits for both the loaded user and the empty order list, so the later list checks start
        // from a known state.
        waitFor(() -> AppData.getmCurrentUser() != null && screenText(main.get()).contains("暂无您的订单"));

        main.get().findViewById(R.id.btn_air).performClick();
        Activity air = follow();
        final RecyclerView grid = (RecyclerView) air.findViewById(R.id.list_category);
        waitFor(() -> grid.getChildCount() > 0);
        // Two service cells are chosen, giving two rows on the confirm screen; the idle in between
        // runs work posted by the first click before the second.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        air.findViewById(R.id.btn_commit).performClick();

        Activity submit = follow();
        shadowOf(Looper.getMainLooper()).idle();
        String text = screenText(submit);
        assertTrue(text, text.contains("空调清洗\n×1\n￥100\n空调移机\n×1\n￥200\n"));
        assertTrue(text, text.contains("张三\n13900000101\n上海市浦东新区1号\n"));    // the default address
        pickTime(submit);
        // substring(5) drops the year and its dash from today(), leaving the MM-dd shown beside
        // the slot.
        assertTrue(screenText(submit).contains(today().substring(5) + "  11:00-13:00\n"));

        submit.findViewById(R.id.ll_visit_location).performClick();
        Activity book = follow();
        final ListView addresses = (ListView) book.findViewById(R.id.address_listview);
        // Polls until the address list has laid out more than two children before it clicks
        // position 1, the second address added.
        waitFor(() -> addresses.getChildCount() > 2);
        addresses.performItemClick(addresses.getChildAt(1), 1, 1);
        assertTrue(book.isFinishing());
        // Nothing delivers the finished book's result here, so it is passed to submit by hand,
        // together with the intent submit started for result.
        shadowOf(submit).receiveResult(shadowOf(submit).getNextStartedActivityForResult().intent,
                shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
        assertTrue(screenText(submit).contains("李四\n13900000102\n上海市徐汇区2号\n"));

        submit.findViewById(R.id.btn_order_submit).performClick();
        // Two rows at one address are reported as a split into 2 orders before anything is sent.
        assertEquals("为了更快地解决您的问题，我们将把订单拆为2个订单。", ShadowToast.getTextOfLatestToast());
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A split submit starts MainActivity with num=double; newIntent then delivers that intent
        // to the running main screen, whose pager must move to page 1.
        assertEquals("double", back.getStringExtra("num"));
        main.newIntent(back);
        assertEquals(1, ((ViewPager) main.get().findViewById(R.id.view_pager)).getCurrentItem());
        // The 11:00:00 time matches the slot picked under atTen's zone, listed on the same date as
        // today().
        waitFor(() -> screenText(main.get()).contains("空调移机\n待支付\n" + today() + " 11:00:00\n"));
        assertTrue(screenText(main.get()).contains("空调清洗\n待支付\n"));
        // n occurrences of the nickName split the reply into n+1 pieces, so the result of 2 means
        // both orders were stored at 李四's address.
        assertEquals(2, post("Order/getMyOrders", "pageIndex=0").split("\"nickName\":\"李四\"").length - 1);
    }

    @Test
    public void submitChecksStopWithTheirToasts() throws Exception {
        signIn("13900000111");                            // no address
        // type 22 with a repairlist opens the confirm screen directly, without going through
        // service selection.
        Activity submit = launch(ModuleActivity.class, new Intent().putExtra("type", 22).putExtra("repairlist", rows()));
        shadowOf(Looper.getMainLooper()).idle();
        View commit = submit.findViewById(R.id.btn_order_submit);
        commit.performClick();
        // The checks run in a fixed order of time set, time ahead and address set; each later
        // toast appears only once the earlier check passes.
        assertEquals("请设置上门时间!", ShadowToast.getTextOfLatestToast());
        pickTime(submit);                                 // 11:00 today
        atTen(2);                                         // two hours later it has passed
        commit.performClick();
        assertEquals("上门时间须在当前时间之后!", ShadowToast.getTextOfLatestToast());
        // Back at 10 o'clock the 11:00 slot lies ahead again, so the next click reaches the
        // address check.
        atTen(0);
        commit.performClick();
        assertEquals("请选择设置维修地址!", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // None of the refused submits opened a dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // A totalCount of 0 confirms that none of the three clicks created an order.
        assertTrue(post("Order/getMyOrders", "pageIndex=0").contains("\"totalCount\":0"));
    }

    @Test
    public void oneOrderOpensItsDetailWhoseMenuCancelsIt() throws Exception {
        signIn("13900000121");
        address("王五", "13900000121", "上海市静安区", "3号");
        final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        waitFor(() -> AppData.getmCurrentUser() != null);
        Activity submit = launch(ModuleActivity.class, new Intent().putExtra("type", 22).putExtra("repairlist", rows()));
        shadowOf(Looper.getMainLooper()).idle();
        pickTime(submit);
        submit.findViewById(R.id.btn_order_submit).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertNull(ShadowToast.getTextOfLatestToast());  // not split
        main.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        final Activity detail = follow();                 // type 16 with the created order
        assertNull(detail.getIntent().getStringExtra("order_id"));
        waitFor(() -> screenText(detail).contains("空调清洗\n待支付\n"));
        assertTrue(screenText(detail).contains("王五  13900000121\n上海市静安区3号\n"));

        detail.findViewById(R.id.ll_menu).performClick();
        // click walks the dialog's whole view tree for a TextView with exactly this text.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消订单");
        waitFor(() -> screenText(detail).contains("空调清洗\n已取消\n"));
        detail.findViewById(R.id.ll_menu).performClick();  // nothing left to cancel
        assertFalse(screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("取消订单"));
    }

    /** Split orders that the server all refuses (the address was deleted meanwhile): no success is reported. */
    @Test
    public void splitOrdersAllRefusedStayOnTheScreen() throws Exception {
        signIn("13900000151");
        address("赵六", "13900000151", "上海市长宁区", "4号");
        // Loads the user directly so AppData holds defaultAddr, the address added just above,
        // whose id is deleted below.
        AppData.setUser(new Gson().fromJson(post("User/getUserInfo", ""), UserInfo.class).result);
        ArrayList<OrderInfos.Order> rows = rows();
        // Two copies of the same row, which the submit splits into two orders.
        rows.addAll(rows());
        Activity submit = launch(ModuleActivity.class, new Intent().putExtra("type", 22).putExtra("repairlist", rows));
        shadowOf(Looper.getMainLooper()).idle();
        pickTime(submit);
        // Deleted after the screen has taken the address, so the server refuses each split order.
        post("AddressCard/deleteMyAddress", "id=" + AppData.getmCurrentUser().defaultAddr.id);

        submit.findViewById(R.id.btn_order_submit).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 3);      // the split notice, then each refusal
        assertEquals("地址不存在", ShadowToast.getTextOfLatestToast());
        // Thirty seconds of looper time lets any delayed work run; afterwards the dialog must be
        // hidden and no screen started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void detailByIdReloadsOnPull() throws Exception {
        signIn("13900000131");
        // newOrder returns the id parsed from the createOrder reply.
        String id = newOrder("11", "1");
        final Activity detail = launch(ModuleActivity.class, new Intent().putExtra("type", 16).putExtra("order_id", id));
        waitFor(() -> screenText(detail).contains("电视机\n待支付\n"));
        post("Order/cancelOrder", "orderId=" + id);      // cancelled elsewhere
        pull(detail);
        waitFor(() -> screenText(detail).contains("电视机\n已取消\n"));
    }

    @Test
    public void myOrdersPageByRowsShownReloadFromTheFirstPageAndOpenTheirDetail() throws Exception {
        signIn("13900000141");
        // Twelve orders make one page of ten plus two, so the list must load exactly twice.
        for (int i = 0; i < 12; i++) {
            newOrder("11", "1");
        }
        Activity list = launch(ModuleActivity.class, new Intent().putExtra("type", 0));
        final ListView rows = (ListView) list.findViewById(R.id.listview);
        waitFor(() -> rows.getCount() - 1 == 10);       // the footer comes after the rows
        scrollToEnd(rows);
        waitFor(() -> rows.getCount() - 1 == 12);
        scrollToEnd(rows);
        // Scrolling again once all 12 rows are shown must start no further load.
        assertFalse(screenText(list).contains("加载"));   // all shown: no more loads
        assertEquals(12, rows.getCount() - 1);

        // A newer order for another service, which must head the list after a reload from page
        // one.
        final String id = newOrder("31", "2");
        pull(list);
        // A count back at 10 shows that the pull replaced the rows instead of appending to them.
        waitFor(() -> rows.getCount() - 1 == 10 && screenText(rows).startsWith("日常保洁\n"));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A row click opens the type 16 detail by order id, not by passing the order.
        assertEquals(16, next.getIntExtra("type", -1));
        assertEquals(id, next.getStringExtra("order_id"));
    }

    /** A zone where it is now 10 o'clock plus the given hours, so today's first visit slot is 11:00. */
    private static void atTen(int plusHours) {
        // Whole-hour offset from UTC that makes the local hour 10 + plusHours; for example at
        // 03:xx UTC with plusHours 2, the offset 9 gives 12 o'clock. Minutes are left unchanged.
        int offset = 10 + plusHours - ZonedDateTime.now(ZoneOffset.UTC).getHour();
        // %+03d always writes a sign and at least two digits, such as +09 or -05, which is the
        // form of GMT custom zone IDs.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    private static String today() {
        // Formatted in the current default zone, so after atTen it is the date in that zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** Opens the visit time picker at 10 o'clock and takes its first choice, 11:00 today. */
    private static void pickTime(Activity submit) {
        atTen(0);
        submit.findViewById(R.id.ll_visit_time).performClick();
        // The picker shows in a popup window; sure accepts the slot it starts on.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.sure).performClick();
    }

    /**
     * A single 空调清洗 row with the fields the confirm screen reads; every call builds a new list, so
     * callers may add to it.
     */
    private static ArrayList<OrderInfos.Order> rows() {
        OrderInfos.Order order = new OrderInfos.Order();
        order.skillId = "71";
        order.orderTitle = "空调清洗";
        order.transactionId = 7;
        order.num = 1;
        ArrayList<OrderInfos.Order> list = new ArrayList<>();
        list.add(order);
        return list;
    }

    private void address(String name, String phone, String address1, String address2) throws Exception {
        // Parameters are joined by plain concatenation, with fixed coordinates and an empty mark.
        post("AddressCard/addMyAddress", "nickName=" + name + "&contact=" + phone + "&address1=" + address1
                + "&address2=" + address2 + "&gander=0&latitude=31.2&longitude=121.4&mark=");
    }

    private String newOrder(String skillId, String transactionId) throws Exception {
        // The regex keeps only the digits after the first "id": in the reply, and (?s) lets .*
        // cross newlines. A reply with no id comes back unchanged. The startDate carries its space
        // encoded as %20.
        return post("Order/createOrder", "skillId=" + skillId + "&transactionId=" + transactionId
                + "&num=1&startDate=2030-01-01%2009:00:00&desc=x").replaceAll("(?s)^.*?\"id\":(\\d+).*$", "$1");
    }

    /** What a finished pull on the screen's SwipeRefreshLayout calls. */
    private static void pull(Activity activity) throws Exception {
        // The listener is read from the private field by reflection; calling onRefresh runs the
        // same reload a finished pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_refresh_layout))).onRefresh();
    }

    private static void scrollToEnd(ListView list) {
        // Scrolls half a list height at a time and idles so loads triggered by scrolling can add
        // rows. The loop ends only when the last position, footer included, is visible.
        while (list.getLastVisiblePosition() < list.getCount() - 1) {
            list.scrollListBy(list.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void click(View view, String text) {
        // Depth-first, and every matching TextView is clicked, not only the first.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                click(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
