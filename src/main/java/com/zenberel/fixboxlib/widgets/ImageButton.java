/*
 * A clickable layout that inflates a fixed icon-and-caption layout into itself and fills it from
 * XML attributes: an imageSrc drawable, plus android:text together with android:textColor. The
 * constructor first sets clickable and focusable, then inflates and reads the attributes.
 * setImageText and setImageTextColor later change the caption directly, so they depend on drawView
 * having found the caption view. Any exception during inflation or attribute reading is caught,
 * and whatever was set up to that point stays.
 */
package com.zenberel.fixboxlib.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenberel.fixboxlib.R;

public class ImageButton extends RelativeLayout {

    /**
     * Assigned in drawView; stays null if inflation threw before the lookup.
     */
    private ImageView listItemIcon;
    private TextView listItemDescription;

    public ImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable and focusable are set before inflation, so they hold even if drawView fails
        // part way.
        init();
        drawView(context, attrs);
    }

    private void init() {
        setClickable(true);
        setFocusable(true);
    }

    public void setImageText(String text) {
        // Needs listItemDescription to have been found in drawView, otherwise this throws
        // NullPointerException.
        this.listItemDescription.setText(text);
    }

    public void setImageTextColor(int color) {
        this.listItemDescription.setTextColor(color);
    }

    private void drawView(Context context, AttributeSet attrs) {
        TypedArray array = null;
        try {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is true, so the returned view is this layout and the children are
            // looked up inside it.
            View view = li.inflate(R.layout.home_button_layout, this, true);
            listItemIcon = (ImageView) view.findViewById(R.id.list_item_icon);
            listItemDescription = (TextView) view.findViewById(R.id.list_item_des);

            // The returned TypedArray has to be recycled, which the finally block does once
            // reading is over.
            array = context.obtainStyledAttributes(attrs, R.styleable.ImageButton);
            Drawable imageSrc = array.getDrawable(R.styleable.ImageButton_imageSrc);
            String imageText = array.getString(R.styleable.ImageButton_android_text);
            // Read as an int with default -1, which as ARGB is 0xFFFFFFFF, opaque white; it is
            // applied only when text is given.
            int imageTextColor = array.getInt(R.styleable.ImageButton_android_textColor, -1);
            // Without imageSrc the icon keeps whatever the inflated layout gives it.
            if (imageSrc != null) {
                listItemIcon.setImageDrawable(imageSrc);
            }
            // Without text the color attribute is ignored as well, so the caption keeps the text
            // and color from the layout.
            if (imageText != null) {
                listItemDescription.setText(imageText);
                listItemDescription.setTextColor(imageTextColor);
            }
        } catch (Exception e) {
        } finally {
            // array is still null if inflation or a view lookup threw first.
            if (array != null) {
                array.recycle();
            }
        }
    }
}
