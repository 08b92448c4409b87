package com.norlara.yiqikan;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.thinkive.framework.CoreApplication;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.norlara.yiqikan.easemob.base.DemoHXSDKHelper;
import com.norlara.yiqikan.glass.devicemanager.DeviceModule;
import com.norlara.yiqikan.glass.ime.GlassSyncModule;
import com.norlara.yiqikan.glass.ime.ImeSyncModule;
import com.norlara.yiqikan.glass.ime.SettingModule;
import com.norlara.yiqikan.glass.net.nettyserverclient.NettyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: one Volley queue for the app's own requests, the login token and the chat
 * account kept in the preferences, and the activities that exit() closes.
 */
public class App extends CoreApplication {

	private static final String TAG = "App";
	private static final String PREF_TOKEN = "token";
	private static final String PREF_USERNAME = "username";
	private static final String PREF_PASSWORD = "pwd";

	/** The current user's nickname for the chat SDK; never null. */
	public static String currentUserNick = "";

	private static App instance;

	private RequestQueue mRequestQueue;
	private final List<Activity> activityList = new ArrayList<Activity>();

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		new DemoHXSDKHelper().onInit(this);
		// The glasses sync link: each module registers with DefaultSyncManager (the contacts module
		// comes with its provider).
		ImeSyncModule.getInstance(this);
		GlassSyncModule.getInstance(this);
		SettingModule.getInstance(this);
		DeviceModule.getInstance(this);
		// The folders the glasses' photos and videos are saved and cached in.
		for (String dir : new String[]{NettyUtils.GLASS_LARAGE_PICTURE, NettyUtils.GLASS_VIDEO,
				NettyUtils.getSmallPicCacheDir(this), NettyUtils.getLaragePicCacheDir(this),
				NettyUtils.getSmallvideoCacheDir(this), NettyUtils.getLaragevideoCacheDir(this)}) {
			new File(dir).mkdirs();
		}
	}

	private RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

	public void cancelPendingRequests(Object tag) {
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	public String getToken() {
		return prefs().getString(PREF_TOKEN, "");
	}

	public void setToken(String token) {
		prefs().edit().putString(PREF_TOKEN, token).apply();
	}

	public String getUserName() {
		return prefs().getString(PREF_USERNAME, null);
	}

	public void setUserName(String username) {
		prefs().edit().putString(PREF_USERNAME, username).apply();
	}

	public void setPassword(String password) {
		prefs().edit().putString(PREF_PASSWORD, password).apply();
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** Closes every activity added with addActivity. */
	public void exit() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
