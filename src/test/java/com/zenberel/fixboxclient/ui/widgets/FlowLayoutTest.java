/*
 * Checks FlowLayout's wrapping arithmetic with three 100×40 children, each with 20 px left and top
 * margins, in a layout 300 px wide.
 */
package com.zenberel.fixboxclient.ui.widgets;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    /** Tags that do not fit the width with their margins go on to the next row. */
    @Test
    public void childrenWrapToANewRowWithTheirMargins() {
        FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication(), null);
        for (int i = 0; i < 3; i++) {
            View tag = new View(RuntimeEnvironment.getApplication());
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(100, 40);
            params.setMargins(20, 20, 0, 0);
            tag.setLayoutParams(params);
            flow.addView(tag);
        }
        // Width is EXACTLY 300 and height only AT_MOST 1000, so the measured height must come from
        // the rows, not from the spec.
        flow.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        flow.layout(0, 0, 300, flow.getMeasuredHeight());

        // Each child takes 20 + 100 = 120 px across, so two fit in 240 px and the third wraps.
        // Each row is 20 + 40 = 60 px tall, so two rows make 120.
        assertEquals(120, flow.getMeasuredHeight());
        // Child 1 starts after child 0's 120 px plus its own 20 px margin, at 140.
        assertEquals(140, flow.getChildAt(1).getLeft());
        assertEquals(20, flow.getChildAt(1).getTop());
        assertEquals(20, flow.getChildAt(2).getLeft());
        // The second row starts at 60, and the child adds its 20 px top margin, giving 80.
        assertEquals(80, flow.getChildAt(2).getTop());
    }
}
