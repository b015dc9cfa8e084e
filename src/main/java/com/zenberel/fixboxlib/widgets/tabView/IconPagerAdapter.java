/*
 * Supplies a drawable resource id for each page, together with the page count, to the icon tab
 * strip.
 */
package com.zenberel.fixboxlib.widgets.tabView;

/**
 * IconTabPageIndicator 所用的 PagerAdapter 提供每页的图标
 */
public interface IconPagerAdapter {

    int getIconResId(int index);

    int getCount();
}
