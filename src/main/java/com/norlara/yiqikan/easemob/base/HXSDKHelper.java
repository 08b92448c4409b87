package com.norlara.yiqikan.easemob.base;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * Holds the chat SDK's state for the app: the settings model, the login state and logout.
 * The application creates the one instance (a DemoHXSDKHelper) when it starts.
 */
public class HXSDKHelper {

	protected static HXSDKHelper me = null;

	protected Context appContext;

	private DemoHXSDKModel hxModel;

	protected HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public synchronized void onInit(Context context) {
		appContext = context;
		hxModel = new DemoHXSDKModel(context);
	}

	public DemoHXSDKModel getModel() {
		return hxModel;
	}

	public boolean isLogined() {
		return EMChatManager.getInstance().isConnected();
	}

	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		EMChatManager.getInstance().logout(callback);
	}
}
