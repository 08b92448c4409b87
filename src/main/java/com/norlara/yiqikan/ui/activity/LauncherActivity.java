/*
 * Splash screen that picks the first real screen. onStart runs a background thread that checks the
 * network, then tries a server login with the saved token and, if that succeeds, chooses between
 * the main screen and the login screen based on DemoHXSDKHelper's logged-in state. Otherwise it
 * goes to the guide screen. Each goto method pads the wait so the splash lasts at least sleepTime
 * ms from `start`. All three then pass through claimNavigation, which uses the shared `stopped`
 * and `navigated` flags so that at most one screen is opened, and none once the activity has
 * stopped.
 */
package com.norlara.yiqikan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.thinkive.framework.util.NetWorkUtil;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.umeng.analytics.MobclickAgent;
import com.norlara.yiqikan.App;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.easemob.base.DemoHXSDKHelper;

/**
 * @类名:LauncherActivity.java
 * @描述:APP起始页 1、检查网络，无网络时进入向导页
 *               2、已有token时自动登录，否则进入向导页
 * 
 */

public class LauncherActivity extends Activity {

	private final static String TAG = LauncherActivity.class.getSimpleName();

	/**
	 * Minimum time in milliseconds the splash stays up, measured from `start`.
	 */
	private static final int sleepTime = 2000;

	/**
	 * Set in onStart and read by every goto method to work out how much of sleepTime is still left
	 * to wait.
	 */
	long start;

	/**
	 * Set by onStop and cleared by onStart; volatile because the background thread reads it.
	 */
	private volatile boolean stopped;

	/**
	 * Set once by claimNavigation and never cleared, so a second navigation attempt from a late
	 * callback or a restarted onStart does nothing.
	 */
	private volatile boolean navigated;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);
		MobclickAgent.openActivityDurationTrack(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		stopped = false;
		// Each onStart starts a fresh thread and timer, so coming back after onStop repeats the
		// whole check.
		start = System.currentTimeMillis();
		new Thread(new Runnable() {
			public void run() {
				if (!NetWorkUtil.isNetworkConnected(LauncherActivity.this)) {
					// The network check runs off the UI thread, so the Toast has to be posted back
					// to it.
					LauncherActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(LauncherActivity.this, "网络好像出了点问题，检查下网络吧",
									Toast.LENGTH_LONG).show();
						}
					});
					gotoGuideActivity();
				} else {
					// 再跳系统首页
					String token = App.getInstance().getToken();
					Log.d("tjq", TAG + "---onStart()---App.getInstance().getToken()="
							+ token);
					// An empty or null token skips the server login and goes straight to the guide
					// screen.
					if (!TextUtils.isEmpty(token)) {
						ServerDataManager.getInstance(LauncherActivity.this)
								.loginServer("000", token, "",
										new ServerDataManager.CallBack() {

											@Override
											public void onSucceed() {
												autoLoginHX();

											}

											@Override
											public void onFailed(String errorStr) {

												gotoGuideActivity();

											}
										});
					} else {
						gotoGuideActivity();
					}
				}
			}
		}).start();
	}

	@Override
	protected void onStop() {
		stopped = true;
		super.onStop();
	}

	/**
	 * Synchronized so that the check and the set happen as one step: only the first caller while
	 * the activity is not stopped gets true. Every later caller, or any caller after onStop, gets
	 * false and must not navigate.
	 */
	private synchronized boolean claimNavigation() {
		if (stopped || navigated) {
			return false;
		}
		navigated = true;
		return true;
	}

	private void autoLoginHX() {
		// Only when DemoHXSDKHelper reports a login are groups and conversations loaded before
		// entering the main screen; otherwise the user is sent to log in.
		if (DemoHXSDKHelper.getInstance().isLogined()) {
			EMGroupManager.getInstance().loadAllGroups();
			EMChatManager.getInstance().loadAllConversations();
			gotoMainActivity();
		} else {
			gotoLoginActivity();
		}
	}

	private void gotoMainActivity() {
		// Sleeps only for the rest of the minimum. For example, if 600 ms have passed, it sleeps
		// 1400 ms. If 2500 ms have passed, the difference is negative and it does not sleep.
		long costTime = System.currentTimeMillis()-start;
		if (sleepTime - costTime > 0) {
			try {
				Thread.sleep(sleepTime-costTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Checked after the sleep, so a stop that happened during the wait still cancels
		// navigation.
		if (!claimNavigation()) {
			return;
		}
		Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
		startActivity(intent);
		LauncherActivity.this.finish();
	}

	private void gotoLoginActivity() {
		long costTime = System.currentTimeMillis()-start;
		if (sleepTime - costTime > 0) {
			try {
				Thread.sleep(sleepTime-costTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (!claimNavigation()) {
			return;
		}
		Intent intent = new Intent(LauncherActivity.this, LoginActivity.class);
		startActivity(intent);
		pendingTransitionStartActivity();
		LauncherActivity.this.finish();
	}

	private void gotoGuideActivity() {
		long costTime = System.currentTimeMillis()-start;
		if (sleepTime - costTime > 0) {
			try {
				Thread.sleep(sleepTime-costTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (!claimNavigation()) {
			return;
		}
		Intent intent = new Intent(LauncherActivity.this, GuideActivity.class);
		startActivity(intent);
		pendingTransitionStartActivity();
		LauncherActivity.this.finish();
	}

	private void pendingTransitionStartActivity() {
		// The transition animation is applied only when the SDK level string parses to more than
		// 5.
		if (Integer.valueOf(Build.VERSION.SDK).intValue() > 5) {
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 获得版本号
	 * 
	 * @return
	 */
	private String getVersion() {
		// Falls back to this text when the package lookup throws NameNotFoundException.
		String st = "Version number is wrong";
		PackageManager pm = getPackageManager();
		try {
			PackageInfo packinfo = pm.getPackageInfo(getPackageName(), 0);
			st = packinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return st;
	}

}
