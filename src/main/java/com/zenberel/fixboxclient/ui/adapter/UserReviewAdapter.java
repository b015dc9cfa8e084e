/*
 * Lists user reviews, one row each, showing a star rating, the review text and the creation date.
 * StringUtils formats the rating and date from the UserReview fields.
 */
package com.zenberel.fixboxclient.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.UserReview;
import com.zenberel.fixboxclient.ui.widgets.RatingBar;
import com.zenberel.fixboxlib.utils.StringUtils;

import java.util.ArrayList;

public class UserReviewAdapter extends BaseAdapter {

    /**
     * The constructor argument replaces this default list and may be null.
     */
    private ArrayList<UserReview> userReviews = new ArrayList<>();

    public UserReviewAdapter(ArrayList<UserReview> userReviews){
        this.userReviews = userReviews;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return userReviews == null ? 0 : userReviews.size();
    }

    @Override
    public Object getItem(int position) {
        return userReviews.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // On a recycled view, this holder is replaced by the one saved in the tag, so the views
        // found at inflation are reused.
        ViewHolder holder = new ViewHolder();
        if (convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_review_list_item,parent,false);
            holder.mRatingStar = (RatingBar) convertView.findViewById(R.id.review_star);
            holder.mReViewContent = (TextView) convertView.findViewById(R.id.review_content);
            holder.mCreateTime = (TextView) convertView.findViewById(R.id.review_create_time);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // StringUtils.getNumStar turns rate into a star count, and convertDate turns createDate
        // into display text. The review is fetched by position again for each field.
        holder.mRatingStar.setRating(StringUtils.getNumStar(userReviews.get(position).rate));
        holder.mReViewContent.setText(userReviews.get(position).content);
        holder.mCreateTime.setText(StringUtils.convertDate(userReviews.get(position).createDate));

        return convertView;
    }

    public static class ViewHolder {
        public RatingBar mRatingStar;
        public TextView mReViewContent;
        public TextView mCreateTime;
    }
}
