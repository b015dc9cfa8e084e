/*
 * Drives the ModuleActivity screens for favourite masters, master detail and the price list
 * through Robolectric, seeding server state with post calls before each launch and checking it
 * afterwards with further posts. Each test signs in with a different phone number. open adds the
 * screen type to the intent, launches, and drains the main looper. waitFor then polls until the
 * asynchronous replies have reached the views. swipeLeft feeds a synthetic touch sequence to a
 * list row to reveal its delete button.
 */
package com.zenberel.fixboxclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenberel.fixboxclient.bean.UserReview;
import com.zenberel.fixboxclient.ui.ModuleActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * Favourite masters (type 3), master detail (type 18) and the price list (type 2), opened the way
 * the app opens its ModuleActivity screens, against the backend stand-in.
 */
public class MasterScreensTest extends AppTestBase {

    @Test
    public void favouriteMastersAreListedAndADeletedOneGoes() throws Exception {
        signIn("13912000001");
        // Masters 1 and 3 are favourites before the screen opens, so its first load already lists
        // both names.
        post("Master/addFavoriteMaster", "id=1");
        post("Master/addFavoriteMaster", "id=3");
        Activity screen = open(ModuleActivity.FAVORITE__MASTER_ACTIVITY, new Intent());
        ListView list = (ListView) screen.findViewById(R.id.listview);
        waitFor(() -> screenText(list).contains("王师傅") && screenText(list).contains("张师傅"));

        // The swipe targets the first visible row; the asserts below show it is master 3, the id
        // that is gone from the server list afterwards.
        swipeLeft(list, list.getChildAt(0));
        View delete = list.getChildAt(0).findViewById(R.id.btn_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Deletion is awaited by its effect on the rows rather than by the toast, which is checked
        // once the list has changed.
        waitFor(() -> !screenText(list).contains("王师傅"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screenText(list).contains("张师傅"));
        // the row now in its place does not show a delete button it was never swiped for
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.btn_delete).getVisibility());
        assertFalse(post("Master/getFavoriteList", "pageIndex=0").contains("\"id\":3"));
    }

    @Test
    public void noFavouritesShowTheEmptyState() throws Exception {
        signIn("13912000002");
        Activity screen = open(ModuleActivity.FAVORITE__MASTER_ACTIVITY, new Intent());
        // The empty container appears only after the empty reply is handled, hence the poll
        // instead of a direct check.
        waitFor(() -> screen.findViewById(R.id.empty_container).getVisibility() == View.VISIBLE);
        // The exact text, title plus empty message, shows that no list row contributes any text.
        assertEquals("收藏的师傅\n暂无数据\n", screenText(screen));
    }

    @Test
    public void masterDetailShowsTheMasterPagesReviewsAndTogglesTheFavourite() throws Exception {
        signIn("13912000003");
        // Eleven reviews, one more than the first page of ten, so a second page exists to be
        // loaded later.
        for (int i = 1; i <= 11; i++) {
            post("UserReview/postUserReview", "masterId=4&rate=70&content=job12-review-" + i);
        }
        post("Master/addFavoriteMaster", "id=4");
        // The master id comes in as an extra; without it the screen closes, as
        // masterDetailWithoutAMasterCloses shows.
        Activity screen = open(ModuleActivity.MASTER_DETAIL, new Intent().putExtra(ModuleActivity.MASTER_ID, 4));
        ListView list = (ListView) screen.findViewById(R.id.listView);
        ImageView favourite = (ImageView) screen.findViewById(R.id.ll_menu_icon);
        // Both the favourite icon and the master's name must have arrived before the text is read.
        waitFor(() -> favourite.getDrawable() != null && screenText(screen).contains("赵师傅"));
        String text = screenText(screen);
        // The expected years are computed from the current year, so the assertion stays correct
        // whenever the test runs.
        int years = Calendar.getInstance().get(Calendar.YEAR) - 2014;
        for (String s : new String[] {"赵师傅", "(FX1004)", "维修接单23次", "0米", years + "年", "河南信阳",
                "空调清洗  空调移机  空调加氟  洗衣机  冰箱"}) {
            assertTrue(s + " in " + text, text.contains(s));
        }
        ViewGroup stars = (ViewGroup) screen.findViewById(R.id.master_star);
        // rate 70: 4 of 5 stars filled (the filled ones share one drawable)
        assertEquals(stars.getChildAt(0).getBackground(), stars.getChildAt(3).getBackground());
        assertTrue(stars.getChildAt(0).getBackground() != stars.getChildAt(4).getBackground());

        // header, the newest 10 reviews, footer; at the list's end the 11th comes
        assertEquals(12, list.getAdapter().getCount());
        // Selecting position 10 brings the list's end into view, which makes the screen request
        // the next page of reviews.
        list.setSelection(10);
        waitFor(() -> list.getAdapter().getCount() > 12);
        // Newest first: positions 1 to 10 hold reviews 11 down to 2, so position 11 is the oldest,
        // review 1.
        assertEquals("job12-review-1", ((UserReview) list.getAdapter().getItem(11)).content);

        TextView skills = (TextView) screen.findViewById(R.id.skill_title);
        skills.performClick();
        // The first click expands the skills to unlimited lines, and the second click collapses
        // them back to 3.
        assertEquals(Integer.MAX_VALUE, skills.getMaxLines());
        skills.performClick();
        assertEquals(3, skills.getMaxLines());

        // The heart starts filled because master 4 was added as a favourite before the screen
        // opened.
        assertEquals(R.drawable.ic_favorite_filled, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        screen.findViewById(R.id.ll_menu).performClick();
        // Each tap toggles the favourite on the server; the icon is awaited and the server list
        // checked after each toggle.
        waitFor(() -> shadowOf(favourite.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite_empty);
        assertFalse(post("Master/getFavoriteList", "pageIndex=0").contains("\"id\":4"));
        screen.findViewById(R.id.ll_menu).performClick();
        waitFor(() -> shadowOf(favourite.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite_filled);
        assertTrue(post("Master/getFavoriteList", "pageIndex=0").contains("\"id\":4"));
    }

    @Test
    public void masterDetailWithoutAMasterCloses() throws Exception {
        signIn("13912000004");
        // The intent carries no MASTER_ID, so the screen has no master to show.
        Activity screen = open(ModuleActivity.MASTER_DETAIL, new Intent());
        // The activity is already finishing right after launch, yet its views keep updating as
        // below.
        assertTrue(screen.isFinishing());
        // its requests are still answered (Volley holds later requests to the same address back
        // until an earlier one's reply has been delivered)
        waitFor(() -> "师傅不存在".equals(ShadowToast.getTextOfLatestToast())
                && screen.findViewById(R.id.content_container).getVisibility() == View.VISIBLE);
    }

    @Test
    public void priceListShowsEachServiceWithPriceAndUnit() throws Exception {
        signIn("13912000005");
        Activity screen = open(ModuleActivity.PRICE_LIST_ACTIVITY, new Intent());
        // One known row is awaited so the adapter is filled before its items are read.
        waitFor(() -> screenText(screen).contains("电视机  ￥30/次"));
        StringBuilder rows = new StringBuilder();
        // The price list is taken to be the first child of content_container.
        ListView prices = (ListView) ((ViewGroup) screen.findViewById(R.id.content_container)).getChildAt(0);
        for (int i = 0; i < prices.getAdapter().getCount(); i++) {
            // Each adapter item's string form is the row text, service name, price and unit, one
            // per line.
            rows.append(prices.getAdapter().getItem(i)).append('\n');
        }
        // The trailing newline makes the assertion match a whole row and not a prefix of a longer
        // one.
        assertTrue(rows.toString(), rows.toString().contains("空调移机  ￥200/台\n"));
        // the groups (level 0) are no services
        assertFalse(rows.toString(), rows.toString().contains("家用电器"));
    }

    private Activity open(int type, Intent intent) {
        // The screen type travels as the TYPE extra, added to the caller's intent.
        Activity screen = launch(ModuleActivity.class, intent.putExtra(ModuleActivity.TYPE, type));
        // Idling runs the work the launch posted to the main thread before the caller inspects the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** A finger moved leftwards across the row, as a user reveals its delete button. */
    private static void swipeLeft(ListView list, View row) {
        // All four events share one down time and event time t.
        long t = SystemClock.uptimeMillis();
        // y is the row's vertical middle in list coordinates, so the touch lands on that row.
        float y = row.getTop() + row.getHeight() / 2f;
        // The finger starts at 80% of the list width and moves left by 100 then 200 pixels; for a
        // width of 1000 that is x 800, 700, 600, lifting at 600.
        float x = list.getWidth() * 0.8f;
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 100},
                {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}}) {
            MotionEvent e = MotionEvent.obtain(t, t, step[0], x - step[1], y, 0);
            list.dispatchTouchEvent(e);
            e.recycle();
        }
    }
}
