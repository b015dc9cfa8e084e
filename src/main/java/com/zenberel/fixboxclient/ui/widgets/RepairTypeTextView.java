/*
 * Selectable text chip that starts with a gray background and, on its first tap, switches to blue
 * and marks itself checked. Every tap, whether or not the chip is already checked, is also passed
 * to the OnRepairTypeTVClickListener if one is set, so a parent can track the selection. All three
 * constructors run the same init().
 */
package com.zenberel.fixboxclient.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.listener.OnRepairTypeTVClickListener;

public class RepairTypeTextView extends TextView implements OnClickListener {
    private OnRepairTypeTVClickListener mListener = null;
    private boolean bChecked = false;
    private Context mContext;
    private String TAG = "RepairTypeTextView";

    public RepairTypeTextView(Context context) {
        super(context);
        init(context);
    }

    public RepairTypeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public RepairTypeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setCallBackListener(OnRepairTypeTVClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Makes the view its own click listener and resets it to the unchecked gray style. Because the
     * method is public, calling it again also clears the checked flag.
     */
    public void init(Context context) {
        setOnClickListener(this);
        setPadding(10, 10, 10, 10);

        setTextColor(getResources().getColor(R.color.card_background));
        mContext = context;
        bChecked = false;
        Log.e(TAG, "init");
        setClickable(true);
        setBackgroundResource(R.drawable.btn_gray_normal_shape);
    }


    public boolean isChecked() {
        return bChecked;
    }

    @Override
    public void onClick(View v) {
        Log.e(TAG, "onClick" + bChecked);
        // A tap never unchecks the chip; only init() restores the gray, unchecked state.
        if (bChecked == false) {
            setBackgroundResource(R.drawable.btn_blue_normal_shape);
            bChecked = true;
        }

        if (mListener != null) {
            mListener.onCallBack(this);
        }

    }


}
