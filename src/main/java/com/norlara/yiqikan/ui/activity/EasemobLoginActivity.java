/*
 * Logs into the chat SDK and, on success, opens MainActivity; onCreate skips the screen when the
 * helper already reports a login. Each attempt shows a progress dialog that the user can cancel;
 * cancelling clears progressShow, which both SDK callbacks check before acting. On success the
 * credentials are stored on App, local groups and conversations are loaded, three fixed contact
 * entries are written to memory and the database, and the nickname is updated before moving on.
 */
package com.norlara.yiqikan.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.norlara.yiqikan.App;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.easemob.base.DemoHXSDKHelper;
import com.norlara.yiqikan.easemob.base.HXSDKHelper;
import com.norlara.yiqikan.easemob.data.User;
import com.norlara.yiqikan.easemob.data.UserDao;
import com.norlara.yiqikan.easemob.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录页面
 */
public class EasemobLoginActivity extends BaseFragmentActivity {

    private boolean progressShow;
    private boolean autoLogin = false;

    /**
     * Credentials sent by login and copied to App on success; nothing in this class changes them.
     */
    private String currentUsername = "demo_user";
    private String currentPassword = "PASSWORD_PLACEHOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 已登录则直接进入主页面
        if (DemoHXSDKHelper.getInstance().isLogined()) {
            autoLogin = true;
            startActivity(new Intent(EasemobLoginActivity.this, MainActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_easemob_login);
        }
    }

    @Override
    public void findView() {

    }

    @Override
    public void setupView() {

    }

    @Override
    public void initData() {

    }

    /**
     * 登录
     */
    public void login(View view) {
        if (!CommonUtils.isNetWorkConnected(this)) {
            Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        // Set to true on each attempt, so a cancel from an earlier attempt does not silence this
        // one.
        progressShow = true;
        final ProgressDialog pd = new ProgressDialog(EasemobLoginActivity.this);
        pd.setCanceledOnTouchOutside(false);
        // Outside touches cannot cancel, but back can; a cancel makes both callbacks return
        // without acting, so a late success does not open MainActivity.
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                progressShow = false;
            }
        });
        pd.setMessage("正在登录...");
        pd.show();
        System.currentTimeMillis();
        // 调用sdk登陆方法登陆聊天服务器
        EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {

            @Override
            public void onSuccess() {
                if (!progressShow) {
                    return;
                }
                // 登陆成功，保存用户名密码
                App.getInstance().setUserName(currentUsername);
                App.getInstance().setPassword(currentPassword);

                // Any exception while loading or saving contacts logs the session out again and
                // keeps the user on this screen.
                try {
                    // ** 第一次登录或者之前logout后，加载所有本地群和会话
                    // ** manually load all local groups and
                    // conversations in case we are auto login
                    EMGroupManager.getInstance().loadAllGroups();
                    EMChatManager.getInstance().loadAllConversations();
                    // 处理好友和群组
                    initializeContacts();
                } catch (Exception e) {
                    e.printStackTrace();
                    // 取好友或者群聊失败，不让进入主页面
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            DemoHXSDKHelper.getInstance().logout(true, null);
                            Toast.makeText(getApplicationContext(), "登录失败: 获取好友或群聊失败", Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                }
                // 更新当前用户的nickname
                boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
                        App.currentUserNick.trim());
                // A failed nickname update is only logged and does not stop entry to MainActivity.
                if (!updatenick) {
                    Log.e("LoginActivity", "update current user nick fail");
                }
                // The dismiss is guarded because the activity may already be finishing or the
                // dialog gone when this callback runs.
                if (!EasemobLoginActivity.this.isFinishing() && pd.isShowing()) {
                    pd.dismiss();
                }
                // 进入主页面
                Intent intent = new Intent(EasemobLoginActivity.this, MainActivity.class);
                startActivity(intent);

                finish();
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, final String message) {
                if (!progressShow) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        pd.dismiss();
                        Toast.makeText(getApplicationContext(), "登录失败:" + message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * 初始化联系人列表：申请与通知、群聊、环信小助手
     */
    private void initializeContacts() {
        // Keys match each entry's username, so the three entries never collide; HashMap order
        // decides the order of the list that UserDao saves.
        Map<String, User> userlist = new HashMap<String, User>();
        // 添加user"申请与通知"
        User newFriends = new User();
        newFriends.setUsername("item_new_friends");
        String strChat = "申请与通知";
        newFriends.setNick(strChat);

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

        // 存入内存
        if (userlist.get("item_robots")!=null)
            Log.d("tjq","CHAT_ROBOT---------EasemobLoginActivity");
        ((DemoHXSDKHelper) HXSDKHelper.getInstance()).setContactList(userlist);
        // 存入db
        UserDao dao = new UserDao(this);
        List<User> users = new ArrayList<User>(userlist.values());
        dao.saveContactList(users);
    }
}
