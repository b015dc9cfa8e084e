/*
 * Lists repair categories in an expandable list: the group titles and three child lists are read
 * from string-array resources into mGroup and mChild in onCreate, and the listeners are then
 * attached. Tapping a group leaves expand and collapse to the list. Tapping a child starts
 * OrderEditActivity with that child's string as the "ordertype" extra.
 */
package com.zenberel.fixboxclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ExpandableListView;

import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.ui.adapter.RepairTypeAdapter;

import java.util.ArrayList;

public class RepairTypeActivity extends BaseActivity {

    private RepairTypeAdapter mAdapter;
    private ExpandableListView elistView;
    private ArrayList<String> mGroup = new ArrayList<String>();
    /**
     * Indexed by group position, so entries must follow the group order of repair_type_group;
     * onCreate appends the kitchen, life and digital arrays in that order.
     */
    private ArrayList<ArrayList<String>> mChild = new ArrayList<ArrayList<String>>();
    private ExpandableListView.OnGroupClickListener mGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Returning false leaves the click unhandled, so the list does its default expand or
            // collapse of the group.
            return false;
        }
    };
    private ExpandableListView.OnChildClickListener mChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                    int childPosition, long id) {
            // Uses the positions the list reports as indexes; for example, group 2, child 0 gives
            // the first string of the digital array.
            String type = mChild.get(groupPosition).get(childPosition);
            Intent intent = new Intent(RepairTypeActivity.this, OrderEditActivity.class);
            intent.putExtra("ordertype", type);
            startActivity(intent);
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_type);
        elistView = (ExpandableListView) findViewById(R.id.el_repair_type);

        String[] group = getResources().getStringArray(R.array.repair_type_group);
        mGroup = toArrayList(group);

        String[] kitchenChild = getResources().getStringArray(R.array.repair_type_kitchen_child);
        String[] lifeChild = getResources().getStringArray(R.array.repair_type_life_child);
        String[] digitalChild = getResources().getStringArray(R.array.repair_type_digital_child);
        // The add order here decides which child list belongs to which group title.
        mChild.add(toArrayList(kitchenChild));
        mChild.add(toArrayList(lifeChild));
        mChild.add(toArrayList(digitalChild));

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        elistView.setAdapter(mAdapter);
        elistView.setOnGroupClickListener(mGroupClickListener);
        elistView.setOnChildClickListener(mChildClickListener);
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setDisplayShowTitleEnabled(true);
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel; for example, 3 dips at density
     * 1.5 gives 4.5 + 0.5 = 5, where plain truncation would give 4.
     */
    public int GetPixelFromDips(float dips) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale + 0.5f);
    }

    /**
     * Returns a new list in the array's order, and an empty list, never null, for a null or empty
     * array.
     */
    private ArrayList<String> toArrayList(String[] item) {
        ArrayList<String> result = new ArrayList<String>();
        if (item != null && item.length > 0) {
            for (String i : item) {
                result.add(i);
            }
        }
        return result;
    }
}
