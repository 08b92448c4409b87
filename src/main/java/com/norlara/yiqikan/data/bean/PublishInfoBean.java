/*
 * Read-only Jackson target nested inside GuideUserInfoBean. The counts and file info arrive as
 * Strings, so commented_num and praised_num need parsing before any arithmetic.
 */
package com.norlara.yiqikan.data.bean;

import org.codehaus.jackson.annotate.JsonProperty;

public class PublishInfoBean {
	@JsonProperty("commented_num")
	private String commentedNum;

	@JsonProperty("file_info")
	private String fileInfo;

	@JsonProperty("praised_num")
	private String praisedNum;

	@JsonProperty("review_url")
	private String reviewUrl;

	public String getReviewUrl() {
		return reviewUrl;
	}

	public String getPraisedNum() {
		return praisedNum;
	}

	public String getFileInfo() {
		return fileInfo;
	}

	public String getCommentedNum() {
		return commentedNum;
	}

}
