/*
 * Draws an ImageView's content clipped to a circle. The normal drawing goes into an offscreen
 * layer, and a cached circle bitmap is then drawn over it with DST_IN, so only pixels under the
 * circle keep their alpha. Restoring the layer composites the result onto the view. The mask
 * bitmap is rebuilt only when the view's size changes.
 */
package com.zentezo.baicaibang.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片: ImageView照常画出任何Drawable(包括加载中的图), 再用圆形遮罩(DST_IN)裁成圆
 */
public class XCRoundImageViewByXfermode extends ImageView {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap mask;

	public XCRoundImageViewByXfermode(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Nothing is drawn when there is no drawable or the size is zero, because the layer and
		// the mask bitmap need a non-empty area.
		if (getDrawable() == null || width == 0 || height == 0) {
			return;
		}
		// The separate layer confines DST_IN to this view's own pixels, so whatever is drawn
		// beneath the view is not cleared.
		int count = canvas.saveLayer(0, 0, width, height, null);
		super.onDraw(canvas);
		if (mask == null || mask.getWidth() != width || mask.getHeight() != height) {
			mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// The circle is centred and its diameter is the shorter side; for example, a 200×100
			// view gets a radius of 50 at (100, 50).
			new Canvas(mask).drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f,
					new Paint(Paint.ANTI_ALIAS_FLAG));
		}
		canvas.drawBitmap(mask, 0, 0, paint);
		canvas.restoreToCount(count);
	}
}
