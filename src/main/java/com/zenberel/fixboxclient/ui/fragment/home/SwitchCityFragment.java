/*
 * Fetches the list of service cities from the server and shows it in a plain ListView; tapping a
 * row returns that city to the calling activity. mCities is the single list behind the
 * ArrayAdapter, so the response listener refills it in place and notifies the adapter instead of
 * creating a new one.
 */
package com.zenberel.fixboxclient.ui.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.CityInfo;
import com.zenberel.fixboxclient.service.FixBoxApi;
import com.zenberel.fixboxclient.service.GsonRequest;
import com.zenberel.fixboxclient.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 选择城市：上方显示定位到的城市（参数 city），下面按首字母列出开通服务的城市；
 * 选中后以 RESULT_OK 和 extra city 返回
 */
public class SwitchCityFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private View mContentView;
    /**
     * Shared with mAdapter by reference; what it holds is what the list displays, and onItemClick
     * reads it by position.
     */
    private ArrayList<String> mCities = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    private Response.Listener<CityInfo> responseListener = new Response.Listener<CityInfo>() {
        @Override
        public void onResponse(CityInfo response) {
            // Sorts the CityInfo.City array in place by its natural order before the names are
            // copied, so the rows follow that order.
            Arrays.sort(response.result.cityList);
            // Cleared first, so a second load replaces the rows instead of appending duplicates.
            mCities.clear();
            for (CityInfo.City city : response.result.cityList) {
                mCities.add(city.city);
            }
            mAdapter.notifyDataSetChanged();
            showResult();
        }
    };

    public static SwitchCityFragment newInstance() {
        return new SwitchCityFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_switch_city, container, false);
        TextView located = (TextView) mContentView.findViewById(R.id.switch_city_located);
        // If the city argument is missing, getString returns null and the label shows the text
        // null.
        located.setText("当前定位城市: " + getArguments().getString("city"));
        ListView listView = (ListView) mContentView.findViewById(R.id.switch_city_list);
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, mCities);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        // Returns BaseFragment's view; mContentView is attached later by setContentView in
        // onActivityCreated.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mContentView);
        loadData();
    }

    @Override
    protected void loadData() {
        addRequest(new GsonRequest<>(FixBoxApi.GET_CITYS, CityInfo.class, responseListener));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mCities directly, which matches because the ArrayAdapter shows that
        // list in the same order.
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("city", mCities.get(position)));
        getActivity().finish();
    }
}
