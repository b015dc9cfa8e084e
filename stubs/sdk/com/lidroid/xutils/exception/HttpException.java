package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils' HTTP failure: the request could not be made or the reply was not 2xx.
 */
public class HttpException extends Exception {

    /**
     * Only this constructor here; xUtils' HttpException also carries a code.
     */
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
