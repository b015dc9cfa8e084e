/*
 * An EditText that listens to its own clicks and focus changes, set up the same way by every
 * constructor through init. Each click schedules the soft keyboard to be forced open 10 ms later
 * through a Handler created on the clicking thread. Focus changes are received but cause no
 * action.
 */
package com.zenberel.fixboxlib.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class FocusEditText extends EditText implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Kept for the system-service lookup in the delayed Runnable that show posts.
     */
    private Context context;

    public FocusEditText(Context context) {
        super(context);
        init(context);
    }

    public FocusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FocusEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.setOnClickListener(this);
        this.setOnFocusChangeListener(this);
    }


    private void show() {
        // The 10 ms delay puts the keyboard request after the current click handling, in a later
        // message on the Handler's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //得到InputMethodManager的实例
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                //显示软键盘
                imm.showSoftInput(FocusEditText.this, InputMethodManager.SHOW_FORCED);
            }
        }, 10);
    }

    private void hide() {

    }

    @Override
    public void onClick(View v) {
        show();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }
}
