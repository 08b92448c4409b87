/*
 * Lets the user type a new password, masked or shown, and sends it to the server by one of two
 * requests, chosen by whether a phone number came in the launching intent. onCreate binds the
 * views, reads the phone extra and then masks the field. The button checks the network before
 * calling setPassword, and the eye icon flips isPasswordShown through muddle. With no phone number
 * the change goes through ServerDataManager.modifyUserInfo; with one, a NetWorkService request
 * carries the number as well. On success both paths return RESULT_OK and finish; on failure they
 * show a toast and leave the screen open.
 */
package com.norlara.yiqikan.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.thinkive.framework.network.NetWorkService;
import com.android.thinkive.framework.network.RequestBean;
import com.android.thinkive.framework.network.ResponseListener;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.network.ServerDataManager;

import java.util.HashMap;

import org.json.JSONObject;

public class SetPasswordActivity extends BaseFragmentActivity implements View.OnClickListener {

    private EditText phone_edit;
    private Button login_btn;
    private ImageView reset_password_show;

    /**
     * Key of the phone-number extra; when the extra is missing or empty, setPassword takes the
     * modifyUserInfo path instead of the request that sends the mobile number.
     */
    public static final String INTENT_EXTRA_NAME_PHONE_NUMBER = "INTENT_EXTRA_NAME_PHONE_NUMBER";

    /**
     * Null when the launching intent has no phone extra; setPassword only tests it for emptiness.
     */
    private String phoneNum;
    private static final String TAG = SetPasswordActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        findView();
        initData();
        setupView();
    }

    @Override
    public void findView() {
        phone_edit = (EditText) findViewById(R.id.phone_edit);
        // The field named phone_edit holds the new password, so its hint is replaced here.
        phone_edit.setHint("请输入密码");
        login_btn = (Button) findViewById(R.id.login_btn);
        reset_password_show = (ImageView) findViewById(R.id.reset_password_show);
        reset_password_show.setOnClickListener(this);
    }

    @Override
    public void initData() {
        phoneNum = getIntent().getStringExtra(INTENT_EXTRA_NAME_PHONE_NUMBER);
    }

    @Override
    public void setupView() {
        // Starts masked, matching isPasswordShown = false, so the first tap on the eye icon reveals
        // the text.
        phone_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        login_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.login_btn:
                    // setPassword runs only when checkNetwork returns true; otherwise the tap does
                    // nothing in this class.
                    if(checkNetwork()){
                        setPassword();
                    }
                    break;
                case R.id.reset_password_show:
                    muddle();
                    break;
            }
        }
    }

    /**
     * Read only by muddle; it starts false because setupView masks the field.
     */
    private boolean isPasswordShown = false;

    private void muddle() {
        // The flag is flipped first, so the branch below applies the new state and not the old
        // one.
        isPasswordShown = !isPasswordShown;
        // 判断此时的密码是显示还是隐藏，并切换界面
        if (isPasswordShown) {
            // visible password
            reset_password_show.setImageResource(R.mipmap.ic_reset_password_visible);
            // show password
            phone_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // Puts the cursor at the end of the current text after the transformation method is
            // swapped.
            phone_edit.setSelection(phone_edit.getText().toString().length());
        } else {
            reset_password_show.setImageResource(R.mipmap.ic_reset_password_invisible);
            // hide password
            phone_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            phone_edit.setSelection(phone_edit.getText().toString().length());
        }
    }

    private void setPassword() {
        // Trims and then removes every space, so " ab c " becomes "abc" and an input of only
        // spaces becomes empty and is rejected below.
        String newPwd = phone_edit.getText().toString().trim().replace(" ","");
        if (TextUtils.isEmpty(newPwd)) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // Shown before either request; every success and failure callback below dismisses it.
            showLoginDialog();
            if (TextUtils.isEmpty(phoneNum)) {
                HashMap<String, String> cmd = new HashMap<>();
                cmd.put("funcNo", "1102006");
                cmd.put("password", newPwd);

                ServerDataManager.getInstance(this).modifyUserInfo(cmd, false, new ServerDataManager.CallBack() {
                    @Override
                    public void onSucceed() {
                        dismissLoginDialog();
                        Toast.makeText(SetPasswordActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailed(String resmsg) {
                        dismissLoginDialog();
                        Toast.makeText(SetPasswordActivity.this, "修改密码出错" + resmsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }else{

                HashMap<String, String> cmd = new HashMap<>();
                cmd.put("funcNo", "1102053");
                cmd.put("mobile", phoneNum);
                cmd.put("password", newPwd);

                RequestBean requestBean = new RequestBean();
                requestBean.setUrlName("URL_SEE_HTTP");
                requestBean.setParam(cmd);
                NetWorkService.getInstance().request(requestBean, new ResponseListener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("tjq", TAG + "---setPassword FUN_NO_LOST_PASSWORD  onResponse jsonObject=" + response);
                        String errorNo = response.optString("error_no");
                        // Success needs error_no to be exactly "0"; optString returns "" when the
                        // field is missing, so that case is treated as an error.
                        if (!TextUtils.isEmpty(errorNo) && errorNo.equals("0")) {
                            Toast.makeText(SetPasswordActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
                            dismissLoginDialog();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            String errorInfo = response.optString("error_info");
                            dismissLoginDialog();
                            Toast.makeText(SetPasswordActivity.this, "修改密码出错" + errorInfo, Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        // Reached when no usable response arrived, as opposed to a server
                        // error_no, hence the network hint in the toast.
                        Log.d("tjq", TAG + "---setPassword-FUN_NO_LOST_PASSWORD--onErrorResponse" + error.toString());
                        dismissLoginDialog();
                        Toast.makeText(SetPasswordActivity.this, "修改密码出错,请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }


        }
    }
}
