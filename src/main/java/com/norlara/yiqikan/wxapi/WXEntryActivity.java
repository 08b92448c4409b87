/*
 * Receives the replies the WeChat client sends back after login or sharing. On creation and on
 * each new intent, the intent goes to the WeChat API, which calls onReq or onResp. A successful
 * login passes its code to WeiXinManager for the token and profile exchange, and the activity
 * closes once that exchange succeeds or fails. Other replies show a toast where relevant and
 * close.
 */
package com.norlara.yiqikan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = WXEntryActivity.class.getSimpleName();

	/**
	 * Static, so it is created only in the first onCreate of the process and survives later
	 * instances of this activity.
	 */
	private static RequestQueue mRequestQueue = null;

	/**
	 * Rebuilt in every onCreate with the application context; onNewIntent relies on it having been
	 * set there.
	 */
	public static IWXAPI api;
	/**
	 * Compared with baseResp.getType() to tell login replies from share replies.
	 */
	private static final int RETURN_MSG_TYPE_LOGIN = 1; // 登录
	private static final int RETURN_MSG_TYPE_SHARE = 2; // 分享
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("tjq", TAG+"---onCreate----"); 
		
		if (null == mRequestQueue) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
	
		api = WXAPIFactory.createWXAPI(getApplicationContext(), Constants.APP_ID, false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replacing the stored intent makes later getIntent calls return this newer one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}


	@Override
	public void onReq(BaseReq baseReq) {
		Log.d("tjq", TAG+"---onCreate----baseReq.getType()="+baseReq.getType()); 
		switch (baseReq.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp baseResp) {
		Log.d("tjq", TAG+"---onResp----baseResp.errCode="+baseResp.errCode); 
		// errCode 0 means success, and only then does the reply type decide what happens.
		switch (baseResp.errCode) {
		case 0:
			switch (baseResp.getType()) {
			case RETURN_MSG_TYPE_LOGIN:
				// 登录成功
				SendAuth.Resp sendResp = (SendAuth.Resp) baseResp;
				// The authorization code is exchanged for a token; the activity stays open until
				// that exchange calls back.
				final String code = sendResp.code;
				
				fetchWeiXinToken(code);
				
				break;

			case RETURN_MSG_TYPE_SHARE:
				// 分享成功
				Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
                this.finish();
				break;

			// A successful reply of any other type leaves the activity open.
			default:
				break;
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			// 用户取消
			Toast.makeText(this, "用户取消", Toast.LENGTH_LONG).show();
			this.finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			// 授权拒绝
			Toast.makeText(this, "授权拒绝", Toast.LENGTH_LONG).show();
			this.finish();
			break;
		// Any other error code closes the activity without a message.
		default:
			this.finish();
			break;
		}

	}

	/**
	 * The code is stored in the shared manager before the exchange so that other code can read it
	 * through getCode.
	 */
	private void fetchWeiXinToken(String code) {
		WeiXinManager.getInstance(this).setCode(code);
		WeiXinManager.getInstance(this).getAccessToken(code, new WeiXinManager.CallBack() {
			@Override
			public void onSucceed() {
				WXEntryActivity.this.finish();
			}

			@Override
			public void onFailed() {
				WXEntryActivity.this.finish();
			}
		});
	}

}
