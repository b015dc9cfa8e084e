/*
 * Looks at touches before the list does to detect a horizontal swipe on the row under the finger.
 * A down event records the row and the start point, and hides any shown delete button that is not
 * being touched. A move that passes the swipe test shows or hides that row's button, cancels the
 * list's own gesture, and marks the rest of the gesture as handled. At most one button is visible
 * at a time, tracked in mShownDelete, and any data change hides it.
 */
package com.zenberel.fixboxlib.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zenberel.fixboxlib.R;

/**
 * PullDownRefreshListView 加上行内删除：在一行上向左滑显示该行的 btn_delete，
 * 向右滑或任何不在该按钮上的触摸把它隐藏。行布局里 btn_delete 默认为 gone。
 */
public class PullDownRefreshSwipeListView extends PullDownRefreshListView {

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * Row view under the finger at the down event, or null over space with no position.
     */
    private View mDownRow;
    /**
     * The one delete button currently made visible, or null.
     */
    private View mShownDelete;
    /**
     * 本次手势已当作横滑处理，余下的事件不再交给列表
     */
    private boolean mSwiped;

    public PullDownRefreshSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mSwiped = false;
                mDownX = ev.getX();
                mDownY = ev.getY();
                // pointToPosition gives an adapter position, and subtracting the first visible
                // position gives the child index: position 14 with first visible 10 is child 4.
                // The footer has a position too, so this may be the footer row, which has no
                // btn_delete.
                int position = pointToPosition((int) mDownX, (int) mDownY);
                mDownRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                // A touch on the shown button itself leaves it visible so its click can go
                // through; any other touch hides it first.
                if (mShownDelete != null && !isOn(mShownDelete, ev)) {
                    showDelete(null);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                View delete = mDownRow == null ? null : mDownRow.findViewById(R.id.btn_delete);
                // Swipe test: horizontal travel beyond the touch slop and more than twice the
                // vertical travel. With slop 24 and dx -60, dy 20 passes while dy 35 fails since
                // 60 < 70. mSwiped lets it fire once per gesture.
                if (!mSwiped && delete != null && Math.abs(dx) > mTouchSlop
                        && Math.abs(dx) > 2 * Math.abs(ev.getY() - mDownY)) {
                    // Negative dx, a left swipe, shows this row's button and hides any other; a
                    // right swipe hides the shown one.
                    showDelete(dx < 0 ? delete : null);
                    mSwiped = true;
                    // 取消已开始的点击或滚动
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                break;
            default:
                break;
        }
        // Once swiped, every later event of the gesture, up included, is reported as handled
        // without reaching the list; the next down clears mSwiped.
        return mSwiped || super.dispatchTouchEvent(ev);
    }

    /**
     * 数据变了（如删掉了一行），行视图会换上别的数据，先把露出的删除按钮收起
     */
    @Override
    protected void handleDataChanged() {
        super.handleDataChanged();
        // Row views are reused for other positions, so a button left visible could show on the
        // wrong row.
        showDelete(null);
    }

    private void showDelete(View delete) {
        if (mShownDelete != null) {
            mShownDelete.setVisibility(GONE);
        }
        mShownDelete = delete;
        if (delete != null) {
            delete.setVisibility(VISIBLE);
        }
    }

    /**
     * Compares the view's on-screen location with the raw event position, both in screen
     * coordinates, so the list's own offset plays no part; a view that is not shown never matches.
     */
    private static boolean isOn(View view, MotionEvent ev) {
        int[] l = new int[2];
        view.getLocationOnScreen(l);
        return view.isShown() && ev.getRawX() >= l[0] && ev.getRawX() < l[0] + view.getWidth()
                && ev.getRawY() >= l[1] && ev.getRawY() < l[1] + view.getHeight();
    }
}
