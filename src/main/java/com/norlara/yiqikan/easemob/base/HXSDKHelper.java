package com.norlara.yiqikan.easemob.base;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.norlara.yiqikan.App;

/**
 * Holds the chat SDK's state for the app: the settings model, the login state (the chat login the
 * app remembers, which outlives the process) and logout.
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
		return App.getInstance().getUserName() != null;
	}

	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		App.getInstance().setUserName(null);
		App.getInstance().setPassword(null);
		EMChatManager.getInstance().logout(callback);
	}
}
