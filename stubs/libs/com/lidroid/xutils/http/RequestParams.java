// Stand-in for xUtils 2's com.lidroid.xutils.http.RequestParams: query-string parameters and the
// File parts of a multipart body, as HttpUtils sends them.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

    private final List<String[]> queryStringParams = new ArrayList<String[]>();
    private final Map<String, File> bodyFiles = new LinkedHashMap<String, File>();

    /** A null value is sent as the bare name. */
    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new String[] { name, value });
    }

    public void addBodyParameter(String name, File file) {
        bodyFiles.put(name, file);
    }

    public List<String[]> getQueryStringParams() {
        return queryStringParams;
    }

    public Map<String, File> getBodyFiles() {
        return bodyFiles;
    }
}
