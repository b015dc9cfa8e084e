/*
 * Shows the user's favorite masters in a ListView and lets each row remove its master from the
 * favorites. getView fills a recycled row from the Master at that position and binds a delete
 * button that sends a cancel request through RequestManager with the master's id. When the reply
 * arrives, the listener built by responseListener removes that same Master from the shared
 * masterList and calls notifyDataSetChanged, so getCount drops and the row goes away. The
 * constructor stores the caller's list by reference, so the caller's list shrinks too.
 */
package com.zenberel.fixboxclient.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.zenberel.fixboxclient.AppData;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.BaseInfo;
import com.zenberel.fixboxclient.bean.MasterInfo;
import com.zenberel.fixboxclient.service.FixBoxApi;
import com.zenberel.fixboxclient.service.GsonRequest;
import com.zenberel.fixboxclient.service.RequestManager;
import com.zenberel.fixboxclient.ui.widgets.RatingBar;
import com.zenberel.fixboxlib.utils.LogUtils;
import com.zenberel.fixboxlib.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * FavoriteMasterAdapter.java是FixBox的列表ListView中的收藏师傅Adapter.
 */
public class FavoriteMasterAdapter extends BaseAdapter {
    private static final String TAG = LogUtils.makeLogTag(FavoriteMasterAdapter.class);

    /**
     * Backing list given by the caller. It may be null, and getCount then reports zero rows, but
     * getItem and getView index it directly.
     */
    private ArrayList<MasterInfo.Master> masterList;

    public FavoriteMasterAdapter(ArrayList<MasterInfo.Master> masterList) {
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
        // The row id is just the position, so ids shift when a master is removed.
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
        public Button mDelete;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        // Inflation and the findViewById lookups happen only for a new row. A recycled row brings
        // its holder back through the tag set below.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.favorite_master_list_item, parent, false);
            holder.mAvatar = (ImageView) convertView.findViewById(R.id.master_avatar);
            holder.mName = (TextView) convertView.findViewById(R.id.master_user_name);
            holder.mRatingStar = (RatingBar) convertView.findViewById(R.id.master_star);
            holder.mOrderCount = (TextView) convertView.findViewById(R.id.master_order_count);
            holder.mSkills = (TextView) convertView.findViewById(R.id.master_skills);
            holder.mDistance = (TextView) convertView.findViewById(R.id.master_distance);
            holder.mLevel = (ImageView) convertView.findViewById(R.id.master_level);
            holder.mIsFavorite = (ImageView) convertView.findViewById(R.id.master_is_favorite);
            holder.mDelete = (Button) convertView.findViewById(R.id.btn_delete);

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
            // Skill titles are appended back to back with no separator, so titles A and B show as
            // AB.
            for (int i=0; i<masterList.get(position).skills.length; i++) {
                skillTitle.append(masterList.get(position).skills[i].title);
            }
            holder.mSkills.setText(skillTitle.toString());
        } else {
            // Cleared here so that a recycled row does not keep the previous master's skills.
            holder.mSkills.setText("");
        }
        //  加载用户的订单数
        holder.mOrderCount.setText(AppData.getContext().getResources().getString(R.string.master_order_count,
                masterList.get(position).orderCount));
        //  加载用户和师傅的距离
        holder.mDistance.setText(StringUtils.convertDistance(masterList.get(position).distance) + "米");
        //  设置是否显示优秀师傅的精灵
        if (masterList.get(position).level == 10) {
            // Only level exactly 10 shows the badge. INVISIBLE, rather than GONE, keeps the row
            // layout the same either way.
            holder.mLevel.setVisibility(View.VISIBLE);
        } else {
            holder.mLevel.setVisibility(View.INVISIBLE);
        }
        if (masterList.get(position).isFavorite) {
            holder.mIsFavorite.setVisibility(View.VISIBLE);
        } else {
            holder.mIsFavorite.setVisibility(View.INVISIBLE);
        }
        //  取消收藏
        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is replaced on every bind so that a recycled button acts on its
                // current row. The master is looked up by the bound position when the click
                // happens.
                HashMap<String, String> param = new HashMap<>();
                param.put("id", String.valueOf(masterList.get(position).id));

                // The response listener gets the Master object itself, so the later removal
                // matches by object equality rather than by position.
                GsonRequest<BaseInfo> gsonRequest = new GsonRequest<>(FixBoxApi.USER_CANCEL_FAVORITE_MASTER,
                        param, BaseInfo.class, responseListener(masterList.get(position)));
                // Nothing changes locally here. The row stays until the success listener runs.
                RequestManager.addRequest(gsonRequest);
            }
        });

        return convertView;
    }

    /**
     * Each delete gets its own listener: once the server confirms, it shows a toast and takes
     * that master out of masterList, so its row goes.
     */
    private Response.Listener<BaseInfo> responseListener(final MasterInfo.Master master) {
        // The master is captured as final so the anonymous listener can still refer to it when the
        // reply arrives later.
        return new Response.Listener<BaseInfo>() {
            @Override
            public void onResponse(BaseInfo response) {
                Toast.makeText(AppData.getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                masterList.remove(master);
                // Needed after the removal so the ListView re-queries getCount and rebinds its
                // rows. Without it, the list and the views would disagree.
                notifyDataSetChanged();
            }
        };
    }
}
