/*
 * Read-only Jackson target for one blocked entry; the annotations let the parser write the private
 * fields directly, since the class has no setters.
 */
package com.norlara.yiqikan.data.bean;

import org.codehaus.jackson.annotate.JsonProperty;

public class BlackBean {
	@JsonProperty("black_client_no")
	private String black_client_no;
	@JsonProperty("black_name")
	private String black_name;
	
	@JsonProperty("black_photo")
	private String black_photo;
	
	@JsonProperty("black_nick_name")
	private String black_nick_name;
	
	@JsonProperty("black_sex")
	private String black_sex;
	
	@JsonProperty("blacklist_no")
	private String blacklist_no;
		
	@JsonProperty("client_no")
	private String client_no;

	public String getNickName() {
		return black_nick_name;
	}

	/**
	 * Returns black_client_no, not client_no; getClient_no below reads the other field, so the two
	 * are easy to mix up.
	 */
	public String getClientNo() {
		return black_client_no;
	}

	/**
	 * Returns the black_name field.
	 */
	public String getIntro() {
		return black_name;
	}
	public String getPhoto() {
		return black_photo;
	}
	
	public String getClient_no() {
		return client_no;
	}
}
