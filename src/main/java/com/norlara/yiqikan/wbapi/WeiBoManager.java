/*
 * Fetches the signed-in Weibo user's profile and, if asked, their friend list using the stored
 * OAuth token. It also shares text plus an image through the Weibo client. One process-wide
 * instance holds the parsed user, the friend list and the share API, so later callers read earlier
 * results through getUser and getFriendsList. getWeiBoUserInfo chains into getWeiBoFriends when
 * friends are requested, and results come back through CallBack. weiboRegisterApp must run before
 * shareMsg2WeiBo or newIntent, and the client's returned intent must reach newIntent for
 * onResponse to show the share outcome.
 */
package com.norlara.yiqikan.wbapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博用户信息、好友列表与分享
 *
 */
public class WeiBoManager implements IWeiboHandler.Response {
    private static final String TAG = WeiBoManager.class.getSimpleName();

    /**
     * The single shared instance, created lazily by getInstance and never replaced afterwards.
     */
    private static WeiBoManager mWeiBoManager;
    /**
     * Context passed to the first getInstance call; contexts from later calls are ignored. It is
     * used for toasts, token storage and SDK calls.
     */
    private Context mContext;

    /**
     * Cached profile. Once it is non-null, getWeiBoUserInfo reports success at once with no
     * request, even when friends were asked for. Nothing in this class clears it.
     */
    private User user;
    /**
     * Refilled in place by getWeiBoFriends, and getFriendsList hands out this same list, so
     * holders of the list see every later refill.
     */
    private List<WeiboFriendBean> friendsList = new ArrayList<>();

    /**
     * Stays null until weiboRegisterApp runs; shareMsg2WeiBo and newIntent dereference it.
     */
    private IWeiboShareAPI mWeiboShareAPI;
    /**
     * Re-read from storage at the start of every profile or friends request.
     */
    private Oauth2AccessToken mAccessToken;

    private WeiBoManager(Context context) {
        mContext = context;
    }

    /**
     * Double-checked locking: the outer test skips the lock after creation, and the inner test
     * stops two threads that both saw null from each building an instance.
     */
    public static WeiBoManager getInstance(Context context) {
        if (mWeiBoManager == null) {
            synchronized (WeiBoManager.class) {
                if (mWeiBoManager == null) {
                    mWeiBoManager = new WeiBoManager(context);
                }
            }
        }
        return mWeiBoManager;
    }

    /**
     * onFailed receives either the raw response body or the text of a parsed ErrorInfo, depending
     * on where the failure happened.
     */
    public interface CallBack{
        void onSucceed();
        void onFailed(String error);
    }

    /**
     * With isloadFriends true, the callback fires only after the friends request finishes, so one
     * success means both the profile and the friends loaded.
     */
    public void getWeiBoUserInfo(final boolean isloadFriends, final CallBack callBack) {
        if (user != null) {
            callBack.onSucceed();
            return;
        }

        mAccessToken = AccessTokenKeeper.readAccessToken(mContext);
        UsersAPI mUsersAPI = new UsersAPI(mContext, "YOUR_WEIBO_APP_KEY", mAccessToken);
        // Requires a stored token whose uid is numeric text; otherwise parsing throws here, before
        // any request is sent.
        long uid = Long.parseLong(mAccessToken.getUid());
        mUsersAPI.show(uid, new RequestListener() {
            @Override
            public void onComplete(String response) {
                Log.d("tjq", TAG+"---getWeiBoUserInfo---onComplete---::" + response);

                // A null parse result counts as failure: the raw response is shown in a toast and
                // passed to onFailed.
                user = User.parse(response);
                // Friends are fetched only after a profile parsed, and the outcome of that second
                // request then decides the callback.
                if (isloadFriends && user != null) {
                    getWeiBoFriends(callBack);
                } else {
                    if (user != null) {
                        callBack.onSucceed();
                    } else {
                        Toast.makeText(mContext, response, Toast.LENGTH_LONG).show();
                        callBack.onFailed(response);
                    }
                }

            }

            @Override
            public void onWeiboException(WeiboException e) {
                // The SDK error message is parsed so that the same readable text is both shown to
                // the user and handed to the callback.
                ErrorInfo info = ErrorInfo.parse(e.getMessage());
                Toast.makeText(mContext, info.toString(), Toast.LENGTH_LONG).show();
                callBack.onFailed(info.toString());
            }
        });
    }

    public User getUser() {
        return user;
    }

    public List<WeiboFriendBean> getFriendsList() {
        return friendsList;
    }

    /**
     * Loads the friends of the uid in the stored token and replaces the contents of friendsList,
     * then reports through the callback.
     */
    public void getWeiBoFriends(final CallBack callBack) {
        mAccessToken = AccessTokenKeeper.readAccessToken(mContext);
        FriendsAPI mFriendsAPI = new FriendsAPI(mContext, "YOUR_WEIBO_APP_KEY", mAccessToken);
        long uid = Long.parseLong(mAccessToken.getUid());

        mFriendsAPI.show(uid, new RequestListener() {

            @Override
            public void onComplete(String response) {
                Log.d("tjq", TAG+"---getWeiBoFriends()---onComplete---::" + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A response without a "users" array throws here, so onFailed gets the raw
                    // response and the previous list is left untouched.
                    JSONArray jsonArray = jsonObject.getJSONArray("users");
                    // The list is cleared only after the array is found. If an element fails to
                    // parse mid-loop, the list keeps the friends added before it.
                    friendsList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Missing fields in an element become empty strings rather than nulls.
                        WeiboFriendBean weiboFriendBean = WeiboFriendBean.parse(
                                jsonArray.getJSONObject(i));
                        friendsList.add(weiboFriendBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onFailed(response);
                    return;
                }

                callBack.onSucceed();
            }

            @Override
            public void onWeiboException(WeiboException e) {
                ErrorInfo info = ErrorInfo.parse(e.getMessage());
                Log.d("tjq", TAG+"---getWeiBoFriends()---onWeiboException---::" + info.toString());
                Toast.makeText(mContext, info.toString(), Toast.LENGTH_LONG).show();
                callBack.onFailed(info.toString());
            }
        });
    }


    /**
     * Creates and registers the share API only on the first call; repeated calls do nothing.
     */
    public void weiboRegisterApp() {
        if (mWeiboShareAPI == null) {
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_WEIBO_APP_KEY");
            mWeiboShareAPI.registerApp();
        }
    }

    /**
     * 分享到微博
     */
    public void shareMsg2WeiBo(Activity activity, String text, Bitmap bitmap) {
        Log.d("tjq", TAG+"---shareMsg2WeiBo---");
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        // 初始化微博的分享消息
        TextObject textObject = new TextObject();
        textObject.text = text;
        weiboMessage.textObject = textObject;

        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        weiboMessage.imageObject = imageObject;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The transaction id is the current time in milliseconds, so it is unique only to
        // millisecond resolution.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        AuthInfo authInfo = new AuthInfo(mContext, "YOUR_WEIBO_APP_KEY", "http://sns.whalecloud.com/sina2/callback",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read");
        // The token stays empty when no token is stored or readAccessToken returns null.
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mContext.getApplicationContext());
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }

        // If the SDK authorizes while sending, onComplete saves the new token for later requests.
        // Exceptions and cancellation are silently ignored.
        mWeiboShareAPI.sendRequest(activity, request, authInfo, token, new WeiboAuthListener() {

            @Override
            public void onWeiboException(WeiboException arg0) {
            }

            @Override
            public void onComplete(Bundle bundle) {
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                AccessTokenKeeper.writeAccessToken(mContext.getApplicationContext(), newToken);
                Toast.makeText(mContext.getApplicationContext(),
                        "onAuthorizeComplete token = " + newToken.getToken(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
            }
        });

    }

    /**
     * 处理微博客户端返回的 Intent
     */
    public void newIntent(Intent intent) {
        // The SDK decodes the returned intent and calls onResponse on this instance.
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    /**
     * 接收微博客户端请求的响应
     */

    @Override
    public void onResponse(BaseResponse baseResp) {
        Log.d("tjq", TAG+"---onResponse---baseResp.errCode::" + baseResp.errCode);

        // Error codes other than OK, cancel and fail are only logged.
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                Toast.makeText(mContext, "分享成功", Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                Toast.makeText(mContext, "取消分享", Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                Toast.makeText(mContext, "分享失败"+"Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
                break;
        }
    }

}
