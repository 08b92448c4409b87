/*
 * Plain holder for one device's settings and status: four on/off flags, a video length and eight
 * string fields for time, versions, capacity, battery, serial number, model and Android version.
 * Each of the thirteen fields has a getter and a setter that store and return values as given, and
 * toString prints all of them. RefreshData.refreshGlassData takes an object of this type.
 */
package com.norlara.yiqikan.glass.model;

public class GlassData {
	private boolean wifistate;	//wifi开关状态
	private boolean voicestate;	//语音开关状态
	private boolean netsharestate;	//网络分享开关状态
	private boolean camerastate;	//相机开关状态
	/**
	 * A new object holds 0 here and false in the four flags until the setters run.
	 */
	private int videolength;	//视频时长
	private String glasstime;		//电子眼自身时间
	private String glassversion;	//电子眼版本
	/**
	 * Capacity and battery are kept as strings, so any units or formatting pass through unparsed.
	 */
	private String capacity;		//电子眼可用容量
	private String electricity;	//电子眼剩余电量
	private String sn;			
	private String model;
	private String androidversion;
	/**
	 * Kept apart from glassversion; both are stored and printed separately, and neither is derived
	 * from the other.
	 */
	private String version;	//眼镜版本号
	public void setVersion(String version) {
		this.version = version;
	}
	public String getVersion() {
		return version;
	}
	public boolean isWifistate() {
		return wifistate;
	}
	public void setWifistate(boolean wifistate) {
		this.wifistate = wifistate;
	}
	public boolean isVoicestate() {
		return voicestate;
	}
	public void setVoicestate(boolean voicestate) {
		this.voicestate = voicestate;
	}
	public boolean isNetsharestate() {
		return netsharestate;
	}
	public void setNetsharestate(boolean netsharestate) {
		this.netsharestate = netsharestate;
	}
	public boolean isCamerastate() {
		return camerastate;
	}
	public void setCamerastate(boolean camerastate) {
		this.camerastate = camerastate;
	}
	public int getVideolength() {
		return videolength;
	}
	public void setVideolength(int videolength) {
		this.videolength = videolength;
	}
	public String getGlasstime() {
		return glasstime;
	}
	public void setGlasstime(String glasstime) {
		this.glasstime = glasstime;
	}
	public String getGlassversion() {
		return glassversion;
	}
	public void setGlassversion(String glassversion) {
		this.glassversion = glassversion;
	}
	public String getCapacity() {
		return capacity;
	}
	public void setCapacity(String capacity) {
		this.capacity = capacity;
	}
	public String getElectricity() {
		return electricity;
	}
	public void setElectricity(String electricity) {
		this.electricity = electricity;
	}
	public String getSn() {
		return sn;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getAndroidversion() {
		return androidversion;
	}
	public void setAndroidversion(String androidversion) {
		this.androidversion = androidversion;
	}
	/**
	 * Prints every field in declaration order; unset strings print as null.
	 */
	@Override
	public String toString() {
		return "GlassData [" +
				"wifistate=" + wifistate +
				", voicestate=" + voicestate +
				", netsharestate=" + netsharestate +
				", camerastate=" + camerastate +
				", videolength=" + videolength +
				", glasstime=" + glasstime +
				", glassversion=" + glassversion +
				", capacity=" + capacity +
				", electricity=" + electricity +
				", sn=" + sn +
				", model=" + model +
				", androidversion=" + androidversion +
				", version=" + version +
				']';
	}
}
