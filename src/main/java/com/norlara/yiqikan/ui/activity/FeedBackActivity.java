/*
 * Collects a feedback text and a contact number, checks them on the device, then posts them to the
 * server and reacts to the reply. Clicking the submit area runs checkFeedBack, which validates in
 * a fixed order: content first, then whether a number was given, then the number's format against
 * the mobile and QQ patterns. Only after all three pass does it show the progress dialog and call
 * feedBack. The listener in feedBack closes that dialog, shows a result toast and finishes the
 * screen only on an error_no of "0". loginDialog is created in initData, which onCreate calls
 * right after findView, so it exists before any click can reach it.
 */
package com.norlara.yiqikan.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.network.http.HttpService;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.ui.view.LoginDialog;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FeedBackActivity extends BaseFragmentActivity implements View.OnClickListener {
    private final static String TAG = FeedBackActivity.class.getSimpleName();
    private RelativeLayout feedback_back, feedback_submit;
    private EditText feedbackEditText, linkEditText;
    /**
     * Progress dialog shared by checkFeedBack, which shows it, and both response callbacks, which
     * dismiss it.
     */
    private LoginDialog loginDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        findView();
        initData();
    }

    @Override
    public void findView() {
        feedback_submit = (RelativeLayout) findViewById(R.id.feedback_submit);
        feedback_submit.setOnClickListener(this);
        feedback_back = (RelativeLayout) findViewById(R.id.feedback_back);
        feedback_back.setOnClickListener(this);

        feedbackEditText = (EditText) findViewById(R.id.feedback_mid_content);
        linkEditText = (EditText) findViewById(R.id.feedback_link);
    }

    @Override
    public void initData() {
        loginDialog = new LoginDialog(this);
    }

    @Override
    public void setupView() {

    }

    @Override
    public void onClick(View view) {
        // Only the submit and back areas are registered with this listener; any other id falls
        // through and does nothing.
        switch (view.getId()) {
            case R.id.feedback_submit:
                checkFeedBack();
                break;
            case R.id.feedback_back:
                finish();
                break;
        }
    }

    /**
     * 校验提交数据格式是否正确
     */
    private void checkFeedBack() {
        // Both inputs are trimmed, so text made only of spaces counts as empty below.
        String linkStr = linkEditText.getText().toString().trim();
        String feedbackStr = feedbackEditText.getText().toString().trim();
        // Checks stop at the first failure, so empty content together with an empty number shows
        // only the content message.
        if (TextUtils.isEmpty(feedbackStr)) {
            Toast.makeText(this, "内容不能为空!", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(linkStr)) {
            Toast.makeText(this, "号码不能为空!", Toast.LENGTH_SHORT).show();
        } else if (!isMobileNO(linkStr) && !isQQNO(linkStr)) {
            Toast.makeText(this, "号码不正确", Toast.LENGTH_SHORT).show();
        } else {
            loginDialog.show();
            // With a null callback the callback branches in feedBack are skipped, and the result
            // is handled only by the toasts and finish inside its listener.
            feedBack(linkStr, feedbackStr, null);
        }
    }

    /**
     * qq号码匹配
     *
     * @param mobiles
     * @return 验证通过返回true
     */
    private boolean isQQNO(String mobiles) {
        // Needs a non-zero first digit followed by 4 to 14 digits, 5 to 15 in all, and matches()
        // tests the whole string: "12345" passes, while "01234" and "1234" fail.
        Pattern p = Pattern.compile("[1-9][0-9]{4,14}");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }


    /**
     * 验证手机号码
     *
     * @param mobiles
     * @return 验证通过返回true
     */
    @Override
    protected boolean isMobileNO(String mobiles) {
        // Eleven digits in all: a three-digit prefix from the 13x, 15x (skipping 154) or 180, 185
        // to 189 ranges, then eight more digits. For example, 13812345678 matches, while
        // 12812345678 or any 10-digit number does not.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[05-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * 提交意见反馈
     */
    public void feedBack(String link_no, String content, final ServerDataManager.CallBack callBack) {
        // The request body is a fixed funcNo plus the contact number and feedback text exactly as
        // the caller passes them.
        HashMap<String, String> map = new HashMap<>();
        map.put("funcNo", "1102038");
        map.put("link_no", link_no);
        map.put("content", content);
        HttpService.getInstance().jsonRequest("URL_SEE_HTTP", map, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("tjq", TAG + "---fetchTicket onResponse jsonObject=" + jsonObject);
                // optString yields an empty string when error_no is absent, and that case falls
                // into the failure branch.
                String error = jsonObject.optString("error_no");
                if (!TextUtils.isEmpty(error) && error.equals("0")) {
                    if (callBack != null) {
                        callBack.onSucceed();
                    }
                } else {
                    String error_info = jsonObject.optString("error_info");
                    if (callBack != null) {
                        callBack.onFailed(error_info);
                    }
                }
                // This runs for every parsed response: the dialog closes, and the activity finishes
                // only when error_no is "0".
                if (loginDialog != null && loginDialog.isShowing()) {
                    loginDialog.dismiss();
                }
                if ("0".equals(error)) {
                    Toast.makeText(FeedBackActivity.this, "意见反馈成功!", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(FeedBackActivity.this, "意见反馈失败!", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onErrorResponse(Exception e) {
                // On a request failure the dialog is closed and a failure toast shown, but the
                // screen stays open so the user can submit again.
                if (callBack != null) {
                    callBack.onFailed(e.getMessage());
                }
                if (loginDialog != null && loginDialog.isShowing()) {
                    loginDialog.dismiss();
                }
                Toast.makeText(FeedBackActivity.this, "意见反馈失败!", Toast.LENGTH_LONG).show();
            }

        });
    }
}
