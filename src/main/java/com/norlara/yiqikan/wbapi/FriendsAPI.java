package com.norlara.yiqikan.wbapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * Weibo friendships/friends: the users a user follows ("users").
 */
public class FriendsAPI extends WeiboAPI {

    public FriendsAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void show(long uid, RequestListener listener) {
        requestAsync("/friendships/friends.json", uid, listener);
    }
}
