/*
 * Carries out WeChat login after the client returns an authorization code, and shares images to a
 * WeChat chat or the timeline. getAccessToken exchanges the code for a token over HTTP and stores
 * it, then calls getUserInfo, which uses the stored token and openid to fetch the profile. The
 * caller gets one CallBack result at the end of that chain. A single instance bound to the
 * application context keeps the token, profile, code and two flags for other code to read.
 */
package com.norlara.yiqikan.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.thinkive.framework.network.http.JsonRequest;
import com.android.thinkive.framework.util.JsonParseUtil;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.norlara.yiqikan.App;
import com.norlara.yiqikan.utils.BitmapUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * 微信登录、分享
 *
 */
public class WeiXinManager {
    /**
     * Lazily created by getInstance using double-checked locking.
     */
    private static WeiXinManager mWeiXinManager;
    private Context mContext;
    private IWXAPI api;

    private AccessTokenBean mAccessTokenBean;
    private WeiXinUserInfoBean mWeiXinUserInfoBean;

    /**
     * Both flags are only set and read through the accessors below; nothing in this class acts on
     * them.
     */
    private boolean isBinding = false;
    private boolean isWXLogin = false;

    /**
     * Set by WXEntryActivity just before the token exchange.
     */
    private String code;

    private WeiXinManager(Context context) {
        // Keeps the application context rather than whatever context the caller passed, such as an
        // activity.
        mContext = context.getApplicationContext();
        api = WXAPIFactory.createWXAPI(mContext, Constants.APP_ID);
    }

    public static WeiXinManager getInstance(Context context) {
        if (mWeiXinManager == null) {
            synchronized (WeiXinManager.class) {
                if (mWeiXinManager == null) {
                    mWeiXinManager = new WeiXinManager(context);
                }
            }
        }
        return mWeiXinManager;
    }

    public boolean isBinding() {
        return isBinding;
    }

    public void setIsBinding(boolean isBinding) {
        this.isBinding = isBinding;
    }

    public boolean isWXLogin() {
        return isWXLogin;
    }

    public void setIsWXLogin(boolean isWXLogin) {
        this.isWXLogin = isWXLogin;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public AccessTokenBean getAccessTokenBean() {
        return mAccessTokenBean;
    }

    public WeiXinUserInfoBean getWeiXinUserInfoBean() {
        return mWeiXinUserInfoBean;
    }

    /**
     * 获取微信access_token
     */
    public void getAccessToken(String code, final CallBack callBack) {
        // The code, app id and secret go into the query string unencoded, with the
        // authorization_code grant type.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + Constants.APP_ID
                + "&secret=" + Constants.AppSecret + "&code=" + code + "&grant_type=authorization_code";

        JsonRequest jr = new JsonRequest(url, Request.Method.GET, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // WeChat reports errors in the body as errcode, and optString gives an
                        // empty string when the key is absent. Any non-empty value therefore
                        // fails, even after an HTTP success.
                        String errCode = response.optString("errcode");
                        if (errCode != null && !errCode.equals("")) {
                            Log.i("tjq", "errCode=" + errCode);
                            callBack.onFailed();
                        } else {
                            // The token bean must be stored before getUserInfo, because
                            // getUserInfo builds its URL from this field.
                            mAccessTokenBean = JsonParseUtil.parseJsonToObject(response, AccessTokenBean.class);
                            getUserInfo(callBack);
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.getMessage() != null) {
                            Log.i("tjq", error.getMessage());
                        }
                        callBack.onFailed();
                    }
                });
        // Queued on the app-wide request queue; the listeners run when the response or error
        // arrives.
        App.getInstance().addToRequestQueue(jr);
    }

    /**
     * 获取微信用户信息
     *
     */
    public void getUserInfo(final CallBack callBack) {
        // Precondition: getAccessToken must already have stored mAccessTokenBean, or building this
        // URL fails on the null field.
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token="
                + mAccessTokenBean.getAccessToken() + "&openid=" + mAccessTokenBean.getOpenId();

        JsonRequest jr = new JsonRequest(url, Request.Method.GET, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("tjq", response.toString());

                        String errCode = response.optString("errcode");
                        if (errCode != null && !errCode.equals("")) {
                            Log.i("tjq", "errCode=" + errCode);
                            callBack.onFailed();
                        } else {
                            // Stored before onSucceed so the callback can read it through
                            // getWeiXinUserInfoBean.
                            mWeiXinUserInfoBean = JsonParseUtil.parseJsonToObject(response, WeiXinUserInfoBean.class);
                            Log.i("tjq", "mWeiXinUserInfoBean=" + mWeiXinUserInfoBean.toString());
                            callBack.onSucceed();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.getMessage() != null) {
                            Log.i("tjq", error.getMessage());
                        }
                        callBack.onFailed();
                    }
                }) {

            // 按 UTF-8 解析，解决乱码的问题
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Decodes the body bytes as UTF-8 whatever charset the headers declare, and keeps
                // the response's cache headers. Any decoding or JSON error becomes a ParseError
                // delivered to onErrorResponse.
                Response<JSONObject> resultResponse;
                try {
                    String jsonString = new String(response.data, "UTF-8");
                    JSONObject jsonObject = new JSONObject(jsonString);
                    Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
                    resultResponse = Response.success(jsonObject, cacheEntry);
                } catch (UnsupportedEncodingException encodEx) {
                    resultResponse = Response.error(new ParseError(encodEx));
                } catch (Exception e) {
                    resultResponse = Response.error(new ParseError(e));
                }
                return resultResponse;
            }
        };

        App.getInstance().addToRequestQueue(jr);
    }

    /**
     * Exactly one of these is invoked per login chain, with no error detail passed to onFailed.
     */
    public interface CallBack{
        void onSucceed();
        void onFailed();
    }



    /**
     * For example, type "img" at time 1234 gives "img1234", and a null type gives just "1234".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    /**
     * 微信分享
     *
     */
    public void weChatShare(int flag, Bitmap bmp) {
        // The full bitmap becomes the shared image and must be non-null.
        WXImageObject wxImageObject = new WXImageObject(bmp);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = wxImageObject;

        // The preview is a filtered 150x150 scaled copy, turned into bytes by BitmapUtil for the
        // message thumbnail.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        // A flag of 1 posts to the timeline; any other value, such as 0, sends to a chat session.
        req.scene = (flag != 1) ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        // The WeChat client's reply comes back through WXEntryActivity.onResp as a share-type
        // response.
        api.sendReq(req);
    }
}
