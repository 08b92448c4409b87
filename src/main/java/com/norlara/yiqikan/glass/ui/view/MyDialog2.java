/*
 * Shows a dialog that outside touches do not close by default, whose content area holds an
 * inflated progress item with a current-value text and a maximum text, both set from strings.
 * setprogress stores the new value and posts a message to a Handler made in the constructor, which
 * writes it to progressTv on that Handler's thread. setprogressMax writes its text directly.
 */
package com.norlara.yiqikan.glass.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlara.yiqikan.R;

public class MyDialog2 {
    Dialog dialog;
    private View v;
    private View v1;
    private LinearLayout contentLayout;
    Context mContext;
    int style;
    Dialogcallback dialogcallback;
    private String TAG = "css";
    TextView progressTv;
    TextView progressMaxTv;
    private Handler mViewUpdateHandler;
    String num;

    public MyDialog2(Context con, int style) {
        super();
        this.mContext = con;
        this.style = style;
        dialog = new Dialog(mContext, R.style.dialog);
        v = LayoutInflater.from(mContext).inflate(
                R.layout.my_dialog_1, null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(v);
        contentLayout=(LinearLayout) v.findViewById(R.id.contentLayout);
        v1 = LayoutInflater.from(mContext).inflate(
                R.layout.item_progress_dialog, null);
        contentLayout.addView(v1);
        progressTv=(TextView)dialog.findViewById(R.id.progressTv);
        progressMaxTv=(TextView)dialog.findViewById(R.id.progressMaxTv);

        //消息更新
        mViewUpdateHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what==1){
                    Log.i("css", "更新num=="+"+"+num);
                    // Reads num when the message runs, so several quick setprogress calls may show
                    // only the latest value; a null value shows as "null".
                    progressTv.setText(num+"");
                }
            }
        };
    }

    public void isCancle(boolean isCancle){
        dialog.setCanceledOnTouchOutside(isCancle);
    }

    public void setDialogCallback(Dialogcallback dialogcallback) {
        this.dialogcallback = dialogcallback;
    }

    /**
     * Can be called from another thread, because the view itself is changed only by the Handler.
     */
    public void setprogress(String progress) {
        num=progress;
        Log.i("css", "num=="+num);
        mViewUpdateHandler.sendEmptyMessage(1);
    }

    /**
     * Changes the view directly, so call it on the thread that owns the dialog's views.
     */
    public void setprogressMax(String progressMax) {
        progressMaxTv.setText(progressMax+"");
    }

    public void show() {
        dialog.show();
    }

    public void hide() {
        dialog.hide();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface Dialogcallback {
        public void dialogdo(String callback);
    }
}
