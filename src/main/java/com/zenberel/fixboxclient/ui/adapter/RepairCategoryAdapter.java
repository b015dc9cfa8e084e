/*
 * Feeds a RecyclerView of repair categories in which every row shows an appliance card except the
 * one at malIndex, which shows a grid of that category's malfunction tips. Callers push new data
 * and the expanded position through notifyList. getItemViewType turns malIndex into a row type,
 * and onBindViewHolder fills the matching holder and wires its clicks. Card taps go to
 * OnAppItemClickListener with the row position. Grid taps go to OnMalItemClickListener with both
 * the row position and the tip position.
 */
package com.zenberel.fixboxclient.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenberel.fixboxclient.AppData;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.Skill;
import com.zenberel.fixboxclient.bean.SkillInputTips;

import java.util.ArrayList;
import java.util.List;

public class RepairCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    public static final int MAL = 1;
    public static final int APP = 0;

    private List<Skill> listCategory;
    private Context context;
    /**
     * Position of the row drawn as the malfunction grid. The value -1 matches no position, so at
     * -1 every row is an appliance card.
     */
    private int malIndex = -1;

    public OnAppItemClickListener appItemClickListener;
    public OnMalItemClickListener malItemClickListener;

    public void setOnAppItemClickListener(OnAppItemClickListener appItemClickListener) {
        this.appItemClickListener = appItemClickListener;
    }

    public void setOnMalItemClickListener(OnMalItemClickListener malItemClickListener) {
        this.malItemClickListener = malItemClickListener;
    }

    public interface OnAppItemClickListener {
        public void OnItemClick(View v, int position);
    }

    public interface OnMalItemClickListener {
        public void OnItemClick(View v, int posApp, int posMal);
    }

    /**
     * A null list is replaced with an empty one, so getItemCount and get never see null.
     */
    public RepairCategoryAdapter(Context context, List<Skill> listCategory) {
        this.context = context;
        this.listCategory = listCategory;

        if (this.listCategory == null) {
            this.listCategory = new ArrayList<>();
        }
    }

    /**
     * A null list keeps the current data, so only the expanded position changes, and the whole
     * list is rebound either way. For example, notifyList(null, 2) turns row 2 into the grid and
     * turns any earlier grid row back into a card.
     */
    public void notifyList(List<Skill> listCategory, int malIndex) {
        if (listCategory != null) {
            this.listCategory = listCategory;
        }
        this.malIndex = malIndex;
        notifyDataSetChanged();
    }

    public void notifyList(int malIndex) {
        notifyList(null, malIndex);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only ever yields APP or MAL, so this switch covers every type the
        // adapter emits.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case APP: {
                holder = new AppItem(LayoutInflater.from(context).inflate(R.layout.appliances_list_item, parent, false));
                break;
            }
            case MAL: {
                holder = new MalItem(LayoutInflater.from(context).inflate(R.layout.layout_gridview, parent, false));
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case APP: {
                final AppItem appItem = (AppItem) holder;
                appItem.setData(listCategory.get(position));
                appItem.itemView.setOnClickListener(null);  //由于会重复回收利用,所以要先将之前的点击事件先置空
                if (appItemClickListener != null) {
                    appItem.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is captured at bind time; notifyList rebinds the rows
                            // after each data change, so the captured value is refreshed.
                            appItemClickListener.OnItemClick(appItem.itemView, position);
                        }
                    });
                }
                break;
            }
            case MAL: {
                final MalItem malItem = (MalItem) holder;
                // The grid row reads the tips of the Skill at its own position, so the list must
                // hold an entry at malIndex whose tips are the ones to show.
                final int posApp = position;
                malItem.setData(listCategory.get(position).tips);
                // The grid listener is replaced on every bind, so it reports the row position this
                // holder currently shows.
                malItem.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int posMal, long id) {
                        if (malItemClickListener != null) {
                            malItemClickListener.OnItemClick(view, posApp, posMal);
                            // The grid is redrawn after the callback so that any change the
                            // listener makes to the tips shows at once. Without a listener, a tap
                            // neither calls back nor redraws.
                            malItem.mMalfunctionAdapter.notifyDataSetChanged();
                        }
                    }
                });
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return listCategory.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type = APP;
        if (position == malIndex) {
            type = MAL;
        }
        return type;
    }

    /**
     * category的item
     */
    class AppItem extends RecyclerView.ViewHolder {

        public View itemView;
        public ImageView imageView;
        public TextView textView;
        public TextView mPrice;

        public AppItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            imageView = (ImageView) itemView.findViewById(R.id.icon);
            textView = (TextView) itemView.findViewById(R.id.text);
            mPrice = (TextView) itemView.findViewById(R.id.tv_price);
            // The background is a selector, so the setSelected calls in setData switch its look.
            this.itemView.setBackgroundResource(R.drawable.selector_normal);
        }

        /**
         * Picks the icon, the selected state and the title colour from skill.status. SELECTING is
         * the only status that marks the row selected, while SELECTED shows the plain icon in the
         * link colour. Any other status updates only the title, leaving the icon and colour from
         * the recycled view's last bind.
         */
        public void setData(Skill skill) {
            textView.setText(skill.applianceTitle);
            switch (skill.status) {
                case Skill.NORMAL:
                    itemView.setSelected(false);
                    // Images load through the application context rather than the adapter's
                    // context.
                    Glide.with(AppData.getContext())
                            .load(skill.defaultIcon)
                            .centerCrop()
                            .crossFade()
                            .into(imageView);
                    textView.setTextColor(context.getResources().getColor(R.color.body_text_1));
                    break;
                case Skill.SELECTING:
                    itemView.setSelected(true);
                    Glide.with(AppData.getContext())
                            .load(skill.selectIcon)
                            .centerCrop()
                            .crossFade()
                            .into(imageView);
                    textView.setTextColor(context.getResources().getColor(R.color.theme_link));
                    break;
                case Skill.SELECTED:
                    itemView.setSelected(false);
                    Glide.with(AppData.getContext())
                            .load(skill.icon)
                            .centerCrop()
                            .crossFade()
                            .into(imageView);
                    textView.setTextColor(context.getResources().getColor(R.color.theme_link));
                    break;
            }

        }
    }

    /**
     * 展开故障的item
     */
    class MalItem extends RecyclerView.ViewHolder {

        public View itemView;
        public GridView gridView;
        /**
         * Built once per holder from the first tips it binds; later binds hand their new tips to
         * it through notifyList.
         */
        public MalfunctionAdapter mMalfunctionAdapter;

        public MalItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            gridView = (GridView) itemView.findViewById(R.id.gridview);
        }

        /**
         * 设置故障数据
         */
        public void setData(SkillInputTips[] tips) {
            if (mMalfunctionAdapter == null) {
                mMalfunctionAdapter = new MalfunctionAdapter(tips);
            }
            // Rows needed at three tips per line, rounded up: 6 tips give 6/3 = 2 lines, and 7
            // tips give 7/3 + 1 = 3 lines.
            int lines = 0;
            if (tips.length % 3 == 0) {
                lines = tips.length / 3;
            } else {
                lines = tips.length / 3 + 1;
            }
            // Height of the given number of lines plus the gaps between them. For 3 lines that is
            // 3 heightMal plus 2 spaceMal, and the grid is fixed to exactly that height.
            final int malH = context.getResources().getDimensionPixelOffset(R.dimen.heightMal)
                    * lines + context.getResources().getDimensionPixelOffset(R.dimen.spaceMal) * (lines - 1);
            gridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, malH));
            gridView.setAdapter(mMalfunctionAdapter);
            mMalfunctionAdapter.notifyList(tips);
        }
    }

}
