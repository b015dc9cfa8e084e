/*
 * Shows a flat list of priced service items fetched from the server. onCreateView builds the
 * ListView and an adapter over mPrices. onActivityCreated then hands that view to the base
 * fragment and calls loadData, which queues a GsonRequest for the skill list. The response
 * listener rebuilds mPrices in place, notifies the adapter and calls showResult to display the
 * loaded content.
 */
package com.zenberel.fixboxclient.ui.fragment.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.Skill;
import com.zenberel.fixboxclient.service.FixBoxApi;
import com.zenberel.fixboxclient.service.GsonRequest;
import com.zenberel.fixboxclient.ui.fragment.BaseFragment;

import java.util.ArrayList;

/**
 * 价格表：所有具体服务项目（level 不为 0）的单价和计量单位
 */
public class PriceListFragment extends BaseFragment {

    private ListView mContentView;
    /**
     * Backing list of the adapter; it is cleared and refilled, never replaced, so the adapter
     * keeps seeing the same object.
     */
    private ArrayList<String> mPrices = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    private Response.Listener<Skill.SKillInfo> responseListener = new Response.Listener<Skill.SKillInfo>() {
        @Override
        public void onResponse(Skill.SKillInfo response) {
            mPrices.clear();
            for (Skill skill : response.result) {
                // Level 0 entries are skipped; every other skill becomes one row, e.g. title
                // "Lock", price 50, unit "each" gives "Lock  ￥50/each".
                if (skill.level != 0) {
                    mPrices.add(skill.title + "  ￥" + skill.price + "/" + skill.unit);
                }
            }
            // Without this the ListView keeps drawing the rows it had before the list was
            // refilled.
            mAdapter.notifyDataSetChanged();
            showResult();
        }
    };

    public static PriceListFragment newInstance() {
        return new PriceListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = (ListView) inflater.inflate(R.layout.fragment_price_list, container, false);
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, mPrices);
        mContentView.setAdapter(mAdapter);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list built in onCreateView is handed to the base fragment here; loadData comes
        // after, so the adapter already exists when the response arrives.
        setContentView(mContentView);
        loadData();
    }

    @Override
    protected void loadData() {
        addRequest(new GsonRequest<>(FixBoxApi.GET_SKILL, Skill.SKillInfo.class, responseListener));
    }
}
