/*
 * Serializable value object holding three strings, a holder, a timeline and a message. They are
 * filled either all at once by the three-argument constructor or one at a time through setters
 * after the no-argument constructor, and the getters return the stored references unchanged.
 */
package com.norlara.yiqikan.glass.net.nettyclient;

import java.io.Serializable;

public class MessageEntity implements Serializable{
	private static final long serialVersionUID = 7554611609693247454L;
	private String msgHolder;
	private String msgTimeline;
	private String msg;

	public MessageEntity() {
	}

	public MessageEntity(String msgHolder, String msgTimeline,String msg) {
		this.msgHolder = msgHolder;
		this.msgTimeline = msgTimeline;
		this.msg = msg;
	}

	public String getMsgHolder() {
		return msgHolder;
	}

	public void setMsgHolder(String msgHolder) {
		this.msgHolder = msgHolder;
	}

	public String getMsgTimeline() {
		return msgTimeline;
	}

	public void setMsgTimeline(String msgTimeline) {
		this.msgTimeline = msgTimeline;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
