/*
 * Lets the user pick an address in one of two ways and returns it to the caller through setResult
 * as "address_detail", "address_name", "lat" and "lon" extras before finishing. Typing runs a
 * Baidu POI keyword search in the current city, and the results with an address fill listData,
 * which the adapter shows. A location request started in onCreate delivers one fix, which is
 * stored in sLocation, dLat and dLon and can be returned by tapping the location row. The city
 * comes from the "city" preference, with a built-in default city when that is empty.
 */
package com.zenberel.fixboxclient.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.ui.adapter.SearchAddrAdapter;
import com.zenberel.fixboxclient.utils.PrefUtils;
import com.zenberel.fixboxlib.bean.LocationEntity;
import com.zenberel.fixboxlib.utils.LocationUtils;
import com.zenberel.fixboxlib.widgets.DelEditText;

import java.util.ArrayList;
import java.util.List;

public class SearchAddrActivity extends AppCompatActivity {

    private DelEditText editAddr;
    private ListView listAddr;
    private TextView textLocation;
    private PoiSearch mPoiSearch = null;
    /**
     * Shared with sugAdapter, which is given this same list. Every change must be followed by
     * notifyDataSetChanged, and click positions index straight into it.
     */
    private List<PoiInfo> listData = new ArrayList<PoiInfo>();
    private SearchAddrAdapter sugAdapter;
    private LocationUtils locationUtils;
    private String sLocation;
    private double dLat, dLon;

    /**
     * Used both as the search city and as the prefix in fixAddress; onCreate replaces it with the
     * stored preference when one exists.
     */
    private String selectCity = "上海市";
    /**
     * True only after a fix with a non-empty address; it decides whether tapping the location row
     * returns a result or only shows a toast.
     */
    private boolean hasLoc = false;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PoiInfo info = listData.get(position);
            Intent data = new Intent();
            data.putExtra("address_detail", fixAddress(info.address));
            data.putExtra("address_name", info.name);
            // Coordinates default to 0.0 when the POI has no location, so the caller always
            // receives both extras.
            data.putExtra("lat", info.location != null ? info.location.latitude : 0.0);
            data.putExtra("lon", info.location != null ? info.location.longitude : 0.0);
            setResult(Activity.RESULT_OK, data);
            SearchAddrActivity.this.finish();
        }
    };
    private OnGetPoiSearchResultListener poiSearchResultListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult result) {
            // Clearing first means a failed search leaves an empty list instead of the previous
            // results.
            listData.clear();
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(SearchAddrActivity.this, R.string.tip_result_no,
                        Toast.LENGTH_LONG).show();
                sugAdapter.notifyDataSetChanged();
                return;
            }
            for (PoiInfo poiInfo : result.getAllPoi()) {
                // POIs without an address are dropped, so list positions can differ from the order
                // in the search result.
                if (!TextUtils.isEmpty(poiInfo.address)) {
                    listData.add(poiInfo);
                }
            }
            sugAdapter.notifyDataSetChanged();
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult result) {
            if (result.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(SearchAddrActivity.this, R.string.tip_result_no,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(
                        SearchAddrActivity.this,
                        result.getName() + ": "
                                + result.getAddress(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private LocationUtils.LocationListener locationListener = new LocationUtils.LocationListener() {
        @Override
        public void onReceiveLocation(LocationEntity entity) {
            // An empty address counts as no fix: the label asks the user to enable GPS and hasLoc
            // is reset.
            if (TextUtils.isEmpty(entity.getAddress())) {
                textLocation.setText("请打开GPS后重新定位");
                Toast.makeText(SearchAddrActivity.this, "未开启GPS定位，选择默认城市为上海市", Toast.LENGTH_LONG).show();
                hasLoc = false;
            } else {
                hasLoc = true;
                sLocation = entity.getAddress();
                // Coordinates arrive as strings; parseDouble throws if either one is not numeric.
                dLat = Double.parseDouble(entity.getLatitude());
                dLon = Double.parseDouble(entity.getLongitude());
                textLocation.setText(sLocation);
            }
            // Stops after the first callback, with or without an address, so each start gives at
            // most one fix until relocation restarts it.
            locationUtils.stopLocation();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_addr);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchAddrActivity.this.finish();
            }
        });

        String city = PrefUtils.getString(this, "city");
        // An empty or missing preference falls back to the default city.
        selectCity = TextUtils.isEmpty(city) ? "上海市" : city;
        textLocation = (TextView) findViewById(R.id.location);
        editAddr = (DelEditText) findViewById(R.id.edit);
        editAddr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every non-empty change starts a new search, and its result replaces the list in
                // onGetPoiResult. The adapter is created further down in onCreate, so the null
                // check skips clearing for any change that comes before it exists.
                if (!TextUtils.isEmpty(s)) {
                    searchInCity(s.toString());
                } else if (sugAdapter != null) {
                    listData.clear();
                    sugAdapter.notifyDataSetChanged();
                    // Clearing the field clears the results and brings the keyboard back up.
                    showInPutMethod();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        listAddr = (ListView) findViewById(R.id.list);
        // The search instance and its listener must exist before the prefilled text is set below,
        // because setText fires onTextChanged, which calls searchInCity.
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(poiSearchResultListener);
        sugAdapter = new SearchAddrAdapter(this, listData);
        listAddr.setAdapter(sugAdapter);
        listAddr.setOnItemClickListener(itemClickListener);

        Intent intent = getIntent();
        if (!TextUtils.isEmpty(intent.getStringExtra("search"))) {
            editAddr.setText(intent.getStringExtra("search"));
            // Puts the cursor after the prefilled text.
            editAddr.setSelection(intent.getStringExtra("search").length());
        }
        // Started only after textLocation is found, because the listener writes to it.
        locationUtils = new LocationUtils(this);
        locationUtils.startLocation(locationListener);
        showInPutMethod();
    }

    private void showInPutMethod() {
        // Posts the keyboard request to run 100 ms later on this thread's looper instead of
        // calling it at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editAddr
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editAddr, InputMethodManager.SHOW_FORCED);

            }

        }, 100);
    }

    /**
     * 发起搜索
     *
     * @param key
     */
    public void searchInCity(String key) {
        // Searches only non-empty keys, asking for page 0 with up to 20 results in selectCity.
        if (key.length() > 0) {
            mPoiSearch.searchInCity((new PoiCitySearchOption()).city(selectCity).keyword(key).pageCapacity(20).pageNum(0));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the search instance created in onCreate, and the locator if no fix came.
        mPoiSearch.destroy();
        locationUtils.stopLocation();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // Shows the in-progress label and starts the locator only if it is not already
            // running; the result arrives through the listener set in onCreate.
            case R.id.relocation:
                textLocation.setText("定位中..");
                if (!locationUtils.isStarted())
                    locationUtils.startLocation();
                break;
            case R.id.location:
                // Returns the stored fix the same way a list pick does, but with an empty name.
                if (hasLoc) {
                    Intent data = new Intent();
                    data.putExtra("address_detail", sLocation);
                    data.putExtra("address_name", "");
                    data.putExtra("lat", dLat);
                    data.putExtra("lon", dLon);
                    setResult(Activity.RESULT_OK, data);
                    this.finish();
                } else {
                    Toast.makeText(this, "未开启GPS定位，选择默认城市为上海市", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns null for an empty address and adds the city in front when the address does not
     * already start with it, with no separator; for example, with city "X", "Road 1" becomes
     * "XRoad 1", while "XRoad 1" is unchanged.
     */
    private String fixAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        } else if (!address.startsWith(selectCity)) {
            return selectCity + address;
        } else {
            return address;
        }
    }
}
