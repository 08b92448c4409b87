/*
 * Shows short toasts. showToast inflates dialog_toastshow, puts the message into its toastshow_msg
 * view and centers it on screen, while showMsg uses the platform's plain text toast. Each call
 * builds a new Toast, so rapid calls queue separate toasts.
 */
package com.norlara.yiqikan.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norlara.yiqikan.R;

public class ToastUtil {

    /**
     * 通用调用的吐司
     * @param context 上下文
     * @param msg toast内容
     */
    public static void showToast(Context context,String msg) {
        // A Toast made with the constructor has no view of its own, so setView below must run
        // before show.
        Toast mToast=new Toast(context);
        // The layout is inflated with no parent, as a toast view is attached by the system.
        View toastLayout = LayoutInflater.from(context).inflate(R.layout.dialog_toastshow, null);
        TextView textView_msg=(TextView)toastLayout.findViewById(R.id.toastshow_msg);
        textView_msg.setText(msg);
        mToast.setView(toastLayout);
        mToast.setGravity(Gravity.CENTER, 0, 0);// 设置吐司显示的位置，这里是显示在中间
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * 仅提示文字
     * @param context 上下文
     * @param msg toast内容
     */
    public static void showMsg(Context context,String msg){
        Toast mToast=Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        mToast.setText(msg);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
    }

}
