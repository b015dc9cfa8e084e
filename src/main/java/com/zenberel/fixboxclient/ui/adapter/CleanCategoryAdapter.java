/*
 * Binds a list of Skill categories to a RecyclerView. Each row shows an icon, a name and, for
 * non-repair transactions, a price per unit. The Skill's status decides which icon Glide loads
 * (normal, selecting or selected) and which color the name takes. Clicks go to an optional
 * OnAppItemClickListener with the row view and its position. The listener is read at bind time, so
 * it must be set before rows are bound, or the rows rebound afterwards.
 */
package com.zenberel.fixboxclient.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenberel.fixboxclient.AppData;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.Skill;
import com.zenberel.fixboxclient.service.Contants;

import java.util.ArrayList;
import java.util.List;

public class CleanCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;

    /**
     * Never null after construction; a null list passed in becomes an empty one.
     */
    private List<Skill> listCategory;

    public OnAppItemClickListener appItemClickListener;
    /***
     * 添加数据全局监听事件
     * @param appItemClickListener
     */
    public void setOnAppItemClickListener(OnAppItemClickListener appItemClickListener){
        this.appItemClickListener = appItemClickListener;
    }

    /***
     * 获取数据源，填充适配器
     * @param context
     * @param list
     */
    public CleanCategoryAdapter(Context context,List<Skill> list){
        this.context = context;
        listCategory = list;
        if(listCategory == null){
            listCategory = new ArrayList<>();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return new AppItem(LayoutInflater.from(context).inflate(R.layout.appliances_list_item,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position){
        final AppItem appItem = (AppItem)holder;//类型转换
        appItem.setData(listCategory.get(position));
        // Clears any listener left from an earlier binding first, so a row keeps no old click
        // handler when no listener is registered.
        appItem.itemView.setOnClickListener(null);
        if(appItemClickListener != null){
            appItem.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time; it is not refreshed if items move
                    // without a rebind.
                    appItemClickListener.OnItemClick(appItem.itemView,position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return listCategory.size();
    }

    /***
     * 定义item中内部控件
     */
    class AppItem extends RecyclerView.ViewHolder{
        public ImageView mIcon;
        public TextView mName;
        public TextView mPrice;
        public View itemView;
        public AppItem(View itemView){
            super(itemView);
            this.itemView = itemView;
            mIcon = (ImageView) itemView.findViewById(R.id.icon);
            mName = (TextView) itemView.findViewById(R.id.text);
            mPrice = (TextView) itemView.findViewById(R.id.tv_price);

            itemView.setBackgroundResource(R.drawable.normal_list_background_selector);
        }

        public void setData(Skill category) {

            mName.setText(category.applianceTitle);
            // Repair transactions get no price text; others show, e.g., price 50 with unit "h" as
            // "￥50/h".
            if(category.transactionId != Contants.TRANSCATION_ID_REPAIR) {
                mPrice.setText("￥"+category.price+"/"+category.unit);
                mPrice.setVisibility(View.VISIBLE);
            }
            // A status other than these three leaves the icon and name color from the row's
            // previous binding.
            switch (category.status){
                case Skill.NORMAL:
                    Glide.with(AppData.getContext()).load(category.defaultIcon).centerCrop().crossFade().into(mIcon);
                    mName.setTextColor(context.getResources().getColor(R.color.body_text_1));
                    break;
                case Skill.SELECTING:
                    Glide.with(AppData.getContext()).load(category.selectIcon).centerCrop().crossFade().into(mIcon);
                    mName.setTextColor(context.getResources().getColor(R.color.theme_link));
                    break;
                case Skill.SELECTED:
                    Glide.with(AppData.getContext()).load(category.icon).centerCrop().crossFade().into(mIcon);
                    mName.setTextColor(context.getResources().getColor(R.color.theme_link));
                    break;
            }

        }

    }

    /***
     * 设置item中控件的监听类
     */
    public interface OnAppItemClickListener{
        public void OnItemClick(View view,int pos);
    }
}
