package com.lidroid.xutils.http;

/**
 * Stand-in for xUtils' response: the reply body.
 */
public class ResponseInfo<T> {

    /**
     * Only the body here; xUtils' ResponseInfo also has statusCode and headers.
     */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
