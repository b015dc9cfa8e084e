/*
 * Lists the orders about to be submitted, one row each, bound through a cached ViewHolder; the
 * list belongs to the caller.
 */
package com.zenberel.fixboxclient.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenberel.fixboxclient.AppData;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.OrderInfos;

import java.util.ArrayList;

/**
 * 待提交的订单明细: title, description (hidden when empty), quantity and unit price of each order.
 */
public class RepairDetailAdapter extends MyBaseAdapter<OrderInfos.Order> {
    public RepairDetailAdapter(ArrayList<OrderInfos.Order> orders) {
        // Uses AppData's context, so it can be built without an activity at hand; rows are then
        // inflated with the application's theme rather than an activity's.
        super(AppData.getContext(), orders);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.repair_detail_item, parent, false);
            holder.mTitle = (TextView) convertView.findViewById(R.id.detail_title);
            holder.mDesc = (TextView) convertView.findViewById(R.id.detail_desc);
            holder.mNum = (TextView) convertView.findViewById(R.id.detail_num);
            holder.mPrice = (TextView) convertView.findViewById(R.id.detail_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OrderInfos.Order order = getItem(position);
        holder.mTitle.setText(order.orderTitle);
        holder.mDesc.setText(order.desc);
        // Visibility is set on every bind, so a recycled row that had a description hides it when
        // the next order has none.
        holder.mDesc.setVisibility(TextUtils.isEmpty(order.desc) ? View.GONE : View.VISIBLE);
        // For example, num 2 shows as ×2 and price 30 as ￥30.
        holder.mNum.setText("×" + order.num);
        holder.mPrice.setText("￥" + order.price);
        return convertView;
    }

    class ViewHolder {
        TextView mTitle;
        TextView mDesc;
        TextView mNum;
        TextView mPrice;
    }
}
