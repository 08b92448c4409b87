package com.norlara.yiqikan.glass.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norlara.yiqikan.R;

/**
 * A message with two buttons: dialog_tv_cancel_two shows the first label (the action the callers
 * take), dialog_tv_ok the second (the one that only closes). Both clicks go to the listener, which
 * closes the dialog itself.
 */
public class SyncDialog extends Dialog implements View.OnClickListener {
	private LeaveMeetingDialogListener mListener;

	public interface LeaveMeetingDialogListener {
		void onClick(View view);
	}

	public SyncDialog(Context context, int theme, String text, String actionText, String closeText,
			LeaveMeetingDialogListener listener) {
		super(context, theme);
		mListener = listener;
		setContentView(R.layout.dialog_sync);
		((TextView) findViewById(R.id.dialog_tv_content)).setText(text);
		TextView action = (TextView) findViewById(R.id.dialog_tv_cancel_two);
		action.setText(actionText);
		action.setOnClickListener(this);
		TextView close = (TextView) findViewById(R.id.dialog_tv_ok);
		close.setText(closeText);
		close.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		mListener.onClick(view);
	}
}
