package com.baidu.mapapi.search.poi;

/**
 * Stand-in for the Baidu Map SDK's POI search listener (the 3.x form, with these two callbacks).
 */
public interface OnGetPoiSearchResultListener {

    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);
}
