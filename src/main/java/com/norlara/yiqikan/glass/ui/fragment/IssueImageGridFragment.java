/*
 * Shows a pull-to-refresh grid of pictures and lets the user pick up to six to publish. The grid
 * is filled first from local file names and then, once the hosting activity reports a connection,
 * from the photo list the glasses serve over HTTP. The local list is built on a worker thread and
 * the glass list arrives in a Volley callback; each replaces mBitmapList, and the handler's
 * MSG_UPDATE_BITMAP copies that list into the adapter. The activity drives the fragment through
 * OnImageUIChangeListener: notifyRefreshImage turns on network fetching, and setImageChangUi
 * checks the selection, returns the chosen names and their source as the activity result, then
 * finishes the activity.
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
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.glass.ime.ImeSyncModule;
import com.norlara.yiqikan.glass.model.BitmapData;
import com.norlara.yiqikan.glass.model.PhotoData;
import com.norlara.yiqikan.glass.net.netty.client.NettyManager;
import com.norlara.yiqikan.glass.net.nettyserverclient.Constants;
import com.norlara.yiqikan.glass.net.nettyserverclient.NettyUtils;
import com.norlara.yiqikan.glass.ui.activity.GlassPhotoActivity;
import com.norlara.yiqikan.glass.ui.activity.IssueGlassPhotoActivity;
import com.norlara.yiqikan.glass.ui.activity.OnImageUIChangeListener;
import com.norlara.yiqikan.glass.ui.adapter.IssueGlassPhotoFragmentAdapter;
import com.norlara.yiqikan.glass.ui.view.pulltorefresh.PullToRefreshBase;
import com.norlara.yiqikan.glass.ui.view.pulltorefresh.PullToRefreshGridView;
import com.norlara.yiqikan.glass.utils.GlassUtils;
import com.norlara.yiqikan.glass.utils.LogUtil;
import com.norlara.yiqikan.glass.utils.MyDialogUtil;
import com.norlara.yiqikan.glass.utils.ToastUtils;
import com.norlara.yiqikan.glass.utils.VolleyUtil;
import com.norlara.yiqikan.ui.activity.IssueActivity;

import java.util.ArrayList;
import java.util.List;

public class IssueImageGridFragment extends AbsListViewBaseFragment implements
		OnImageUIChangeListener {
	private String TAG = "IssueImageGridFragment";
	RequestQueue queue;
	private VolleyUtil volleyUtil;
	private PullToRefreshGridView mPullRefreshGridView;
	private IssueGlassPhotoFragmentAdapter mMyAdapter;
	private Context mContext;
	private boolean mFlag;// 是否处于编辑状态
	private int volleyErrorCount;// volley请求失败次数
	private NettyUtils nettyUtils;
	private NettyManager mClientConnection;
	RelativeLayout photoEditLayout;
	ImeSyncModule ime;
	private MyDialogUtil mDialogUtil;

	/**
	 * Message code that makes the handler copy mBitmapList into mBitmapList2 and pass that copy to
	 * the adapter; both loading paths refresh the grid only through it.
	 */
	private final int MSG_UPDATE_BITMAP = 10;
	private int selectedCount;// 被选中图片的个数
	private int downloadNum;// 已下载图片个数
	private int downloadCount;// 需要下载的文件总数

	boolean isDeBug = true;
	private List<BitmapData> mBitmapList = new ArrayList<BitmapData>();
	/**
	 * Filled with a copy of mBitmapList on each MSG_UPDATE_BITMAP and passed to the adapter there;
	 * it is cleared and refilled in place, never replaced.
	 */
	private List<BitmapData> mBitmapList2 = new ArrayList<BitmapData>();
	/**
	 * Holds the same names in the same order as mBitmapList2 and is rebuilt on each
	 * MSG_UPDATE_BITMAP.
	 */
	private ArrayList<String> mBitmapNameList = new ArrayList<String>();
	ProgressBar photoprogressbar;
	private TextView progresstext;

	/**
	 * Set to "Local" or "Glass" only when that source produced entries, and sent back as the
	 * "filetype" extra; it stays empty if neither list had any.
	 */
	private String fileType = "";// 记录文件来源
	private ArrayList<String> imageList = new ArrayList<String>();
	/**
	 * Gates all network fetching: false until notifyRefreshImage runs, so a pull-down before then
	 * only ends the refresh animation; set back to false once a result has been returned.
	 */
	private boolean isstartVolley = false;// 记录volley是否启动

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.glass_photo_fragment2,
				container, false);

		mContext = getActivity();
		initView(rootView);
		return rootView;
	}

	private void initView(View view) {
		volleyUtil = new VolleyUtil(getActivity());
		ime = ImeSyncModule.getInstance(getActivity());

		mDialogUtil = new MyDialogUtil(getActivity(), mHand);
		// No handler case matches message 2, so this delayed send only reaches the default branch.
		mHand.sendEmptyMessageDelayed(2, 1000);

		mPullRefreshGridView = (PullToRefreshGridView) view
				.findViewById(R.id.glassPhotoGridView);
		listView = mPullRefreshGridView.getRefreshableView();
		progresstext = (TextView) view.findViewById(R.id.progresstext);
		photoEditLayout = (RelativeLayout) view
				.findViewById(R.id.photoEditLayout);
		photoEditLayout.setVisibility(View.INVISIBLE);
		photoprogressbar = (ProgressBar) view
				.findViewById(R.id.photoProgressbar);
		photoprogressbar.setVisibility(View.VISIBLE);
		// Must run after the list view and progress bar are found, since it sets the adapter on
		// listView and hides the progress bar.
		setadapter();

		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						if (isstartVolley) {
							getData();
						} else {
							mPullRefreshGridView.onRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {

					}

				});

	}

	public void setadapter() {
		NettyUtils.getLaragePicCacheDir(mContext);
		mBitmapList = new ArrayList<BitmapData>();
		// A glass response assigns a new object to mBitmapList, so the identity check below then
		// fails and the local scan's result is dropped.
		final List<BitmapData> localTarget = mBitmapList;
		mMyAdapter = new IssueGlassPhotoFragmentAdapter(getActivity(),
				mBitmapList);
		((GridView) listView).setAdapter(mMyAdapter);
		// Local names are read off the main thread; the list and fileType are set on the main
		// thread, unless a glass list came first, and the adapter is updated only through
		// MSG_UPDATE_BITMAP on the handler.
		new Thread() {
			public void run() {
				super.run();

				List<String> imagelist = GlassUtils.readImageNameArray(mContext);
				final List<BitmapData> localList = new ArrayList<BitmapData>();
				// 将本地文件显示到列表中
				if (imagelist != null && imagelist.size() > 0) {
					for (int i = 0; i < imagelist.size(); i++) {
						String filename = imagelist.get(i);
						BitmapData bitmapdata = new BitmapData();
						bitmapdata.setIsSelect(false);
						bitmapdata.setIsShow(true);
						bitmapdata.setPicBitmap(null);
						bitmapdata.setPicName(filename);
						bitmapdata.setFileType("Local");
						logcat(TAG, "查询到的本地的图片地址=" + filename);
						localList.add(bitmapdata);
					}
				}
				logcat(TAG, "mBitmapList.size()==" + localList.size());
				mHand.post(new Runnable() {
					@Override
					public void run() {
						if (mBitmapList == localTarget) {
							if (localList.size() > 0) {
								fileType = "Local";
							}
							mBitmapList = localList;
						}
						// Sent even when the local list was dropped; the handler then redraws from
						// whatever mBitmapList currently holds.
						mHand.sendEmptyMessage(MSG_UPDATE_BITMAP);
					}
				});
			}

		}.start();
		// Hidden as soon as the thread starts rather than after the scan; MSG_UPDATE_BITMAP hides
		// it again with GONE.
		photoprogressbar.setVisibility(View.INVISIBLE);
	}

	/**
	 * 向眼镜端请求图片列表
	 */
	private void volleyGet() {

		// Created lazily on the first fetch. The check is repeated under the class lock because
		// getData starts volleyGet on a new thread each time, so two fetches can race here.
		if (queue == null) {
			synchronized (getClass()) {
				if (queue == null) {
					queue = Volley.newRequestQueue(getActivity());
				}
			}
		}
		// Without a glasses address, only a log line is written and no request or callback
		// follows.
		if (!TextUtils.isEmpty(Constants.ip)) {
			String url = "http://" + Constants.ip + "/cgi-bin/listfiles?photos";
			StringRequest jsonRequest = new StringRequest(Request.Method.GET, url,

					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								// Volley delivers this callback on the main thread, so views are
								// touched directly here. Replacing mBitmapList with a new list
								// below also makes any pending local scan discard its result.
								List<PhotoData> photoresult = volleyUtil
										.getPhotoDatalist(response);
								// 将请求结果记录到BitmapList中
								mBitmapList = new ArrayList<BitmapData>();
								if (photoresult.size() > 0) {
									fileType = "Glass";
									// 将眼镜文件显示到列表中
									for (int i = 0; i < photoresult.size(); i++) {
										logcat(TAG,
												"photos.name()=="
														+ photoresult.get(i)
																.getName());
										String fileName = photoresult.get(i)
												.getName();
										// Names are filtered by substring: "clip.mp4" is skipped
										// and "img.jpg" is kept. Because | does not short-circuit,
										// both checks run for every name.
										if (!(fileName.contains(".3gp") | fileName
												.contains(".mp4"))) {
											BitmapData bitmapdata = new BitmapData();
											bitmapdata.setPicBitmap(null);
											bitmapdata.setIsShow(true);
											bitmapdata.setPicName(fileName);
											// 记录文件来源
											bitmapdata.setFileType("Glass");
											mBitmapList.add(bitmapdata);
										}
									}
								}
								// Both branches refresh the grid and end the refresh. They differ
								// only in showing the empty-state text when the server returned
								// nothing or only videos.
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
								// If getPhotoDatalist throws, mBitmapList is left untouched.
								// Either way no MSG_UPDATE_BITMAP is sent, so the grid keeps its
								// last snapshot and only the refresh indicator is cleared.
								e.printStackTrace();
								mPullRefreshGridView.onRefreshComplete();
							}
						}

					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							Log.i(TAG, "IssueImageFragment   get请求失败"
									+ volleyError.toString());
							// The counter is only ever incremented, so failures 1 to 3 each call
							// getData again and the fourth ends the refresh. After that, every
							// later failed request ends its refresh without a retry.
							volleyErrorCount++;
							if (volleyErrorCount < 4) {
								getData();
							} else {
								mPullRefreshGridView.onRefreshComplete();
							}
						}
					});
			queue.add(jsonRequest);
		} else {
			logcat("", "IssueImageFragment没有获取到眼镜端的IP地址！！！");
		}

	}

	/**
	 * 开启网络请求
	 */
	public void getData() {
		// 开启线程请求数据
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Checked inside the thread, so a fetch requested just before downloadGlassPhoto
				// clears the flag does nothing.
				if (isstartVolley) {
					volleyGet();
				}
			}
		}).start();
	}

	/**
	 * Reads the selection from the adapter's list rather than mBitmapList, so it reflects what the
	 * grid shows. With nothing selected, it returns without touching the activity.
	 */
	public void downloadGlassPhoto() {
		// 图片被选中下载的操作
		downloadNum = 0;
		logcat(TAG, "downloadGlassPhoto---------");
		List<BitmapData> photoLists = mMyAdapter.getList();
		List<BitmapData> realList = new ArrayList<BitmapData>();
		imageList = new ArrayList<String>();
		for (int i = 0; i < photoLists.size(); i++) {
			BitmapData bitmapData = photoLists.get(i);
			if (bitmapData.isSelect()) {
				realList.add(bitmapData);
				String pictest = bitmapData.getPicName();
				imageList.add(pictest);
				logcat(TAG, "图片被选中下载的图片地址是==" + pictest);

			}
		}
		if (imageList.size() > 0) {
			for (int i = 0; i < imageList.size(); i++) {
				logcat(TAG, "imageList  file==" + imageList.get(i).toString());
			}
			Intent intent = new Intent(getActivity(), IssueActivity.class);
			// The caller reads the names from "path_list", the kind from "type" and the source
			// from "filetype".
			intent.putStringArrayListExtra("path_list", imageList);
			intent.putExtra("type", "picture");
			intent.putExtra("filetype", fileType);
			logcat(TAG, " 本地图片 跳转到IssueActivity==");

			// The result is set before finish so the caller receives the names. Clearing
			// isstartVolley stops any fetch thread that has not yet reached its check.
			getActivity().setResult(Activity.RESULT_OK, intent);
			isstartVolley = false;
			getActivity().finish();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (queue != null) {
			queue.stop();
		}
		// Finishes the host activity whenever this fragment is destroyed.
		getActivity().finish();

	}

	@Override
	public void onAttach(Activity activity) {
		
		// Registers with the host before super.onAttach, which needs the host to be an
		// IssueGlassPhotoActivity; any other activity fails the cast.
		Log.i("TAG", "---onAttach");
		((IssueGlassPhotoActivity) getActivity())
				.addUiChangeListener(IssueImageGridFragment.this);
		super.onAttach(activity);
	}

	@Override
	public void setImageChangUi(int position) {
		// Counts the selected entries in the adapter's list. One to six go on to
		// downloadGlassPhoto, while zero or seven and more only show a toast; for example, seven
		// selected leaves the selection in place.
		List<BitmapData> photoLists = mMyAdapter.getList();
		List<BitmapData> realList = new ArrayList<BitmapData>();
		for (int i = 0; i < photoLists.size(); i++) {
			if (photoLists.get(i).isSelect()) {
				Log.d("css", "图片被选中下载==" + photoLists.get(i).getPicName());
				realList.add(photoLists.get(i));
			}
		}

		int size = realList.size();
		logcat("", "选中的size()==");
		if (size > 0) {
			String pathStr = realList.get(0).getPicName();
			if (size > 6) {
				ToastUtils.showToast(getActivity(), "图片最多只能发布六张图！！！",
						Toast.LENGTH_SHORT);

			} else {
				// 执行图片下载函数
				downloadGlassPhoto();

			}

		} else {
			ToastUtils.showToast(getActivity(), "请选择之后，再执行操作！！！",
					Toast.LENGTH_SHORT);
		}

	}

	@Override
	public void notifyRefreshImage(int position) {

		// Sets the flag before starting the fetch, since getData's thread does nothing while
		// isstartVolley is false.
		isstartVolley = true;
		logcat("", "IssueGlassPhotoActivity  成功与眼睛建立网络连接，请求volley 更新图片列表");
		getData();
	}

	/**
	 * 按下回退键，是针对编辑状态的取消功能
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every path returns true, so every key is reported as handled; only a first back press,
		// with repeat count 0, acts.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// In edit mode, back hides the selection marks on every item and restores the "编辑"
			// title instead of leaving; the host is cast to GlassPhotoActivity for the title.
			if (mFlag) {
				for (int i = 0; i < mBitmapList.size(); i++) {
					BitmapData bitmapData = mBitmapList.get(i);
					bitmapData.setIsShow(false);
				}
				mFlag = false;
				photoEditLayout.setVisibility(View.GONE);
				mMyAdapter.notifyDataSetChanged(mBitmapList);
				((GlassPhotoActivity) getActivity()).setRightText("编辑");
				return true;
			} else {
				getActivity().finish();
				return true;
			}
		}
		return true;
	}

	/**
	 * 查看本地日志
	 * 
	 * @param TAG
	 *            日志标签
	 * @param msg
	 *            日志内容
	 */
	public void logcat(String TAG, String msg) {
		// With isDeBug false, the message is discarded and a fixed notice is logged under this
		// class's TAG instead of the caller's.
		if (isDeBug) {
			LogUtil.d(TAG, msg);
		} else {
			LogUtil.d(this.TAG, "没有打开logcat开关");
		}
	}

	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that constructs
	 * the fragment; the worker thread and the Volley callbacks route grid updates through it.
	 */
	private Handler mHand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_BITMAP:
				logcat(TAG, "刷新眼镜相册");
				photoprogressbar.setVisibility(View.GONE);
				// Cleared and refilled in place so the adapter keeps receiving the same list
				// object.
				mBitmapList2.clear();
				mBitmapList2.addAll(mBitmapList);
				logcat(TAG, "缩略图列表个数==" + mBitmapList2.size());
				mMyAdapter.notifyDataSetChanged(mBitmapList2);
				mBitmapNameList.clear();
				for (int i = 0; i < mBitmapList2.size(); i++) {
					mBitmapNameList.add(mBitmapList2.get(i).getPicName());
				}
				break;

			// Nothing in this class sends 4 or 5. Code 4 only logs; code 5 hides the progress bar.
			case 4:
				logcat(TAG, "执行删除眼镜端相片");
				break;

			case 5:
				photoprogressbar.setVisibility(View.INVISIBLE);
				break;

			default:
				break;
			}

		}
	};

}
