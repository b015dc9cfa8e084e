/*
 * Renders a price breakdown as one flat list in which each PriceItem is either a section header or
 * a cost line. Both kinds are drawn from the same row layout by showing one part and hiding the
 * other. getItemViewType reports the item's type, and isItemViewTypePinned marks the section type
 * as the pinned one.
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
import com.zenberel.fixboxclient.bean.PriceItem;
import com.zenberel.fixboxclient.ui.widgets.PinnedSectionListView;

import java.util.ArrayList;

public class PriceDetailAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{

    /**
     * The empty default is replaced by the constructor argument. getCount calls size() on it, so
     * it must not be null.
     */
    private ArrayList<PriceItem> mPriceItem = new ArrayList<>();

    public PriceDetailAdapter(ArrayList<PriceItem> priceItem) {
        this.mPriceItem = priceItem;
    }


    @Override
    public int getCount() {
        return mPriceItem.size();
    }

    @Override
    public PriceItem getItem(int position) {
        return mPriceItem != null ? mPriceItem.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public TextView mSection;
        public LinearLayout mItem;
        public TextView mItemTitle;
        public TextView mNum;
        public TextView mTotal;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            // Both the section text and the item block live in price_list_item, so one holder
            // serves both row types.
            convertView = LayoutInflater.from(AppData.getContext()).inflate(R.layout.price_list_item, parent, false);
            holder.mSection = (TextView) convertView.findViewById(R.id.section);
            holder.mItem = (LinearLayout) convertView.findViewById(R.id.item);
            holder.mItemTitle = (TextView) convertView.findViewById(R.id.cost_detail_item_title);
            holder.mNum = (TextView) convertView.findViewById(R.id.cost_detail_item_num);
            holder.mTotal = (TextView) convertView.findViewById(R.id.cost_detail_item_total_price);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final PriceItem item = getItem(position);
        if (item != null) {
            if (item.type == PriceItem.SECTION /* section的type 0:item 1:section */) {
                // Each branch sets both visibilities, because a recycled view may have shown the
                // other kind of row.
                holder.mSection.setVisibility(View.VISIBLE);
                holder.mItem.setVisibility(View.GONE);
                holder.mSection.setText(item.sectionTitle);
            } else if (item.type == PriceItem.ITEM /* item的type */) {
                holder.mItem.setVisibility(View.VISIBLE);
                holder.mSection.setVisibility(View.GONE);

                if (item.costItem != null) {
                    holder.mItemTitle.setText(item.costItem.title);

                    // Only cost type 3 shows a quantity, such as ×2. Types 1 and 2 hide it with
                    // INVISIBLE, which keeps its space.
                    if (item.costItem.type == 3) {
                        holder.mNum.setVisibility(View.VISIBLE);
                        holder.mNum.setText("×"+item.costItem.num);
                    } else if (item.costItem.type == 1 || item.costItem.type == 2) {
                        holder.mNum.setVisibility(View.INVISIBLE);
                    }

                    // The total is price times num, placed after the yuan sign. Price 30 and num 2
                    // put the product 60 after it.
                    holder.mTotal.setText("￥"+item.costItem.price*item.costItem.num);
                }
            }
        }

        return convertView;
    }
    /**
     * 有两个type
     * @return 2
     */
    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType can return. The two types are PriceItem.ITEM and
        // PriceItem.SECTION.
        return 2;
    }

    /**
     * 0:item 1:section
     * @param position item的位置
     * @return item的type
     */
    @Override
    public int getItemViewType(int position) {
        // The item's own type is passed through as the view type. ITEM is used when getItem
        // returns null.
        return getItem(position) != null ? mPriceItem.get(position).type : PriceItem.ITEM;
    }

    /**
     * 固定显示的item
     * @param viewType 1:section是固定的item
     * @return 是否为section
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only the section type is reported as pinned; cost rows are not.
        return viewType == PriceItem.SECTION;
    }
}
