/*
 * Wraps one Android Dialog built from the my_dialog layout and switches it among five preset looks
 * chosen by setShowStyle: Wi-Fi password entry, forget/disconnect, forget/reconnect, a two-button
 * confirm, and a download progress view. The constructor looks up every view and loads the button
 * labels once. setShowStyle then sets visibility and labels and installs click listeners that read
 * the current style at click time. Clicks report a fixed string, or the typed password, to the
 * single Dialogcallback and close the dialog, so setDialogCallback must be called before the user
 * can press a button in styles 1 to 4.
 */
package com.norlara.yiqikan.glass.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlara.yiqikan.R;
import com.norlara.yiqikan.glass.utils.LogUtil;

public class MyDialog {

    Dialog dialog;

    Context context;

    private LinearLayout buttonlayout;

    EditText passEdit;

    TextView titleTv;

    TextView contentTv;

    Button leftBtn;

    Button rightBtn;

    Button middleBtn;

    String wifi_ok;

    String wifi_cancle;
    String wifi_reconnect;
    String wifi_forget;
    String wifi_disconnect;
    /**
     * Holds the last value given to setShowStyle; the click listeners read it when clicked, not
     * when installed.
     */
    int style;
    Dialogcallback dialogcallback;
    /**
     * Starts as an empty string so the style 4 check in setShowStyle sees a non-null value until
     * setType is called.
     */
    String dialogtype = "";
    ProgressBar downloadprogressbar;

    public MyDialog(Context con) {
        super();
        this.context = con;
        // The dialog is created and filled here so every findViewById below finds its view;
        // touches outside the window close it.
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.my_dialog);
        dialog.setCanceledOnTouchOutside(true);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.getAttributes();
        WindowManager m = dialogWindow.getWindowManager();
        Display d = m.getDefaultDisplay();
        // Only logs the default display's width and height; nothing below uses them.
        LogUtil.d(LogUtil.TAG, "屏幕宽度==" + d.getWidth() + " 屏幕高度==" + d.getHeight());
        titleTv = (TextView) dialog.findViewById(R.id.dialog_title);
        contentTv = (TextView) dialog.findViewById(R.id.dialogContentTv);
        buttonlayout = (LinearLayout) dialog.findViewById(R.id.buttonlayout);
        leftBtn = (Button) dialog.findViewById(R.id.leftbutton);
        rightBtn = (Button) dialog.findViewById(R.id.rightbutton);
        middleBtn = (Button) dialog.findViewById(R.id.middlebutton);
        // Labels are read from resources once, so setShowStyle can relabel the buttons on every
        // call without looking them up again.
        wifi_ok = context.getResources().getString(R.string.wifi_dialog_ok);
        wifi_cancle = context.getResources().getString(R.string.wifi_dialog_cancle);
        wifi_reconnect = context.getResources().getString(R.string.wifi_reconnect);
        wifi_forget = context.getResources().getString(R.string.wifi_forget);
        wifi_disconnect = context.getResources().getString(R.string.wifi_disconnect);
        passEdit = (EditText) dialog.findViewById(R.id.dialog_edittext);
        downloadprogressbar = (ProgressBar) dialog.findViewById(R.id.downloadprogressbar);
    }


    /**
     * Only styles 1 to 5 change the views; any other value leaves them as they are but still
     * installs the listeners. Styles 1 to 3 never touch the title's visibility, and only style 5
     * shows the progress bar, which no style hides again.
     */
    public void setShowStyle(int mStyle) {
        this.style = mStyle;
        if (style == 1) {
            middleBtn.setVisibility(View.GONE);
            passEdit.setVisibility(View.VISIBLE);
            buttonlayout.setVisibility(View.VISIBLE);
            leftBtn.setText(wifi_ok);
            rightBtn.setText(wifi_cancle);
            contentTv.setVisibility(View.GONE);

        } else if (style == 2) {
            middleBtn.setVisibility(View.VISIBLE);
            passEdit.setVisibility(View.GONE);
            contentTv.setVisibility(View.GONE);
            buttonlayout.setVisibility(View.VISIBLE);
            leftBtn.setText(wifi_forget);
            rightBtn.setText(wifi_disconnect);
            middleBtn.setText(wifi_cancle);
        } else if (style == 3) {
            middleBtn.setVisibility(View.VISIBLE);
            passEdit.setVisibility(View.GONE);
            contentTv.setVisibility(View.GONE);
            leftBtn.setText(wifi_forget);
            buttonlayout.setVisibility(View.VISIBLE);
            rightBtn.setText(wifi_reconnect);
            middleBtn.setText(wifi_cancle);
        } else if (style == 4) {
            titleTv.setVisibility(View.VISIBLE);
            passEdit.setVisibility(View.GONE);
            middleBtn.setVisibility(View.GONE);
            contentTv.setVisibility(View.VISIBLE);
            buttonlayout.setVisibility(View.VISIBLE);
            leftBtn.setText(wifi_cancle);
            rightBtn.setText(wifi_ok);
        } else if (style == 5) {
            titleTv.setVisibility(View.VISIBLE);
            passEdit.setVisibility(View.GONE);
            downloadprogressbar.setVisibility(View.VISIBLE);
            middleBtn.setVisibility(View.GONE);
            contentTv.setVisibility(View.VISIBLE);
            buttonlayout.setVisibility(View.GONE);
            leftBtn.setText(wifi_cancle);
            rightBtn.setText(wifi_ok);
        }


        // Calling setShowStyle again replaces these listeners rather than adding to them, because
        // a View holds one click listener.
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (style == 1) {
                    // Style 1 hands back the typed password text, which may be empty.
                    dialogcallback.dialogdo(passEdit.getText().toString());
                    dismiss();
                } else if (style == 2) {
                    // Styles 2 and 3 both report "wifi_forget" from the left button.
                    dialogcallback.dialogdo("wifi_forget");
                    dismiss();
                } else if (style == 3) {
                    dialogcallback.dialogdo("wifi_forget");
                    dismiss();
                } else if (style == 4) {
                    dialogcallback.dialogdo("cancle");
                    dismiss();
                }
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Style 1's right button closes the dialog first and then reports "dismiss"; every
                // other branch reports before closing.
                if (style == 1) {
                    dismiss();
                    dialogcallback.dialogdo("dismiss");
                } else if (style == 2) {
                    dialogcallback.dialogdo("wifi_disconnect");
                    dismiss();
                } else if (style == 3) {
                    dialogcallback.dialogdo("wifi_reconnect");
                    dismiss();
                } else if (style == 4) {
                    Log.d("css","dialogtype-----------"+dialogtype);
                    // Only the exact type "glasssettings" yields that result; an empty, null or
                    // any other type reports "unbind_glass".
                    if (!TextUtils.isEmpty(dialogtype) && dialogtype.equals("glasssettings")) {
                        dialogcallback.dialogdo("glasssettings");
                    } else {
                        dialogcallback.dialogdo("unbind_glass");
                    }
                    dismiss();
                }
            }
        });

        // The middle button, shown only in styles 2 and 3, closes the dialog without calling the
        // callback.
        middleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消
                dismiss();

            }
        });
    }


    public void setDialogCallback(Dialogcallback dialogcallback) {
        this.dialogcallback = dialogcallback;
    }


    /**
     * The raw title goes to the title view, while the password hint is the wifi_dialog_title
     * string formatted with that title as its argument.
     */
    public void setContent(String dialogtitle, String dialogcontent) {
        titleTv.setText(dialogtitle);
        String title = context.getResources().getString(R.string.wifi_dialog_title);
        String dialogTitle = String.format(title, dialogtitle);
        passEdit.setHint(dialogTitle);
        contentTv.setText(dialogcontent);
    }

    public void setType(String type) {
        dialogtype = type;
    }

    public String getText() {
        return passEdit.getText().toString();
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

    public boolean isShowing() {
        return dialog.isShowing();

    }

    /**
     * cancel runs any cancel listener set on the dialog, then dismiss closes it.
     */
    public void cancle() {

        dialog.cancel();
        dialog.dismiss();

    }

    /**
     * Receives one string per button press: the password, or a fixed action name such as
     * "wifi_forget" or "unbind_glass".
     */
    public interface Dialogcallback {
        public void dialogdo(String callback);
    }


    /**
     * Writes the value with a percent sign into the title view and moves the bar; the value is not
     * clamped here, and the ProgressBar keeps it within its own range.
     */
    public void setDownloadprogress(int progress) {
        titleTv.setText("文件下载进度为："+progress+"%");
        downloadprogressbar.setProgress(progress);
    }

}
