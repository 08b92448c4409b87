package com.norlara.yiqikan.glass.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.norlara.yiqikan.R;

/**
 * The glasses screens' confirm dialog, at the bottom of the screen like DialogUtil's: OK sends
 * the caller's message code to its handler, and either button closes the dialog.
 */
public class MyDialogUtil {
	private Activity mActivity;
	private Handler mHandler;

	public MyDialogUtil(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	public void showExitDeleteDialog(final int what, String title) {
		final Dialog mDialog = new Dialog(mActivity, R.style.transparentFrameWindowStyle);
		View layout = LayoutInflater.from(mActivity).inflate(R.layout.dialog_delete_glassphoto, null);
		mDialog.setContentView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		Window window = mDialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mDialog.setCanceledOnTouchOutside(false);
		((TextView) layout.findViewById(R.id.glass_dialog_title)).setText(title);
		TextView ok = (TextView) layout.findViewById(R.id.glass_dialog_delete);
		ok.setText(R.string.dialog_ok);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(what);
				mDialog.dismiss();
			}
		});
		layout.findViewById(R.id.glass_dialog_cancle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}
}
