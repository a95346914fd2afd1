package com.qualazo.app.homepage.region.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel item view adapter
 */
public interface WheelViewAdapter {
	/**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this adapter via
     * registerDataSetObserver(DataSetObserver).
     * @param observer the object to unregister.
     */
    void unregisterDataSetObserver(DataSetObserver observer);
    
    /**
     * Get number of different items in this adapter.
     * @return count of items.
     */
    int getItemsCount();

    /**
     * Returns wheel item by index.
     * @param index the item index
     * @param convertView the old view to reuse if possible. 
     * 										Note: You should check that this view is non-null and of an 
     * 										appropriate type before using. If it is not possible to convert 
     * 										this view to display the correct item, you can just ignore it.
     * @param parent the parent that this view will eventually be attached to.
     * @return new initialized item view.
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Returns a view of 'no items' wheel item.
     * @param convertView the old view to reuse if possible. 
     * 										Note: You should check that this view is non-null and of an 
     * 										appropriate type before using. If it is not possible to convert 
     * 										this view to display the correct item, you can just ignore it.
     * @param parent the parent that this view will eventually be attached to.
     * @return new initialized empty-item view.
     */
    View getEmptyItem(View convertView, ViewGroup parent);
}
