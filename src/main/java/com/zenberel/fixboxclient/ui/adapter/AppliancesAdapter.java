/*
 * Binds each Skill to a grid cell with the ViewHolder pattern: a new cell is inflated and its
 * views are cached in the tag, and a recycled cell reuses them. The selected state drives three
 * things together: the cell's selected background, which icon URL Glide loads and the name colour.
 * Toggling bSelected and calling notifyDataSetChanged therefore redraws all three.
 */
package com.zenberel.fixboxclient.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenberel.fixboxclient.AppData;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.Skill;
import com.zenberel.fixboxclient.service.Contants;

import java.util.ArrayList;

/**
 * 电器网格: one cell per skill of the caller's list (filled later, so kept by reference). A skill
 * with bSelected is highlighted; outside repair (transactionId 1) the cell also shows its price.
 */
public class AppliancesAdapter extends MyBaseAdapter<Skill> {
    /**
     * Fixed at construction; decides for every cell whether the price line is shown.
     */
    private int mTransactionId;

    public AppliancesAdapter(ArrayList<Skill> appliances, int transactionId) {
        super(AppData.getContext(), appliances);
        mTransactionId = transactionId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.appliances_list_item, parent, false);
            holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
            holder.mName = (TextView) convertView.findViewById(R.id.text);
            holder.mPrice = (TextView) convertView.findViewById(R.id.tv_price);
            // selector_normal is set once per inflated cell; setSelected below switches which
            // state of it is drawn.
            convertView.setBackgroundResource(R.drawable.selector_normal);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Skill skill = getItem(position);
        holder.mName.setText(skill.applianceTitle);
        if (mTransactionId != Contants.TRANSCATION_ID_REPAIR) {
            // Built from the currency sign, price, a slash and the unit; for example, price 50
            // with unit 次 gives ￥50/次.
            holder.mPrice.setText("￥" + skill.price + "/" + skill.unit);
            holder.mPrice.setVisibility(View.VISIBLE);
        }
        convertView.setSelected(skill.bSelected);
        Glide.with(AppData.getContext())
                .load(skill.bSelected ? skill.selectIcon : skill.defaultIcon)
                .centerCrop()
                .crossFade()
                .into(holder.mIcon);
        holder.mName.setTextColor(AppData.getContext().getResources()
                .getColor(skill.bSelected ? R.color.theme_link : R.color.body_text_1));
        return convertView;
    }

    class ViewHolder {
        ImageView mIcon;
        TextView mName;
        TextView mPrice;
    }
}
