/*
 * Shows a paged list of masters fetched from the FIND_MASTER endpoint, using the device location
 * and the sort type passed in the fragment arguments. onActivityCreated starts locating. The
 * location callback saves the position, requests the first page and stops locating. Every response
 * appends its masters to one shared list, refreshes the adapter and sets the list footer to ended
 * or idle by comparing the list size with the server's total. A pull on the list fetches the next
 * page, while updateListView empties the list and starts again from offset zero.
 */
package com.zenberel.fixboxclient.ui.fragment.findmaster;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.MasterInfo;
import com.zenberel.fixboxclient.service.FixBoxApi;
import com.zenberel.fixboxclient.service.GsonRequest;
import com.zenberel.fixboxclient.ui.ModuleActivity;
import com.zenberel.fixboxclient.ui.adapter.MasterListAdapter;
import com.zenberel.fixboxclient.ui.fragment.BaseFragment;
import com.zenberel.fixboxlib.bean.LocationEntity;
import com.zenberel.fixboxlib.utils.LocationUtils;
import com.zenberel.fixboxlib.widgets.PullDownRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 师傅列表
 */
public class MasterListFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullDownRefreshListView.OnRefreshListener {
    /**
     * Sort types sent as the "type" request parameter. The fragment reads one of them from its
     * arguments under MASTER_TYPE.
     */
    public static final int MASTER_BEST_REPUTATION = 1; //按信誉
    public static final int MASTER_DEFAULT_ORDER = 2; //正常排序
    public static final int MASTER_NEARBY = 3; //附近
    public static final String MASTER_TYPE = "type";

    private static final String TAG = MasterListFragment.class.getSimpleName();
    private View mContentView;
    private PullDownRefreshListView mListView;
    public MasterListAdapter mAdapter;
    public int mCurrentType;

    private OnPullRefreshListener listener;


    /**
     * Backs the adapter and also serves as the paging offset. It only grows, except when
     * updateListView clears it.
     */
    private ArrayList<MasterInfo.Master> masterList = new ArrayList<>();

    /**
     * Holds an empty entity until the first location fix arrives. A pull before then sends this
     * entity's coordinates.
     */
    private LocationEntity locationEntity = new LocationEntity();
    private LocationUtils mLocationUtils;
    private LocationUtils.LocationListener mLocationListener = new LocationUtils.LocationListener() {
        @Override
        public void onReceiveLocation(LocationEntity entity) {
            locationEntity = entity;
            loadData();
            // Locating stops after the first fix, so every later page reuses that same position.
            mLocationUtils.stopLocation();
        }
    };


    private Response.Listener<MasterInfo> responseListener = new Response.Listener<MasterInfo>() {
        @Override
        public void onResponse(MasterInfo response) {
            masterList.addAll(Arrays.asList(response.result.masterList));
            mAdapter.notifyDataSetChanged();
            showResult();

            // For example, 20 masters held of a totalCount of 25 leaves the footer idle so another
            // pull can load more. Once 25 of 25 are held, the footer is set to ended.
            if (masterList.size() >= response.result.totalCount) {
                mListView.setLoadingEnd();
            } else {
                mListView.setLoadingIdle();
            }
            // Once updateListView has stored a listener, it is told after every later response,
            // not only after the reload that set it.
            if (listener != null) {
                listener.onPullRefresh();
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // A missing type gives -1. getArguments() must not be null at this point.
        mCurrentType = getArguments().getInt(MASTER_TYPE, -1);
        mContentView = inflater.inflate(R.layout.base_pull_down_refresh_list_view, container, false);

        mListView = (PullDownRefreshListView) mContentView.findViewById(R.id.listview);
        mAdapter = new MasterListAdapter(masterList);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        // The inflated view is not returned here; onActivityCreated passes it to setContentView
        // instead.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void loadData() {

        // Puts the footer into its loading state before the request. updateListView skips this
        // step and requests directly.
        mListView.setLoading();
        loadDataWithoutFootLoading();
    }

    public void loadDataWithoutFootLoading() {
        HashMap params = new HashMap<String, String>();
        params.put("latitude", locationEntity.getLatitude());
        params.put("longitude", locationEntity.getLongitude());
        params.put("type", String.valueOf(mCurrentType));
        // The offset is the number of masters already held. For example, after 12 masters are
        // loaded the next request sends "12". The skill id is always "1".
        params.put("pageIndex", String.valueOf(masterList.size()));
        params.put("skillId", "1");
        addRequest(new GsonRequest<MasterInfo>(FixBoxApi.FIND_MASTER, params, MasterInfo.class, responseListener));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Locating stopped in onStop before the first page came starts again here.
        if (mLocationUtils != null && !mLocationUtils.isStarted() && masterList.isEmpty()) {
            mLocationUtils.startLocation();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // mLocationUtils is created in onActivityCreated, which runs before onStop.
        mLocationUtils.stopLocation();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mContentView);

        mLocationUtils = new LocationUtils(getActivity());
        mLocationUtils.startLocation(mLocationListener);
    }

    public void updateListView(OnPullRefreshListener listener) {
        this.listener = listener;
        masterList.clear();
        // Re-attaching the adapter resets the list view to the now empty data before the reload
        // starts.
        mListView.setAdapter(mAdapter);
        loadDataWithoutFootLoading();
    }


    @Override
    public ListView getListView() {
        return mListView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ModuleActivity.class);
        intent.putExtra("type", ModuleActivity.MASTER_DETAIL);
        // The clicked position is used directly as an index into masterList.
        intent.putExtra("master_id", masterList.get(position).id);
        startActivity(intent);
    }

    public interface OnPullRefreshListener {
        public void onPullRefresh();
    }

    @Override
    public void onRefresh() {
        loadData();
    }
}
