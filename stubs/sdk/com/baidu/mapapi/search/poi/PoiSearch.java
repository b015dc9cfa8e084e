package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu Map SDK's POI search: searches a small list of places held here, by city
 * and keyword (in the name or the address), and answers on the main thread like the SDK.
 */
public class PoiSearch {

    /**
     * A fixed list of fifteen places stands in for the SDK's online search, so no other place is
     * ever found.
     */
    private static final PoiInfo[] PLACES = {
            place("东方明珠广播电视塔", "浦东新区世纪大道1号", "上海市", 31.2397, 121.4998),
            place("世纪公园", "浦东新区锦绣路1001号", "上海市", 31.2162, 121.5525),
            place("人民广场", "黄浦区人民大道120号", "上海市", 31.2317, 121.4752),
            place("上海博物馆", "黄浦区人民大道201号", "上海市", 31.2283, 121.4756),
            place("南京东路步行街", "黄浦区南京东路", "上海市", 31.2385, 121.4797),
            place("静安寺", "静安区南京西路1686号", "上海市", 31.2233, 121.4454),
            place("上海火车站", "静安区秣陵路303号", "上海市", 31.2497, 121.4559),
            place("徐家汇公园", "徐汇区肇嘉浜路889号", "上海市", 31.1960, 121.4410),
            place("中山公园", "长宁区长宁路780号", "上海市", 31.2222, 121.4185),
            place("上海虹桥站", "闵行区申贵路1500号", "上海市", 31.1945, 121.3207),
            place("五角场万达广场", "杨浦区邯郸路600号", "上海市", 31.3015, 121.5137),
            place("天安门广场", "东城区东长安街", "北京市", 39.9055, 116.3976),
            place("王府井步行街", "东城区王府井大街", "北京市", 39.9139, 116.4108),
            place("北京西站", "丰台区莲花池东路118号", "北京市", 39.8952, 116.3222),
            place("颐和园", "海淀区新建宫门路19号", "北京市", 39.9999, 116.2755),
    };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Finds the places of the option's city ("上海" or "上海市") whose name or address contains the
     * keyword, and hands the requested page to the listener: RESULT_NOT_FOUND with no list when
     * the page is empty.
     */
    public void searchInCity(PoiCitySearchOption option) {
        // Nothing is returned here, where the SDK's searchInCity gives a boolean for whether the
        // request went out.
        List<PoiInfo> matches = new ArrayList<>();
        for (PoiInfo place : PLACES) {
            if (place.city.startsWith(option.city)
                    && (place.name.contains(option.keyword) || place.address.contains(option.keyword))) {
                matches.add(place);
            }
        }
        int from = Math.min(option.pageNum * option.pageCapacity, matches.size());
        List<PoiInfo> page = new ArrayList<>(matches.subList(from, Math.min(from + option.pageCapacity, matches.size())));
        final PoiResult result = page.isEmpty()
                ? new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
                : new PoiResult(SearchResult.ERRORNO.NO_ERROR, page);
        mainHandler.post(() -> listener.onGetPoiResult(result));
    }

    /**
     * Stops the answers still to come.
     */
    public void destroy() {
        // Only queued answers are dropped and later searches still run; the SDK's destroy releases
        // the search itself.
        mainHandler.removeCallbacksAndMessages(null);
    }

    private static PoiInfo place(String name, String address, String city, double lat, double lon) {
        PoiInfo info = new PoiInfo();
        info.name = name;
        info.address = address;
        info.city = city;
        info.location = new LatLng(lat, lon);
        return info;
    }
}
