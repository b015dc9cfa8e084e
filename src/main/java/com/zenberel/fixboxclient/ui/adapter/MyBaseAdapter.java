/*
 * Supplies count, item and id for the list adapters from one shared List. A null list yields a
 * count of 0, and item ids are just positions, so they change when rows are inserted or removed.
 */
package com.zenberel.fixboxclient.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters over a List: keeps the caller's list (not a copy), so changes to it
 * show after notifyDataSetChanged. Subclasses write getView.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
    /**
     * Created from the context given at construction; subclasses inflate their rows with it.
     */
    protected LayoutInflater inflater;
    private List<T> data;

    public MyBaseAdapter(Context context, List<T> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
