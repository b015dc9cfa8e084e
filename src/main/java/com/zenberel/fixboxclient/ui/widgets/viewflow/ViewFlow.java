/*
 * Keeps as children only the pages within mSideBuffer of mCurrentScreen, each laid at x = position
 * * width, and shows one page by scrolling the whole view. setSelection jumps to a page and
 * snapToScreen animates through the Scroller, which computeScroll drains frame by frame; both call
 * loadPages and then notify the indicator. A touch move beyond the touch slop becomes a drag. On
 * release the next page is chosen by fling velocity, or else by which page covers most of the
 * view. The auto-flow runnable reposts itself until detach or a restart, and skips a step while a
 * drag is in progress.
 */
package com.zenberel.fixboxclient.ui.widgets.viewflow;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * A horizontal pager over an Adapter (the home banner). Pages are laid side by side and swiped by
 * touch; the pages within sideBuffer of the current one are kept loaded. After
 * startAutoFlowTimer() it moves to the next page every timeSpan ms, from the last back to the
 * first. Its indicator follows the current page.
 */
public class ViewFlow extends AdapterView<Adapter> {

    private static final int SNAP_DURATION = 500;

    private Adapter mAdapter;
    private int mSideBuffer = 1;
    private long mTimeSpan = 3000;
    private CircleFlowIndicator mIndicator;
    /** Adapter position of the page in view. */
    private int mCurrentScreen;
    /** Loaded page views by adapter position; page i lies at x = i * width. */
    private final SparseArray<View> mPages = new SparseArray<View>();
    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private float mLastMotionX;
    private boolean mDragging;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;

    private final Runnable mAutoFlow = new Runnable() {
        @Override
        public void run() {
            if (!mDragging && getCount() > 0) {
                // The modulo wraps the last page back to the first, so with 3 pages the sequence
                // is 0, 1, 2, 0.
                snapToScreen((mCurrentScreen + 1) % getCount());
            }
            // Reposts even when the step was skipped, so the timer keeps going until
            // startAutoFlowTimer or onDetachedFromWindow removes it.
            postDelayed(this, mTimeSpan);
        }
    };

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        // A release must be four times the platform's minimum fling velocity to turn a page; a
        // slower release snaps to the nearest page instead.
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        // The old pages came from the previous adapter, so they are dropped before setSelection(0)
        // loads fresh ones from the new adapter.
        removeAllViewsInLayout();
        mPages.clear();
        setSelection(0);
    }

    /** Number of pages kept loaded on each side of the current one. */
    public void setmSideBuffer(int sideBuffer) {
        mSideBuffer = sideBuffer;
        loadPages();
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        mIndicator = indicator;
        // Pushes the current state at once, so the indicator is right even if no page change
        // follows.
        mIndicator.onSwitched(mCurrentScreen, getCount());
    }

    public void setTimeSpan(long timeSpan) {
        mTimeSpan = timeSpan;
    }

    /** Flips to the next page every timeSpan ms from now on (restarts a running timer). */
    public void startAutoFlowTimer() {
        // Removing first keeps at most one pending runnable, so repeated calls do not make the
        // pages flip faster.
        removeCallbacks(mAutoFlow);
        postDelayed(mAutoFlow, mTimeSpan);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-reposting runnable so it does not keep running after the view leaves the
        // window.
        removeCallbacks(mAutoFlow);
        super.onDetachedFromWindow();
    }

    @Override
    public int getCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    @Override
    public View getSelectedView() {
        return mPages.get(mCurrentScreen);
    }

    /** Shows the page at position at once. */
    @Override
    public void setSelection(int position) {
        mScroller.forceFinished(true);
        // Clamps into 0..count-1, so position 7 with 5 pages becomes 4. With no pages, count-1 is
        // -1 and the outer max yields 0.
        mCurrentScreen = Math.max(0, Math.min(position, getCount() - 1));
        loadPages();
        // getWidth() is 0 before the first layout; onLayout then scrolls to mCurrentScreen * width
        // itself.
        scrollTo(mCurrentScreen * getWidth(), 0);
        if (mIndicator != null) {
            mIndicator.onSwitched(mCurrentScreen, getCount());
        }
    }

    /** Scrolls smoothly to the page at position and makes it current. */
    private void snapToScreen(int position) {
        mCurrentScreen = Math.max(0, Math.min(position, getCount() - 1));
        loadPages();
        // The distance is measured from where the view is now, so a release mid-drag animates on
        // from the finger's position. Example: page 2 at width 400 from scrollX 650 gives dx =
        // 150.
        int dx = mCurrentScreen * getWidth() - getScrollX();
        mScroller.startScroll(getScrollX(), 0, dx, 0, SNAP_DURATION);
        invalidate();
        if (mIndicator != null) {
            mIndicator.onSwitched(mCurrentScreen, getCount());
        }
    }

    /** Loads the pages within the side buffer of the current one and drops the others. */
    private void loadPages() {
        // Example: current 3 with buffer 1 keeps positions 2..4. The first loop walks backwards so
        // that removeAt does not shift the entries still to be visited.
        int first = mCurrentScreen - mSideBuffer;
        int last = mCurrentScreen + mSideBuffer;
        View recycled = null;
        for (int k = mPages.size() - 1; k >= 0; k--) {
            int position = mPages.keyAt(k);
            if (position < first || position > last) {
                // Only the last dropped view is kept, and it is offered to the adapter as
                // convertView for the first new page.
                recycled = mPages.valueAt(k);
                removeViewInLayout(recycled);
                mPages.removeAt(k);
            }
        }
        // The bounds are clamped to 0..count-1, so with no adapter or no pages the loop never runs
        // and mAdapter is never touched.
        for (int i = Math.max(0, first); i <= Math.min(getCount() - 1, last); i++) {
            if (mPages.get(i) == null) {
                View page = mAdapter.getView(i, recycled, this);
                // The recycled view is handed out only once, so two new pages never share one
                // view.
                recycled = null;
                mPages.put(i, page);
                // addViewInLayout with true does not request a layout for each child; the
                // requestLayout below covers all the changes at once.
                addViewInLayout(page, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the given width as its own whatever the mode and makes every page that wide. The
        // height is that of the tallest page, resolved against the parent's spec.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        for (int k = 0; k < mPages.size(); k++) {
            View page = mPages.valueAt(k);
            // Pages are placed by adapter position, not by child order, so page 5 at width 400
            // starts at x = 2000 whichever pages are loaded.
            int x = mPages.keyAt(k) * width;
            // Each page is measured again to the final size so it fills the view exactly, even
            // when onMeasure gave it another height.
            page.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            page.layout(x, 0, x + width, height);
        }
        // Skipped while an animation or a drag is running, so a resize re-aligns the view without
        // cutting a snap or a drag short.
        if (mScroller.isFinished() && !mDragging) {
            scrollTo(mCurrentScreen * width, 0);
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset answers false once the animation has ended, which stops the chain of
        // redraws.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The event is intercepted only once a move passes the slop; until then the page's own
        // children receive the touches, so taps still reach them.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(ev.getX());
                break;
        }
        // The down and the early moves are tracked here, because onTouchEvent only sees them after
        // the drag has been intercepted.
        trackVelocity(ev);
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false on an empty pager ignores the gesture, so the touch goes back to the
        // parent.
        if (getCount() == 0) {
            return false;
        }
        trackVelocity(ev);
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(x);
                if (mDragging) {
                    int maxScroll = (getCount() - 1) * getWidth();
                    // The scroll moves opposite to the finger: a move 30 px to the left adds 30 to
                    // scrollX. It is clamped to 0..(count-1)*width, so a drag cannot go past the
                    // first or the last page.
                    scrollTo(Math.max(0, Math.min(maxScroll, getScrollX() + (int) (mLastMotionX - x))), 0);
                    mLastMotionX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getXVelocity();
                // A positive x-velocity means the finger moved right, which brings in the previous
                // page.
                if (velocity > mMinFlingVelocity && mCurrentScreen > 0) {
                    snapToScreen(mCurrentScreen - 1);
                } else if (velocity < -mMinFlingVelocity && mCurrentScreen < getCount() - 1) {
                    snapToScreen(mCurrentScreen + 1);
                } else {
                    // Adding half a width rounds to the nearest page: at width 400, scrollX 650
                    // gives 850 / 400 = 2. The max(1, …) avoids a division by zero before layout.
                    snapToScreen((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()));
                }
                mDragging = false;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return true;
    }

    private void startDragIfMoved(float x) {
        // Once the slop is passed, mLastMotionX is reset to the current x so the page does not
        // jump by the slop distance.
        if (!mDragging && Math.abs(x - mLastMotionX) > mTouchSlop) {
            mDragging = true;
            mLastMotionX = x;
            // Keeps ancestors such as a scrolling list from taking over the rest of the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void trackVelocity(MotionEvent ev) {
        // One tracker lives from the first event until a release recycles it; a new down clears
        // any movements left over.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mVelocityTracker.clear();
        }
        mVelocityTracker.addMovement(ev);
    }
}
