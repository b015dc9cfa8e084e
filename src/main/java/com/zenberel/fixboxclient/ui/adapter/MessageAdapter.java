/*
 * Renders Message rows with the ViewHolder pattern; every field is set on each bind, so a recycled
 * row carries nothing over from its previous message.
 */
package com.zenberel.fixboxclient.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.Message;

import java.util.ArrayList;

/**
 * 消息列表: title, subtitle (or the body when there is none) and send time. An unread message
 * (isRead 0) has a dot and a bold title.
 */
public class MessageAdapter extends MyBaseAdapter<Message> {
    public MessageAdapter(Context context, ArrayList<Message> messages) {
        super(context, messages);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.message_list_item, parent, false);
            // Kept as a plain View because only its visibility changes.
            holder.mUnread = convertView.findViewById(R.id.msg_unread);
            holder.mTitle = (TextView) convertView.findViewById(R.id.msg_title);
            holder.mContent = (TextView) convertView.findViewById(R.id.msg_content);
            holder.mTime = (TextView) convertView.findViewById(R.id.msg_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Message msg = getItem(position);
        // Any value other than 0 counts as read; for example, isRead 1 hides the dot and leaves
        // the title normal.
        boolean unread = msg.isRead == 0;
        // INVISIBLE rather than GONE keeps the dot's space, so the row layout does not shift
        // between read and unread rows.
        holder.mUnread.setVisibility(unread ? View.VISIBLE : View.INVISIBLE);
        holder.mTitle.setText(msg.title);
        holder.mTitle.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
        // TextUtils.isEmpty treats null and zero length alike, so either one falls back to body.
        holder.mContent.setText(TextUtils.isEmpty(msg.subTitle) ? msg.body : msg.subTitle);
        holder.mTime.setText(msg.sentTime);
        return convertView;
    }

    class ViewHolder {
        View mUnread;
        TextView mTitle;
        TextView mContent;
        TextView mTime;
    }
}
