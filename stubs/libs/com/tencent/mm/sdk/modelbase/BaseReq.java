// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq (billing service): a request WeChat
// hands to the app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
