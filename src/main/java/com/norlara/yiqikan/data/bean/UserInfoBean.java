package com.norlara.yiqikan.data.bean;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A user as the server sends it (1102002, 1102005, the user lists). The counts: extend1 how many
 * the user follows, extend2 followers, extend3 praises given, extend9 praises received.
 */
public class UserInfoBean implements Serializable {

    @JsonProperty("client_no")
    private String clientNo;
    @JsonProperty("nick_name")
    private String nickName;
    @JsonProperty("photo")
    private String photo;
    @JsonProperty("sex")
    private String sex;
    @JsonProperty("intro")
    private String intro;
    @JsonProperty("birthday")
    private String birthday;
    @JsonProperty("province")
    private String province;
    @JsonProperty("city")
    private String city;
    @JsonProperty("address")
    private String address;
    @JsonProperty("link_phone")
    private String linkPhone;
    @JsonProperty("acct_type")
    private String acctType;
    @JsonProperty("token")
    private String token;
    @JsonProperty("name")
    private String name;
    @JsonProperty("extend1")
    private String extend1;
    @JsonProperty("extend2")
    private String extend2;
    @JsonProperty("extend3")
    private String extend3;
    @JsonProperty("extend9")
    private String extend9;

    public String getClientNo() {
        return clientNo;
    }

    public void setClientNo(String clientNo) {
        this.clientNo = clientNo;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLinkPhone() {
        return linkPhone;
    }

    public void setLinkPhone(String linkPhone) {
        this.linkPhone = linkPhone;
    }

    public String getAcctType() {
        return acctType;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getExtend1() {
        return extend1;
    }

    public void setExtend1(String extend1) {
        this.extend1 = extend1;
    }

    public String getExtend2() {
        return extend2;
    }

    public void setExtend2(String extend2) {
        this.extend2 = extend2;
    }

    public String getExtend3() {
        return extend3;
    }

    public void setExtend3(String extend3) {
        this.extend3 = extend3;
    }

    public String getExtend9() {
        return extend9;
    }

    public void setExtend9(String extend9) {
        this.extend9 = extend9;
    }

    @Override
    public String toString() {
        return "UserInfoBean{clientNo=" + clientNo + ", nickName=" + nickName + ", sex=" + sex + "}";
    }
}
