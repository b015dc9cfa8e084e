package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu Map SDK's search result base: the outcome of a search.
 */
public class SearchResult {

    public ERRORNO error;

    public enum ERRORNO {
        /**
         * Only two codes here; the SDK's ERRORNO has more, such as NETWORK_ERROR.
         */
        NO_ERROR, RESULT_NOT_FOUND
    }
}
