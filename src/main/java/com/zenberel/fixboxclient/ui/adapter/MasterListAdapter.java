/*
 * Shows a list of masters with avatar, name, rating, skills, order count, distance and two badges.
 * getView reuses row views through a ViewHolder stored in each row's tag. It fills every field
 * from the Master at that position on each bind. There is no click handling, and the list is held
 * as given, so changes to it appear after notifyDataSetChanged.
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
import com.zenberel.fixboxclient.bean.MasterInfo;
import com.zenberel.fixboxclient.ui.widgets.RatingBar;
import com.zenberel.fixboxlib.utils.LogUtils;
import com.zenberel.fixboxlib.utils.StringUtils;

import java.util.ArrayList;

/**
 * MasterListAdapter.java是FixBox的列表ListView中的Adapter.
 */
public class MasterListAdapter extends BaseAdapter {
    private static final String TAG = LogUtils.makeLogTag(MasterListAdapter.class);

    /**
     * May be null, which getCount treats as an empty list. getItem and getView index it directly.
     */
    private ArrayList<MasterInfo.Master> masterList;

    public MasterListAdapter(ArrayList<MasterInfo.Master> masterList) {
        this.masterList = masterList;
    }
    @Override
    public int getCount() {
        return masterList == null ? 0 : masterList.size();
    }

    @Override
    public Object getItem(int position) {
        return masterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    //  数据对应的ViewHolder:提升ListView的效率
    public static class ViewHolder {
        public ImageView mAvatar;
        public TextView mName;
        public RatingBar mRatingStar;
        public TextView mOrderCount;
        public TextView mSkills;
        public TextView mDistance;
        public ImageView mLevel;
        public ImageView mIsFavorite;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        // Only new rows are inflated and looked up. Recycled rows restore their holder from the
        // tag, which is why setTag must follow the lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.master_list_item, parent, false);
            holder.mAvatar = (ImageView) convertView.findViewById(R.id.master_avatar);
            holder.mName = (TextView) convertView.findViewById(R.id.master_user_name);
            holder.mRatingStar = (RatingBar) convertView.findViewById(R.id.master_star);
            holder.mOrderCount = (TextView) convertView.findViewById(R.id.master_order_count);
            holder.mSkills = (TextView) convertView.findViewById(R.id.master_skills);
            holder.mDistance = (TextView) convertView.findViewById(R.id.master_distance);
            holder.mLevel = (ImageView) convertView.findViewById(R.id.master_level);
            holder.mIsFavorite = (ImageView) convertView.findViewById(R.id.master_is_favorite);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //  加载用户的头像
        Glide.with(AppData.getContext())
                .load(masterList.get(position).avatar.url)
                .centerCrop()
                .crossFade()
                .placeholder(R.drawable.ic_default_avatar)
                .into(holder.mAvatar);

        //  加载用户的姓名
        holder.mName.setText(masterList.get(position).firstName + "师傅");
        //  加载用户的星级
        holder.mRatingStar.setRating(StringUtils.getNumStar(masterList.get(position).rate));
        //  服务的项目
        if (masterList.get(position).skills != null) {
            final StringBuilder skillTitle = new StringBuilder();
            // Each title is followed by one space, so titles A and B become "A B " with a trailing
            // space.
            for (int i=0; i<masterList.get(position).skills.length; i++) {
                skillTitle.append(masterList.get(position).skills[i].title);
                skillTitle.append(" ");
            }
            holder.mSkills.setText(skillTitle.toString());
        } else {
            // Cleared so that a recycled row does not show the previous master's skills.
            holder.mSkills.setText("");
        }
        //  加载用户的订单数
        holder.mOrderCount.setText(AppData.getContext().getResources().getString(R.string.master_order_count,
                masterList.get(position).orderCount));
        //  加载用户和师傅的距离
        holder.mDistance.setText(StringUtils.convertDistance(masterList.get(position).distance) + "米");
        //  设置是否显示优秀师傅的精灵
        if (masterList.get(position).level == 10) {
            // The badge shows only for level exactly 10. Other levels hide it with INVISIBLE,
            // which keeps its space in the layout.
            holder.mLevel.setVisibility(View.VISIBLE);
        } else {
            holder.mLevel.setVisibility(View.INVISIBLE);
        }
        if (masterList.get(position).isFavorite) {
            // Every visibility is set in both branches because the recycled view may hold the last
            // master's state.
            holder.mIsFavorite.setVisibility(View.VISIBLE);
        } else {
            holder.mIsFavorite.setVisibility(View.INVISIBLE);
        }

        // The same view is returned whether it is new or recycled, and the ListView reuses it
        // later as convertView.
        return convertView;
    }
}
