/*
 * Checks ViewFlow's auto-flow timer against Robolectric's paused main looper. After each timeSpan
 * of fake time the selected view moves on one page, and after the last page it returns to the
 * first. The ViewFlow and a CircleFlowIndicator share a FrameLayout set as a real activity's
 * content, so both are attached.
 */
package com.zenberel.fixboxclient.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenberel.fixboxclient.ui.widgets.viewflow.CircleFlowIndicator;
import com.zenberel.fixboxclient.ui.widgets.viewflow.ViewFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ViewFlowTest {

    /** The home banner moves on every timeSpan and goes from the last page back to the first. */
    @Test
    public void autoFlowFlipsEveryTimeSpanAndWraps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewFlow flow = new ViewFlow(activity, null);
        FrameLayout root = new FrameLayout(activity);
        // A fixed height of 200 px gives the flow a measurable size.
        root.addView(flow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        root.addView(new CircleFlowIndicator(activity, null));
        activity.setContentView(root);
        flow.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        // A side buffer of 3 matches the adapter's three pages.
        flow.setmSideBuffer(3);
        flow.setFlowIndicator((CircleFlowIndicator) root.getChildAt(1));
        // 4500 ms here matches the idleFor steps below, so changing one means changing the other.
        flow.setTimeSpan(4500);
        // Starting at index 0 makes the expected order b, c, then a.
        flow.setSelection(0);
        flow.startAutoFlowTimer();

        // Each idleFor runs the main-looper messages due within 4500 ms of fake time, which is one
        // timer tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertEquals("b", ((TextView) flow.getSelectedView()).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertEquals("c", ((TextView) flow.getSelectedView()).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        // On the third tick the flow goes from "c", the last of three pages, back to "a".
        assertEquals("a", ((TextView) flow.getSelectedView()).getText().toString());
    }
}
