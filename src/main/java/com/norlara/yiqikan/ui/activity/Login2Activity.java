/*
 * Login screen for a phone number plus verification code, with WeChat and Weibo as other options.
 * The phone number is prefilled from default SharedPreferences. register checks both fields, then
 * calls ServerDataManager.loginServer. On success it reads a bound "user|password" value and
 * passes it to loginByEasemob, which opens the main screen when it succeeds. Each path that gives
 * up dismisses the login dialog that register showed. The WeChat path only sends an authorization
 * request after setting a flag on WeiXinManager.
 */
package com.norlara.yiqikan.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.ui.view.PhoneEditText;
import com.norlara.yiqikan.wxapi.WeiXinManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Login2Activity extends BaseFragmentWBActivity implements View.OnClickListener{
	private final static String TAG = Login2Activity.class.getSimpleName();	
	/**
	 * Default SharedPreferences key whose stored value prefills the phone field.
	 */
	private static final String PREF_PHONE = "phoneNumber";
	
	private PhoneEditText phoneNoEdit;
	private EditText passwordEdit;
	private TextView lost_password;
	private Button loginBtn;	
	IWXAPI mWeiXinAPI;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login2);
		findView();
		initData();
		setupView();
	}

	@Override
	public void findView() {		
		phoneNoEdit = (PhoneEditText) findViewById(R.id.login_phone_edit);
		passwordEdit = (EditText) findViewById(R.id.login_password_edit);
		loginBtn = (Button) findViewById(R.id.login_btn);
		lost_password = (TextView) findViewById(R.id.login_lost_password);
		
	}

	@Override
	public void initData() {
		// Creates the WeChat API object with `false` as the third argument to createWXAPI.
		mWeiXinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// A missing or empty stored number leaves the field as it is.
		String phoneNumber = prefs.getString(PREF_PHONE, null);
		if(!TextUtils.isEmpty(phoneNumber)){
			phoneNoEdit.setText(phoneNumber);
		}		
	}

	@Override
	public void setupView() {
		loginBtn.setOnClickListener(this);
		lost_password.setOnClickListener(this);
		findViewById(R.id.login_weixin).setOnClickListener(this);
		findViewById(R.id.login_weibo).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Guards against a null view before v.getId() is called.
		if(v==null){
			return;
		}
		switch(v.getId()){	
		case R.id.login_btn:
			// Each button except the lost-password link first checks the network through the
			// inherited checkNetwork.
			if (checkNetwork()) {
				register();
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
		case R.id.login_lost_password:
			Intent intent=new Intent(this,CheckPhoneTicketActivity.class);
			// Tells CheckPhoneTicketActivity to run its lost-password flow instead of its default
			// check.
			intent.putExtra("INTENT_EXTRA_NAME_CHECK_TYPE", "INTENT_EXTRA_VALUE_CHECK_TYPE_LOST_PASSWORD");
			startActivity(intent);
			break;
		}

	}



	@Override
	protected boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits starting with 13x, 18x, 15 followed by any digit except 4, or
		// 17 followed by 3, 4, 6, 7 or 8. For example, 13812345678 passes, while 15412345678 and
		// 17512345678 fail.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(17[3-46-8])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	private void register() {
		// Spaces are removed, so a code typed as "12 34" is sent as "1234". Only an empty result
		// is rejected here.
		String ticket = passwordEdit.getText().toString().trim()
				.replace(" ", "");
		if (TextUtils.isEmpty(ticket)) {
			Toast.makeText(
					this, "验证码不正确",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Spaces are stripped before validation because the PhoneEditText text may contain spaces.
		final String mobiles = phoneNoEdit.getText().toString().trim()
				.replace(" ", "");
		if (!isMobileNO(mobiles)) {
			Toast.makeText(this, getString(R.string.phone_error),
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Shown before the async call, so every failure branch below has to dismiss it.
		showLoginDialog();
		
		ServerDataManager.getInstance(this).loginServer(
				"104", mobiles, ticket,true,
				new ServerDataManager.CallBack() {

					@Override
					public void onSucceed() {

						// The value bound under "306" must hold exactly two parts separated by
						// "|". For example, "u1|p1" gives user "u1" and password "p1". Because
						// String.split drops trailing empty strings, "u1|" gives one part and
						// takes the failure branch.
						String acct_value = ServerDataManager.getInstance(mContext)
								.findBindValue("306");
						Log.d("tjq", TAG + "---registerServerByPHONE---acct_value="
								+ acct_value);
						if (!TextUtils.isEmpty(acct_value)) {
							String[] userName = acct_value.split("\\|");
							if (userName.length == 2) {
								loginByEasemob(userName[0], userName[1]);
							} else {
								Toast.makeText(mContext, "使用手机登录失败", Toast.LENGTH_LONG)
										.show();
								dismissLoginDialog();
							}
						} else {
							Toast.makeText(mContext, "使用手机登录失败", Toast.LENGTH_LONG)
									.show();
							dismissLoginDialog();
						}

					}

					@Override
					public void onFailed(String errorStr) {

						Toast.makeText(mContext, "使用微信登录失败:" + errorStr,
								Toast.LENGTH_LONG).show();
						dismissLoginDialog();
					}
				});
	}
	
	private void loginByEasemob(String currentUsername, String currentPassword) {

		// On success it goes to the main screen. On failure the Toast and dialog dismissal are
		// posted to the UI thread, since the callback may run on another thread.
		ServerDataManager.getInstance(this).loginEasemob(currentUsername,
				currentPassword, new ServerDataManager.CallBack() {

					@Override
					public void onSucceed() {

						gotoMainActivity();
					}

					@Override
					public void onFailed(final String errorStr) {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								Toast.makeText(Login2Activity.this, "登录环信失败:" + errorStr,
										Toast.LENGTH_LONG).show();
								dismissLoginDialog();
							}
						});
					}
				});

	}

	
	private void loginByWeiXin() {
		Log.d("tjq", TAG + "---loginByWeiXin");
		// Uses a new local API instance rather than the field created in initData.
		IWXAPI mWeiXinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID",
				false);
		// Without the WeChat app installed, no request is sent and no dialog is shown.
		if (!mWeiXinAPI.isWXAppInstalled()) {
			Toast.makeText(this, "手机未安装微信APP，请先安装！", Toast.LENGTH_LONG).show();
		} else {
			showLoginDialog();
			// The flag is set before sendReq, so it is already in place when any response to this
			// request comes back.
			WeiXinManager.getInstance(this).setIsWXLogin(true);
			mWeiXinAPI.registerApp("YOUR_WEIXIN_APP_ID");
			// Requests the snsapi_userinfo scope. The state value is sent along with the request.
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "see_wx_login";
			mWeiXinAPI.sendReq(req);
		}
	}

	private void loginWeiBo() {
		Log.d("tjq", TAG + "---loginWeiBo");
		showLoginDialog();
		// Passes false to the inherited loginByWeiBo after the dialog is shown.
		loginByWeiBo(false);

	}	

}
