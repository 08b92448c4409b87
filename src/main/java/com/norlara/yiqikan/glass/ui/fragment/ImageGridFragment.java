/*
 * Shows the photos held on the glasses, or a locally saved list of image names, in a
 * pull-to-refresh grid, and lets the user select items to delete or download. Local names are read
 * on a background thread by setadapter. onResume and pull-down then fetch the glasses' file list
 * over HTTP with Volley, unless the local list was installed. Every list change goes through
 * mHand's MSG_UPDATE_BITMAP, which copies mBitmapList into the adapter's list and rebuilds the
 * name list used to open the viewer. Downloads run one file at a time: download starts a file, and
 * the handler's case 0 starts the next from selectList until downloadNum reaches downloadCount.
 */
package com.norlara.yiqikan.glass.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.glass.model.BitmapData;
import com.norlara.yiqikan.glass.model.PhotoData;
import com.norlara.yiqikan.glass.net.download.DownloadData;
import com.norlara.yiqikan.glass.net.download.GlassDownloadUtils;
import com.norlara.yiqikan.glass.net.download.GlassFileService;
import com.norlara.yiqikan.glass.net.nettyserverclient.Constants;
import com.norlara.yiqikan.glass.net.nettyserverclient.NettyUtils;
import com.norlara.yiqikan.glass.ui.activity.GlassPhotoActivity;
import com.norlara.yiqikan.glass.ui.activity.GlassPhotoViewerActivity;
import com.norlara.yiqikan.glass.ui.activity.OnImageUIChangeListener;
import com.norlara.yiqikan.glass.ui.adapter.GlassPhotoFragmentAdapter;
import com.norlara.yiqikan.glass.ui.view.MyDialog2;
import com.norlara.yiqikan.glass.ui.view.pulltorefresh.PullToRefreshBase;
import com.norlara.yiqikan.glass.ui.view.pulltorefresh.PullToRefreshGridView;
import com.norlara.yiqikan.glass.utils.GlassUtils;
import com.norlara.yiqikan.glass.utils.ImeUtil;
import com.norlara.yiqikan.glass.utils.LogUtil;
import com.norlara.yiqikan.glass.utils.MyDialogUtil;
import com.norlara.yiqikan.glass.utils.ToastUtils;
import com.norlara.yiqikan.glass.utils.VolleyUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 眼镜端端图片浏览
 */
public class ImageGridFragment extends AbsListViewBaseFragment implements View.OnClickListener, OnImageUIChangeListener {
    /**
     * Made visible with the no-image text when a fetch returns no photos, or a delete leaves the
     * grid empty.
     */
    private TextView progresstext;
    GlassFileService glassFileService;
    private LinearLayout deleteLayout, downloadLayout;
    private VolleyUtil volleyUtil;
    /**
     * Counts failed list requests for the life of the fragment; onErrorResponse stops retrying
     * once it reaches 4.
     */
    private int volleyErrorCount;
    private Context mContext;
    private GlassDownloadUtils downloadUtil;
    private PullToRefreshGridView mPullRefreshGridView;
    private GlassPhotoFragmentAdapter mMyAdapter;
    private ExecutorService executorService;
    RelativeLayout photoEditLayout;
    private ArrayList<BitmapData> selectList;
    private MyDialogUtil mDialogUtil;
    /**
     * Size of selectList after getselectList; onClick uses it to decide between acting and showing
     * the no-selection toast.
     */
    private int selectedCount;
    /**
     * Set whenever the grid is redrawn after an edit, delete, download or select-all; onKeyDown
     * uses it to decide whether back hides the checkboxes or finishes the activity.
     */
    private boolean mFlag;
    private File file;
    private String TAG = "css_ImageGridFragment";
    /**
     * Kept apart from the handler's other codes, 0 to 5, so the list refresh never runs a progress
     * or delete branch.
     */
    private final int MSG_UPDATE_BITMAP = 10;
    private String filename;
    private List<DownloadData> downloadList;
    /**
     * Number of files selected for the current download batch; the batch ends when downloadNum
     * equals it.
     */
    private int downloadCount;
    List<PhotoData> photolist, photourlList;
    /**
     * URL of the file being downloaded; case 0 of mHand deletes its record by this value, so it
     * must still name the same file when that download completes.
     */
    String downloadurl;
    boolean isDeBug = true;
    //缩略图列表
    private List<BitmapData> mBitmapList = new ArrayList<>(), mBitmapList2 = new ArrayList<>();
    ProgressBar photoprogressbar;
    ImeUtil imeUtil;
    /**
     * Total length of the current download, set by handler case 1; case 0 divides by it and
     * compares against it to detect completion.
     */
    private int length;
    RequestQueue queue;
    /**
     * Picture names in the same order as the grid, rebuilt on each MSG_UPDATE_BITMAP, so an item
     * position can be used directly as an index here.
     */
    private ArrayList<String> mBitmapNameList = new ArrayList<>();
    /**
     * Index into selectList of the file being downloaded, and the count shown in the progress
     * dialog; reset to 0 when a batch finishes or the mode changes.
     */
    private int downloadNum;
    // 0 点击了编辑 , 1 点击了取消
    private int isEdit = -1;
    /**
     * Empty until a list is loaded, then "Local" for names read from the device or "Glass" for
     * names fetched from the glasses; it is passed to the viewer and stops onResume from
     * refetching.
     */
    private String fileType = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.glass_photo_fragment2, container, false);
        mContext = getActivity();
        initView(rootView);
        return rootView;
    }

    /**
     * Builds the helpers and views, then calls setadapter. That call must come after listView and
     * photoprogressbar are assigned, because it sets the adapter on one and hides the other.
     */
    private void initView(View rootView) {
        // The pool is handed to the adapter, so at most five thumbnail tasks run at once. A task
        // the adapter offers after onDestroyView shut the pool down is dropped, not thrown.
        executorService = new ThreadPoolExecutor(5, 5, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.DiscardPolicy());
        volleyUtil = new VolleyUtil(getActivity());
        imeUtil = new ImeUtil(getActivity());
        glassFileService = new GlassFileService(getActivity());
        downloadList = new ArrayList<>();
        file = new File(NettyUtils.GLASS_LARAGE_PICTURE);
        // The dialog helper is given mHand; onClick later passes it code 4, the code whose handler
        // case runs deleteGlassPhoto.
        mDialogUtil = new MyDialogUtil(getActivity(), mHand);
        // Handler case 2 sets the bar's progress to arg1, which is 0 for an empty message.
        mHand.sendEmptyMessageDelayed(2, 1000);
        mPullRefreshGridView = (PullToRefreshGridView) rootView.findViewById(R.id.glassPhotoGridView);
        // listView is the field the base fragment holds; here it is the grid inside the
        // pull-to-refresh wrapper.
        listView = mPullRefreshGridView.getRefreshableView();
        progresstext = (TextView) rootView.findViewById(R.id.progresstext);
        photoEditLayout = (RelativeLayout) rootView.findViewById(R.id.photoEditLayout);
        photoEditLayout.setVisibility(View.INVISIBLE);
        deleteLayout = (LinearLayout) rootView.findViewById(R.id.deleteLayout);
        deleteLayout.setOnClickListener(this);
        downloadLayout = (LinearLayout) rootView.findViewById(R.id.downloadLayout);
        downloadLayout.setOnClickListener(this);
        photoprogressbar = (ProgressBar) rootView.findViewById(R.id.photoProgressbar);
        photoprogressbar.setVisibility(View.VISIBLE);
        setadapter();
//      下拉刷新重新获取眼镜端图片列表
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                progresstext.setVisibility(View.INVISIBLE);
                // Without an IP there is nothing to fetch, so the refresh is ended at once;
                // otherwise the spinner would stay up with no request to finish it.
                if (!TextUtils.isEmpty(Constants.ip)) {
                    getData();
                } else {
                    mPullRefreshGridView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

            }
        });
        ((GridView) listView).setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //打开大图浏览界面
                logcat(TAG, "点击的图片的名称是==" + mBitmapNameList.get(position));

                Intent intent = new Intent();
                logcat(TAG, "进入到获取大图的界面");
                intent.setClass(getActivity(), GlassPhotoViewerActivity.class);
                // The whole name list and the tapped position are sent, so the viewer can start at
                // that picture and move to its neighbours.
                intent.putStringArrayListExtra("bitmapList", mBitmapNameList);
                intent.putExtra("position", position);
                intent.putExtra("fileType", fileType);
                startActivityForResult(intent, 1);
            }


        });

    }

    /**
     * Creates a fresh downloader wired to mHand for each file; its progress and length messages
     * drive handler cases 0 and 1, which advance the batch.
     */
    public void testDownload(String downloadurl) {
        downloadUtil = new GlassDownloadUtils(mHand, getActivity());
        downloadUtil.setDownloading(false);

        Log.d(TAG, "downloadurl==" + downloadurl);
        downloadUtil.download(downloadurl, file);
    }

    /**
     * Starts or skips one file of the batch. A local copy with no stored record for its URL counts
     * as already downloaded. Handler case 0 deletes the record once a download reaches its full
     * length, so a remaining record marks an unfinished file that is fetched again.
     */
    public void download(String downloadname) {
        Log.d(TAG, "下载被选中的视频downloadname==" + downloadname);
        downloadurl = "http://" + Constants.ip + "/data/GlassData/photos/" + downloadname;
        Log.d(TAG, "下载被选中的视频downloadurl==" + downloadurl);
        File testFile = new File(file, downloadname);
        if (testFile.exists()) {
            List<DownloadData> list1 = glassFileService.getData(downloadurl);
            // With 3 files selected and the first already present, downloadNum becomes 1 and the
            // method calls itself for selectList.get(1). Each already-present file adds one level
            // of recursion.
            if (list1.size() == 0) {
                Log.d(TAG, "数据库不存在imageurl,文件已存在，下载下一个");
                Log.d(TAG, "downloadNum==" + downloadNum + "  downloadCount==" + downloadCount);
                if (myDialog != null) {
                    downloadNum = downloadNum + 1;
                }
                myDialog.setprogress(downloadNum + "");
                if (downloadNum == downloadCount) {
                    myDialog.dismiss();
                    downloadNum = 0;
                } else {
                    download(selectList.get(downloadNum).getPicName());
                }
            } else {
                Log.d(TAG, "数据库存在imageurl,下载完整文件");
                testDownload(downloadurl);
            }

        } else {
            // No local file, so any leftover record for this URL is removed before a fresh
            // download.
            glassFileService.delete(downloadurl);
            Log.d(TAG, "image文件不存在，下载新文件" + downloadurl);
            testDownload(downloadurl);
        }
    }

    /**
     * volleyGet2 builds its request off the main thread; Volley then delivers the response and
     * error callbacks on the main thread, where they touch the views.
     */
    public void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                volleyGet2();
            }
        }).start();

    }

    /**
     * Gives the adapter an empty list and the thumbnail pool, then loads locally saved image names
     * on a worker thread. Each entry starts unselected and without a checkbox.
     */
    public void setadapter() {
        mBitmapList = new ArrayList<BitmapData>();
        mMyAdapter = new GlassPhotoFragmentAdapter(getActivity(), executorService, mBitmapList);
        ((GridView) listView).setAdapter(mMyAdapter);
        //读取本地缩略图
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<String> commonImages = GlassUtils.readImageNameArray(mContext);
                final List<BitmapData> localList = new ArrayList<BitmapData>();
                if (commonImages != null && commonImages.size() > 0) {
                    for (int i = 0; i < commonImages.size(); i++) {
                        String fileName = commonImages.get(i);
                        BitmapData mBitmapData = new BitmapData();
                        mBitmapData.setIsSelect(false);
                        mBitmapData.setIsShow(false);
                        mBitmapData.setPicBitmap(null);
                        mBitmapData.setPicName(fileName);
                        mBitmapData.setFileType("Local");
                        localList.add(mBitmapData);
                    }
                }
                logcat(TAG, "localList.size()==" + localList.size());
                // mBitmapList and fileType are also read on the main thread, so the result is
                // handed over through mHand rather than assigned from the worker.
                mHand.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty local list leaves fileType unchanged, so onResume still fetches
                        // from the glasses; the refresh message is sent either way to clear the
                        // progress bar.
                        if (localList.size() > 0) {
                            fileType = "Local";
                            mBitmapList = localList;
                        }
                        mHand.sendEmptyMessage(MSG_UPDATE_BITMAP);
                    }
                });

            }
        }.start();
        // Runs right after the worker starts, not after it finishes; MSG_UPDATE_BITMAP hides the
        // bar again later.
        photoprogressbar.setVisibility(View.INVISIBLE);
    }

    /**
     * Requests the glasses' photo listing, rebuilds mBitmapList from it, and on failure retries
     * through getData.
     */
    private void volleyGet2() {
        if (queue == null) {
            // getData calls this on a new thread each time, so the first check is repeated under a
            // lock on the class object before creating the single queue.
            synchronized (getClass()) {
                if (queue == null) {
                    queue = Volley.newRequestQueue(getActivity());
                }
            }
        }
        if (!TextUtils.isEmpty(Constants.ip)) {
            String url = "http://" + Constants.ip + "/cgi-bin/listfiles?photos";
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

                @Override

                public void onResponse(String response) {
                    // Replaces mBitmapList with a fresh list, so entries from an earlier load,
                    // including their selection flags, are dropped.
                    List<PhotoData> dataList = volleyUtil.getPhotoDatalist(response);
                    mBitmapList = new ArrayList<BitmapData>();
                    if (dataList.size() > 0) {
                        fileType = "Glass";
                        for (int i = 0; i < dataList.size(); i++) {
                            logcat(TAG, "photos.name()==" + dataList.get(i).getName());
                            String filename = dataList.get(i).getName();
                            // Skips any name containing ".3gp" or ".mp4" anywhere, so "clip.mp4"
                            // is left out. If every entry is a video, fileType is "Glass" but the
                            // grid is empty and the no-image text shows.
                            if (!(filename.contains(".3gp") | filename.contains(".mp4"))) {
                                BitmapData bitmapdata = new BitmapData();
                                bitmapdata.setPicBitmap(null);
                                bitmapdata.setFileType(fileType);
                                bitmapdata.setPicName(filename);
                                mBitmapList.add(bitmapdata);
                            }
                        }
                    }
                    if (mBitmapList.size() > 0) {
                        progresstext.setVisibility(View.INVISIBLE);
                        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        mHand.sendEmptyMessage(MSG_UPDATE_BITMAP);
                        mPullRefreshGridView.onRefreshComplete();
                    } else {
                        // The refresh message is still sent, so an earlier non-empty grid is
                        // cleared to match the empty result.
                        mHand.sendEmptyMessage(MSG_UPDATE_BITMAP);
                        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        mPullRefreshGridView.onRefreshComplete();
                        progresstext.setVisibility(View.VISIBLE);
                        progresstext.setText(R.string.glass_no_imagedata);
                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e(TAG, "get请求失败" + volleyError.toString());
                    volleyErrorCount = volleyErrorCount + 1;
                    // Failures 1, 2 and 3 start another request through getData; from the fourth
                    // on, only the pull-to-refresh spinner is stopped.
                    if (volleyErrorCount < 4) {
                        getData();
                    } else {
                        mPullRefreshGridView.onRefreshComplete();
                    }

                }
            });
            queue.add(stringRequest);
        } else {
            logcat("", "ImageFragment没有获取到眼镜端的IP地址！！！");
        }

    }

    /**
     * 下载文件对话框
     */
    MyDialog2 myDialog;
    MyDialog2.Dialogcallback dialogcallback = new MyDialog2.Dialogcallback() {

        @Override
        public void dialogdo(String string) {

        }

    };

    /**
     * Creates the download progress dialog. It must run before downloadGlassPhoto, which sets the
     * dialog's maximum and counts finished files into it.
     */
    public void show() {
        myDialog = new MyDialog2(getActivity(), 1);
        myDialog.isCancle(false);
        myDialog.setprogressMax("");
        myDialog.setDialogCallback(dialogcallback);
        myDialog.show();
    }

    /**
     * Removes the selected entries from the grid and the name list, asks imeUtil to delete them on
     * the glasses as type "Image", then leaves edit mode.
     */
    public void deleteGlassPhoto() {
        logcat(TAG, "deleteLayout---------执行删除眼镜端图片的方法---");
        if (selectList.size() > 0) {
            String[] fileNames = new String[selectList.size()];
            for (int i = 0; i < selectList.size(); i++) {
                String imgpath = selectList.get(i).getPicName();
                logcat(TAG, "要删除的文件名称==" + imgpath);
                fileNames[i] = imgpath;
                // Removed by object, which works because selectList holds the same BitmapData
                // instances that getselectList took from the adapter.
                mBitmapList.remove(selectList.get(i));
                // Removes only the first matching name, so duplicate names leave one copy behind.
                mBitmapNameList.remove(selectList.get(i).getPicName());
            }
            imeUtil.delete(fileNames, "Image");
        }

        for (int i = 0; i < mBitmapList.size(); i++) {
            mBitmapList.get(i).setIsShow(false);
            mBitmapList.get(i).setIsSelect(false);
        }
        // mFlag stays set after leaving edit mode, so the next back press only hides checkboxes
        // again instead of finishing.
        mFlag = true;
        mMyAdapter.notifyDataSetChanged(mBitmapList);

        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshGridView.onRefreshComplete();
        photoEditLayout.setVisibility(View.INVISIBLE);
        ((GlassPhotoActivity) getActivity()).setRightText(getResources().getString(R.string.edit));
        downloadNum = 0;
        if (mBitmapList.size() == 0) {
            progresstext.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sets the dialog's total to the number of selected files, starts the first download, then
     * leaves edit mode at once. The rest of the batch is chained from handler case 0.
     */
    public void downloadGlassPhoto() {
        logcat(TAG, "downloadGlassPhoto---------执行下载眼镜端图片的方法---");

        myDialog.setprogressMax(selectList.size() + "");
        downloadCount = selectList.size();
        if (selectList.size() > 0) {
            download(selectList.get(0).getPicName());
        }
        // Clearing the flags does not empty selectList, which handler case 0 still reads for the
        // next file names.
        for (int i = 0; i < mBitmapList.size(); i++) {
            mBitmapList.get(i).setIsShow(false);
            mBitmapList.get(i).setIsSelect(false);
        }
        ((GlassPhotoActivity) getActivity()).setRightText(getResources().getString(R.string.edit));
        mFlag = true;
        mMyAdapter.notifyDataSetChanged(mBitmapList);
        photoEditLayout.setVisibility(View.INVISIBLE);
        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshGridView.onRefreshComplete();
        // download returns before an asynchronous download finishes, so this reset happens before
        // handler case 0 counts any completion.
        downloadNum = 0;


    }

    @Override
    public void onClick(View v) {
        // Each click starts from an empty selection; getselectList then refills it from the
        // adapter's current flags.
        selectList = new ArrayList<>();
        switch (v.getId()) {
            case R.id.deleteLayout:
                getselectList();
                if (selectedCount > 0) {
                    // The count is formatted into the confirmation text; code 4 is the handler
                    // case that performs the delete.
                    String title = getString(R.string.sure_delete, selectedCount);
                    mDialogUtil.showExitDeleteDialog(4, title);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_selected), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.downloadLayout:
                getselectList();
                if (selectedCount > 0) {
                    // show must run first because downloadGlassPhoto uses the dialog it creates.
                    show();
                    downloadGlassPhoto();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_selected), Toast.LENGTH_LONG).show();
                }
                break;

        }
    }

    /**
     * Reads the adapter's own list, which shares BitmapData objects with mBitmapList, so flags set
     * through either list are seen here.
     */
    public void getselectList() {
        List<BitmapData> downlist = mMyAdapter.getList();
        selectList = new ArrayList<>();
        for (int i = 0; i < downlist.size(); i++) {
            BitmapData bitmapdata = downlist.get(i);
            if (bitmapdata.isSelect()) {
                Log.d(TAG, "被选中下载或者删除的文件名称==" + bitmapdata.getPicName());
                selectList.add(bitmapdata);
            }
        }
        selectedCount = selectList.size();

    }

    /**
     * 打印log
     *
     * @param tag
     * @param content
     */
    public void logcat(String tag, String content) {
        // The tag argument is not used; every line is logged under TAG, and only while isDeBug is
        // set.
        if (isDeBug) {
            LogUtil.d(TAG, content);
        }
    }

    /**
     * Runs on the main thread and is the single place where download progress, delete confirmation
     * and list refreshes reach the views.
     */
    private Handler mHand = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //下载进度
                case 0:

                    // With length 2000 and arg1 500, num is 0.25 and result is 25; the result is
                    // only logged.
                    float num = (float) msg.arg1 / (float) length;
                    int result = (int) (100F * num);
                    Log.d(TAG, downloadurl + "下载进度==" + result);

                    // Completion is detected by exact equality with the length from case 1. The
                    // stored record is then deleted, and the next selected file is started or the
                    // batch is closed.
                    if (msg.arg1 == length) {
                        glassFileService.delete(downloadurl);
                        Log.d(TAG, "下载完成！" + result);
                        photoprogressbar.setVisibility(View.INVISIBLE);
                        downloadNum = downloadNum + 1;
                        Log.d(TAG, "downloadNum==" + downloadNum);
                        if (myDialog != null) {
                            myDialog.setprogress(downloadNum + "");
                            Log.i(TAG, "获取下载到的视频=downloadNum=" + downloadNum + "    downloadCount==" + downloadCount);
                            if (downloadNum == downloadCount) {
                                myDialog.dismiss();
                                downloadNum = 0;
                            } else {
                                // downloadNum has already been advanced, so with 3 files and one
                                // finished this starts selectList.get(1).
                                String imgpath = selectList.get(downloadNum).getPicName();
                                download(imgpath);
                            }
                        }
                    }
                    break;
                //接收文件长度
                case 1:
                    // Arrives before progress messages so case 0 has a total to compare against
                    // and the bar has a maximum.
                    length = msg.arg1;
                    photoprogressbar.setMax(length);
                    photoprogressbar.setProgress(0);
                    break;
                //更新进度条
                case 2:
                    photoprogressbar.setProgress(msg.arg1);
                    break;
                //删除眼镜端照片
                case 4:
                    logcat(TAG, "执行删除眼镜端相片");
                    deleteGlassPhoto();

                    break;
                case 5:
                    photoprogressbar.setVisibility(View.INVISIBLE);
                    break;
                case MSG_UPDATE_BITMAP:
                    logcat(TAG, "刷新眼镜相册");
                    photoprogressbar.setVisibility(View.GONE);
                    // The adapter keeps mBitmapList2, so its contents are replaced in place from
                    // the latest mBitmapList. The entries are the same objects as in mBitmapList.
                    mBitmapList2.clear();
                    mBitmapList2.addAll(mBitmapList);
                    logcat(TAG, "缩略图列表个数==" + mBitmapList2.size());

                    mMyAdapter.notifyDataSetChanged(mBitmapList2);
                    // Rebuilt right after the adapter update so grid positions and name indexes
                    // stay aligned for onItemClick.
                    mBitmapNameList.clear();
                    for (int i = 0; i < mBitmapList2.size(); i++) {
                        mBitmapNameList.add(mBitmapList2.get(i).getPicName());
                    }

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Refetches from the glasses on each resume unless the local list was installed, which
        // would otherwise be replaced.
        if(!fileType.equals("Local")){
            getData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (executorService != null) {
            // The pool is created per view, so it is shut down with the view. Tasks offered
            // afterwards are discarded by the pool's policy.
            executorService.shutdown();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            queue.stop();
        }
        // Leaving this fragment also closes its hosting activity.
        getActivity().finish();
    }

    /**
     * GlassPhotoActivity生命周期执行到此方法时会回调ImageGridFragment实现的此方法，来实现添加监听器
     * 注册到GlassPhotoActivity 进行管理
     *
     * @param activity
     */
    @Override
    public void onAttach(Activity activity) {
        // Registers this fragment with GlassPhotoActivity, which then calls setImageChangUi and
        // notifyRefreshImage on it.
        Log.i("TAG", "---onAttach");
        ((GlassPhotoActivity) getActivity()).addUiChangeListener(this);
        super.onAttach(activity);
    }

    /**
     * 监听图片显示状态，0 显示checkbox 1 为正常相册模式
     */
    @Override
    public void setImageChangUi(int index) {

        // The toast shows the raw mode index before the grid switches mode.
        ToastUtils.showToast(getActivity(), "imahefragment===index==" + index, 0);
        showChoiceImage(index);

    }

    /**
     * 通知刷新图片列表
     *
     * @param index
     */
    @Override
    public void notifyRefreshImage(int index) {

        // The index is ignored; any refresh request refetches the glasses' list.
        getData();
    }

    /**
     * 显示图片选择列表，刷新列表显示checkbox
     *
     * @param index (0编辑 1取消)
     */
    public void showChoiceImage(int index) {
        // Values other than 0 and 1 only record the index and reset downloadNum; the grid is left
        // as it was.
        isEdit = index;

        downloadNum = 0;
        if (index == 0) {
            logcat(TAG, "点击编辑，刷新列表");
            photoEditLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < mBitmapList.size(); i++) {
                mBitmapList.get(i).setIsShow(true);
                mBitmapList.get(i).setIsSelect(false);
            }
            // Pull-to-refresh is disabled while selecting, so a refetch cannot replace the list
            // under the user's choices.
            mPullRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
            mPullRefreshGridView.onRefreshComplete();
            mFlag = true;
            mMyAdapter.notifyDataSetChanged(mBitmapList);
        } else if (index == 1) {
            logcat(TAG, "点击取消，刷新列表");
            for (int i = 0; i < mBitmapList.size(); i++) {
                mBitmapList.get(i).setIsShow(false);
                mBitmapList.get(i).setIsSelect(false);
            }
            mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            mPullRefreshGridView.onRefreshComplete();
            mFlag = true;
            mMyAdapter.notifyDataSetChanged(mBitmapList);
            photoEditLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Both branches keep the checkboxes visible; isAll only decides whether every item is selected
     * or every item is cleared.
     */
    public void selectallImage(boolean isAll) {
        if (isAll) {
            for (int i = 0; i < mBitmapList.size(); i++) {
                mBitmapList.get(i).setIsShow(true);
                mBitmapList.get(i).setIsSelect(true);
            }
        } else {
            for (int i = 0; i < mBitmapList.size(); i++) {
                mBitmapList.get(i).setIsShow(true);
                mBitmapList.get(i).setIsSelect(false);
            }

        }
        mFlag = true;
        mMyAdapter.notifyDataSetChanged(mBitmapList);
        downloadNum = 0;
    }

    /**
     * Handles only the first back press, not repeats. If mFlag is set, the checkboxes are hidden
     * and edit mode is left without finishing; otherwise the activity finishes.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Only the checkbox visibility is reset here; selection flags are kept until the next
            // edit or select action clears them.
            if (mFlag) {
                for (int i = 0; i < mBitmapList.size(); i++) {
                    mBitmapList.get(i).setIsShow(false);
                }
                mFlag = false;
                photoEditLayout.setVisibility(View.GONE);
                mMyAdapter.notifyDataSetChanged(mBitmapList);
                ((GlassPhotoActivity) getActivity()).setRightText("编辑");
            } else {
                getActivity().finish();
            }
        }
        // Returns true for every key, including keys other than back.
        return true;
    }

}
