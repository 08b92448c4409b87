package com.norlara.yiqikan.easemob.data;

/**
 * A chat contact: the chat user name (the server's client_no), nickname, section header and
 * avatar URL.
 */
public class User {

	private String username;
	private String nick;
	private String header;
	private String avatar;

	public User() {
	}

	public User(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
