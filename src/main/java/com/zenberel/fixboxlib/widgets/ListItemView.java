/*
 * A clickable, focusable row that inflates profile_list_item into itself and fills its icon and
 * description from the "src" and "description" XML attributes. It has only a constructor that
 * takes an AttributeSet, so it is built from layout XML. setPrompt then toggles a red hint
 * drawable at the right end of the description text.
 */
package com.zenberel.fixboxlib.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenberel.fixboxlib.R;

public class ListItemView extends LinearLayout {

    /**
     * Assigned in drawView; setPrompt depends on it being set.
     */
    TextView listItemDescription;

    public ListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        drawView(context, attrs);
    }

    private void init() {
        setClickable(true);
        setFocusable(true);
    }

    private void drawView(Context context, AttributeSet attrs) {
        TypedArray array = null;
        try {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With attachToRoot true, the inflated children are added to this layout and the
            // returned view is this layout.
            View view = li.inflate(R.layout.profile_list_item, this, true);
            ImageView listItemIcon = (ImageView) view.findViewById(R.id.list_item_icon);
            listItemDescription = (TextView) view.findViewById(R.id.list_item_des);

            array = context.obtainStyledAttributes(attrs, R.styleable.ListItemView);
            Drawable listItemIconSrc = array.getDrawable(R.styleable.ListItemView_src);
            String listItemDes = array.getString(R.styleable.ListItemView_description);
            if (listItemIconSrc != null) {
                // The icon is made visible only when "src" is given; otherwise its visibility
                // stays as the layout defines it.
                listItemIcon.setVisibility(VISIBLE);
                listItemIcon.setImageDrawable(listItemIconSrc);
            }
            if (listItemDes != null) {
                listItemDescription.setText(listItemDes);
            }
        } catch (Exception e) {
        } finally {
            if (array != null) {
                array.recycle();
            }
        }
    }

    public void setPrompt(boolean show) {
        if (show) {
            // Arguments are left, top, right, bottom; only the right slot gets the hint, and
            // passing all zeros clears every drawable.
            listItemDescription.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_hint_red, 0);
        } else {
            listItemDescription.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }
}
