/*
 * Lists coupons with their title, value and the date they are valid until. A coupon that is not
 * valid (validStatus other than 1) or already used (non-empty useDate) has its title and deadline
 * greyed out. Other coupons get theme colors, except clean-transaction coupons of type 1, which
 * keep the colors the recycled row had. The deadline is shown without its time part.
 */
package com.zenberel.fixboxclient.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenberel.fixboxclient.AppData;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.CouponInfo;
import com.zenberel.fixboxclient.service.Contants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CouponAdapter extends BaseAdapter {
    /**
     * The empty list set here is replaced by the constructor argument, which may be null; getCount
     * allows for that.
     */
    private ArrayList<CouponInfo.Coupon> coupons = new ArrayList<CouponInfo.Coupon>();

    public CouponAdapter(ArrayList<CouponInfo.Coupon> coupons) {
        this.coupons = coupons;
    }

    @Override
    public int getCount() {
        return coupons == null ? 0 : coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_list_item,parent,false);
            viewHolder.mType = (TextView)convertView.findViewById(R.id.coupon_type);
            viewHolder.mValue = (TextView)convertView.findViewById(R.id.coupon_value);
            viewHolder.mDeadline = (TextView)convertView.findViewById(R.id.coupon_deadline);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        CouponInfo.Coupon coupon = coupons.get(position);
        // A missing end date becomes an empty string, so the steps below need no null checks.
        String endDate = coupon.endDate == null ? "" : coupon.endDate;

        isExpired(endDate);
        //过期或者使用之后
        if(coupon.validStatus!=1 || (coupon.useDate!=null && !coupon.useDate.equals(""))){
            viewHolder.mType.setTextColor(AppData.getContext().getResources().getColor(R.color.body_text_disabled));
            viewHolder.mDeadline.setTextColor(AppData.getContext().getResources().getColor(R.color.body_text_disabled));
            viewHolder.mValue.setText("￥" + coupon.price);
        }else {
            // Among valid coupons, type 1 with the clean transaction ID skips this block, so those
            // rows keep the colors and value text of whatever coupon the view showed before.
            if(coupon.type != 1 || coupon.transactionId != Contants.TRANSCATION_ID_CLEAN) {
                viewHolder.mType.setText(coupon.title);
                viewHolder.mValue.setText("￥" + coupon.price);
                viewHolder.mType.setTextColor(AppData.getContext().getResources().getColor(R.color.theme_link));
                viewHolder.mDeadline.setTextColor(AppData.getContext().getResources().getColor(R.color.body_text_1));
            }

        }

        // Set for every row, so the title is correct even on paths that skip setting it above.
        viewHolder.mType.setText(coupon.title);
        // Only the part before the first space is shown; a date with no time part is shown whole.
        int pos =endDate.indexOf(" ");
        if (pos != -1) {
            endDate = endDate.substring(0,pos);
        }
        viewHolder.mDeadline.setText("有效期至"+endDate);


        return convertView;
    }

    /**
     * 判断优惠券是否过期
     */
    private boolean isExpired(String endDate){
        if(endDate==null || endDate.equals(""))
            return false;
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date endDateTemp = df.parse(endDate);
            long endTime = endDateTemp.getTime();
            Date currentDate = new Date();
            long currentTime = currentDate.getTime();
            // Equal times count as not expired; only a current time strictly later than the end
            // returns true.
            if(currentTime>endTime){
                return true;
            }else {
                return false;
            }

        }catch (Exception e){

        }
        return false;
    }

    private static class ViewHolder {
        public TextView mType;
        public TextView mValue;
        public TextView mDeadline;
    }
}
