// Stand-in for xUtils 2's com.lidroid.xutils.http.client.HttpRequest: only its nested HttpMethod,
// with the two methods the app uses.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
