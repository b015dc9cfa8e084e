/*
 * Shows one title per cleaning-type Skill, reusing each row's TextView through a ViewHolder kept
 * in the view's tag.
 */
package com.zenberel.fixboxclient.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenberel.fixboxclient.AppData;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.Skill;

import java.util.ArrayList;

/**
 * 清洁类型集合适配器
 */
public class CleanTypeAapter extends BaseAdapter {

    private ArrayList<Skill>mCleanList;

    public CleanTypeAapter(ArrayList<Skill> cleans){
        mCleanList = cleans;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked for a row in that case.
        return (mCleanList == null ? 0 : mCleanList.size());
    }

    @Override
    public Skill getItem(int position) {
        return (mCleanList == null ? null : mCleanList.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates only when no recycled view is offered; otherwise it reuses the holder cached in
        // the tag and avoids repeated findViewById calls.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(AppData.getContext()).inflate(R.layout.clean_type_list_item,parent,false);
            viewHolder.mTitle = (TextView)convertView.findViewById(R.id.clean_type_title);//标题

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        Skill clean = getItem(position);
        if(clean != null){
            viewHolder.mTitle.setText(clean.title);//标题
        }

        return convertView;
    }

    public class ViewHolder{
        public TextView mTitle;
    }
}
