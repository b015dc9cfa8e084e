/*
 * Creates orders through plain post calls (sign-in, address, order) and then drives the payment
 * screens. It opens the order detail as type 16 and the PayActivity from its pay button. Started
 * activities are picked up with follow() or the shadow application's next started intent, and
 * their results are handed back by hand with receiveResult. Server state is checked afterwards by
 * posting for the order detail, favourite list or reviews and reading the reply's result object.
 * The type extras 4, 16, 19, 20 and 23 select ModuleActivity screens, and Refreshes counts
 * RefreshCurrentPageEvent posts on the default EventBus.
 */
package com.zenberel.fixboxclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenberel.fixboxclient.bean.Order;
import com.zenberel.fixboxclient.bean.OrderDetail;
import com.zenberel.fixboxclient.bean.RefreshCurrentPageEvent;
import com.zenberel.fixboxclient.ui.ModuleActivity;
import com.zenberel.fixboxclient.ui.PayActivity;
import com.zenberel.fixboxclient.ui.QRPayActivity;
import com.zenberel.fixboxclient.ui.fragment.createorder.AssessFragment;
import com.zenberel.fixboxclient.ui.widgets.PinnedSectionListView;
import com.zenberel.fixboxclient.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import de.greenrobot.event.EventBus;

/**
 * Paying an order from its detail screen, the QR payment, the cost lists, rating the master.
 */
public class PaymentTest extends AppTestBase {

    @Test
    public void couponCoveringTheOrderPaysItAndOpensTheRating() throws Exception {
        // Skill "11", transaction 1, one unit gives an order of ￥30, as the pay screen shows
        // below.
        String orderId = createOrder("13910100001", "11", 1, 1);
        // Redeeming the code puts the coupon on this account so the coupon list offers it.
        post("Coupon/getCouponsByCouponCode", "couponCode=REPAIR50");
        ActivityController<ModuleActivity> detail = openDetail(orderId);
        PayActivity pay = openPay(detail.get());
        assertTrue(screenText(pay), screenText(pay).contains("￥30\n"));

        // The 50 coupon exceeds the ￥30 order, so the amount to pay drops to ￥0 rather than going
        // negative.
        pickCoupon(pay, "维修50元券", 1);
        waitFor(() -> screenText(pay).contains("- ￥50\n实付金额\n￥0\n"));

        // With nothing left to pay, this submits the coupon payment without starting an external
        // payment screen.
        pay.findViewById(R.id.btn_bottom).performClick();
        waitFor(() -> "支付结果确认中".equals(((Button) pay.findViewById(R.id.btn_bottom)).getText().toString()));
        // Advancing the clock by a second lets delayed confirmation work run, after which the
        // screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(pay::isFinishing);
        assertEquals("订单支付成功", ShadowToast.getTextOfLatestToast());
        Intent result = shadowOf(pay).getResultIntent();
        // The coupon-only path returns its own result code and reports a price of 0.
        assertEquals(PayActivity.RESULT_CODE_COUPON_OK, shadowOf(pay).getResultCode());
        assertEquals("pay_success", result.getStringExtra("action"));
        assertEquals(0, result.getIntExtra("price", -1));
        // After paying, the server reports status 60 for the order.
        assertEquals(60, result(post("Order/getOrderDetail", "orderId=" + orderId)).get("status").getAsInt());
        // the detail behind reloads: paid, no more pay button
        waitFor(() -> screenText(detail.get()).contains("已支付"));
        assertEquals(View.GONE, detail.get().findViewById(R.id.btn_pay).getVisibility());

        // Handing the pay result to the detail is what starts the rating screen, type 19, for the
        // same order.
        shadowOf(detail.get()).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), result);
        Activity rating = follow();
        assertEquals(19, rating.getIntent().getIntExtra("type", 0));
        assertEquals(orderId, rating.getIntent().getStringExtra("order_id"));
        waitFor(() -> screenText(rating).contains("张师傅"));

        // sent untouched: the 4 stars shown and the hint text
        rating.findViewById(R.id.btn_assess).performClick();
        waitFor(rating::isFinishing);
        assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());
        JsonObject review = newestReview();
        assertEquals(((EditText) rating.findViewById(R.id.assess_content)).getHint().toString(),
                review.get("content").getAsString());
        // The four stars shown become rate 80; three stars give 60 elsewhere in this class, so
        // each star counts 20.
        assertEquals(80, review.get("rate").getAsInt());
    }

    @Test
    public void oneTypeIsCheckedAndAnUnpaidChargeLeavesTheOrderPayable() throws Exception {
        String orderId = createOrder("13910100002", "11", 1, 1);
        PayActivity pay = openPay(openDetail(orderId).get());
        // At first only the first of the four pay types is ticked.
        assertEquals("1000", ticks(pay));
        ((ListView) pay.findViewById(R.id.pay_type_list)).performItemClick(null, 2, 2);
        // Idling lets the list redraw the tick before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 2 is the second of the positions 1 to 4 that ticks reads, giving "0100".
        assertEquals("0100", ticks(pay));

        // WeChat: the charge goes to the Ping++ screen, which answers "cancel"
        pay.findViewById(R.id.btn_bottom).performClick();
        // The payment screen is started asynchronously after the charge reply, so its intent is
        // polled for.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity ping = follow();
        // The charge JSON travels as a string extra on the payment screen's intent.
        JsonObject charge = JsonParser.parseString(ping.getIntent()
                .getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE")).getAsJsonObject();
        assertEquals("wx", charge.get("channel").getAsString());
        // 3000 for the ￥30 order, the amount counted in hundredths.
        assertEquals(3000, charge.get("amount").getAsInt());
        // The payment screen's result is passed back by hand.
        shadowOf(pay).receiveResult(ping.getIntent(), shadowOf(ping).getResultCode(), shadowOf(ping).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A cancelled charge keeps the pay screen open and leaves the order at status 10.
        assertFalse(pay.isFinishing());
        assertEquals(10, result(post("Order/getOrderDetail", "orderId=" + orderId)).get("status").getAsInt());

        // Alipay, answered "success" this time: the order is confirmed paid with the amount
        WXPayEntryActivity.setResultForTest("success");
        ((ListView) pay.findViewById(R.id.pay_type_list)).performItemClick(null, 1, 1);
        // Paying again with the same screen starts a second charge on the newly selected type.
        pay.findViewById(R.id.btn_bottom).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity alipay = follow();
        // The second charge uses the alipay channel.
        assertTrue(alipay.getIntent().getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE").contains("\"channel\":\"alipay\""));
        shadowOf(pay).receiveResult(alipay.getIntent(), shadowOf(alipay).getResultCode(), shadowOf(alipay).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(pay::isFinishing);
        // Once confirmed, the server records the paid amount of 30 as payPrice.
        assertEquals(30, result(post("Order/getOrderDetail", "orderId=" + orderId)).get("payPrice").getAsInt());
    }

    @Test
    public void payForMeShowsTheQrCodeAndItsBackLeadsToTheRating() throws Exception {
        String orderId = createOrder("13910100003", "11", 1, 1);
        ActivityController<ModuleActivity> detail = openDetail(orderId);
        PayActivity pay = openPay(detail.get());
        ((ListView) pay.findViewById(R.id.pay_type_list)).performItemClick(null, 4, 4);
        // Position 4, the last pay type, starts QRPayActivity instead of a payment screen.
        pay.findViewById(R.id.btn_bottom).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // opened above the pay screen, so not the task root: its toolbar has the back button
        ActivityController<QRPayActivity> controller = Robolectric.buildActivity(QRPayActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The task-root flag is set on the shadow before setup() runs the lifecycle, so the screen
        // is built with it.
        shadowOf(controller.get()).setIsTaskRoot(false);
        QRPayActivity qr = controller.setup().get();
        // The amount in the header matches the ￥30 order.
        assertTrue(screenText(qr), screenText(qr).startsWith("微信代付\n您的订单交易金额为30元,请使用微信扫码支付\n"));
        ImageView code = qr.findViewById(R.id.qr_url);
        // The QR image is set only after its asynchronous load, hence the poll.
        waitFor(() -> code.getDrawable() != null);

        Toolbar toolbar = qr.findViewById(R.id.toolbar_actionbar);
        // Clicking every ImageButton in the toolbar reaches its navigation button without knowing
        // the child's index.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(qr.isFinishing());
        // The back button finishes with RESULT_OK, and the pay screen finishes when handed that
        // result.
        assertEquals(Activity.RESULT_OK, shadowOf(qr).getResultCode());
        shadowOf(pay).receiveResult(qr.getIntent(), Activity.RESULT_OK, null);
        assertTrue(pay.isFinishing());
        // Leaving the QR screen does not change the order on the server; it stays at status 10.
        assertEquals(10, result(post("Order/getOrderDetail", "orderId=" + orderId)).get("status").getAsInt());

        // back on the order detail, the QR payment's FeedBackEvent opens the rating
        detail.pause().resume();
        Activity rating = follow();
        assertEquals(19, rating.getIntent().getIntExtra("type", 0));
        assertEquals(orderId, rating.getIntent().getStringExtra("order_id"));
        assertEquals(30, rating.getIntent().getIntExtra("price", 0));
        waitFor(() -> screenText(rating).contains("张师傅"));
    }

    @Test
    public void costListsShowTheItemsAndTotalAndCloseOnTheTotal() throws Exception {
        // Skill "12", one transaction, two units: the cost lists below total ￥60 for ×2.
        String orderId = createOrder("13910100004", "12", 1, 2);
        ActivityController<ModuleActivity> detail = openDetail(orderId);

        // type 23, from the pay screen: the server's items under pinned sections
        PayActivity pay = openPay(detail.get());
        // The cost row on the pay screen opens the type 23 list.
        pay.findViewById(R.id.order_cost_ll).performClick();
        Activity costs = follow();
        assertEquals(23, costs.getIntent().getIntExtra("type", 0));
        waitFor(() -> screenText(costs).contains("合计: ￥60"));
        // In type 23 the item name appears twice, once as the section header and once in the item
        // row.
        assertTrue(screenText(costs), screenText(costs).contains("洗衣机\n洗衣机\n×2\n￥60\n"));
        PinnedSectionListView list = costs.findViewById(R.id.cost_detail_listview);
        PinnedSectionListView.PinnedSectionListAdapter sections = (PinnedSectionListView.PinnedSectionListAdapter) list.getAdapter();
        // Position 0 is a pinned section header and position 1 an ordinary row.
        assertTrue(sections.isItemViewTypePinned(sections.getItemViewType(0)));
        assertFalse(sections.isItemViewTypePinned(sections.getItemViewType(1)));
        // Tapping the total closes the cost list.
        costs.findViewById(R.id.total_cost).performClick();
        assertTrue(costs.isFinishing());

        // type 20, from the order detail: the order's own items
        detail.get().findViewById(R.id.order_cost_row).performClick();
        Activity items = follow();
        assertEquals(20, items.getIntent().getIntExtra("type", 0));
        waitFor(() -> screenText(items).contains("合计: ￥60"));
        assertTrue(screenText(items), screenText(items).contains("洗衣机\n×2\n￥60\n"));
        items.findViewById(R.id.total_cost).performClick();
        assertTrue(items.isFinishing());
    }

    /** The cost list shown again (its view made anew) loads its items again without repeating them. */
    @Test
    public void costListShownAgainDoesNotRepeatItsItems() throws Exception {
        String orderId = createOrder("13910100007", "12", 1, 2);
        // Type 23 launched directly, with only the order id.
        ModuleActivity costs = launch(ModuleActivity.class, new Intent().putExtra("type", 23).putExtra("order_id", orderId));
        waitFor(() -> screenText(costs).contains("合计: ￥60"));
        ListView list = costs.findViewById(R.id.cost_detail_listview);
        // Two entries: one section header and one item.
        assertEquals(2, list.getAdapter().getCount());

        Fragment shown = costs.getSupportFragmentManager().findFragmentById(R.id.container);
        // commitNow applies each step at once; detaching and attaching rebuilds the fragment's
        // view, which loads the items again.
        costs.getSupportFragmentManager().beginTransaction().detach(shown).commitNow();
        costs.getSupportFragmentManager().beginTransaction().attach(shown).commitNow();
        ListView again = costs.findViewById(R.id.cost_detail_listview);
        // The adapter present before the reload reply is kept, so the poll waits until it has been
        // replaced.
        Object beforeReply = again.getAdapter();
        waitFor(() -> again.getAdapter() != beforeReply);
        // After the reload the count is still 2, not 4.
        assertEquals(2, again.getAdapter().getCount());
        assertTrue(screenText(costs).contains("合计: ￥60"));
    }

    @Test
    public void aTypeOneCouponSetsTheAmountToPay() throws Exception {
        // Skill "71", transaction 7, one unit gives an order of ￥100.
        String orderId = createOrder("13910100005", "71", 7, 1);
        post("Coupon/getCouponsByCouponCode", "couponCode=AIR99");
        PayActivity pay = openPay(openDetail(orderId).get());
        assertTrue(screenText(pay), screenText(pay).contains("订单金额\n￥100\n"));
        // The coupon list is opened for transaction 7.
        pickCoupon(pay, "空调清洗一口价", 7);
        // The coupon sets the amount to pay to ￥99 rather than subtracting: 100 − 99 would leave
        // 1, yet 99 is shown.
        waitFor(() -> screenText(pay).contains("- ￥99\n实付金额\n￥99\n"));
    }

    @Test
    public void ratingTheMasterSendsTheReviewAndTogglesTheFavourite() throws Exception {
        String orderId = createOrder("13910100006", "11", 1, 1);
        // The order detail is parsed to get its master, which the rating screen takes as an extra.
        Order order = new Gson().fromJson(post("Order/getOrderDetail", "orderId=" + orderId), OrderDetail.class).result;
        ModuleActivity rating = launch(ModuleActivity.class, new Intent().putExtra("type", 19)
                .putExtra("master", order.master).putExtra("order_id", orderId).putExtra("price", 30));
        waitFor(() -> screenText(rating).contains("张师傅"));
        // The header shows the price, the master's name and his skills.
        assertTrue(screenText(rating), screenText(rating).contains("30\n张师傅\n电视机 洗衣机 冰箱 热水器 油烟机 \n"));

        // stars: 4 at first, never under 1, each whole star presets the text
        RatingBar stars = rating.findViewById(R.id.master_select_star);
        EditText content = rating.findViewById(R.id.assess_content);
        assertEquals(4f, stars.getRating(), 0);
        assertEquals("", content.getText().toString());
        // Setting 0 is lifted to one star, and the text is preset for one star.
        stars.setRating(0);
        assertEquals(1f, stars.getRating(), 0);
        assertEquals("服务很差，失望", content.getText().toString());
        stars.setRating(3);
        assertEquals("服务一般，马马虎虎", content.getText().toString());

        // the heart adds the master to the favourites, a second tap removes him
        View heart = rating.findViewById(R.id.master_collect);
        heart.performClick();
        // The favourite list is polled until it holds this master, matched by the fristName key.
        waitFor(() -> post("Master/getFavoriteList", "pageIndex=0").contains("\"fristName\":\"张\""));
        heart.performClick();
        // A second tap removes him, leaving the list with no entries.
        waitFor(() -> result(post("Master/getFavoriteList", "pageIndex=0")).get("totalCount").getAsInt() == 0);

        Refreshes refreshes = new Refreshes();
        // The subscriber is registered before submitting so the reload event sent on success is
        // counted.
        EventBus.getDefault().register(refreshes);
        // Surrounding spaces are trimmed before sending, as the stored content shows.
        content.setText("  修得很快 ");
        rating.findViewById(R.id.btn_assess).performClick();
        waitFor(rating::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(rating).getResultCode());
        // Exactly one reload event for a single successful review.
        assertEquals(1, refreshes.count);
        JsonObject review = newestReview();
        assertEquals("修得很快", review.get("content").getAsString());
        // Three stars are sent as rate 60.
        assertEquals(60, review.get("rate").getAsInt());
        // The server counts one review on the order.
        assertEquals(1, result(post("Order/getOrderDetail", "orderId=" + orderId)).get("reviewNum").getAsInt());
    }

    /** The other rating screen (AssessFragment), sent untouched, sends the 4 stars it shows. */
    @Test
    public void otherRatingScreenSendsTheFourStarsItShows() throws Exception {
        String orderId = createOrder("13910100008", "11", 1, 1);
        Order order = new Gson().fromJson(post("Order/getOrderDetail", "orderId=" + orderId), OrderDetail.class).result;
        // No type extra; the fragment is put in place by hand below.
        ModuleActivity rating = launch(ModuleActivity.class, new Intent()
                .putExtra("master", order.master).putExtra("order_id", orderId).putExtra("price", 30));
        // AssessFragment receives the intent's extras as its arguments, then replaces the
        // container at once.
        AssessFragment assess = AssessFragment.newInstance();
        assess.setArguments(rating.getIntent().getExtras());
        rating.getSupportFragmentManager().beginTransaction().replace(R.id.container, assess).commitNow();
        // It starts at four stars, like the type 19 screen.
        assertEquals(4f, ((RatingBar) rating.findViewById(R.id.master_select_star)).getRating(), 0);

        rating.findViewById(R.id.btn_assess).performClick();
        waitFor(rating::isFinishing);
        // Sent untouched, the four stars arrive as rate 80.
        assertEquals(80, newestReview().get("rate").getAsInt());
    }

    /** Counts the reload events (EventBus 2.4 delivers to public classes only). */
    public static class Refreshes {
        /**
         * Incremented on the posting thread; read only after the screen has finished.
         */
        int count;

        /**
         * EventBus 2 finds this handler by its onEvent name and the event's parameter type.
         */
        public void onEvent(RefreshCurrentPageEvent event) {
            count++;
        }
    }

    /** Opens the coupon list from the pay screen, picks the only coupon and hands it back. */
    private void pickCoupon(PayActivity pay, String title, int transactionId) throws Exception {
        // The coupon row opens the coupon list, which the checks below identify by its type and
        // caller extras.
        pay.findViewById(R.id.coupon).performClick();
        Activity coupons = follow();
        // Type 4, told it was called from the pay screen and given the order's transaction id
        // under the transcation_id key.
        assertEquals(4, coupons.getIntent().getIntExtra("type", 0));
        assertEquals("payactivity", coupons.getIntent().getStringExtra("call_activity"));
        assertEquals(transactionId, coupons.getIntent().getIntExtra("transcation_id", 0));
        // The coupon's title is awaited so the list is filled before its first row is picked.
        waitFor(() -> screenText(coupons).contains(title));
        ((ListView) coupons.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        // Picking a coupon finishes the list at once, with the choice in its result intent.
        assertTrue(coupons.isFinishing());
        // The list's result code and intent are handed to the pay screen, which recomputes the
        // amounts.
        shadowOf(pay).receiveResult(coupons.getIntent(), shadowOf(coupons).getResultCode(),
                shadowOf(coupons).getResultIntent());
    }

    /** The ticks of the four pay types, 1 = checked. */
    private static String ticks(PayActivity pay) {
        // Positions 1 to 4 hold the pay types; position 0 is not read.
        ListView list = pay.findViewById(R.id.pay_type_list);
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 4; i++) {
            // A fresh view is built for each position with no recycled view, so each tick reflects
            // the adapter's current state, not what is on screen.
            sb.append(list.getAdapter().getView(i, null, list).findViewById(R.id.pay_type_selected).getVisibility() == View.VISIBLE ? 1 : 0);
        }
        // One digit per pay type in list order, for example "0100" when the second is checked.
        return sb.toString();
    }

    /** Signs in, adds an address and creates the order as the submit screens send it; its numeric id. */
    private String createOrder(String phone, String skillId, int transactionId, int num) throws Exception {
        // Each test signs in with its own phone number.
        signIn(phone);
        // The new address becomes the account's only one, so the first entry in the list below is
        // it.
        post("AddressCard/addMyAddress", "nickName=Wang&contact=" + phone
                + "&address1=Renmin+Square&address2=No.1&mark=&gander=0&latitude=31.23&longitude=121.47");
        // The address id is read from the first entry of the address list.
        String addressId = result(post("AddressCard/getMyAddressList", "pageIndex=0"))
                .getAsJsonArray("addressList").get(0).getAsJsonObject().get("id").getAsString();
        // The order is created for a future start date with the given skill, transaction and unit
        // count; the reply's id is returned as a string.
        return result(post("Order/createOrder", "skillId=" + skillId + "&startDate=2030-01-01+10:00&transactionId="
                + transactionId + "&num=" + num + "&addressCardId=" + addressId)).get("id").getAsString();
    }

    /** The order detail as the order list opens it. */
    private ActivityController<ModuleActivity> openDetail(String orderId) throws Exception {
        // Type 16 with the order id; setup() runs the lifecycle through resume.
        ActivityController<ModuleActivity> detail = Robolectric.buildActivity(ModuleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModuleActivity.class)
                        .putExtra("type", 16).putExtra("order_id", orderId)).setup();
        // The pay button appears only once the order has loaded as payable.
        waitFor(() -> detail.get().findViewById(R.id.btn_pay).getVisibility() == View.VISIBLE);
        return detail;
    }

    private PayActivity openPay(Activity detail) throws Exception {
        // The pay button starts PayActivity, which follow() picks up.
        detail.findViewById(R.id.btn_pay).performClick();
        PayActivity pay = (PayActivity) follow();
        // Idling lets the pay screen finish its initial work before it is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        return pay;
    }

    /** The newest review of master 1, who serves every order here. */
    private JsonObject newestReview() throws Exception {
        // Page 0 of master 1's reviews; its first entry is the newest.
        return result(post("UserReview/getMasterUserReviews", "masterId=1&pageIndex=0"))
                .getAsJsonArray("userReviews").get(0).getAsJsonObject();
    }

    private static JsonObject result(String reply) {
        // Every reply here wraps its data in a "result" object.
        return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("result");
    }
}
