/*
 * Draws a scrolling column of labels and turns vertical drags into a selection. All position state
 * is in selected and offset. ACTION_MOVE adds the finger's travel to offset and moves selected by
 * one for every row passed beyond half a row, so offset stays within plus or minus half a row.
 * onDraw places each label by its distance from selected plus offset. On release a short animation
 * returns offset to 0, and the listener is told only if the selection differs from the one at
 * touch-down.
 */
package com.zenberel.fixboxclient.ui.widgets.date;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.List;

/**
 * A vertical picker of text entries, each a map with "value" and "label". The labels are drawn
 * one under another, the selected one in the middle, large and in the select colour; dragging
 * moves the selection, and on release the listener gets the newly selected value and label.
 */
public class PickerView extends View {

    public interface onSelectListener {
        void onSelect(String value, String label);
    }

    private static final String VALUE = "value";
    private static final String LABEL = "label";

    private List<HashMap<String, String>> data;
    private int selected;
    /** How far the labels are dragged down from their rest position, in pixels. */
    private float offset;
    private float lastY;
    /** The selection when the finger went down. */
    private int downSelected;
    /**
     * Pixel defaults used until setTextStyle replaces them.
     */
    private int sizeMin = 24, sizeMax = 40;
    private int colorOther = 0xFF888888, colorSelect = 0xFF000000;
    private onSelectListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator settle;

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Sets the entries and selects the first; the list may be the same one refilled. */
    public void setData(List<HashMap<String, String>> data) {
        this.data = data;
        // Selection and drag offset reset even when the same list instance is passed again.
        selected = 0;
        offset = 0;
        invalidate();
    }

    /** Text sizes in pixels of the other and the selected labels, and their colours. */
    public void setTextStyle(int sizeMin, int sizeMax, int colorOther, int colorSelect) {
        this.sizeMin = sizeMin;
        this.sizeMax = sizeMax;
        this.colorOther = colorOther;
        this.colorSelect = colorSelect;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    /** Tells the listener the selected entry now. */
    public void performSelect() {
        // Does nothing without a listener or entries, so calling it before setData has no effect.
        if (listener != null && data != null && !data.isEmpty()) {
            HashMap<String, String> entry = data.get(selected);
            listener.onSelect(entry.get(VALUE), entry.get(LABEL));
        }
    }

    private float itemHeight() {
        // The row pitch is twice the largest text size, e.g. 80 px for sizeMax 40.
        return sizeMax * 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || data.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running settle so it no longer overwrites offset.
                if (settle != null) {
                    settle.cancel();
                }
                lastY = event.getY();
                downSelected = selected;
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                float h = itemHeight();
                // Example with h 80: a drag of +100 px at selected 3 passes 40, so selected
                // becomes 2 and offset 20; dragging down shows earlier entries.
                while (offset > h / 2 && selected > 0) {
                    selected--;
                    offset -= h;
                }
                while (offset < -h / 2 && selected < data.size() - 1) {
                    selected++;
                    offset += h;
                }
                // At the first or last entry the loops stop, and the clamp keeps the labels from
                // moving more than half a row past the end.
                offset = Math.max(-h / 2, Math.min(h / 2, offset));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle = ValueAnimator.ofFloat(offset, 0);
                settle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        offset = (Float) animation.getAnimatedValue();
                        invalidate();
                    }
                });
                settle.setDuration(150).start();
                // The listener fires at once on release, while the settle animation is still
                // running.
                if (selected != downSelected) {
                    performSelect();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        for (int i = 0; i < data.size(); i++) {
            // Example: view height 400, h 80, selected 2, offset 0 puts entry 2 at y 200, entry 0
            // at 40 and entry 4 at 360.
            float y = centerY + (i - selected) * h + offset;
            // Labels more than a row outside the view are skipped.
            if (y < -h || y > getHeight() + h) {
                continue;
            }
            // The size shrinks from sizeMax in the middle to sizeMin one row away.
            float scale = Math.min(1f, Math.abs(y - centerY) / h);
            // A label half a row from the centre with sizes 24 and 40 gets 40 - 16 * 0.5 = 32.
            paint.setTextSize(sizeMax - (sizeMax - sizeMin) * scale);
            paint.setColor(i == selected ? colorSelect : colorOther);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Subtracting the midpoint of ascent and descent centres the glyphs on y instead of
            // using y as the baseline.
            canvas.drawText(data.get(i).get(LABEL), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }
}
