/*
 * Builds a post from up to six grid cells of pictures or from one video, adds text with
 * @-mentions, tags and an optional location, and uploads it all in one multipart request. onCreate
 * opens a picker at once, chosen by the "source" extra: local pictures, local video, camera or the
 * glasses album. Each picker result comes back through onActivityResult, which fills
 * picFilePathList, or videoFilePath plus a saved thumbnail. For glasses-album files in "Glass"
 * mode, each file is fetched over HTTP from Constants.ip. Progress arrives through mHand, which
 * chains the downloads and may start the upload once the issue button has already been pressed.
 */
package com.norlara.yiqikan.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.network.http.HttpService;
import com.android.thinkive.framework.util.FileUtil;
import com.android.thinkive.framework.util.ScreenUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.easemob.utils.MessageUtils;
import com.norlara.yiqikan.glass.net.download.DownloadData;
import com.norlara.yiqikan.glass.net.download.GlassDownloadUtils;
import com.norlara.yiqikan.glass.net.download.GlassFileService;
import com.norlara.yiqikan.glass.net.nettyserverclient.Constants;
import com.norlara.yiqikan.glass.net.nettyserverclient.NettyUtils;
import com.norlara.yiqikan.glass.ui.activity.IssueGlassPhotoActivity;
import com.norlara.yiqikan.glass.utils.LogUtil;
import com.norlara.yiqikan.ui.camera.CameraOpenActivity;
import com.norlara.yiqikan.ui.view.LoginDialog;
import com.norlara.yiqikan.ui.view.TagSelectorItem;
import com.norlara.yiqikan.utils.BitmapUtil;
import com.norlara.yiqikan.utils.CommonUtils;
import com.norlara.yiqikan.utils.EmojiParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

public class IssueActivity extends BaseFragmentWBActivity implements View.OnClickListener {

    static final private String TAG = IssueActivity.class.getSimpleName();

    /**
     * Intent extra read in onCreate; its RESOURCE_* value picks which picker
     * selectResourceByLocalOrCamera opens, and an absent extra leaves resource at -1 so no picker
     * opens.
     */
    public static final String RESOURCE_NAME = "source";
    public static final int RESOURCE_LOCAL_PICTURE = 10;
    public static final int RESOURCE_LOCAL_VIDEO = 11;
    public static final int RESOURCE_CAMERA = 12;
    public static final int RESOURCE_GLASS = 13;

    /**
     * TYPE_FILE_* values are stored in fileType, sent as the "file_type" form field, and compared
     * with the camera result's "type" extra; issueContent branches on them.
     */
    public static final int TYPE_FILE_PICTURE = 0;
    public static final int TYPE_FILE_VIDEO = 1;
    /**
     * REQUEST_CODE_* values go to startActivityForResult and are matched again in
     * onActivityResult; a cancel on 17, 18, 19 or 23 with nothing picked closes this screen.
     */
    public static final int REQUEST_CODE_LOCAL_PICTURE = 17;
    public static final int REQUEST_CODE_CAMERA = 18;
    public static final int REQUEST_CODE_LOCAL_VIDEO = 19;
    public static final int REQUEST_CODE_AT = 20;
    public static final int REQUEST_CODE_LOCATION = 21;
    public static final int REQUEST_CODE_TAG = 22;
    public static final int REQUEST_CODE_GLASS = 23;
    /**
     * afterTextChanged cuts the text back to this many characters and shows a toast whenever input
     * grows past it.
     */
    private static final int EDIT_MAX_LENGTH = 200;
    private Context mContext;
    private int resource = -1;
    private ImageView picVideo;
    private GridView picGridView;
    private MyAdapter myAdapter;
    private TextView titleName;
    private TextView locateAddr, tagBtn;
    private Button issueBtn;
    private RelativeLayout curRelativeLayout;
    /**
     * Selected share tile: 0 WeChat, 1 QZone, 2 Weibo, 3 WeChat Moments, -1 none;
     * curRelativeLayout holds the matching tile so its first child can be deselected later.
     */
    private int curShareIndex = -1;
    private LinearLayout tagsContainer;
    private EditText mEditText;
    /**
     * Picture paths in selection order; the grid shows them and issuePicture uploads them as parts
     * file0, file1 and so on.
     */
    private List<String> picFilePathList = new ArrayList<String>();
    /**
     * Tag key to display text, replaced whole by each tag-selector result; if it is empty,
     * buildMultiMap shows a hint and blocks publishing.
     */
    private HashMap<String, String> allTagMap = new HashMap<String, String>();
    /**
     * Starts at 0, which equals TYPE_FILE_PICTURE, so issueContent takes the picture branch until
     * a video result sets it to TYPE_FILE_VIDEO.
     */
    private int fileType;
    private String videoFilePath;
    private String videoThumbnailPath;
    /**
     * Wi-Fi state taken from the launching intent; it is only forwarded to the glasses album
     * activity.
     */
    String currentSsid;
    String currentwifiIp;
    boolean wifiState;
    boolean isDeBug = true;

    // 眼镜相册的多张图片
    private List<DownloadData> downloadList;
    /**
     * downloadNum counts finished picture downloads and is also the index of the next name in
     * downloadPhotoList; downloadCount is the total, so equality means all are done.
     */
    private int downloadNum = 0;
    private int downloadCount = 0;
    /**
     * "Image", "Video" or empty; empty means no glasses-album result has arrived, and onClick then
     * skips the "Glass" publish path.
     */
    private String downloadType = "";
    /**
     * Bare file name of the chosen glasses video; it is appended to larageVideoDir to form the
     * local path.
     */
    private String glassVideoName = "";
    private String larageVideoDir;
    private String smallvideoDir;
    // 眼镜相册传过来的干净名字列表list
    ArrayList<String> glassPhotoList;
    // 需要下载的名字列表list
    private ArrayList<String> downloadPhotoList;
    /**
     * "Local" or "Glass" from the glasses-album result; any other value, including the initial
     * empty string, makes onClick upload directly.
     */
    private String glassfileType = "";
    /**
     * isdownloadComplete is set once the glasses files are on disk; isissueGlass is set when the
     * user presses issue, so a later download completion knows to start the upload.
     */
    private boolean isdownloadComplete = false;
    private boolean isissueGlass = false;
    // 下载
    private GlassDownloadUtils downloadUtil;
    /**
     * URL of the file currently downloading; it also keys the glassFileService records that
     * download() checks and the handler deletes.
     */
    String downloadurl;
    /**
     * Destination directory for testDownload, set by download() to the large-picture or
     * large-video cache directory.
     */
    private File file;
    /**
     * Total byte count of the current download, taken from the handler's what==1 message and used
     * as the denominator for progress.
     */
    private int length;
    private String larageImageDir;
    private String smallImageDir;
    GlassFileService glassFileService;
    private String filename;

    /**
     * Handler given to GlassDownloadUtils: what==1 carries the total length in arg1; what==0
     * carries bytes received so far in arg1, and completion is detected when that equals length.
     */
    private Handler mHand = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    length = msg.arg1;
                    break;
                case 0:

                    // 当前已下载完成的进度
                    float num = (float) msg.arg1 / (float) length;
                    int result = (int) (num * 100);

                    logcat(TAG, downloadurl + "下载进度==" + result);
                    // On completion the stored record for this URL is deleted, so a later
                    // download() of the same name finds the file with no record and treats it as
                    // finished.
                    if (msg.arg1 == length) {
                        glassFileService.delete(downloadurl);
                        logcat(TAG, "下载完成！" + result);
                        if (downloadType.equals("Image")) {
                            downloadNum = downloadNum + 1;
                            logcat(TAG, "downloadNum==" + downloadNum);
                            logcat(TAG, "获取下载到的视频=downloadNum=" + downloadNum + "    downloadCount==" + downloadCount);
                            // With three pictures, after the third finishes downloadNum becomes 3,
                            // equals downloadCount, and the list is rebuilt; before that the name
                            // at index downloadNum is fetched next.
                            if (downloadNum == downloadCount) {
                                notifyFileList();
                                // Reset so a later batch starts counting from zero.
                                downloadNum = 0;

                            } else {
                                String imgpath = downloadPhotoList.get(downloadNum);
                                download(imgpath, downloadType);
                            }
                        } else if (downloadType.equals("Video")) {
                            // Path is formed by string concatenation, the same way download() and
                            // onActivityResult build it, so the checks agree.
                            File videoFile = new File(larageVideoDir + glassVideoName);
                            if (videoFile.exists()) {
                                isdownloadComplete = true;
                                videoFilePath = videoFile.getPath();
                                logcat("", "videoFilePath==" + videoFilePath);
                                // Uploads only if the user already pressed issue; if the network
                                // check fails instead, the progress dialog shown by onClick is
                                // dismissed.
                                if (isissueGlass && isdownloadComplete && checkNetwork()) {
                                    issueContent();
                                } else if (isissueGlass) {
                                    dismissDialog();
                                }
                            } else {
                                logcat("", "videoFilePath==不存在");
                            }
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Length seen by the previous afterTextChanged call; a smaller new length means text was
     * deleted.
     */
    private int editTextlength = 0;
    private LoginDialog loginDialog;

    /**
     * Launching the picker before findView works because the picker's result is delivered through
     * onActivityResult after onCreate has returned and the views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue);

        mContext = IssueActivity.this;
        // These three values are only passed on to the glasses album when RESOURCE_GLASS is
        // chosen.
        wifiState = getIntent().getBooleanExtra("wifiState", false);
        currentSsid = getIntent().getStringExtra("currentSsid");
        currentwifiIp = getIntent().getStringExtra("currentwifiIp");

        //初始文件下载处理
        glassFileService = new GlassFileService(this.mContext);
        downloadList = new ArrayList<DownloadData>();
        resource = getIntent().getIntExtra(RESOURCE_NAME, -1);
        Log.d("tjq", "resource=" + resource);
        selectResourceByLocalOrCamera(); //直接加载界面就打开了相册/相机/眼镜相册

        findView();
        initData();
        setupView();
    }

    @Override public void findView() {
        picVideo = (ImageView) findViewById(R.id.video_pic);
        picGridView = (GridView) findViewById(R.id.pic_gridview);
        titleName = (TextView) findViewById(R.id.name);
        locateAddr = (TextView) findViewById(R.id.locate_addr);
        tagBtn = (TextView) findViewById(R.id.tag_btn);
        issueBtn = (Button) findViewById(R.id.issue_btn);
        tagsContainer = (LinearLayout) findViewById(R.id.ll_tag_container);
        mEditText = (EditText) findViewById(R.id.edit_text);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("tjq", TAG + "--beforeTextChanged--s=" + s);
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override public void afterTextChanged(Editable s) {
                Log.d("tjq", TAG + "--afterTextChanged--s=" + s.toString());
                // Over the limit the text is replaced by its first 200 characters; that setText
                // fires this watcher again with exactly 200 characters, which takes the else
                // branch.
                if (s.length() > EDIT_MAX_LENGTH) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override public void run() {
                            Toast.makeText(mContext, "输入框字符数不超过" + EDIT_MAX_LENGTH, Toast.LENGTH_LONG).show();
                        }
                    });
                    mEditText.setText(mEditText.getText().subSequence(0, EDIT_MAX_LENGTH));
                } else {
                    // On deletion, mentions whose nickname no longer appears in the text are
                    // dropped, e.g. erasing "Tom" removes Tom's client number, so no tag field or
                    // notification is sent for him.
                    if (s.length() < editTextlength) {
                        // An empty box clears every mention at once instead of checking each name.
                        if (TextUtils.isEmpty(s.toString())) {
                            clientNameMap.clear();
                        } else {
                            Iterator<String> iterator = clientNameMap.keySet().iterator();
                            while (iterator.hasNext()) {
                                if (!s.toString().contains(clientNameMap.get(iterator.next()))) {
                                    iterator.remove();
                                }
                            }
                        }
                    }
                    // Recorded only below the limit; the truncating setText above updates it on
                    // the nested call.
                    editTextlength = s.length();
                }
            }

        });
    }

    /**
     * 测试方法单独下载文件
     */
    public void testDownload(String downloadurl) {
        // 下载
        downloadUtil = new GlassDownloadUtils(mHand, IssueActivity.this);
        downloadUtil.setDownloading(false);
        Log.d("css", "downloadurl==" + downloadurl);
        downloadUtil.download(downloadurl, file);
    }

    /**
     * 单独下载文件
     *
     */
    public void download(String downloadname, String filetype) {

        Log.d("css", "下载被选中的视频downloadname==" + downloadname);

        if (filetype.equals("Image")) {
            file = new File(larageImageDir);
            downloadurl = "http://" + Constants.ip + "/data/GlassData/photos/" + downloadname;
        } else if (filetype.equals("Video")) {
            file = new File(larageVideoDir);
            downloadurl = "http://" + Constants.ip + "/data/GlassData/videos/" + downloadname;
        }
        Log.d("css", "下载被选中的视频downloadurl==" + downloadurl);
        File file1 = new File(file, downloadname);
        Log.d("css", "downloadUrl==" + downloadurl + "size():" + glassFileService.getData(downloadurl).size());
        if (file1.exists()) {
            List<DownloadData> list = glassFileService.getData(downloadurl);
            Log.d("css", "downloadUrl==" + downloadurl + "     list.size()" + list.size());
            // No record with an existing file means a finished download, because the handler
            // deletes the record when the last byte arrives.
            if (list.size() == 0) {
                if (downloadType.equals("Image")) {
                    Log.d("css", "图片已经下载完成==" + downloadurl);
                    downloadNum = downloadNum + 1;
                    if (downloadNum == downloadCount) {
                        notifyFileList();
                        downloadNum = 0;
                    } else {
                        download(downloadPhotoList.get(downloadNum), filetype);
                    }
                } else if (downloadType.equals("Video")) {
                    Log.d("css", "视频下载完成22==" + downloadurl);
                    File videoFile = new File(larageVideoDir + glassVideoName);
                    videoFilePath = videoFile.getPath();
                    isdownloadComplete = true;
                }
            } else {
                // A record still exists, so the file is partial and is fetched again through
                // testDownload.
                testDownload(downloadurl);
            }
        } else {
            testDownload(downloadurl);
        }
    }

    @Override public void setupView() {
        // The adapter reads picFilePathList directly, so later changes only need
        // notifyDataSetChanged.
        myAdapter = new MyAdapter(this);
        picGridView.setAdapter(myAdapter);

        findViewById(R.id.at_btn).setOnClickListener(this);
        findViewById(R.id.locate_ll).setOnClickListener(this);
        tagBtn.setOnClickListener(this);
        issueBtn.setOnClickListener(this);
    }

    /**
     * Cache directories are resolved here and used later by download(), notifyFileList and the
     * glasses branch of onActivityResult.
     */
    @Override public void initData() {
        loginDialog = new LoginDialog(this);

        larageImageDir = NettyUtils.getLaragePicCacheDir(mContext);
        smallImageDir = NettyUtils.getSmallPicCacheDir(mContext);
        // 视频的缓存目录
        larageVideoDir = NettyUtils.getLaragevideoCacheDir(mContext);
        smallvideoDir = NettyUtils.getSmallvideoCacheDir(mContext);
    }

    /**
     * Dismisses the progress dialog so it is not left showing over a destroyed activity.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        logcat("css", "IssueActivbity   Destroy");
        dismissDialog();
    }

    @Override protected void onRestart() {
        super.onRestart();
    }

    private void dismissDialog() {
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
    }

    /**
     * The issue button has three paths. "Local" results and the other sources upload at once. A
     * "Glass" result is first checked through buildMultiMap, which shows the tag hint and returns
     * null when no tag is set. It then shows the dialog and either uploads now or waits for the
     * handler or notifyFileList to call issueContent once the download ends.
     */
    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.issue_btn:
                // 发布
                isissueGlass = true;
                logcat("", "glassfileType==" + glassfileType);
                if (glassfileType.equals("Local")) {
                    logcat("", "Local==issueContent()");
                    if (checkNetwork()) {
                        issueContent();
                    }
                } else if (glassfileType.equals("Glass")) {
                    if (!TextUtils.isEmpty(downloadType)) {
                        HashMap<String, String> map = buildMultiMap();
                        if (map == null || map.size() <= 0) {
                            // Cleared so a download that finishes later does not start an upload
                            // that failed the form check.
                            isissueGlass = false;
                        } else {
                            loginDialog.show();
                            logcat("", "isdownloadComplete==" + isdownloadComplete);
                            if (isdownloadComplete) {
                                logcat("", "checkNetwork()==" + checkNetwork());
                                logcat("", "Glass==issueContent()");

                                if (checkNetwork()) {
                                    issueContent();
                                } else {
                                    dismissDialog();
                                }
                            }
                        }
                    }
                } else {
                    logcat("", "tjq==issueContent()");
                    if (checkNetwork()) {
                        issueContent();
                    }
                }

                break;
            case R.id.at_btn:
                setIssueMessage(REQUEST_CODE_AT);
                break;
            case R.id.locate_ll:
                setIssueMessage(REQUEST_CODE_LOCATION);
                break;
            case R.id.tag_btn:
                startTagSelectorActivity();
                break;
            // Each share tile maps to the index that setShareContent turns into a platform.
            case R.id.iusse_share_weixin_rl:
                selectShareRelativeLayout(0, view);
                break;
            case R.id.iusse_share_qzone_rl:
                selectShareRelativeLayout(1, view);
                break;
            case R.id.iusse_share_weibo_rl:
                selectShareRelativeLayout(2, view);
                break;
            case R.id.iusse_share_friends_rl:
                selectShareRelativeLayout(3, view);
                break;
        }
    }

    /**
     * The request code also picks the target activity, and the same code comes back in
     * onActivityResult.
     */
    private void setIssueMessage(int type) {
        Intent intent = new Intent();
        if (type == REQUEST_CODE_AT)
            intent.setClass(this, AtSelectorActivity.class);
        else if (type == REQUEST_CODE_LOCATION)
            intent.setClass(this, BaiduMapActivity.class);

        startActivityForResult(intent, type);
    }

    /**
     * Current tags go out as two parallel lists so the selector can show them as chosen; its
     * result comes back to addTag2Container.
     */
    private void startTagSelectorActivity() {
        Intent intent = new Intent(this, TagSelectorActivity.class);
        ArrayList<String> tagKeyList = new ArrayList<String>();
        ArrayList<String> tagValueList = new ArrayList<String>();
        for (Map.Entry<String, String> entry : allTagMap.entrySet()) {
            tagKeyList.add(entry.getKey().toString());
            tagValueList.add(entry.getValue().toString());
        }
        intent.putStringArrayListExtra("tags_key", tagKeyList);
        intent.putStringArrayListExtra("tags_value", tagValueList);
        startActivityForResult(intent, REQUEST_CODE_TAG);
    }

    /**
     * A second tap on the selected tile clears the choice; a tap on another tile moves it. The
     * tile's first child carries the selected state.
     */
    private void selectShareRelativeLayout(int index, View view) {
        if (curRelativeLayout != null) {
            curRelativeLayout.getChildAt(0).setSelected(false);
        }
        if (curShareIndex == index) {
            curRelativeLayout = null;
            curShareIndex = -1;
        } else {
            curShareIndex = index;
            RelativeLayout relativeLayout = (RelativeLayout) view;
            relativeLayout.getChildAt(0).setSelected(true);
            curRelativeLayout = relativeLayout;
        }
    }

    public class ViewHolder {
        TextView addPicText;
        RelativeLayout showPicRL;
        RelativeLayout rlDel;
        ImageView pic;
    }

    /**
     * Cells are the pictures plus one trailing "add" cell, capped at six, e.g. two pictures give
     * three cells and six or more give exactly six with no add cell.
     */
    class MyAdapter extends BaseAdapter {
        LayoutInflater inflater;

        MyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override public int getCount() {
            if (picFilePathList.size() < 6) {
                return picFilePathList.size() + 1;
            }
            return 6;
        }

        /**
         * getView indexes picFilePathList directly, so these placeholders are not used by the grid
         * code shown.
         */
        @Override public Object getItem(int i) {
            return null;
        }

        @Override public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.iusse_pic_gridview_item, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.addPicText = (TextView) convertView.findViewById(R.id.add_pic_text);
                viewHolder.showPicRL = (RelativeLayout) convertView.findViewById(R.id.show_pic_rl);
                viewHolder.pic = (ImageView) convertView.findViewById(R.id.pic_item);
                viewHolder.rlDel = (RelativeLayout) convertView.findViewById(R.id.delete_pic);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // A picture cell shows its thumbnail, the cell right after the last picture becomes
            // the add button, and any later cell hides both.
            if (position < picFilePathList.size()) {
                viewHolder.pic.setImageBitmap(getDiskBitmap(picFilePathList.get(position)));
                viewHolder.showPicRL.setVisibility(View.VISIBLE);
                viewHolder.addPicText.setVisibility(View.GONE);
            } else if (position == picFilePathList.size()) {
                viewHolder.showPicRL.setVisibility(View.GONE);
                viewHolder.addPicText.setVisibility(View.VISIBLE);
            } else if (position > picFilePathList.size()) {
                viewHolder.showPicRL.setVisibility(View.GONE);
                viewHolder.addPicText.setVisibility(View.GONE);
            }

            // Listeners are reset on every bind because recycled views would otherwise keep the
            // position of the cell they were created for.
            viewHolder.addPicText.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // The add cell reopens the same picker that onCreate opened, chosen by
                    // resource.
                    selectResourceByLocalOrCamera();
                }
            });
            viewHolder.rlDel.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // Removes the picture at this cell's position and redraws the grid, which
                    // shifts later pictures down by one.
                    picFilePathList.remove(position);
                    myAdapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }

    /**
     * The tag argument is ignored; every message goes to LogUtil under one fixed tag.
     */
    public void logcat(String tag, String content) {
        LogUtil.d("css_IssueActivity", content);
    }

    /**
     * Rebuilds picFilePathList from glassPhotoList, keeping only names whose large file now
     * exists, in the original selection order. It then marks the download complete and uploads if
     * the issue button was already pressed.
     */
    public void notifyFileList() { // 在下载界面下载完后更新文件列表

        logcat("", "传过来的大图路径3333 picFilePathList==" + picFilePathList.size());
        picFilePathList.clear();
        for (String picName : glassPhotoList) {
            logcat("", "眼镜相册传递过来的图片路径==" + picName);
            String larageImagePath = larageImageDir + picName;
            String smallImagePath = smallImageDir + picName;
            File larageFile = new File(larageImagePath);
            if (larageFile.exists()) {
                picFilePathList.add(larageFile.getPath());
                logcat("", "下载完成更新之后的眼镜相册传递过来的图片路径==" + picName);
            } else {
                downloadPhotoList.add(picName);
                File smallFile = new File(smallImagePath);
                if (larageFile.exists()) {
                    picFilePathList.add(larageFile.getPath());
                }
            }
        }
        logcat("", "传过来的大图路径4444 picFilePathList==" + picFilePathList.size());
        myAdapter.notifyDataSetChanged();

        // Set regardless of how many large files were found, so publishing proceeds with whatever
        // the list now holds.
        isdownloadComplete = true;
        logcat("", "下载完成更新之后的眼镜issueContent()" + isdownloadComplete);
        if (isissueGlass && isdownloadComplete && checkNetwork()) {
            issueContent();
        } else if (isissueGlass) {
            dismissDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logcat("", "IssueActivity onActivityResult   resultCode==" + resultCode
                + "     requestCode==" + requestCode + "+videoFilePath+=" + videoFilePath + "+ picFilePathList.size()" + picFilePathList.size());
        // A cancel closes the screen only when nothing has been picked yet; after reopening the
        // picker from the add cell with pictures already chosen, a cancel keeps the screen.
        if (resultCode == Activity.RESULT_CANCELED) { // 取消 在相册未选择任何图片或视频时点返回键，应关闭当前activity
            logcat("css", "resultCode=" + resultCode + " requestCode==" + requestCode + "REQUEST_CODE_GLASS==" + REQUEST_CODE_GLASS);

            if (requestCode == REQUEST_CODE_LOCAL_PICTURE
                    || requestCode == REQUEST_CODE_LOCAL_VIDEO
                    || requestCode == REQUEST_CODE_CAMERA
                    || requestCode == REQUEST_CODE_GLASS) {
                logcat("css", "videoFilePath=" + videoFilePath + " picFilePathList.size()==" + picFilePathList.size());
                if (videoFilePath == null && picFilePathList.size() < 1) {

                    logcat("css", "关闭IssueActivbity");
                    finish();
                }
            }
            return;
        } else if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_GLASS) {

                if (data != null) {
                    String type = data.getStringExtra("type");
                    glassfileType = data.getStringExtra("filetype");
                    logcat("", "眼镜相册传递过来的type==" + type + "glassfileType==" + glassfileType);
                    //类型为video时显示视频缩略图，再下载视频
                    picFilePathList.clear();
                    if (type.equals("picture")) {

                        downloadType = "Image";
                        fileType = TYPE_FILE_PICTURE;
                        ArrayList<String> path_list = data.getStringArrayListExtra("path_list");
                        logcat("", "眼镜相册传递过来的图片个数==" + (path_list == null ? 0 : path_list.size()));
                        // Each name shows its large cached file if present, otherwise its small
                        // one if present. Every name goes into downloadPhotoList either way, and
                        // download() later skips those already complete on disk.
                        if (path_list != null && path_list.size() > 0) {
                            //循环遍历当前要查询的路径文件列表是否存在于大图uri中，若不存在，再存于小图uri中
                            downloadPhotoList = new ArrayList<>();
                            glassPhotoList = new ArrayList<>();
                            glassPhotoList.addAll(path_list);
                            for (String picName : path_list) {
                                logcat("", "眼镜相册传递过来的图片路径==" + picName);
                                String larageImagePath = larageImageDir + picName;
                                String smallImagePath = smallImageDir + picName;
                                File larageFile = new File(larageImagePath);
                                if (larageFile.exists()) {
                                    logcat("", "传过来的大图路径11==" + larageFile.getPath());
                                    picFilePathList.add(larageFile.getPath());
                                    downloadPhotoList.add(picName);
                                } else {
                                    downloadPhotoList.add(picName);
                                    File smallFile = new File(smallImagePath);
                                    if (smallFile.exists()) {
                                        logcat("", "传过来的大图路径22==" + smallFile.getPath());
                                        picFilePathList.add(smallFile.getPath());
                                    }
                                }
                                // Refreshes the grid once per name so cells appear as the list
                                // grows.
                                sendPicture(null);
                            }
                            logcat("", "传过来的大图路径22 picFilePathList==" + picFilePathList.size());
                            // Only "Glass" mode downloads: the first name starts the chain, and
                            // each completion in mHand or a skip in download() moves to the next.
                            if (glassfileType.equals("Glass") && downloadPhotoList.size() > 0) {
                                downloadCount = downloadPhotoList.size();
                                downloadNum = 0;
                                download(downloadPhotoList.get(0), downloadType);
                            }
                        } else {
                            // An empty glasses selection closes the screen.
                            finish();
                        }
                    } else if (type.equals("video")) {
                        downloadType = "Video";
                        fileType = TYPE_FILE_VIDEO;
                        String path = data.getStringExtra("path");
                        glassVideoName = path;
                        logcat("", "传递过来的视频的路径==" + glassVideoName);
                        // Thumbnail name swaps the four-character extension for ".jpg", e.g.
                        // "clip.mp4" becomes "clip.jpg", looked up in smallvideoDir; the video
                        // branch continues only if that file exists.
                        if ((path.endsWith(".3gp")) | path.endsWith(".mp4")) {
                            String videoImageName = path.substring(0, (path.length() - 4));
                            videoImageName = videoImageName + ".jpg";
                            logcat("", "videoImageName的路径==" + videoImageName);
                            File videoImage = new File(smallvideoDir + videoImageName);
                            if (videoImage.exists()) {
                                logcat("", "videoImageName File的路径==" + videoImage.getPath());
                                BitmapFactory.Options op = new BitmapFactory.Options();
                                op.inJustDecodeBounds = true;
                                Bitmap bitmap = BitmapFactory.decodeFile(videoImage.getPath());
                                sendPicVideo(bitmap);
                                // "Local" takes the video from the large cache if it exists;
                                // "Glass" starts a download, and the path is set when it
                                // completes.
                                if (glassfileType.equals("Local")) {
                                    File videoFile = new File(larageVideoDir + glassVideoName);
                                    if (videoFile.exists()) {
                                        videoFilePath = videoFile.getPath();
                                    }
                                } else if (glassfileType.equals("Glass")) {
                                    // 下载此视频
                                    download(glassVideoName, downloadType);

                                }
                            }

                        }
                    }
                }
            } else if (requestCode == REQUEST_CODE_LOCAL_PICTURE) { //本地图片
                // Local pictures are appended to the existing list, unlike glasses results, which
                // replace it.
                if (data != null) {
                    ArrayList<String> path_list = data.getStringArrayListExtra("path_list");
                    for (int i = 0; path_list != null && i < path_list.size(); i++) {
                        logcat("", "手机相册传递过来的图片路径==" + path_list.get(i));
                    }
                    if (path_list != null && path_list.size() > 0) {
                        for (String path : path_list) {
                            picFilePathList.add(path);
                            sendPicture(null);

                        }
                    } else {
                        finish();
                    }
                }

            } else if (requestCode == REQUEST_CODE_LOCAL_VIDEO) { //本地视频
                if (data != null) {
                    Uri selectedImage = data.getData(); //图片和视频的uri
                    sendPicByUri(selectedImage);
                }
            } else if (requestCode == REQUEST_CODE_CAMERA) { //拍摄
                // The camera returns a type and a path; a picture path is listed even if the file
                // is missing, but the grid is refreshed only when it exists.
                int type = data.getIntExtra("type", -1);
                String path = data.getStringExtra("path");
                Log.d("tjq", "REQUEST_CODE_CAMERA  type=" + type + ",path=" + path + ", intent=" + data.toString());
                if (type == TYPE_FILE_PICTURE) {
                    fileType = TYPE_FILE_PICTURE;
                    File pathFile = new File(path);
                    picFilePathList.add(pathFile.getAbsolutePath());

                    if (pathFile.exists()) {
                        sendPicture(pathFile.getAbsolutePath());
                    }
                } else if (type == TYPE_FILE_VIDEO) {
                    fileType = TYPE_FILE_VIDEO;
                    videoFilePath = path;
                    Log.d("tjq", "REQUEST_CODE_CAMERA  filePath=" + path);
                    // A micro-kind thumbnail is made from the video file, and sendPicVideo saves
                    // it for upload as the preview part.
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND); //生成缩略图
                    sendPicVideo(bitmap);
                }
            } else if (requestCode == REQUEST_CODE_AT) {
                addAt2EditText(data.getStringExtra("at_nickname"), data.getStringExtra("at_client_no"));
            } else if (requestCode == REQUEST_CODE_TAG) {
                addTag2Container(data);
            } else if (requestCode == REQUEST_CODE_LOCATION) {
                Log.d("tjq", "---REQUEST_CODE_LOCATION---ADDRESS_NAME=" + data.getStringExtra("address_name"));
                Log.d("tjq", "---REQUEST_CODE_LOCATION---ADDRESS_DETAIL=" + data.getStringExtra("address_detail"));
                // The address is shown only when non-empty; buildMultiMap later reads it back from
                // this TextView.
                String addressDetail = data.getStringExtra("address_detail");
                if (!TextUtils.isEmpty(addressDetail)) {
                    locateAddr.setText(addressDetail);
                    locateAddr.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Client number to nickname text inserted into the box; a second mention of the same client
     * overwrites its entry. It feeds the bitmap spans, the to_client_nos field and the mention
     * notification.
     */
    private HashMap<String, String> clientNameMap = new HashMap<String, String>();

    /**
     * Inserts the nickname at the cursor, then rebuilds every mention span over the whole text.
     */
    private void addAt2EditText(String tmpNameStr, String clientNo) {
        clientNameMap.put(clientNo, tmpNameStr);
        int curIndex = mEditText.getSelectionStart();
        mEditText.getText().insert(curIndex, tmpNameStr);
        setAtImageSpan();
    }

    /**
     * A trailing ASCII or full-width at sign is dropped before spans are built. Each listed
     * nickname's first occurrence is covered by a span that draws it as a bitmap, so the text
     * itself is unchanged. setTextKeepState keeps the cursor and selection.
     */
    private void setAtImageSpan() {
        String editContent = String.valueOf(mEditText.getText());
        if (editContent.endsWith("@") || editContent.endsWith("＠"))
            editContent = editContent.substring(0, editContent.length() - 1);
        final String tmp = editContent;
        SpannableString ss = new SpannableString(tmp);
        for (Map.Entry<String, String> entry : clientNameMap.entrySet()) {
            String name = entry.getValue();
            if (name == null || name.trim().length() <= 0) continue;
            final Bitmap bmp = getNameBitmap(name);
            if (tmp.contains(name) && tmp.indexOf(name) + name.length() <= tmp.length()) {
                ss.setSpan(
                        new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                            @Override public Drawable getDrawable() {
                                BitmapDrawable drawable = new BitmapDrawable(getResources(), bmp);
                                drawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
                                return drawable;
                            }
                        },
                        tmp.indexOf(name),
                        tmp.indexOf(name) +
                                name.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        mEditText.setTextKeepState(ss);
    }

    /**
     * Width comes from measureText and height from the glyph bounds. Drawing at height minus
     * bounds.bottom keeps descenders inside, e.g. top=-30 and bottom=8 give height 38 and a
     * baseline at y=30.
     */
    private Bitmap getNameBitmap(String name) {
        String text = "" + name;
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.blue_text_color));
        paint.setAntiAlias(true);
        paint.setTextSize((int) mEditText.getTextSize());

        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        Log.d("tjq", TAG + "---getNameBitmap----rect.height()=" + rect.height() + ",rect.top=" + rect.top + ",rect.left=" +
                rect.left + ",rect.bottom=" + rect.bottom);

        int width = (int) paint.measureText(text);
        Bitmap bmp = Bitmap.createBitmap(width, rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawText(text, rect.left, rect.height() - rect.bottom, paint);
        return bmp;
    }

    /**
     * 向Tag容器里面动态添加Tag
     */
    private void addTag2Container(Intent intent) {
        allTagMap.clear();
        tagsContainer.removeAllViews();
        ArrayList<String> tagKeyList = intent.getStringArrayListExtra("tags_key");
        ArrayList<String> tagValueList = intent.getStringArrayListExtra("tags_value");
        if (tagKeyList != null && tagKeyList.size() > 0) {
            for (int i = 0; i < tagKeyList.size(); i++) {
                String text = tagValueList.get(i);
                allTagMap.put(tagKeyList.get(i), text);
                if (!TextUtils.isEmpty(text)) {
                    addTextTab(text);
                }
            }
        }
    }

    /**
     * At most five chips are shown; further tags stay in allTagMap and are still submitted.
     */
    private void addTextTab(String title) {
        Log.d("tjq", TAG + "---addTextTab---title=" + title);
        if (tagsContainer.getChildCount() < 5) {
            TagSelectorItem tagSelectorItem = new TagSelectorItem(mContext);
            tagSelectorItem.setTextBackgroundColor(R.drawable.tag_seletor_item_bg_red);
            tagSelectorItem.setTagTextColor(R.color.white);
            tagSelectorItem.setTextViewText(title);
            LinearLayout.LayoutParams defaultTabLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            defaultTabLayoutParams.rightMargin = 20;
            tagsContainer.addView(tagSelectorItem, defaultTabLayoutParams);
        }
    }

    /**
     * The URI string decides the kind: containing "images" means a picture and containing "video"
     * means a video; anything else is ignored.
     */
    private void sendPicByUri(Uri uri) {
        Log.d("tjq", "sendPicByUri:" + uri.toString());
        String selectedImageStr = uri.toString();

        if (selectedImageStr.contains("images")) { //本地相册上传图片
            fileType = TYPE_FILE_PICTURE;
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
            String notFoundText = "找不到图片";
            // With a cursor, the DATA column of the first row gives the file path; a null or
            // literal "null" path shows a toast and stops before the grid refresh.
            if (cursor != null) {
                Log.d("tjq", "Images  cursor != null");
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex); //图片文件路径
                picFilePathList.add(picturePath);
                cursor.close();
                if (picturePath == null || picturePath.equals("null")) {
                    Toast toast = Toast.makeText(IssueActivity.this, notFoundText, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                sendPicture(picturePath);
            } else {
                Log.d("tjq", "Images  cursor == null");
                //直接使用路径包含的文件名，得到文件路径
                File file = new File(uri.getPath());
                if (!file.exists()) {
                    Toast toast = Toast.makeText(IssueActivity.this, notFoundText, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    picFilePathList.add(file.getAbsolutePath());
                    sendPicture(file.getAbsolutePath());
                }
            }
        } else if (selectedImageStr.contains("video")) { //本地视频
            fileType = TYPE_FILE_VIDEO;
            Log.d("tjq", "local  video  uri=" + uri.toString());
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            // Reads the row's _ID and DATA columns; the thumbnail comes from MediaStore by id up
            // to API 8 and from the file path after that.
            if (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                videoFilePath = filePath;
                Log.d("tjq", "local  video  filePath=" + filePath);
                //得到缩略图
                Bitmap bitmap;
                if (Build.VERSION.SDK_INT <= 8) {
                    bitmap = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                } else {
                    bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MICRO_KIND); //生成缩略图
                }
                sendPicVideo(bitmap);
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 根据视频缩略图显示视频
     */
    private void sendPicVideo(Bitmap bitmap) {
        titleName.setText("传视频");
        picGridView.setVisibility(View.GONE);
        picVideo.setVisibility(View.VISIBLE);
        picVideo.setImageBitmap(bitmap);
        videoThumbnailPath = saveBitmap(bitmap);
    }

    /**
     * 直接显示图片
     */
    private void sendPicture(String filePath) {
        Log.d("tjq", "sendPicture filePath=" + filePath);
        titleName.setText("传照片");
        picGridView.setVisibility(View.VISIBLE);
        myAdapter.notifyDataSetChanged();
        picVideo.setVisibility(View.GONE);
    }

    /**
     * 保存bitmap到文件，返回文件路径
     */
    private String saveBitmap(Bitmap b) {
        if (b == null) {
            return null;
        }
        File f = null;
        FileOutputStream fos = null;
        try {
            File cacheDir = new File(Environment.getExternalStorageDirectory(), "see");
            if (!(cacheDir.exists()) && !(cacheDir.mkdirs())) {
                return null;
            }
            f = new File(cacheDir, System.currentTimeMillis() + ".png");
            if (f.exists()) {
                f.delete();
            }

            fos = new FileOutputStream(f);

            if (null != fos) {
                b.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
            }

            return f.getPath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 创建缩略图
     */
    private Bitmap getDiskBitmap(String pathString) {
        Bitmap bitmap = null;
        try {
            File file = new File(pathString);
            if (file.exists()) {
                bitmap = BitmapUtil.getBitmapFromFile(file, 191, 143);
            }
        } catch (Exception e) {
        }

        return bitmap;
    }

    /**
     * Before API 19 video uses ACTION_GET_CONTENT, otherwise ACTION_PICK, both filtered to video.
     * The camera path needs external storage, and without it only a toast appears and no picker
     * starts. The glasses path forwards the Wi-Fi extras together with intentType "Issue".
     */
    public void selectResourceByLocalOrCamera() {
        if (resource == RESOURCE_LOCAL_PICTURE) { //本地相册
            startActivityForResult(new Intent(IssueActivity.this, PickPicActivity.class),
                    REQUEST_CODE_LOCAL_PICTURE);
        } else if (resource == RESOURCE_LOCAL_VIDEO) { //本地视频
            Intent intent;
            if (Build.VERSION.SDK_INT < 19) {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
            } else {
                intent = new Intent(Intent.ACTION_PICK);
                intent.setType("video/*");
            }
            startActivityForResult(intent, REQUEST_CODE_LOCAL_VIDEO);
        } else if (resource == RESOURCE_CAMERA) { //拍摄
            if (!CommonUtils.isExitsSdcard()) {
                String sdCardMissingText = "SD卡不存在，不能拍照";
                Toast.makeText(getApplicationContext(), sdCardMissingText, Toast.LENGTH_SHORT).show();
            } else {
                Intent cameraIntent = new Intent(IssueActivity.this, CameraOpenActivity.class);
                startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
            }
        } else if (resource == RESOURCE_GLASS) {
            Intent photoIntent = new Intent(mContext, IssueGlassPhotoActivity.class);
            photoIntent.putExtra("intentType", "Issue");
            photoIntent.putExtra("wifiState", wifiState);
            photoIntent.putExtra("currentSsid", currentSsid);
            photoIntent.putExtra("currentwifiIp", currentwifiIp);
            startActivityForResult(photoIntent, REQUEST_CODE_GLASS);
            logcat("", " IssueDialog跳转到我的眼镜相册");
        }
    }

    /**
     * Dispatches on fileType, which was set by the most recent picker result.
     */
    private void issueContent() {
        Log.d("tjq", "issueContent----------- ");
        if (fileType == TYPE_FILE_PICTURE) {
            Log.d("tjq", "issueContent----------- TYPE_FILE_PICTURE");
            issuePicture();
        } else if (fileType == TYPE_FILE_VIDEO) {
            Log.d("tjq", "issueContent----------- TYPE_FILE_VIDEO");
            issueVideo();
        }
    }

    /**
     * Checks the form and that at least one picture exists, shows the dialog, and sends parts
     * file0 to fileN-1 to serverUrl. Success sends the mention notification, shows a toast and
     * closes the screen; failure shows the error and keeps the screen. setShareContent runs as
     * soon as the request is issued, without waiting for the response.
     */
    private void issuePicture() {
        HashMap<String, String> map = buildMultiMap();
        if (map == null || map.size() <= 0)
            return;
        // Message means "please choose pictures to publish".
        if ((picFilePathList != null) && (picFilePathList.size() <= 0)) {
            Toast.makeText(mContext, "请选择发布图片", Toast.LENGTH_SHORT).show();
            return;
        }
        if (loginDialog != null && !loginDialog.isShowing()) {
            loginDialog.show();
        }
        String file_extension = "png";
        if (picFilePathList.size() > 0) {
            file_extension = FileUtil.getFileExtension(picFilePathList.get(0));
        }
        Log.d("css", "file_extension----------- " + file_extension);
        // Overwrites the "png" that buildMultiMap put in, using the first picture's extension for
        // the whole batch.
        map.put("file_extension", file_extension);
        HashMap<String, FileBody> file = new HashMap<>();
        for (int i = 0; i < picFilePathList.size(); i++) {
            Log.d("css", "picFilePathList  path----------- " + picFilePathList.get(i));
            file.put("file" + i, new FileBody(new File(picFilePathList.get(i))));
        }

        HttpService.getInstance().multiPartRequest(ServerDataManager.getInstance(mContext).serverUrl, file, map, 15000000, 1, new ResponseListener<JSONObject>() {
            @Override public void onResponse(JSONObject jsonObject) {
                Log.d("tjq", "issuePicture  " + jsonObject.toString());
                MessageUtils.sendAtNotification(clientNameMap);
                Toast.makeText(mContext, "发布成功", Toast.LENGTH_SHORT).show();
                dismissDialog();
                finish();
            }

            @Override public void onErrorResponse(Exception e) {
                Log.d("tjq", "issuePicture  onErrorResponse " + e.toString());
                Toast.makeText(mContext, "发布出错:" + e.toString(), Toast.LENGTH_SHORT).show();
                dismissDialog();
            }
        });
        Log.d("css", "upload image ----------- ");
        setShareContent(true, 0);
    }

    /**
     * Requires both the video path and the saved thumbnail; the thumbnail goes as "file_review"
     * and the video as "file0". On success the temporary thumbnail is deleted before the screen
     * closes.
     */
    private void issueVideo() {
        HashMap<String, String> map = buildMultiMap();
        if (map == null || map.size() <= 0)
            return;
        logcat("", "issueVideo   videoFilePath==" + videoFilePath);
        if (TextUtils.isEmpty(videoFilePath) || TextUtils.isEmpty(videoThumbnailPath)) {
            Toast.makeText(mContext, "请选择发布视频", Toast.LENGTH_SHORT).show();
            dismissDialog();
            return;
        }
        // Uses loginDialog without a null check; it is created in initData during onCreate.
        if (!loginDialog.isShowing())
            loginDialog.show();
        map.put("file_extension", FileUtil.getFileExtension(videoFilePath));
        HashMap<String, FileBody> file = new HashMap<String, FileBody>();
        file.put("file_review", new FileBody(new File(videoThumbnailPath)));
        file.put("file0", new FileBody(new File(videoFilePath)));
        HttpService.getInstance().multiPartRequest(ServerDataManager.getInstance(mContext).serverUrl, file, map, 15000000, 1, new ResponseListener<JSONObject>() {
            @Override public void onResponse(JSONObject jsonObject) {
                Log.d("tjq", "issueVideo  " + jsonObject.toString());
                Toast.makeText(mContext, "发布成功", Toast.LENGTH_SHORT).show();

                MessageUtils.sendAtNotification(clientNameMap);
                dismissDialog();
                if (videoThumbnailPath != null) {
                    File file = new File(videoThumbnailPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                finish();
            }

            @Override public void onErrorResponse(Exception e) {
                Log.d("tjq", "issueVideo  onErrorResponse" + e.toString());
                Toast.makeText(mContext, "发布出错:" + e.toString(), Toast.LENGTH_SHORT).show();
                dismissDialog();
            }
        });

        Log.d("css", "upload video ----------- ");

    }

    /**
     * Returns null after showing a hint when no tag is chosen. Otherwise it joins tag keys with
     * "|" and tag texts with "#" removed, e.g. {"3":"#sun","7":"#sea"} gives "3|7" and "sun|sea"
     * in HashMap order. Only mentions whose nickname appears in the parsed text are sent. Location
     * is included only when non-empty.
     */
    private HashMap<String, String> buildMultiMap() {

        HashMap<String, String> map;
        String file_tags = "";
        String file_tagsInfo = "";
        if (allTagMap.entrySet().size() <= 0) {
            showPopUp(tagBtn, "选个标签，让大家更容易发现你", (int) ScreenUtil.dpToPx(this, 200), (int) ScreenUtil.dpToPx(this, 20));
            return null;
        }
        // Keys and texts come from one pass, so their positions line up unless a text is empty and
        // skipped.
        for (Iterator<Map.Entry<String, String>> it = allTagMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            if (TextUtils.isEmpty(file_tags))
                file_tags = entry.getKey();
            else
                file_tags = file_tags + "|" + entry.getKey();
            if (TextUtils.isEmpty(file_tagsInfo)) {
                if (!TextUtils.isEmpty(entry.getValue()))
                    file_tagsInfo = entry.getValue().replace("#", "");
            } else {
                if (!TextUtils.isEmpty(entry.getValue()))
                    file_tagsInfo = file_tagsInfo + "|" + entry.getValue().replace("#", "");
            }
        }
        String atClientNo = "";
        String atNickname = "";

        // The text is passed through EmojiParser before it is checked for nicknames and sent as
        // file_info.
        final String editViewStr = EmojiParser.getInstance(mContext).parseEmoji(mEditText.getText().toString());
        if (editViewStr != null) {
            for (Iterator<Map.Entry<String, String>> it = clientNameMap.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> entry = it.next();
                if (editViewStr.contains(entry.getValue())) {
                    if (TextUtils.isEmpty(atClientNo)) atClientNo = entry.getKey();
                    else atClientNo = atClientNo + "|" + entry.getKey();

                    if (TextUtils.isEmpty(atNickname)) atNickname = entry.getValue();
                    else atNickname = atNickname + "|" + entry.getValue();
                }
            }
        }
        Log.d("tjq", TAG + "---atNickname=" + atNickname + ",atClientNo=" + atClientNo + ",editViewStr=" + editViewStr);


        map = new HashMap<>();
        map.put("funcNo", "1102011");
        map.put("client_no", ServerDataManager.getInstance(this).getUserInfoBean().getClientNo());
        map.put("file_type", String.valueOf(fileType));
        map.put("file_info", editViewStr);
        map.put("file_tags", file_tags);
        map.put("file_tagsinfo", file_tagsInfo);
        map.put("to_client_nos", atClientNo);
        map.put("to_client_nick_names", atNickname);
        map.put("file_extension", "png");

        String addrStr = locateAddr.getText().toString().trim();
        if (!TextUtils.isEmpty(addrStr)) {
            map.put("location", addrStr);
        }
        map.put("device", Build.MODEL);
        return map;
    }

    /**
     * Centers a gray popup above v and clamps x to the left edge, e.g. v at x=100 with width 80
     * and a popup 400 wide gives 100+40-200=-60, which becomes 0. A Timer fires after 2000 ms on
     * its own thread and posts the dismiss to the UI thread.
     */
    private void showPopUp(View v, String text, int width, int height) {
        LinearLayout layout = new LinearLayout(this);
        layout.setBackgroundColor(Color.GRAY);
        TextView tv = new TextView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 10;
        lp.rightMargin = 10;
        tv.setLayoutParams(lp);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        layout.addView(tv);
        final PopupWindow popupWindow = new PopupWindow(layout, width, height);
        popupWindow.setFocusable(true);

        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int x = location[0] + v.getWidth() / 2 - popupWindow.getWidth() / 2;
        int y = location[1] - popupWindow.getHeight();
        Log.d("tjq", TAG + "---showPopUp---x=" + x + ",y=" + y);
        if (x < 0) {
            x = 0;
        }
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, x, y);

        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override public void run() {
                timer.cancel();
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        popupWindow.dismiss();
                    }
                });
            }
        };

        timer.schedule(task, 2000);
    }

    /**
     * Acts only for pictures. It takes the bitmap already shown in the first grid cell and sets it
     * as the image for QZone, WeChat, Moments and Sina. It then posts to the one platform chosen
     * by curShareIndex, or to none when the index is -1.
     */
    @Override public void setShareContent(boolean isVideo, int position) {
        if (fileType == TYPE_FILE_PICTURE) {
            if ((picFilePathList == null) || (picFilePathList.size() <= 0)) {
                return;
            }
            ImageView pic = (ImageView) picGridView.getChildAt(0).findViewById(R.id.pic_item);
            Bitmap bitmap = ((BitmapDrawable) pic.getDrawable()).getBitmap();

            // 设置新浪SSO handler
            mController.getConfig().setSsoHandler(new SinaSsoHandler());

            UMImage urlImage = new UMImage(this, bitmap);

            // 设置QQ空间的分享内容
            QZoneShareContent qzone = new QZoneShareContent();
            qzone.setShareContent("share test");
            qzone.setTitle("QZone title");
            qzone.setShareMedia(urlImage);
            mController.setShareMedia(qzone);

            WeiXinShareContent weixinContent = new WeiXinShareContent();
            weixinContent.setTitle("微信");
            weixinContent.setShareMedia(urlImage);
            mController.setShareMedia(weixinContent);


            CircleShareContent circleMedia = new CircleShareContent();
            circleMedia.setTitle("朋友圈");
            circleMedia.setShareMedia(urlImage);
            mController.setShareMedia(circleMedia);

            SinaShareContent sinaContent = new SinaShareContent();
            sinaContent.setShareImage(urlImage);
            mController.setShareMedia(sinaContent);

            if (curShareIndex == 0){
                performShare(SHARE_MEDIA.WEIXIN);
            }
            else if (curShareIndex == 1) {
                performShare(SHARE_MEDIA.QZONE);
            } else if (curShareIndex == 2) {
                performShare(SHARE_MEDIA.SINA);
            }
            else if (curShareIndex == 3){
                performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        }
    }

    /**
     * The result toast shows the platform name followed by success when eCode is 200 and failure
     * otherwise.
     */
    private void performShare(SHARE_MEDIA platform) {
        mController.postShare(mContext, platform, new SocializeListeners.SnsPostListener() {
            @Override public void onStart() {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                String showText = platform.toString();
                if (eCode == 200) {
                    showText += "平台分享成功";
                } else {
                    showText += "平台分享失败";
                }
                Toast.makeText(mContext, showText, Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }
}
