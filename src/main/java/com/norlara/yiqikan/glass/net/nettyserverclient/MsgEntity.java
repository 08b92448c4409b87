/*
 * Serializable message that ChartEncoder writes and ChartDecoder builds. The constructor's five
 * arguments map in order to cmd, time, remark, byteType and byte data, which is also the order of
 * the frame fields.
 */
package com.norlara.yiqikan.glass.net.nettyserverclient;

import java.io.Serializable;

public class MsgEntity implements Serializable{
	private static final long serialVersionUID = 7554611609693247454L;
	private String msgCmd;
	private String msgTime;
	private String msgRemark;
	private String byteType;
	private byte[] msgByteData;

	public MsgEntity() {
	}

	public MsgEntity(String msgHolder, String msgTimeline,String remark,String byteType,byte[] byted) {
		this.msgCmd = msgHolder;
		this.msgTime = msgTimeline;
		this.msgRemark = remark;
		this.byteType = byteType;
		this.msgByteData = byted;
	}

	public String getMsgCmd() {
		return msgCmd;
	}

	public void setMsgCmd(String msgHolder) {
		this.msgCmd = msgHolder;
	}

	public String getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}

	public String getMsgRemark() {
		return msgRemark;
	}

	public void setMsgRemark(String msg) {
		this.msgRemark = msg;
	}
	
	
	public String getByteType() {
		return byteType;
	}

	public void setByteType(String byteType) {
		this.byteType = byteType;
	}

	public byte[] getMsgByteData() {
		// A missing payload is replaced by a single byte 0x01 and stored, so the encoder always
		// writes at least one data byte and later calls return that same array.
		if(msgByteData == null){
			msgByteData = new byte[1];
			msgByteData[0] = 0x01;
		}
		return msgByteData;
	}

	public void setMsgByteData(byte[] msgByte) {
		this.msgByteData = msgByte;
	}

}
