/*
 * App id and key constants for QQ integration.
 */
package com.norlara.yiqikan.wxapi;

public class QQqoneConatants {
	/**
	 * QQ appId
	 */
	public static final String appId = "YOUR_QQ_APP_ID";
	
	/**
	 * QQ appKey
	 */
	public static final String appKey = "YOUR_QQ_APP_KEY";
}
