// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (third-party sign-in and sharing service):
// hands out stand-in Platforms; there is no service to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
