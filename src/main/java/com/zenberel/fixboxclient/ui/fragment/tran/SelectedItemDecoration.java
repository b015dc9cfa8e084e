/*
 * Spaces grid cells in a RecyclerView by giving each a right gap of verDivider and a bottom gap of
 * horDivider. The exception is the adapter position set through setSelected, which gets no bottom
 * gap. onDraw paints nothing, so the gaps show what lies behind the items. drawStroke paints
 * coloured strips into those gaps, and drawSelected applies the same spacing as layout margins.
 */
package com.zenberel.fixboxclient.ui.fragment.tran;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SelectedItemDecoration extends RecyclerView.ItemDecoration {

    private int verDivider = 1;
    private int horDivider = 1;
    /**
     * Adapter position with no bottom gap; -1 matches no item.
     */
    private int selected = -1;

    private Drawable diverHor = new ColorDrawable(Color.GREEN);
    private Drawable diverVer = new ColorDrawable(Color.RED);

    /**
     * Uses one pixel size for both gaps.
     */
    public SelectedItemDecoration(Context context, int divider) {
        verDivider = horDivider = divider;
    }

    public SelectedItemDecoration(Context context, int verDivider, int horDivider) {
        this.verDivider = verDivider;
        this.horDivider = horDivider;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    }

    public void drawStroke(Canvas c, RecyclerView parent) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            // Paints a horDivider-high strip under each visible child and a verDivider-wide strip
            // to its right, matching the gaps from getItemOffsets.
            diverHor.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + horDivider);
            diverVer.setBounds(child.getRight(), child.getTop(), child.getRight() + verDivider, child.getBottom());
            diverHor.draw(c);
            diverVer.draw(c);
        }
    }

    public void drawSelected(RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // selected is an adapter position, as in getItemOffsets.
            params.setMargins(0, 0, verDivider, parent.getChildAdapterPosition(child) == selected ? 0 : horDivider);
            child.setLayoutParams(params);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With selected = 5, item 5 gets offsets (0, 0, verDivider, 0) and every other item keeps
        // a bottom gap of horDivider.
        outRect.set(0, 0, verDivider, parent.getChildAdapterPosition(view) == selected ? 0 : horDivider);
    }
}
