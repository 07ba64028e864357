// Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException: the failure handed to
// RequestCallBack.onFailure (the app only receives it, never inspects it).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
