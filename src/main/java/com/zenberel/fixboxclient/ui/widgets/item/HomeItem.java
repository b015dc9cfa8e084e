/*
 * Home screen row that inflates item_home into itself and offers chained setters for its title,
 * subtitle, subtitle color and icon.
 */
package com.zenberel.fixboxclient.ui.widgets.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenberel.fixboxclient.R;

public class HomeItem extends LinearLayout {
    TextView title;

    TextView subtitle;

    ImageView icon;

    public HomeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this lets the views be found directly on the item.
        inflate(context, R.layout.item_home, this);
        title = (TextView) findViewById(R.id.title);
        subtitle = (TextView) findViewById(R.id.subtitle);
        icon = (ImageView) findViewById(R.id.icon);
    }

    /**
     * Each setter returns this, so calls chain, e.g.
     * item.setTitle(id).setSubTitle("text").setIcon(iconId).
     */
    public HomeItem setTitle(int t) {
        title.setText(t);
        return this;
    }

    public HomeItem setSubTitle(int t) {
        subtitle.setText(t);
        return this;
    }

    public HomeItem setSubTitle(String t) {
        subtitle.setText(t);
        return this;
    }

    /**
     * color is a color value, not a resource id.
     */
    public HomeItem setSubColor(int color) {
        subtitle.setTextColor(color);
        return this;
    }

    public HomeItem setIcon(int t) {
        icon.setImageResource(t);
        return this;
    }
}
