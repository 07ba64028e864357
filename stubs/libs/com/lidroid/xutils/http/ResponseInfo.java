// Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseInfo: carries the result of a request
// (the body as a String, or the downloaded File) in the public field the app reads.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
