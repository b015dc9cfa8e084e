/*
 * Binds InviteFriendEntity items to grid cells with the ViewHolder pattern, over the caller's own
 * list held by MyBaseAdapter.
 */
package com.zenberel.fixboxclient.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.InviteFriendEntity;

import java.util.ArrayList;

/**
 * 邀请好友的分享平台: one cell (icon and label) per entry, in list order.
 */
public class InviteFriendAdapter extends MyBaseAdapter<InviteFriendEntity> {
    public InviteFriendAdapter(Context context, ArrayList<InviteFriendEntity> inviteList) {
        super(context, inviteList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.invite_friend_item, parent, false);
            holder.mIcon = (ImageView) convertView.findViewById(R.id.invite_icon);
            holder.mLabel = (TextView) convertView.findViewById(R.id.invite_label);
            // The holder rides on the view's tag, so a recycled cell skips the two findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        InviteFriendEntity entity = getItem(position);
        // ResourceID must be a drawable resource id and Content the label text; both are set on
        // every bind, so a recycled cell never keeps the previous entry.
        holder.mIcon.setImageResource(entity.ResourceID);
        holder.mLabel.setText(entity.Content);
        return convertView;
    }

    class ViewHolder {
        ImageView mIcon;
        TextView mLabel;
    }
}
