package com.norlara.yiqikan.ui.view;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The busy dialog shown while a request runs.
 */
public class CommonDialog {

	public static ProgressDialog getDialog(Activity activity) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage("请稍候...");
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
