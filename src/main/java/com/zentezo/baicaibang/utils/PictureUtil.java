/*
 * Decodes an image file at a reduced size. A bounds-only pass reads the image's dimensions, the
 * sample size is then doubled while the halved image would still be at least 480 by 800, and a
 * second pass decodes using that factor.
 */
package com.zentezo.baicaibang.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 压缩图片
 */
public class PictureUtil {

	private static final int REQ_WIDTH = 480;
	private static final int REQ_HEIGHT = 800;

	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// For example, a 2000×3000 image passes at factor 2 (1000×1500) but fails at factor 4
		// (500×750 is too short), so it decodes at about 1000×1500.
		while (options.outWidth / (inSampleSize * 2) >= REQ_WIDTH
				&& options.outHeight / (inSampleSize * 2) >= REQ_HEIGHT) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
