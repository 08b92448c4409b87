/*
 * Settings screen that shows which phone, WeChat and Weibo accounts are bound, lets the user bind,
 * change or unbind them, and also offers blacklist, feedback, invite sharing, a notification
 * toggle and logout. Bound accounts come from the bind list cached in ServerDataManager:
 * freshBindView resets every row to its unbound look, then marks the rows whose entry types are
 * "104", "301" or "304". Every completed bind or unbind ends in fetchBindInfo, which reloads the
 * list from the server and redraws the rows on the UI thread. The login dialog serves as a busy
 * indicator across these requests, and logout runs chat SDK logout, then server logout, then opens
 * LoginActivity.
 */
package com.norlara.yiqikan.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.bean.BindInfoBean;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.easemob.base.DemoHXSDKHelper;
import com.norlara.yiqikan.easemob.base.DemoHXSDKModel;
import com.norlara.yiqikan.easemob.base.HXSDKHelper;
import com.norlara.yiqikan.glass.utils.ImeUtil;
import com.norlara.yiqikan.ui.view.ShareDialog;
import com.norlara.yiqikan.utils.DialogUtil;
import com.norlara.yiqikan.wxapi.WeiXinManager;

import java.lang.ref.WeakReference;
import java.util.List;

@SuppressWarnings("ResourceType")
public class UserSettingActivity extends BaseFragmentWBActivity implements
        View.OnClickListener {

    private static final String TAG = UserSettingActivity.class
            .getSimpleName();

    private SharedPreferences msgShared;
    private CheckBox notification_switch;
    private RelativeLayout setting_feedback;
    private RelativeLayout setting_invite;
    private RelativeLayout setting_exit;
    private RelativeLayout setting_back;
    private Context mContext;

    private TextView phone_text;
    private TextView weixin_text;
    private TextView sina_text;

    private TextView phone_number;
    private TextView weixin_number;
    private TextView sina_number;

    private DialogUtil mDialogUtil;

    public final static int REQUEST = 1;

    /**
     * The only message code MyHandler acts on; DialogUtil receives mHandler, which gives its exit
     * dialog a route back here.
     */
    public static final int LOG_OUT = 2016;

    /**
     * Created during field initialisation, so it exists when findView hands it to DialogUtil.
     */
    private MyHandler mHandler = new MyHandler(this);

    /**
     * Shared singleton holding the cached bind list that initData, freshBindView and onClick all
     * consult.
     */
    private ServerDataManager serverDataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must be assigned before the calls below, because initData and freshBindView dereference
        // it straight away.
        serverDataManager = ServerDataManager.getInstance(this);
        findView();
        initData();
        setupView();
        // Draws whatever bind list is cached at this moment; if initData started a fetch, the rows
        // are drawn again when that fetch returns.
        freshBindView();
    }

    @Override
    public void findView() {
        mContext = this;
        mDialogUtil = new DialogUtil(this, mHandler);
        RelativeLayout setting_blacklist = (RelativeLayout) findViewById(R.id.setting_blacklist);
        setting_blacklist.setOnClickListener(this);
        RelativeLayout setting_bindphone = (RelativeLayout) findViewById(R.id.setting_bindphone);
        setting_bindphone.setOnClickListener(this);
        RelativeLayout setting_bindweixin = (RelativeLayout) findViewById(R.id.setting_bindweixin);
        setting_bindweixin.setOnClickListener(this);
        RelativeLayout setting_bindsina = (RelativeLayout) findViewById(R.id.setting_bindsina);
        setting_bindsina.setOnClickListener(this);

        phone_text = (TextView) findViewById(R.id.phone_text);
        weixin_text = (TextView) findViewById(R.id.weixin_text);
        sina_text = (TextView) findViewById(R.id.sina_text);

        phone_number = (TextView) findViewById(R.id.phone_number);
        weixin_number = (TextView) findViewById(R.id.weixin_number);
        sina_number = (TextView) findViewById(R.id.sina_number);

        setting_feedback = (RelativeLayout) findViewById(R.id.setting_feedback);
        setting_feedback.setOnClickListener(this);

        setting_invite = (RelativeLayout) findViewById(R.id.setting_invite);
        setting_invite.setOnClickListener(this);

        setting_exit = (RelativeLayout) findViewById(R.id.setting_exit);
        setting_exit.setOnClickListener(this);

        notification_switch = (CheckBox) findViewById(R.id.notification_switch);
        msgShared = getSharedPreferences("msgshared", MODE_PRIVATE);
    }

    @Override
    public void initData() {
        // A fetch starts only when the cached list is null or empty; otherwise the cached entries
        // are shown as they are until some later path calls fetchBindInfo.
        List<BindInfoBean> list = serverDataManager.getBindInfos();
        if (list == null || list.size() <= 0) {
            fetchBindInfo();
        }
    }

    @Override
    public void setupView() {
        // The checkbox is set from the model before its listener is attached, so restoring the
        // stored state does not write it back to the model.
        DemoHXSDKModel model = HXSDKHelper.getInstance()
                .getModel();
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
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            HXSDKHelper
                                    .getInstance()
                                    .getModel()
                                    .setSettingMsgNotification(
                                            true);

                        } else {
                            HXSDKHelper
                                    .getInstance()
                                    .getModel()
                                    .setSettingMsgNotification(
                                            false);

                        }
                    }
                });
    }

    /**
     * Every row is first reset to its unbound label with its detail hidden, so a type missing from
     * the new list loses any state it showed earlier. The phone row shows acct_value, while the
     * WeChat and Weibo rows show acct_mark. Example: a list holding types "104" and "301" leaves
     * only the Weibo row unbound. Two entries of the same type overwrite each other, and the later
     * one wins.
     */
    private void freshBindView() {
        phone_text.setText("绑定");
        phone_number.setVisibility(View.GONE);
        weixin_text.setText("绑定");
        weixin_number.setVisibility(View.GONE);
        sina_text.setText("绑定");
        sina_number.setVisibility(View.GONE);
        List<BindInfoBean> beanList = serverDataManager.getBindInfos();
        if (beanList != null && beanList.size() > 0) {
            for (BindInfoBean bean : beanList) {
                Log.d("tjq", TAG + "bean.toString()=" + bean.toString());
                if (bean.getAcct_type().equals("104")) {
                    phone_text.setText("更换");
                    phone_number.setVisibility(View.VISIBLE);
                    phone_number.setText(bean.getAcct_value());
                }
                if (bean.getAcct_type().equals("301")) {
                    weixin_text.setText("解绑");
                    weixin_number.setVisibility(View.VISIBLE);
                    weixin_number.setText(bean.getAcct_mark());
                }
                if (bean.getAcct_type().equals("304")) {
                    sina_text.setText("解绑");
                    sina_number.setVisibility(View.VISIBLE);
                    sina_number.setText(bean.getAcct_mark());
                }
            }
        }
    }

    @Override
    protected int initStatusBarColor() {
        return R.color.main_activity_status;
    }

    @Override
    protected void onResume() {
        Log.d("tjq", TAG + "---onResume()");
        super.onResume();
        if (WeiXinManager.getInstance(this).isBinding()) {
            WeiXinManager.getInstance(this).setIsBinding(false);
            fetchBindInfo();
        }
    }

    /**
     * The glasses are unbound whether or not checkNetwork passes; without a network no logout
     * request goes out and this screen stays open.
     */
    private void handleLogout() {

        if (checkNetwork()) {
            logoutHX();
        }

        ImeUtil imeUtil = new ImeUtil(mContext);
        // unbind the glasses
        imeUtil.unBondGlass(true);
    }

    /**
     * Server logout is reached only from the chat SDK's onSuccess, so a chat error leaves the
     * server session untouched; onError switches to the UI thread before it shows the toast and
     * dismisses the busy dialog.
     */
    private void logoutHX() {
        showLoginDialog();
        DemoHXSDKHelper.getInstance().logout(true, new EMCallBack() {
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
                        Toast.makeText(mContext, "登出失败", Toast.LENGTH_SHORT).show();
                        dismissLoginDialog();
                    }
                });
            }
        });
    }

    /**
     * On success the screen finishes and LoginActivity opens, with onDestroy removing the busy
     * dialog; on failure a toast is shown and the dialog dismissed.
     */
    private void logoutServer() {
        ServerDataManager sem = ServerDataManager.getInstance(this);
        sem.logoutServer(new ServerDataManager.CallBack() {
            @Override
            public void onSucceed() {
                finish();
                startActivity(new Intent(mContext, LoginActivity.class));
            }

            @Override
            public void onFailed(String errorStr) {
                Toast.makeText(mContext, "登出失败", Toast.LENGTH_SHORT).show();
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
        // Keeps the busy dialog from outliving the activity window, for example after a successful
        // logout finishes the screen.
        super.onDestroy();
        dismissLoginDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {

        } else if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE) {
                freshBindView();
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_blacklist:// the blacklist
                startActivity(new Intent(UserSettingActivity.this,
                        BlackListActivity.class));
                break;
            case R.id.setting_bindphone:
                // Both branches open BindPhoneActiviy for a result; when a phone entry already
                // exists, a "name" extra carrying a title string is added, and that extra is all
                // that separates the change-number case.
                if (!serverDataManager.findBind("104")) {
                    Intent intent = new Intent(this, BindPhoneActiviy.class);
                    startActivityForResult(intent, REQUEST_CODE);
                } else {
                    Intent intent = new Intent(this, BindPhoneActiviy.class);
                    intent.putExtra("name", "更换手机号");
                    startActivityForResult(intent, REQUEST_CODE);
                }
                break;
            case R.id.setting_bindweixin:
                if (checkNetwork()) {
                    // When the bind list holds two or fewer entries, a confirmation dialog comes
                    // before the unbind. Example: with three entries the unbind request goes out
                    // at once, and with two the user is asked first.
                    if (!serverDataManager.findBind("301")) {
                        // The flag is set before leaving for WeChat, so onResume knows to re-fetch
                        // bind info when the user returns.
                        WeiXinManager.getInstance(this).setIsBinding(true);
                        bindWeiXin();
                    } else {
                        Log.d("tjq", TAG + "---unbindWeiXin---serverDataManager.getBindInfos().size()=" + serverDataManager.getBindInfos().size());
                        if (serverDataManager.getBindInfos().size() <= 2) {
                            showDialog(true);
                        } else {
                            unbindWeiXin();
                        }
                    }
                }
                break;
            case R.id.setting_bindsina:
                if (checkNetwork()) {
                    // The same two-entry rule as for WeChat decides whether a Weibo unbind asks
                    // for confirmation first.
                    if (!serverDataManager.findBind("304")) {
                        loginWeiBo();
                    } else {
                        Log.d("tjq", TAG + "---unbindWeiBo---serverDataManager.getBindInfos().size()=" + serverDataManager.getBindInfos().size());
                        if (serverDataManager.getBindInfos().size() <= 2) {
                            showDialog(false);
                        } else {
                            unbindWeiBo();
                        }
                    }
                }
                break;
            case R.id.setting_feedback:
                startActivity(new Intent(UserSettingActivity.this,
                        FeedBackActivity.class));
                break;
            case R.id.setting_invite:
                // The share content is set before ShareDialog is created and shown.
                setShareContent(true,1);
                ShareDialog dialog = new ShareDialog(mContext);
                dialog.show();
                break;
            case R.id.setting_exit:// log out of the account after confirmation
                if (mDialogUtil!= null){
                    mDialogUtil.showExitChoseDialog();
                }
                break;
            default:
                break;

        }
    }

    /**
     * isWinXin picks which unbind runs on confirm: true for WeChat, false for Weibo. Cancel only
     * dismisses, so the binding is kept.
     */
    private void showDialog(final boolean isWinXin) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("解绑后，用户数据将会丢失，确认解绑吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (isWinXin)
                            unbindWeiXin();
                        else
                            unbindWeiBo();
                    }
                });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * Request code shared by both phone-binding launches in onClick and matched in
     * onActivityResult.
     */
    private static final int REQUEST_CODE = 20023;

    /**
     * If WeChat is not installed, only a toast appears and no busy dialog is shown. Otherwise the
     * app id is registered, an auth request with the userinfo scope is sent and the busy dialog is
     * shown; the bind result is not handled here, and onResume re-fetches when the isBinding flag
     * is set.
     */
    private void bindWeiXin() {
        IWXAPI mWeiXinAPI = WXAPIFactory.createWXAPI(this,
                "YOUR_WEIXIN_APP_ID", false);
        if (!mWeiXinAPI.isWXAppInstalled()) {
            Toast.makeText(this, "手机未安装微信APP，请先安装！", Toast.LENGTH_LONG).show();

        } else {
            // 将应用的appId注册到微信
            mWeiXinAPI.registerApp("YOUR_WEIXIN_APP_ID");

            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "see_wx_login";
            mWeiXinAPI.sendReq(req);
            showLoginDialog();
        }

    }

    /**
     * Sends the stored value for type "301" with the unbind request. Success goes on to
     * fetchBindInfo, which dismisses the busy dialog and redraws; failure dismisses the dialog and
     * shows the server's error text in a toast.
     */
    private void unbindWeiXin() {
        showLoginDialog();
        serverDataManager.unbindAccount("301",
                serverDataManager.findBindValue("301"),
                new ServerDataManager.CallBack() {
                    @Override
                    public void onSucceed() {
                        fetchBindInfo();
                    }

                    @Override
                    public void onFailed(String errorStr) {
                        dismissLoginDialog();
                        Toast.makeText(context, "解绑失败：" + errorStr,
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Weibo binding starts through loginByWeiBo from the base class; bindSucceed below is the
     * override where a finished bind leads to a re-fetch.
     */
    private void loginWeiBo() {
        showLoginDialog();
        loginByWeiBo(true);
    }

    @Override
    public void bindSucceed() {
        fetchBindInfo();
    }

    /**
     * Same flow as unbindWeiXin, but for type "304": success re-fetches and redraws, failure
     * dismisses the busy dialog and toasts the error text.
     */
    private void unbindWeiBo() {
        showLoginDialog();
        serverDataManager.unbindAccount("304",
                serverDataManager.findBindValue("304"),
                new ServerDataManager.CallBack() {
                    @Override
                    public void onSucceed() {
                        fetchBindInfo();
                    }

                    @Override
                    public void onFailed(String errorStr) {
                        dismissLoginDialog();
                        Toast.makeText(context, "解绑失败：" + errorStr,
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Both outcomes dismiss the busy dialog and redraw; on failure the redraw uses whatever list
     * the manager still holds. The redraw is posted with runOnUiThread, so the view updates happen
     * on the UI thread whichever thread calls back.
     */
    private void fetchBindInfo() {
        ServerDataManager dataManager = ServerDataManager.getInstance(this);
        dataManager.fetchBindInfo(new ServerDataManager.CallBack() {
            @Override
            public void onSucceed() {
                dismissLoginDialog();
                UserSettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        freshBindView();
                    }
                });

            }

            @Override
            public void onFailed(String errorStr) {
                dismissLoginDialog();
                UserSettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        freshBindView();
                    }
                });
            }
        });
    }

    /**
     * Static, holding the activity only through a weak reference, so a queued message does not
     * keep a finished activity in memory; only LOG_OUT triggers an action.
     */
    static class MyHandler extends Handler {
        WeakReference<UserSettingActivity> mActivity;

        MyHandler(UserSettingActivity activity) {
            mActivity = new WeakReference<UserSettingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UserSettingActivity theActivity = mActivity.get();
            if (msg.what == LOG_OUT) {
                theActivity.handleLogout();
            }
        }
    }

}
