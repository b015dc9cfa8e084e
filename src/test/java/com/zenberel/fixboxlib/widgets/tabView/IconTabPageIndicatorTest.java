/*
 * Checks IconTabPageIndicator wired to a ViewPager. It builds one tab per page with the page title
 * as text and marks the current tab selected. Clicking a tab switches the pager, and
 * onPageSelected is passed on to the listener set on the indicator. Adapter is a two-page
 * PagerAdapter that also implements IconPagerAdapter to give each tab an icon.
 */
package com.zenberel.fixboxlib.widgets.tabView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenberel.fixboxlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IconTabPageIndicatorTest {

    /**
     * Starts at -1 so that a missing callback can be told apart from page 0.
     */
    private int selected = -1;

    /**
     * Pages are empty Views added to and removed from the container directly, and getPageTitle
     * names them tab0 and tab1.
     */
    private static class Adapter extends PagerAdapter implements IconPagerAdapter {
        @Override
        public int getIconResId(int index) {
            // Only index 0 gets tab_index_selector; every other index gets tab_my_order_selector.
            return index == 0 ? R.drawable.tab_index_selector : R.drawable.tab_my_order_selector;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "tab" + position;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = new View(container.getContext());
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object is the View itself, so identity decides the match.
            return view == object;
        }
    }

    @Test
    public void tapSwitchesPageSelectsTabAndForwardsTheEvent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new Adapter());
        IconTabPageIndicator indicator = new IconTabPageIndicator(activity, null);
        // The pager takes the remaining height through weight 1, and the indicator sits below it.
        root.addView(pager, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(indicator);
        activity.setContentView(root);

        // The pager already has its adapter here, so the tabs can be built from its count and
        // titles.
        indicator.setViewPager(pager);
        // The listener is set on the indicator, not on the pager, and page changes reach it
        // through the indicator.
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected = position;
            }
        });
        // Two pages give two tab children.
        assertEquals(2, indicator.getChildCount());
        assertEquals("tab1", ((TextView) indicator.getChildAt(1)).getText().toString());
        // Page 0 is current at the start, so its tab is selected.
        assertTrue(indicator.getChildAt(0).isSelected());

        indicator.getChildAt(1).performClick();
        // Idling runs any work posted by the click before the pager is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, selected);
        assertTrue(indicator.getChildAt(1).isSelected());
        // Only one tab is selected at a time, so the old tab loses its selection.
        assertFalse(indicator.getChildAt(0).isSelected());
    }
}
