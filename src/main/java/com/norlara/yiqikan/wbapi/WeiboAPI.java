package com.norlara.yiqikan.wbapi;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norlara.yiqikan.App;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * A GET of the Weibo open API with the user's access token, answered to a RequestListener.
 */
abstract class WeiboAPI {
    private static final String API_SERVER = "https://api.weibo.com/2";

    protected final String mAppKey;
    protected final Oauth2AccessToken mAccessToken;

    WeiboAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        mAppKey = appKey;
        mAccessToken = accessToken;
    }

    protected void requestAsync(String path, long uid, final RequestListener listener) {
        String url = API_SERVER + path + "?source=" + mAppKey + "&uid=" + uid
                + "&access_token=" + mAccessToken.getToken();
        App.getInstance().addToRequestQueue(new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        listener.onComplete(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String body = error.networkResponse != null ? new String(error.networkResponse.data) : error.toString();
                        listener.onWeiboException(new WeiboException(body));
                    }
                }));
    }
}
