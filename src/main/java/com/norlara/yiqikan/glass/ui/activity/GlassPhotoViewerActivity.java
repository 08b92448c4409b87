/*
 * Shows a full-screen, swipeable pager of photos whose names arrive in the launching intent, and
 * lets the user save, share or delete the photo on screen. Intent names are wrapped into
 * mBitmapTextList, which feeds the pager adapter, and each page change stores the shown name in
 * imageName, which the save, share and delete actions all read. A delete is confirmed through
 * mDialogUtil, which holds mHand; handling code 4 removes the entry from the list and asks imeUtil
 * to delete the file. Tapping the pager toggles the toolbar buttons, and leaving the screen shuts
 * down the shared thread pool and clears the image loader's memory cache.
 */
package com.norlara.yiqikan.glass.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.norlara.yiqikan.App;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.network.ImageLoaderUtil;
import com.norlara.yiqikan.glass.ime.ImeSyncModule;
import com.norlara.yiqikan.glass.model.ImageAndText;
import com.norlara.yiqikan.glass.net.nettyserverclient.Constants;
import com.norlara.yiqikan.glass.net.nettyserverclient.NettyUtils;
import com.norlara.yiqikan.glass.ui.adapter.base.ImageAdapter;
import com.norlara.yiqikan.glass.utils.ImeUtil;
import com.norlara.yiqikan.glass.utils.LogUtil;
import com.norlara.yiqikan.glass.utils.MyDialogUtil;
import com.norlara.yiqikan.glass.utils.ToastUtils;
import com.norlara.yiqikan.ui.activity.BaseFragmentWBActivity;
import com.norlara.yiqikan.ui.view.ShareDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GlassPhotoViewerActivity extends BaseFragmentWBActivity implements View.OnClickListener {
    /**
     * Every logcat call logs under this tag.
     */
    String TAG = "css_GlassPhotoViewerActivity";
    /**
     * Gates logcat output; Log and LogUtil calls made directly are not affected by it.
     */
    boolean isDeBug = true;

    private ViewPager view_pager;
    private LinearLayout leftLayout, rightLayout;
    private TextView positonTv, right, left, center;
    private int index = 0;

    /**
     * Raw photo names from the "bitmapList" extra; initData replaces this list with the intent's
     * list.
     */
    private ArrayList<String> mBitmapList = new ArrayList<String>();
    /**
     * Pager data in display order, shared with the adapter, so removing an entry here and
     * notifying the adapter drops that page.
     */
    private ArrayList<ImageAndText> mBitmapTextList = new ArrayList<ImageAndText>();
    private Context mContext;
    ImageAdapter adapter;

    private static final String STATE_POSITION = "STATE_POSITION";

    /**
     * Index of the page on screen; -1 until read from the intent or a saved state, and updated by
     * onPageSelected.
     */
    int pagerPosition = -1;

    /**
     * Fixed pool of five threads, created in findView and handed to the adapter for background
     * work; shut down on back press or destroy.
     */
    private ExecutorService executorService;
    private ImageButton saveBtn, deleteBtn, shareBtn;
    /**
     * Folder that the save action moves photos into, separate from the cache folder picCacheDir.
     */
    private String picSaveDir;

    private ImeUtil imeUtil;

    private TextView progresstext;
    private ProgressDialog progressDialog;
    /**
     * Text shown by handler message 5 as a percentage; hidden when it is exactly "100.00".
     */
    String progressresult = "";

    private MyDialogUtil mDialogUtil;

    private String fileType;
    /**
     * True while the back and action buttons are visible; starts hidden.
     */
    private boolean isshow = false;
    public static final String PHOTO_INDEX = "PHOTO_INDEX";
    public static final String PHOTO_ISSUE_ITEM = "PHOTO_ISSUE_ITEM";
    /**
     * 得到文件的保存路径
     */
    String picCacheDir;
    /**
     * Name of the photo on screen, used as the file name for save and share and as the delete
     * target; empty until a page is selected.
     */
    String imageName = "";
    ImeSyncModule ime;

    /**
     * Set on every page selection alongside pagerPosition.
     */
    int deletePosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen with no title bar; requestWindowFeature must run before setContentView or
        // the window rejects it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_image_pager);
        mContext = GlassPhotoViewerActivity.this;

        App.getInstance().addActivity(GlassPhotoViewerActivity.this);
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }
        // Views are found before initData and setupView, because setupView binds the adapter to
        // view_pager and needs the list filled by initData.
        findView();
        initData();

        setupView();
    }

    @Override
    protected int initStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    public void findView() {
        mContext = GlassPhotoViewerActivity.this;
        // A new pool each time findView runs; the adapter receives it later in setupView.
        executorService = Executors.newFixedThreadPool(5);
        leftLayout = (LinearLayout) findViewById(R.id.leftLayout);
        leftLayout.setOnClickListener(this);
        rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
        rightLayout.setOnClickListener(this);


        positonTv = (TextView) findViewById(R.id.positonTv);

        left = (TextView) findViewById(R.id.leftTv);
        left.setBackgroundResource(R.mipmap.ic_back_icon);
        //修改返回尺寸
        left.setWidth(15);
        left.setHeight(15);
        left.setPadding(20, 20, 20, 20);
        right = (TextView) findViewById(R.id.rightTv);
        right.setText(R.string.ime_delete);
        right.setTextColor(Color.parseColor("#FFFFFF"));
        right.setVisibility(View.INVISIBLE);

        center = (TextView) findViewById(R.id.centerTv);
        center.setTextColor(Color.parseColor("#FFFFFF"));
        center.setVisibility(View.VISIBLE);

        saveBtn = (ImageButton) findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(this);
        deleteBtn = (ImageButton) findViewById(R.id.deleteBtn);
        deleteBtn.setOnClickListener(this);
        shareBtn = (ImageButton) findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(this);

        view_pager = (ViewPager) findViewById(R.id.pager);
        // Applies the initial hidden state so only the pager shows at first.
        showView(isshow);
        // setupView later sets the activity as the pager's click listener, which replaces this
        // one; both toggle isshow the same way.
        view_pager.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                logcat(TAG, "点击显示" + isshow);
                if (isshow) {
                    isshow = false;
                } else {
                    isshow = true;
                }
                showView(isshow);
            }
        });

    }

    /**
     * Shows or hides the back arrow and the three action buttons together; INVISIBLE keeps their
     * layout space, so the pager does not shift.
     */
    public void showView(boolean isshow) {
        if (isshow) {
            left.setVisibility(View.VISIBLE);
            saveBtn.setVisibility(View.VISIBLE);
            shareBtn.setVisibility(View.VISIBLE);
            deleteBtn.setVisibility(View.VISIBLE);
        } else {
            left.setVisibility(View.INVISIBLE);
            saveBtn.setVisibility(View.INVISIBLE);
            shareBtn.setVisibility(View.INVISIBLE);
            deleteBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void initData() {
        picCacheDir = NettyUtils.getLaragePicCacheDir(mContext);
        picSaveDir = NettyUtils.GLASS_LARAGE_PICTURE;
        //工具类，用于通过ime来删除和同步 图片、音频、视频文件
        imeUtil = new ImeUtil(mContext);
        // The ImeSyncModule is kept from the helper; deletes go through imeUtil itself.
        ime = imeUtil.getIme();
        // The dialog helper gets mHand so that a confirmed delete reaches handleMessage.
        mDialogUtil = new MyDialogUtil(GlassPhotoViewerActivity.this, mHand);
        Intent intent = getIntent();
        pagerPosition = intent.getIntExtra("position", -1);
        fileType = intent.getStringExtra("fileType");
        Log.d(TAG, "pagerPosition=====" + pagerPosition);
        // If the extra is missing, mBitmapList becomes null, nothing is added, and the pager shows
        // no pages.
        mBitmapList = intent.getStringArrayListExtra("bitmapList");
        if (mBitmapList != null && mBitmapList.size() > 0) {
            for (int i = 0; i < mBitmapList.size(); i++) {
                ImageAndText image = new ImageAndText();
                image.setImageUrl(mBitmapList.get(i));
                // Each name becomes one ImageAndText entry marked visible, so page i shows the
                // i-th name.
                image.setShow(true);
                mBitmapTextList.add(image);
            }
        }
    }

    @Override
    public void setupView() {
        adapter = new ImageAdapter(mContext, GlassPhotoViewerActivity.this, executorService, mBitmapTextList);
        view_pager.setAdapter(adapter);
        // The listener is added before setCurrentItem so that moving to a non-zero start page
        // fires onPageSelected, which sets the counter and imageName.
        view_pager.addOnPageChangeListener(new MyListener());
        view_pager.setCurrentItem(pagerPosition);
        // Page 0 is already current, so ViewPager fires no selection callback; the counter and
        // imageName are set here instead, e.g. "1/5" for five photos.
        if (pagerPosition == 0) {
            center.setText((pagerPosition + 1) + "/" + mBitmapTextList.size());
            imageName = mBitmapTextList.get(pagerPosition).getImageUrl();
        }
        view_pager.setOnClickListener(GlassPhotoViewerActivity.this);
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.saveBtn:
                logcat("", "要保存的文件名称是" + imageName);
                // Candidate file in the cache folder, where the adapter stores photos it has
                // loaded over the network.
                File file = new File(picCacheDir + "/" + imageName);
                String imageUrl = "http://" + Constants.ip + "/data/GlassData/photos/" + imageName;
                logcat("", "要保存的文件imageUrl" + imageUrl);
                File newfile = new File(picSaveDir + "/" + imageName);
                //如果已经下载完成
                if (file != null && file.length() > 0 && file.exists()) {
                    // renameTo moves the file, so after a successful save the cached copy is gone
                    // from picCacheDir.
                    boolean isSuccess = file.renameTo(newfile);
                    if (isSuccess) {
                        ToastUtils.showToast(mContext, "保存原文件成功", Toast.LENGTH_LONG);
                    } else {
                        ToastUtils.showToast(mContext, "保存原文件失败", Toast.LENGTH_LONG);
                    }
                } else {
                    //如果没有下载完成，也就是下载完成就已经保存进去了，所以不用管
                    File newfile2 = new File(picSaveDir + "/" + imageName);
                    // A success toast is shown only if the photo is already in the save folder;
                    // otherwise nothing is shown.
                    if (newfile2.exists()) {
                        ToastUtils.showToast(mContext, "保存原文件成功", Toast.LENGTH_LONG);
                    }
                }
                break;
            case R.id.shareBtn:
                logcat("", "分享pagerPosition===" + pagerPosition);
                // BitmapFactory.decodeFile returns null when the cached file is absent or cannot
                // be decoded.
                Bitmap bitmap = BitmapFactory.decodeFile(picCacheDir + "/" + imageName);
                // Share content must be set on mController before the dialog opens, since the
                // dialog's share targets use it.
                setShareImageContent(mContext, bitmap);
                ShareDialog dialog = new ShareDialog(mContext);
                dialog.show();
                break;
            case R.id.deleteBtn:
                if (!TextUtils.isEmpty(imageName)) {
                    Log.i(TAG, "GlassImageDelete确认删除========="+imageName);
                    // Confirmation text formatted with a count of 1 for the single photo on
                    // screen.
                    String title = this.getString(R.string.sure_delete, 1);
                    // Code 4 here matches the case in mHand that performs the delete.
                    mDialogUtil.showExitDeleteDialog(4, title);
                } else {
                    ToastUtils.showToast(GlassPhotoViewerActivity.this, "请选择之后，再执行操作！！！", Toast.LENGTH_LONG);
                }
                break;
            // Reached because setupView set the activity as the pager's click listener.
            case R.id.pager:
                isshow = !isshow;
                showView(isshow);
                break;
            case R.id.leftLayout:
                // The executor is shut down in onDestroy, whereas onBackPressed shuts it down first.
                ImageLoaderUtil.mImageLoader.clearMemoryCache();
                // Unlike onBackPressed, the executor is left running here until onDestroy.
                finish();
                Log.i(TAG, "clearMemoryCache=========");
                break;
            case R.id.rightLayout:
                // Same confirm-then-delete flow as the delete button, started from the right
                // toolbar area.
                if (!TextUtils.isEmpty(imageName)) {
                    Log.i(TAG, "GlassImageDelete确认删除========="+imageName);
                    String title = this.getString(R.string.sure_delete, 1);
                    mDialogUtil.showExitDeleteDialog(4, title);
                } else {
                    ToastUtils.showToast(GlassPhotoViewerActivity.this, "请选择之后，再执行操作！！！", Toast.LENGTH_LONG);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 根据不同的平台设置不同的分享内容</br>
     */
    public void setShareImageContent(Context mContext, Bitmap bitmap) {
        // 图片分享
        UMImage urlImage = new UMImage(mContext, bitmap);

        // Registers the Sina SSO handler so the Sina entry in the share dialog can sign in.
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        // 设置QQ空间分享的内容
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setTitle("一起看app下载地址");
        qzone.setShareContent("一起看app下载地址:http://www.share-app.example/share.html");
        qzone.setShareImage(urlImage);
        qzone.setTargetUrl("http://www.share-app.example/share.html");
        mController.setShareMedia(qzone);

        // 设置微信图片
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareMedia(urlImage);
        mController.setShareMedia(weixinContent);

        // 设置朋友圈分享的内容
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareMedia(urlImage);
        mController.setShareMedia(circleMedia);

        SinaShareContent sinaContent = new SinaShareContent();
        sinaContent.setTitle("一起看");
        sinaContent.setShareImage(urlImage);
        sinaContent.setTargetUrl("http://www.share-app.example/share.html");
        mController.setShareMedia(sinaContent);
    }

    @Override
    public void onBackPressed() {
        // Shutting down lets queued tasks finish but accepts no new ones; the check avoids
        // repeating it.
        if (!executorService.isShutdown()) {
            executorService.shutdown();
        }
        ImageLoaderUtil.mImageLoader.clearMemoryCache();
        // super.onBackPressed is not called; finish closes the screen directly.
        finish();
        Log.d(TAG, "finish()");
    }


    @Override
    public void onResume() {
        super.onResume();
        // Page timing for analytics starts here and ends in onPause, keyed by the class's simple
        // name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy before findView ran; the isShutdown check skips a pool
        // already shut down by onBackPressed.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
        ImageLoaderUtil.mImageLoader.clearMemoryCache();
        Log.d(TAG, "finish()");
    }


    // adapter
    private class MyAdapter extends PagerAdapter {

        /**
         * Holds the caller's list object, so changes made to that list show up here.
         */
        private ArrayList<ImageAndText> mbitmapTextList = new ArrayList<ImageAndText>();
        /**
         * One field shared by all pages; each page reassigns it before using it.
         */
        String picName = "";
        private Context mContext;

        LayoutInflater inflater;
        /**
         * 得到文件的保存路径
         */
        String picCacheDir;

        public MyAdapter(Context context, ArrayList<ImageAndText> bitmapList) {
            mbitmapTextList = bitmapList;
            mContext = context;
            inflater = LayoutInflater.from(mContext);
            picCacheDir = NettyUtils.getLaragePicCacheDir(mContext);
        }


        /**
         * Returns a new empty list on each call.
         */
        public List<View> getListView() {
            return new ArrayList<View>();
        }

        public ImageAndText getPic(int position) {
            // Throws IndexOutOfBoundsException for a position outside the list, e.g. after entries
            // are removed.
            return mbitmapTextList.get(position);
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return mbitmapTextList == null ? 0 : mbitmapTextList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.d("css_test", "position==" + position + "删除Item");
            // The object is the view returned by instantiateItem, so removing it detaches that
            // page.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {


            // Inflated with no parent; the view is attached to the container further down.
            View view1 = inflater.inflate(R.layout.item_pager_image, null);
            ImageView image = (ImageView) view1.findViewById(R.id.image);
            final TextView progresstext = (TextView) view1.findViewById(R.id.progresstext);
            final ProgressBar spinner = (ProgressBar) view1.findViewById(R.id.loading);

            picName = mbitmapTextList.get(position).getImageUrl();
            final File file = new File(picCacheDir + "/" + picName);
            String imageUrl;
            if (file.exists()) {
                imageUrl = "file://" + file.getAbsolutePath();
            } else {
                imageUrl = "http://" + Constants.ip + "/data/GlassData/photos/" + picName;
            }

            LogUtil.d("css_GlassImageActivity", "position==" + position + "iamgeUrl===" + imageUrl);
            // Kept final so the listener callbacks can tell which kind of URI this page loaded.
            final String finalImageUri = imageUrl;
            ImageLoaderUtil.mImageLoader.displayImage(imageUrl, image, ImageLoaderUtil.mGlassPosterDisplayOption, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                    logcat(TAG, "加载完成" + position + "imageUri" + finalImageUri + "\n bitmapsize==" + convertFileSize(getBitmapsize(loadedImage)));
                    spinner.setVisibility(View.INVISIBLE);
                    progresstext.setVisibility(View.INVISIBLE);

                    // Reassigned because another page may have changed the shared picName since
                    // this page was created.
                    picName = mbitmapTextList.get(position).getImageUrl();
                    //如果不是本地缓存就表明是网络地址，然后判断是否存在
                    if (finalImageUri.startsWith("file://")) {

                    } else if (finalImageUri.startsWith("http://")) {
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("css_bitmap", "iamgeUrl=" + finalImageUri);
                                File cacheImageFile = ImageLoaderUtil.mImageLoader.getDiskCache().get(finalImageUri);
                                if (cacheImageFile == null) {
                                    Log.d("css_bitmap", "picName=" + picName + "缓存文件不存在");
                                } else {
                                    if (!cacheImageFile.exists()) {
                                        Log.d("css_bitmap", "position==" + position + "picName=" + picName + "缓存文件不存在");
                                    } else {
                                        Log.d("css_bitmap", finalImageUri + "position==" + position + "picName=" + picName + "缓存文件路径==" + cacheImageFile.getAbsolutePath() + "大小=" + cacheImageFile.length());

                                        File file = new File(picCacheDir + "/" + picName);
                                        LogUtil.d("css_bitmap", "position==" + position + "file==" + file + "file exists()=" + file.exists() + " file.length==" + file.length());
                                        // No local copy yet: move the disk-cache file into place.
                                        if (file == null || !file.exists()) {
                                            cacheImageFile.renameTo(file);
                                            Log.d("css_bitmap", "position==" + position + "picName=" + picName + "新文件路径==" + file.getAbsolutePath() + "大小=" + file.length() + "保存文件成功过");
                                            Log.d("css_bitmap", "position==" + position + "picName=" + picName + "新文件路径==" + file.getAbsolutePath() + "大小=" + file.length());
                                        } else if (file.exists() && file.length() > 0) {
                                            LogUtil.d("css_bitmap", "position==" + position + picName + "文件已经存在了，不需要保存了" + file.getAbsolutePath());
                                        } else {
                                            // Remaining case: the local file exists but is empty,
                                            // so the cache file is moved over it.
                                            cacheImageFile.renameTo(file);
                                            Log.d("css_bitmap", "position==" + position + "picName=" + picName + "新文件路径==" + file.getAbsolutePath() + "大小=" + file.length() + "保存文件成功过");
                                            Log.d("css_bitmap", "position==" + position + "picName=" + picName + "新文件路径==" + file.getAbsolutePath() + "大小=" + file.length());
                                        }
                                    }
                                }
                            }
                        });
                    }
                }

            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    // Whole-number percent, e.g. 512 of 2048 bytes gives round(25.0) = 25, shown
                    // as "25%".
                    long per = Math.round(100.0f * current / total);
                    progresstext.setVisibility(View.VISIBLE);
                    progresstext.setText(per + "%");
                    // At 100% the label hides itself, since the spinner and label are hidden again
                    // on completion.
                    if (per == 100) {
                        progresstext.setVisibility(View.INVISIBLE);
                    }
                }
            });

            // Index 0 places the page first among the container's children; ViewPager lays pages
            // out by position, not child order.
            view.addView(view1, 0);

            return view1;
        }

        /**
         * Bytes held by the bitmap's pixels, e.g. a 1000x800 ARGB_8888 bitmap has 4000-byte rows,
         * giving 4000 * 800 = 3,200,000.
         */
        public long getBitmapsize(Bitmap bitmap) {
            // API 12 (Honeycomb MR1) 及以后
            if (Build.VERSION.SDK_INT >= 12) {
                // getByteCount exists from API 12 on.
                return bitmap.getByteCount();
            }
            // Pre HC-MR1
            return bitmap.getRowBytes() * bitmap.getHeight();
        }

        /**
         * Formats a byte count with binary units and one decimal, e.g. 1536 gives "1.5 KB" and 500
         * gives "500 B".
         */
        public String convertFileSize(long size) {
            long kb = 1024;
            long mb = kb * 1024;
            long gb = mb * 1024;
            if (size >= gb) {
                // The GB branch always keeps one decimal, with no 100 cutoff.
                return String.format("%.1f GB", (float) size / gb);
            } else if (size >= mb) {
                float f = (float) size / mb;
                // Above 100 the decimal is dropped, e.g. 157,286,400 bytes is 150 MB and prints
                // "150 MB", while 5,242,880 prints "5.0 MB".
                return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
            } else if (size >= kb) {
                float f = (float) size / kb;
                return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
            } else
                return String.format("%d B", size);
        }

    }

    private class MyListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageSelected(int position) {
            // Counter is 1-based, e.g. position 2 of five photos shows "3/5".
            center.setText((position + 1) + "/" + mBitmapTextList.size());
            pagerPosition = position;
            deletePosition = position;
            logcat(TAG, "GlassImageDelete=position=" + position);
            // Save, share and delete act on whichever name is stored here.
            imageName = mBitmapTextList.get(position).getImageUrl();

        }
    }


    /**
     * The tag argument is ignored; output always goes to TAG via LogUtil.v when isDeBug is true.
     */
    public void logcat(String tag, String content) {
        if (isDeBug) {
            LogUtil.v(TAG, content);
        }
    }


    /**
     * Handle Message
     */
    private Handler mHand = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The message code chooses the action: 4 deletes the current photo, 5 updates the
            // progress label.
            switch (msg.what) {
                case 4:
                    // With one photo left, the screen is closed; the rest of this case still runs.
                    if (mBitmapTextList.size() == 1) {
                        finish();
                    }
                    // The target is the name at the pager's current item, read before any entries
                    // are removed.
                    ImageAndText data = adapter.getPic(view_pager.getCurrentItem());
                    String deleteimagename = data.getImageUrl();
                    if (mBitmapTextList.size() > 0) {
                        for (int i = 0; i < mBitmapTextList.size(); i++) {
                            String name = mBitmapTextList.get(i).getImageUrl();
                            // Entries are compared by name, so every entry with the deleted
                            // photo's name is a removal target.
                            if (name.equals(deleteimagename)) {
                                mBitmapTextList.remove(i);
                            }
                        }
                        // Tells the pager the list changed so it rebuilds its page count.
                        adapter.notifyDataSetChanged();
                        if (mBitmapTextList.size() > 0) {
                            // After removal the pager's current item now points at a neighbouring
                            // photo, whose name becomes the new delete and save target.
                            imageName = mBitmapTextList.get(view_pager.getCurrentItem()).getImageUrl();
                        }
                        // Counter uses pagerPosition, the index last set by onPageSelected.
                        center.setText((pagerPosition + 1) + "/" + mBitmapTextList.size());
                        logcat(TAG, TAG + "GlassImageDelete执行删除眼镜端相片" + deleteimagename);
                        String[] fileNames = {deleteimagename};
                        // A single-element array with the type "Image" asks imeUtil to delete that
                        // photo.
                        imeUtil.delete(fileNames, "Image");
                    }
                    break;
                case 5:
                    if (!TextUtils.isEmpty(progressresult)) {
                        progresstext.setVisibility(View.VISIBLE);
                        // Hidden once the text is exactly "100.00"; any other value stays visible
                        // with a percent sign.
                        if (progressresult.equals("100.00")) {
                            progresstext.setVisibility(View.INVISIBLE);
                        }
                        progresstext.setText(progressresult + "%");
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
