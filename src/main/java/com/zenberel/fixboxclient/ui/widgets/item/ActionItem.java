/*
 * Compound list row that inflates layout_item_action into itself, fills its icon, title and
 * trailing action image from the Item styleable attributes in XML, and shows an optional number
 * badge through prompt. The setters later replace the images or the title text.
 */
package com.zenberel.fixboxclient.ui.widgets.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenberel.fixboxclient.R;

public class ActionItem extends RelativeLayout {

    private ImageView icon;
    private ImageView action;
    private TextView prompt;
    private TextView title;

    private Drawable drawableIcon;
    private Drawable drawableAction;
    private String sTitle;

    public ActionItem(Context context, AttributeSet attrs) {
        // XML inflation uses this constructor, and R.attr.Item supplies the default style, so
        // theme values apply wherever the layout sets no attribute.
        this(context, attrs, R.attr.Item);
    }

    public ActionItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Item, defStyleAttr, 0);

        // Attribute indices within R.styleable.Item: 0 = icon, 1 = title, 2 = action
        drawableAction = ta.getDrawable(2);
        drawableIcon = ta.getDrawable(0);
        sTitle = ta.getString(1);

        // Passing this as the root attaches the layout, so v is this view and the lookups below
        // search the inflated children.
        View v = inflate(context, R.layout.layout_item_action, this);
        icon = (ImageView) v.findViewById(R.id.icon);
        action = (ImageView) v.findViewById(R.id.action);
        prompt = (TextView) v.findViewById(R.id.prompt);
        title = (TextView) v.findViewById(R.id.title);
        icon.setImageDrawable(drawableIcon);
        action.setImageDrawable(drawableAction);
        title.setText(sTitle);

        // The values are all read above, so the TypedArray can be recycled.
        ta.recycle();
        // Clickable so the row takes click events and shows pressed state.
        this.setClickable(true);
    }

    /**
     * Shows num as a badge only when it is positive, e.g. prompt(3) shows "3". Zero or negative
     * hides it with INVISIBLE, which keeps its layout space.
     */
    public void prompt(int num) {
        if (num > 0) {
            prompt.setText(String.valueOf(num));
            prompt.setVisibility(VISIBLE);
        } else {
            prompt.setVisibility(INVISIBLE);
        }
    }

    public void setIcon(Drawable icon) {
        this.icon.setImageDrawable(icon);
    }

    public void setAction(Drawable action) {
        this.action.setImageDrawable(action);
    }

    public void setIcon(int icon) {
        this.icon.setImageResource(icon);
    }

    public void setAction(int action) {
        this.action.setImageResource(action);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setTitle(int title) {
        this.title.setText(title);
    }
}
