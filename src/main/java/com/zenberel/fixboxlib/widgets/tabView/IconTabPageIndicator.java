/*
 * Builds one tab view per page from the pager's adapter and keeps the tab selection in step with
 * the pager. setViewPager registers the indicator as a page listener, rebuilds the tabs and
 * selects the current page. After that, a tap moves the pager, and the pager's onPageSelected
 * moves the selection, so both paths end in selectTab. The remaining scroll events are only passed
 * on to the optional listener.
 */
package com.zenberel.fixboxlib.widgets.tabView;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenberel.fixboxlib.R;

/**
 * 横排的 tab：每页一个，显示图标（state_selected 选择器）和 getPageTitle，当前页的 tab 为 selected。
 * 点 tab 换到该页；它是 ViewPager 的翻页监听器，把每个翻页事件转给 setOnPageChangeListener 给的监听器。
 */
public class IconTabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;

    public IconTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * pager 须已设好实现 IconPagerAdapter 的 adapter
     */
    public void setViewPager(ViewPager pager) {
        mViewPager = pager;
        pager.addOnPageChangeListener(this);
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // The cast throws ClassCastException if the adapter does not implement IconPagerAdapter; a
        // null adapter passes the cast and fails at getCount.
        IconPagerAdapter iconAdapter = (IconPagerAdapter) adapter;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < iconAdapter.getCount(); i++) {
            // attachToRoot is false, so the inflated TextView itself is returned and then added by
            // addView; the layout's root must be a TextView.
            TextView tab = (TextView) inflater.inflate(R.layout.lib_tab_item, this, false);
            tab.setText(adapter.getPageTitle(i));
            // The icon goes in the top slot, above the title, at its intrinsic size; a selector
            // drawable follows the tab's selected state.
            tab.setCompoundDrawablesWithIntrinsicBounds(0, iconAdapter.getIconResId(i), 0, 0);
            // Copied to a final local so each click listener keeps its own page index.
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the page changes this leads to onPageSelected, which updates the tabs,
                    // so the click does not select the tab itself.
                    mViewPager.setCurrentItem(index);
                }
            });
            addView(tab);
        }
        // Sets the first selection, because onPageSelected fires only on later page changes.
        selectTab(pager.getCurrentItem());
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Exactly one tab is selected when position is in range; a position out of range
            // clears all of them.
            getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
