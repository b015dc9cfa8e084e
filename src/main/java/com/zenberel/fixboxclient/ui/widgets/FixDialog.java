/*
 * Dialog that uses the MyDialog theme unless another theme is given. Its sure() method fills a
 * confirm layout with a message, attaches the caller's listener to the confirm button, makes
 * cancel dismiss the dialog, and shows it.
 */
package com.zenberel.fixboxclient.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenberel.fixboxclient.R;

public class FixDialog extends Dialog {
    public FixDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    public FixDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void sure(String msg, View.OnClickListener listener) {
        setContentView(R.layout.dialog_sure);
        TextView textView = (TextView) findViewById(R.id.msg);
        textView.setText(msg);

        // Nothing here dismisses the dialog on confirm, so closing it is left to the caller's
        // listener.
        findViewById(R.id.sure).setOnClickListener(listener);
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        show();
    }
}
