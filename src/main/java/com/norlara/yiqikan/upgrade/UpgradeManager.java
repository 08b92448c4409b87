package com.norlara.yiqikan.upgrade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.android.thinkive.framework.config.ConfigManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.thinkive.framework.network.http.JsonRequest;
import com.norlara.yiqikan.App;

import org.json.JSONObject;

/**
 * The app's upgrade: asks the address named in the settings for the latest release and tells
 * whether it is newer than this app.
 */
public class UpgradeManager {

	private static UpgradeManager instance;

	private Context mContext;
	private boolean isNeedUpgrade = false;
	private String versionName;
	private String description;
	private String url;
	private UpgradeExposeListener mListener;

	public interface UpgradeExposeListener {
		void onReceiveUpgrade();

		void onReceiveUpgradeError(Exception error);
	}

	private UpgradeManager() {
	}

	/** The manager, with the caller as the context its dialog opens in. */
	public static synchronized UpgradeManager getInstance(Context context) {
		if (instance == null) {
			instance = new UpgradeManager();
		}
		instance.mContext = context;
		return instance;
	}

	public boolean getIsNeedUpgrade() {
		return isNeedUpgrade;
	}

	public void setUpgradeExposeListener(UpgradeExposeListener listener) {
		mListener = listener;
	}

	/** Asks the address named urlKey for the latest release. */
	public void checkUpgradeInfo(String urlKey) {
		String upgradeUrl = ConfigManager.getInstance(mContext).getAddressConfigBean(urlKey).getPriorityValue();
		JsonRequest request = new JsonRequest(upgradeUrl, Request.Method.GET, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						versionName = response.optString("versionName");
						description = response.optString("description");
						url = response.optString("url");
						isNeedUpgrade = response.optInt("versionCode") > getVersionCode();
						if (mListener != null) {
							mListener.onReceiveUpgrade();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (mListener != null) {
							mListener.onReceiveUpgradeError(error);
						}
					}
				});
		App.getInstance().addToRequestQueue(request, "UpgradeManager");
	}

	/** Offers the new release; accepting opens its download address. */
	public void showUpgradeDialog() {
		new AlertDialog.Builder(mContext)
				.setTitle("发现新版本 " + versionName)
				.setMessage(description)
				.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
