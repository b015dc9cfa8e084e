package com.zenberel.fixboxclient.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.InviteFriendEntity;

import java.util.ArrayList;

/**
 * 邀请好友的分享平台: one cell (icon and label) per entry, in list order.
 */
public class InviteFriendAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<InviteFriendEntity> mInviteList;

    public InviteFriendAdapter(Context context, ArrayList<InviteFriendEntity> inviteList) {
        inflater = LayoutInflater.from(context);
        mInviteList = inviteList;
    }

    @Override
    public int getCount() {
        return mInviteList == null ? 0 : mInviteList.size();
    }

    @Override
    public InviteFriendEntity getItem(int position) {
        return mInviteList.get(position);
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
            convertView = inflater.inflate(R.layout.invite_friend_item, parent, false);
            holder.mIcon = (ImageView) convertView.findViewById(R.id.invite_icon);
            holder.mLabel = (TextView) convertView.findViewById(R.id.invite_label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        InviteFriendEntity entity = getItem(position);
        holder.mIcon.setImageResource(entity.ResourceID);
        holder.mLabel.setText(entity.Content);
        return convertView;
    }

    class ViewHolder {
        ImageView mIcon;
        TextView mLabel;
    }
}
