/*
 * Detects the soft keyboard opening and closing by comparing, after every global layout pass, the
 * full height of the root view with the height of the window's visible frame. The constructor
 * registers the helper as a layout listener on the given view, so watching starts as soon as it is
 * built. Listeners are told only about changes of state, and each opened event carries the pixel
 * gap as the keyboard height.
 */
package com.zenberel.fixboxlib.utils.helper;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听软键盘的打开与关闭：每次布局后比较根视图高度和窗口可见区域的高度
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * 高度差超过它（dp）才算键盘打开，状态栏和导航栏都比它小
     */
    private static final int KEYBOARD_MIN_HEIGHT_DP = 150;

    private final List<SoftKeyboardStateListener> listeners = new ArrayList<>();
    private final View activityRootView;
    /**
     * Starts false, so the first layout with a large enough gap reports opened, and a layout with
     * a small gap reports nothing.
     */
    private boolean isSoftKeyboardOpened;

    public SoftKeyboardStateHelper(View activityRootView) {
        this.activityRootView = activityRootView;
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        activityRootView.getWindowVisibleDisplayFrame(r);
        int heightDiff = activityRootView.getRootView().getHeight() - r.height();
        // The threshold is in pixels: 150 dp times density, which is 450 px at density 3.0, so a
        // 120 px gap from the status bar still counts as closed.
        boolean opened = heightDiff > KEYBOARD_MIN_HEIGHT_DP * activityRootView.getResources().getDisplayMetrics().density;
        // Only a change of state reaches the listeners; repeated layouts in the same state stop
        // here.
        if (opened == isSoftKeyboardOpened) {
            return;
        }
        isSoftKeyboardOpened = opened;
        for (SoftKeyboardStateListener listener : listeners) {
            if (opened) {
                listener.onSoftKeyboardOpened(heightDiff);
            } else {
                listener.onSoftKeyboardClosed();
            }
        }
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }
}
