// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (billing service): the handle the
// app sends its payment request through and reads WeChat's answer with.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    /** Returns whether the request reached WeChat. */
    boolean sendReq(PayReq req);

    /** Hands the answer in an intent from WeChat to the handler; returns whether the intent held one. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
