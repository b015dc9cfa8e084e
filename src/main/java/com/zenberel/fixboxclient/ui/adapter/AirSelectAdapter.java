/*
 * Shows a list of orders, each with a title and a quantity field. The quantity can be stepped with
 * plus and minus buttons or typed in directly. Every change writes straight into the Order's num
 * field and then tells an optional SelecetNumListener the row position. Typed input goes through
 * one shared TextWatcher that is attached to a quantity field only while it has focus. Setting
 * text on unfocused rows therefore does not feed back into the orders. notifyList swaps in a new
 * order list and redraws.
 */
package com.zenberel.fixboxclient.ui.adapter;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenberel.fixboxclient.AppData;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.OrderInfos;
import com.zenberel.fixboxclient.ui.fragment.tran.SelecetNumListener;

import java.util.ArrayList;

public class AirSelectAdapter extends BaseAdapter {

    private ArrayList<OrderInfos.Order> mRepairList;

    private SelecetNumListener selecetNumListener;

    public void setSelecetNumListener(SelecetNumListener selecetNumListener){
        this.selecetNumListener = selecetNumListener;
    }


    public AirSelectAdapter(ArrayList<OrderInfos.Order> orderList){
        mRepairList =orderList;
    }

    /**
     * Stores the given list reference, so later edits made through the adapter change the caller's
     * list objects.
     */
    public void notifyList(ArrayList<OrderInfos.Order> orderList){
        this.mRepairList = orderList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (mRepairList == null ? 0 : mRepairList.size());
    }

    @Override
    public OrderInfos.Order getItem(int position) {
        // Positions at or past the end give null rather than throwing.
        return (position >= mRepairList.size() ? null : mRepairList.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private int curSelection = -1;
    /**
     * Holds the watcher attached at the last focus gain, so the focus-loss branch can detach that
     * exact instance.
     */
    private TextWatcher numWatch;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        //传过来的订单项
        final OrderInfos.Order orderItem = getItem(position);

        final ViewHolder viewHolder;//此效率提升一条基本法则：将显示项的不同存入对象，利用viewHolder保存，没有显示的，基本相同用上面方法调用。
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(AppData.getContext()).inflate(R.layout.item_air_selected, parent, false);

            viewHolder.mTitle = (TextView)convertView.findViewById(R.id.title);
            viewHolder.mNum = (EditText)convertView.findViewById(R.id.num);
            viewHolder.mNumPlusView = (LinearLayout)convertView.findViewById(R.id.num_plus);
            viewHolder.mNumReduceView = (LinearLayout)convertView.findViewById(R.id.num_reduce);

            convertView.setTag(viewHolder);//标记好和item里面的控件绑定
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // The watcher reads the row's current position, so a recycled row writes to its new order.
        viewHolder.position = position;
        // Plus does nothing without a listener or once num reaches 999: 998 becomes 999, and a
        // further tap is ignored.
        viewHolder.mNumPlusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selecetNumListener!=null && getItem(position).num<999) {
                    getItem(position).num++;
                    viewHolder.mNum.setText(String.valueOf(getItem(position).num));
                    selecetNumListener.onPlus(position);
                }
            }
        });
        // Minus stops at 0, so the buttons never make the quantity negative.
        viewHolder.mNumReduceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selecetNumListener!=null && getItem(position).num>0) {
                    getItem(position).num--;
                    viewHolder.mNum.setText(String.valueOf(getItem(position).num));
                    selecetNumListener.onReduce(position);
                }
            }
        });
        viewHolder.mNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A new watcher is created on each focus gain and replaces the one in the shared
                // field.
                if(hasFocus){
                    numWatch = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // An empty field stores 1 in the order, while the field itself stays
                            // empty.
                            if (TextUtils.isEmpty(s)) {
                                getItem(viewHolder.position).num = 1;
                            } else {
                                getItem(viewHolder.position).num = Integer.parseInt(s.toString());
                            }
                            if (selecetNumListener != null)
                                selecetNumListener.onInput(viewHolder.position, s);
                        }
                    };
                    viewHolder.mNum.addTextChangedListener(numWatch);
                }else {
                    // Detaches the watcher so the setText in later binds of this row does not
                    // rewrite an order.
                    viewHolder.mNum.removeTextChangedListener(numWatch);
                }
            }
        });

        // With no order at this position, the title and quantity keep what the recycled view last
        // showed.
        if(orderItem != null) {//是否有值
            viewHolder.mTitle.setText(orderItem.orderTitle);
            viewHolder.mNum.setText(String.valueOf(orderItem.num));
        }

        return convertView;
    }

    public class ViewHolder {
        public int position;
        public TextView mTitle;
        public EditText mNum;
        public LinearLayout mNumPlusView;
        public LinearLayout mNumReduceView;
    }
}
