/*
 * Shows the user's favorite masters in a pull-down, swipeable list that fills page by page.
 * loadData asks the server for entries starting at the number already held. responseListener
 * appends the reply to masterList, which the adapter reads directly, and then tells the list
 * whether more remain. The first load starts in onActivityCreated after the view is attached, and
 * each pull-to-refresh requests the next batch.
 */
package com.zenberel.fixboxclient.ui.fragment.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.MasterInfo;
import com.zenberel.fixboxclient.service.FixBoxApi;
import com.zenberel.fixboxclient.service.GsonRequest;
import com.zenberel.fixboxclient.ui.adapter.FavoriteMasterAdapter;
import com.zenberel.fixboxclient.ui.fragment.BaseFragment;
import com.zenberel.fixboxlib.widgets.PullDownRefreshSwipeListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class FavoriteMasterFragment extends BaseFragment implements AdapterView.OnItemClickListener,PullDownRefreshSwipeListView.OnRefreshListener{
    private ArrayList<MasterInfo.Master> masterList = new ArrayList<MasterInfo.Master>();
    private PullDownRefreshSwipeListView mListView;
    private View mContentView;

    private FavoriteMasterAdapter mAdapter;
    public static FavoriteMasterFragment newInstance() {
        return new FavoriteMasterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is only stored here and attached later by setContentView in onActivityCreated,
        // before the first load runs.
        mContentView = inflater.inflate(R.layout.base_pull_down_refresh_swipe_list_view,container,false);
        mListView = (PullDownRefreshSwipeListView) mContentView.findViewById(R.id.listview);
        mAdapter = new FavoriteMasterAdapter(masterList);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mContentView);
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void loadData() {
        mListView.setLoading();
        HashMap<String, String> param = new HashMap<String, String>();
        // pageIndex is the count of masters already loaded, so after 15 entries the next request
        // sends "15".
        param.put("pageIndex",String.valueOf(masterList.size()));
        addRequest(new GsonRequest<MasterInfo>(FixBoxApi.USER_FAVORITE_MASTER, param, MasterInfo.class, responseListener));
    }

    private Response.Listener<MasterInfo> responseListener = new Response.Listener<MasterInfo>() {
        @Override
        public void onResponse(MasterInfo response) {
            // A missing result or an empty array ends loading and shows the empty view, returning
            // before anything is appended or the adapter is notified.
            if(response.result==null || response.result.masterList.length==0){
               mListView.setLoadingEnd();
               setEmptyView();
                return;
            }
            masterList.addAll(Arrays.asList(response.result.masterList));
            mAdapter.notifyDataSetChanged();
            showResult();
            // Compares the running total with the server's totalCount: 20 held of 20 ends loading,
            // while 20 held of 30 leaves the list idle for another request.
            if(masterList.size() >= response.result.totalCount){
                mListView.setLoadingEnd();
            }else{
                mListView.setLoadingIdle();
            }
        }
    };
    @Override
    public void onRefresh() {
        // Refresh continues from the current size, so new entries are added after the existing
        // ones.
        loadData();
    }
}
