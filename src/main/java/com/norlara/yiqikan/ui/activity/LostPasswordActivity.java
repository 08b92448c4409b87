/*
 * Reuses the RegisterActivity screen as the first step of password recovery. The button reads
 * "下一步", and register is overridden to check the phone and verification code with
 * ServerDataManager.checkTicket. When the code checks out, it opens SetPasswordActivity with the
 * phone number and request code 1000. When that activity returns RESULT_OK, this screen closes as
 * well.
 */
package com.norlara.yiqikan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.norlara.yiqikan.data.network.ServerDataManager;

public class LostPasswordActivity extends RegisterActivity {
	private final static String TAG = LostPasswordActivity.class
			.getSimpleName();
	/**
	 * Kept in a field so that gotoSetPasswordActivity, run from the async success callback, can
	 * still get the validated number.
	 */
	String mobiles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findView() {
		super.findView();
		// Called after super.findView so that loginBtn is already bound when its label is changed.
		loginBtn.setText("下一步");
	}

	@Override
	protected void register() {
		String ticket = ticketEdit.getText().toString().trim()
				.replace(" ", "");
		// The code is validated before the phone number, so when both are wrong only the code
		// error is shown.
		if (!checkTicket(ticket)) {
			Toast.makeText(
					this,
					"验证码不正确",
					Toast.LENGTH_SHORT).show();
			return;
		}		
		mobiles = phoneNoEdit.getText().toString().trim().replace(" ", "");
		if (!isMobileNO(mobiles)) {
			Toast.makeText(
					this,
					"手机号不正确",
					Toast.LENGTH_SHORT).show();
			return;
		}

		showLoginDialog();
		// 调接口验证注册ticket
		ServerDataManager.getInstance(this).checkTicket(mobiles, ticket,
				new ServerDataManager.CallBack() {

					@Override
					public void onSucceed() {// 验证通过
						dismissLoginDialog();
						gotoSetPasswordActivity();
					}

					@Override
					public void onFailed(String errorStr) {
						Toast.makeText(context, "验证码错误"
								+ errorStr, Toast.LENGTH_LONG).show();
						dismissLoginDialog();
					}
				});
	}
	
	private void gotoSetPasswordActivity(){
		Intent intent = new Intent(LostPasswordActivity.this,
				SetPasswordActivity.class);
		intent.putExtra("INTENT_EXTRA_NAME_PHONE_NUMBER", mobiles);
		// Request code 1000 has to match the check in onActivityResult, or this screen will not
		// close after the password is set.
		startActivityForResult(intent, 1000);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result, or a different request code, leaves this screen open.
		if (resultCode == RESULT_OK && requestCode == 1000) {
			finish();
		}
	}

}
