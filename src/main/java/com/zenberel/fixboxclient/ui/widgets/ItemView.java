/*
 * Tappable row that inflates a list item with a left and right icon and a left and right text,
 * then fills them from the ItemView XML attributes. Each icon or text is made visible only when an
 * attribute or a later setter supplies a value, so unset parts keep the visibility the item layout
 * gives them.
 */
package com.zenberel.fixboxclient.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenberel.fixboxclient.R;

public class ItemView extends LinearLayout {

  private ImageView leftItemIcon;
  private ImageView rightItemIcon;

  private TextView leftItemDescription;
  private TextView righttItemDescription;

  private void init() {
    setClickable(true);
    setFocusable(true);
  }

  private void drawView(Context context, AttributeSet attrs) {
    TypedArray typedArray = null;
    try {
      LayoutInflater inflater =
          (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // The layout is attached to this view, so the returned view is this ItemView and the lookups
      // below search its new children.
      final View view = inflater.inflate(R.layout.pay_list_item, this, true);

      leftItemIcon = (ImageView) view.findViewById(R.id.item_left_icon);
      rightItemIcon = (ImageView) view.findViewById(R.id.item_right_icon);

      leftItemDescription = (TextView) view.findViewById(R.id.item_left_des);
      righttItemDescription = (TextView) view.findViewById(R.id.item_right_des);

      // Attributes are read by index within the ItemView styleable: 0 is the left icon, 1 the left
      // text, 2 the right text and 3 the right icon. These indices must match the attribute order
      // in that declaration.
      typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemView);
      final Drawable leftsrc = typedArray.getDrawable(0);
      final Drawable righttsrc = typedArray.getDrawable(3);

      final String leftdescription =
          typedArray.getString(1);
      final String rightdescription =
          typedArray.getString(2);

      if (leftsrc != null) {
        leftItemIcon.setVisibility(View.VISIBLE);
        leftItemIcon.setImageDrawable(leftsrc);
      }

      if (righttsrc != null) {
        rightItemIcon.setVisibility(View.VISIBLE);
        rightItemIcon.setImageDrawable(righttsrc);
      }

      setLeftItemDescription(leftdescription);
      setRightItemDescription(rightdescription);
    } catch (Exception e) {} finally {
      if (typedArray != null) {
        typedArray.recycle();
      }
    }
  }

  /**
   * A null description is ignored and leaves the text and its visibility unchanged.
   */
  public void setRightItemDescription(String description) {
    if (description != null) {
      righttItemDescription.setVisibility(VISIBLE);
      righttItemDescription.setText(description);
    }
  }

  /**
   * Also forces the right text visible, even when no text has been set on it.
   */
  public void setRightItemDescriptionColor(int color) {
    if (righttItemDescription != null) {
      righttItemDescription.setVisibility(VISIBLE);
      righttItemDescription.setTextColor(color);
    }
  }

  public void setLeftItemDescription(String description) {
    if (description != null) {
      leftItemDescription.setVisibility(VISIBLE);
      leftItemDescription.setText(description);
    }
  }

  public ItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
    drawView(context, attrs);
  }

}
