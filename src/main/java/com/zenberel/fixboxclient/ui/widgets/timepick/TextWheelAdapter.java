/*
 * Adapts a list of strings to the wheel: item text and item count come straight from the list, a
 * null list reads as zero items, and the current-item hook does nothing.
 */
package com.zenberel.fixboxclient.ui.widgets.timepick;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

public class TextWheelAdapter extends AbstractWheelTextAdapter {
    private ArrayList<String> mList;

    public TextWheelAdapter(Context context, ArrayList<String> list) {
        super(context);
        this.mList = list;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return mList != null ? mList.get(index) : null;
    }

    @Override
    public void onCurItem(int index, View convertView) {

    }

    @Override
    public int getItemsCount() {
        return mList != null ? mList.size() : 0;
    }

}
