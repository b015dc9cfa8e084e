/*
 * Shows a repair list of orders in which each row has a title, an optional description and a
 * quantity with plus and minus buttons. The buttons change the Order's num in place, update the
 * row's text and report the changed order to the PartNumChangeListener. That listener must be set
 * with setNumberChangeListener first; until then, taps do nothing. Rows for clean and install
 * transactions hide the description.
 */
package com.zenberel.fixboxclient.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenberel.fixboxclient.AppData;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.OrderInfos;
import com.zenberel.fixboxclient.listener.PartNumChangeListener;
import com.zenberel.fixboxclient.service.Contants;

import java.util.ArrayList;

/**
 * 维修清单Adapter
 */
public class RepairApplianceAdapter extends BaseAdapter {
    private ArrayList<OrderInfos.Order> mRepairList;
    /**
     * Null until setNumberChangeListener is called. Both quantity buttons check it before touching
     * the order.
     */
    private PartNumChangeListener listener;

    public RepairApplianceAdapter(ArrayList<OrderInfos.Order> list) {
        mRepairList = list;
    }

    @Override
    public int getCount() {
        return mRepairList == null ? 0 : mRepairList.size();
    }

    @Override
    public OrderInfos.Order getItem(int position) {
        // Returns null when no list was given, and getCount reports zero rows in that case.
        return mRepairList == null ? null : mRepairList.get(position);
    }


    public void setNumberChangeListener(PartNumChangeListener listener){
        this.listener = listener;
    }

    public class ViewHolder {
        public TextView mTitle;
        public TextView mContent;
        public TextView mNum;
        public LinearLayout mNumPlusView;
        public LinearLayout mNumReduceView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(AppData.getContext()).inflate(R.layout.repair_appliance_list_item, parent, false);
            holder.mTitle = (TextView) convertView.findViewById(R.id.title);
            holder.mContent = (TextView) convertView.findViewById(R.id.content);
            holder.mNum = (TextView) convertView.findViewById(R.id.num);
            holder.mNumPlusView = (LinearLayout) convertView.findViewById(R.id.num_plus);
            holder.mNumReduceView = (LinearLayout) convertView.findViewById(R.id.num_reduce);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final OrderInfos.Order item = getItem(position);
        // Click listeners are rebound on each getView so that a recycled row acts on its current
        // order rather than the one it was first built for.
        holder.mNumPlusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    item.num ++;
                    // The quantity text is set directly on this row, and no notifyDataSetChanged
                    // is called.
                    holder.mNum.setText(String.valueOf(item.num));
                    listener.onChange(item);
                }
            }
        });

        holder.mNumReduceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // Stops at zero. With num 1, one tap gives 0, and further taps return early
                    // and leave it at 0.
                    if (item.num < 1) return;
                    item.num --;
                    holder.mNum.setText(String.valueOf(item.num));
                    listener.onChange(item);
                }
            }
        });

        if (item != null) {
            holder.mTitle.setText(item.orderTitle);
            holder.mContent.setText(item.desc);
            holder.mNum.setText(""+item.num);
            // Clean and install orders hide their description with GONE, which removes its space.
            // Every other transaction shows it.
            if (item.transactionId == Contants.TRANSCATION_ID_CLEAN || item.transactionId == Contants.TRANSCATION_ID_INSTALL) {
                holder.mContent.setVisibility(View.GONE);
            } else {
                holder.mContent.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }
}
