/*
 * A GridView that always reports its full content height, for use where an outer list does the
 * scrolling.
 */
package com.zenberel.fixboxclient.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that measures all its rows (no scrolling of its own), for use inside a list header.
 */
public class RepairGridView extends GridView {

    public RepairGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a huge size makes GridView measure every row and report their total
        // height; the shift keeps the size clear of the mode bits of a measure spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
