package com.norlara.yiqikan.wbapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Weibo user, as users/show answers it.
 */
public class User {
    public String id;
    public String idstr;
    public String screen_name;
    public String name;

    public static User parse(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            User user = new User();
            user.id = jsonObject.optString("id", "");
            user.idstr = jsonObject.optString("idstr", "");
            user.screen_name = jsonObject.optString("screen_name", "");
            user.name = jsonObject.optString("name", "");
            return user;
        } catch (JSONException e) {
            return null;
        }
    }
}
