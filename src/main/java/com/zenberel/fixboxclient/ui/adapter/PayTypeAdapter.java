/*
 * Lists payment methods, one row per PayType, and maps each type code to a fixed icon, name and
 * description. A selection mark is shown for any entry whose isCheck is set. The adapter never
 * changes isCheck or the list itself, so whoever changes them must refresh the list for the mark
 * to move.
 */
package com.zenberel.fixboxclient.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.PayType;

import java.util.ArrayList;

public class PayTypeAdapter extends BaseAdapter {
    /**
     * Built once from the context given to the constructor and used for every new row.
     */
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Must not be null, because getCount calls size() on it directly.
     */
    private ArrayList<PayType> mTypes;

    public PayTypeAdapter(Context context,ArrayList<PayType> types) {
        inflater = LayoutInflater.from(context);
        mContext = context;
        mTypes = types;
    }
    @Override
    public int getCount() {
        return mTypes.size();
    }

    @Override
    public PayType getItem(int position) {
        return mTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once per new row and kept in the holder stored as the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.pay_type_list_item, parent,false);
            holder.selectIV = (ImageView) convertView.findViewById(R.id.pay_type_selected);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.pay_type_icon);
            holder.name = (TextView) convertView.findViewById(R.id.pay_type_name);
            holder.desc = (TextView) convertView.findViewById(R.id.pay_type_desc);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PayType type = getItem(position);
        if(type != null){
            // Five type codes are handled: three for paying directly and two for having another
            // person pay. Each one sets the row's icon, title and description.
            if(type.type == PayType.PAY_TYPE_ZHIFUBAO){
                holder.typeIcon.setImageResource(R.drawable.ic_pay_type_zhifubao);
                holder.name.setText("支付宝支付");
                holder.desc.setText("推荐支付宝客户端用户使用");
            }else if(type.type == PayType.PAY_TYPE_WEIXIN){
                holder.typeIcon.setImageResource(R.drawable.ic_pay_type_weixin);
                holder.name.setText("微信支付");
                holder.desc.setText("推荐已安装微信的用户使用");
            }else if(type.type == PayType.PAY_TYPE_YINLIAN){
                holder.typeIcon.setImageResource(R.drawable.ic_pay_type_yinlian);
                holder.name.setText("银联支付");
                holder.desc.setText("支持信用卡储蓄卡,无需开通网银");
            }else if(type.type == PayType.PAY_TYPE_ZHIFUBAO_OTHER) {
                holder.typeIcon.setImageResource(R.drawable.ic_pay_type_zhifubao_other);
                holder.name.setText("支付宝代付");
                holder.desc.setText("请身边的人使用支付宝帮您代付");
            }else if(type.type == PayType.PAY_TYPE_WEIXIN_OTHER) {
                holder.typeIcon.setImageResource(R.drawable.ic_pay_type_weixin_other);
                holder.name.setText("微信代付");
                holder.desc.setText("请身边的人使用微信帮您代付");
            }
            // The mark is hidden with INVISIBLE, not GONE, so it keeps its space whether checked
            // or not.
            if(type.isCheck){
                holder.selectIV.setVisibility(View.VISIBLE);
            }else{
                holder.selectIV.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }
    class ViewHolder {
        private ImageView selectIV;
        private ImageView typeIcon;
        private TextView  name;
        private TextView desc;
    }
}
