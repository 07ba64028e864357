/*
 * Shows a title-less dialog on a transparent background that holds only a spinning ProgressBar and
 * does not close on outside touches, and dismisses it later. Each ShowDialog replaces the dialog
 * held in the field, so DisMiss only reaches the most recent one.
 */
package com.zentezo.baicaibang.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 加载中的菊花对话框
 */
public class progressDialog {

	private Dialog dialog;

	public void ShowDialog(Context context) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(new ProgressBar(context));
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public void DisMiss() {
		// The checks make DisMiss do nothing when it is called before ShowDialog, or again after
		// the dialog has closed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
