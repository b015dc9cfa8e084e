/*
 * An EditText that shows a clear icon in its right compound drawable slot whenever it holds text,
 * and empties itself when a touch is released over that icon. The icon is loaded in the
 * constructor and refreshed after every text change, and the touch test uses the same drawable's
 * bounds.
 */
package com.zenberel.fixboxlib.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.zenberel.fixboxlib.R;

/**
 * 有文字时右侧显示清除图标，点图标清空
 */
public class DelEditText extends EditText {

    private Drawable mClear;

    public DelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mClear = ContextCompat.getDrawable(context, R.drawable.ic_delete);
        // Bounds must be set because setCompoundDrawables, unlike the intrinsic-bounds variant,
        // draws with the drawable's own bounds.
        mClear.setBounds(0, 0, mClear.getIntrinsicWidth(), mClear.getIntrinsicHeight());
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // 父类构造时也会调用，那时图标还没有载入
        if (mClear != null) {
            updateClearIcon();
        }
    }

    private void updateClearIcon() {
        Drawable[] d = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and swaps only the right slot, index 2.
        setCompoundDrawables(d[0], d[1], length() > 0 ? mClear : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit zone runs from width minus right padding minus icon width to the edge; width
        // 600, padding 20 and icon 48 give x >= 532. Only ACTION_UP is tested, so down and move
        // events still reach the EditText.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - mClear.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
