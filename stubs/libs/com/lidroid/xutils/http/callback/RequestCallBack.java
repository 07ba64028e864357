// Stand-in for xUtils 2's com.lidroid.xutils.http.callback.RequestCallBack: the app's request
// callbacks. onStart runs before the request; onSuccess or onFailure runs on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
