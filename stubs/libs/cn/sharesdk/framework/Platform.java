// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (sign-in and sharing service).
// WeChat sign-in (showUser) completes with the user id that the system property "stub.wechat.userid"
// gives, and reports an error when it is unset or empty (other platforms have no sign-in here).
// share() reports completion. Results reach the listener on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

public class Platform {

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        String userId = Wechat.NAME.equals(name) ? System.getProperty("stub.wechat.userid") : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (userId == null || userId.isEmpty()) {
                listener.onError(this, ACTION_USER_INFOR, new Throwable("no " + name + " account signed in"));
            } else {
                db.setUserId(userId);
                listener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>());
            }
        });
    }

    public void removeAccount() {
        db.setUserId(null);
    }

    public void share(ShareParams params) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
            }
        });
    }

    /** What to share. */
    public static class ShareParams {

        private String title;
        private String text;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
