// Stand-in for xUtils 2's com.lidroid.xutils.BitmapUtils: a small working replacement. display() shows
// an "assets/..." file, an http(s) image (fetched with HttpURLConnection, so the JVM proxy settings
// apply) or a local file path in an ImageView: decoded on a background thread, set on the main thread,
// with the configured loading / load-failed images. It keeps no cache.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {

    private static final String ASSETS = "assets/";

    /** The latest display() request of each view (main thread only), so a reused list row shows its last picture. */
    private static final Map<ImageView, Object> LATEST = new WeakHashMap<ImageView, Object>();

    private final Context context;
    private int loadingImage;
    private int loadFailedImage;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
        return this;
    }

    public void display(ImageView view, String uri) {
        Object request = new Object();
        LATEST.put(view, request);
        if (loadingImage != 0) {
            view.setImageResource(loadingImage);
        }
        Handler main = new Handler(Looper.getMainLooper());
        HttpUtils.EXECUTOR.execute(() -> {
            Bitmap bitmap = load(uri);
            main.post(() -> {
                if (LATEST.get(view) != request) {
                    return;
                }
                LATEST.remove(view);
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                } else if (loadFailedImage != 0) {
                    view.setImageResource(loadFailedImage);
                }
            });
        });
    }

    /** Nothing is cached, so there is nothing to clear. */
    public void clearCache() {
    }

    /** The decoded picture, or null when it can't be read (including a null uri). */
    private Bitmap load(String uri) {
        try (InputStream in = open(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    private InputStream open(String uri) throws IOException {
        if (uri.startsWith(ASSETS)) {
            return context.getAssets().open(uri.substring(ASSETS.length()));
        }
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            return HttpUtils.open(uri, HttpMethod.GET).getInputStream();
        }
        return new FileInputStream(uri);
    }
}
