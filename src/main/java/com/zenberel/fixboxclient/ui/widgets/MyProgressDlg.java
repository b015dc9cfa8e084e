/*
 * A Dialog built on the caller's theme whose only content is a new ProgressBar, set in the
 * constructor so it is ready before show().
 */
package com.zenberel.fixboxclient.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * Modal loading dialog: a spinning progress indicator on the given theme (R.style.dialog2).
 */
public class MyProgressDlg extends Dialog {

    public MyProgressDlg(Context context, int theme) {
        super(context, theme);
        setContentView(new ProgressBar(context));
    }
}
