// Stand-in for ShareSDK's cn.sharesdk.wechat.friends.Wechat: the WeChat platform's name
// (pass it to ShareSDK.getPlatform).
package cn.sharesdk.wechat.friends;

public class Wechat {

    public static final String NAME = "Wechat";
}
