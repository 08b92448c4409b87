/*
 * Maps one JSON object of account fields onto private fields through Jackson's JsonProperty names,
 * with one getter and one setter per field. Every value stays a String, so callers parse or
 * compare the raw text themselves.
 */
package com.norlara.yiqikan.data.bean;

import org.codehaus.jackson.annotate.JsonProperty;

public class BindInfoBean {
	@JsonProperty("acct_value")
    private String acct_value;
	@JsonProperty("acct_id")
    private String acct_id;
	@JsonProperty("acct_type")
	private String acct_type;
	@JsonProperty("client_no")
	private String client_no;
	@JsonProperty("acct_mark")
	private String acct_mark;
	public void setAcct_mark(String acct_mark){
	    this.acct_mark = acct_mark;
	}
	public String getAcct_mark(){
	    return this.acct_mark;
	}
	public void setClient_no(String client_no){
	    this.client_no = client_no;
	}
	public String getClient_no(){
	    return this.client_no;
	}
	public void setAcct_value(String acct_value){
	    this.acct_value = acct_value;
	}
	public String getAcct_value(){
	    return this.acct_value;
	}
	public void setAcct_type(String acct_type){
	    this.acct_type = acct_type;
	}
	public String getAcct_type(){
	    return this.acct_type;
	}
	public void setAcct_id(String acct_id){
	    this.acct_id = acct_id;
	}
	public String getAcct_id(){
	    return this.acct_id;
	}
	
	@Override
	public String toString() {
		// Prints four of the five fields, comma separated, and leaves acct_mark out; a null field
		// prints as "null", e.g. "acct_value=a,acct_id=null,acct_type=t,client_no=c".
		return "acct_value="+acct_value+","+"acct_id="+acct_id+","+"acct_type="+acct_type+","+
	           "client_no="+client_no;
	}
}
