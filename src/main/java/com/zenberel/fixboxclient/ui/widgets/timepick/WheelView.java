/*
 * Scrolls a column of adapter-supplied views that it draws itself, without attaching them as
 * children. The position is held in currentItem and in scrollingOffset in pixels. doScroll adds a
 * drag distance to the offset and turns whole items of it into a new current item, clamped to the
 * adapter range. setCurrent announces the change, and buildItems rebinds the views near the new
 * item and reads the item height. A fling or release hands the offset to a Scroller, and
 * computeScroll feeds its steps back through doScroll until justify's snap brings the offset to
 * zero.
 */
package com.zenberel.fixboxclient.ui.widgets.timepick;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel showing VISIBLE_ITEMS rows of its adapter's item views, the current one in the
 * middle between two lines. Dragging or flinging scrolls it and it snaps to an item; the current
 * item always stays within the adapter's range.
 */
public class WheelView extends View {

    /**
     * Rows shown at once; the measured height is this many item heights.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int SNAP_DURATION = 200;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    /** How far the rows are moved down from their rest position, in pixels. */
    private int scrollingOffset;
    /**
     * Read from the current item's measured height in buildItems; it is zero until an item exists,
     * and doScroll ignores drags while it is.
     */
    private int itemHeight;
    /** Views of the rows around the current one, by item index. */
    private final SparseArray<View> items = new SparseArray<View>();
    /** Parent handed to the adapter when it builds item views; they are never attached. */
    private final FrameLayout itemParent;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    /**
     * Previous Scroller position; computeScroll passes only the difference to doScroll, so it
     * restarts at 0 with each fling or snap.
     */
    private int lastScrollY;
    /**
     * Marks a running fling, so that its end, and not the end of a snap, triggers justify.
     */
    private boolean flinging;
    private final Paint linePaint = new Paint();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Re-clamping first keeps currentItem valid if the count shrank, e.g. current 9 when
            // 10 items drop to 5 becomes 4 and listeners are told.
            setCurrent(currentItem);
            buildItems();
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemParent = new FrameLayout(context);
        scroller = new Scroller(context);
        linePaint.setColor(0xFFCCCCCC);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops any fling or snap so the finger takes over.
                scroller.forceFinished(true);
                flinging = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous position minus the current one, so the sign flip turns
                // a downward drag into a positive offset.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                flinging = true;
                // The fling starts at 0 with huge bounds; the real limits come from doScroll
                // clamping at the ends.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                invalidate();
                return true;
            }
        });
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /** Sets the adapter; a current item past its last item moves to the last one. */
    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            // Detaches from the previous adapter so its changes no longer reach this wheel.
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        // Cached views belong to the old adapter and must not be offered as convert views.
        items.clear();
        scroller.forceFinished(true);
        scrollingOffset = 0;
        setCurrent(currentItem);
        buildItems();
        // Width and item height may differ with the new adapter.
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Selects an item; the index is brought into the adapter's range. */
    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        scrollingOffset = 0;
        setCurrent(index);
        buildItems();
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /** Moves the current item to index (clamped) and tells the changing listeners. */
    private void setCurrent(int index) {
        int old = currentItem;
        // With no items min gives -1 and max raises it to 0, so currentItem is 0 even on an empty
        // wheel.
        currentItem = Math.max(0, Math.min(index, getItemsCount() - 1));
        if (old != currentItem) {
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
    }

    /** (Re)binds the views of the rows around the current item, reusing the views it had. */
    private void buildItems() {
        // half is 3 for five visible rows, one more than the rows shown on each side, so a row
        // scrolling in already has a view.
        int half = VISIBLE_ITEMS / 2 + 1;
        int first = Math.max(0, currentItem - half);
        int last = Math.min(getItemsCount() - 1, currentItem + half);
        // The clone keeps views by index while items is rebuilt; views whose index stays in range
        // are rebound in place, and the rest become convert views for new indexes.
        SparseArray<View> old = items.clone();
        List<View> spare = new ArrayList<View>();
        for (int k = 0; k < old.size(); k++) {
            if (old.keyAt(k) < first || old.keyAt(k) > last) {
                spare.add(old.valueAt(k));
            }
        }
        items.clear();
        for (int i = first; i <= last; i++) {
            View convert = old.get(i);
            if (convert == null && !spare.isEmpty()) {
                convert = spare.remove(spare.size() - 1);
            }
            // With no adapter the count is 0, last is -1 and this loop never runs.
            View item = viewAdapter.getItem(i, convert, itemParent);
            if (item.getLayoutParams() == null) {
                // onMeasure and onDraw measure every item, which needs layout params.
                item.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            items.put(i, item);
        }
        View current = items.get(currentItem);
        if (current != null) {
            current.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // All rows are taken to be as tall as the current item.
            itemHeight = current.getMeasuredHeight();
            // onCurItem lets the adapter restyle the centred view.
            viewAdapter.onCurItem(currentItem, current);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        for (int k = 0; k < items.size(); k++) {
            View item = items.valueAt(k);
            // Unspecified specs give each row its natural width; the widest one sets the wheel's
            // width.
            item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            width = Math.max(width, item.getMeasuredWidth());
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    /** Scrolls by dy pixels; each half item passed changes the current item, up to the ends. */
    private void doScroll(int dy) {
        int count = getItemsCount();
        if (count == 0 || itemHeight == 0) {
            return;
        }
        scrollingOffset += dy;
        // Example: itemHeight 50 at current 5 with offset 80 rounds 1.6 to 2, so the target is 3
        // and the offset becomes 80 - 100 = -20; dragging down moves to earlier items.
        int target = currentItem - Math.round((float) scrollingOffset / itemHeight);
        target = Math.max(0, Math.min(target, count - 1));
        scrollingOffset -= (currentItem - target) * itemHeight;
        // At either end any offset pushing past the edge is dropped and a fling is stopped, so the
        // wheel never overscrolls.
        if ((target == 0 && scrollingOffset > 0) || (target == count - 1 && scrollingOffset < 0)) {
            scrollingOffset = 0;
            scroller.forceFinished(true);
        }
        if (target != currentItem) {
            setCurrent(target);
            buildItems();
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Snaps on release only when no fling started; the end of a fling calls justify from
        // computeScroll.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            justify();
        }
        return true;
    }

    /** Starts the snap that brings the current item back to the middle. */
    private void justify() {
        if (scrollingOffset != 0) {
            lastScrollY = 0;
            // Scrolling by -scrollingOffset over SNAP_DURATION ms lets computeScroll move the
            // offset back to zero in steps.
            scroller.startScroll(0, 0, 0, -scrollingOffset, SNAP_DURATION);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            doScroll(y - lastScrollY);
            lastScrollY = y;
            // Keeps frames coming while the Scroller runs.
            postInvalidateOnAnimation();
        } else if (flinging) {
            flinging = false;
            // A fling can stop between items, so its end is followed by a snap.
            justify();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Top of the middle row; the two selection lines are drawn at it and one item height below
        // it.
        int centerTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - itemHeight) / 2;
        for (int k = 0; k < items.size(); k++) {
            View item = items.valueAt(k);
            // Exact specs give every row the full content width and the current item's height
            // before it is drawn.
            item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            item.layout(0, 0, width, itemHeight);
            canvas.save();
            // Example: itemHeight 50, centerTop 100 and offset 0 draw item currentItem + 1 at y
            // 150 and currentItem - 2 at y 0.
            canvas.translate(getPaddingLeft(), centerTop + (items.keyAt(k) - currentItem) * itemHeight + scrollingOffset);
            item.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
    }
}
