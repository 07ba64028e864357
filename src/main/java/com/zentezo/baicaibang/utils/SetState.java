/*
 * Makes the activity's status bar translucent by adding the window flag, but only on KitKat (API
 * 19) or later; older versions are left unchanged.
 */
package com.zentezo.baicaibang.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * 沉浸式状态栏
 */
public class SetState {

	public static void setTranslucentStatus(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
