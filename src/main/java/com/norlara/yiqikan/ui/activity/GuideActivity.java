/*
 * Shows three guide images in an ImageCycleView above buttons that open login or the phone-check
 * screen in register mode. onCreate registers FinishBroadcastReceiver for ACTION_FINISH before
 * building the views, and onDestroy unregisters it, pairing the two calls over the activity's
 * lifetime. initData must fill list before setupView hands it to the image view.
 */
package com.norlara.yiqikan.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.norlara.yiqikan.R;
import com.norlara.yiqikan.ui.view.ImageCycleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
public class GuideActivity extends Activity implements View.OnClickListener {
    /**
     * Broadcast action that closes this screen; a broadcast with this action string reaches the
     * receiver registered in onCreate.
     */
    public static final String ACTION_FINISH = "com.galrafen.finish.login.activity";
    private ImageCycleView mImageCycleView;
    List<ImageCycleView.ImageInfo> list = new ArrayList<>();
    private FinishBroadcastReceiver finishBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        finishBroadcastReceiver = new FinishBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_FINISH);
        registerReceiver(finishBroadcastReceiver, filter);
        findView();
        initData();
        setupView();
    }

    public void findView() {
        mImageCycleView = (ImageCycleView) findViewById(R.id.icv_topView);
        Button guide_register_btn = (Button) findViewById(R.id.guide_register_btn);
        guide_register_btn.setOnClickListener(this);
        Button guide_login_btn = (Button) findViewById(R.id.guide_login_btn);
        guide_login_btn.setOnClickListener(this);

    }

    public void initData() {
        // The image argument is a drawable resource id, which setupView parses back into an int,
        // so only integer ids work here.
        ImageCycleView.ImageInfo imageInfo0 = new ImageCycleView.ImageInfo(R.mipmap.ic_guide_item1, "111111111111", "");
        ImageCycleView.ImageInfo imageInfo1 = new ImageCycleView.ImageInfo(R.mipmap.ic_guide_item2, "222222222222", "");
        ImageCycleView.ImageInfo imageInfo2 = new ImageCycleView.ImageInfo(R.mipmap.ic_guide_item3, "333333333333", "");
        list.add(imageInfo0);
        list.add(imageInfo1);
        list.add(imageInfo2);
    }

    public void setupView() {
        mImageCycleView.loadData(list, new ImageCycleView.LoadImageCallBack() {
            @Override
            public ImageView loadAndDisplay(ImageCycleView.ImageInfo imageInfo) {
                ImageView iv = new ImageView(GuideActivity.this);
                // image.toString() is parsed as an int and used as a resource id, matching what
                // initData stored; a non-numeric value would throw NumberFormatException.
                iv.setImageResource(Integer.parseInt(imageInfo.image.toString()));
                return iv;
            }
        });
    }

    private void pendingTransitionStartActivity() {
        // Build.VERSION.SDK holds the API level as a string. Above 5 the slide transition is
        // applied, right after startActivity as overridePendingTransition requires.
        if (Integer.valueOf(Build.VERSION.SDK) > 5) {
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.guide_login_btn: {
                    // The guide stays open after either button and closes only through back or the
                    // finish broadcast.
                    startActivity(new Intent(this, Login2Activity.class));
                    pendingTransitionStartActivity();
                    break;
                }
                case R.id.guide_register_btn: {
                    Intent intent1 = new Intent(this, CheckPhoneTicketActivity.class);
                    // This extra pair opens the phone-check screen in register mode.
                    intent1.putExtra("INTENT_EXTRA_NAME_CHECK_TYPE", "INTENT_EXTRA_VALUE_CHECK_TYPE_REGISTER");
                    startActivity(intent1);
                    pendingTransitionStartActivity();
                    break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishBroadcastReceiver);
    }

    class FinishBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only ACTION_FINISH, so this check matches every broadcast
            // delivered here.
            if (intent.getAction().equals(ACTION_FINISH)) {
                finish();
            }
        }
    }

}
