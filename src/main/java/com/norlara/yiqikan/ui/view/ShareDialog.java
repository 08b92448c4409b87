/*
 * Bottom-anchored dialog that offers four share targets, each mapped to a SHARE_MEDIA platform and
 * posted through the Umeng social service. A tap on a target starts the share and closes the
 * dialog. The share listener dismisses it again on start and on completion, and shows a toast with
 * the result. The creating context is held only through a weak reference, which is used to get the
 * application context for the post.
 */
package com.norlara.yiqikan.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.norlara.yiqikan.R;

import java.lang.ref.WeakReference;

/**
 * Dialog for sharing to social platforms
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
    private RelativeLayout weixin_btn, qzone_btn, weibo_btn, friends_btn, cancel_btn;

    /**
     * Obtained under the descriptor com.umeng.share when the dialog is created.
     */
    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    public static final int MSG_SHARE_WEIBO = 3001;
    public static final int MSG_SHARE_WEIXIN_FRIEND = 3002;
    public static final int MSG_SHARE_WEIXIN_FRIENDS = 3003;
    public static final int MSG_SHARE_QQ_ZONE = 3004;

    /**
     * Held weakly so that the dialog does not keep the creating context alive; performShare needs
     * it to still resolve when a target is tapped.
     */
    private WeakReference<Context> mContextRef = null;

    public ShareDialog(Context context) {
        super(context);
        mContextRef = new WeakReference<Context>(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        // Full width, bottom gravity and zero padding give the same placement and animation as
        // IssueDialog.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animstyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_layout);
        initView();
    }

    private void initView() {
        weixin_btn = (RelativeLayout) this.findViewById(R.id.share_weixin_rl);
        weixin_btn.setOnClickListener(this);
        qzone_btn = (RelativeLayout) this.findViewById(R.id.share_qzone_rl);
        qzone_btn.setOnClickListener(this);
        weibo_btn = (RelativeLayout) this.findViewById(R.id.share_weibo_rl);
        weibo_btn.setOnClickListener(this);
        friends_btn = (RelativeLayout) this.findViewById(R.id.share_friends_rl);
        friends_btn.setOnClickListener(this);
        cancel_btn = (RelativeLayout) this.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The cancel button has no case, so it only reaches the closing calls below.
        switch (v.getId()) {
        case R.id.share_weixin_rl:		
            performShare(SHARE_MEDIA.WEIXIN);
            break;
        case R.id.share_friends_rl:		
            performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
            break;
        case R.id.share_weibo_rl:		
            performShare(SHARE_MEDIA.SINA);
            break;
        case R.id.share_qzone_rl:	
            performShare(SHARE_MEDIA.QZONE);
            break;
        }
        // Runs right after postShare returns, so the dialog closes without waiting for the share
        // result.
        this.hide();
        this.dismiss();
    }
    
    private void performShare(SHARE_MEDIA platform) {
        // The application context is taken from the weakly held context rather than the dialog's
        // own context.
        mController.postShare(mContextRef.get().getApplicationContext(), platform, new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {
                ShareDialog.this.dismiss();
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                String showText = platform.toString();
                String toast = "";
                // Only error code 200 counts as success. For example, SINA with 200 shows the
                // platform name followed by the success text, and any other code shows the failure
                // text.
                if (eCode == 200) {
                    toast = showText + "平台分享成功";
                } else {
                    toast = showText + "平台分享失败";
                }
                // Uses the dialog's own context rather than the weak reference.
                Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT).show();

                ShareDialog.this.dismiss();

            }
        });
    }

}
