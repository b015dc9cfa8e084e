/*
 * Draws a copy of the current section row over the top of a ListView. After the normal children
 * are drawn, dispatchDraw searches backwards from the first visible position for a row whose view
 * type the adapter marks as pinned. It gets a view for that row from the adapter, measures it to
 * the content width and draws it clipped to the padding box. The offset loop lets the following
 * pinned row push the copy up. setAdapter drops the cached copy, so a new adapter never draws a
 * stale one.
 */
package com.zenberel.fixboxclient.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the section row of the items at the top drawn over them while they
 * scroll; the next section pushes it up. Section rows are the view types the adapter pins.
 */
public class PinnedSectionListView extends ListView {

    /** An adapter that tells which of its view types are pinned section rows. */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private PinnedSectionListAdapter mPinnedAdapter;
    /** The copy drawn at the top, its list position (-1 for none) and its view type. */
    private View mPinnedView;
    private int mPinnedPosition = -1;
    private int mPinnedType;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Any other adapter turns pinning off; dispatchDraw returns early while this is null.
        mPinnedAdapter = adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
        mPinnedView = null;
        mPinnedPosition = -1;
        super.setAdapter(adapter);
    }

    /** Positions count header rows, as the list's own (wrapped) adapter does. */
    private boolean isPinned(int position) {
        int type = getAdapter().getItemViewType(position);
        // Negative types, which ListView uses for header and footer rows, are never pinned.
        return type >= 0 && mPinnedAdapter.isItemViewTypePinned(type);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after super so the copy lies above the scrolled rows.
        super.dispatchDraw(canvas);
        if (mPinnedAdapter == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        int section = first;
        // The search can scan back to position 0 on every frame when sections are far apart.
        while (section >= 0 && !isPinned(section)) {
            section--;
        }
        // Nothing to pin above the first section, or the section row itself is fully in view.
        if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
            return;
        }
        int type = getAdapter().getItemViewType(section);
        // A new view is fetched only when the section changes; the old view is offered as
        // convertView only when its type matches, as the adapter contract requires.
        if (section != mPinnedPosition || mPinnedView == null) {
            mPinnedView = getAdapter().getView(section, type == mPinnedType ? mPinnedView : null, this);
            mPinnedPosition = section;
            mPinnedType = type;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The copy is remeasured after a layout request or a width change; its height is unbounded
        // so it keeps its natural height.
        if (mPinnedView.isLayoutRequested() || mPinnedView.getWidth() != width) {
            mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mPinnedView.layout(0, 0, width, mPinnedView.getMeasuredHeight());
        }
        // The next visible section row pushes the pinned one up.
        int offset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            if (isPinned(first + i)) {
                // Example: copy height 40 and next pinned row 25 px below the top padding give
                // offset -15, so the copy slides up 15 px; at 40 px or more below, min keeps the
                // offset 0.
                offset = Math.min(0, getChildAt(i).getTop() - getPaddingTop() - mPinnedView.getHeight());
                break;
            }
        }
        canvas.save();
        // The clip keeps the shifted copy out of the padding.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getHeight() - getPaddingBottom());
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        mPinnedView.draw(canvas);
        canvas.restore();
    }
}
