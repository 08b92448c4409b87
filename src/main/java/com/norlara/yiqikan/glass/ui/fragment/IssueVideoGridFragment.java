/*
 * Shows a grid of video thumbnails from which one video can be chosen and sent back to the calling
 * screen. A background thread first builds entries from the locally stored video names, and a
 * Volley GET to the glass device's file server can then replace them with the device's list. Both
 * paths end by sending MSG_UPDATE_BITMAP to mHand, which copies mBitmapList into mBitmapList2 and
 * hands it to the adapter. The host IssueGlassPhotoActivity drives the rest through
 * OnVideoUIChangeListener: notifyRefreshIVideo fetches the glass list and setVideoChangUi returns
 * the selection.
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
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.glass.model.BitmapData;
import com.norlara.yiqikan.glass.model.VideoData;
import com.norlara.yiqikan.glass.net.netty.client.NettyManager;
import com.norlara.yiqikan.glass.net.nettyserverclient.Constants;
import com.norlara.yiqikan.glass.net.nettyserverclient.NettyUtils;
import com.norlara.yiqikan.glass.ui.activity.IssueGlassPhotoActivity;
import com.norlara.yiqikan.glass.ui.activity.OnVideoUIChangeListener;
import com.norlara.yiqikan.glass.ui.adapter.IssueGlassVideoFragmentAdapter;
import com.norlara.yiqikan.glass.ui.view.pulltorefresh.PullToRefreshBase;
import com.norlara.yiqikan.glass.ui.view.pulltorefresh.PullToRefreshGridView;
import com.norlara.yiqikan.glass.utils.GlassUtils;
import com.norlara.yiqikan.glass.utils.LogUtil;
import com.norlara.yiqikan.glass.utils.MyDialogUtil;
import com.norlara.yiqikan.glass.utils.ToastUtils;
import com.norlara.yiqikan.glass.utils.VolleyUtil;
import com.norlara.yiqikan.ui.activity.IssueActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered with the host activity in onAttach, so that activity's callbacks reach this fragment.
 */
public class IssueVideoGridFragment extends AbsListViewBaseFragment implements
		OnVideoUIChangeListener {
	private String TAG = "css_IssueVideoGridFragment";

	private PullToRefreshGridView mPullRefreshGridView;

	private IssueGlassVideoFragmentAdapter mMyAdapter;

	RequestQueue queue;
	private VolleyUtil volleyUtil;
	private String filename;
	private File file;

	private Context mContext;

	TextView progresstext;

	ProgressBar photoprogressbar;

	RelativeLayout photoEditLayout;

	/**
	 * Counts failed glass-list requests; it is only ever incremented, so the retry limit applies
	 * over the fragment's whole lifetime.
	 */
	private int volleyErrorCount;

	private MyDialogUtil mDialogUtil;

	/**
	 * Handled by mHand to push the current mBitmapList into the grid.
	 */
	private final int MSG_UPDATE_BITMAP = 10;

	boolean isDeBug = true;

	// 存放要显示的缩略图
	private List<BitmapData> mBitmapList = new ArrayList<BitmapData>();

	// 存放要显示的缩略图
	private List<BitmapData> mBitmapList2 = new ArrayList<BitmapData>();

	/**
	 * Rebuilt on every grid update and holds the thumbnail names (".jpg") in the same order as
	 * mBitmapList2.
	 */
	private ArrayList<String> mBitmapNameList = new ArrayList<String>();

	private NettyManager mClientConnection;

	/**
	 * Collects the items selected when downloadGlassVideo runs; only its first element decides
	 * what is returned.
	 */
	private ArrayList<BitmapData> selectList = new ArrayList<BitmapData>();

	/**
	 * While true, the back key clears the selection state instead of closing the activity.
	 */
	private boolean mFlag;

	private NettyUtils nettyUtils;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(
				(R.layout.glass_photo_fragment2), container, false);
		mContext = getActivity();
		initView(rootView);

		return rootView;
	}

	private void initView(View rootView) {
		volleyUtil = new VolleyUtil(getActivity());
		progresstext = (TextView) rootView.findViewById(R.id.progresstext);
		mDialogUtil = new MyDialogUtil(getActivity(), mHand);
		mHand.sendEmptyMessageDelayed(2, 1000);
		mPullRefreshGridView = (PullToRefreshGridView) rootView
				.findViewById(R.id.glassPhotoGridView);

		// listView comes from the base class; the pull-to-refresh widget wraps the actual
		// GridView.
		listView = mPullRefreshGridView.getRefreshableView();

		photoEditLayout = (RelativeLayout) rootView
				.findViewById(R.id.photoEditLayout);
		photoEditLayout.setVisibility(View.INVISIBLE);
		photoprogressbar = (ProgressBar) rootView
				.findViewById(R.id.photoProgressbar);
		photoprogressbar.setVisibility(View.VISIBLE);

		// Must run after mPullRefreshGridView and listView are assigned, since setadapter uses
		// both.
		setadapter();

		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Pulling down re-requests the video list from the glass device.
						getData();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {

					}

				});
	}

	/**
	 * Created with no Looper argument, so it runs on the thread that constructs the fragment. All
	 * list swaps and grid updates are serialised through it.
	 */
	private Handler mHand = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_BITMAP:
				logcat(TAG, "刷新眼镜相册");
				photoprogressbar.setVisibility(View.GONE);
				mBitmapList2.clear();
				// The adapter is given a separate copy, so later reassignment of mBitmapList does
				// not change what the grid currently shows.
				mBitmapList2.addAll(mBitmapList);
				logcat(TAG, "缩略图列表个数==" + mBitmapList2.size());
				mMyAdapter.notifyDataSetChanged(mBitmapList2);
				mBitmapNameList.clear();
				for (int i = 0; i < mBitmapList2.size(); i++) {
					mBitmapNameList.add(mBitmapList2.get(i).getPicName());
				}
				break;
			case 5:
				photoprogressbar.setVisibility(View.INVISIBLE);
				break;

			default:
				break;
			}
		}
	};

	public void setadapter() {
		// Pull-to-refresh stays off until a glass response arrives; volleyGet then switches to
		// PULL_FROM_START.
		mPullRefreshGridView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
		mMyAdapter = new IssueGlassVideoFragmentAdapter(getActivity(),
				mBitmapList);
		((GridView) listView).setAdapter(mMyAdapter);
		String path = NettyUtils.getLaragevideoCacheDir(mContext);
		file = new File(path);
		// Captures the list reference as it is now, so the posted runnable can tell whether a
		// glass response has replaced mBitmapList in the meantime.
		final List<BitmapData> localTarget = mBitmapList;
		Thread thread = new Thread() {

			public void run() {
				super.run();

				List<String> picNameList = GlassUtils
						.readVideoNameArray(mContext);
				for (int i = 0; i < picNameList.size(); i++) {
					logcat("", "眼镜本地存在的视频存在的缩略图地址是==" + picNameList.get(i));
				}

				// A fresh list is filled and assigned only when complete, so the adapter's current
				// list is not changed from this thread; a glass list that came first is kept.
				List<BitmapData> localList = new ArrayList<BitmapData>();
				int count = picNameList.size();
				if (picNameList != null && count > 0) {
					for (int i = 0; i < count; i++) {
						String picName = picNameList.get(i);
						// Only ".mp4" and ".3gp" names become entries. For example, "clip.mp4"
						// gets picName "clip.jpg" and keeps "clip.mp4" as its video name.
						if (picName.endsWith(".mp4") | picName.endsWith(".3gp")) {
							picName = picName.substring(0,
									picName.lastIndexOf(".")) + ".jpg";
							BitmapData bitmapData = new BitmapData();
							bitmapData.setIsSelect(false);
							bitmapData.setIsShow(true);
							bitmapData.setPicBitmap(null);
							bitmapData.setFileType("Local");
							bitmapData.setPicName(picName);
							bitmapData.setVideoName(picNameList.get(i));
							logcat(TAG, "查询到的本地的视频名称是=" + picName);
							localList.add(bitmapData);
						}
					}
				}

				logcat(TAG, "mBitmapList.size()==" + localList.size());
				// The swap runs on mHand's thread, the same thread that assigns glass results. If
				// mBitmapList is no longer localTarget, the glass list is kept, but the grid is
				// refreshed in both cases.
				mHand.post(new Runnable() {
					@Override
					public void run() {
						if (mBitmapList == localTarget) {
							mBitmapList = localList;
						}
						mHand.sendEmptyMessage(MSG_UPDATE_BITMAP);
					}
				});
			}
		};
		thread.start();

		logcat(TAG,"连接眼镜端文件服务器111");

		// Hidden immediately, without waiting for the local scan started above.
		photoprogressbar.setVisibility(View.INVISIBLE);
		logcat(TAG,"连接眼镜端文件服务器111");

	}

	private void volleyGet() {

		// The queue is created lazily, with double-checked locking on the class object, because
		// volleyGet runs on a fresh worker thread for each getData call.
		if (queue == null) {
			synchronized (getClass()) {
				if (queue == null) {
					queue = Volley.newRequestQueue(getActivity());
				}
			}
		}

		// Without a known device IP nothing is requested, and any running refresh indicator is
		// left as it is.
		if (!TextUtils.isEmpty(Constants.ip)) {
			final String url = "http://" + Constants.ip
					+ "/cgi-bin/listfiles?videos";
			StringRequest request = new StringRequest(Request.Method.GET, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								Log.i(TAG, "get请求成功" + response);
								List<VideoData> videodataList = volleyUtil
										.getVideoDataList(response);
								// A new list replaces the local entries outright, so after a
								// successful response the grid shows only the device's videos.
								mBitmapList = new ArrayList<BitmapData>();

								if (videodataList.size() > 0) {
									for (int i = 0; i < videodataList.size(); i++) {

										logcat(TAG, "videos.name()==" + videodataList.get(i).getName());
										String picName = videodataList.get(i).getName();
										if (picName.endsWith(".3gp") | picName.endsWith(".mp4")) {
											picName = picName.substring(0, picName.lastIndexOf(".")) + ".jpg";
											BitmapData bitmapdata = new BitmapData();
											bitmapdata.setPicBitmap(null);
											bitmapdata.setPicName(picName);
											bitmapdata.setVideoName(videodataList.get(i).getName());
											// "Glass" or "Local" is later passed on as the
											// "filetype" extra, so the receiver knows where the
											// file lives.
											bitmapdata.setFileType("Glass");
											bitmapdata.setIsShow(true);
											mBitmapList.add(bitmapdata);
										}
									}
								}

								// Both branches refresh the grid and enable pull-down. An empty
								// result also shows the "no data" text.
								if (mBitmapList.size() > 0) {
									progresstext.setVisibility(View.INVISIBLE);
									mPullRefreshGridView
											.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									mHand.sendEmptyMessage(MSG_UPDATE_BITMAP);
									mPullRefreshGridView.onRefreshComplete();
								} else {
									mHand.sendEmptyMessage(MSG_UPDATE_BITMAP);
									mPullRefreshGridView
											.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									mPullRefreshGridView.onRefreshComplete();
									progresstext.setVisibility(View.VISIBLE);
									progresstext
											.setText(R.string.glass_no_imagedata);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							Log.i(TAG, "get请求失败" + volleyError.toString());
							volleyErrorCount++;
							// Retries run through getData. Failures 1 to 3 each start a new
							// request, and from the fourth on only the refresh indicator is
							// stopped.
							if (volleyErrorCount < 4) {
								getData();
							} else {
								mPullRefreshGridView.onRefreshComplete();
							}
						}
					});
			queue.add(request);

		} else {

			logcat("", "IssueVideoFragment没有获取到眼镜端的IP地址！！！");

		}
	}


	/**
	 * Downloads nothing itself. It returns the chosen video's name and source type to the calling
	 * activity as the result and closes it.
	 */
	public void downloadGlassVideo() {
		logcat(TAG, "downloadGlassVideo---------执行下载眼镜端视频的方法---");
		List<BitmapData> myAdadterList = mMyAdapter.getList();
		for (int i = 0; i < myAdadterList.size(); i++) {
			if (myAdadterList.get(i).isSelect()) {
				Log.d("css", "下载被选中的视频==" + myAdadterList.get(i).getPicName());
				myAdadterList.get(i).getPicName();
				selectList.add(myAdadterList.get(i));
			}
		}

		if (selectList.size() > 0) {
			// setVideoChangUi calls this only when exactly one item is selected, so the first
			// selected item is the chosen video.
			filename = selectList.get(0).getPicName();
			// Turns the thumbnail name back into the video's own name, e.g. "clip.jpg" becomes "clip.mp4"
			// or "clip.3gp".
			if (filename.endsWith(".jpg")) {
				filename = selectList.get(0).getVideoName();
			}
			String fileType = selectList.get(0).getFileType();

			Intent issue_intent = new Intent(getActivity(), IssueActivity.class);
			issue_intent.putExtra("type", "video");
			issue_intent.putExtra("path", filename);
			issue_intent.putExtra("filetype", fileType);
			Log.i("css", "返回帆布界面IssueActivity fileType ====" + fileType);
			// The caller receives RESULT_OK with extras "type" = "video", "path" = the video file
			// name and "filetype".
			getActivity().setResult(Activity.RESULT_OK, issue_intent);
			getActivity().finish();

		}
	}

	/**
	 * Always logs under the fragment's TAG, whatever tag is passed, and only while isDeBug is
	 * true.
	 */
	public void logcat(String tag, String msg) {
		if (isDeBug) {
			LogUtil.d(TAG, msg);
		}
	}

	public void getData() {
		// Each call starts its own thread, which only enqueues the request; Volley then delivers
		// the callbacks on the main thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				volleyGet();
			}

		});
		thread.start();

	}

	@Override
	public void onAttach(Activity activity) {
		Log.i("TAG", "---onAttach");
		((IssueGlassPhotoActivity) getActivity()).addVideoUiChangeListener(this);
		super.onAttach(activity);
	}

	/**
	 * Not an Activity override, so the host must forward key events here. It returns true for
	 * every key, which marks each one as handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mFlag) {
				for (int i = 0; i < mBitmapList.size(); i++) {
					mBitmapList.get(i).setIsShow(true);
					mBitmapList.get(i).setIsSelect(false);
				}
				mFlag = false;
				photoEditLayout.setVisibility(View.GONE);
				mMyAdapter.notifyDataSetChanged(mBitmapList);
			} else {
				getActivity().finish();
			}
		}
		return true;
	}

	@Override
	public void setVideoChangUi(int type) {
		List<BitmapData> myAdadterList = mMyAdapter.getList();
		List<BitmapData> slectGlassVideoList = new ArrayList<BitmapData>();
		for (int i = 0; i < myAdadterList.size(); i++) {
			if (myAdadterList.get(i).isSelect()) {
				Log.d("css", "图片被选中下载==" + myAdadterList.get(i).getPicName());
				slectGlassVideoList.add(myAdadterList.get(i));
			}
		}
		int count = slectGlassVideoList.size();
		if (count > 0) {
			if (count > 1) {
				ToastUtils.showToast(getActivity(), "只能发布一个视频！！！", 1);
			} else {
				photoprogressbar.setVisibility(View.VISIBLE);
				downloadGlassVideo();
			}
		} else {
			ToastUtils.showToast(getActivity(), "请选择之后，再执行操作！！！", 1);
		}
	}

	@Override
	public void notifyRefreshIVideo(int type) {
		logcat("",
				"IssueGlassPhotoActivity  成功与眼睛建立网络连接，请求volley 更新视频列表");
		getData();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the queue keeps pending requests from being dispatched after the view is gone.
		// The host activity is then finished along with the fragment.
		if (queue != null) {
			queue.stop();
		}
		getActivity().finish();
	}

}
