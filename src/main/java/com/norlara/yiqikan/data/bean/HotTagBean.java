/*
 * One tag entry from JSON: tagNo, tagValue and tagTypeNo identify the tag, and fileList holds its
 * items as IssueItemBean. Only fileList can be replaced after parsing; the tag fields are
 * read-only.
 */
package com.norlara.yiqikan.data.bean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class HotTagBean {

    @JsonProperty("fileList")
    private List<IssueItemBean> fileList;
    
    @JsonProperty("tagNo")
    private String tagNo;
    
    @JsonProperty("tagValue")
    private String tagValue;
    
    @JsonProperty("tagTypeNo")
    private String tagTypeNo;

    public void setFileList(List<IssueItemBean> fileList) {
        this.fileList = fileList;
    }

    public List<IssueItemBean> getFileList() {
        return fileList;
    }
    
    public String getTagNo() {
		return tagNo;
	}

	public String getTagValue() {
		return tagValue;
	}

	public String getTagTypeNo() {
		return tagTypeNo;
	}
}
