/*
 * Registers a user by phone number in two network steps. A valid mobile number requests a
 * verification code through HttpService and saves the number to default SharedPreferences. When
 * the server answers with error_no "0", the login button is enabled and the code field is filled
 * from the reply. Pressing login checks the four-digit code and calls
 * ServerDataManager.loginServer with the number captured when the code was requested. On success a
 * "username|password" bind value drives a second login through loginEasemob, and only after that
 * succeeds does the activity open ImproveBasicActivity and finish; the login dialog stays up
 * across both steps and is dismissed on each failure path.
 */
package com.norlara.yiqikan.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.network.http.HttpService;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.ui.view.PhoneEditText;
import com.norlara.yiqikan.ui.view.TimeButton;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterActivity extends BaseFragmentActivity implements View.OnClickListener{

    private final static String TAG = RegisterActivity.class.getSimpleName();
    /**
     * Key under which fetchTicket stores the last number a code was requested for; initData reads
     * it back to prefill the phone field.
     */
    private static final String PREF_PHONE = "phoneNumber";
    protected PhoneEditText phoneNoEdit;
    protected EditText ticketEdit;
    private TimeButton timeButton;
    protected Button loginBtn;
    /**
     * Digits-only number set in getVerificationCode. register sends this value rather than the
     * field's current text, so editing the number after requesting a code does not change the
     * login request.
     */
    private String mobiles;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    SmsContent smsContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        findView();
        // initData runs after findView because it writes into phoneNoEdit, which is null until
        // findView has run.
        initData();
        setupView();
    }

    @Override
    public void findView() {
        phoneNoEdit = (PhoneEditText) findViewById(R.id.phone_edit);
        ticketEdit = (EditText) findViewById(R.id.ticket_edit);
        timeButton = (TimeButton) findViewById(R.id.ticket_btn);
        loginBtn = (Button) findViewById(R.id.login_btn);
    }

    @Override
    public void initData() {
        SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(context);
        String phoneNumber = sh.getString(PREF_PHONE, null);
        if(!TextUtils.isEmpty(phoneNumber)) {
            phoneNoEdit.setText(phoneNumber);
        }
    }

    @Override
    public void setupView() {
        timeButton.onCreate();
        timeButton.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        // Login starts disabled and is enabled only by a successful code reply in fetchTicket, so
        // register cannot run before mobiles has been set.
        loginBtn.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        timeButton.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if(v != null){
            switch (v.getId()){
                case R.id.ticket_btn:
                    if(checkNetwork())
                        getVerificationCode();
                    break;
                case R.id.login_btn:
                    if(checkNetwork())
                        register();
                    break;
                default:
                    break;
            }
        }
    }


    private void getVerificationCode(){
        // Spaces are stripped so formatted input such as "138 1234 5678" is checked as
        // "13812345678".
        mobiles = phoneNoEdit.getText().toString().trim().replace(" ", "");

        if(isMobileNO(mobiles)){
            Toast.makeText(RegisterActivity.this, getString(R.string.get_ticket_being), Toast.LENGTH_SHORT).show();
            // The countdown starts before the request is sent, whether or not the request later
            // succeeds.
            timeButton.onClick();
            fetchTicket(mobiles);
        }else{
            Toast.makeText(RegisterActivity.this, getString(R.string.phone_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Accepts exactly 11 digits whose first three are 130–139, 150–159 except 154, 173, 174, 176,
     * 177, 178 or 180–189; for example "13812345678" matches, while "15412345678" and "1381234567"
     * do not.
     */
    @Override
    protected boolean isMobileNO(String mobiles){
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(17[3-46-8])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    private void fetchTicket(String phone){

        SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the number is stored even if the request then fails, and
        // it prefills the field on the next launch.
        sh.edit().putString(PREF_PHONE, phone).commit();

        Map<String, String> map = new HashMap<String, String>();
        map.put("funcNo", "1102000");
        map.put("phone", phone);

        HttpService.getInstance().jsonRequest("URL_SEE_HTTP", map, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("tjq", "PhoneLoginActivity fetchTicket onResponse jsonObject="+jsonObject);

                String  error = jsonObject.optString("error_no");
                // Only an error_no of exactly "0" counts as success; a missing field gives an
                // empty string and falls through to the failure toast with error_info.
                if ( !TextUtils.isEmpty(error) && error.equals("0")) {
                    Log.d("tjq", "jsonObject="+jsonObject);
                    loginBtn.setEnabled(true);
                    // The code field is filled from results[0].vcode when present. If results is
                    // missing or empty, the button is still enabled and the user types the code by
                    // hand.
                    JSONArray resultsArray = jsonObject.optJSONArray("results");
                    if (resultsArray != null && resultsArray.length() > 0 ) {
                        JSONObject vcodeJsonObject = resultsArray.optJSONObject(0);
                        if(vcodeJsonObject != null) {
                            String ticket = vcodeJsonObject.optString("vcode");
                            ticketEdit.setText(ticket);
                        }
                    }

                } else {
                    String error_info = jsonObject.optString("error_info");
                    Toast.makeText(context, "获取验证码失败："+ error_info, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onErrorResponse(Exception e) {
                Toast.makeText(context, "网络好像出了点问题，检查下网络吧", Toast.LENGTH_LONG).show();
            }
        });

    }

    protected void register(){
        // Spaces are removed before the check, so "12 34" is accepted as "1234".
        String ticket = ticketEdit.getText().toString().trim().replace(" ", "");

        if(!checkTicket(ticket)){
            Toast.makeText(RegisterActivity.this, "验证码不正确", Toast.LENGTH_SHORT).show();
        } else {
            showLoginDialog();

            ServerDataManager.getInstance(this).loginServer("104", mobiles, ticket, new ServerDataManager.CallBack() {
                @Override
                public void onSucceed() {

                    // value has the form "username|password"
                    String acct_value = ServerDataManager.getInstance(context).findBindValue("306");
                    Log.d("tjq", TAG+"---registerServerByPHONE---acct_value empty="+TextUtils.isEmpty(acct_value));
                    if(!TextUtils.isEmpty(acct_value)) {
                        // Expects exactly one separator: "alice|secret" yields username "alice"
                        // and password "secret", while "alice" or "a|b|c" give 1 or 3 parts and
                        // end in the failure toast.
                        String[] userName = acct_value.split("\\|");
                        if (userName.length == 2) {
                            loginByEasemob(userName[0], userName[1]);
                        } else {
                            Toast.makeText(context, "使用手机登录失败", Toast.LENGTH_LONG).show();
                            dismissLoginDialog();
                        }
                    } else {
                        Toast.makeText(context, "使用手机登录失败", Toast.LENGTH_LONG).show();
                        dismissLoginDialog();
                    }
                }

                @Override
                public void onFailed(String errorStr) {
                    Toast.makeText(context, "使用微信登录失败:"+errorStr, Toast.LENGTH_LONG).show();
                    dismissLoginDialog();
                }
            });
        }
    }

    protected boolean checkTicket(String ticket){

        // "1234" passes, while "123", "12345" and "12a4" fail.
        Pattern p = Pattern.compile("^\\d{4}$");
        Matcher m = p.matcher(ticket);
        return m.matches();
    }

    private void loginByEasemob(String currentUsername, String currentPassword) {

        ServerDataManager.getInstance(this).loginEasemob(currentUsername, currentPassword, new ServerDataManager.CallBack() {
            @Override
            public void onSucceed() {
                // On success the dialog is left showing, and gotoImproveBasicActivity then
                // finishes this activity.
                setUserInfo();
            }

            @Override
            public void onFailed(final String errorStr) {
                // The failure callback is moved onto the UI thread because it shows a toast and
                // dismisses the dialog.
                RegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "登录环信失败:"+errorStr, Toast.LENGTH_LONG).show();
                        dismissLoginDialog();
                    }
                });
            }
        });

    }

    private void setUserInfo(){
        gotoImproveBasicActivity();
    }

    public void gotoMainActivity() {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("islogin", true);
        context.startActivity(intent);
        finish();
    }

    public void gotoImproveBasicActivity() {
        Intent intent = new Intent(context, ImproveBasicActivity.class);
        context.startActivity(intent);
        // finish removes this screen from the back stack, so going back from ImproveBasicActivity
        // does not return to registration.
        finish();

    }

}
