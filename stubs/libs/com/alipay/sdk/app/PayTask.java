// Stand-in for Alipay's com.alipay.sdk.app.PayTask (billing service). It never pays: pay() answers
// at once with result status 6001 (payment not completed, cancelled), never 9000.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String payInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
