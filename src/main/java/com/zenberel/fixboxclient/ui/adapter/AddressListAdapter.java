/*
 * Lists saved addresses, each with a name, a contact and the two address lines joined. The row
 * whose ID matches the current selection is marked with a checkbox that only shows state and
 * cannot be clicked. The selected ID comes from the constructor; when that is zero or negative, it
 * comes from the current user's default address if one exists. setSelectAddressID can change it
 * later. Tapping a row's edit area passes that row's address to the CallBackListener.
 */
package com.zenberel.fixboxclient.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenberel.fixboxclient.AppData;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.AddressInfo;
import com.zenberel.fixboxclient.bean.User;
import com.zenberel.fixboxclient.listener.CallBackListener;

import java.util.ArrayList;

public class AddressListAdapter extends BaseAdapter {

    private CallBackListener mCallback;
    private ArrayList<AddressInfo.Address> addressList;

    /**
     * -1 means no row is marked; an ID that no address in the list has also marks none.
     */
    private int mCurrentSeletcAddressID = -1;

    public AddressListAdapter(ArrayList<AddressInfo.Address> addressList,CallBackListener callback, int currentSeletcAddressID) {
        super();
        this.addressList = addressList;
        mCallback = callback;
        mCurrentSeletcAddressID = currentSeletcAddressID;

        // Non-positive IDs count as not given. For example, passing 0 for a user whose default
        // address has id 12 marks the row with id 12. With no user, or no default address, the
        // value stays as passed.
        if(mCurrentSeletcAddressID <=0) {

            User user = AppData.getmCurrentUser();
            if(user != null) {
                if(user.defaultAddr != null) {
                    mCurrentSeletcAddressID = user.defaultAddr.id;
                }

            }

        }
    }

    @Override
    public int getCount() {
        return addressList != null ? addressList.size() : 0;
    }

    @Override
    public AddressInfo.Address getItem(int position) {
        return addressList != null ? addressList.get(position) : null;
    }
    /**
     * Only stores the ID; rows show the change the next time getView runs for them.
     */
    public void setSelectAddressID(int currentSeletcAddressID) {
        mCurrentSeletcAddressID = currentSeletcAddressID;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(AppData.getContext()).inflate(R.layout.address_list_item, parent, false);
            viewHolder.mDefaultSelected = (CheckBox) convertView.findViewById(R.id.address_default_selected);
            viewHolder.mName = (TextView) convertView.findViewById(R.id.name);
            viewHolder.mAddress = (TextView) convertView.findViewById(R.id.address);
            viewHolder.mPhoneNumber = (TextView) convertView.findViewById(R.id.phone_number);
            viewHolder.mEdit = (LinearLayout)convertView.findViewById(R.id.ll_edit_address);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        final AddressInfo.Address address = getItem(position);
        //不响应点击，只显示状态
        viewHolder.mDefaultSelected.setClickable(false);

        if (address != null) {

            viewHolder.mName.setText(addressList.get(position).nickName);
            viewHolder.mPhoneNumber.setText(addressList.get(position).contact);
            // address1 and address2 are joined with no separator between them.
            viewHolder.mAddress.setText(addressList.get(position).address1+addressList.get(position).address2);

            // Only the matching row becomes visible and checked; the others are made INVISIBLE,
            // which keeps their space in the row layout.
            if (address.id == mCurrentSeletcAddressID) {
                viewHolder.mDefaultSelected.setVisibility(View.VISIBLE);
                viewHolder.mDefaultSelected.setChecked(true);
            } else {
                viewHolder.mDefaultSelected.setVisibility(View.INVISIBLE);
            }
        }

        // Rebound on each call so a recycled row passes the address for its current position.
        viewHolder.mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.callback(address);
            }
        });

        return convertView;
    }

    public static class ViewHolder {

        public CheckBox mDefaultSelected;
        public TextView mName;
        public TextView mAddress;
        public TextView mPhoneNumber;
        public LinearLayout mEdit;
    }
}
