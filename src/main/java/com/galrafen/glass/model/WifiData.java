/*
 * Holds one scanned wireless network's details as a serializable value object. The constructor
 * fills it from scan values, and the setters then update its connection state.
 */
package com.galrafen.glass.model;

import java.io.Serializable;

public class WifiData implements Serializable {

	/**
	 * Fixed at 1, so instances serialized earlier still read after fields are added; changing this
	 * number makes them unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	public String SSID;//Network Name  
	public String BSSID;//MAC ADDRESS  
	public String capabilities;//PWD MODE  
	public int level;//RSSI
	public int frequency;//FREQUENCY
	public long timestamp;// TFS
	public boolean status;// CURENT CONNECT STATUS
	public int netId;
	public int ipAddress;

	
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
	/**
	 * Leaves status false and netId and ipAddress 0 until their setters run; the tsf argument is
	 * stored into timestamp.
	 */
	public WifiData(String SSID, String BSSID, String capabilities, int level,
			int frequency, long tsf) {
		this.SSID = SSID;
		this.BSSID = BSSID;
		this.capabilities = capabilities;
		this.level = level;
		this.frequency = frequency;
		this.timestamp = tsf;
	}
	
	/**
	 * Shows only the name, network id and status, e.g. "SSID: home, netWorkId: 3, status: true";
	 * BSSID, level and the other scan values are left out.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("SSID: ").append(SSID).append(", netWorkId: ").append(netId).append(", status: ").append(status);
		return sb.toString();
	}
	
}
