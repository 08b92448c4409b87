package com.norlara.yiqikan.wbapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Weibo user, as users/show answers it.
 */
public class User {
    public String screen_name;

    public static User parse(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            User user = new User();
            user.screen_name = jsonObject.optString("screen_name", "");
            return user;
        } catch (JSONException e) {
            return null;
        }
    }
}
