/*
 * Implements the observer half of WheelViewAdapter with a DataSetObservable and leaves item count
 * and item views to subclasses. A wheel registers itself when it is given the adapter. A subclass
 * calls notifyDataChangedEvent after changing its data, so every registered wheel rebinds its
 * rows.
 */
package com.zenberel.fixboxclient.ui.widgets.timepick;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the wheel adapters: keeps the data set observers; empty wheel positions show nothing.
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {

    private final DataSetObservable mObservable = new DataSetObservable();

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // Null means empty positions get no view.
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }

    /** Tells the wheels showing this adapter that its items changed. */
    protected void notifyDataChangedEvent() {
        mObservable.notifyChanged();
    }
}
