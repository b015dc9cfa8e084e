/*
 * Draws a row of dots sized from the screen density. ViewFlow pushes the current position and page
 * count through onSwitched, which stores them, asks for a new layout only when the count changes
 * and then redraws. onMeasure and onDraw both work from count and radius, so the measured size and
 * the drawn row stay in step.
 */
package com.zenberel.fixboxclient.ui.widgets.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page dots of a ViewFlow: one circle per page in a centred row, the current page's filled.
 */
public class CircleFlowIndicator extends View {

    private final float radius;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int current;

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        fillPaint.setColor(0xFFFFFFFF);
        strokePaint.setColor(0xFFFFFFFF);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
    }

    /** Called by the ViewFlow when its page or page count changes. */
    void onSwitched(int position, int pageCount) {
        // Only the page count affects the measured width, so a change of position alone needs just
        // a redraw, not a layout pass.
        if (pageCount != count) {
            count = pageCount;
            requestLayout();
        }
        current = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 5 pages at density 2 give radius 8, so the width is 5 * 8 * 4 = 160 px plus
        // padding and the height is 8 * 2 + 2 = 18 px plus padding.
        int width = (int) (count * radius * 4) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2 + 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each dot takes 4 radii: its diameter and the same again as spacing.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - count * radius * 4) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // Dot i is centred 2 radii into its 4-radius slot, so with radius 8 and left 0 the
            // centres fall at 16, 48 and 80. A current outside 0..count-1 leaves every dot
            // outlined.
            canvas.drawCircle(left + radius * (4 * i + 2), cy, radius, i == current ? fillPaint : strokePaint);
        }
    }
}
