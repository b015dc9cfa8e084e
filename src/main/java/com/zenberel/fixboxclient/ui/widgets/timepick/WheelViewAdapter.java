package com.zenberel.fixboxclient.ui.widgets.timepick;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter interface for wheel
 * <p>The adapter methods will be invoked from UI thread.
 * The data should be prepared by constructor or by swapItems method. 
 */
@SuppressWarnings("ALL")
public interface WheelViewAdapter {
	/**
	 * Get a View that displays the item at the specified position.
	 * @param index The item number
	 * @param convertView the old view to reuse if possible. Note: You should check that this view is non-null and of an appropriate type before using. If it is not possible to convert this view to display the correct data, this method can create a new view.
	 * @param parent
	 * @return the wheel item view
	 */
	public View getItem(int index, View convertView, ViewGroup parent);
	/**
	 * Called with the current item and its view.
	 * @param index The item number
	 * @param convertView the old view to reuse if possible. Note: You should check that this view is non-null and of an appropriate type before using. If it is not possible to convert this view to display the correct data, this method can create a new view.
	 */
	public void onCurItem(int index, View convertView);
	
    /**
     * Gets total number of items in the adapter
     * @return the items count
     */
    int getItemsCount();
    
    /**
     * Get a View that displays an empty wheel position in instance of TextView.
     * 
     * @param convertView
     *            the old view to reuse if possible. Note: You should check that
     *            this view is non-null and of an appropriate type before using.
     *            If it is not possible to convert this view to display the
     *            correct data, this method can create a new view.
     * 
     * @return the wheel item view
     */
    public View getEmptyItem(View convertView, ViewGroup parent);
    
    /**
     * Register an observer that is called when changes happen to the data used
     * by this adapter.
     * 
     * @param observer
     *            the object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * Unregister an observer that is called when changes happen to the data
     * used by this adapter.
     * 
     * @param observer
     *            the object to unregister.
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
