/*
 * Builds a dialog anchored to the bottom of the screen from one inflated layout that holds two
 * groups: tappable items and an optional cancel group. Callers first add entries through the add
 * methods, each wiring its own click listener, and then call show(). Each show() creates a fresh
 * AlertDialog and moves the same content view into its window at full width. Added items stay in
 * that content view, so a later show() displays them again.
 */
package com.zenberel.fixboxclient.ui.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenberel.fixboxclient.R;

public class BottmomDialog {

    /**
     * Replaced on every show(), so dissmiss() acts on the most recently shown dialog.
     */
    private AlertDialog mDlg;

    private LinearLayout mItemLayout;
    private LinearLayout mCancelLayout;

    private View mView;
    private Context mContext;

    public BottmomDialog(Context context) {
        this.mContext = context;

        initView(context);
    }

    private void initView(Context context) {
        mView = LayoutInflater.from(context).inflate(R.layout.dlg_bottom, null);

        mItemLayout = (LinearLayout) mView.findViewById(R.id.ll_bottom_item);
        mCancelLayout = (LinearLayout) mView.findViewById(R.id.ll_bottom_cancel);
    }

    public void addItem(String text, View.OnClickListener onClickListener) {
        View item = initTextView(text, onClickListener);
        mItemLayout.addView(item);
    }

    /**
     * The caller's view is added as is and gets the listener directly, unlike the text rows, which
     * get it on their inner TextView.
     */
    public void addItem(View view, View.OnClickListener onClickListener) {
        view.setOnClickListener(onClickListener);
        mItemLayout.addView(view);
    }

    /**
     * Makes the cancel group visible for good, and each call appends another entry to it.
     */
    public void addCancleItem(String text, View.OnClickListener onClickListener) {
        mCancelLayout.setVisibility(View.VISIBLE);

        View item = initTextView(text, onClickListener);
        mCancelLayout.addView(item);
    }

    /**
     * Inflates one row from the item layout and sets the text and the listener on the TextView
     * found by id inside it, not on the returned row view.
     */
    private View initTextView(String text, View.OnClickListener onClickListener) {
        View item = LayoutInflater.from(mContext).inflate(R.layout.bottom_dialog_item, null);
        TextView tv = (TextView) item.findViewById(R.id.bottom_dlg_item);
        tv.setText(text);

        tv.setOnClickListener(onClickListener);

        return item;
    }

    public void show() {
        mDlg = new AlertDialog.Builder(mContext).create();
        mDlg.show();

        Window window = mDlg.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottomdlgstyle);

        // This has to come after show(). AlertDialog installs its own layout when it is first
        // shown, and that would replace content set earlier. A view shown before still sits in the
        // previous dialog, so it is taken out of it first.
        if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        window.setContentView(mView);
        // Widens the window to the full screen width after the content is set, while the height
        // follows the content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void dissmiss() {
        mDlg.dismiss();
    }
}
