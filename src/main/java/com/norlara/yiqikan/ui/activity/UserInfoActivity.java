/*
 * Lets the logged-in user view and edit their profile and avatar, starting from the cached user
 * record held by ServerDataManager. Edits are tracked in two flags: the text watchers and the
 * picker callbacks set one, and a successful crop sets the other. The pickers report back through
 * MyHandler messages sent by DialogUtil. On save, changed text fields are posted first, and only
 * on success does the avatar step run. That step either uploads the cropped bitmap as a multipart
 * file or, if the avatar is unchanged, closes the screen.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.network.http.HttpService;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.bean.UserInfoBean;
import com.norlara.yiqikan.data.db.Area;
import com.norlara.yiqikan.data.db.DBhelper;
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
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

public class UserInfoActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = UserInfoActivity.class.getSimpleName();
    private TextView myinfo_add_text;
    private EditText myinfo_name_text;
    private EditText myinfo_describe_text;
    private CircleImageView myinfo_img;
    private RelativeLayout myinfo_sex;
    private RelativeLayout myinfo_briday;
    private RelativeLayout myinfo_add;
    private TextView myinfo_sex_text;
    private TextView myinfo_briday_text;

    private Button saveBtn;
    private Context mContext;

    public static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    public static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    /**
     * Shares the value 3 with SEX_CHOSE without clashing, because this one is only used as an
     * activity request code and SEX_CHOSE is only used as a handler message code.
     */
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Set only when a camera result arrives with external storage mounted, and deleted after the
     * avatar upload gets a response.
     */
    private File tempFile;
    private DialogUtil mDialogUtil;
    /**
     * Message what codes handled by MyHandler; DialogUtil receives mHandler in setupView, and
     * PHOTO_REQUEST_CAMERA and PHOTO_REQUEST_GALLERY reuse the same channel.
     */
    public static final int SEX_CHOSE = 3;
    public static final int TIME_CHOSE = 4;
    public static final int ADDRESS_CHOSE = 5;

    /**
     * Set to true only when the crop result carries a bitmap.
     */
    private boolean hasAvatarChange = false;
    /**
     * Set by either text watcher or by any of the three picker callbacks, and decides whether
     * saveUserInfo posts the profile fields.
     */
    private boolean hasOtherChange = false;
    private LoginDialog loginDialog;

    /**
     * Both stay null until the user picks a value, so an untouched sex or birthday is left out of
     * the request.
     */
    private String sexStr;
    private String birthdayStr;
    /**
     * Prefilled from the cached record in initData, so the current address is resent whenever
     * other fields are saved.
     */
    private String provinceStr;
    private String cityStr;
    private MyHandler mHandler = new MyHandler(this);
    /**
     * Holds the latest cropped avatar until updateHeaderImage writes it to disk.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo);
        // initData must run before setupView, so that prefilling the EditTexts happens before the
        // watchers are attached and does not mark the form as changed.
        findView();
        initData();
        setupView();
    }

    @Override
    public void findView() {
        mContext = this;

        myinfo_add_text = (TextView) this.findViewById(R.id.myinfo_add_text);
        myinfo_name_text = (EditText) this.findViewById(R.id.myinfo_name_text);
        myinfo_describe_text = (EditText) this.findViewById(R.id.myinfo_describe_text);
        myinfo_img = (CircleImageView) this.findViewById(R.id.myinfo_img);
        myinfo_sex = (RelativeLayout) this.findViewById(R.id.myinfo_sex);
        myinfo_briday = (RelativeLayout) this.findViewById(R.id.myinfo_briday);
        myinfo_add = (RelativeLayout) this.findViewById(R.id.myinfo_add);
        myinfo_sex_text = (TextView) this.findViewById(R.id.myinfo_sex_text);
        myinfo_briday_text = (TextView) this.findViewById(R.id.myinfo_briday_text);
        saveBtn = (Button) this.findViewById(R.id.save_btn);
    }

    @Override
    public void initData() {
        UserInfoBean userInfoBean = ServerDataManager.getInstance(this).getUserInfoBean();
        if (userInfoBean != null) {
            myinfo_name_text.setText(userInfoBean.getNickName());
            myinfo_describe_text.setText(userInfoBean.getIntro());
            // A sex value of "1" shows male; any other value, including empty, shows female.
            if (!TextUtils.isEmpty(userInfoBean.getSex()) && userInfoBean.getSex().equals("1")) {
                myinfo_sex_text.setText("男");
            } else {
                myinfo_sex_text.setText("女");
            }

            if (!TextUtils.isEmpty(userInfoBean.getBirthday())) {
                myinfo_briday_text.setText(userInfoBean.getBirthday());
            }
            if (!TextUtils.isEmpty(userInfoBean.getAddress())) {
                myinfo_add_text.setText(userInfoBean.getAddress());
            }
            myinfo_img.setPicURL(userInfoBean.getPhoto());
            provinceStr = userInfoBean.getProvince();
            cityStr = userInfoBean.getCity();
        }
    }

    @Override
    public void setupView() {
        loginDialog = new LoginDialog(this);
        mDialogUtil = new DialogUtil(this, mHandler);
        myinfo_img.setOnClickListener(this);
        myinfo_sex.setOnClickListener(this);
        myinfo_briday.setOnClickListener(this);
        myinfo_add.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        myinfo_name_text.setOnClickListener(this);
        myinfo_describe_text.setOnClickListener(this);
        // Keeps the keyboard from opening when the screen appears.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(myinfo_name_text.getWindowToken(), 0);

        myinfo_name_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hasOtherChange = true;
            }
        });
        myinfo_describe_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hasOtherChange = true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Each tap on a row opens a DialogUtil dialog, and the dialogs report back through
        // mHandler rather than returning values.
        switch (view.getId()) {
            case R.id.save_btn:
                saveUserInfo();
                break;
            case R.id.myinfo_img:
                if (mDialogUtil != null)
                    mDialogUtil.showImgDialog();
                break;
            case R.id.myinfo_name_text:
                // Makes the cursor visible once the user taps into the field.
                myinfo_name_text.setCursorVisible(true);
                break;
            case R.id.myinfo_describe_text:
                myinfo_describe_text.setCursorVisible(true);
                break;
            case R.id.myinfo_sex:
                if (mDialogUtil != null)
                    mDialogUtil.showSexDialog();
                break;
            case R.id.myinfo_briday:
                if (mDialogUtil != null)
                    mDialogUtil.showTimepicker();
                break;
            case R.id.myinfo_add:
                if (mDialogUtil != null) {
                    // The city list is always loaded for the first province row, whatever
                    // provinceStr holds, so the province table must have at least one row.
                    DBhelper dBhelper = new DBhelper(this);
                    ArrayList<Area> listProvince = dBhelper.getProvince();
                    ArrayList<Area> listCity = dBhelper.getCity(listProvince.get(0).getCode());
                    mDialogUtil.showAddresspicker(listProvince, provinceStr, listCity, cityStr);
                }
                break;
            default:
                break;
        }
    }

    private void saveUserInfo() {
        // When text fields changed, the avatar step runs only after the profile post succeeds.
        // Otherwise it runs at once, and when nothing changed at all it just shows the done toast
        // and finishes.
        if (hasOtherChange) {
            saveUserOtherInfo(myinfo_name_text.getText().toString().trim(), myinfo_describe_text.getText().toString()
                    .trim(), sexStr, birthdayStr, provinceStr, cityStr);
        } else {
            saveUserAvatar();
        }
    }

    private void saveUserOtherInfo(final String nickname, final String intro, final String sex, final String birthday, final String province,
            final String city) {
        // The nickname arrives trimmed, so a whitespace-only name is also rejected, before the
        // loading dialog appears.
        if (TextUtils.isEmpty(nickname)) {
            Toast.makeText(this, "昵称不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        if (loginDialog != null) {
            if (!loginDialog.isShowing()) {
                loginDialog.show();
            }
        }

        // Only non-empty values are sent, so the server keeps its stored value for any blank
        // field.
        HashMap<String, String> parm = new HashMap<String, String>();
        parm.put("funcNo", "1102006");
        if (!TextUtils.isEmpty(nickname)) {
            parm.put("nick_name", nickname);
        }
        if (!TextUtils.isEmpty(intro)) {
            parm.put("intro", intro);
        }
        if (!TextUtils.isEmpty(sex)) {
            parm.put("sex", sex);
        }
        if (!TextUtils.isEmpty(birthday)) {
            parm.put("birthday", birthday);
        }
        if (!TextUtils.isEmpty(province)) {
            parm.put("province", province);
        }
        if (!TextUtils.isEmpty(city)) {
            parm.put("city", city);
        }

        // The address is sent only when both parts are present, joined without a separator; for
        // example " A" and "B " become "AB".
        if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
            String addressStr = province.trim() + city.trim();
            Log.d("tjq", TAG + "---saveUserOtherInfo---addressStr=" + addressStr);
            parm.put("address", addressStr);
        }
        // On success the loading dialog is left open, because saveUserAvatar either keeps it for
        // the upload or dismisses it itself.
        ServerDataManager.getInstance(this).modifyUserInfo(parm, false, new ServerDataManager.CallBack() {

            @Override
            public void onSucceed() {
                saveUserAvatar();
            }

            @Override
            public void onFailed(String msg) {
                if (loginDialog != null) {
                    if (loginDialog.isShowing()) {
                        loginDialog.dismiss();
                    }
                }
                Toast.makeText(mContext, "修改失败：" + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 
     * 更新头像
     */
    private void saveUserAvatar() {
        // Reached either from saveUserInfo directly or from the profile post's success callback,
        // and in both cases it ends by uploading or by finishing the activity.
        if (hasAvatarChange) {
            if (loginDialog != null) {
                if (!loginDialog.isShowing()) {
                    loginDialog.show();
                }
            }
            updateHeaderImage(bitmap);
        } else {
            if (loginDialog != null) {
                if (loginDialog.isShowing()) {
                    loginDialog.dismiss();
                }
            }
            Toast.makeText(mContext, "修改完成", Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    /**
     * Holds the activity through a WeakReference so that queued messages do not keep a destroyed
     * screen in memory.
     */
    static class MyHandler extends Handler {
        WeakReference<UserInfoActivity> mActivity;

        MyHandler(UserInfoActivity activity) {
            mActivity = new WeakReference<UserInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UserInfoActivity theActivity = mActivity.get();

            switch (msg.what) {

                case PHOTO_REQUEST_GALLERY:
                    theActivity.gallery();
                    break;
                case PHOTO_REQUEST_CAMERA:
                    theActivity.camera();
                    break;
                case SEX_CHOSE:
                    // arg1 is a string resource id for the label shown, and arg2 is the numeric
                    // code later sent as "sex".
                    theActivity.setSexChose(msg.arg1, msg.arg2);
                    break;
                case TIME_CHOSE:
                    theActivity.setTimeChose((String) msg.obj);
                    break;
                case ADDRESS_CHOSE:
                    theActivity.setAddresss((String) msg.obj);
                    break;
            }
        }
    }

    private void setAddresss(String add) {
        // Expects "province|city" with the pipe escaped for the regex; for example "P|C" sets
        // provinceStr to "P", cityStr to "C" and the label to "PC".
        String[] adds = add.split("\\|");
        hasOtherChange = true;
        provinceStr = adds[0];
        cityStr = adds[1];

        myinfo_add_text.setText(adds[0] + adds[1]);
    }

    private void setTimeChose(String date) {
        hasOtherChange = true;
        myinfo_briday_text.setText(date);
        birthdayStr = date;
    }

    private void setSexChose(int sex, int sexNo) {
        hasOtherChange = true;
        sexStr = String.valueOf(sexNo);
        myinfo_sex_text.setText(getResources().getString(sex));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The gallery branch does not check resultCode; a cancelled pick returns null data or no
        // Uri and simply does nothing.
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            // 从相册返回的数据
            if (data != null) {
                // 得到图片的Uri
                Uri uri = data.getData();
                if (uri != null)
                    getPictureFromCamera(uri, 1, 1, 250, 250, PHOTO_REQUEST_CUT);
            }
        } else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
            if (hasSdcard()) {
                tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
                getPictureFromCamera(Uri.fromFile(tempFile), 1, 1, 250, 250, PHOTO_REQUEST_CUT);
            } else {
                ToastUtil.showMsg(this, "未找到存储卡，无法存储照片！");
            }
        } else if (requestCode == PHOTO_REQUEST_CUT) {
            // 从剪切图片返回的数据
            try {
                // Because the crop intent asks for return-data, the bitmap comes back in the
                // "data" extra. A cancelled crop with null data throws here and is caught, leaving
                // the previous avatar and flag unchanged.
                Bitmap cropped = data.getParcelableExtra("data");
                if (cropped != null) {
                    bitmap = cropped;
                    myinfo_img.setImageBitmap(bitmap);
                    hasAvatarChange = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from MyHandler when the image dialog sends PHOTO_REQUEST_GALLERY, and its result is
     * routed to the crop step in onActivityResult.
     */
    public void gallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // 跳转到相册的界面
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    public void camera() {
        // 跳转到调用系统相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可用
        if (hasSdcard()) {
            // Without mounted storage no output file is named, and onActivityResult then shows the
            // no-card toast instead of cropping.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
        }
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    private boolean hasSdcard() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Used for both gallery and camera results, and sends the image to the system crop action.
     */
    public void getPictureFromCamera(Uri uri, int aspectX, int aspectY, int outputX, int outputY, int requestCode) {
        // 裁剪
        Intent intent = new Intent("com.android.camera.action.CROP");
        // 设置类型为图片，
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        // outputX outputY 是裁剪图片的宽高
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        // Asks the cropper to return the bitmap inline instead of writing it to a file, which is
        // what onActivityResult reads.
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", false);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Writes the bitmap as PNG into a "see" folder under the app cache directory and returns the
     * file path for the multipart upload.
     */
    private String saveBitmap(Bitmap b) {
        File f = null;
        try {
            File tmpFile = new File(getCacheDir(), "see");
            if (!tmpFile.exists()) {
                if (!tmpFile.mkdirs()) {

                }
            }
            // The millisecond timestamp gives each save its own file name.
            f = new File(tmpFile, String.valueOf(System.currentTimeMillis()) + ".png");
            if (f.exists())
                f.delete();

            FileOutputStream fos = new FileOutputStream(f);
            b.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f.getPath();
    }

    /**
     * Posts the saved file as the "file" part together with funcNo and client_no fields, with a 15
     * second timeout. The cached user record must be non-null at this point for client_no.
     */
    private void updateHeaderImage(Bitmap b) {
        String path = saveBitmap(b);
        Log.i("tjq", "updateHeaderImage path= " + path);
        HashMap<String, String> parm = new HashMap<String, String>();
        parm.put("funcNo", "1102010");
        parm.put("client_no", ServerDataManager.getInstance(this).getUserInfoBean().getClientNo());

        HashMap<String, FileBody> bitMap = new HashMap<String, FileBody>();
        FileBody bin = new FileBody(new File(path));
        bitMap.put("file", bin);
        HttpService.getInstance()
                .multiPartRequest(ServerDataManager.getInstance(mContext).serverUrl, bitMap, parm, 15 * 1000, 1,
                        new ResponseListener<JSONObject>() {
                            @Override
                            public void onErrorResponse(Exception ex) {
                                if (loginDialog != null) {
                                    if (loginDialog.isShowing()) {
                                        loginDialog.dismiss();
                                    }
                                }
                                Toast.makeText(mContext, "修改失败：网络好像出了点问题，检查下网络吧", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(JSONObject response) {
                                Log.d("tjq", response.toString());
                                // Removes the camera's temporary photo; the PNG in the cache
                                // folder is left in place.
                                if (tempFile != null && tempFile.exists()) {
                                    tempFile.delete();
                                }
                                if (loginDialog != null) {
                                    if (loginDialog.isShowing()) {
                                        loginDialog.dismiss();
                                    }
                                }
                                Toast.makeText(mContext, "修改完成", Toast.LENGTH_SHORT).show();
                                UserInfoActivity.this.finish();
                            }
                        });
    }
}
