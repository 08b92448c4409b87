/*
 * Holds the id, string id, screen name and name of one Weibo friend, and builds one from JSON, as
 * done for each element of the friends "users" array.
 */
package com.norlara.yiqikan.wbapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博好友信息
 */
public class WeiboFriendBean {

    public String id;
    public String idstr;
    public String screen_name;
    public String name;

    /**
     * Malformed JSON is printed and turned into a null return instead of an exception.
     */
    public static WeiboFriendBean parse(String jsonString) {
        WeiboFriendBean weiboFriendBean = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            weiboFriendBean = parse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return weiboFriendBean;
    }

    /**
     * A null object gives null. Absent keys become empty strings through optString, so a returned
     * bean never has null fields.
     */
    public static WeiboFriendBean parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        WeiboFriendBean weiboFriendBean = new WeiboFriendBean();
        weiboFriendBean.id = jsonObject.optString("id", "");
        weiboFriendBean.idstr = jsonObject.optString("idstr", "");
        weiboFriendBean.screen_name = jsonObject.optString("screen_name", "");
        weiboFriendBean.name = jsonObject.optString("name", "");

        return weiboFriendBean;
    }
}
