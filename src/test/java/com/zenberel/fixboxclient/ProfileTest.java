/*
 * Robolectric tests of the profile side of the app: the profile page's phone number, unread badge
 * and entries, the settings screen, sending feedback, sharing an invite, and the coupon list, both
 * on the main pager and as a picker for the payment screen. Each test signs in through the
 * inherited helpers against SERVER, drives real views with clicks and taps, and then checks the
 * screen text, the toasts, or the intents the shadowed activity started. Screens that load over
 * the network are awaited with waitFor before their text is read. The feedback list held by SERVER
 * is read inside a block synchronized on SERVER.
 */
package com.zenberel.fixboxclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.zenberel.fixboxclient.bean.CouponInfo;
import com.zenberel.fixboxclient.bean.Order;
import com.zenberel.fixboxclient.ui.AboutActivity;
import com.zenberel.fixboxclient.ui.AgreementActivity;
import com.zenberel.fixboxclient.ui.MainActivity;
import com.zenberel.fixboxclient.ui.MessageCenterActivity;
import com.zenberel.fixboxclient.ui.ModuleActivity;
import com.zenberel.fixboxclient.ui.MoreSettingActivity;
import com.zenberel.fixboxclient.ui.PayActivity;
import com.zenberel.fixboxclient.utils.ShareController;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The unqualified calls used here (signIn, launch, waitFor, follow, post, screenText) and SERVER
 * all come from AppTestBase.
 */
public class ProfileTest extends AppTestBase {

    /**
     * The signed-in user's phone is shown, and its unread count of 2 appears both on the
     * message-center button's badge and on the menu badge. Each entry opens its own screen: five
     * of them open ModuleActivity with a "type" extra, and the rest open the message center, the
     * settings or the dialer.
     */
    @Test
    public void profileShowsPhoneAndUnreadCountAndOpensEveryEntry() throws Exception {
        signIn("13911000001");
        MainActivity main = launch(MainActivity.class, new Intent());
        // The profile views are filled only once the current user has been loaded, so nothing is
        // asserted before AppData has one.
        waitFor(() -> AppData.getmCurrentUser() != null);

        assertEquals("13911000001", text(main, R.id.user_phone_number));
        assertEquals("2", text(main.findViewById(R.id.btn_message_center), R.id.prompt));
        assertTrue(main.findViewById(R.id.menu_prompt).isShown());
        assertEquals("2", text(main, R.id.menu_prompt));

        // Empties the queue of started intents, so that each getNextStartedActivity below returns
        // the intent from the click just made and not one left over from launching.
        shadowOf(main).clearNextStartedActivities();
        int[] entries = {R.id.btn_my_order, R.id.btn_my_address, R.id.btn_coupon, R.id.btn_invite_more_friends, R.id.btn_feedback};
        // Runs parallel to entries: for example btn_coupon is entries[2] and must start
        // ModuleActivity with type 4.
        int[] types = {0, 1, 4, 5, 6};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            // getNextStartedActivity takes the intent off the queue, so the next click in the loop
            // is checked against its own intent.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(ModuleActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(types[i], next.getIntExtra("type", -1));
        }
        main.findViewById(R.id.btn_message_center).performClick();
        assertEquals(MessageCenterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btn_more_setting).performClick();
        assertEquals(MoreSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.call_custom_service).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the number filled in. It does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:40000-00000", dial.getDataString());
    }

    @Test
    public void settingsOpenAgreementAndAboutAndFindNoUpdate() throws Exception {
        MoreSettingActivity settings = launch(MoreSettingActivity.class, new Intent());
        settings.findViewById(R.id.btn_agreement).performClick();
        // Each settings button must start exactly the activity checked here. Check-update finds
        // nothing newer and only shows a toast.
        assertTrue(follow() instanceof AgreementActivity);
        settings.findViewById(R.id.btn_about).performClick();
        assertTrue(follow() instanceof AboutActivity);
        settings.findViewById(R.id.btn_check_update).performClick();
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Runs twice: once with a blank contact and once with a filled one. Each round makes one
     * empty-content attempt that sends nothing, then one real send.
     */
    @Test
    public void feedbackNeedsContentAndSendsContactOnlyWhenFilled() throws Exception {
        signIn("13911000002");
        // Reflection returns SERVER's own list, so requests sent later show up in it.
        List<JsonObject> received = ReflectionHelpers.getField(SERVER, "feedbacks");
        for (String contact : new String[] {" ", "wx:fixfan"}) {
            // Taking the size before the round lets the check below require exactly one new
            // request per round.
            int before = received.size();
            ModuleActivity screen = module(6);
            EditText content = (EditText) screen.findViewById(R.id.et_content);
            // Content that is only spaces counts as empty. The field shows an error and no request
            // is made.
            content.setText("  ");
            screen.findViewById(R.id.btn_send).performClick();
            assertEquals("请输入要反馈的内容!", content.getError().toString());

            // The padding is there to show that the server receives the trimmed text.
            content.setText(" 师傅很准时 ");
            ((EditText) screen.findViewById(R.id.et_contact)).setText(contact);
            screen.findViewById(R.id.btn_send).performClick();
            // The screen finishes itself once the send succeeds. The toast and the server check
            // are only valid after that.
            waitFor(screen::isFinishing);
            assertEquals("谢谢您的反馈!", ShadowToast.getTextOfLatestToast());
            synchronized (SERVER) {
                assertEquals(before + 1, received.size());
                JsonObject last = received.get(received.size() - 1);
                assertEquals("师傅很准时", last.get("content").getAsString());
                // The blank contact " " trims to empty and must arrive as JSON null. "wx:fixfan"
                // must arrive as a value.
                assertEquals(contact.trim().isEmpty(), last.get("contact").isJsonNull());
            }
        }
    }

    /**
     * Six grid cells each start a share intent, and the listener placed on the fragment's
     * ShareController hears each one with code 200.
     */
    @Test
    public void inviteSharesToEachPlatformAndTellsTheListener() throws Exception {
        ModuleActivity screen = module(5);
        // Registers a fake activity in each of these packages that accepts plain-text ACTION_SEND.
        // Without them the share intents would not resolve.
        String[] apps = {"com.tencent.mm", "com.sina.weibo", "com.tencent.mobileqq"};
        for (String app : apps) {
            resolve(app, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        }
        // The SMS cell uses ACTION_SENDTO with the smsto scheme, so its handler is registered with
        // that filter.
        IntentFilter sms = new IntentFilter(Intent.ACTION_SENDTO);
        sms.addDataScheme("smsto");
        resolve("com.android.mms", sms);

        Fragment invite = screen.getSupportFragmentManager().findFragmentById(R.id.container);
        List<SHARE_MEDIA> heard = new ArrayList<>();
        // Reflection reaches the fragment's controller so the test's own listener can replace its
        // callback.
        ShareController controller = ReflectionHelpers.getField(invite, "mShareController");
        controller.setCallbackListener(new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                assertEquals(200, eCode);
                heard.add(platform);
            }
        });

        AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.invite_friend_grid);
        assertEquals(6, grid.getCount());
        // Target packages for cells 0 to 4. Cells 0 and 1 share one package, and so do cells 3 and
        // 4. Cell 5 is the SMS cell, checked separately below.
        String[] packages = {"com.tencent.mm", "com.tencent.mm", "com.sina.weibo", "com.tencent.mobileqq", "com.tencent.mobileqq"};
        for (int i = 0; i < 6; i++) {
            tap(grid, i);
            Intent sent = shadowOf(screen).getNextStartedActivity();
            if (i < 5) {
                assertEquals(Intent.ACTION_SEND, sent.getAction());
                assertEquals(packages[i], sent.getPackage());
                assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("修一修app"));
            } else {
                assertEquals(Intent.ACTION_SENDTO, sent.getAction());
                assertEquals("smsto:", sent.getDataString());
                assertTrue(sent.getStringExtra("sms_body").startsWith("修一修app"));
            }
        }
        // One callback per cell, with SMS heard last, at index 5.
        assertEquals(6, heard.size());
        assertEquals(SHARE_MEDIA.SMS, heard.get(5));
    }

    /**
     * A user with no coupon sees the empty view and can still use the code box: an empty code
     * sends nothing, an unknown one shows the server's message, a known one shows the coupon.
     */
    @Test
    public void couponCodeBoxWorksFromTheEmptyState() throws Exception {
        // This user has no coupon, so the coupon page starts out in its empty state.
        signIn("13911000003");
        MainActivity main = launch(MainActivity.class, new Intent());
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        View box = main.findViewById(R.id.add_edit);
        waitFor(() -> screenText(main).contains("暂无优惠券"));
        assertTrue(box.isShown());
        // Walks up from the code box to the nearest ancestor that contains the empty view, which
        // is the page both views belong to.
        View page = box;
        while (page.findViewById(R.id.empty_container) == null) {
            page = (View) page.getParent();
        }
        View empty = page.findViewById(R.id.empty_container);
        Rect boxRect = new Rect();
        Rect emptyRect = new Rect();
        // getGlobalVisibleRect returns false while a view is not on screen, so the wait also
        // ensures both views are visible before their rectangles are compared.
        waitFor(() -> empty.getGlobalVisibleRect(emptyRect) && box.getGlobalVisibleRect(boxRect));
        assertFalse(Rect.intersects(boxRect, emptyRect));
        assertFalse(screenText(page).contains("加载中"));

        main.findViewById(R.id.add_button).performClick();
        // The pause gives any request that had been sent time to be answered, so the missing toast
        // shows that the empty code sent nothing.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowToast.showedToast("优惠码无效"));
        ((EditText) box).setText("NOSUCH");
        main.findViewById(R.id.add_button).performClick();
        waitFor(() -> ShadowToast.showedToast("优惠码无效"));

        ((EditText) box).setText("FIXBOX20");
        main.findViewById(R.id.add_button).performClick();
        waitFor(() -> screenText(main).contains("新人优惠券"));
        assertFalse(screenText(main).contains("暂无优惠券"));
        assertTrue(screenText(main).contains("￥20"));
        // Tapping a coupon on the main pager must not finish MainActivity. Only the picker opened
        // for a result returns its pick.
        tap((ListView) page.findViewById(R.id.listview), 0);
        assertFalse(main.isFinishing());
    }

    /**
     * Coupons opened from the payment screen are those of the order's kind; a used one is greyed;
     * a tap returns the coupon, which the payment screen takes off the price.
     */
    @Test
    public void couponListShowsStatesAndReturnsThePickToThePaymentScreen() throws Exception {
        // Sets up three claimed coupons, one of which is already used on a paid order, before the
        // payment screen opens.
        signIn("13911000004");
        for (String code : new String[] {"FIXBOX20", "REPAIR10", "AIR99"}) {
            post("Coupon/getCouponsByCouponCode", "couponCode=" + code);
        }
        // Pulls the serialId value out of the raw JSON reply. (?s) lets .* run across line breaks.
        String serial = post("Order/createOrder", "skillId=11&transactionId=1&startDate=2030-01-01+10:00:00")
                .replaceAll("(?s).*\"serialId\":\"([^\"]+)\".*", "$1");
        // Takes the first "id" after the title "新人优惠券" inside the same JSON object, since [^}]*?
        // stops at that object's closing brace.
        String coupon = post("Coupon/getMyCoupons", "pageIndex=0").replaceAll("(?s).*\"新人优惠券\"[^}]*?\"id\":(\\d+).*", "$1");
        // Paying with that coupon marks it as used, which makes it the greyed row below.
        post("PingppPay/pay", "order_no=" + serial + "&channel=alipay&amount=0&couponId=" + coupon);

        // transactionId 1 sets the kind of order. Only coupons of that kind are listed, so
        // "空调清洗一口价" must not appear.
        Order order = new Order();
        order.totalPrice = 100;
        order.transactionId = 1;
        PayActivity pay = launch(PayActivity.class, new Intent().putExtra("order", order));
        pay.findViewById(R.id.coupon).performClick();
        // Keeps the intent started for a result, so the picked coupon can later be delivered back
        // against it.
        Intent pick = shadowOf(pay).getNextStartedActivityForResult().intent;
        ModuleActivity coupons = (ModuleActivity) follow();
        ListView list = (ListView) coupons.findViewById(R.id.listview);
        // More than one row means the list has loaded past its placeholder state.
        waitFor(() -> list.getAdapter().getCount() > 1);

        String shown = screenText(coupons);
        assertTrue(shown, shown.contains("维修立减10元\n有效期至2099-12-31") && shown.contains("￥10")
                && shown.contains("新人优惠券") && shown.contains("￥20")
                && !shown.contains("空调清洗一口价") && !shown.contains("加载中"));
        // The row order is not fixed, so the used row is found by its title: used is 0 or 1, and 1
        // - used is the other row.
        int used = ((CouponInfo.Coupon) list.getAdapter().getItem(0)).title.equals("新人优惠券") ? 0 : 1;
        assertEquals(color(R.color.body_text_disabled), titleColor(list, used));
        assertEquals(color(R.color.theme_link), titleColor(list, 1 - used));

        tap(list, 1 - used);
        assertTrue(coupons.isFinishing());
        // The picker finishes with result code 6 and the chosen coupon as a serializable extra.
        assertEquals(6, shadowOf(coupons).getResultCode());
        Intent result = shadowOf(coupons).getResultIntent();
        assertEquals("维修立减10元", ((CouponInfo.Coupon) result.getSerializableExtra("coupon")).title);
        // Delivers the picker's result to the payment screen. It takes the coupon's 10 off the
        // price and shows "- ￥10".
        shadowOf(pay).receiveResult(pick, 6, result);
        assertTrue(screenText(pay), screenText(pay).contains("- ￥10"));
    }

    /**
     * Opens ModuleActivity for the given type and returns only once the fragment in its container
     * has built its view.
     */
    private ModuleActivity module(int type) throws Exception {
        ModuleActivity screen = launch(ModuleActivity.class, new Intent().putExtra("type", type));
        waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.container).getView() != null);
        return screen;
    }

    /**
     * Registers a fake activity named pkg + ".Share" with the given filter, so implicit intents
     * matching it resolve in the test.
     */
    private void resolve(String pkg, IntentFilter filter) {
        ComponentName share = new ComponentName(pkg, pkg + ".Share");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(share);
        // Implicit startActivity matches only filters that declare CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(share, filter);
        } catch (Exception e) {
            // Turns the checked exception into a test failure, so callers need not declare it.
            throw new AssertionError(e);
        }
    }

    /**
     * Builds a fresh row view from the adapter and clicks it, using the position as the id too.
     */
    private static void tap(AdapterView<?> list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
    }

    /**
     * Reads the text color of the coupon_type view in a newly built row at that position.
     */
    private static int titleColor(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.coupon_type)).getCurrentTextColor();
    }

    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
