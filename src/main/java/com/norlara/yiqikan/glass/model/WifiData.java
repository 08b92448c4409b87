/*
 * Serializable record of one Wi-Fi network. The public scan fields are set once in the
 * constructor, and netId, ipAddress and status are set later through setters.
 */
package com.norlara.yiqikan.glass.model;

import java.io.Serializable;

public class WifiData implements Serializable{
	
	/**
	 * Declared explicitly, so serialization does not compute an id from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	/*
	 * ScanResult
	 * */
	public String SSID;	//ssid
	public String BSSID;	//BSSID
	public String capabilities;	//加密方式
	public int level;		//信号强度
	public int frequency;
	public long timestamp;
	
	/*
	 * WifiInfo
	 * */
	public int netId;
	public int ipAddress;
	public boolean status;
	
	public boolean isStatus() {
		return status;
	}
	public void setStatus(boolean status) {
		this.status = status;
	}
	public int getNetId() {
		return netId;
	}
	public void setNetId(int netId) {
		this.netId = netId;
	}
	public int getIpAddress() {
		return ipAddress;
	}
	public void setIpAddress(int ipAddress) {
		this.ipAddress = ipAddress;
	}
	
	
	public WifiData(String SSID , String BSSID, String caps, int level, int frequency,long tsf){
		this.SSID = SSID;
		this.BSSID = BSSID;
		this.capabilities = caps;
		this.level = level;
		this.frequency = frequency;
		this.timestamp = tsf;
	}
	/**
	 * Prints only the SSID, the network id and the status, not the scan fields.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("SSID: ").append(SSID)
		.append(", netWorkId: ").append(netId)
		.append(", status: ").append(status);
		
		return sb.toString();
	}
}
