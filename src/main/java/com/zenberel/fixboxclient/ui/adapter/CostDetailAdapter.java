/*
 * Lists the line items of a cost breakdown from a CostItem array. Each row shows a name, an
 * optional quantity and a line total, worked out as unit price times quantity. The item's type
 * code decides whether the quantity is shown.
 */
package com.zenberel.fixboxclient.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenberel.fixboxclient.AppData;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.CostItem;

/**
 * 费用明细集合适配器
 */
public class CostDetailAdapter extends BaseAdapter {

    private Context mContext;
    private CostItem[] mCostItems;

    public CostDetailAdapter(Context context, CostItem[] costItems){
        mContext = context;
        mCostItems = costItems;
    }

    @Override
    public int getCount() {
        // A null array gives zero rows.
        return (mCostItems == null ? 0 : mCostItems.length);
    }

    @Override
    public CostItem getItem(int position) {
        return (mCostItems == null ? null : mCostItems[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(AppData.getContext()).inflate(R.layout.cost_detail_item,parent,false);
            viewHolder.mTitle = (TextView)convertView.findViewById(R.id.cost_detail_item_title);//名称
            viewHolder.mNum = (TextView)convertView.findViewById(R.id.cost_detail_item_num);//数量
            viewHolder.mTotal = (TextView)convertView.findViewById(R.id.cost_detail_item_total_price);//总价

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        CostItem costItem = getItem(position);
        if(costItem != null){
            viewHolder.mTitle.setText(costItem.title);
            // Type 3 shows the quantity, e.g. num 2 as "×2". Types 1 and 2 hide it with INVISIBLE,
            // which keeps its space. Any other type leaves whatever visibility the recycled row
            // had.
            if(costItem.type == 3) {
                viewHolder.mNum.setVisibility(View.VISIBLE);
                viewHolder.mNum.setText("×"+costItem.num);
            }else if(costItem.type == 1 || costItem.type == 2){
                viewHolder.mNum.setVisibility(View.INVISIBLE);
            }

            // The total is computed here and turned into a string with no extra formatting, e.g.
            // price 30 and num 2 give "￥60".
            viewHolder.mTotal.setText("￥"+(costItem.price*costItem.num));
        }

        return convertView;
    }

    public class ViewHolder{
        public TextView mTitle;
        public TextView mNum;
        public TextView mTotal;
    }
}
