/*
 * Robolectric tests for two list adapters, built from beans made directly and driven the way a
 * ListView would call them, with no activity. CouponAdapter must rebind every field when a row
 * view is reused for another coupon. RepairTypeAdapter must treat a null child list as an empty
 * group.
 */
package com.zenberel.fixboxclient.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.CouponInfo;
import com.zenberel.fixboxclient.bean.Skill;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdapterRowsTest {

    /**
     * A used coupon bound on a row recycled from a valid one shows its own value.
     */
    @Test
    public void recycledCouponRowShowsItsOwnValue() {
        CouponInfo info = new CouponInfo();
        // Coupon is an inner class, so each instance is created through an outer CouponInfo.
        CouponInfo.Coupon valid = info.new Coupon();
        valid.validStatus = 1;
        valid.price = "10";
        valid.endDate = "2099-01-01 00:00:00";
        CouponInfo.Coupon used = info.new Coupon();
        used.validStatus = 1;
        // Only useDate sets this coupon apart from the first one; both have validStatus 1 and a
        // far-off endDate.
        used.useDate = "2016-01-01 10:00:00";
        used.price = "5";
        used.endDate = "2099-01-01 00:00:00";
        CouponAdapter adapter = new CouponAdapter(new ArrayList<>(Arrays.asList(valid, used)));
        ListView parent = new ListView(RuntimeEnvironment.getApplication());

        // Passing row 0's view as convertView for position 1 reproduces recycling, so the
        // assertion fails if the adapter keeps anything set for the first coupon.
        View row = adapter.getView(0, null, parent);
        row = adapter.getView(1, row, parent);

        // The expected text is the ￥ sign followed by this coupon's price, 5 and not 10.
        assertEquals("￥5", ((TextView) row.findViewById(R.id.coupon_value)).getText().toString());
    }

    /**
     * A group whose child list is null has no children; the others count theirs.
     */
    @Test
    public void repairTypeGroupWithNullChildrenHasNone() {
        Skill child = new Skill();
        child.title = "空调";
        ArrayList<ArrayList<Skill>> children = new ArrayList<>();
        // Group 0 gets a null entry, not an empty list.
        children.add(null);
        children.add(new ArrayList<>(Arrays.asList(child)));
        RepairTypeAdapter adapter = new RepairTypeAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList(new Skill(), new Skill())), children);

        assertEquals(0, adapter.getChildrenCount(0));
        assertEquals(1, adapter.getChildrenCount(1));
        // getChildView gets a null convertView, so the returned view is freshly built and must be
        // a TextView that carries the child's title.
        assertEquals("空调", ((TextView) adapter.getChildView(1, 0, true, null,
                new ListView(RuntimeEnvironment.getApplication()))).getText().toString());
    }
}
