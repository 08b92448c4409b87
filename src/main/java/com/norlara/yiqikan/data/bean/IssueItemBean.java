/*
 * Jackson target for one posted item. It holds its own file and author fields, plus nested
 * commentedList and praisedList arrays that parse into CommentBean and PraiseBean. Every scalar,
 * counts included, is kept as the raw String from the JSON, so callers convert commented_num or
 * praised_num before doing arithmetic. Each field has a getter, and every field except sex also
 * has a setter. Implementing Serializable needs the nested element types to be serializable too,
 * and CommentBean and PraiseBean both are.
 */
package com.norlara.yiqikan.data.bean;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class IssueItemBean  implements Serializable{
	/**
	 * to_client_nick_names and to_client_nos each arrive as one String, not an array, so any
	 * splitting into several clients happens in the caller.
	 */
	@JsonProperty("to_client_nick_names")
	private  String  toClientNicknames;
	@JsonProperty("to_client_nos")
	private  String  toClientNos;
	@JsonProperty("sex")
	private String sex;
    
	@JsonProperty("nick_name")
	private String nickName;
	
	@JsonProperty("photo")
	private String photo;
	
	@JsonProperty("review_url")
	private String reviewUrl;
	
	@JsonProperty("location")
	private String location;
	
	/**
	 * Field names differ from the keys here: commented_num binds to commentNums and praised_num to
	 * praisedNums, so the getters use the field names.
	 */
	@JsonProperty("commented_num")
	private String commentNums;
	
	@JsonProperty("praised_num")
	private String praisedNums;
	
	@JsonProperty("file_tagsinfo")
	private String fileTagsInfo;
	
	@JsonProperty("file_url")
	private String fileUrl;
	
	@JsonProperty("file_tags")
	private String fileTags;
	
	@JsonProperty("file_type")
	private String fileType;
	
	@JsonProperty("file_info")
	private String fileInfo;
	
	@JsonProperty("file_id")
	private String fileId;
	
	@JsonProperty("device")
	private String device;
	
	@JsonProperty("client_no")
	private String clientNo;
	

	@JsonProperty("created_date")
    private String createdDate;
	
	/**
	 * Both lists come back null when their key is missing from the JSON, and empty for an empty
	 * array, so a null check has to come before iterating.
	 */
	@JsonProperty("commentedList")
	private List<CommentBean> commentedList;
	
	@JsonProperty("praisedList")
	private List<PraiseBean> praisedList;
	
   
	public String  getSex(){
	    return this.sex;
	}
	public void setToClientNos(String toClientNos){
	    this.toClientNos = toClientNos;
	}
	public void setToClientNicknames(String toClientNicknames){
	    this.toClientNicknames = toClientNicknames;
	}
	public String  getToClientNos(){
	    return this.toClientNos;
	}
	public String  getToClientNicknames(){
	    return this.toClientNicknames;
	}
	public void setCommentedList(List<CommentBean> commentedList){
	    this.commentedList = commentedList;
	}
	public List<CommentBean> getCommentedList(){
	    return this.commentedList;
	}
	
   
	
	public List<PraiseBean> getPraisedList() {
		return praisedList;
	}
	public void setPraisedList(List<PraiseBean> praisedList) {
		this.praisedList = praisedList;
	}

	public void setNickName(String nickName){
	    this.nickName = nickName;
	}
	
	public String  getNickName(){
	    return this.nickName;
	}
	
	
	public void setPhoto(String photo){
	    this.photo = photo;
	}
	
	public String  getPhoto(){
	    return this.photo;
	}
	
	public void setReviewUrl(String reviewUrl){
	    this.reviewUrl = reviewUrl;
	}
	
	public String  getReviewUrl(){
	    return this.reviewUrl;
	}
	
	public void setLocation(String location){
	    this.location = location;
	}
	
	public String  getLocation(){
	    return this.location;
	}
	public void setFileUrl(String fileUrl){
	    this.fileUrl = fileUrl;
	}
	
	public String  getFileUrl(){
	    return this.fileUrl;
	}
	
	public void setFileType(String fileType){
	    this.fileType = fileType;
	}
	
	public String  getFileType(){
	    return this.fileType;
	}
	
	public void setFileTagsInfo(String fileTagsInfo){
	    this.fileTagsInfo = fileTagsInfo;
	}
	
	public String  getFileTagsInfo(){
	    return this.fileTagsInfo;
	}
	
	public void setFileTags(String fileTags){
	    this.fileTags = fileTags;
	}
	
	public String  getFileTags(){
	    return this.fileTags;
	}
	
	public void setFileInfo(String fileInfo){
	    this.fileInfo = fileInfo;
	}
	
	public String  getFileInfo(){
	    return this.fileInfo;
	}
	
	public void setFileId(String fileId){
	    this.fileId = fileId;
	}
	
	public String  getFileId(){
	    return this.fileId;
	}
	
	public void setDevice(String device){
	    this.device = device;
	}
	
	public String  getDevice(){
	    return this.device;
	}
	
	
	public void setCreatedDate(String createdDate){
	    this.createdDate = createdDate;
	}
	
	public String  getCreatedDate(){
	    return this.createdDate;
	}
	
	public void setCommentNums(String commentNums){
	    this.commentNums = commentNums;
	}
	
	public String  getCommentNums(){
	    return this.commentNums;
	}
	
	public void setClientNo(String clientNo){
	    this.clientNo = clientNo;
	}
	
	public String  getClientNo(){
	    return this.clientNo;
	}
	
	public void setPraisedNums(String praisedNums){
	    this.praisedNums = praisedNums;
	}
	
	public String  getPraisedNums(){
	    return this.praisedNums;
	}
	/**
	 * Joins fields with no separator between pairs, so nickName "a" and photo "p" print as
	 * "nickName=aphoto=p…"; the recipient fields, sex and the two nested lists are left out.
	 */
	public String toString() {
		return "nickName="+nickName+"photo="+photo+
	           "createdDate="+createdDate+
	           "commentNums="+commentNums+"praisedNums="+praisedNums+
	           "fileTagsInfo="+fileTagsInfo+"location="+location+
	           "fileId="+fileId+"device="+device+
	           "fileInfo="+fileInfo+"clientNo="+clientNo+
	           "reviewUrl="+reviewUrl+
	           "fileUrl="+fileUrl+
	           "fileTags="+fileTags+
	           "fileType="+fileType;
	}
}
