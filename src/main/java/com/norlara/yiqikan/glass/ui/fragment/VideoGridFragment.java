/*
 * Shows a grid of video thumbnails, filled either from a locally stored name list or from a list
 * fetched over HTTP from the device at Constants.ip, and lets the user enter an edit mode to
 * select, delete or download videos. A worker thread or a Volley response fills mBitmapList, and
 * MSG_UPDATE_BITMAP on mHand then copies it into mBitmapList2 and hands that to the adapter.
 * Tapping an item opens VideoActivity with the video name and fileType. Downloads run one at a
 * time: download() starts a transfer, handler cases 0 to 2 track its length and progress, and each
 * completion starts the next entry of selectList until downloadCount is reached. The host must be
 * a GlassPhotoActivity, which drives edit mode through setVideoChangUi and refresh through
 * notifyRefreshIVideo.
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
import com.norlara.yiqikan.glass.model.VideoData;
import com.norlara.yiqikan.glass.net.download.DownloadData;
import com.norlara.yiqikan.glass.net.download.GlassDownloadUtils;
import com.norlara.yiqikan.glass.net.download.GlassFileService;
import com.norlara.yiqikan.glass.net.nettyserverclient.Constants;
import com.norlara.yiqikan.glass.net.nettyserverclient.NettyUtils;
import com.norlara.yiqikan.glass.ui.activity.GlassPhotoActivity;
import com.norlara.yiqikan.glass.ui.activity.VideoActivity;
import com.norlara.yiqikan.glass.ui.activity.OnVideoUIChangeListener;
import com.norlara.yiqikan.glass.ui.adapter.GlassVideoFragmentAdapter;
import com.norlara.yiqikan.glass.ui.view.MyDialog2;
import com.norlara.yiqikan.glass.ui.view.pulltorefresh.PullToRefreshBase;
import com.norlara.yiqikan.glass.ui.view.pulltorefresh.PullToRefreshGridView;
import com.norlara.yiqikan.glass.utils.GlassUtils;
import com.norlara.yiqikan.glass.utils.ImeUtil;
import com.norlara.yiqikan.glass.utils.LogUtil;
import com.norlara.yiqikan.glass.utils.MyDialogUtil;
import com.norlara.yiqikan.glass.utils.VolleyUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoGridFragment extends AbsListViewBaseFragment implements View.OnClickListener, OnVideoUIChangeListener {
	private String TAG = "css_VideoGridFragment";
	public static final int INDEX = 1;
	/**
	 * True while edit mode is on; onKeyDown uses it to choose between leaving edit mode and
	 * finishing the activity.
	 */
	private boolean mFlag;
	private GlassVideoFragmentAdapter mMyAdapter;
	private PullToRefreshGridView mPullRefreshGridView;
	private TextView progresstext;
	/**
	 * Value 10 keeps this code apart from the codes 0 to 5 that the handler also handles.
	 */
	private final int MSG_UPDATE_BITMAP = 10;
	/**
	 * Gates logcat(): while false, every logcat call prints nothing.
	 */
	boolean isDeBug = false;
	/**
	 * Working list filled by the local scan or a network response; each network response replaces
	 * it with a new list rather than clearing it.
	 */
	private List<BitmapData> mBitmapList = new ArrayList<BitmapData>();

	private List<BitmapData> mBitmapList2 = new ArrayList<BitmapData>();// 当前显示的缩略图信息列表

	private ArrayList<BitmapData> selectList;// 被选中的视频列表

	private ArrayList<String> mBitmapNameList = new ArrayList<String>();// 用来保存所有图片名称的数组

	RelativeLayout photoEditLayout;
	private LinearLayout deleteLayout;
	private LinearLayout downloadLayout;
	private int selectedCount;// 被选中的视频个数
	/**
	 * Number of finished or skipped downloads in the current batch, which is also the selectList
	 * index of the next one to start.
	 */
	private int downloadNum = 0;
	/**
	 * Counts failed list requests; retries continue only while it is below 4.
	 */
	private int volleyErrorCount;

	ProgressBar photoprogressbar;
	VolleyUtil volleyUtil;

	/**
	 * Total size of the current transfer, set by message 1 and compared with the progress in
	 * message 0.
	 */
	private int length;
	private MyDialogUtil mDialogUtil;
	/**
	 * Becomes "Local" after the local scan finds names and "Glass" after a non-empty network list;
	 * onResume skips the network fetch when it is "Local".
	 */
	private String fileType = "";

	private Context mContext;
	RequestQueue queue;
	ImeUtil imeUtil;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.glass_photo_fragment2, container, false);
		// mContext must be set before initView, because the worker thread started in setadapter
		// reads it.
		mContext = getActivity();
		initView(rootView);
		return rootView;
	}

	/**
	 * 初始化一些控件
	 */
	private void initView(View rootView) {
		volleyUtil = new VolleyUtil(getActivity());
		glassFileService = new GlassFileService(getActivity());
		downloadList = new ArrayList<DownloadData>();
		file = new File(NettyUtils.GLASS_VIDEO);
		imeUtil = new ImeUtil(getActivity());
		mDialogUtil = new MyDialogUtil(getActivity(), mHand);
		// An empty message carries arg1 of 0, so case 2 resets the progress bar to zero one second
		// after the view is built.
		mHand.sendEmptyMessageDelayed(2, 1000);
		mPullRefreshGridView = (PullToRefreshGridView) rootView.findViewById(R.id.glassPhotoGridView);

		// listView comes from AbsListViewBaseFragment and holds the grid inside the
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
		// Besides binding the adapter, this starts the background scan of local video names.
		setadapter();
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// A pull-down hides the "no videos" text and starts a network fetch of the
				// device's video list.
				progresstext.setVisibility(View.INVISIBLE);
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

			}
		});
		logcat(TAG, "连接眼镜端文件服务器111");
		((GridView) listView).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the list the adapter currently shows.
				LogUtil.d(TAG, "点击的图片的名称是==" + mMyAdapter.getList().get(position).getPicName());
				String videoName = mMyAdapter.getList().get(position).getPicName();
				if (videoName.endsWith(".jpg")) {
					// Thumbnail names map back to the video's own name, e.g. "clip.jpg" becomes
					// "clip.mp4" or "clip.3gp"; names without .jpg pass through unchanged.
					videoName = mMyAdapter.getList().get(position).getVideoName();
				}
				Intent intent = new Intent();
				intent.setClass(getActivity(), VideoActivity.class);
				intent.putExtra("videoName", videoName);
				// fileType reflects whichever source loaded last, local or device.
				intent.putExtra("fileType", fileType);
				LogUtil.d(TAG, "进入到获取视频的界面");
				startActivity(intent);

			}
		});

	}

	public void setadapter() {
		// Only manual refreshes are allowed until a network result switches the grid to
		// PULL_FROM_START.
		mPullRefreshGridView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);

		// 眼镜端相册设置adapter
		mBitmapList = new ArrayList<BitmapData>();
		mMyAdapter = new GlassVideoFragmentAdapter(getActivity(), mBitmapList);
		((GridView) listView).setAdapter(mMyAdapter);
		// The adapter keeps the list created above; this new list is filled on the main thread
		// with the worker thread's results and only reaches the adapter through MSG_UPDATE_BITMAP.
		mBitmapList = new ArrayList<BitmapData>();
		// Captures the list as it is now, so the posted runnable fills this list even if a network
		// response later reassigns mBitmapList.
		final List<BitmapData> localTarget = mBitmapList;

		// 手机端相册设置获取数据的adapter
		new Thread() {
			@Override
			public void run() {
				super.run();
				List<String> videoNameList = GlassUtils.readVideoNameArray(mContext);
				final List<BitmapData> localItems = new ArrayList<BitmapData>();

				int count = videoNameList.size();
				// With an empty name list no items are added and fileType keeps its earlier value.
				if (videoNameList != null && count > 0) {
					fileType = "Local";
					for (int i = 0; i < count; i++) {
						String videoname = videoNameList.get(i);
						// The non-short-circuit | evaluates both tests but gives the same result
						// as ||.
						if (videoname.endsWith(".mp4") | videoname.endsWith(".3gp")) {
							// Swaps the extension for the thumbnail name, e.g. "trip.3gp" becomes
							// "trip.jpg", while the video name keeps "trip.3gp".
							videoname = videoname.substring(0, videoname.lastIndexOf(".")) + ".jpg";
							BitmapData bitmapData = new BitmapData();
							bitmapData.setIsSelect(false);
							bitmapData.setIsShow(false);
							bitmapData.setPicBitmap(null);
							bitmapData.setFileType(fileType);
							bitmapData.setPicName(videoname);
							bitmapData.setVideoName(videoNameList.get(i));
							logcat(TAG, "查询到的本地的视频名称是=" + videoname);
							localItems.add(bitmapData);
						}
					}
				}
				logcat(TAG, "mBitmapList.size()==" + localItems.size());
				// Posting to mHand moves the list update and the refresh message onto the main
				// thread, where the handler also reads mBitmapList.
				mHand.post(new Runnable() {
					@Override
					public void run() {
						localTarget.addAll(localItems);
						mHand.sendEmptyMessage(MSG_UPDATE_BITMAP);
					}
				});
			}
		}.start();

		logcat(TAG, "连接眼镜端文件服务器111");
		// The bar is hidden right away, before the scan finishes; MSG_UPDATE_BITMAP later sets it
		// to GONE.
		photoprogressbar.setVisibility(View.INVISIBLE);

		logcat(TAG, "连接眼镜端文件服务器111");
	}

	public void getData() {
		// volleyGet runs on a new thread, but the request itself is asynchronous and Volley
		// delivers its listeners on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				volleyGet();
			}
		}).start();
	}

	/**
	 * 网络请求获取到视频的地址+视频的名字的列表
	 */
	private void volleyGet() {
		if (queue == null) {
			// Locking on the class object lets concurrent getData threads create only one request
			// queue.
			synchronized (getClass()) {
				if (queue == null) {
					queue = Volley.newRequestQueue(getActivity());
				}
			}
		}

		// Without a device address no request is sent and the refresh state is left as it is.
		if (!TextUtils.isEmpty(Constants.ip)) {

			String url = "http://" + Constants.ip + "/cgi-bin/listfiles?videos";
			StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String s) {
					try {
						// The adapter's list is not touched here; the new items reach it only
						// through MSG_UPDATE_BITMAP.
						mBitmapList = new ArrayList<BitmapData>();
						List<VideoData> videodataList = volleyUtil.getVideoDataList(s);
						if (videodataList.size() > 0) {
							fileType = "Glass";

							for (int i = 0; i < videodataList.size(); i++) {
								logcat(TAG, "videos.name()==" + videodataList.get(i).getName());
								String videoName = videodataList.get(i).getName();
								// contains() also matches names where the extension is not last,
								// e.g. "a.mp4.bak" becomes "a.mp4.jpg" because the cut is at the
								// last dot.
								if (videoName.contains(".3gp") | videoName.contains(".mp4")) {
									videoName = videoName.substring(0, videoName.lastIndexOf(".")) + ".jpg";
									BitmapData bitmapdata = new BitmapData();
									bitmapdata.setPicBitmap(null);
									bitmapdata.setPicName(videoName);
									bitmapdata.setVideoName(videodataList.get(i).getName());
									bitmapdata.setFileType(fileType);
									mBitmapList.add(bitmapdata);
								}
							}
						}

						// Both branches send MSG_UPDATE_BITMAP, so an empty result also empties
						// the grid; only the empty branch shows the no-data text.
						if (mBitmapList.size() > 0) {
							progresstext.setVisibility(View.INVISIBLE);
							mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							mHand.sendEmptyMessage(MSG_UPDATE_BITMAP);
							mPullRefreshGridView.onRefreshComplete();
						} else {
							mHand.sendEmptyMessage(MSG_UPDATE_BITMAP);
							mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							mPullRefreshGridView.onRefreshComplete();
							progresstext.setVisibility(View.VISIBLE);
							progresstext.setText(R.string.glass_no_videodata);
						}
					} catch (Exception e) {
						// A parse failure shows the no-data text but sends no update, so the grid
						// keeps its previous items.
						e.printStackTrace();
						mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						mPullRefreshGridView.onRefreshComplete();
						progresstext.setVisibility(View.VISIBLE);
						progresstext.setText(R.string.glass_no_videodata);
					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					Log.i(TAG, "get请求失败" + volleyError.toString());
					// The first three failures each start a new getData; the fourth only ends the
					// refresh indicator.
					volleyErrorCount++;
					if (volleyErrorCount < 4) {
						getData();
					} else {
						mPullRefreshGridView.onRefreshComplete();
					}
				}
			});
			queue.add(request);

		} else {
			logcat("", "VideoFragment没有获取到眼镜端的IP地址！！！");
		}
	}

	MyDialog2 myDialog;
	MyDialog2.Dialogcallback dialogcallback = new MyDialog2.Dialogcallback() {

		@Override
		public void dialogdo(String string) {

		}
	};

	public void show() {
		// The maximum is left blank here and filled in by downloadGlassVideo, so show() must run
		// first.
		myDialog = new MyDialog2(getActivity(), 1);
		myDialog.isCancle(false);
		myDialog.setprogressMax("");
		myDialog.setDialogCallback(dialogcallback);
		myDialog.show();

	}

	/**
	 * 删除眼镜端视频
	 */
	public void deleteGlassVideo() {
		logcat(TAG, "deleteLayout---------执行删除眼镜端视频的方法---");
		// Names in selectList were already rewritten to the video names by getselectList, and removal
		// from mBitmapList matches the same item objects.
		if (selectList.size() > 0) {
			String[] fileNames = new String[selectList.size()];
			for (int i = 0; i < selectList.size(); i++) {
				String imgpath = selectList.get(i).getPicName();
				fileNames[i] = imgpath;
				boolean isremove = mBitmapList.remove(selectList.get(i));
				Log.d("css_delete", isremove + "要删除的文件名称==" + imgpath);
				mBitmapNameList.remove(selectList.get(i).getPicName());
			}
			// Sends the video names to imeUtil's delete under the "Video" category after the local
			// lists are trimmed.
			imeUtil.delete(fileNames, "Video");
		}

		// Every remaining item leaves edit mode with its checkbox hidden and cleared.
		for (int i = 0; i < mBitmapList.size(); i++) {
			Log.d("css_delete", "剩下的的文件名称==" + mBitmapList.get(i).getPicName());

			mBitmapList.get(i).setIsShow(false);
			mBitmapList.get(i).setIsSelect(false);
		}
		mFlag = true;
		mMyAdapter.notifyDataSetChanged(mBitmapList);
		photoEditLayout.setVisibility(View.INVISIBLE);
		mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshGridView.onRefreshComplete();
		((GlassPhotoActivity) getActivity()).setVideoRightText("编辑");
		downloadNum = 0;
		// An empty grid after deletion shows the no-data text again.
		if (mBitmapList.size() == 0) {
			progresstext.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 下载选中的眼镜端视频，并退出编辑模式
	 */
	public void downloadGlassVideo() {
		logcat(TAG, "downloadGlassVideo---------执行下载眼镜端视频的方法---");

		// Only the first download starts here; the rest are chained from handler case 0 or from
		// download() when a file is skipped.
		downloadCount = selectList.size();
		myDialog.setprogressMax(downloadCount + "");
		if (selectList.size() > 0) {
			filename = selectList.get(0).getPicName();
			download(filename);
		}
		// The grid leaves edit mode at once while the batch keeps downloading in the background.
		for (int i = 0; i < mBitmapList.size(); i++) {
			mBitmapList.get(i).setIsShow(false);
			mBitmapList.get(i).setIsSelect(false);
		}
		((GlassPhotoActivity) getActivity()).setVideoRightText("编辑");
		mFlag = true;
		mMyAdapter.notifyDataSetChanged(mBitmapList);
		photoEditLayout.setVisibility(View.INVISIBLE);
		mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshGridView.onRefreshComplete();
		downloadNum = 0;
	}

	private Handler mHand = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Percent done, e.g. arg1 of 512 with length 2048 gives 0.25 and a result of 25.
				float num = (float) msg.arg1 / length;
				int result = (int) (num * 100);
				Log.d(TAG, downloadurl + "下载进度==" + result);
				// A transfer counts as finished only when the progress equals the length exactly;
				// its download record is then deleted.
				if (msg.arg1 == length) {
					glassFileService.delete(downloadurl);
					Log.d(TAG, "下载完成！" + result);
					photoprogressbar.setVisibility(View.INVISIBLE);
					downloadNum++;
					Log.d(TAG, "downloadNum==" + downloadNum);
					if (myDialog != null) {
						myDialog.setprogress(downloadNum + "");
						Log.i(TAG, "获取下载到的视频=downloadNum=" + downloadNum + "    downloadCount==" + downloadCount);
						// With three videos selected, the third completion makes downloadNum 3 and
						// closes the dialog; before that, selectList.get(downloadNum) is the next
						// video.
						if (downloadNum == downloadCount) {
							myDialog.dismiss();
							downloadNum = 0;
						} else {
							String imgpath2 = selectList.get(downloadNum).getPicName();
							download(imgpath2);
						}
					}
				}
				break;
			case 1:
				length = msg.arg1;
				photoprogressbar.setMax(length);
				photoprogressbar.setProgress(0);
				break;
			case 2:
				photoprogressbar.setProgress(msg.arg1);
				break;

			// Code 4 matches the code onClick passes to mDialogUtil.showExitDeleteDialog, whose
			// helper was built with this handler.
			case 4:
				logcat(TAG, "执行删除眼镜端相片");
				deleteGlassVideo();
				break;

			case 5:
				photoprogressbar.setVisibility(View.INVISIBLE);
				break;

			case MSG_UPDATE_BITMAP:
				logcat(TAG, "刷新眼镜相册");
				photoprogressbar.setVisibility(View.GONE);
				// Copying into mBitmapList2 gives the adapter a list separate from the working
				// list that loaders replace.
				mBitmapList2.clear();
				mBitmapList2.addAll(mBitmapList);
				logcat(TAG, "缩略图列表个数==" + mBitmapList2.size());

				mMyAdapter.notifyDataSetChanged(mBitmapList2);

				// The name list is rebuilt from the displayed items on every refresh.
				mBitmapNameList.clear();
				for (int i = 0; i < mBitmapList2.size(); i++) {
					mBitmapNameList.add(mBitmapList2.get(i).getPicName());
				}

				break;
			}
		};
	};

	private File file;
	private List<DownloadData> downloadList;
	private String filename;
	private int downloadCount;

	GlassFileService glassFileService;
	private GlassDownloadUtils downloadUtil;
	String downloadurl;

	public void testDownload(String downloadurl) {
		// Each call builds a new GlassDownloadUtils bound to mHand and writes into the videos
		// directory held in file.
		downloadUtil = new GlassDownloadUtils(mHand, getActivity());
		downloadUtil.setDownloading(false);
		Log.d(TAG, "downloadurl==" + downloadurl);
		downloadUtil.download(downloadurl, file);
	}

	/**
	 * 根据视频名字拼出下载地址。本地文件不存在时清除下载记录并重新下载；
	 * 文件已存在且数据库没有下载记录时跳到下一个；有下载记录时继续下载。
	 * 
	 * @param downloadname
	 */
	public void download(String downloadname) {
		Log.d(TAG, "下载被选中的视频downloadname==" + downloadname);
		// downloadname is the video name produced by getselectList.
		downloadurl = "http://" + Constants.ip + "/data/GlassData/videos/" + downloadname;
		Log.d(TAG, "下载被选中的视频downloadurl==" + downloadurl);

		File testFile = new File(file, downloadname);
		// A missing local file starts a fresh download; an existing file with a record resumes; an
		// existing file without a record is skipped.
		if (!testFile.exists()) {
			Log.d(TAG, "文件不存在，下载新文件" + downloadurl);
			glassFileService.delete(downloadurl);
			testDownload(downloadurl);
		} else {
			List<DownloadData> list = glassFileService.getData(downloadurl);
			if (list.size() == 0) {
				Log.d(TAG, "数据库没有记录,文件已存在，下载下一个");
				Log.d(TAG, "downloadNum==" + downloadNum + "  downloadCount==" + downloadCount);
				if (myDialog != null) {
					// The count is raised only when a dialog exists, and the dialog then shows the
					// new count.
					downloadNum++;
				}
				myDialog.setprogress(downloadNum + "");
				if (downloadNum == downloadCount) {
					myDialog.dismiss();
					downloadNum = 0;
				} else {
					// Each consecutive already-present file is skipped by a further recursive call
					// until a download starts or the batch ends.
					download(selectList.get(downloadNum).getPicName());
				}
			} else {
				Log.d(TAG, "数据库存在下载记录，下载完整" + downloadurl);
				testDownload(downloadurl);
			}
		}

	}

	@Override
	public void onClick(View view) {
		// Each click starts from an empty selection, which getselectList then refills.
		selectList = new ArrayList<BitmapData>();
		switch (view.getId()) {

		/* 删除眼镜端视频 */
		case R.id.deleteLayout:
			getselectList();
			if (selectedCount > 0) {
				// The confirmation title includes the number of selected videos.
				String title = getString(R.string.sure_delete, selectedCount);
				mDialogUtil.showExitDeleteDialog(4, title);
			} else {
				Toast.makeText(getActivity(), getResources().getString(R.string.no_selected), Toast.LENGTH_LONG)
						.show();
			}
			break;

		/* 下载 */
		case R.id.downloadLayout:
			getselectList();
			if (selectedCount > 0) {
				// The dialog is created first because downloadGlassVideo sets its maximum and
				// updates its progress.
				show();
				downloadGlassVideo();
			} else {
				Toast.makeText(getActivity(), getResources().getString(R.string.no_selected), Toast.LENGTH_LONG)
						.show();
			}
			break;

		}

	}

	/**
	 * Collects checked items from the adapter's list and renames them in place from .jpg to the
	 * video's own name, e.g. "v1.jpg" becomes "v1.mp4" or "v1.3gp"; an item already renamed is left
	 * as it is.
	 */
	public void getselectList() {
		// Reads the adapter's current list, so only items the user could see and check are
		// collected.
		List<BitmapData> downlist = mMyAdapter.getList();
		selectList = new ArrayList<BitmapData>();
		for (int i = 0; i < downlist.size(); i++) {
			BitmapData bitmapdata = downlist.get(i);
			if (bitmapdata.isSelect()) {
				Log.d(TAG, "被选中下载或者删除的文件名称==" + bitmapdata.getPicName());
				String downloadVideoName = bitmapdata.getPicName();
				if (downloadVideoName.endsWith(".jpg")) {
					downloadVideoName = bitmapdata.getVideoName();
					Log.d(TAG, "downloadVideoName 被选中下载或者删除的文件名称==" + bitmapdata.getPicName());
				}
				// Renaming in place means a later call finds a non-.jpg name and keeps it.
				bitmapdata.setPicName(downloadVideoName);
				selectList.add(bitmapdata);
			}
		}
		// selectedCount is what onClick checks before deleting or downloading.
		selectedCount = selectList.size();
	}

	public void logcat(String tag, String content) {
		if (isDeBug) {
			// The tag argument is ignored; every message is logged under TAG.
			LogUtil.d(TAG, content);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// fileType starts empty, so the first resume always fetches from the device.
		if (!fileType.equals("Local")) {
			getData();
		}

	}

	@Override
	public void onAttach(Activity activity) {
		Log.i("TAG", "---onAttach");
		((GlassPhotoActivity) getActivity()).addVideoUiChangeListener(this);
		super.onAttach(activity);

	}

	/**
	 * 显示或隐藏复选框
	 * 
	 * @param index
	 *            0显示,1隐藏
	 */
	public void showChoiceImage(int index) {
		// Any index other than 0 or 1 only resets downloadNum.
		downloadNum = 0;
		if (index == 0) {
			photoEditLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < mBitmapList.size(); i++) {
				mBitmapList.get(i).setIsShow(true);
				mBitmapList.get(i).setIsSelect(false);
			}
			// Pull-to-refresh is disabled while items are being selected.
			mPullRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
			mPullRefreshGridView.onRefreshComplete();
			mFlag = true;
			mMyAdapter.notifyDataSetChanged(mBitmapList);

		} else if (index == 1) {

			for (int i = 0; i < mBitmapList.size(); i++) {
				mBitmapList.get(i).setIsShow(false);
				mBitmapList.get(i).setIsSelect(false);
			}
			mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			mPullRefreshGridView.onRefreshComplete();
			mFlag = false;
			mMyAdapter.notifyDataSetChanged(mBitmapList);
			photoEditLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 全选或取消全选所有视频
	 * 
	 * @param isAll
	 *            全选为true
	 */
	public void selectallVideo(boolean isAll) {
		if (isAll) {
			for (int i = 0; i < mBitmapList.size(); i++) {
				mBitmapList.get(i).setIsShow(true);
				mBitmapList.get(i).setIsSelect(true);
			}
		} else {
			for (int i = 0; i < mBitmapList.size(); i++) {
				// Deselecting keeps the checkboxes visible, so the grid stays in edit mode.
				mBitmapList.get(i).setIsShow(true);
				mBitmapList.get(i).setIsSelect(false);
			}
		}

		mFlag = true;
		mMyAdapter.notifyDataSetChanged(mBitmapList);
		downloadNum = 0;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A held Back key acts only once, and the method reports every key as handled.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (mFlag) { // 如果在编辑模式，按返回键，则变为不可编辑模式
				for (int i = 0; i < mBitmapList.size(); i++) {
					mBitmapList.get(i).setIsShow(false);
					mBitmapList.get(i).setIsSelect(false);
				}
				mFlag = false;
				photoEditLayout.setVisibility(View.GONE);
				mMyAdapter.notifyDataSetChanged(mBitmapList);
				((GlassPhotoActivity) getActivity()).setVideoRightText("编辑");
			} else { // 当不处于编辑模式时，按返回键，则为默认返回
				getActivity().finish();
			}
		}

		return true;
	}

	@Override
	public void setVideoChangUi(int index) {
		// The host activity drives edit mode through this callback with the same 0 and 1 codes.
		showChoiceImage(index);
	}

	@Override
	public void notifyRefreshIVideo(int index) {

		// The index is ignored; any refresh request refetches the device list.
		getData();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the queue keeps pending list requests from delivering into a destroyed
		// fragment.
		if (queue != null) {
			queue.stop();
		}
		// Destroying the fragment also finishes its host activity.
		getActivity().finish();
	}
}
