/*
 * Feeds a list of skills used to filter masters. Each row shows a skill title and an icon that
 * Glide loads from the skill's icon value. Rows are recycled through a ViewHolder kept in the view
 * tag.
 */
package com.zenberel.fixboxclient.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenberel.fixboxclient.AppData;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.Skill;

import java.util.ArrayList;

public class MasterSkillFilterAdatper extends BaseAdapter {
    /**
     * The empty default is replaced by the constructor argument, which may be null. getCount then
     * reports zero rows.
     */
    private ArrayList<Skill> skills = new ArrayList<>();

    public MasterSkillFilterAdatper(ArrayList<Skill> skills) {
        this.skills = skills;
    }

    @Override
    public int getCount() {
        return skills == null ? 0 : skills.size();
    }

    @Override
    public Object getItem(int position) {
        return skills.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public ImageView mSkillIcon;
        public TextView mSkillTitle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated only when the ListView has none to reuse. Otherwise the holder
        // saved in the tag gives direct access to the row's views.
        if (convertView == null) {
            convertView = LayoutInflater.from(AppData.getContext()).inflate(R.layout.master_skill_filter_item,
                    parent, false);

            holder = new ViewHolder();
            holder.mSkillTitle = (TextView) convertView.findViewById(R.id.skill_title);
            holder.mSkillIcon = (ImageView) convertView.findViewById(R.id.skill_icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Title and icon are rebound on every call, since recycled rows hold the previous skill.
        holder.mSkillTitle.setText(skills.get(position).title);
        //  加载技能图标
        Glide.with(AppData.getContext())
                .load(skills.get(position).icon)
                .centerCrop()
                .crossFade()
                .into(holder.mSkillIcon);
        return convertView;
    }
}
