/*
 * Horizontal row of star images configured by the RatingBar XML attributes: star count (default
 * 5), rating (default 0), and empty and filled drawables. The row is built only by setRating(),
 * which fills it with the filled stars first and the empty ones after them.
 */
package com.zenberel.fixboxclient.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenberel.fixboxclient.R;

public class RatingBar extends LinearLayout {
  private static final int DEFAULT_NUMBER_STAR = 5;
  private static final int DEFAULT_RATING = 0;
  int numStar, rating;
  Drawable starFilled, starEmpty;
  private TypedArray typedArray;

  public RatingBar(Context context, AttributeSet attr) {
    super(context, attr);
    setOrientation(HORIZONTAL);
    try {
      // Indices 0 to 3 in the styleable are, in order, the star count, the rating, the empty
      // drawable and the filled drawable.
      typedArray = context.obtainStyledAttributes(attr, R.styleable.RatingBar);
      numStar = typedArray.getInt(0, DEFAULT_NUMBER_STAR);
      rating = typedArray.getInt(1, DEFAULT_RATING);
      starEmpty = typedArray.getDrawable(2);
      starFilled = typedArray.getDrawable(3);
    } catch (Exception e) {} finally {
      typedArray.recycle();
    }
  }

  private void drawStar() {

    for (int i = 0; i < rating; i++) {
      addView(addStar(starFilled));
    }

    // With numStar 5 and rating 3 this adds 2 empty stars after 3 filled ones, and a rating above
    // numStar adds no empty stars.
    for (int i = 0; i < numStar - rating; i++) {
      addView(addStar(starEmpty));
    }
  }

  public void setRating(int rating) {
    this.rating = rating;
    // Old stars are cleared first so that repeated calls rebuild the row instead of appending to
    // it.
    removeAllViews();
    drawStar();
  }

  private ImageView addStar(Drawable drawble) {
    ImageView imageView = new ImageView(getContext());
    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    imageView.setBackgroundDrawable(drawble);
    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

    return imageView;
  }

}
