package com.norlara.yiqikan.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.bean.IssueItemBean;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.wbapi.AccessTokenKeeper;
import com.norlara.yiqikan.wbapi.WeiBoManager;
import com.norlara.yiqikan.wxapi.WeiXinManager;
import com.norlara.yiqikan.wxapi.WeiXinUserInfoBean;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * Base of the screens that log in, bind or share through Weibo, WeChat and the Umeng share
 * controller ("com.umeng.share", the one ShareDialog posts through).
 */
public class BaseFragmentWBActivity extends BaseFragmentActivity {

	private static final String APP_KEY_WEIBO = "YOUR_WEIBO_APP_KEY";
	private static final String WEIBO_CALLBACK = "http://sns.whalecloud.com/sina2/callback";
	private static final String WEIBO_SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read";
	private static final String SHARE_URL = "http://www.appsite.example/share.html";

	protected Context mContext;

	protected UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	private SsoHandler mSsoHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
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

	/** The share content of an item of this screen; by default, the app's invitation. */
	public void setShareContent(boolean isVideo, int position) {
		UMImage urlImage = new UMImage(this, R.mipmap.ic_launcher);
		for (BaseShareContent content : new BaseShareContent[] {new QZoneShareContent(),
				new WeiXinShareContent(), new CircleShareContent(), new SinaShareContent()}) {
			content.setTitle("一起看app下载地址");
			content.setShareContent("一起看app下载地址:" + SHARE_URL);
			content.setShareImage(urlImage);
			content.setTargetUrl(SHARE_URL);
			mController.setShareMedia(content);
		}
	}

	/** The share image of a post's picture view: its loaded bitmap, or the app's icon before it loads. */
	protected UMImage shareImage(Drawable drawable) {
		return drawable instanceof BitmapDrawable ? new UMImage(this, ((BitmapDrawable) drawable).getBitmap()) : new UMImage(this, R.mipmap.ic_launcher);
	}

	public IssueItemBean getIssueItemBean(int position) {
		return null;
	}

	/** Called once a share went through. */
	public void sharedCallback() {
	}

	/** Called once a Weibo or WeChat account is bound. */
	public void bindSucceed() {
	}

	/** Shares a text and a picture to Weibo. */
	public void shareMultiMessage2WeiBo(String text, Bitmap bitmap) {
		WeiBoManager.getInstance(this).shareMsg2WeiBo(this, text, bitmap);
	}

	/** Opens the main screen and closes the login screens; callable from any thread. */
	public void gotoMainActivity() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(mContext, MainActivity.class);
				intent.putExtra("islogin", true);
				startActivity(intent);
				finishLogin();
			}
		});
	}

	/** Opens the profile completion and closes the login screens; callable from any thread. */
	public void gotoImproveBasicActivity() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(mContext, ImproveBasicActivity.class));
				finishLogin();
			}
		});
	}

	private void finishLogin() {
		dismissLoginDialog();
		finish();
	}

	/**
	 * Weibo SSO; then binds the Weibo account to the user (isBind) or logs in with it.
	 */
	public void loginByWeiBo(final boolean isBind) {
		AuthInfo authInfo = new AuthInfo(this, APP_KEY_WEIBO, WEIBO_CALLBACK, WEIBO_SCOPE);
		mSsoHandler = new SsoHandler(this, authInfo);
		mSsoHandler.authorize(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				final Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
				if (!accessToken.isSessionValid()) {
					Toast.makeText(mContext, "授权失败", Toast.LENGTH_LONG).show();
					dismissLoginDialog();
					return;
				}
				AccessTokenKeeper.writeAccessToken(mContext, accessToken);
				WeiBoManager.getInstance(mContext).getWeiBoUserInfo(false, new WeiBoManager.CallBack() {
					@Override
					public void onSucceed() {
						String screenName = WeiBoManager.getInstance(mContext).getUser().screen_name;
						if (isBind) {
							bindThirdAccount(ServerDataManager.ACCOUNT_TYPE_WEI_BO, accessToken.getToken(), screenName);
						} else {
							loginByThirdAccount(ServerDataManager.ACCOUNT_TYPE_WEI_BO, accessToken.getUid());
						}
					}

					@Override
					public void onFailed(String error) {
						dismissLoginDialog();
					}
				});
			}

			@Override
			public void onCancel() {
				Toast.makeText(mContext, "取消授权", Toast.LENGTH_LONG).show();
				dismissLoginDialog();
			}

			@Override
			public void onWeiboException(WeiboException e) {
				Toast.makeText(mContext, "授权失败:" + e.getMessage(), Toast.LENGTH_LONG).show();
				dismissLoginDialog();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/** Back from WeChat's authorisation (WXEntryActivity): log in or bind with that account. */
	@Override
	protected void onResume() {
		super.onResume();
		WeiXinManager weiXinManager = WeiXinManager.getInstance(this);
		WeiXinUserInfoBean userInfo = weiXinManager.getWeiXinUserInfoBean();
		if (weiXinManager.isWXLogin()) {
			weiXinManager.setIsWXLogin(false);
			if (userInfo == null) {
				dismissLoginDialog();
			} else {
				loginByThirdAccount(ServerDataManager.ACCOUNT_TYPE_WEI_XIN, userInfo.getOpenid());
			}
		} else if (weiXinManager.isBinding() && userInfo != null) {
			bindThirdAccount(ServerDataManager.ACCOUNT_TYPE_WEI_XIN, userInfo.getOpenid(), userInfo.getNickname());
		}
	}

	private void bindThirdAccount(String acctType, String acctValue, String acctMark) {
		ServerDataManager.getInstance(this).bindAccount(acctType, acctValue, "", acctMark,
				new ServerDataManager.CallBack() {
					@Override
					public void onSucceed() {
						dismissLoginDialog();
						bindSucceed();
					}

					@Override
					public void onFailed(String errorStr) {
						dismissLoginDialog();
						Toast.makeText(mContext, errorStr, Toast.LENGTH_LONG).show();
					}
				});
	}

	/** Server login with the account, then the chat login with the "306" row it binds. */
	private void loginByThirdAccount(String acctType, String acctValue) {
		final ServerDataManager serverDataManager = ServerDataManager.getInstance(this);
		serverDataManager.loginServer(acctType, acctValue, null, new ServerDataManager.CallBack() {
			@Override
			public void onSucceed() {
				String acct_value = serverDataManager.findBindValue(ServerDataManager.ACCOUNT_TYPE_HUANXIN);
				String[] userName = acct_value == null ? new String[0] : acct_value.split("\\|");
				if (userName.length != 2) {
					onFailed("");
					return;
				}
				serverDataManager.loginEasemob(userName[0], userName[1], new ServerDataManager.CallBack() {
					@Override
					public void onSucceed() {
						if (TextUtils.isEmpty(serverDataManager.getUserInfoBean().getPhoto())) {
							gotoImproveBasicActivity();
						} else {
							gotoMainActivity();
						}
					}

					@Override
					public void onFailed(final String message) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mContext, "登录环信失败:" + message, Toast.LENGTH_LONG).show();
								dismissLoginDialog();
							}
						});
					}
				});
			}

			@Override
			public void onFailed(String message) {
				Toast.makeText(mContext, "登录失败:" + message, Toast.LENGTH_LONG).show();
				dismissLoginDialog();
			}
		});
	}
}
