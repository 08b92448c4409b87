/*
 * WeChat app id and secret, which register the API and exchange login codes for tokens, plus the
 * authorization scope and state strings.
 */
package com.norlara.yiqikan.wxapi;

public class Constants {
	/**
	 * AppID
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * AppSecret
	 */
	public static final String AppSecret = "YOUR_WECHAT_APP_SECRET";
	/**
	 * 微信授权作用域
	 */
	public static final String WEI_XIN_SCOPE = "snsapi_userinfo";

	public static final String WEI_XIN_STATE = "see_wx_login";
}
