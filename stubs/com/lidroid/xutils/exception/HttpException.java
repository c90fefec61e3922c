/*
 * Stand-in for the xUtils HTTP client's failure (see com.lidroid.xutils.HttpUtils).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
