/*
 * Checks when PullDownRefreshListView's footer asks for the next page. It must not ask while
 * loading, must ask once after going idle with the footer in view, and must not ask again after
 * setLoadingEnd. settle moves the paused main looper on by 100 ms so that posted layout and scroll
 * work runs.
 */
package com.zenberel.fixboxlib.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import com.zenberel.fixboxlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PullDownRefreshListViewTest {

    /**
     * Counts the onRefresh calls made to the listener.
     */
    private int refreshes;

    @Test
    public void idleFooterAtTheEndAsksForTheNextPageOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullDownRefreshListView list = (PullDownRefreshListView) LayoutInflater.from(activity)
                .inflate(R.layout.base_pull_down_refresh_list_view, null);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        list.setOnRefreshListener(new PullDownRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }
        });
        activity.setContentView(list);
        // 数据行从位置 0 开始
        assertEquals(0, list.getHeaderViewsCount());

        list.setLoading();
        settle();
        // A layout pass while the footer is in the loading state must not start a refresh.
        assertEquals(0, refreshes);

        list.setLoadingIdle();
        settle();
        // requestLayout forces a new layout pass, in which the footer after the two rows is in
        // view.
        list.requestLayout();
        settle();
        assertEquals(1, refreshes);

        list.setLoadingEnd();
        list.requestLayout();
        settle();
        // After setLoadingEnd the count stays at 1, even with the footer in view.
        assertEquals(1, refreshes);
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
