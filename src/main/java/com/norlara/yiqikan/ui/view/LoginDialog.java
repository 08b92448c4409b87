/*
 * Translucent login dialog whose back-key dismissal and touch-outside cancellation are set by one
 * constructor flag; a key listener handles the back key itself.
 */
package com.norlara.yiqikan.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.norlara.yiqikan.R;

/**
 * 登录Dialog
 */
public class LoginDialog extends Dialog {
	private boolean canceledOnTouchOutside = true;
	private boolean backDismiss = true;

	public LoginDialog(Context context) {
		super(context, R.style.loginDialogStyle);
	}

	private LoginDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * One flag drives both behaviours, so passing false keeps the dialog open on back and on
	 * outside touches.
	 */
	public LoginDialog(Context context, boolean canceledOnTouchOutside) {
		super(context, R.style.loginDialogStyle);
		this.canceledOnTouchOutside = canceledOnTouchOutside;
		this.backDismiss = canceledOnTouchOutside;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login_dialog);
		this.setCanceledOnTouchOutside(canceledOnTouchOutside);
		// Normal cancel handling is off, so the key listener below alone decides what back does.
		this.setCancelable(false);

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.LinearLayout);
		// An alpha of 210 out of 255 makes the background partly transparent.
		linearLayout.getBackground().setAlpha(210);

		setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean flag = false;
				/** 监听BACK按键事件*/
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& (event.getRepeatCount() == 0)) {
					
					if(backDismiss) {
						dismiss();
					}
					flag = true;
				}
				return flag;
			}
		});
	}
}
