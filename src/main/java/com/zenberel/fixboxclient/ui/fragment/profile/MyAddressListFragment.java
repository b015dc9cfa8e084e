package com.zenberel.fixboxclient.ui.fragment.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.AddressInfo;
import com.zenberel.fixboxclient.listener.CallBackListener;
import com.zenberel.fixboxclient.service.FixBoxApi;
import com.zenberel.fixboxclient.service.GsonRequest;
import com.zenberel.fixboxclient.ui.EditAddressActivity;
import com.zenberel.fixboxclient.ui.ModuleActivity;
import com.zenberel.fixboxclient.ui.adapter.AddressListAdapter;
import com.zenberel.fixboxclient.ui.fragment.BaseFragment;
import com.zenberel.fixboxlib.widgets.PullDownRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class MyAddressListFragment extends BaseFragment implements PullDownRefreshListView.OnRefreshListener, CallBackListener, AdapterView.OnItemClickListener {

    private View mContentView;

    private AddressListAdapter mAdapter;

    private ArrayList<AddressInfo.Address> addressList = new ArrayList<AddressInfo.Address>();
    private PullDownRefreshListView mListView;
    private LinearLayout mEmpty;

    /**
     * add localtion button
     */
    private View mAddAddress;
    private int mCallActivity = 0;
    private int mCurrentSeletcAddressID = -1;

    /**
     * 生成MyAddressListFragment的实例
     */
    public static MyAddressListFragment newInstance() {
        return new MyAddressListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Intent intent = this.getActivity().getIntent();
        mCallActivity = intent.getExtras().getInt("calling_activity");
        mCurrentSeletcAddressID = intent.getExtras().getInt("address_id");

        mContentView = inflater.inflate(R.layout.fragment_my_address_list, container, false);

        addressList = new ArrayList<AddressInfo.Address>();
        mListView = (PullDownRefreshListView) mContentView.findViewById(R.id.address_listview);
        mAdapter = new AddressListAdapter(addressList, this, mCurrentSeletcAddressID);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);

        mEmpty = (LinearLayout) mContentView.findViewById(R.id.empty);
        mEmpty.setVisibility(View.GONE);
        this.loadData();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setContentView(mContentView);
        if(getActivity() instanceof ModuleActivity) {
            mAddAddress = ((ModuleActivity) getActivity()).getMenu(addAddressListener, R.drawable.ic_addr_add);
        }
    }

    @Override
    public void loadData() {
        mListView.setLoading();
        HashMap<String, String> param = new HashMap<>();
        param.put("pageIndex", String.valueOf(addressList.size()));
        this.addRequest(new GsonRequest<AddressInfo>(FixBoxApi.USER_ADDRESS_LIST, param, AddressInfo.class, responseListener));
    }

    @Override
    public void onRefresh() {
        this.loadData();
    }

    /**
     * request and result codes for adding or editing an address
     */
    public static final int REQUEST_CODE_EDIT = 5;
    public static final int RESQULT_CODE_OK = 6;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_EDIT:
                if (resultCode == RESQULT_CODE_OK) {
                    addressList.clear();
                    mAdapter.notifyDataSetChanged();
                    loadData();
                }
                break;
        }
    }

    private View.OnClickListener addAddressListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), EditAddressActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("view_id", EditAddressActivity.VIEW_ID_ADD_ADDRESS);
            intent.putExtras(bundle);
            MyAddressListFragment.this.startActivityForResult(intent, REQUEST_CODE_EDIT);
        }
    };

    @Override
    public void callback(Object object) {
        Intent intent = new Intent(getActivity(), EditAddressActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("view_id", EditAddressActivity.VIEW_ID_EDIT_ADDRESS);
        bundle.putSerializable("address", (AddressInfo.Address) object);
        intent.putExtras(bundle);
        this.startActivityForResult(intent, REQUEST_CODE_EDIT);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        AddressInfo.Address address = addressList.get(position);
        // only return the chosen address when opened for selection
        if (mCallActivity == ModuleActivity.ORDER_SUBMIT_ACTIVITY) {
            mCurrentSeletcAddressID = address.id;
            mAdapter.setSelectAddressID(mCurrentSeletcAddressID);
            mAdapter.notifyDataSetChanged();
            Intent intent = new Intent(getActivity(), EditAddressActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("address", address);
            intent.putExtras(bundle);
            getActivity().setResult(RESQULT_CODE_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * the responseListener of the address list request.
     */
    private Response.Listener<AddressInfo> responseListener = new Response.Listener<AddressInfo>() {
        @Override
        public void onResponse(AddressInfo response) {
            addressList.addAll(Arrays.asList(response.result.addressList));
            showResult();

            if (addressList.size() <= 0) {
                mListView.setVisibility(View.GONE);
                mEmpty.setVisibility(View.VISIBLE);
            } else {
                mAdapter.notifyDataSetChanged();
                mListView.setVisibility(View.VISIBLE);
                mEmpty.setVisibility(View.GONE);
            }
            if (addressList.size() >= Integer.parseInt(response.result.totalCount)) {
                mListView.setLoadingEnd();
            } else {
                mListView.setLoadingIdle();
            }
        }
    };
}
