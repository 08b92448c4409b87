/*
 * Settings screen that routes taps on its rows to other screens, mirrors the chat SDK's
 * message-notification flag in a checkbox, and runs logout and cache clearing after the user
 * confirms. onCreate calls findView, initData and setupView in that order, so the views and the
 * DialogUtil exist before any data is applied to them. The exit and clear rows only open
 * DialogUtil dialogs; the work itself runs when MyHandler receives LOG_OUT or CLEAR_CACHE through
 * the handler handed to DialogUtil. Logout is a chain: chat SDK logout, then server logout, then
 * finishing this screen and opening Login2Activity, with the login dialog shown as a busy
 * indicator the whole time.
 */
package com.norlara.yiqikan.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.easemob.base.DemoHXSDKHelper;
import com.norlara.yiqikan.easemob.base.DemoHXSDKModel;
import com.norlara.yiqikan.easemob.base.HXSDKHelper;
import com.norlara.yiqikan.glass.utils.GlassUtils;
import com.norlara.yiqikan.glass.utils.ImeUtil;
import com.norlara.yiqikan.ui.view.LoginDialog;
import com.norlara.yiqikan.upgrade.UpgradeManager;
import com.norlara.yiqikan.utils.DialogUtil;

import java.io.File;
import java.lang.ref.WeakReference;

@SuppressWarnings("ResourceType")
public class UserSetting2Activity extends BaseFragmentActivity implements
        View.OnClickListener  {

    private static final String TAG = UserSettingActivity.class
            .getSimpleName();

    private CheckBox notification_switch;
    private Context mContext;

    /**
     * Built in findView with mHandler, which gives its confirmation dialogs a route back to this
     * activity.
     */
    private DialogUtil mDialogUtil;

    /**
     * Message codes that MyHandler.handleMessage compares msg.what against; they are public, so
     * code outside this class can build messages with them, and they only need to differ from each
     * other.
     */
    public static final int LOG_OUT = 2016;
    public static final int CLEAR_CACHE = 2015;

    /**
     * Created during field initialisation, before onCreate runs, so it already exists when
     * findView passes it to DialogUtil.
     */
    private MyHandler mHandler = new MyHandler(this);

    /**
     * Reused as the busy indicator during logout; showLoginDialog and dismissLoginDialog check
     * isShowing, so a double show or a double dismiss does nothing.
     */
    protected LoginDialog loginDialog;

    private ImageView setting_about_dot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting2);
        findView();
        initData();
        setupView();
    }

    @Override
    public void findView() {
        // mContext is assigned here rather than in onCreate, so findView must run before any
        // method that reads it, such as initData.
        mContext = this;
        mDialogUtil = new DialogUtil(this, mHandler);

        loginDialog = new LoginDialog(this, false);

        notification_switch = (CheckBox) findViewById(R.id.notification_switch);

        RelativeLayout setting_blacklist = (RelativeLayout) findViewById(R.id.setting_blacklist);
        setting_blacklist.setOnClickListener(this);
        RelativeLayout setting_bind = (RelativeLayout) findViewById(R.id.setting_bind);
        setting_bind.setOnClickListener(this);
        RelativeLayout change_password = (RelativeLayout) findViewById(R.id.change_password);
        change_password.setOnClickListener(this);
        ServerDataManager serverDataManager = ServerDataManager.getInstance(this);
        // changing the password needs a bound phone number
        if (!serverDataManager.findBind("104")) {
            change_password.setVisibility(View.GONE);
        }

        RelativeLayout setting_about = (RelativeLayout) findViewById(R.id.setting_about);
        setting_about.setOnClickListener(this);

        RelativeLayout setting_exit = (RelativeLayout) findViewById(R.id.setting_exit);
        setting_exit.setOnClickListener(this);

        RelativeLayout setting_clear = (RelativeLayout) findViewById(R.id.setting_clear);
        setting_clear.setOnClickListener(this);

        setting_about_dot = (ImageView) findViewById(R.id.setting_about_dot);
    }

    @Override
    public void initData() {
        // The dot beside the About row is visible only while UpgradeManager reports a pending
        // upgrade; INVISIBLE rather than GONE keeps the row's layout the same either way.
        UpgradeManager um = UpgradeManager.getInstance(mContext);

        if(um.getIsNeedUpgrade())
            setting_about_dot.setVisibility(View.VISIBLE);
        else
            setting_about_dot.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setupView() {
        // The checkbox is set from the model before the listener is attached, so restoring the
        // stored value does not write it back.
        DemoHXSDKModel model = HXSDKHelper.getInstance().getModel();
        Log.d("tjq", TAG + "---model.getSettingMsgNotification()="
                + model.getSettingMsgNotification());
        // if the switch button is on

        if (model.getSettingMsgNotification()) {
            notification_switch.setChecked(true);
        } else {
            notification_switch.setChecked(false);
        }
        notification_switch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    // Each toggle writes the new state straight to the SDK model; this screen has
                    // no separate save step.
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            HXSDKHelper
                                    .getInstance()
                                    .getModel()
                                    .setSettingMsgNotification(true);

                        } else {
                            HXSDKHelper
                                    .getInstance()
                                    .getModel()
                                    .setSettingMsgNotification(false);

                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The null check keeps getId() off a null view; an id not in the switch matches no case
        // and does nothing.
        if (v != null) {
            switch (v.getId()) {
                // the blacklist
                case R.id.setting_blacklist:
                    startActivity(new Intent(UserSetting2Activity.this,
                            BlackListActivity.class));
                    break;
                case R.id.setting_bind:
                    startActivity(new Intent(UserSetting2Activity.this,
                            BindAccountActivity.class));
                    break;
                case R.id.change_password:
                    // Changing the password reuses CheckPhoneTicketActivity with a check-type
                    // extra; the key and value are plain strings that must match what the
                    // receiving screen reads.
                    Intent intent = new Intent(UserSetting2Activity.this,
                            CheckPhoneTicketActivity.class);
                    intent.putExtra("INTENT_EXTRA_NAME_CHECK_TYPE", "INTENT_EXTRA_VALUE_CHECK_TYPE_LOST_PASSWORD");
                    startActivity(intent);
                    break;
                case R.id.setting_about:
                    startActivity(new Intent(UserSetting2Activity.this,
                            AboutAppActivity.class));
                    break;
                // log out of the account after confirmation
                case R.id.setting_exit:
                    // Only opens the confirmation; the logout itself starts in MyHandler when
                    // LOG_OUT arrives.
                    if (mDialogUtil != null) {
                        mDialogUtil.showExitChoseDialog();
                    }
                    break;
                case R.id.setting_clear:
                    if (mDialogUtil != null) {
                        mDialogUtil.showExitDeleteDialog();
                    }
                    break;
            }
        }
    }

    /**
     * The glasses are unbound whether or not checkNetwork passes; without a network no logout
     * request is sent and the screen stays open.
     */
    private void handleLogout() {
        if (checkNetwork()) {
            logoutHX();
        }
        ImeUtil imeUtil = new ImeUtil(mContext);
        // unbind the glasses
        imeUtil.unBondGlass(true);
    }

    private void clearCache(){
        // Only the DCIM folder under GlassUtils' disk cache directory is deleted; other cache
        // contents are kept, and a missing folder means nothing is done.
        String  imgPath = GlassUtils.getDiskCacheDir(mContext) + "/DCIM";
        File imgFile = new File(imgPath);
        if(imgFile.exists()) {
            GlassUtils.deleteDirFile(imgFile);
        }
    }

    @Override
    public void dismissLoginDialog() {
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
    }

    @Override
    public void showLoginDialog() {
        if (loginDialog != null && !loginDialog.isShowing()) {
            loginDialog.show();
        }
    }


    /**
     * Server logout is reached only from the chat SDK's onSuccess, so a chat logout error leaves
     * the server session as it was. onError moves to the UI thread before it shows the toast and
     * dismisses the busy dialog.
     */
    private void logoutHX(){
        showLoginDialog();
        DemoHXSDKHelper.getInstance().logout(true, new EMCallBack(){
            @Override
            public void onSuccess() {
                logoutServer();
            }

            @Override
            public void onProgress(int i, String s) {

            }

            @Override
            public void onError(int i, String s) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext,"登出失败",Toast.LENGTH_SHORT).show();
                        dismissLoginDialog();
                    }
                });
            }
        });
    }

    /**
     * On success this activity finishes and Login2Activity opens, and onDestroy then removes the
     * busy dialog; on failure a toast is shown, the dialog is dismissed and the user stays on this
     * screen.
     */
    private void logoutServer(){
        ServerDataManager sem = ServerDataManager.getInstance(this);
        sem.logoutServer(new ServerDataManager.CallBack() {
            @Override
            public void onSucceed() {
                finish();
                startActivity(new Intent(mContext, Login2Activity.class));
            }

            @Override
            public void onFailed(String errorStr) {
                Toast.makeText(mContext,"登出失败",Toast.LENGTH_SHORT).show();
                dismissLoginDialog();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity window, for example when a
        // successful logout finishes the screen while the dialog is still showing.
        super.onDestroy();

        dismissLoginDialog();
    }

    /**
     * Static, holding the activity only through a weak reference, so a queued message does not
     * keep a finished activity in memory. The two codes differ, so any one message triggers at
     * most one of the two actions.
     */
    static class MyHandler extends Handler {
        WeakReference<UserSetting2Activity> mActivity;

        MyHandler(UserSetting2Activity activity) {
            mActivity = new WeakReference<UserSetting2Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UserSetting2Activity theActivity = mActivity.get();
            if (msg.what == LOG_OUT) {
                theActivity.handleLogout();
            }

            if(msg.what == CLEAR_CACHE) {
                theActivity.clearCache();
            }
        }
    }

}
