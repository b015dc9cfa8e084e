/*
 * Backs a checkbox list of malfunction tips, one row per SkillInputTips element. Each row's
 * checked state and text colour come from that element's bSelected flag. The array can be swapped
 * with notifyList, which also refreshes the view, or with setMalfunctionList, which does not.
 */
package com.zenberel.fixboxclient.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenberel.fixboxclient.AppData;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.SkillInputTips;

/**
 * 选择故障现象的适配器
 */
public class MalfunctionAdapter extends BaseAdapter {
    private SkillInputTips[] mMalfunctionList;

    public MalfunctionAdapter(SkillInputTips[] list) {
        mMalfunctionList = list;
    }

    public void notifyList(SkillInputTips[] list) {
        mMalfunctionList = list;
        // Refreshes so the ListView re-reads getCount and rebinds its rows against the new array.
        this.notifyDataSetChanged();
    }

    /**
     * 获取数据
     */
    public SkillInputTips[] getDataList() {
        return mMalfunctionList;
    }
    public void setMalfunctionList(SkillInputTips[] list) {
        // No notifyDataSetChanged is called here, so the caller must trigger a refresh before the
        // ListView sees the new array.
        mMalfunctionList = list;
    }

    @Override
    public int getCount() {
        return mMalfunctionList != null ? mMalfunctionList.length : 0;
    }

    @Override
    public SkillInputTips getItem(int position) {
        return mMalfunctionList != null ? mMalfunctionList[position] : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(AppData.getContext()).inflate(R.layout.malfunction_list_item, parent, false);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.text);
            viewHolder.select = (CheckBox) convertView.findViewById(R.id.select);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final SkillInputTips item = getItem(position);
        if (item != null) {
            viewHolder.textView.setText(item.content);
            // Both branches set the checkbox and the colour, because a recycled row carries the
            // previous item's state. Nothing in this adapter writes bSelected back.
            if (item.bSelected) {
                viewHolder.select.setChecked(true);
                viewHolder.textView.setTextColor(AppData.getContext().getResources().getColor(R.color.theme_link));
            } else {
                viewHolder.select.setChecked(false);
                viewHolder.textView.setTextColor(AppData.getContext().getResources().getColor(R.color.body_text_1));
            }
        }
        return convertView;
    }

    class ViewHolder {
        public TextView textView;
        public CheckBox select;
    }

}
