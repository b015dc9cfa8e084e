/*
 * Turns text into wheel item views. getItem reuses a TextView convert view or creates one, styles
 * it through configureTextView and sets the text from the subclass's getItemText. Subclasses
 * supply only the texts and the count; overriding configureTextView changes the look of every
 * item.
 */
package com.zenberel.fixboxclient.ui.widgets.timepick;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are one-line centred TextViews showing getItemText(index).
 */
public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {

    private static final int DEFAULT_TEXT_COLOR = 0xFF585858;
    private static final int DEFAULT_TEXT_SIZE = 18;

    private final Context context;
    /** Text size in sp. */
    private int textSize = DEFAULT_TEXT_SIZE;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /** Returns the text of the item at index. */
    protected abstract CharSequence getItemText(int index);

    public void setTextSize(int textSize) {
        // Applies to items bound after this call; no change event is raised.
        this.textSize = textSize;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Any convert view that is not a TextView is discarded.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Styling is reapplied on reuse, so a recycled view always matches the current size.
        configureTextView(view);
        view.setText(getItemText(index));
        return view;
    }

    /** Styles an item: colour, size, centred single line with some vertical room. */
    protected void configureTextView(TextView view) {
        view.setTextColor(DEFAULT_TEXT_COLOR);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        view.setGravity(Gravity.CENTER);
        view.setLines(1);
        // Vertical padding is half the text size scaled by density, e.g. 18 sp at density 2 gives
        // 18 px at top and bottom.
        int pad = (int) (textSize * context.getResources().getDisplayMetrics().density / 2);
        view.setPadding(0, pad, 0, pad);
    }
}
