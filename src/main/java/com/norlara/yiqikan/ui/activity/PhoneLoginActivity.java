/*
 * Drives phone-number sign-in, with WeChat and Weibo as alternatives. A code request validates the
 * number, stores it in default preferences, starts the countdown button and asks the server for a
 * code; only a successful reply enables the login button. Login then sends the remembered number
 * and the code to ServerDataManager, reads a bound "account|password" value from it, signs in to
 * Easemob, and routes to the profile or main screen. The field mobiles carries the number from the
 * code request to the login call.
 */
package com.norlara.yiqikan.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.network.http.HttpService;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.ui.view.PhoneEditText;
import com.norlara.yiqikan.ui.view.TimeButton;
import com.norlara.yiqikan.wxapi.WeiXinManager;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneLoginActivity extends BaseFragmentWBActivity implements View.OnClickListener{

    private static final String TAG= PhoneLoginActivity.class.getSimpleName();
    private final static String PREF_PHONE="phoneNumber";
    private PhoneEditText phoneNoEdit;
    private EditText ticketEdit;
    private TimeButton timeButton;
    private Button loginBtn;
    /**
     * Set only in getVerificationCode, so login always uses the number that received the code,
     * even if the field was edited afterwards.
     */
    private String mobiles; //暂时保存用于验证成功后拿来登陆
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        findView();
        // initData runs after findView because it needs mContext and phoneNoEdit assigned there.
        initData();
        setupView();
    }

    @Override
    protected int initStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    public void findView() {
        mContext=this;
        phoneNoEdit=(PhoneEditText)findViewById(R.id.phone_edit);
        ticketEdit=(EditText)findViewById(R.id.ticket_edit);
        timeButton=(TimeButton)findViewById(R.id.ticket_btn);
        loginBtn=(Button)findViewById(R.id.login_btn);
    }

    @Override
    public void setupView() {
        timeButton.onCreate();
        timeButton.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        // Stays disabled until fetchTicket gets error_no "0", so register cannot run before
        // mobiles holds a validated number.
        loginBtn.setEnabled(false);
        findViewById(R.id.login_weixin).setOnClickListener(this);
        findViewById(R.id.login_weibo).setOnClickListener(this);
    }


    @Override
    public void initData() {
        //读取上次登陆的手机
        SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(mContext);
        String phone=preferences.getString(PREF_PHONE,null);
        // Nothing was saved on first launch, so the field is left as laid out.
        if(!TextUtils.isEmpty(phone)){
            phoneNoEdit.setText(phone);
        }
    }

    @Override
    protected void onDestroy() {
        // The countdown button is released before the activity is torn down, and any open login
        // dialog is closed afterwards.
        timeButton.onDestroy();
        super.onDestroy();
        dismissLoginDialog();
    }

    @Override
    public void onClick(View view) {
        // Every network action is first gated by checkNetwork; cancel_action only finishes the
        // screen.
        switch (view.getId()){
            case R.id.ticket_btn:
                Log.d("tjq",TAG+"---onClick---ticket_btn");
                if(checkNetwork()){
                    getVerificationCode();
                }
                break;
            case R.id.login_btn:
                if(checkNetwork()){
                    register();
                }
                break;
            case R.id.login_weixin:
                if(checkNetwork()){
                    loginByWeiXin();
                }
                break;
            case R.id.login_weibo:
                if(checkNetwork()){
                    loginWeiBo();
                }
                break;
            case R.id.cancel_action:
                finish();
                break;
        }
    }

    /**
     *  使用微信登录
     */
    private void loginByWeiXin() {
        IWXAPI mWeiXinAPI= WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",false);
        if(!mWeiXinAPI.isWXAppInstalled()) {
            Toast.makeText(this,"手机未安装微信APP，请先安装！",Toast.LENGTH_LONG).show();
        }
        else {
            showLoginDialog();
            // Sets a flag on the shared WeiXinManager instance so this pending auth request is
            // treated as a login; the login dialog is shown before the request is sent.
            WeiXinManager.getInstance(this).setIsWXLogin(true);//标识为微信登录
            mWeiXinAPI.registerApp("YOUR_WECHAT_APP_ID");
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "see_wx_login";
            mWeiXinAPI.sendReq(req);
        }
    }

    /**
     *  使用微博登录
     */
    private void loginWeiBo(){
        showLoginDialog();
        loginByWeiBo(false);
    }

    /**
     * 校验手机号并获取验证码
     */
    private void getVerificationCode() {
        // Spaces are removed so formatted input such as "138 1234 5678" becomes "13812345678"
        // before it is matched.
        mobiles =phoneNoEdit.getText().toString().trim().replace(" ","");
        if (isMobileNO(mobiles)) {
            Toast.makeText(this,getString(R.string.get_ticket_being), Toast.LENGTH_SHORT).show();
            // The countdown starts as soon as the number passes, before the server replies.
            timeButton.onClick();
            fetchTicket(mobiles);
        }
        else{
            Toast.makeText(this,getString(R.string.phone_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected boolean isMobileNO(String mobiles) {
        // Accepts exactly 11 digits: 13x, 15x except 154, 17 followed by 3, 4, 6, 7 or 8, or 18x,
        // then eight more digits; "13812345678" passes, "15412345678" and "17512345678" fail.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(17[3-46-8])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * 登录
     */
    private void register() {
        String ticket=ticketEdit.getText().toString().trim().replace(" ","");
        // A code that is not exactly four digits is rejected locally and no server call is made.
        if(!checkTicket(ticket)){
            Toast.makeText(this,"验证码不正确", Toast.LENGTH_SHORT).show();
        }
        else{
            showLoginDialog();
            ServerDataManager.getInstance(this).loginServer("104", mobiles, ticket, new ServerDataManager.CallBack(){
                @Override
                public void onSucceed(){
                    // The value is expected as account and password joined by a pipe; the pipe is
                    // escaped because split takes a regex.
                    String acct_value= ServerDataManager.getInstance(mContext).findBindValue("306");
                    Log.d("tjq",TAG+"---registerServerByPHONE---acct_value empty="+TextUtils.isEmpty(acct_value));
                    if(!TextUtils.isEmpty(acct_value)){
                        String arr[]=acct_value.split("\\|");
                        //环信账号格式 account+"|"+pwd
                        if(arr.length==2){
                            loginByEasemob(arr[0],arr[1]);
                        }
                        else{
                            Toast.makeText(mContext,"使用手机登录失败", Toast.LENGTH_LONG).show();
                            dismissLoginDialog();
                        }
                    }
                    else{
                        // An absent or empty bound value fails the same way as a malformed one,
                        // closing the dialog.
                        Toast.makeText(mContext,"使用手机登录失败", Toast.LENGTH_LONG).show();
                        dismissLoginDialog();
                    }
                }
                @Override
                public void onFailed(String errorStr) {
                    Toast.makeText(mContext,"使用微信登录失败:"+errorStr, Toast.LENGTH_LONG).show();
                    dismissLoginDialog();
                }
            });
        }
    }


    /**
     * 登录环信
     */
    private void loginByEasemob(final String currentUsername, final String currentPassword) {
        ServerDataManager.getInstance(this).loginEasemob(currentUsername, currentPassword, new ServerDataManager.CallBack() {
            @Override
            public void onSucceed() {
                //根据用户信息跳转
                setUserInfo();
            }

            @Override
            public void onFailed(final String errorStr) {
                // The toast and dialog dismissal are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PhoneLoginActivity.this,"登录环信失败:"+errorStr, Toast.LENGTH_LONG).show();
                        dismissLoginDialog();
                    }
                });
            }
        });
    }

    /**
     * 用于环信登录成功之后
     * 没有头像时先完善基本信息，否则进入主页面
     */
    private void setUserInfo() {
        // An empty photo, e.g. a new account, sends the user to complete the profile first.
        String photo = ServerDataManager.getInstance(this).getUserInfoBean().getPhoto();
        if (TextUtils.isEmpty(photo)) {
            gotoImproveBasicActivity();
        } else {
            gotoMainActivity();
        }
    }

    /**
     * 跳到主页面
     */
    @Override
    public void gotoMainActivity() {
        Intent intent = new Intent(mContext, MainActivity.class);
        // Tells MainActivity it was opened straight after a login.
        intent.putExtra("islogin",true);
        mContext.startActivity(intent);
        // Finishing removes the login screen from the back stack.
        finish();
    }

    /**
     * 跳转到完善基本信息页面
     */
    @Override
    public void gotoImproveBasicActivity() {
        Intent intent = new Intent(mContext, ImproveBasicActivity.class);
        mContext.startActivity(intent);
        // Finished for the same reason as gotoMainActivity, so Back does not return to login.
        finish();
    }

    /**
     * 验证验证码是否为4位数字
     */
    private boolean checkTicket(String ticket){
        // Matches exactly four digits: "1234" passes, "123" and "12a4" fail.
        Pattern p = Pattern.compile("^\\d{4}$");
        Matcher m = p.matcher(ticket);
        return m.matches();
    }

    /**
     * 获取验证码
     */
    private void fetchTicket(final String phone){
        //先保存电话，下次使用
        SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(mContext);
        // commit writes synchronously and happens before the request, so initData pre-fills this
        // number next time even if the request fails.
        preferences.edit().putString(PREF_PHONE,phone).commit();
        //向服务器请求验证码
        HashMap<String, String> map = new HashMap<>();
        map.put("funcNo", "1102000");
        map.put("phone", phone);
        HttpService.getInstance().jsonRequest("URL_SEE_HTTP", map, new ResponseListener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("tjq","PhoneLoginActivity fetchTicket onResponse");
                // optString yields an empty string when error_no is missing, which the empty check
                // treats as failure.
                String error = jsonObject.optString("error_no");
                if (!TextUtils.isEmpty(error)&&error.equals("0")) {
                    Log.d("tjq","PhoneLoginActivity fetchTicket succeed");
                    // Enabled only on success, which unlocks register with the number now held in
                    // mobiles.
                    loginBtn.setEnabled(true);
                    JSONArray resultsArray=jsonObject.optJSONArray("results");
                    // When the reply carries a code in results[0].vcode it is filled in for the
                    // user; without it the user types it.
                    if(resultsArray!=null && resultsArray.length()>0){
                        JSONObject vcodeJsonObject=resultsArray.optJSONObject(0);
                        if(vcodeJsonObject!=null){
                            String ticket=vcodeJsonObject.optString("vcode");
                            ticketEdit.setText(ticket);
                        }
                    }
                }
                else{
                    // The server's error_info text is shown, and the login button stays disabled.
                    String error_info=jsonObject.optString("error_info");
                    Toast.makeText(mContext,"获取验证码失败："+error_info, Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onErrorResponse(Exception e) {
                // A transport failure shows a generic network message and also leaves the login
                // button disabled.
                Toast.makeText(mContext,"网络好像出了点问题，检查下网络吧", Toast.LENGTH_LONG).show();
            }
        });
    }
}
