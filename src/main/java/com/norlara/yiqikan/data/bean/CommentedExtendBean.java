/*
 * Holds the same comment keys as CommentBean, but without a nested list. It declares no getters or
 * setters, so the JsonProperty annotations are what let Jackson write its private fields.
 */
package com.norlara.yiqikan.data.bean;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class CommentedExtendBean implements Serializable{
    @JsonProperty("commented_extend_id")
    private String commentedExtendId;
    @JsonProperty("nick_name")
    private String nickName;
    @JsonProperty("photo")
    private String photo;
    @JsonProperty("sex")
    private String sex;
    @JsonProperty("client_no")
    private String clientNo;
    @JsonProperty("created_date")
    private String createdDate;
    @JsonProperty("content")
    private String content;
    @JsonProperty("file_id")
    private String fileId;
    @JsonProperty("commented_id")
    private String commentedId;
}
