package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu Map SDK's POI detail result: only the type the app's listener reads. The
 * app asks for no detail search, so the stand-in search makes none.
 */
public class PoiDetailResult extends SearchResult {

    /**
     * Nothing sets these here, so both getters give null; the SDK fills them from a detail search.
     */
    private String name;
    private String address;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
