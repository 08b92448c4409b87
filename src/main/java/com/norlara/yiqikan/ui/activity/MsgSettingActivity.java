/*
 * Lets the user pick which messages to show, saves the choice in the private SharedPreferences
 * file msgshared under key msgtype, and returns it to the caller. findView wires every row to
 * onClick, reads the stored choice (MSG_ALL when none is stored) and makes the check image for it
 * visible. Each option click saves, sets a result with the choice in the MSG_TYPE extra, and
 * finishes.
 */
package com.norlara.yiqikan.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norlara.yiqikan.R;

/**
 * 消息显示设置界面
 */
public class MsgSettingActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = "MsgSettingActivity";

    private RelativeLayout msgsetting_all, msgsetting_attentionme,
            msgsetting_nomsg, msgsetting_back;
    private ImageView msgsetting_all_img, msgsetting_attentionme_img,
            msgsetting_nomsg_img;

    /**
     * Opened in findView, so onClick relies on findView having run first, as onCreate ensures.
     */
    private SharedPreferences msgShared;
    public static final String MSG_TYPE = "msgtype";
    public static final String MSGSHARED = "msgshared";
    /**
     * MSG_NULL is only sent back by the back row and is never written to the preferences here.
     */
    public static final int MSG_NULL = 0;
    public static final int MSG_ALL = 1;
    public static final int MSG_ATTENTIONME = 2;
    public static final int MSG_NOMSG = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msgsetting);

        findView();
    }

    @Override
    public void findView() {
        msgsetting_all = (RelativeLayout) findViewById(R.id.msgsetting_all);
        msgsetting_all.setOnClickListener(this);
        msgsetting_attentionme = (RelativeLayout) findViewById(R.id.msgsetting_attentionme);
        msgsetting_attentionme.setOnClickListener(this);
        msgsetting_nomsg = (RelativeLayout) findViewById(R.id.msgsetting_nomsg);
        msgsetting_nomsg.setOnClickListener(this);
        msgsetting_back = (RelativeLayout) findViewById(R.id.msgsetting_back);
        msgsetting_back.setOnClickListener(this);

        msgsetting_all_img = (ImageView) findViewById(R.id.msgsetting_all_img);
        msgsetting_attentionme_img = (ImageView) findViewById(R.id.msgsetting_attentionme_img);
        msgsetting_nomsg_img = (ImageView) findViewById(R.id.msgsetting_nomsg_img);

        msgShared = getSharedPreferences(MSGSHARED, MODE_PRIVATE);
        // A stored value other than 1, 2 or 3 makes none of the three check images visible here.
        switch (msgShared.getInt(MSG_TYPE, MSG_ALL)) {
            case MSG_ALL:
                msgsetting_all_img.setVisibility(View.VISIBLE);
                break;
            case MSG_ATTENTIONME:
                msgsetting_attentionme_img.setVisibility(View.VISIBLE);
                break;
            case MSG_NOMSG:
                msgsetting_nomsg_img.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void setupView() {

    }

    private void putToShared(SharedPreferences msgShared, int msgtype) {
        // commit() writes to storage synchronously, so the value is saved before finish() runs in
        // onClick.
        msgShared.edit().putInt(MSG_TYPE, msgtype).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msgsetting_back:
                // Back reports MSG_NULL in the extra and leaves the stored choice unchanged.
                setResult(MSG_ALL, new Intent().putExtra(MSG_TYPE, MSG_NULL));
                finish();
                break;

            case R.id.msgsetting_all:
                putToShared(msgShared, MSG_ALL);
                // Every branch uses MSG_ALL (1) as the result code. The actual choice is carried
                // in the MSG_TYPE extra.
                setResult(MSG_ALL, new Intent().putExtra(MSG_TYPE, MSG_ALL));
                finish();
                break;
            case R.id.msgsetting_attentionme:
                putToShared(msgShared, MSG_ATTENTIONME);
                setResult(MSG_ALL,
                        new Intent().putExtra(MSG_TYPE, MSG_ATTENTIONME));
                finish();
                break;
            case R.id.msgsetting_nomsg:
                putToShared(msgShared, MSG_NOMSG);
                setResult(MSG_ALL, new Intent().putExtra(MSG_TYPE, MSG_NOMSG));
                finish();
                break;
            default:
                break;
        }
    }

}
