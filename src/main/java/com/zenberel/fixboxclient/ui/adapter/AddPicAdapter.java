/*
 * Feeds a grid of picture slots from a list of image file paths. Each slot shows either a
 * thumbnail with a delete button or a plain add-picture placeholder. The grid always reports three
 * slots, however many paths exist. Slots past the end of the list, and slots whose path is null or
 * names a missing file, fall back to the placeholder. Deleting removes the path from the list the
 * caller passed in, then posts that list on the default EventBus as a ShowPictureEvent so a
 * subscriber can refresh the grid.
 */
package com.zenberel.fixboxclient.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.ShowPictureEvent;
import com.zenberel.fixboxclient.utils.ImageUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddPicAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<String> imagesPath = new ArrayList<String>();
    /**
     * Shared holder field, reassigned on every getView call; the click listeners use the position
     * captured at bind time, not this field.
     */
    ViewHolder holder = null;

    private Context context;

    public AddPicAdapter(Context context, List<String> imagesPath) {
        inflater = LayoutInflater.from(context);
        this.imagesPath = imagesPath;
        this.context = context;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gridview_pic_item, parent,
                    false);
            holder = new ViewHolder();
            holder.addPicIV = (ImageView) convertView
                    .findViewById(R.id.iv_add_pic);
            holder.deletePicIV = (ImageView) convertView
                    .findViewById(R.id.iv_delete_pic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rebound on every call so a recycled view deletes the path at its current position.
        // Placeholder slots hide the delete icon, so only slots showing a picture can reach this
        // listener.
        holder.deletePicIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes the path from the caller's own list, then posts that same list so the
                // receiver can rebuild the grid.
                imagesPath.remove(imagesPath.get(position));
                ShowPictureEvent showPictureEvent = new ShowPictureEvent();
                showPictureEvent.setSmallpath_list(imagesPath);
                EventBus.getDefault().post(showPictureEvent);
            }
        });
        if (position < imagesPath.size()) {
            String path = imagesPath.get(position);
            if (path == null || parent.equals("") || !(new File(path)).exists()) {
                holder.deletePicIV.setVisibility(View.GONE);
                holder.addPicIV.setBackgroundResource(R.drawable.ic_add_pic);
                return convertView;
            }
            // Reached only when the path names an existing file, and only this branch makes the
            // delete icon visible.
            Bitmap bitmap = ImageUtils.getimage(imagesPath.get(position));
            Drawable drawable = ImageUtils.bitmapToDrawable(bitmap);//convert bitmap to drawable

            holder.deletePicIV.setVisibility(View.VISIBLE);
            holder.addPicIV.setBackgroundDrawable(drawable);
            return convertView;
        } else {
            holder.deletePicIV.setVisibility(View.GONE);
            holder.addPicIV.setBackgroundResource(R.drawable.ic_add_pic);
            return convertView;
        }

    }

    public class ViewHolder {
        public ImageView addPicIV;
        public ImageView deletePicIV;
    }


}
