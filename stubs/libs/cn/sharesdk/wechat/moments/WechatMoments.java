// Stand-in for ShareSDK's cn.sharesdk.wechat.moments.WechatMoments: the WeChat Moments platform's
// name (pass it to ShareSDK.getPlatform), for sharing.
package cn.sharesdk.wechat.moments;

public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
