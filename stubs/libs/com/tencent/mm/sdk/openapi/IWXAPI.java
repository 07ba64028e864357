// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (billing service): the handle the
// app sends its payment request through.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    /** Returns whether the request reached WeChat. */
    boolean sendReq(PayReq req);
}
