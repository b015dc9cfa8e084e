/*
 * Drives PickerView first with real touch events and then by replacing its data, and checks that
 * each selection reports the entry's value and label through onSelectListener. Entries are maps
 * with "value" and "label" keys, built by entry. The same List object is cleared and refilled
 * between the two phases, so the picker sees a shorter list through the same reference.
 */
package com.zenberel.fixboxclient.ui.widgets;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zenberel.fixboxclient.ui.widgets.date.PickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickerViewTest {

    /**
     * Builds one picker entry. The keys must be exactly "value" and "label".
     */
    private static HashMap<String, String> entry(String value, String label) {
        HashMap<String, String> map = new HashMap<>();
        map.put("value", value);
        map.put("label", label);
        return map;
    }

    /** DateView refills the same time list with fewer slots and re-selects at once. */
    @Test
    public void dragSelectsAndRefilledListIsSelectedInRange() {
        PickerView picker = new PickerView(RuntimeEnvironment.getApplication(), null);
        // Gives the picker a parent before it is measured and touched.
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(picker);
        // The second argument, 40, is the sizeMax from which the 80 px row height below is taken.
        picker.setTextStyle(20, 40, 0xFF888888, 0xFF000000);
        final List<String> selected = new ArrayList<>();
        picker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String value, String label) {
                selected.add(value + "/" + label);
            }
        });
        List<HashMap<String, String>> list = new ArrayList<>();
        list.add(entry("09:00:00", "09:00-11:00"));
        list.add(entry("11:00:00", "11:00-13:00"));
        list.add(entry("13:00:00", "13:00-15:00"));
        picker.setData(list);
        picker.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 300, 400);

        // Each row is 2 * sizeMax = 80 px: dragging up 170 px selects the third entry.
        long t = SystemClock.uptimeMillis();
        // The finger starts at y 300 and moves up to 215 and then 130, 170 px in all. At 80 px a
        // row that is 2.125 rows, so the drag should settle two rows on.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 300, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 215, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 150, 130, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 150, 130, 0));
        // Index 0 assumes that no callback fired before the drag ended.
        assertEquals("13:00:00/13:00-15:00", selected.get(0));

        list.clear();
        // The list now holds one entry, fewer than the index selected by the drag.
        list.add(entry("invalidvalue", "非工作时间"));
        picker.setData(list);
        // performSelect runs right after setData with no touch in between. It must report the only
        // entry, not an index left over from the old three-entry list.
        picker.performSelect();
        assertEquals("invalidvalue/非工作时间", selected.get(1));
    }
}
