/*
 * Verifies a phone number with a four-digit code for one of three flows chosen by an intent extra:
 * registration, password reset or phone binding. The code button stores the number, requests a
 * code over HTTP and, on success, enables the action button and prefills the code. The action
 * button then runs that flow's ServerDataManager call. Registration goes on to a chat login and
 * ImproveBasicActivity, reset opens SetPasswordActivity, and binding refreshes bind info and
 * returns RESULT_OK. The mobiles field links the steps: register and bindAccount send the number
 * captured by the last code request, not the current edit box.
 */
package com.norlara.yiqikan.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.network.http.HttpService;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.ui.view.PhoneEditText;
import com.norlara.yiqikan.ui.view.TimeButton;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 验证手机号码，可以用于注册，重置密码，绑定手机
 */
public class CheckPhoneTicketActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Extra key whose value must be one of the three constants below; any other value, or none,
     * keeps the layout's default title and button text and makes both buttons do nothing.
     */
    public static final String INTENT_EXTRA_NAME_CHECK_TYPE = "INTENT_EXTRA_NAME_CHECK_TYPE";
    public static final String INTENT_EXTRA_VALUE_CHECK_TYPE_REGISTER = "INTENT_EXTRA_VALUE_CHECK_TYPE_REGISTER";
    public static final String INTENT_EXTRA_VALUE_CHECK_TYPE_LOST_PASSWORD = "INTENT_EXTRA_VALUE_CHECK_TYPE_LOST_PASSWORD";
    public static final String INTENT_EXTRA_VALUE_CHECK_TYPE_BIND_PHONE = "INTENT_EXTRA_VALUE_CHECK_TYPE_BIND_PHONE";

    /**
     * Request code for SetPasswordActivity; a RESULT_OK answer carrying it closes this screen too.
     */
    public static final int REQUEST_CODE_LOST_PASSWORD = 1000;

    private static final String TAG = CheckPhoneTicketActivity.class.getSimpleName();
    private String checkType;

    protected TextView title_name;
    protected PhoneEditText phoneNoEdit;
    protected EditText ticketEdit;
    protected Button loginBtn;
    private TimeButton timeButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_phone_ticket);
        // findView must run before initData because initData writes into the views; setupView runs
        // last and disables the action button.
        findView();
        initData();
        setupView();
    }

    @Override
    public void findView() {
        setIntent(getIntent());
        title_name = (TextView) findViewById(R.id.title_name);
        phoneNoEdit = (PhoneEditText) findViewById(R.id.phone_edit);
        ticketEdit = (EditText) findViewById(R.id.ticket_edit);
        timeButton  = (TimeButton) findViewById(R.id.ticket_btn);
        loginBtn = (Button) findViewById(R.id.login_btn);
    }

    /**
     * Preference key for the last number a code was requested for; initData reads it to prefill
     * the phone box on the next visit.
     */
    private static final String PREF_PHONE = "phoneNumber";

    @Override
    public void initData() {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String phonetNo = sharedpreferences.getString(PREF_PHONE, null);

        if (!TextUtils.isEmpty(phonetNo)) {
            phoneNoEdit.setText(phonetNo);
        }

        checkType = getIntent().getStringExtra(INTENT_EXTRA_NAME_CHECK_TYPE);
        if (INTENT_EXTRA_VALUE_CHECK_TYPE_REGISTER.equals(checkType)) {
            title_name.setText("注册");
            loginBtn.setText("下一步");
        } else if (INTENT_EXTRA_VALUE_CHECK_TYPE_LOST_PASSWORD.equals(checkType)) {
            title_name.setText("重置密码");
            loginBtn.setText("下一步");
        } else if (INTENT_EXTRA_VALUE_CHECK_TYPE_BIND_PHONE.equals(checkType)) {
            title_name.setText("绑定手机号码");
            loginBtn.setText("绑定");
        }
    }

    @Override
    public void setupView() {
        timeButton.onCreate();
        timeButton.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        // Stays disabled until fetchTicket gets error_no "0", so no flow can be sent before a code
        // request has succeeded on this screen.
        loginBtn.setEnabled(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the password screen started by gotoSetPasswordActivity
        // closes this one; a cancel leaves the user here to retry.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_LOST_PASSWORD) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.ticket_btn :
                    clickTicketButton();
                    break;
                case R.id.login_btn :
                    clickLoginButton();
                    break;
                default:
                    break;
            }
        }
    }

    private void clickLoginButton() {
        // checkNetwork gates every flow; the type dispatch mirrors the one in initData.
        if(checkNetwork()){
            if (INTENT_EXTRA_VALUE_CHECK_TYPE_REGISTER.equals(checkType)) {
                //登录服务器
                register();
            } else if (INTENT_EXTRA_VALUE_CHECK_TYPE_LOST_PASSWORD.equals(checkType)) {
                checkTicket();
            } else if (INTENT_EXTRA_VALUE_CHECK_TYPE_BIND_PHONE.equals(checkType)) {
                bindAccount();
            }
        }
    }

    private void bindAccount() {
        // Spaces are stripped before validation, so "12 34" is checked as "1234"; the phone box is
        // not re-read here, mobiles is sent as set by the last code request.
        String verificationCode = ticketEdit.getText().toString().trim().replace(" ", "");
        if (!isTicketRegular(verificationCode)) {
            Toast.makeText(this, "验证码不正确", Toast.LENGTH_SHORT).show();
            return;
        } else {
            showLoginDialog();
            // On success the bind info is fetched before closing, so the login dialog stays up
            // across both server calls.
            ServerDataManager.getInstance(this).bindAccount("104", mobiles, verificationCode, "", new ServerDataManager.CallBack() {
                        @Override
                        public void onSucceed() {
                            fetchBindInfo();
                        }

                        @Override
                        public void onFailed(String errorStr) {
                            Toast.makeText(context, "绑定出错" + errorStr, Toast.LENGTH_LONG).show();
                            dismissLoginDialog();
                        }
                    }
            );
        }
    }

    private void fetchBindInfo(){
        // Only a successful fetch returns RESULT_OK and closes; on failure the dialog closes
        // without a message and the screen stays open.
        ServerDataManager.getInstance(this).fetchBindInfo(
                new ServerDataManager.CallBack() {
                    @Override
                    public void onSucceed() {
                        dismissLoginDialog();
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailed(String errorStr) {
                        dismissLoginDialog();
                    }
                }
        );
    }

    private void checkTicket() {
        final String ticket = ticketEdit.getText().toString().trim().replace(" ", "");

        if (!isTicketRegular(ticket)) {
            Toast.makeText(CheckPhoneTicketActivity.this, "验证码不正确", Toast.LENGTH_SHORT).show();
        } else {
            // Unlike register and bindAccount, this flow re-reads the phone box, so mobiles is
            // refreshed before the check and before being handed to SetPasswordActivity.
            mobiles = phoneNoEdit.getText().toString().trim().replace(" ", "");

            if (!isMobileNO(mobiles)) {
                Toast.makeText(CheckPhoneTicketActivity.this, "手机号不正确", Toast.LENGTH_SHORT).show();
            } else {
                showLoginDialog();
                ServerDataManager.getInstance(this).checkTicket(mobiles, ticket, new ServerDataManager.CallBack() {
                            @Override
                            public void onSucceed() {
                                dismissLoginDialog();
                                gotoSetPasswordActivity();
                            }

                            @Override
                            public void onFailed(String errorStr) {
                                Toast.makeText(context, "验证码错误" + errorStr, Toast.LENGTH_LONG).show();
                                dismissLoginDialog();
                            }
                        }
                );
            }
        }
    }

    private void gotoSetPasswordActivity() {
        Intent intent = new Intent(CheckPhoneTicketActivity.this, SetPasswordActivity.class);
        // The key is a literal string, so SetPasswordActivity must read the extra under exactly
        // this name.
        intent.putExtra("INTENT_EXTRA_NAME_PHONE_NUMBER", mobiles);
        startActivityForResult(intent, REQUEST_CODE_LOST_PASSWORD);
    }

    protected void register() {
        String verificationCode = ticketEdit.getText().toString().trim().replace(" ", "");
        if (!isTicketRegular(verificationCode)) {
            Toast.makeText(this, "验证码不正确", Toast.LENGTH_SHORT).show();
            return;
        } else {
            showLoginDialog();
            // Registration logs in with phone and code; the account's bound value fetched
            // afterwards supplies the chat credentials.
            ServerDataManager.getInstance(this).loginServer("104", mobiles, verificationCode,
                    new ServerDataManager.CallBack() {
                        @Override
                        public void onSucceed() {
                            String acct_value = ServerDataManager.getInstance(context).findBindValue("306");
                            Log.d("tjq", TAG + "---registerServerByPHONE---acct_value empty=" + TextUtils.isEmpty(acct_value));
                            if (!TextUtils.isEmpty(acct_value)) {
                                // split takes a regex, so the pipe is escaped: "name|pw" gives two
                                // parts and proceeds, while "name" or "name|" gives one part,
                                // because trailing empty strings are dropped, and fails.
                                String[] userName = acct_value.split("\\|");
                                if (userName.length == 2) {
                                    //登录环信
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
                            Toast.makeText(context, "使用微信登录失败:" + errorStr, Toast.LENGTH_LONG).show();
                            dismissLoginDialog();
                        }
                    }
            );
        }
    }


    protected boolean isTicketRegular(String ticket) {
        // Requires exactly four ASCII digits: "0421" passes, while "421", "04210" and "04a1" fail.
        Pattern p = Pattern.compile("^\\d{4}$");
        Matcher m = p.matcher(ticket);
        return m.matches();
    }

    /**
     * 使用环信
     */
    private void loginByEasemob(final String currentUsername, final String currentPassword) {
        // The success path calls setUserInfo directly; the failure path posts its toast and dialog
        // dismissal through runOnUiThread.
        ServerDataManager.getInstance(this).loginEasemob(
                currentUsername,
                currentPassword, new ServerDataManager.CallBack() {
                    @Override
                    public void onSucceed() {
                        setUserInfo();
                    }

                    @Override
                    public void onFailed(final String errorStr) {
                        CheckPhoneTicketActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "登录环信失败:" + errorStr, Toast.LENGTH_LONG).show();
                                dismissLoginDialog();
                            }
                        });
                    }
                }
        );
    }

    private void setUserInfo() {
        gotoImproveBasicActivity();
    }

    public void gotoImproveBasicActivity() {
        Intent intent = new Intent(context, ImproveBasicActivity.class);
        // Finishing after the start removes this screen from the back stack, so pressing back in
        // ImproveBasicActivity does not return to verification.
        context.startActivity(intent);
        finish();
    }

    private void clickTicketButton() {
        if(checkNetwork()){
            // Only the three known types may request a code; an unknown type makes the button
            // inert.
            if (INTENT_EXTRA_VALUE_CHECK_TYPE_REGISTER.equals(checkType)
                    || INTENT_EXTRA_VALUE_CHECK_TYPE_LOST_PASSWORD.equals(checkType)
                    || INTENT_EXTRA_VALUE_CHECK_TYPE_BIND_PHONE.equals(checkType)) {
                getVerificationCode();
            }
        }
    }

    /**
     * Phone number with spaces removed, set by getVerificationCode and checkTicket; it is null
     * until one of them runs.
     */
    private String mobiles;

    /**
     * 获取电话验证码
     */
    private void getVerificationCode() {
        mobiles = phoneNoEdit.getText().toString().trim().replace(" ", "");
        if (isMobileNO(mobiles)) {
            Toast.makeText(CheckPhoneTicketActivity.this, getString(R.string.get_ticket_being), Toast.LENGTH_SHORT).show();
            // The countdown starts as soon as the number passes isMobileNO, before the server
            // replies, so it also runs when the request fails.
            timeButton.onClick();
            fetchTicket(mobiles);
        } else {
            Toast.makeText(CheckPhoneTicketActivity.this, getString(R.string.phone_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 请求验证码，成功后把返回的验证码填入输入框
     */
    private void fetchTicket(String phone) {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored before the request is sent, so the number is prefilled next time even if the
        // request fails.
        sharedpreferences.edit().putString(PREF_PHONE, phone).apply();

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("funcNo", "1102000");
        paramsMap.put("phone", phone);
        HttpService.getInstance().jsonRequest(
                "URL_SEE_HTTP",
                paramsMap,
                new ResponseListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.d("tjq", "PhoneLoginActivity fetchTicket onResponse jsonObject=" + jsonObject);
                        String error = jsonObject.optString("error_no");
                        // A missing error_no reads as an empty string and is treated as failure,
                        // showing error_info.
                        if (!TextUtils.isEmpty(error) && error.equals("0")) {
                            Log.d("tjq", "jsonObject=" + jsonObject);
                            // Enabled on any success, even when results has no vcode; in that case
                            // the user types the code by hand.
                            loginBtn.setEnabled(true);
                            JSONArray resultsArray = jsonObject.optJSONArray("results");
                            if (resultsArray != null && resultsArray.length() > 0) {
                                JSONObject vcodeJsonObject = resultsArray.optJSONObject(0);
                                if (vcodeJsonObject != null) {
                                    String ticket = vcodeJsonObject.optString("vcode");
                                    ticketEdit.setText(ticket);
                                }
                            }
                        } else {
                            String error_info = jsonObject.optString("error_info");
                            Toast.makeText(context, "获取验证码失败：" + error_info, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        // Transport errors only show a toast; the running countdown and the button
                        // state are left as they were.
                        Toast.makeText(context, "网络好像出了点问题，检查下网络吧", Toast.LENGTH_LONG).show();
                    }
                }
        );
    }
}
