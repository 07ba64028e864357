// Stand-in for ShareSDK's cn.sharesdk.tencent.qq.QQ: the QQ platform's name
// (pass it to ShareSDK.getPlatform), for sharing.
package cn.sharesdk.tencent.qq;

public class QQ {

    public static final String NAME = "QQ";
}
