/*
 * Callback that hands over the TextView which was clicked.
 */
package com.zenberel.fixboxclient.listener;

import android.widget.TextView;

public interface OnRepairTypeTVClickListener {
    void onCallBack(TextView tv);
}
