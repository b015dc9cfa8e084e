/*
 * Feeds a WheelView picker from a list of string maps. Each row is inflated from
 * layout_item_timepick and shows the map's "label" value. The current item's row is colored red
 * and the previous one is turned back to gray. getItem builds or reuses a row and stores a
 * ViewHolder in its tag, and onCurItem reads that tag back, so it needs a view whose tag holds a
 * ViewHolder.
 */
package com.zenberel.fixboxclient.base;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.ui.widgets.timepick.AbstractWheelAdapter;
import com.zenberel.fixboxclient.ui.widgets.timepick.OnWheelChangedListener;
import com.zenberel.fixboxclient.ui.widgets.timepick.WheelView;

import java.util.HashMap;
import java.util.List;

public class HashMapAdapter extends AbstractWheelAdapter {

	/**
	 * ViewHolder Object
	 */
	class ViewHolder {
		TextView text;
	}

	List<HashMap<String,String>> list;
	
	private LayoutInflater inflater;
	
	/**
	 * Text view of the row last highlighted, kept so it can be reset to gray when another item
	 * becomes current.
	 */
	private TextView animHolder;

	/**
	 * Starts at -1 so the first call to onCurItem, for any index 0 or above, counts as a change.
	 */
	private int curItem = -1;
	
	/**
	 * Attached to the wheel as a changing listener by the constructor.
	 */
	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
		}
	};
	
	public HashMapAdapter(Context activity,List<HashMap<String,String>> list,WheelView wv) {
		this.list = list;
		wv.addChangingListener(changedListener);
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public void onCurItem(int item, View convertView) {
		// Repeated calls for the same item skip the recoloring, so colors change only when the
		// current item moves.
		if(curItem != item){
			curItem = item;
			if(animHolder!=null)
				animHolder.setTextColor(Color.GRAY);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			animHolder = holder.text;
			animHolder.setTextColor(Color.RED);
		}
	}

	@Override
	public int getItemsCount() {
		// A null list counts as empty instead of throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent view.
            convertView = inflater.inflate(
            		R.layout.layout_item_timepick, null);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
        
        // Shows the "label" entry of the map at this index; a map without that key passes null to
        // setText.
        holder.text.setText(list.get(index).get("label"));
        
        return convertView;
	}
}
