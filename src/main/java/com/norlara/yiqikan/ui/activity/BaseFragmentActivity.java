package com.norlara.yiqikan.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.thinkive.framework.util.NetWorkUtil;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.ui.view.LoginDialog;
import com.norlara.yiqikan.utils.Utils;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Base of the app's screens: each subclass sets its layout, then calls findView, initData and
 * setupView itself.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	protected Context context;

	private LoginDialog mLoginDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(initStatusBarColor());
	}

	public abstract void findView();

	public abstract void initData();

	public abstract void setupView();

	/** The status bar's colour on this screen. */
	protected int initStatusBarColor() {
		return getResources().getColor(R.color.main_activity_status);
	}

	/** False, with a toast, when there is no network. */
	protected boolean checkNetwork() {
		if (!NetWorkUtil.isNetworkConnected(this)) {
			Toast.makeText(this, "网络好像出了点问题，检查下网络吧", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	protected boolean isMobileNO(String mobiles) {
		return Utils.isMobileNO(mobiles);
	}

	public void showLoginDialog() {
		if (mLoginDialog == null) {
			mLoginDialog = new LoginDialog(this);
		}
		if (!mLoginDialog.isShowing() && !isFinishing()) {
			mLoginDialog.show();
		}
	}

	public void dismissLoginDialog() {
		if (mLoginDialog != null && mLoginDialog.isShowing()) {
			mLoginDialog.dismiss();
		}
	}

	/** The title bar's back button (android:onClick="back"). */
	public void back(View view) {
		finish();
	}

	/** The object as JSON, for the log. */
	public String toJSon(Object object) {
		try {
			return new ObjectMapper().writeValueAsString(object);
		} catch (Exception e) {
			return String.valueOf(object);
		}
	}

	@Override
	protected void onDestroy() {
		dismissLoginDialog();
		super.onDestroy();
	}
}
