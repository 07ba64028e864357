// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp (billing service): WeChat's answer to a
// request, with its result code (0 success, -1 error, -2 cancelled).
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public int errCode;
}
