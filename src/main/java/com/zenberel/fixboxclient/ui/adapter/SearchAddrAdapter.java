/*
 * Binds Baidu map POI search results to a list, one row per result, showing its name above its
 * address.
 */
package com.zenberel.fixboxclient.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.zenberel.fixboxclient.R;

import java.util.List;

/**
 * 搜索出来的地址列表的适配器
 */
public class SearchAddrAdapter extends MyBaseAdapter<PoiInfo> {

    public SearchAddrAdapter(Context context, List<PoiInfo> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view brings its holder back from the tag, so the lookups by id run only once
        // per inflated row.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_addr_search, parent, false);
            viewHolder.addr = (TextView) convertView.findViewById(R.id.addr);
            viewHolder.detail = (TextView) convertView.findViewById(R.id.addr_detail);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PoiInfo poiInfo = getItem(position);
        // A null item leaves the row's texts as they were from its previous binding.
        if (poiInfo != null) {
            viewHolder.addr.setText(poiInfo.name);
            viewHolder.detail.setText(poiInfo.address);
        }

        return convertView;
    }

    class ViewHolder {
        TextView addr;
        TextView detail;
    }
}
