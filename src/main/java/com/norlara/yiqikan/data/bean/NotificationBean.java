/*
 * Jackson target for one notice entry, with a getter and setter per field and every value kept as
 * a String. The from_-prefixed fields (sex, photo, nick name, client number) form a second client
 * record beside client_no. The file_ fields and review_url sit alongside them as plain text.
 * note_type and note_mark arrive as raw text, so any branching on them compares strings in the
 * caller.
 */
package com.norlara.yiqikan.data.bean;

import org.codehaus.jackson.annotate.JsonProperty;

public class NotificationBean {
	@JsonProperty("review_url")
	private String reviewUrl;
	
	@JsonProperty("note_mark")
	private String noteMark;
    @JsonProperty("from_sex")
	private String fromSex;
	@JsonProperty("from_photo")
	private String fromPhoto;
	/**
	 * The key is from_nick_name, but the field and its accessors use fromNickname with a
	 * lower-case n, unlike nickName in the other beans.
	 */
	@JsonProperty("from_nick_name")
	private String fromNickname;
	@JsonProperty("from_client_no")
	private String fromClientNo;
	@JsonProperty("file_url")
	private String fileUrl;
	@JsonProperty("file_type")
	private String fileType;
	@JsonProperty("created_date")
	private String createdDate;
	@JsonProperty("file_info")
	private String fileInfo;
	//file_id
	@JsonProperty("file_id")
	private String fileId;
	@JsonProperty("client_no")
	private String clientNo;
    
	/**
	 * note_type binds to a plain String with no enum or parsing here, so an unknown type value
	 * parses without error.
	 */
	@JsonProperty("note_type")
	private String noteType;
	
	//note id
	@JsonProperty("note_id")
	private String noteId;
	
	/**
	 * Every field has a setter, so code may overwrite values after parsing, and nothing here
	 * validates them.
	 */
	public void setNoteId(String noteId){
	    this.noteId = noteId;
	}
	
	public String  getNoteId(){
	    return this.noteId;
	}
	
	
	public void setReviewUrl(String reviewUrl){
	    this.reviewUrl = reviewUrl;
	}
	
	public String  getReviewUrl(){
	    return this.reviewUrl;
	}
	
	public void setNoteType(String noteType){
	    this.noteType = noteType;
	}
	
	public String  getNoteType(){
	    return this.noteType;
	}
	
	public void setNoteMark(String noteMark){
	    this.noteMark = noteMark;
	}
	
	public String  getNoteMark(){
	    return this.noteMark;
	}
	
	public void setFromSex(String fromSex){
	    this.fromSex = fromSex;
	}
	public String  getFromSex(){
	    return this.fromSex;
	}
	
	public void setFromPhoto(String fromPhoto){
	    this.fromPhoto = fromPhoto;
	}
	public String  getFromPhoto(){
	    return this.fromPhoto;
	}
	
	public void setFromNickname(String fromNickname){
	    this.fromNickname = fromNickname;
	}
	public String  getFromNickname(){
	    return this.fromNickname;
	}
	
	
	public void setFromClientNo(String fromClientNo){
	    this.fromClientNo = fromClientNo;
	}
	public String  getFromClientNo(){
	    return this.fromClientNo;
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
    
	public void setClientNo(String clientNo){
	    this.clientNo = clientNo;
	}
	public String  getClientNo(){
	    return this.clientNo;
	}
	
	
	public void setCreatedDate(String createdDate){
	    this.createdDate = createdDate;
	}
	public String  getCreatedDate(){
	    return this.createdDate;
	}
	
	
}
