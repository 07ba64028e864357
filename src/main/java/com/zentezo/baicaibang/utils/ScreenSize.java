/*
 * Converts dp values to pixels using the display density, and reports the screen width in pixels.
 */
package com.zentezo.baicaibang.utils;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class ScreenSize {

	/** dp转px */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel; for example, 3dp at density
		// 1.5 is 4.5 + 0.5, which gives 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 屏幕宽度(px) */
	public static int getwidthsize(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
