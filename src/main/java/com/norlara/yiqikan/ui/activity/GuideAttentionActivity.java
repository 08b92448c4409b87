/*
 * Hosts a GuideFragment and links extra accounts so the fragment can load recommendations, either
 * by binding a phone through BindPhoneActiviy or by Weibo SSO. The Weibo path runs from
 * loginByWeiBo through SsoHandler and AuthListener.onComplete to fetchWBInfo, bindWeiBo and
 * fetchBindInfo, and ends with the fragment's fetchRecommendWeiboList. The phone path returns
 * through onActivityResult and refreshes the recommended contacts. The boolean extra
 * FLAG_FROM_MAIN_ACTIVITY decides whether the screen shows a back control that reports RESULT_OK
 * or a next-step button that opens MainActivity. loginDialog is shown when Weibo login starts and
 * is closed through dismissDialog.
 */
package com.norlara.yiqikan.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.ui.fragment.GuideFragment;
import com.norlara.yiqikan.ui.view.LoginDialog;
import com.norlara.yiqikan.wbapi.AccessTokenKeeper;
import com.norlara.yiqikan.wbapi.User;
import com.norlara.yiqikan.wbapi.WeiBoManager;

public class GuideAttentionActivity extends BaseFragmentActivity implements View.OnClickListener{

    private GuideFragment mGuideFragment;
    private LinearLayout back_ll;
    private RelativeLayout nextStep;
    private Context mContext;
    private boolean isFromMainActivity=false;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIntent(getIntent());
        setContentView(R.layout.activity_guide_attention);
        findView();
        initData();
        setupView();
    }

    public void findView() {
        mContext=this;
        nextStep=(RelativeLayout) findViewById(R.id.next_rl);
        back_ll=(LinearLayout)findViewById(R.id.back_ll);
    }

    @Override
    public void initData() {
        isFromMainActivity=getIntent().getBooleanExtra("FLAG_FROM_MAIN_ACTIVITY", false);
    }

    public void setupView() {
        // Looks the fragment up first, so a fragment the FragmentManager restored after recreation
        // is reused instead of a second one being added to the same container.
        mGuideFragment=(GuideFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if(mGuideFragment==null){
            mGuideFragment=new GuideFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,mGuideFragment).commit();
        }
        // Runs for both a reused and a newly added fragment, so the fragment is handed the current
        // activity instance either way.
        mGuideFragment.setGuideAttentionActivity(this);
        nextStep.setOnClickListener(this);
        back_ll.setOnClickListener(this);
        // Only one of the two controls is made visible here; the other keeps whatever visibility
        // the layout gives it.
        if(isFromMainActivity){
            back_ll.setVisibility(View.VISIBLE);
        }else{
            nextStep.setVisibility(View.VISIBLE);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.next_rl:
            Intent intent = new Intent(this, MainActivity.class);
            // Opens MainActivity with "islogin" set to true, and finish() takes the guide screen
            // off the back stack.
            intent.putExtra("islogin", true);
            startActivity(intent);
            finish();
            break;
        case R.id.back_ll:
            // Passes a null view; back() does not read it itself and only forwards it to the base
            // class.
            back(null);
            break;
        default:
            break;
        }
    }

    @Override
    public void back(View view) {
        // Only a screen opened from MainActivity reports a result, an empty intent with RESULT_OK,
        // before the base class closes it.
        if(isFromMainActivity){
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
        }
        super.back(view);
    }
    
    /**
     * 绑定手机号
     */
    public void loginByPhone() {
        Intent intent = new Intent(this, BindPhoneActiviy.class);
        intent.putExtra("name", "绑定手机号");
        // The request code is what lets onActivityResult recognise a finished phone binding.
        startActivityForResult(intent, REQUEST_CODE_BIND_PHONE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the SSO handler once a Weibo login has created one; as the
        // Javadoc below says, AuthListener only fires after this call. mSsoHandler is null until
        // loginByWeiBo runs.
        if (mSsoHandler != null) {  
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // Only a successful return from the phone-binding screen reloads the recommended contacts.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_BIND_PHONE) {
            mGuideFragment.fetchRecommendContactList(true);
        }
    }

    private static final int REQUEST_CODE_BIND_PHONE = 2002;
    private LoginDialog loginDialog;

    private SsoHandler mSsoHandler;
    /** 微博应用的 AppKey */
    private static final String APP_KEY_WEIBO = "YOUR_WEIBO_APP_KEY";
    /** 微博授权回调地址 */
    private static final String WEIBO_CALLBACK = "http://sns.whalecloud.com/sina2/callback";
    /** 用于存微博独有的Access Token，access_token     ，expires_in    ，uid    ，refresh_token ，remind_in */
    private Oauth2AccessToken mAccessToken;

    
    public void loginByWeiBo() {
        // Created lazily on the first attempt and reused on later ones, so dismissDialog always
        // closes the same instance.
        if(loginDialog==null)
        loginDialog = new LoginDialog(this);
        loginDialog.show();
        // The last argument is the comma-separated list of Weibo permissions requested.
        AuthInfo mAuthInfo = new AuthInfo(this, APP_KEY_WEIBO, WEIBO_CALLBACK, 
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read");
        // SSO 授权
        mSsoHandler = new SsoHandler(this, mAuthInfo);
        // Each call creates a new SsoHandler that replaces the previous one, so onActivityResult
        // forwards to the latest attempt.
        mSsoHandler.authorize(new AuthListener());
    }
    
    private void fetchWBInfo(){
        WeiBoManager.getInstance(this).getWeiBoUserInfo(true, new WeiBoManager.CallBack() {
            
            @Override
            public void onSucceed() {
                bindWeiBo();
            }
            
            @Override
            public void onFailed(String errorStr) {
            }
        });
    }
    
    private void bindWeiBo(){
        User user = WeiBoManager.getInstance(this).getUser();
        // Depends on mAccessToken set by AuthListener and on the user that getWeiBoUserInfo loaded
        // before onSucceed. It sends the token, an empty third value and the Weibo screen name.
        ServerDataManager.getInstance(this).bindAccount("304",mAccessToken.getToken(),
                "",user.screen_name,new ServerDataManager.CallBack() {
            
            @Override
            public void onSucceed() {
                fetchBindInfo();
            }
            
            @Override
            public void onFailed(String errorStr) {
                dismissDialog();
                Toast.makeText(mContext, errorStr, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * On success the dialog is closed and the fragment loads Weibo recommendations, which ends the
     * login chain.
     */
    private void fetchBindInfo() {
        ServerDataManager.getInstance(this).fetchBindInfo(new ServerDataManager.CallBack() {
            @Override
            public void onSucceed() {
                dismissDialog();
                mGuideFragment.fetchRecommendWeiboList(true);
            }

            @Override
            public void onFailed(String errorStr) {
            }
        });
    }
    
    private void dismissDialog(){
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
    }
    
    /**
     * 微博认证授权回调类。
     * 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用 {@link SsoHandler#authorizeCallBack} 后， 该回调才会被执行。
     * 2. 非 SSO 授权时，当授权结束后，该回调就会被执行。
     * 当授权成功后，请保存该 access_token、expires_in、uid 等信息到 SharedPreferences 中。
     */
    class AuthListener implements WeiboAuthListener {
        
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // An invalid session shows a failure toast, and any "code" value in the bundle is
            // appended to its text.
            if (mAccessToken.isSessionValid()) {
                // 保存 Token 到 SharedPreferences
                AccessTokenKeeper.writeAccessToken(GuideAttentionActivity.this, mAccessToken);
                Toast.makeText(GuideAttentionActivity.this, 
                        "授权成功", Toast.LENGTH_SHORT).show();
                fetchWBInfo();
            } else {
                String code = values.getString("code");
                String message = "授权失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(GuideAttentionActivity.this, message, Toast.LENGTH_LONG).show();
                dismissDialog();
            }
        }
        
        @Override
        public void onCancel() {
            Toast.makeText(GuideAttentionActivity.this, 
                    "取消授权", Toast.LENGTH_LONG).show();
            dismissDialog();
        }
        
        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(GuideAttentionActivity.this, 
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
            dismissDialog();
        }
    }
    
    
    
}
