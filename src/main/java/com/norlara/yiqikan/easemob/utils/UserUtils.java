/*
 * Resolves chat usernames to a nickname and an avatar URL for views. It looks first in the
 * in-memory contact list held by DemoHXSDKHelper and otherwise makes an asynchronous HTTP request
 * through HttpService. getUserInfo always returns a User, creating a detached one for unknown
 * names. On a cache miss, the set* methods show the username at once, then fill the views from the
 * first element of the response's results array. They persist the fetched data with saveUserInfo
 * so that later calls can take the cached branch.
 */
package com.norlara.yiqikan.easemob.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.network.http.HttpService;
import com.android.thinkive.framework.util.JsonParseUtil;
import com.norlara.yiqikan.data.bean.UserInfoBean;
import com.norlara.yiqikan.easemob.base.DemoHXSDKHelper;
import com.norlara.yiqikan.easemob.base.HXSDKHelper;
import com.norlara.yiqikan.easemob.data.User;
import com.norlara.yiqikan.ui.view.CircleImageView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserUtils {

    /**
     * 根据username获取相应user
     *
     * @param username
     * @return
     */
    public static User getUserInfo(String username) {
        // Get it from the user list in memory
        User user = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList().get(username);
        // On a miss, the new User is not put into the contact list here; only saveUserInfo later
        // stores it.
        if (user == null) {
            user = new User(username);
        }

        if (user != null && TextUtils.isEmpty(user.getNick())) {
            // Falls back to the username as nickname, e.g. an unknown "u1" yields a User whose
            // nick is "u1".
            user.setNick(username);
        }

        return user;
    }

    /**
     * 设置用户头像和昵称
     *
     * @param context
     * @param username
     * @param ciiv_phhoto
     * @param tv_nick
     */
    public static void setUserAvatarNick(final Context context, final String username, final CircleImageView ciiv_phhoto, final TextView tv_nick) {

        Log.d("tjq", "--------setUserAvatar username" + username);
        final User user = getUserInfo(username);

        // The cached branch needs a non-null avatar, so a known contact with a nickname but no
        // avatar still goes to the network.
        if (user != null && user.getAvatar() != null) {
            ciiv_phhoto.setPicURL(user.getAvatar());
            tv_nick.setText(user.getNick());
        } else {//如果没有则不直接设置，先通过URL请求网络，判断是谁，并保存在本地

            // The username is shown as a placeholder until the response arrives.
            tv_nick.setText(username);//设置用户名称

            //加载网络图片
            HashMap<String, String> params = new HashMap<String, String>();
            // Request parameters: a function number and client_no set to the username being looked
            // up.
            params.put("funcNo", "1102005");
            params.put("client_no", username);
            HttpService.getInstance().jsonRequest("URL_SEE_HTTP", params, new ResponseListener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    Log.d("tjq", "---fetchExtraInfo onResponse jsonObject=" + jsonObject);
                    // Success only when error_no is exactly "0"; a missing key gives an empty
                    // string and counts as failure, leaving the placeholder in place.
                    String retCode = jsonObject.optString("error_no");
                    if (!TextUtils.isEmpty(retCode) && retCode.equals("0")) {

                        JSONArray optJSONArray = jsonObject.optJSONArray("results");
                        // Only the first entry of results is used; a missing or empty array or a
                        // non-object entry ends in a null bean and an early return with nothing
                        // changed.
                        JSONObject optJSONObject = optJSONArray == null ? null : optJSONArray.optJSONObject(0);
                        UserInfoBean userBean = optJSONObject == null ? null : JsonParseUtil.parseJsonToObject(optJSONObject, UserInfoBean.class);
                        if (userBean == null) {
                            return;
                        }

                        ciiv_phhoto.setPicURL(userBean.getPhoto());
                        tv_nick.setText(userBean.getNickName());

                        // Updates the same User instance from getUserInfo, which for a known
                        // contact is the object held in the contact list.
                        user.setNick(userBean.getNickName());
                        user.setAvatar(userBean.getPhoto());

                        // Persisting lets the next call use the cached branch, but only if the
                        // fetched photo is non-null; otherwise the next call fetches again.
                        saveUserInfo(user);
                    } else {
                        jsonObject.optString("error_info");
                    }
                }

                // On a network error nothing is shown or saved beyond what is already set.
                @Override
                public void onErrorResponse(Exception ex) {
                }
            });
        }
    }


    /**
     * 设置用户头像
     *
     * @param context
     * @param username
     * @param ciiv_photo
     */
    public static void setUserAvatar(final Context context, final String username, final CircleImageView ciiv_photo) {

        Log.d("tjq", "--------setUserAvatar username" + username);
        final User user = getUserInfo(username);

        // Same cache rule and request as setUserAvatarNick, but there is no nickname view, so no
        // placeholder text is set.
        if (user != null && user.getAvatar() != null) {

            ciiv_photo.setPicURL(user.getAvatar());
        } else {//如果没有则不直接设置，先通过URL请求网络，判断是谁，并保存在本地
            //加载网络图片
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("funcNo", "1102005");
            params.put("client_no", username);
            HttpService.getInstance().jsonRequest("URL_SEE_HTTP", params, new ResponseListener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    Log.d("tjq", "---fetchExtraInfo onResponse jsonObject=" + jsonObject);
                    String retCode = jsonObject.optString("error_no");
                    if (!TextUtils.isEmpty(retCode) && retCode.equals("0")) {

                        JSONArray optJSONArray = jsonObject.optJSONArray("results");
                        JSONObject optJSONObject = optJSONArray == null ? null : optJSONArray.optJSONObject(0);
                        UserInfoBean userBean = optJSONObject == null ? null : JsonParseUtil.parseJsonToObject(optJSONObject, UserInfoBean.class);
                        if (userBean == null) {
                            return;
                        }

                        ciiv_photo.setPicURL(userBean.getPhoto());

                        // The nickname is stored as well, even though only the avatar is displayed
                        // here.
                        user.setNick(userBean.getNickName());
                        user.setAvatar(userBean.getPhoto());

                        saveUserInfo(user);
                    } else {
                        jsonObject.optString("error_info");
                    }
                }

                @Override
                public void onErrorResponse(Exception ex) {
                }
            });
        }
    }

    /**
     * 设置当前用户头像
     */
    public static void setCurrentUserAvatar(Context context, ImageView userAvatarView) {

        User user = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getUserProfileManager().getCurrentUserInfo();
        if (user != null && user.getAvatar() != null) {

        }
    }

    /**
     * 设置用户昵称
     */
    public static void setUserNick(final String username, final TextView userNickView) {
        Log.d("tjq", "--------setUserNick username " + username);
        final User user = getUserInfo(username);

        // Uses the avatar, not the nickname, to decide whether the cache is enough, matching the
        // other set* methods.
        if (user != null && user.getAvatar() != null) {

            userNickView.setText(user.getNick());
        } else {//如果没有则不直接设置，先通过URL请求网络，判断是谁，并保存在本地

            userNickView.setText(username);//设置用户名称

            //从网络获取用户信息
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("funcNo", "1102005");
            params.put("client_no", username);
            HttpService.getInstance().jsonRequest("URL_SEE_HTTP", params, new ResponseListener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {

                    Log.d("tjq", "---fetchExtraInfo onResponse jsonObject=" + jsonObject);
                    String retCode = jsonObject.optString("error_no");
                    if (!TextUtils.isEmpty(retCode) && retCode.equals("0")) {

                        JSONArray optJSONArray = jsonObject.optJSONArray("results");
                        JSONObject optJSONObject = optJSONArray == null ? null : optJSONArray.optJSONObject(0);
                        UserInfoBean userBean = optJSONObject == null ? null : JsonParseUtil.parseJsonToObject(optJSONObject, UserInfoBean.class);
                        if (userBean == null) {
                            return;
                        }

                        // Replaces the username placeholder with the fetched nickname.
                        userNickView.setText(userBean.getNickName());

                        user.setNick(userBean.getNickName());
                        user.setAvatar(userBean.getPhoto());

                        saveUserInfo(user);
                    } else {
                        jsonObject.optString("error_info");
                    }
                }

                @Override
                public void onErrorResponse(Exception ex) {
                }
            });
        }
    }

    /**
     * 设置当前用户昵称
     */
    public static void setCurrentUserNick(TextView userNickView) {
        // The current user comes from the profile manager, not from the contact list used by
        // getUserInfo.
        User user = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getUserProfileManager().getCurrentUserInfo();
        if (userNickView != null) {

            userNickView.setText(user.getNick());
        }
    }

    /**
     * 保存或更新某个用户
     *
     * @param newUser
     */
    public static void saveUserInfo(User newUser) {

        // Users with no username are skipped, so saveContact only ever receives a User that has a
        // username.
        if (newUser == null || newUser.getUsername() == null) {
            return;
        }
        ((DemoHXSDKHelper) HXSDKHelper.getInstance()).saveContact(newUser);
    }
}
