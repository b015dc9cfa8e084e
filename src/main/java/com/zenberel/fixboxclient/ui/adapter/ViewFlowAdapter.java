/*
 * Supplies image banners for a flowing advert view. Each row loads its Advert's picture with
 * Glide, showing the default banner drawable until the picture arrives, and forwards taps to
 * filterDestination. filterDestination does nothing here, so a subclass can override it to act on
 * a tapped advert.
 */
package com.zenberel.fixboxclient.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenberel.fixboxclient.AppData;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.Advert;

import java.util.ArrayList;


public class ViewFlowAdapter extends BaseAdapter {

    private ArrayList<Advert> mAdverts;
    private Context mContext;
    private LayoutInflater inflater;

    public ViewFlowAdapter(Context context, ArrayList<Advert> mAdverts) {
        this.mAdverts = mAdverts;
        this.mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The list passed in must be non-null, as its size is read without a check.
        return mAdverts.size();
    }

    @Override
    public Advert getItem(int position) {
        return mAdverts.get(position);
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

            convertView = inflater.inflate(R.layout.viewflowimage_item, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.viewflow_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The position is wrapped into the list size; with 3 adverts, position 4 maps to index 1.
        // Since getCount equals the list size, positions handed in here already lie in range and
        // map to themselves.
        final Advert advert = getItem(position % mAdverts.size());

        Glide.with(AppData.getContext()).
                load(advert.pic).
                fitCenter().
                crossFade().
                placeholder(R.drawable.ic_banner).
                into(holder.imageView);

        // A new listener is set on every bind, so a recycled row reports the advert it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDestination(advert);
            }
        });

        return convertView;
    }

    class ViewHolder {
        public ImageView imageView;
    }

    /**
     * Empty hook called on each banner tap with the tapped advert.
     */
    public void filterDestination(Advert advert) {

    }

}
