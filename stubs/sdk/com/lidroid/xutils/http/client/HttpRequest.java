package com.lidroid.xutils.http.client;

/**
 * Stand-in for xUtils' request type: only its method names.
 */
public class HttpRequest {

    public enum HttpMethod {
        /**
         * Only POST here; xUtils also has GET, PUT, DELETE and more.
         */
        POST
    }
}
