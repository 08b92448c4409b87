/*
 * Shows which of three account kinds (phone, WeChat, Weibo) are bound and lets the user bind,
 * change or unbind each one. The bind records live in the ServerDataManager singleton's cached
 * list, and freshBindView redraws all three rows from that cache. Successful requests end by
 * refetching the list and then redrawing. WeChat binding hands off to the WeChat app and sets a
 * flag on WeiXinManager, so onResume knows to refetch when the user comes back. Phone work happens
 * in child screens whose RESULT_OK triggers a redraw.
 */
package com.norlara.yiqikan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.bean.BindInfoBean;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.wxapi.WeiXinManager;

import java.util.List;

/**
 * 绑定账号界面
 */
public class BindAccountActivity extends BaseFragmentWBActivity implements View.OnClickListener {

    private static final String TAG = BindAccountActivity.class.getSimpleName();

    /**
     * Each row has a pair of views: the *_text view holds the action label, and the *_number view
     * shows the bound account and is hidden while that kind is unbound.
     */
    private TextView weixin_number;
    private TextView weixin_text;
    private TextView sina_number;
    private TextView sina_text;
    private TextView phone_number;
    private TextView phone_text;

    private ServerDataManager serverDataManager;

    /**
     * Both phone screens launched from onClick use this code, so onActivityResult can tell their
     * results apart from other requests.
     */
    private static final int REQUEST_CODE = 20023;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);

        findView();
        initData();
        setupView();

        // Draws whatever is already cached; if initData started a fetch, its callback redraws
        // again once the list arrives.
        freshBindView();
    }

    @Override
    public void findView() {
        RelativeLayout setting_bindweixin = (RelativeLayout) findViewById(R.id.setting_bindweixin);
        setting_bindweixin.setOnClickListener(this);
        weixin_number = (TextView) findViewById(R.id.weixin_number);
        weixin_text = (TextView) findViewById(R.id.weixin_text);

        RelativeLayout setting_bindsina = (RelativeLayout) findViewById(R.id.setting_bindsina);
        setting_bindsina.setOnClickListener(this);
        sina_number = (TextView) findViewById(R.id.sina_number);
        sina_text = (TextView) findViewById(R.id.sina_text);

        RelativeLayout setting_bindphone = (RelativeLayout) findViewById(R.id.setting_bindphone);
        setting_bindphone.setOnClickListener(this);
        phone_number = (TextView) findViewById(R.id.phone_number);
        phone_text = (TextView) findViewById(R.id.phone_text);
    }

    @Override
    public void initData() {
        serverDataManager = ServerDataManager.getInstance(this);
        List<BindInfoBean> beanList = serverDataManager.getBindInfos();
        // Only asks the server when the cache is null or empty, so a list cached earlier is reused
        // as is.
        if(null == beanList || beanList.size() <= 0){
            // 获取绑定账号信息
            fetchBindInfo();
        }
    }

    @Override
    public void setupView() {

    }

    /**
     * Resets every row to "绑定" first, then flips the rows that have a matching record, so a kind
     * missing from the list goes back to unbound. Type "104" fills the phone row from acct_value,
     * and "301" and "304" fill the WeChat and Weibo rows from acct_mark; other codes are ignored.
     * Example: records of types 104 and 304 show the phone number with "更换" and the Weibo mark
     * with "解绑", and leave WeChat as "绑定".
     */
    private void freshBindView() {
        phone_text.setText("绑定");
        phone_number.setVisibility(View.GONE);
        weixin_text.setText("绑定");
        weixin_number.setVisibility(View.GONE);
        sina_text.setText("绑定");
        sina_number.setVisibility(View.GONE);

        List<BindInfoBean> beanList = serverDataManager.getBindInfos();
        if (null != beanList && beanList.size() > 0) {
            for(BindInfoBean bean : beanList) {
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
    protected void onResume() {
        super.onResume();
        WeiXinManager weChatManager = WeiXinManager.getInstance(this);
        // onClick sets this flag just before bindWeiXin sends the auth request, so it is true when
        // the user returns from WeChat. Clearing it first stops later resumes from refetching
        // again.
        if (weChatManager.isBinding()) {
            // 如果是绑定微信状态
            weChatManager.setIsBinding(false);

            // 重新获取绑定信息列表
            fetchBindInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the progress dialog if a request is still pending, so it does not outlive the
        // activity window.
        dismissLoginDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED)
        {
            Log.d("tjq", TAG + "---onActivityResult---resultCode=" + resultCode);
        }
        else if (resultCode == RESULT_OK)
        {
            // The bind screen refetches the shared list before it finishes with RESULT_OK, so
            // redrawing from the cache is enough here. Cancelled results are only logged.
            if (requestCode == REQUEST_CODE) {
                freshBindView();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.setting_bindweixin:
                if (!checkNetwork()) {
                    return;
                }
                // 微信绑定
                if (!serverDataManager.findBind("301")) {
                    WeiXinManager.getInstance(this).setIsBinding(true);
                    bindWeiXin();
                }
                else
                {
                    Log.d("tjq", TAG  + "---unbindWeiXin---serverDataManager.getBindInfos().size()=" + serverDataManager.getBindInfos().size());
                    // Unbinding is refused while the list holds two or fewer records. With three
                    // records the unbind goes ahead; with two, only the toast appears. The Weibo
                    // branch below uses the same limit.
                    if (serverDataManager.getBindInfos().size() <= 2) {
                        Toast.makeText(mContext, "至少绑定一个账号", Toast.LENGTH_LONG).show();
                    } else {
                        unbindWeiXin();
                    }
                }
                break;
            case R.id.setting_bindsina:
                if (!checkNetwork()) {
                    return;
                }
                // 微博绑定
                if (!serverDataManager.findBind("304")) {
                    loginWeiBo();
                } else {
                    Log.d("tjq", TAG + "---unbindWeiBo---serverDataManager.getBindInfos().size()=" + serverDataManager.getBindInfos().size());
                    if (serverDataManager.getBindInfos().size() <= 2) {
                        Toast.makeText(mContext, "至少绑定一个账号", Toast.LENGTH_LONG).show();
                    } else {
                        unbindWeiBo();
                    }
                }
                break;
            case R.id.setting_bindphone:
                // An unbound phone goes through CheckPhoneTicketActivity with the bind-phone check
                // type. A bound one opens BindPhoneActiviy, which takes its title from the "name"
                // extra.
                if (!serverDataManager.findBind("104")) {
                    // 手机号碼绑定
                    Intent checkPhoneIntent = new Intent(BindAccountActivity.this, CheckPhoneTicketActivity.class);
                    checkPhoneIntent.putExtra("INTENT_EXTRA_NAME_CHECK_TYPE", "INTENT_EXTRA_VALUE_CHECK_TYPE_BIND_PHONE");
                    startActivityForResult(checkPhoneIntent, REQUEST_CODE);
                    return;
                }
                else
                {
                    // 更换绑定的手机号碼
                    Intent intent = new Intent(BindAccountActivity.this, BindPhoneActiviy.class);
                    intent.putExtra("name","更换手机号");
                    startActivityForResult(intent, REQUEST_CODE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stops with a toast when the WeChat app is missing, because only that app can handle the auth
     * request. Otherwise it registers the app id, sends a SendAuth request for the snsapi_userinfo
     * scope, and shows the dialog while the user is in WeChat.
     */
    private void bindWeiXin() {
        IWXAPI mWeiXinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
        if (!mWeiXinAPI.isWXAppInstalled()) {
            Toast.makeText(this, "手机未安装微信APP，请先安装！", Toast.LENGTH_LONG).show();
            return;
        }
        mWeiXinAPI.registerApp("YOUR_WEIXIN_APP_ID");

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "see_wx_login";
        mWeiXinAPI.sendReq(req);

        showLoginDialog();
    }

    private void unbindPhone() {
        showLoginDialog();
        serverDataManager.unbindAccount("104"
                , serverDataManager.findBindValue("104")
                , new ServerDataManager.CallBack() {
            @Override
            public void onSucceed() {
                // 重新获取绑定信息列表
                fetchBindInfo();
            }

            @Override
            public void onFailed(String errorStr) {
                dismissLoginDialog();
                Toast.makeText(context, "解绑失败：" + errorStr, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void unbindWeiXin() {
        showLoginDialog();
        // Sends the cached value for type "301" so the server knows which binding to drop. On
        // success the refetch closes the dialog; on failure it is closed here and the error is
        // shown.
        serverDataManager.unbindAccount("301"
                , serverDataManager.findBindValue("301")
                , new ServerDataManager.CallBack() {
            @Override
            public void onSucceed() {
                // 重新获取绑定信息列表
                fetchBindInfo();
            }

            @Override
            public void onFailed(String errorStr) {
                dismissLoginDialog();
                Toast.makeText(context, "解绑失败：" + errorStr, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void loginWeiBo() {
        showLoginDialog();
        loginByWeiBo(true);
    }

    @Override
    public void bindSucceed() {
        // 重新获取绑定信息列表
        fetchBindInfo();
    }

    private void unbindWeiBo() {
        showLoginDialog();
        // 执行解绑微博帐号接口
        serverDataManager.unbindAccount("304"
                , serverDataManager.findBindValue("304")
                , new ServerDataManager.CallBack() {
                    @Override
                    public void onSucceed() {
                        // 重新获取绑定信息列表
                        fetchBindInfo();
                    }

                    @Override
                    public void onFailed(String errorStr) {
                        dismissLoginDialog();
                        Toast.makeText(context, "解绑失败：" + errorStr, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Redraws on both outcomes; after a failure the rows show whatever the cache still holds. The
     * redraw is posted with runOnUiThread so that view changes run on the main thread.
     */
    private void fetchBindInfo() {
        // 获取绑定的信息
        ServerDataManager.getInstance(BindAccountActivity.this).fetchBindInfo(new ServerDataManager.CallBack() {
            @Override
            public void onSucceed() {
                dismissLoginDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        freshBindView();
                    }
                });
            }

            @Override
            public void onFailed(String errorStr) {
                dismissLoginDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        freshBindView();
                    }
                });
            }
        });
    }
}
