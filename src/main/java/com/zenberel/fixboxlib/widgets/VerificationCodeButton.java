/*
 * A button that counts down once started. start saves the current text, disables the button and
 * runs a tick that shows the seconds left and reposts itself every second until the count is used
 * up, then restores the text and enables the button. mLoading keeps a second start from beginning
 * another countdown while one runs.
 */
package com.zenberel.fixboxlib.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Button;

import com.zenberel.fixboxlib.R;

/**
 * 获取验证码按钮：start() 后不可再点，倒计时显示剩余秒数，结束后恢复原来的文字
 */
public class VerificationCodeButton extends Button {

    private static final int COUNTDOWN_SECONDS = 60;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the view.
     */
    private final Handler mHandler = new Handler();
    private CharSequence mText;
    private int mSecondsLeft;
    private boolean mLoading;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Starting from 60, ticks show 60, 59 and so on down to 1; the 61st run, 60 seconds
            // after start, restores the text.
            if (mSecondsLeft > 0) {
                setText(getContext().getString(R.string.lib_code_countdown, mSecondsLeft));
                mSecondsLeft--;
                mHandler.postDelayed(this, 1000);
            } else {
                setText(mText);
                setEnabled(true);
                mLoading = false;
            }
        }
    };

    public VerificationCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        if (mLoading) {
            return;
        }
        mLoading = true;
        // Saved before any countdown text is set, so the restore shows the text from before start.
        mText = getText();
        setEnabled(false);
        mSecondsLeft = COUNTDOWN_SECONDS;
        mTick.run();
    }

    public boolean isLoading() {
        return mLoading;
    }
}
