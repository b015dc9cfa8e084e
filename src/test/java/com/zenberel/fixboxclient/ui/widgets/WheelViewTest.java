/*
 * Checks two things about WheelView. setCurrentItem and setViewAdapter must keep the current index
 * inside the adapter's range and report each change as old>new through OnWheelChangedListener. A
 * vertical drag of two rows must move the current item by two. The second part needs the wheel
 * attached and laid out, so that a row height can be taken from the measured height.
 */
package com.zenberel.fixboxclient.ui.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zenberel.fixboxclient.ui.widgets.timepick.OnWheelChangedListener;
import com.zenberel.fixboxclient.ui.widgets.timepick.TextWheelAdapter;
import com.zenberel.fixboxclient.ui.widgets.timepick.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    /** SelectTimeDateView puts a one-item minute list after index 1 was chosen, then asks for 1. */
    @Test
    public void currentItemStaysInRangeAndChangesAreReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WheelView wheel = new WheelView(activity, null);
        final ArrayList<String> changes = new ArrayList<>();
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                changes.add(oldValue + ">" + newValue);
            }
        });
        wheel.setViewAdapter(new TextWheelAdapter(activity, new ArrayList<>(Arrays.asList("00", "30"))));
        // Fires 0>1.
        wheel.setCurrentItem(1);
        // The new adapter has one item, so index 1 is out of range. The wheel is expected to fall
        // back to 0 and report 1>0.
        wheel.setViewAdapter(new TextWheelAdapter(activity, new ArrayList<>(Arrays.asList("30"))));
        assertEquals(0, wheel.getCurrentItem());
        // Asking for 1 again with one item must change nothing and fire no listener, as the list
        // of changes shows.
        wheel.setCurrentItem(1);
        assertEquals(0, wheel.getCurrentItem());
        assertEquals(Arrays.asList("0>1", "1>0"), changes);

        // Dragging up by two rows moves the current item down the list.
        wheel.setViewAdapter(new TextWheelAdapter(activity, new ArrayList<>(Arrays.asList("a", "b", "c", "d"))));
        activity.setContentView(wheel);
        wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, 300, wheel.getMeasuredHeight());
        // The test treats the measured height as five rows.
        int row = wheel.getMeasuredHeight() / 5;
        long t = SystemClock.uptimeMillis();
        float y = 3 * row;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        // Ten moves of row/5 each take the finger up two rows in all, delivered as a gradual
        // scroll rather than one jump.
        for (int i = 1; i <= 10; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, 100, y - i * row / 5f, 0));
        }
        // UP comes 2000 ms after DOWN at the last move's position, so it is a slow release with no
        // fling speed.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, y - 2 * row, 0));
        assertEquals(2, wheel.getCurrentItem());
        // The last change is 1>2, so the drag is reported one row at a time, first 0>1 and then
        // 1>2.
        assertEquals("1>2", changes.get(changes.size() - 1));
    }
}
