/*
 * Binds a phone number by SMS code: the user enters a number, requests a code, then submits the
 * number and code to the server. getVerificationCode checks the number, keeps it in mobiles,
 * starts the TimeButton countdown and calls fetchTicket. fetchTicket queues an HTTP request and,
 * on a success reply, enables the bind button and fills in the code field. bindAccount then checks
 * the code and sends type "104" with the kept number. After that it refetches the shared bind list
 * and returns RESULT_OK to the caller.
 */
package com.norlara.yiqikan.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.network.http.JsonRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norlara.yiqikan.App;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.ui.view.LoginDialog;
import com.norlara.yiqikan.ui.view.PhoneEditText;
import com.norlara.yiqikan.ui.view.TimeButton;
import com.norlara.yiqikan.utils.Utils;

import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class BindPhoneActiviy extends BaseFragmentActivity implements View.OnClickListener{

    private PhoneEditText phoneNoEdit;
    private EditText ticketEdit;
    private TimeButton timeButton;
    private Button loginBtn;
    private Context mContext;
    private RelativeLayout bindingmobliephone_back;
    private TextView title;
    private int oneMin = 60;
    private Timer mTimer = null;
    /**
     * This is the number the last code was requested for, and bindAccount sends this value.
     * Editing the field after requesting a code therefore does not change the number that gets
     * bound.
     */
    private String mobiles;
    private boolean isGetcode = false;
    private LoginDialog loginDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIntent(getIntent());
        mContext = this;
        setContentView(R.layout.activity_bindphone);
        findView();
    }

    @Override
    public void findView() {
        bindingmobliephone_back = (RelativeLayout)findViewById(R.id.bindingmobliephone_back);
        bindingmobliephone_back.setOnClickListener(this);
        phoneNoEdit = (PhoneEditText)findViewById(R.id.phone_edit);
        ticketEdit = (EditText)findViewById(R.id.ticket_edit);
        timeButton = (TimeButton)findViewById(R.id.ticket_btn);
        loginBtn = (Button)findViewById(R.id.login_btn);
        timeButton.onCreate();
        timeButton.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        // Stays disabled until fetchTicket gets a success reply, so no code can be submitted
        // before one was requested.
        loginBtn.setEnabled(false);

        title = (TextView)findViewById(R.id.title);
        String name = getIntent().getStringExtra("name");
        // Callers pass "name" when changing a bound number; the title then shows it and the button
        // reads "绑定". Without the extra, the layout's own text stays.
        if (!TextUtils.isEmpty(name)) {
            title.setText(name);
            loginBtn.setText("绑定");
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void setupView() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the TimeButton countdown started through timeButton.onCreate, and also dismisses
        // any open dialog so it does not outlive the window.
        timeButton.onDestroy();
        super.onDestroy();
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bindingmobliephone_back:
                finish();
                break;
            case R.id.ticket_btn:
                if (!checkNetwork()) {
                    return;
                }
                getVerificationCode();
                break;
            case R.id.login_btn:
                if (!checkNetwork()) {
                    return;
                }
                bindAccount();
                break;
            case R.id.cancel_action:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Each attempt creates a new LoginDialog before validation and closes it again if the code is
     * rejected. Every later outcome dismisses it as well.
     */
    private void bindAccount() {
        loginDialog = new LoginDialog(this);
        loginDialog.show();
        // Spaces are stripped, so "12 34" becomes "1234" and passes checkTicket.
        String ticket = ticketEdit.getText().toString().trim().replace(" ", "");
        if (!checkTicket(ticket)) {
            loginDialog.dismiss();
            Toast.makeText(this, "验证码不正确", Toast.LENGTH_SHORT).show();
            return;
        }

        // On success the dialog stays open until fetchBindInfo has refreshed the shared list.
        com.norlara.yiqikan.data.network.ServerDataManager
                .getInstance(this).bindAccount("104"
                , mobiles
                , ticket
                , ""
                , new com.norlara.yiqikan.data.network.ServerDataManager.CallBack() {
                    @Override
                    public void onSucceed() {
                        fetchBindInfo();
                    }

                    @Override
                    public void onFailed(String errorStr) {
                        if (loginDialog != null && loginDialog.isShowing()) {
                            loginDialog.dismiss();
                        }
                        Toast.makeText(mContext, errorStr, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * BindAccountActivity redraws only from the shared cache on RESULT_OK, so this refresh is what
     * makes the new number appear there.
     */
    private void fetchBindInfo() {
        // 再次获取绑定的信息
        com.norlara.yiqikan.data.network.ServerDataManager.getInstance(this).fetchBindInfo(new com.norlara.yiqikan.data.network.ServerDataManager.CallBack() {
            @Override
            public void onSucceed() {
                if (loginDialog != null && loginDialog.isShowing()) {
                    loginDialog.dismiss();
                }
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailed(String errorStr) {
                if (loginDialog != null && loginDialog.isShowing()) {
                    loginDialog.dismiss();
                }
                Toast.makeText(mContext, errorStr, Toast.LENGTH_SHORT).show();
                // The phone is bound already; only the refresh of the cached list failed.
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
    }

    /**
     * Accepts exactly four digits: "1234" passes, while "123", "12345" and "12a4" fail.
     */
    private boolean checkTicket(String ticket) {
        Pattern p = Pattern.compile("^\\d{4}$");
        Matcher m = p.matcher(ticket);
        return m.matches();
    }

    private void getVerificationCode() {
        // Spaces are removed before the check, so "138 1234 5678" is tested as "13812345678".
        mobiles = phoneNoEdit.getText().toString().trim().replace(" ", "");
        if (isMobileNO(mobiles)) {
            Toast.makeText(this, getString(R.string.get_ticket_being), Toast.LENGTH_SHORT).show();
            // The countdown starts as soon as the number passes, before the server has answered.
            timeButton.onClick();
            fetchTicket(mobiles);
        } else {
            Toast.makeText(this, getString(R.string.phone_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 校验手机号码格式
     *
     * @param mobiles 手机号码, 共11位, 号段为 13x, 15x(除154), 173/174/176-178, 18x
     */
    @Override
    protected boolean isMobileNO(String mobiles) {
        // Example: "13812345678" matches through 13[0-9] plus eight digits. "15412345678" fails
        // because 15[^4,\D] rejects 4, and "17512345678" fails because 17[3-46-8] covers only 3,
        // 4, 6, 7 and 8.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(17[3-46-8])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    private void fetchTicket(String number) {
        Log.d("tjq", "fetchTicket=");
        String url = ServerDataManager.getInstance(mContext).serverUrl
                + "funcNo=" + "1102000"
                + "&phone=" + number;

        JsonRequest jr = new JsonRequest(url, 0, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("tjq", "jsonObject=" + jsonObject);
                String error = jsonObject.optString("error_no");
                // Success requires error_no to be exactly "0"; any other value, or a missing one,
                // shows error_info instead. The bind button is enabled even when results[0]
                // carries no vcode.
                if (!TextUtils.isEmpty(error) && error.equals("0")) {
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
                    Toast.makeText(mContext, jsonObject.optString("error_info"), Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Request failures end here with a fixed message, and the countdown that already
                // started keeps running.
                Toast.makeText(mContext, "获取验证码失败", Toast.LENGTH_SHORT).show();
            }
        });

        App.getInstance().addToRequestQueue(jr);
    }

    private void clickCodeButton(EditText phoneEdit, RelativeLayout getCode){
        if(phoneEdit.getText().toString().trim() == null || phoneEdit.getText().toString().trim().equals("")){
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        }else if (!Utils.isMobileNO(phoneEdit.getText().toString().trim())){
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        }else{
            isGetcode = true;
            //禁止按钮连续点击
            getCode.setClickable(false);
        }
    }

}
