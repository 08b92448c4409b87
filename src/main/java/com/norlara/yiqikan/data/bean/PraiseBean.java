/*
 * Jackson target for one praise record, with a getter and setter for each String field. Its
 * Serializable marker is what lets a serialized IssueItemBean carry its praisedList.
 */
package com.norlara.yiqikan.data.bean;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class PraiseBean implements Serializable{
	@JsonProperty("nick_name")
	private String nickName;
	@JsonProperty("photo")
	private String photo;
	@JsonProperty("created_date")    
	private String createdDate;
	
	@JsonProperty("file_id")
	private String fileId;
	
	@JsonProperty("client_no")
	private String clientNo;
	
	@JsonProperty("sex")
	private String sex;
	
	@JsonProperty("praised_id")
	private String praisedId;
	
    public void setSex(String sex){
        this.sex = sex;
    }
    
    public String  getSex(){
        return this.sex;
    }
    
    public void setPraisedId(String praisedId){
        this.praisedId = praisedId;
    }
    public String  getPraisedId(){
        return this.praisedId;
    }
	
	public void setFileId(String fileId){
	    this.fileId = fileId;
	}
	
	public String  getFileId(){
	    return this.fileId;
	}
	
	public void setCreatedDate(String createdDate){
	    this.createdDate = createdDate;
	}
	
	public String  getCreatedDate(){
	    return this.createdDate;
	}
	
	public void setClientNo(String clientNo){
	    this.clientNo = clientNo;
	}
	
	public String  getClientNo(){
	    return this.clientNo;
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
	
	/**
	 * Prints every field, comma separated in a fixed order, with null fields shown as "null", e.g.
	 * "nickName=a,createdDate=d,praisedId=3,sex=null,fileId=f,clientNo=c,photo=p".
	 */
	public String toString() {
		return "nickName="+nickName+","+
	           "createdDate="+createdDate+","+"praisedId="+praisedId+","+"sex="+sex+","+"fileId="+fileId+","+
	           "clientNo="+clientNo+","+
	           "photo="+photo;
	          }
	
}
