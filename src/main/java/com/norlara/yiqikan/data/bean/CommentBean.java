/*
 * Jackson target for one comment. Its commentedExtendList holds nested CommentBean objects of the
 * same type, so a reply thread parses recursively to whatever depth the JSON gives. All fields are
 * Strings, and each has a getter and setter. It implements Serializable with no explicit
 * serialVersionUID, so the JVM derives one from the class shape, and changing the fields changes
 * that value.
 */
package com.norlara.yiqikan.data.bean;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class CommentBean implements Serializable{
	@JsonProperty("nick_name")
	private String nickName;
	@JsonProperty("created_date")
	private String createdDate;
	@JsonProperty("photo")
	private String photo;
	@JsonProperty("sex")
	private String sex;
	@JsonProperty("content")
	private String content;
	@JsonProperty("file_id")
	private String fileId;
	@JsonProperty("client_no")
	private String clientNo;
	@JsonProperty("commented_extend_id")
	private String commentedExtendId;
	@JsonProperty("commented_id")
	private String commentedId;
	
	/**
	 * This JSON key is camel case, unlike the snake_case keys above; renaming it breaks binding of
	 * the nested replies.
	 */
	@JsonProperty("commentedExtendList")
	private List<CommentBean> commentedExtendList;
	
	
    /**
     * Prints the list size rather than its items, and "null" when the list is absent, e.g.
     * "nickName=a,clientNo=b,commentedExtendList.size()=2".
     */
    public String toString() {
	    return "nickName="+nickName+","+
	           "clientNo="+clientNo+","+
	           "commentedExtendList.size()="+(commentedExtendList == null ? null : commentedExtendList.size());
    }
	public void setCommentedExtendList(List<CommentBean> commentedExtendList){
	    this.commentedExtendList = commentedExtendList;
	}
	public List<CommentBean> getCommentedExtendList(){
	    return this.commentedExtendList;
	}
	public void setCommentedExtendId(String commentedExtendId){
	    this.commentedExtendId = commentedExtendId;
	}
	public String getCommentedExtendId(){
	    return this.commentedExtendId;
	}
	public void setPhoto(String photo){
	    this.photo = photo;
	}
	public String getSex() {
		return sex;
	}
	public void setNickName(String nickName){
	    this.nickName = nickName;
	}
	public String getPhoto() {
		return photo;
	}
	public void setFileId(String fileId){
	    this.fileId = fileId;
	}
	public String getNickName(){
	    return this.nickName;
	}
	public void setCreatedDate(String createdDate){
	    this.createdDate = createdDate;
	}
	public String getFileId() {
		return fileId;
	}
	public void setContent(String content){
	    this.content = content;
	}
	public String getCreatedDate(){
	    return this.createdDate;
	}
	public void setCommentedId(String commentedId){
	    this.commentedId = commentedId;
	}
	public String getContent(){
	    return this.content;
	}
	public void setClientNo(String clientNo){
	    this.clientNo = clientNo;
	}
	public String getCommentedId() {
		return commentedId;
	}
	public void setSex(String sex){
	    this.sex = sex;
	}
	public String getClientNo(){
	    return this.clientNo;
	}
	
	
}
