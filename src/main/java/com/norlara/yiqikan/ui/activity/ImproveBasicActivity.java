/*
 * Collects an avatar, nickname, sex and, for users for whom findBind("104") is true, a password,
 * then saves them and moves on to GuideAttentionActivity. The handler given to DialogUtil turns
 * PHOTO_REQUEST_CAMERA or PHOTO_REQUEST_GALLERY messages into camera() or gallery(). Either result
 * passes through a 250×250 crop whose bitmap sets needUpdateAvatar. On submit, checkNoNull
 * validates the form and setSexAndNickname saves the text fields. whetherUpdateAvatar then either
 * uploads the bitmap through saveBitmap and a multipart request or continues at once. loginDialog
 * covers the whole save.
 */
package com.norlara.yiqikan.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.network.http.HttpService;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.bean.UserInfoBean;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.ui.view.CircleImageView;
import com.norlara.yiqikan.ui.view.LoginDialog;
import com.norlara.yiqikan.utils.DialogUtil;
import com.norlara.yiqikan.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

public class ImproveBasicActivity extends BaseFragmentActivity implements View.OnClickListener{

    private static final String TAG = ImproveBasicActivity.class.getSimpleName();
    private CircleImageView myinfo_img;
    private LinearLayout nextStep;
    private TextView sexMale,sexFemale;
    private EditText nameEt;
    /**
     * Starts as MALE; the stored profile changes it only when its sex string is "1" or "2".
     */
    private int sex = MALE;
    private Context mContext;
    private File tempFile;
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
    private Bitmap bitmap;
    /**
     * hasInitAvatar means the stored profile already has a photo, and needUpdateAvatar means a new
     * crop was picked. Either one passes the avatar check, but only needUpdateAvatar causes an
     * upload.
     */
    private boolean hasInitAvatar=false;
    private boolean needUpdateAvatar=false;

    private static final int NO_SET = 0, MALE = 1, FEMALE = 2;
    private DialogUtil mDialogUtil;

    /**
     * The handler keeps the activity only through a WeakReference, so queued messages do not hold
     * a destroyed activity in memory.
     */
    private MyHandler mHandler = new MyHandler(this);
    static class MyHandler extends Handler {
        private WeakReference<ImproveBasicActivity> theActivity;

        public MyHandler(ImproveBasicActivity activity) {
            theActivity = new WeakReference<ImproveBasicActivity>(activity);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ImproveBasicActivity activity = theActivity.get();
            // The message codes reuse the request-code constants, so one value names both the
            // chosen source and its activity result.
            switch (msg.what) {
                case PHOTO_REQUEST_CAMERA:
                    activity.camera();
                    break;
                case PHOTO_REQUEST_GALLERY:
                    activity.gallery();
                    break;
            }
        }

    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_improve_basic);
        findView();
        initData();
        setupView();
    }

    public void findView() {
        mContext=this;
        myinfo_img=(CircleImageView)findViewById(R.id.profile_head_pic);
        nextStep=(LinearLayout)findViewById(R.id.profile_next_btn);
        sexMale=(TextView)findViewById(R.id.profile_sex_male);
        sexFemale=(TextView)findViewById(R.id.profile_sex_female);
        nameEt=(EditText)findViewById(R.id.profile_name_et);
        profile_password_et=(EditText)findViewById(R.id.profile_password_et);
        profile_password_rl=(RelativeLayout)findViewById(R.id.profile_password_rl);
    }

    public void initData() {
        loginDialog = new LoginDialog(this);
        UserInfoBean userInfoBean = ServerDataManager.getInstance(this).getUserInfoBean();
        if (userInfoBean != null) {
            // A non-empty stored photo URL counts as an avatar already set, so the user can submit
            // without picking a new one.
            if(!TextUtils.isEmpty(userInfoBean.getPhoto())){
                hasInitAvatar=true;
            }
            myinfo_img.setPicURL2(userInfoBean.getPhoto());
            nameEt.setText(userInfoBean.getNickName());
            // Compares the stored string with String.valueOf(MALE), which is "1", and then with
            // "2". Any other value keeps sex at MALE and leaves both views styled as the layout
            // defines them.
            if (userInfoBean.getSex().equals(String.valueOf(MALE))) {
                sex = MALE;
                sexMale.setBackgroundResource(R.drawable.improve_sex_bg_selector_on);
                sexMale.setTextColor(getResources().getColor(R.color.sex_bg_selected)); 
                sexFemale.setBackgroundResource(R.drawable.improve_sex_bg_selector_off);
                sexFemale.setTextColor(getResources().getColor(R.color.sex_bg_normal));
            } else if (userInfoBean.getSex().equals(String.valueOf(FEMALE))) {
                    sex = FEMALE;
                    sexMale.setBackgroundResource(R.drawable.improve_sex_bg_selector_off);
                    sexMale.setTextColor(getResources().getColor(R.color.sex_bg_normal)); 
                    sexFemale.setBackgroundResource(R.drawable.improve_sex_bg_selector_on);
                    sexFemale.setTextColor(getResources().getColor(R.color.sex_bg_selected)); 
                }
        }
        // 仅绑定了手机号的用户需要设置密码
        if(!ServerDataManager.getInstance(this).findBind("104")){
            profile_password_rl.setVisibility(View.GONE);
            // isPhoneRegister decides whether checkNoNull requires a password; the password
            // field's text is read and sent in both cases.
            isPhoneRegister=false;
        }else{
            isPhoneRegister=true;
        }
    }

    public void setupView() {
        mDialogUtil = new DialogUtil(this, mHandler);
        nextStep.setOnClickListener(this);
        myinfo_img.setOnClickListener(this);
        sexMale.setOnClickListener(this);
        sexFemale.setOnClickListener(this);
        myinfo_img.setOnClickListener(this);
        // Puts the cursor after the prefilled nickname.
        nameEt.setSelection(nameEt.getText().length());
    }
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.profile_next_btn:
            checkNoNull();
            break;

        case R.id.profile_head_pic:
            if (mDialogUtil != null) {
                mDialogUtil.showImgDialog();
            }
            break;
        case R.id.profile_sex_male:
            sex = MALE;
            sexMale.setBackgroundResource(R.drawable.improve_sex_bg_selector_on);
            sexMale.setTextColor(getResources().getColor(R.color.sex_bg_selected));
            sexFemale.setBackgroundResource(R.drawable.improve_sex_bg_selector_off);
            sexFemale.setTextColor(getResources().getColor(R.color.sex_bg_normal));
            break;
        case R.id.profile_sex_female:
            sex = FEMALE;
            sexMale.setBackgroundResource(R.drawable.improve_sex_bg_selector_off);
            sexMale.setTextColor(getResources().getColor(R.color.sex_bg_normal));
            sexFemale.setBackgroundResource(R.drawable.improve_sex_bg_selector_on);
            sexFemale.setTextColor(getResources().getColor(R.color.sex_bg_selected));
            break;
        default:
            break;
        }
    }

    public static final int PHOTO_REQUEST_CAMERA = 1;
    public static final int PHOTO_REQUEST_GALLERY = 2;
    private static final int PHOTO_REQUEST_CUT = 3;

    private void checkNoNull() {
        // Checks run in order, and the first one that fails shows its toast and stops the submit.
        // For example, a user with no stored photo and an empty name sees only the avatar message.
        if (!hasInitAvatar && !needUpdateAvatar) {
            Toast.makeText(this, "请设置头像", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(nameEt.getText().toString().trim())) {
            Toast.makeText(this, "昵称不能为空", Toast.LENGTH_LONG).show();
        } else if(sex==NO_SET) {
            Toast.makeText(this, "请选择性别", Toast.LENGTH_LONG).show();
        } else if(isPhoneRegister && TextUtils.isEmpty(profile_password_et.getText().toString().trim())) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
        }else {
            // On success the dialog is dismissed in onDestroy, which follows finish() in
            // gotoGuideAttentionActivity; a failed save or avatar upload dismisses it at once.
            loginDialog.show();
            // Values are trimmed before sending, and sex goes out as "1" or "2".
            setSexAndNickname(String.valueOf(sex),nameEt.getText().toString().trim(),profile_password_et.getText().toString().trim());
        }
    }
    
    /**
     * Runs only after the profile fields were saved, so an avatar upload always comes second.
     */
    private void whetherUpdateAvatar(){
        if(needUpdateAvatar){
            updateHeaderImage(bitmap);
        }else{
            gotoGuideAttentionActivity();
        }
    }
    
    private void gotoGuideAttentionActivity(){
        Intent intent = new Intent(this, GuideAttentionActivity.class);
        startActivity(intent);
        finish();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, which keeps the previous avatar state.
        if (resultCode == RESULT_OK) {
            if (requestCode == PHOTO_REQUEST_GALLERY) {
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // Gallery picks send the returned content URI straight to the crop step.
                        getPictureFromCamera(uri, 1, 1, 250, 250, PHOTO_REQUEST_CUT);
                    }
                }
            } else if (requestCode == PHOTO_REQUEST_CAMERA) {
                if (hasSdcard()) {
                    // Uses the same file path that camera() asked the camera app to write to, and
                    // keeps it in tempFile so a successful upload can delete it.
                    tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
                    getPictureFromCamera(Uri.fromFile(tempFile), 1, 1, 250, 250, PHOTO_REQUEST_CUT);
                } else {
                    ToastUtil.showMsg(this, "未找到存储卡，无法存储照片！");
                }
            } else if (requestCode == PHOTO_REQUEST_CUT) {
                try {
                    // The crop intent asked for return-data, so the cropped bitmap comes back
                    // inline under "data". Any exception is printed and leaves the avatar
                    // unchanged.
                    Bitmap cropped = data.getParcelableExtra("data");
                    if (cropped != null) {
                        bitmap = cropped;
                        myinfo_img.setImageBitmap(bitmap);
                        needUpdateAvatar=true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private LoginDialog loginDialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
    }


    public void gallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    public void camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT is set only when external storage is mounted; in the other case
        // onActivityResult shows the missing-storage toast instead of cropping.
        if (hasSdcard()) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
        }
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    private boolean hasSdcard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Both callers request a 1:1 ratio with 250×250 output, and the cropped result comes back
     * under the request code passed in, here PHOTO_REQUEST_CUT.
     */
    public void getPictureFromCamera(Uri uri, int aspectX, int aspectY, int outputX, int outputY, int requestcode) {// 裁剪从相机或相册获取的图片
        // Relies on an activity on the device answering this crop action.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX,aspectY 是宽高的比例
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", false);
        startActivityForResult(intent, requestcode);
    }
    
    private RelativeLayout profile_password_rl;
    private EditText profile_password_et;
    private boolean isPhoneRegister=false;
    private void setSexAndNickname(String sex, String nickName, String password) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("funcNo", "1102006");
        map.put("sex", sex);
        map.put("nick_name", nickName);
        // The password is always included and is empty when the field stayed hidden and untouched.
        map.put("password", password);
        ServerDataManager.getInstance(this).modifyUserInfo(map,false,new ServerDataManager.CallBack() {
            
            @Override
            public void onSucceed() {
                // A successful save goes on to the avatar step, while a failure closes the dialog
                // and leaves the user on this screen.
                whetherUpdateAvatar();
            }
            
            @Override
            public void onFailed(String errorStr) {
                loginDialog.dismiss();
                Toast.makeText(mContext, errorStr, Toast.LENGTH_LONG).show();
            }
        });
    }
    
    private void updateHeaderImage(Bitmap bitmap) {
        // The bitmap is written to a cache file first, because the multipart request takes a File.
        String path = saveBitmap(bitmap);
        Log.i("avatar_log", "updateHeaderImage path= " + path);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("funcNo", "1102010");
        // Assumes getUserInfoBean() is non-null at this point, since its client number is sent
        // with the upload.
        map.put("client_no", ServerDataManager.getInstance(this).getUserInfoBean().getClientNo());

        HashMap<String, FileBody> file = new HashMap<String, FileBody>();
        FileBody pic = new FileBody(new File(path));
        file.put("file", pic);
        // Posts to ServerDataManager's serverUrl with the image under the part name "file" and
        // funcNo and client_no as form fields.
        HttpService.getInstance().multiPartRequest(ServerDataManager.getInstance(mContext).serverUrl, file, map, 15000, 1, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("avatar_log", jsonObject.toString());
                // Any JSON response is treated as success. tempFile is set only on the camera
                // path, so gallery uploads skip this deletion.
                if (tempFile != null && tempFile.exists()) {
                    tempFile.delete();
                }
                gotoGuideAttentionActivity();
            }

            @Override
            public void onErrorResponse(Exception e) {
                // The profile fields were already saved at this point, so the user stays here and
                // can submit again to retry.
                loginDialog.dismiss();
                Toast.makeText(mContext, "网络好像出了点问题，检查下网络吧", Toast.LENGTH_LONG).show();
            }
        });
    }

    private String saveBitmap(Bitmap bitmap) {
        File file = null;
        FileOutputStream fOut;
        try {
            // The PNG goes into a "see" subfolder of the app's private cache directory.
            File dir = new File(getCacheDir(), "see");
            if (!dir.exists()) {
                if (!dir.mkdirs())
                    ;
            }
            // Naming the file by the current time in milliseconds gives each save a new file name.
            file = new File(dir, System.currentTimeMillis() + ".png");
            if (file.exists())
                file.delete();
            fOut = new FileOutputStream(file);
            if (fOut != null) {
                // For lossless PNG, Android ignores the quality value of 90.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                fOut.flush();
                fOut.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file.getPath();
    }
}
