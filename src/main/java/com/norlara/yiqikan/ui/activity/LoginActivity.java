/*
 * Entry login screen with four choices: browse without logging in, WeChat, Weibo, or phone login.
 * Buttons reach onButtonClick by their view id. For as long as the activity exists, it listens for
 * the ACTION_FINISH broadcast. This lets another screen close it, for example while it sits under
 * the PhoneLoginActivity it started without finishing itself.
 */
package com.norlara.yiqikan.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.wxapi.WeiXinManager;

public class LoginActivity extends BaseFragmentWBActivity{
	private FinishBroadcastReceiver finishBroadcastReceiver;
	/**
	 * Broadcast action that makes this activity finish. It is registered in onCreate and
	 * unregistered in onDestroy, so the two calls must stay paired.
	 */
	public static final String ACTION_FINISH = "com.galrafen.finish.login.activity";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		finishBroadcastReceiver = new FinishBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_FINISH);
		registerReceiver(finishBroadcastReceiver, intentFilter);
		findView();
		initData();
	}
	
	@Override
	protected int initStatusBarColor() {
		// Overrides the base class hook so this screen uses a white status bar colour.
		return Color.WHITE;
	}

	@Override
	public void findView() {
		
	}

	@Override
	public void initData() {
		

	}

	@Override
	public void setupView() {

	}

	@Override
	protected void onStart() {
		super.onStart();		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(finishBroadcastReceiver);
		// Dismisses any login dialog still shown by the WeChat or Weibo path when the activity is
		// destroyed.
		dismissLoginDialog();
	}	

	public void onButtonClick(View view) {
		switch (view.getId()) {
		
		// Browsing without logging in opens the main screen and finishes this one, but only if the
		// network check passes.
		case R.id.login_justlook:
			if (checkNetwork()) {
				startActivity(new Intent(this , MainActivity.class));
				finish();
			}
			break;
		case R.id.login_weixin:
			if (checkNetwork()) {
				loginByWeiXin();
			}
			break;
		case R.id.login_weibo:
			if (checkNetwork()) {
				loginWeiBo();
			}
			break;
		case R.id.login_phone:
			// Phone login is opened without finish(), so this screen stays underneath until the
			// user returns or ACTION_FINISH arrives.
			startActivity(new Intent(this, PhoneLoginActivity.class));
			break;

		default:
			break;
		}
	}

	private void loginByWeiXin() {
		// Same WeChat authorization request as in Login2Activity: it checks that WeChat is
		// installed, shows the dialog, sets the WeiXinManager flag, then sends the request.
		IWXAPI mWeiXinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);		
		if (!mWeiXinAPI.isWXAppInstalled()) {
			Toast.makeText(this, "手机未安装微信APP，请先安装！", Toast.LENGTH_LONG).show();
		} else {
			showLoginDialog();
			WeiXinManager.getInstance(this).setIsWXLogin(true);
			mWeiXinAPI.registerApp("YOUR_WEIXIN_APP_ID");
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "see_wx_login";
			mWeiXinAPI.sendReq(req);
		}
	}

	private void loginWeiBo() {
		showLoginDialog();
		loginByWeiBo(false);
	}	

	class FinishBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter only admits ACTION_FINISH, so this check always passes for broadcasts
			// delivered through the registered filter.
			if(intent.getAction().equals(ACTION_FINISH)){
				finish();
			}
		}
	}
	
    
}
