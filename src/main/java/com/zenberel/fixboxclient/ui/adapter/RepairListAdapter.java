/*
 * Binds each order of the caller's list to a row with the ViewHolder pattern. All five texts are
 * rewritten on each bind, so a recycled row shows only the current order.
 */
package com.zenberel.fixboxclient.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.OrderInfos;

import java.util.ArrayList;

/**
 * 我的订单列表: one row per order of the shared list (title, status, visit time, serial number,
 * price).
 */
public class RepairListAdapter extends MyBaseAdapter<OrderInfos.Order> {
    public RepairListAdapter(Context context, ArrayList<OrderInfos.Order> orders) {
        super(context, orders);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated only when there is no row to recycle; the holder stored in the tag saves
            // the five lookups afterwards.
            convertView = inflater.inflate(R.layout.repair_list_item, parent, false);
            holder.mTitle = (TextView) convertView.findViewById(R.id.order_title);
            holder.mStatus = (TextView) convertView.findViewById(R.id.order_status);
            holder.mTime = (TextView) convertView.findViewById(R.id.order_time);
            holder.mSerial = (TextView) convertView.findViewById(R.id.order_serial);
            holder.mPrice = (TextView) convertView.findViewById(R.id.order_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OrderInfos.Order order = getItem(position);
        holder.mTitle.setText(order.orderTitle);
        holder.mStatus.setText(order.statusDesc);
        // orderTime is shown as the server sent it, without formatting.
        holder.mTime.setText(order.orderTime);
        holder.mSerial.setText(order.orderId);
        // totalPrice is appended to the currency sign as is; for example, 120 shows ￥120.
        holder.mPrice.setText("￥" + order.totalPrice);
        return convertView;
    }

    class ViewHolder {
        TextView mTitle;
        TextView mStatus;
        TextView mTime;
        TextView mSerial;
        TextView mPrice;
    }
}
