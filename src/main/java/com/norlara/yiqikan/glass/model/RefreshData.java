/*
 * Callback a settings screen implements so other code can push device state to it: switch states,
 * a status message, a Wi-Fi list, sync data and a whole GlassData.
 */
package com.norlara.yiqikan.glass.model;

import cn.solvodor.glasssync.services.SyncData;

import java.util.List;

/**
 * 更新眼镜信息设置界面接口
 *
 */
public interface RefreshData {
	
	public void refresh(boolean status);
	public void refreshWifiState(boolean refresh);

	public void refreshVoiceState(boolean voiceState);
	
	public void refreshCameraState(boolean cameraState);
	
	public void refreshState(String msg);

	/**
	 * This list holds com.galrafen.glass.model.WifiData, not this package's WifiData.
	 */
	public void refreshList(List<com.galrafen.glass.model.WifiData> wifiList);	//刷新列表，显示网络

	public void refreshSyncData(SyncData data); //刷新同步数据

	public void refreshGlassData(GlassData data);

}
