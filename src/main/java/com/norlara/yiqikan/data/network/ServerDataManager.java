/*
 * Wraps the app's HTTP JSON API and the chat login behind one lazily created singleton that also
 * caches the signed-in user's state. Each request method builds a parameter map, puts the
 * operation code under "funcNo", and sends it through the framework's HttpService. The response
 * counts as a success only when error_no is "0"; otherwise error_info, or the exception message,
 * goes to the caller's CallBack. Login fills the shared cache (user bean, bind list, follow list,
 * praise template), and later calls read client_no from it. So most methods assume a successful
 * loginServer has already run, and logoutServer or clearUserInfo empties the cache again.
 */
package com.norlara.yiqikan.data.network;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.thinkive.framework.CoreApplication;
import com.android.thinkive.framework.config.AddressConfigBean;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.network.http.HttpService;
import com.android.thinkive.framework.util.JsonParseUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.umeng.analytics.MobclickAgent;
import com.norlara.yiqikan.App;
import com.norlara.yiqikan.data.bean.BindInfoBean;
import com.norlara.yiqikan.data.bean.BlackBean;
import com.norlara.yiqikan.data.bean.BlackListBean;
import com.norlara.yiqikan.data.bean.PraiseBean;
import com.norlara.yiqikan.data.bean.UserInfoBean;
import com.norlara.yiqikan.data.bean.UserInfoList;
import com.norlara.yiqikan.easemob.base.DemoHXSDKHelper;
import com.norlara.yiqikan.easemob.base.HXSDKHelper;
import com.norlara.yiqikan.easemob.data.User;
import com.norlara.yiqikan.easemob.data.UserDao;
import com.norlara.yiqikan.easemob.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerDataManager {

	/**
	 * Used as a log tag and prefixed again to each message, so every log line carries the class
	 * name twice.
	 */
	private static final String TAG = ServerDataManager.class.getSimpleName();
	
	/**
	 * Key used both to look up the server address in ConfigManager and as the service name passed
	 * to every HttpService.jsonRequest call.
	 */
	public static final String URL_SERVER_NAME = "URL_SEE_HTTP";
	public static final String URL_SERVER_PREFIX = "http://203.0.113.10:32855";

	// 账户类型
	public static final String ACCOUNT_TYPE_HUANXIN = "306";
	/**
	 * Account type codes are sent as acct_type on login, bind and unbind requests, and are
	 * compared against the user's and bind entries' account types.
	 */
	public static final String ACCOUNT_TYPE_PHONE = "104";
	public static final String ACCOUNT_TYPE_WEI_BO = "304";
	public static final String ACCOUNT_TYPE_WEI_XIN = "301";
	public static final String ACCOUNT_TYPE_WITHOUT_LOGIN = "000";

	// 接口功能号
	public static final String FUN_NO_ATTENTION_ADD = "1102030";
	public static final String FUN_NO_ATTENTION_DELETE = "1102031";
	public static final String FUN_NO_ATTENTION_FRIEND_ISSUE_LIST = "1102034";
	public static final String FUN_NO_ATTENTION_FRIEND_LIST_GET = "1102032";
	public static final String FUN_NO_ATTENTION_ME_LIST_GET = "1102033";
	public static final String FUN_NO_BASIC_INFO = "1102003";
	public static final String FUN_NO_BIND = "1102007";
	public static final String FUN_NO_BIND_INFO = "1102004";
	public static final String FUN_NO_BLACK_ADD = "1102035";
	public static final String FUN_NO_BLACK_DELETE = "1102036";
	public static final String FUN_NO_BLACK_LIST_GET = "1102037";
	public static final String FUN_NO_COMMENT_ADD = "1102019";
	public static final String FUN_NO_COMMENT_DELETE = "1102020";
	public static final String FUN_NO_COMMENT_GET = "1102021";
	public static final String FUN_NO_COMMENT_REPLY = "1102022";
	public static final String FUN_NO_COMMENT_REPLY_DELETE = "1102023";
	public static final String FUN_NO_DELETE_ISSUE = "1102016";
	public static final String FUN_NO_DELETE_NOTIFICATION = "1102050";
	public static final String FUN_NO_EXTRA_INFO = "1102005";
	public static final String FUN_NO_FEED_BACK = "1102038";
	public static final String FUN_NO_FETCH_ISSUE_BY_FILE_ID = "1102039";
	public static final String FUN_NO_FOLLOW_NEW_ISSUE_NUM = "1102051";
	public static final String FUN_NO_FRIENDS_RECOMMEND_CONTACT_GET = "1102025";
	public static final String FUN_NO_FRIENDS_RECOMMEND_GET = "1102026";
	public static final String FUN_NO_FRIENDS_RECOMMEND_WEIBO_GET = "1102025";
	public static final String FUN_NO_HOT_TAG = "1102054";
	public static final String FUN_NO_ISSUE_CONTENT = "1102011";
	public static final String FUN_NO_LOGIN_OR_REGISTER = "1102002";
	public static final String FUN_NO_LOGOUT = "1000001";
	public static final String FUN_NO_LOST_PASSWORD = "1102053";
	public static final String FUN_NO_MODIFY_INFO = "1102006";
	public static final String FUN_NO_MOODS = "1102017";
	public static final String FUN_NO_MOODS_CANCEL = "1102018";
	public static final String FUN_NO_MOODS_GET = "1102024";
	public static final String FUN_NO_MSG_NOTIFICATION = "1102029";
	public static final String FUN_NO_MSG_NOTIFICATION_NUM = "1102052";
	public static final String FUN_NO_MY_LIKE_ISSUE = "1102055";
	public static final String FUN_NO_SEARCH_USER = "1102009";
	public static final String FUN_NO_SERVER_DATA = "1102015";
	public static final String FUN_NO_SHARE_NUM_ADD = "1102028";
	public static final String FUN_NO_TAGS_CATEGORY = "1102013";
	public static final String FUN_NO_TAGS_ITEM = "1102014";
	public static final String FUN_NO_TICKET = "1102000";
	public static final String FUN_NO_TICKET_CHECK = "1102001";
	public static final String FUN_NO_UNBIND = "1102008";
	public static final String FUN_NO_UPDATE_HEADER = "1102010";
	public static final String FUN_NO_VIEW_NUM_ADD = "1102027";

	/**
	 * Singleton instance, created on the first getInstance call and never reset by this class.
	 */
	private static ServerDataManager mServerDataManager;

	/**
	 * 分页显示的每页大小
	 */
	public static final String PAGE_SIZE = "15"; // 每页显示个数

	/**
	 * Full configured service URL, read once in the constructor from the address config registered
	 * under URL_SERVER_NAME.
	 */
	public String serverUrl; //服务器路径
	/**
	 * Static, so it is shared across the process; the constructor replaces this default with the
	 * scheme, host and port taken from serverUrl whenever the config supplies a non-empty URL.
	 */
	public static String serverUrlPrefix = "http://203.0.113.10:32855"; // 服务器路径前缀
	/**
	 * Signed-in user, set from the first login result and null before login and after
	 * clearUserInfo; methods that send client_no dereference it without a check.
	 */
	private UserInfoBean mUserInfoBean;
	/**
	 * Cleared and refilled by fetchBindInfo; getBindInfos hands out this same list, so callers see
	 * later updates to it.
	 */
	private List<BindInfoBean> bindInfos = new ArrayList<>(); // 绑定信息列表
	/**
	 * Replaced by a new list object on each successful fetchAttentionFriendList, so a list
	 * obtained earlier from getMyFollowList does not see later refreshes.
	 */
	private List<UserInfoBean> myFollowList = new ArrayList<>(); // 我关注的用户列表
	/**
	 * Replaced by fetchBlackList in the same way as the follow list; addBlack and deleteBlack do
	 * not touch it.
	 */
	private List<BlackBean> blackList = new ArrayList<>(); // 黑名单列表
	private UserInfoBean otherUserInfoBean; // what the last fetchOtherUserExtraInfo got

	/**
	 * Set true only by a successful loginServer response and false again in clearUserInfo.
	 */
	private boolean hasLogined = false;

	/**
	 * One instance is reused and overwritten by createPraise, so every holder of getPraiseBean
	 * sees the current user's latest nickname, photo and sex.
	 */
	private PraiseBean praiseBean = new PraiseBean();

	/**
	 * Used for the network check, toasts, the chat contact DAO and the cleanup in DataManager;
	 * logoutServer additionally casts it to Activity.
	 */
	private Context mContext;

	/**
	 * Private so instances come only from getInstance, and the first Context passed in is the one
	 * stored.
	 */
	private ServerDataManager(Context pContext) {
		this.mContext = pContext;
		AddressConfigBean addressConfigBean = ConfigManager.getInstance(
				mContext).getAddressConfigBean(URL_SERVER_NAME);
		// The config entry for URL_SERVER_NAME must exist, since getPriorityValue is called on it
		// without a null check.
		serverUrl = addressConfigBean.getPriorityValue();
		if(!TextUtils.isEmpty(serverUrl)){
			serverUrlPrefix = serverUrl.substring(0, serverUrl.indexOf("/", 10));
		}
	}

	/**
	 * Double-checked creation under the class lock; the Context argument only matters on the very
	 * first call, and later calls return the same instance and ignore it unless setContext is
	 * used.
	 */
	public static ServerDataManager getInstance(Context pContext) {
		if (mServerDataManager == null) {
			synchronized (ServerDataManager.class) {
				if (mServerDataManager == null) {
					mServerDataManager = new ServerDataManager(pContext);
				}
			}
		}
		return mServerDataManager;
	}

	/**
	 * Swaps the Context used afterwards; logoutServer needs an Activity here at the moment its
	 * response arrives.
	 */
	public void setContext(Context pContext) {
		mContext = pContext;
	}

	public PraiseBean getPraiseBean() {
		return praiseBean;
	}

	/**
	 * Requires mUserInfoBean to be set; called after login and after every extra-info copy so the
	 * praise template follows profile edits.
	 */
	private void createPraise() { // 根据当前用户信息生成点赞对象
		praiseBean.setClientNo(mUserInfoBean.getClientNo());
		praiseBean.setPhoto(mUserInfoBean.getPhoto());
		praiseBean.setNickName(mUserInfoBean.getNickName());
		praiseBean.setSex(mUserInfoBean.getSex());
	}

	/**
	 * Resets all per-user cache and the separate DataManager data in one place, and is run only
	 * after a successful logout response.
	 */
	private void clearUserInfo() { // 清除用户信息
		hasLogined = false;
		mUserInfoBean = null;
		myFollowList.clear();
		bindInfos.clear();
		blackList.clear();
		// Clears the other data singleton through the Context held here, so both caches are
		// emptied together.
		DataManager.getInstance(mContext).clearData();
	}

	/**
	 * Does nothing before login; otherwise pushes the token from the parsed login result into the
	 * App-wide holder.
	 */
	public void saveToken() {
		if (mUserInfoBean != null)
			App.getInstance().setToken(mUserInfoBean.getToken());
	}

	public boolean isHasLogined() {
		return hasLogined;
	}

	public UserInfoBean getUserInfoBean() {
		return mUserInfoBean;
	}

	public List<UserInfoBean> getMyFollowList() {
		return myFollowList;
	}

	public List<BlackBean> getBlackList() {
		return blackList;
	}

	public UserInfoBean getOtherUserInfoBean() {
		return otherUserInfoBean;
	}

	/**
	 * False when no user is signed in; otherwise compares the given client number with the current
	 * user's, so a null argument also yields false.
	 */
	public boolean isMyIssue(String pClient_no) {
		return mUserInfoBean != null
				&& mUserInfoBean.getClientNo().equals(pClient_no);
	}

	/**
	 * Linear scan of the cached follow list, so the answer reflects the last successful
	 * fetchAttentionFriendList, not the server's current state.
	 */
	public boolean findIsYetAttention(String client_no) {
		for (UserInfoBean userInfoBean : myFollowList) {
			if (userInfoBean.getClientNo().equals(client_no)) {
				return true;
			}
		}
		return false;
	}

	public List<BindInfoBean> getBindInfos() {
		return bindInfos;
	}

	/**
	 * Removes only the first entry whose account type matches and then returns; deleteBindInfo
	 * removes every match.
	 */
	public void removeBind(String acct_type) {
		for (int i = 0; i < bindInfos.size(); i++) {
			BindInfoBean bindInfoBean = bindInfos.get(i);
			if (bindInfoBean.getAcct_type().equals(acct_type)) {
				bindInfos.remove(i);
				return;
			}
		}
	}

	/**
	 * Checks only the account type, so any value bound under that type counts; an empty list
	 * yields false.
	 */
	public boolean findBind(String acct_type) {
		if (bindInfos != null && bindInfos.size() > 0)
			for (BindInfoBean bindInfoBean : bindInfos) {
				if (bindInfoBean.getAcct_type().equals(acct_type)) {
					return true;
				}
			}
		return false;
	}

	/**
	 * Returns the value of the first entry with a matching type, or null when that type is not
	 * bound.
	 */
	public String findBindValue(String acct_type) {
		for (BindInfoBean bindInfoBean : bindInfos) {
			if (bindInfoBean.getAcct_type().equals(acct_type)) {
				return bindInfoBean.getAcct_value();
			}
		}
		return null;
	}

	/**
	 * False when nobody is signed in or the list is null or empty; otherwise true as soon as one
	 * praise entry carries the current user's client number.
	 */
	public boolean isPraised(List<PraiseBean> praisedList) {
		if (mUserInfoBean == null)
			return false;
		String myAccout = mUserInfoBean.getClientNo();
		if (praisedList == null || praisedList.size() == 0)
			return false;
		for (PraiseBean praiseBean : praisedList) {
			// Calling equals on the user's own number lets entries with a null client number
			// compare as simply not matching.
			if (myAccout.equals(praiseBean.getClientNo())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the iterator's remove so entries can be dropped during the walk without a
	 * ConcurrentModificationException, removing all duplicates of the type.
	 */
	public void deleteBindInfo(String pAcctType) { // 删除绑定信息
		Iterator<BindInfoBean> it = bindInfos.iterator();
		while (it.hasNext()) {
			BindInfoBean bindInfoBean = it.next();
			if (bindInfoBean.getAcct_type().equals(pAcctType)) { // 更新我的绑定信息列表
				it.remove();
			}
		}
	}

	/**
	 * Result contract for the request methods: onFailed receives the server's error_info text or
	 * the exception message, and for chat login the numeric error code as a string.
	 */
	public interface CallBack {
		void onSucceed();

		void onFailed(String message);
	}

	/**
	 * 拉取验证码，用于登录注册
	 * 
	 * @param phone
	 * @param callBack
	 */
	public void fetchTicket(String phone, final CallBack callBack) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("funcNo", FUN_NO_TICKET);
		params.put("phone", phone);
		// The response listener runs asynchronously, so this method returns before any CallBack
		// method fires.
		HttpService.getInstance().jsonRequest(URL_SERVER_NAME, params,
				new ResponseListener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						Log.d(TAG, TAG + "---fetchTicket onResponse jsonObject=" + jsonObject);
						// optString yields an empty string when error_no is absent, which the
						// isEmpty test sends to the failure branch along with every value other
						// than "0".
						String error_no = jsonObject.optString("error_no");
						if (!TextUtils.isEmpty(error_no)
								&& error_no.equals("0")) {
							if (callBack != null)
								callBack.onSucceed();
						} else {
							String error_info = jsonObject
									.optString("error_info");
							if (callBack != null) {
								callBack.onFailed(error_info);
							}
						}
					}

					@Override
					public void onErrorResponse(Exception exception) {
						if (callBack != null) {
							callBack.onFailed(exception.getMessage());
						}
					}
				});

	}

	/**
	 * Verifies the code sent by fetchTicket for the same phone; it only reports the outcome and
	 * stores nothing.
	 */
	public void checkTicket(String phone, String pVcode, final CallBack callBack) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("funcNo", FUN_NO_TICKET_CHECK);
		params.put("phone", phone);
		params.put("vcode", pVcode);
		HttpService.getInstance().jsonRequest(URL_SERVER_NAME, params,
				new ResponseListener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						Log.d(TAG, TAG + "---fetchTicket onResponse jsonObject=" + jsonObject);
						String error_no = jsonObject.optString("error_no");
						if (!TextUtils.isEmpty(error_no)
								&& error_no.equals("0")) {
							if (callBack != null)
								callBack.onSucceed();
						} else {
							String error_info = jsonObject
									.optString("error_info");
							if (callBack != null)
								callBack.onFailed(error_info);
						}
					}

					@Override
					public void onErrorResponse(Exception exception) {
						if (callBack != null) {
							callBack.onFailed(exception.getMessage());
						}
					}
				});
	}

	/**
	 * 用户登录或注册
	 *
	 * @param acct_type 账户类型(参考常量用：ACCOUNT_TYPE_PHONE)
	 * @param acct_value 账户值(根据类型，可以传手机号、微博ID等)
	 * @param password 用户密码，为 null 时不传
	 * @param callBack
     */
	public void loginServer(String acct_type, String acct_value,
			String password,
			final CallBack callBack) {
		// Convenience overload that never sets the isVitifyPassword flag.
		loginServer(acct_type, acct_value, password, false, callBack);
	}

	/**
	 * On success this fills the whole user cache and then reports through fetchBindInfo, so
	 * callBack fires only once the bind list has also been fetched.
	 */
	public void loginServer(String acct_type, String acct_value,
			String password, boolean isVitifyPassword,
			final CallBack callBack) {
		Log.d(TAG, TAG + "---funcNo=" + FUN_NO_LOGIN_OR_REGISTER
				+ ",---acct_type=" + acct_type + ",---acct_value="
				+ acct_value);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("funcNo", FUN_NO_LOGIN_OR_REGISTER);
		params.put("acct_type", acct_type);
		params.put("acct_value", acct_value);
		// A null password is left out of the request entirely, while an empty string would still
		// be sent.
		if (password != null)
			params.put("password", password);

		// The flag is sent as "1" when true and omitted when false, never sent as "0".
		if (isVitifyPassword) {
			params.put("isVitifyPassword", "1");
		}
		HttpService.getInstance().jsonRequest(URL_SERVER_NAME, params,
				new ResponseListener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						Log.d(TAG, TAG + "---loginServer onResponse jsonObject=" + jsonObject);
						String error_no = jsonObject.optString("error_no");
						if (!TextUtils.isEmpty(error_no)
								&& error_no.equals("0")) {
							// The login flag is set before the result is parsed, so it is already
							// true while the later steps run.
							hasLogined = true;
							JSONObject jsonObject_userInfo = jsonObject
									.optJSONArray("results").optJSONObject(0);
							mUserInfoBean = JsonParseUtil.parseJsonToObject(
									jsonObject_userInfo, UserInfoBean.class);
							// The order here matters: saveToken, profileSignIn and createPraise
							// all read mUserInfoBean, so it must be assigned first.
							saveToken();
							profileSignIn();
							createPraise();
							// Hands the caller's callback on, so a bind-info failure is reported
							// as a login failure even though the user cache is already filled.
							fetchBindInfo(callBack);
							// Passing true skips the extra-info refresh that later follow-list
							// fetches trigger, and the null callback means its outcome is not
							// reported to anyone.
							fetchAttentionFriendList(true, null);
						} else {
							String error_info = jsonObject
									.optString("error_info");
							if (callBack != null) {
								callBack.onFailed(error_info);
							}
						}
					}

					@Override
					public void onErrorResponse(Exception exception) {
						if (callBack != null) {
							callBack.onFailed(exception.getMessage());
						}
					}
				});
	}

	/**
	 * Reports the sign-in to Umeng analytics with a source label for WeChat, Weibo or phone
	 * account types; any other type, including the Easemob one, is not reported.
	 */
	private void profileSignIn() {
		if (mUserInfoBean != null) {
			String accountType = mUserInfoBean.getAcctType();
			String accountClientNo = mUserInfoBean.getClientNo();
			if (accountType != null && accountType.equals(ACCOUNT_TYPE_WEI_XIN)) {
				MobclickAgent.onProfileSignIn("WX", accountClientNo);
			} else if (accountType != null && accountType.equals(ACCOUNT_TYPE_WEI_BO)) {
				MobclickAgent.onProfileSignIn("WB", accountClientNo);
			} else if (accountType != null && accountType.equals(ACCOUNT_TYPE_PHONE)) {
				MobclickAgent.onProfileSignIn("PHONE", accountClientNo);
			}
		}
	}

	/**
	 * 退出登录
	 *
	 * 退出登录后，用户的所有信息需要清空为初始值
     */
	public void logoutServer(final CallBack callBack) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("funcNo", FUN_NO_LOGOUT);

		HttpService.getInstance().jsonRequest(URL_SERVER_NAME, params,
				new ResponseListener<JSONObject>() {

					@Override
					public void onErrorResponse(Exception exception) {
						if (callBack != null) {
							callBack.onFailed(exception.getMessage());
						}
					}

					@Override
					public void onResponse(JSONObject jsonObject) {
						Log.d(TAG, TAG + "---logoutServer---onResponse---jsonObject="
								+ jsonObject);
						String error_no = jsonObject.optString("error_no");
						// On success the stored Context must be an Activity, because it is cast to
						// reach the application, clear the token and clear the activity stack
						// before the local user data is reset.
						if (!TextUtils.isEmpty(error_no)
								&& error_no.equals("0")) {

							((App) ((Activity) mContext).getApplication())
									.setToken("");
							((CoreApplication) ((Activity) mContext)
									.getApplication()).clearActivityStack();
							MobclickAgent.onProfileSignOff();
							// Local state is cleared only after the server confirms logout; on
							// failure the cache and token are kept.
							clearUserInfo();
							if (callBack != null)
								callBack.onSucceed();
						} else {
							String error_info = jsonObject
									.optString("error_info");
							if (callBack != null)
								callBack.onFailed(error_info);
						}
					}
				});
	}

	/**
	 * 查询账户绑定信息
	 *
	 * 拉取当前账户绑定信息
	 * @param callBack
     */
	public void fetchBindInfo(final CallBack callBack) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("funcNo", FUN_NO_BIND_INFO);
		// Requires a signed-in user; client_no comes from the cache.
		params.put("client_no", mUserInfoBean.getClientNo());
		HttpService.getInstance().jsonRequest(URL_SERVER_NAME, params,
				new ResponseListener<JSONObject>() {

					@Override
					public void onErrorResponse(Exception exception) {
						if (callBack != null)
							callBack.onFailed(exception.getMessage());
					}

					@Override
					public void onResponse(JSONObject jsonObject) {
						Log.d(TAG, TAG + "---fetchBindInfo onResponse jsonObject=" + jsonObject);
						String error_no = jsonObject.optString("error_no");
						if (!TextUtils.isEmpty(error_no)
								&& error_no.equals("0")) {
							// The old entries are dropped before parsing, so the list holds only
							// this response's items, or an empty list if the response has none.
							bindInfos.clear();// 先清空我的绑定信息
							JSONArray jsonObjectArray = jsonObject
									.optJSONArray("results");
							// A JSONException stops the loop but is only printed, so the callback
							// still reports success with the entries parsed so far.
							try {
								for (int i = 0; i < jsonObjectArray.length(); i++) {
									JSONObject object = jsonObjectArray
											.getJSONObject(i);
									BindInfoBean bindInfoBean = JsonParseUtil
											.parseJsonToObject(object,
													BindInfoBean.class);
									bindInfos.add(bindInfoBean);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (callBack != null) {
								callBack.onSucceed();
							}
						} else {
							String error_info = jsonObject
									.optString("error_info");
							if (callBack != null) {
								callBack.onFailed(error_info);
							}
						}
					}
				});
	}

	/**
	 * 查询其他账户扩展信息
	 *
	 * The parsed info is kept for getOtherUserInfoBean before onSucceed is called.
	 * @param client_no
	 * @param callBack
     */
	public void fetchOtherUserExtraInfo(String client_no,final CallBack callBack) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("funcNo", FUN_NO_EXTRA_INFO);
		params.put("client_no", client_no);
		HttpService.getInstance().jsonRequest(URL_SERVER_NAME, params,
				new ResponseListener<JSONObject>() {

					@Override
					public void onErrorResponse(Exception exception) {
						if (callBack != null)
							callBack.onFailed(exception.getMessage());
					}

					@Override
					public void onResponse(JSONObject jsonObject) {
						Log.d(TAG, TAG + "---fetchExtraInfo onResponse jsonObject=" + jsonObject);
						String error_no = jsonObject.optString("error_no");
						if (!TextUtils.isEmpty(error_no)
								&& error_no.equals("0")) {

							// Stored in otherUserInfoBean rather than the current user, so a
							// second call overwrites what getOtherUserInfoBean returns.
							JSONObject jsonObject_userInfo = jsonObject
									.optJSONArray("results").optJSONObject(0);
							otherUserInfoBean = JsonParseUtil
									.parseJsonToObject(jsonObject_userInfo,
											UserInfoBean.class);
							if (callBack != null) {
								callBack.onSucceed();
							}
						} else {
							String error_info = jsonObject
									.optString("error_info");
							if (callBack != null) {
								callBack.onFailed(error_info);
							}
						}
					}
				});
	}

	/**
	 * 查询当前账户扩展信息
	 *
	 * 拉取后拷贝到当前用户信息中
	 * @param callBack
     */
	public void fetchExtraInfo(final CallBack callBack) {
		// Without a signed-in user this returns at once and neither CallBack method is called.
		if (mUserInfoBean == null)
			return;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("funcNo", FUN_NO_EXTRA_INFO);
		params.put("client_no", mUserInfoBean.getClientNo());
		HttpService.getInstance().jsonRequest(URL_SERVER_NAME, params,
				new ResponseListener<JSONObject>() {

					@Override
					public void onErrorResponse(Exception exception) {
						if (callBack != null)
							callBack.onFailed(exception.getMessage());
					}

					@Override
					public void onResponse(JSONObject jsonObject) {
						Log.d(TAG, TAG + "---fetchExtraInfo onResponse jsonObject=" + jsonObject);
						String error_no = jsonObject.optString("error_no");
						if (!TextUtils.isEmpty(error_no)
								&& error_no.equals("0")) {

							JSONObject jsonObject_userInfo = jsonObject
									.optJSONArray("results").optJSONObject(0);
							UserInfoBean userInfoBean = JsonParseUtil
									.parseJsonToObject(jsonObject_userInfo,
											UserInfoBean.class);
							// Merges the response into the existing user object instead of
							// replacing it, so the token and identity fields from login survive.
							copyExtraInfo2UserInfo(userInfoBean);// 拷贝过来
							if (callBack != null) {
								callBack.onSucceed();
							}
						} else {
							String error_info = jsonObject
									.optString("error_info");
							if (callBack != null) {
								callBack.onFailed(error_info);
							}
						}
					}
				});
	}

	private void copyExtraInfo2UserInfo(UserInfoBean userInfoBean) {

		// Only the profile fields listed here are copied; client number, account type and token
		// keep their login values.
		mUserInfoBean.setAddress(userInfoBean.getAddress());
		mUserInfoBean.setBirthday(userInfoBean.getBirthday());
		mUserInfoBean.setSex(userInfoBean.getSex());
		mUserInfoBean.setLinkPhone(userInfoBean.getLinkPhone());
		mUserInfoBean.setNickName(userInfoBean.getNickName());
		mUserInfoBean.setIntro(userInfoBean.getIntro());
		mUserInfoBean.setProvince(userInfoBean.getProvince());
		mUserInfoBean.setCity(userInfoBean.getCity());
		mUserInfoBean.setPhoto(userInfoBean.getPhoto());

		mUserInfoBean.setExtend1(userInfoBean.getExtend1());
		mUserInfoBean.setExtend2(userInfoBean.getExtend2());
		mUserInfoBean.setExtend3(userInfoBean.getExtend3());
		mUserInfoBean.setExtend9(userInfoBean.getExtend9());
		// Rebuilds the praise template so a changed nickname, photo or sex shows up in later
		// praise entries.
		createPraise();
	}

	/**
	 * 修改用户信息
	 *
	 * @param map 需要修改的信息参数(含 funcNo)，client_no 会自动填入
	 * @param isThirdInfo 为 true 时在拉取扩展信息后回调，并刷新绑定信息
	 * @param callBack
     */
	public void modifyUserInfo(HashMap<String, String> map,
			final boolean isThirdInfo, final CallBack callBack) {
		// The caller's map must already carry funcNo and gets client_no added in place, replacing
		// any client_no it held.
		map.put("client_no", mUserInfoBean.getClientNo());
		HttpService.getInstance().jsonRequest(URL_SERVER_NAME, map,
				new ResponseListener<JSONObject>() {

					@Override
					public void onErrorResponse(Exception exception) {
						if (callBack != null)
							callBack.onFailed(exception.getMessage());
					}

					@Override
					public void onResponse(JSONObject jsonObject) {
						Log.d(TAG, TAG + "---modifyUserInfo onResponse jsonObject=" + jsonObject);
						String error_no = jsonObject.optString("error_no");
						if (!TextUtils.isEmpty(error_no)
								&& error_no.equals("0")) {
							// With isThirdInfo the caller hears back only after the extra info is
							// refreshed, and the bind list is refetched without a callback;
							// otherwise success is reported at once while the extra-info refresh
							// finishes later.
							if (isThirdInfo) {
								fetchExtraInfo(callBack);
								fetchBindInfo(null);
							} else {
								fetchExtraInfo(null);
								if (callBack != null) {
									callBack.onSucceed();
								}
							}
						} else {
							String error_info = jsonObject
									.optString("error_info");
							if (callBack != null) {
								callBack.onFailed(error_info);
							}
						}
					}
				});
	}
	
	

	/**
	 * 编辑用户基本信息(国家、省份、城市、性别、昵称、头像)
	 * @param country 国家
	 * @param province 省份
	 * @param city 城市
	 * @param sex 性别
	 * @param nick_name 昵称
	 * @param photo 头像
	 * @param callBack
     */
	public void setUserBasicInfo(String country, String province, String city,
			String sex, String nick_name, String photo, final CallBack callBack) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("funcNo", FUN_NO_MODIFY_INFO);
		// Every field is sent as given, so a null argument is passed to the request map as a null
		// value rather than being left out.
		params.put("client_no", mUserInfoBean.getClientNo());
		params.put("country", country);
		params.put("province", province);
		params.put("city", city);
		params.put("sex", sex);
		params.put("nick_name", nick_name);
		params.put("photo", photo);
		HttpService.getInstance().jsonRequest(URL_SERVER_NAME, params,
				new ResponseListener<JSONObject>() {

					@Override
					public void onErrorResponse(Exception exception) {
						if (callBack != null)
							callBack.onFailed(exception.getMessage());
					}

					@Override
					public void onResponse(JSONObject jsonObject) {
						Log.d(TAG, TAG + "---setUserBasicInfo onResponse jsonObject=" + jsonObject);
						String error_no = jsonObject.optString("error_no");
						if (!TextUtils.isEmpty(error_no)
								&& error_no.equals("0")) {
							// Success is reported only after the refreshed profile has been copied
							// into the cache; the bind list refresh runs alongside it without a
							// callback.
							fetchExtraInfo(callBack);// 设置成功后，再拉取最新的扩展信息
							fetchBindInfo(null);
						} else {
							String error_info = jsonObject
									.optString("error_info");
							if (callBack != null) {
								callBack.onFailed(error_info);
							}
						}
					}
				});
	}
	

	/**
	 * 绑定账户
	 *
	 * @param acct_type 账户类型
	 * @param acct_value 账户值
	 * @param password 用户密码，为空时不传
	 * @param acct_mark 账户备注
	 * @param callBack
     */

	public void bindAccount(String acct_type, String acct_value,
			String password, String acct_mark, final CallBack callBack) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("funcNo", FUN_NO_BIND);
		// Needs a signed-in user because client_no is read from the cache.
		params.put("client_no", mUserInfoBean.getClientNo());
		params.put("acct_type", acct_type);
		params.put("acct_value", acct_value);
		// Unlike loginServer, both null and empty passwords are left out here.
		if (!TextUtils.isEmpty(password))
			params.put("password", password);
		params.put("acct_mark", acct_mark);
		HttpService.getInstance().jsonRequest(URL_SERVER_NAME, params,
				new ResponseListener<JSONObject>() {

					@Override
					public void onErrorResponse(Exception exception) {
						if (callBack != null)
							callBack.onFailed(exception.getMessage());
					}

					@Override
					public void onResponse(JSONObject jsonObject) {
						Log.d(TAG, TAG + "---bindAccount onResponse jsonObject=" + jsonObject);
						String error_no = jsonObject.optString("error_no");
						if (!TextUtils.isEmpty(error_no)
								&& error_no.equals("0")) {
							// A successful bind does not add to bindInfos, so findBind stays false
							// for the new type until fetchBindInfo runs again.
							if (callBack != null)
								callBack.onSucceed();
						} else {
							String error_info = jsonObject
									.optString("error_info");
							if (callBack != null) {
								callBack.onFailed(error_info);
							}
						}
					}
				});
	}

	/**
	 * 解除账户绑定
	 *
	 * @param acct_type 账户类型
	 * @param acct_value 账户值
	 * @param callBack
     */
	public void unbindAccount(String acct_type, String acct_value,
			final CallBack callBack) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("funcNo", FUN_NO_UNBIND);
		params.put("client_no", mUserInfoBean.getClientNo());
		params.put("acct_type", acct_type);
		params.put("acct_value", acct_value);
		HttpService.getInstance().jsonRequest(URL_SERVER_NAME, params,
				new ResponseListener<JSONObject>() {

					@Override
					public void onErrorResponse(Exception exception) {
						if (callBack != null)
							callBack.onFailed(exception.getMessage());
					}

					@Override
					public void onResponse(JSONObject jsonObject) {
						Log.d(TAG, TAG + "---unbindAccount onResponse jsonObject=" + jsonObject);
						String error_no = jsonObject.optString("error_no");
						if (!TextUtils.isEmpty(error_no)
								&& error_no.equals("0")) {
							// Updates the local list by type alone, dropping the first bound entry
							// of that type whatever its value.
							removeBind(acct_type);
							if (callBack != null) {
								callBack.onSucceed();
							}
						} else {
							String error_info = jsonObject
									.optString("error_info");
							if (callBack != null) {
								callBack.onFailed(error_info);
							}
						}
					}
				});
	}
	
	

	/**
	 * 点赞帖子
	 *
	 * @param file_id
     */
	public void praiseIssue(String file_id) {
		// Fire-and-forget: network errors and server error codes are ignored, and no local state
		// or praise list changes.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("funcNo", FUN_NO_MOODS);
		params.put("client_no", mUserInfoBean.getClientNo());
		params.put("file_id", file_id);
		HttpService.getInstance().jsonRequest(URL_SERVER_NAME, params,
				new ResponseListener<JSONObject>() {
					// Errors are dropped on purpose; there is no callback to report them to.
					@Override
					public void onErrorResponse(Exception exception) {

					}

					@Override
					public void onResponse(JSONObject jsonObject) {
						Log.d(TAG, TAG + "---praiseIssue onResponse jsonObject=" + jsonObject);
					}

				});
	}

	/**
	 * 取消点赞
	 *
	 * @param file_id
     */
	public void unPraiseIssue(String file_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("funcNo", FUN_NO_MOODS_CANCEL);
		params.put("client_no", mUserInfoBean.getClientNo());
		params.put("file_id", file_id);
		HttpService.getInstance().jsonRequest(URL_SERVER_NAME, params,
				new ResponseListener<JSONObject>() {
					@Override
					public void onErrorResponse(Exception exception) {

					}

					@Override
					public void onResponse(JSONObject jsonObject) {
						Log.d(TAG, TAG + "---unPraiseIssue onResponse jsonObject=" + jsonObject);
					}

				});
	}

	/**
	 * 删除评论
	 * @param commented_id
     */
	public void deleteCommentText(String commented_id) {
		// Fire-and-forget like the praise calls; the caller gets no result and must update its own
		// list of comments.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("funcNo", FUN_NO_COMMENT_DELETE);
		params.put("client_no", mUserInfoBean.getClientNo());
		params.put("commented_id", commented_id);
		HttpService.getInstance().jsonRequest(URL_SERVER_NAME, params,
				new ResponseListener<JSONObject>() {
					@Override
					public void onErrorResponse(Exception exception) {

					}

					@Override
					public void onResponse(JSONObject jsonObject) {
						Log.d(TAG, TAG + "---deleteCommentText---onResponse---jsonObject="
								+ jsonObject);
					}

				});
	}

	  /*
	   * 删除回复评论
	   */
	public void deleteReplyComment(String commented_extend_id) {
		// Same fire-and-forget pattern as deleteCommentText, keyed by the reply's extended id.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("funcNo", FUN_NO_COMMENT_REPLY_DELETE);
		params.put("client_no", mUserInfoBean.getClientNo());
		params.put("commented_extend_id", commented_extend_id);
		HttpService.getInstance().jsonRequest(URL_SERVER_NAME, params,
				new ResponseListener<JSONObject>() {
					@Override
					public void onErrorResponse(Exception exception) {

					}

					@Override
					public void onResponse(JSONObject jsonObject) {
						Log.d(TAG, TAG + "---deleteReplyComment---onResponse---jsonObject="
								+ jsonObject);
					}

				});
	}

 /*
  * 增加文件查看数
  */
	public void addIssueViewNum(String file_id) {
		// Fire-and-forget counter update; a signed-in user is still required because client_no is
		// read from the cache.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("funcNo", FUN_NO_VIEW_NUM_ADD);
		params.put("client_no", mUserInfoBean.getClientNo());
		params.put("file_id", file_id);
		HttpService.getInstance().jsonRequest(URL_SERVER_NAME, params,
				new ResponseListener<JSONObject>() {
					@Override
					public void onErrorResponse(Exception exception) {

					}

					@Override
					public void onResponse(JSONObject jsonObject) {
						Log.d(TAG, TAG + "---praiseIssue onResponse jsonObject=" + jsonObject);
					}

				});
	}

	/*
	 * 增加文件分享数
	 */
	public void addIssueShareNum(String file_id) {
		// Fire-and-forget counter update with the same precondition as addIssueViewNum.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("funcNo", FUN_NO_SHARE_NUM_ADD);
		params.put("client_no", mUserInfoBean.getClientNo());
		params.put("file_id", file_id);
		HttpService.getInstance().jsonRequest(URL_SERVER_NAME, params,
				new ResponseListener<JSONObject>() {
					@Override
					public void onErrorResponse(Exception exception) {

					}

					@Override
					public void onResponse(JSONObject jsonObject) {
						Log.d(TAG, TAG + "---praiseIssue onResponse jsonObject=" + jsonObject);
					}

				});
	}

	/**
	 * 关注用户
	 *
	 * 成功后重新拉取关注用户列表
	 *
	 * @param focus_client_no 被关注对方userNo
	 * @param callBack
     */
	public void addAttention(String focus_client_no, final CallBack callBack) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("funcNo", FUN_NO_ATTENTION_ADD);
		params.put("client_no", mUserInfoBean.getClientNo());
		// Sent under the plural key focus_client_nos, the same key deleteAttention uses.
		params.put("focus_client_nos", focus_client_no);
		HttpService.getInstance().jsonRequest(URL_SERVER_NAME, params,
				new ResponseListener<JSONObject>() {
					@Override
					public void onErrorResponse(Exception exception) {
						if (callBack != null)
							callBack.onFailed(exception.getMessage());
					}

					@Override
					public void onResponse(JSONObject jsonObject) {
						Log.d(TAG, TAG + "---addAttention---onResponse---jsonObject=" + jsonObject);
						String error_no = jsonObject.optString("error_no");
						if (!TextUtils.isEmpty(error_no)
								&& error_no.equals("0")) {
							// Success is reported only after the follow list has been refetched,
							// so findIsYetAttention is current by the time onSucceed runs.
							fetchAttentionFriendList(false, callBack);
						} else {
							String error_info = jsonObject
									.optString("error_info");
							if (callBack != null) {
								callBack.onFailed(error_info);
							}
						}
					}
				});
	}

	/**
	 * Mirror of addAttention: on success the follow list is refetched, which also refreshes the
	 * extra info, before callBack fires.
	 */
	public void deleteAttention(String focus_client_no, final CallBack callBack) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("funcNo", FUN_NO_ATTENTION_DELETE);
		params.put("client_no", mUserInfoBean.getClientNo());
		params.put("focus_client_nos", focus_client_no);
		HttpService.getInstance().jsonRequest(URL_SERVER_NAME, params,
				new ResponseListener<JSONObject>() {
					@Override
					public void onErrorResponse(Exception exception) {
						if (callBack != null)
							callBack.onFailed(exception.getMessage());
					}

					@Override
					public void onResponse(JSONObject jsonObject) {
						Log.d(TAG, TAG + "---deleteAttention---onResponse---jsonObject="
								+ jsonObject);
						String error_no = jsonObject.optString("error_no");
						if (!TextUtils.isEmpty(error_no)
								&& error_no.equals("0")) {
							fetchAttentionFriendList(false, callBack);
						} else {
							String error_info = jsonObject
									.optString("error_info");
							if (callBack != null) {
								callBack.onFailed(error_info);
							}
						}
					}
				});
	}

	
	/**
	 * 拉取关注用户列表
	 * @param isFrist
	 *            是否第一次调用，非第一次调用时会再次拉取用户扩展信息
	 * @param callBack
     */
	public void fetchAttentionFriendList(final boolean isFrist, final CallBack callBack) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("funcNo", FUN_NO_ATTENTION_FRIEND_LIST_GET);
		// Requires a signed-in user; loginServer calls this right after setting mUserInfoBean.
		params.put("client_no", mUserInfoBean.getClientNo());
		HttpService.getInstance().jsonRequest(URL_SERVER_NAME, params,
				new ResponseListener<JSONObject>() {

					@Override
					public void onErrorResponse(Exception exception) {
						if (callBack != null)
							callBack.onFailed(exception.getMessage());
					}

					@Override
					public void onResponse(JSONObject jsonObject) {
						Log.d(TAG, TAG + "---fetchAttentionFriendList---onResponse---jsonObject="
								+ jsonObject);
						String error_no = jsonObject.optString("error_no");
						if (!TextUtils.isEmpty(error_no)
								&& error_no.equals("0")) {

							UserInfoList userInfoList = JsonParseUtil
									.parseJsonToObject(jsonObject,
											UserInfoList.class);
							List<UserInfoBean> tempList = userInfoList
									.getResultsList();
							if (tempList != null) {

								// Replaces the list reference; when the response has no result
								// list the previous follow list is kept.
								myFollowList = tempList;
							}
							
							// Later fetches, such as those after follow or unfollow, also refresh
							// the user's extra info without a callback; the first fetch at login
							// skips it.
							if(!isFrist)//非第一次拉取，才会拉取用户扩展信息
								fetchExtraInfo(null);
							
							if (callBack != null) {

								callBack.onSucceed();
							}
						} else {
							String error_info = jsonObject
									.optString("error_info");
							if (callBack != null) {
								callBack.onFailed(error_info);
							}
						}
					}
				});
	}

	/**
	 * 添加黑名单
	 *
	 * @param black_client_nos
	 * @param callBack
     */
	public void addBlack(String black_client_nos, final CallBack callBack) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("funcNo", FUN_NO_BLACK_ADD);
		params.put("client_no", mUserInfoBean.getClientNo());
		// The string is passed through unchanged; any format for several numbers is left to the
		// caller.
		params.put("black_client_nos", black_client_nos);
		HttpService.getInstance().jsonRequest(URL_SERVER_NAME, params,
				new ResponseListener<JSONObject>() {
					@Override
					public void onErrorResponse(Exception exception) {
						if (callBack != null)
							callBack.onFailed(exception.getMessage());
					}

					@Override
					public void onResponse(JSONObject jsonObject) {
						Log.d(TAG, TAG + "---addBlack---onResponse---jsonObject=" + jsonObject);
						String error_no = jsonObject.optString("error_no");
						if (!TextUtils.isEmpty(error_no)
								&& error_no.equals("0")) {
							// The cached blackList is not updated here; call fetchBlackList to see
							// the change.
							if (callBack != null)
								callBack.onSucceed();
						} else {
							String error_info = jsonObject
									.optString("error_info");
							if (callBack != null) {
								callBack.onFailed(error_info);
							}
						}

					}
				});
	}

	/**
	 * 移除黑名单
	 * @param black_client_nos
	 * @param callBack
     */
	public void deleteBlack(String black_client_nos, final CallBack callBack) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("funcNo", FUN_NO_BLACK_DELETE);
		params.put("client_no", mUserInfoBean.getClientNo());
		params.put("black_client_nos", black_client_nos);
		HttpService.getInstance().jsonRequest(URL_SERVER_NAME, params,
				new ResponseListener<JSONObject>() {
					@Override
					public void onErrorResponse(Exception exception) {
						if (callBack != null)
							callBack.onFailed(exception.getMessage());

					}

					@Override
					public void onResponse(JSONObject jsonObject) {
						Log.d(TAG, TAG + "---deleteBlack---onResponse---jsonObject=" + jsonObject);
						String error_no = jsonObject.optString("error_no");
						// "0".equals handles a missing error_no the same way as the isEmpty check
						// elsewhere, so absent or non-zero codes both fail.
						if (callBack != null && "0".equals(error_no)) callBack.onSucceed();
						else if (callBack != null) callBack.onFailed(jsonObject.optString("error_info"));
					}
				});
	}

	/**
	 * 删除消息通知
 	 * @param note_ids
     */
	public void delNotification(String note_ids) {
		// Fire-and-forget removal; callers get no result and must update any shown notification
		// list themselves.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("funcNo", FUN_NO_DELETE_NOTIFICATION);
		params.put("client_no", mUserInfoBean.getClientNo());
		params.put("note_ids", note_ids);
		HttpService.getInstance().jsonRequest(URL_SERVER_NAME, params,
				new ResponseListener<JSONObject>() {
					@Override
					public void onErrorResponse(Exception exception) {

					}

					@Override
					public void onResponse(JSONObject jsonObject) {
						Log.d(TAG, TAG + "---delNotification onResponse jsonObject=" + jsonObject);
					}

				});
	}


	/**
	 * 获取黑名单列表
	 *
	 * @param callBack
     */
	public void fetchBlackList(final CallBack callBack) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("funcNo", FUN_NO_BLACK_LIST_GET);
		params.put("client_no", mUserInfoBean.getClientNo());
		HttpService.getInstance().jsonRequest(URL_SERVER_NAME, params,
				new ResponseListener<JSONObject>() {
					@Override
					public void onErrorResponse(Exception exception) {
						if (callBack != null)
							callBack.onFailed(exception.getMessage());
					}

					@Override
					public void onResponse(JSONObject jsonObject) {
						Log.d(TAG, TAG + "---addBlack---onResponse---jsonObject=" + jsonObject);
						String error_no = jsonObject.optString("error_no");
						// A successful response with no result list keeps the previous cache, yet
						// still reports success.
						if ("0".equals(error_no)) {
							List<BlackBean> tempList = JsonParseUtil.parseJsonToObject(jsonObject, BlackListBean.class).getBlackBeanList();
							if (tempList != null) blackList = tempList;
							if (callBack != null) callBack.onSucceed();
						} else if (callBack != null) callBack.onFailed(jsonObject.optString("error_info"));
					}
				});
	}

	
	public void loginEasemob( final String currentUsername, final String currentPassword, final CallBack callBack) {
		Log.d(TAG, TAG + "---loginEasemob---currentUsername=" + currentUsername);
		// Without a network connection only a toast ("network unavailable") is shown and neither
		// CallBack method is called.
		if (!CommonUtils.isNetWorkConnected(mContext)) { // 判断网络是否连接
			Toast.makeText(mContext, "网络不可用", Toast.LENGTH_SHORT).show();
			return;
		}

		long start = System.currentTimeMillis();
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {
					@Override
					public void onSuccess() {
						Log.d(TAG, TAG + "---EMChatManager.getInstance().login---onSuccess");
						// The credentials are stored in App before local chat data loads, so they
						// are kept even if the loading below fails.
						App.getInstance().setUserName(currentUsername);
						App.getInstance().setPassword(currentPassword);
						// Loading local groups and conversations and seeding contacts must all
						// succeed; any exception logs the chat session out again and reports
						// failure instead of success.
						try {
							// 加载所有本地群和会话
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();
							// 初始化联系人列表
							initializeContacts();
						} catch (Exception e) {
							e.printStackTrace();
							DemoHXSDKHelper.getInstance().logout(true,null);
							if (callBack != null) {
								callBack.onFailed(e.getMessage());
							}
							return;
						}
						// The caller is told about success before the nickname update, so a failed
						// nickname update is only logged.
						if (callBack != null) {
							callBack.onSucceed();
						}

						// 更新当前用户的nickname
						boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(App.currentUserNick.trim());
						// App.currentUserNick must be non-null, since it is trimmed before the
						// update is sent.
						if (!updatenick) {
							Log.e(TAG, TAG + "update current user nick fail");
						}
					}

					@Override
					public void onProgress(int progress, String status) {
						Log.d(TAG, TAG + "---EMChatManager.getInstance().login---onProgress---progress="
								+ progress);
					}

					@Override
					public void onError(int code, String message) {
						Log.d(TAG, TAG + "---EMChatManager.getInstance().login---onError---code=" + code);
						if (callBack != null) {
							// Only the numeric SDK error code is passed on; the SDK's message text
							// is logged nowhere and dropped.
							callBack.onFailed(String.valueOf(code));
						}

					}
				});
		 
	}

	private void initializeContacts() {

		// Builds three fixed entries keyed by their usernames: "new friends" requests and
		// notifications, group chat, and the chat assistant robot.
		Map<String, User> userlist = new HashMap<String, User>();
		// 添加user"申请与通知"
		User newFriends = new User();
		
		String strChat = "申请与通知";
		newFriends.setUsername("item_new_friends");
		newFriends.setNick(strChat);

		// The map key equals the entry's username, so a lookup by username finds the entry.
		userlist.put("item_new_friends", newFriends);

		// 添加"群聊"
		User groupUser = new User();
		String strGroup = "群聊";
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);
		
		// 添加"Robot"
		User robotUser = new User();
		String strRobot = "环信小助手";
		robotUser.setUsername("item_robots");
		robotUser.setNick(strRobot);
		robotUser.setHeader("");
		userlist.put("item_robots", robotUser);
		if(userlist.get("item_robots") != null){
			Log.d(TAG, "CHAT_ROBOT---------EasemobLoginActivity");
		}

		// 存入内存
		((DemoHXSDKHelper)HXSDKHelper.getInstance()).setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(mContext);
		// The same three entries are written to the local database after being set in memory, so
		// both copies start out identical.
		List<User> users = new ArrayList<User>(userlist.values());
		// Uses the stored Context to open the DAO; the rows saved are the fixed entries only, not
		// server contacts.
		dao.saveContactList(users);
	}

}
