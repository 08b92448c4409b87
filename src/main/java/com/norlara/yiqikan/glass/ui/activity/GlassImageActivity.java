/*
 * Shows a swipeable full-screen gallery of the images named in the launching Intent's
 * "bitmapList", wrapping each name in an ImageAndText and handing that list to ImagePagerAdapter.
 * Page changes keep imageName and deletePosition pointing at the visible image, and the save,
 * share and delete buttons act on that name or on the pager's current item. Deleting opens a
 * confirmation dialog that is given mHand and the code 4; mHand's branch for 4 drops the image
 * from the list, refreshes the adapter and asks ImeUtil to delete the file on the glasses. Weibo
 * share results come back through onResponse, and a three-thread executor lent to the adapter is
 * shut down on back or destroy.
 */
package com.norlara.yiqikan.glass.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.norlara.yiqikan.App;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.glass.ime.ImeSyncModule;
import com.norlara.yiqikan.glass.model.ImageAndText;
import com.norlara.yiqikan.glass.net.nettyserverclient.NettyUtils;
import com.norlara.yiqikan.glass.ui.adapter.ImagePagerAdapter;
import com.norlara.yiqikan.glass.ui.view.HackyViewPager;
import com.norlara.yiqikan.glass.utils.GlassUtils;
import com.norlara.yiqikan.glass.utils.ImeUtil;
import com.norlara.yiqikan.glass.utils.LogUtil;
import com.norlara.yiqikan.glass.utils.MyDialogUtil;
import com.norlara.yiqikan.glass.utils.ShareUtils;
import com.norlara.yiqikan.glass.utils.ToastUtils;
import com.norlara.yiqikan.ui.view.ShareDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GlassImageActivity extends Activity implements View.OnClickListener,IWeiboHandler.Response {
	private String TAG ="css_GlassImageActivity";
	boolean isDeBug = true;
	/**
	 *屏幕控件相关成员变量
	 */
	private LinearLayout leftLayout;
	private LinearLayout rightLayout;
	private TextView left;
	private TextView positonTv;
	private TextView center;
	private TextView right;
	private ImageButton saveBtn;
	private ImageButton shareBtn;
	private HackyViewPager pager;
	private TextView progresstext;
	private static final String STATE_POSITION = "STATE_POSITION";
	private Context mContext;
	/**
	 * Replaced in onCreate by the Intent extra, so it is null when "bitmapList" is missing.
	 */
	private ArrayList<String> mBitmapList=new ArrayList<String>();
	/**
	 * The one list shared with the adapter; deletions change it here and are then pushed to the
	 * adapter with notifyDataChanged.
	 */
	private ArrayList<ImageAndText> mBitmapTextList=new ArrayList<ImageAndText>();
	private final int MSG_UPDATE_BITMAP = 1; // 更新位图
	private ImagePagerAdapter mImagePagerAdapter;
	private ExecutorService executorService;
	private MyDialogUtil mDialogUtil;
	private ImeUtil imeUtil;
	ImeSyncModule ime;
	/**
	 * Stays -1 when the Intent carries no "position" extra and there is no saved state.
	 */
	int pagerPosition = -1;
	String picCacheDir;//图片缓存路径
	String imageName = "";
	private String picSaveDir;// 眼镜保存大图路径
	private String fileType;
	//删除的位置;
	int deletePosition = -1;
	ShareUtils shareUtils;
	/**
	 * Read by mHand's branch for message 5, where the value "100.00" hides the progress text.
	 */
	String progressresult = "";
	private IWeiboShareAPI mWeiboShareAPI = null;
	
	/** 友盟分享服务 */
	protected final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);
		mContext = this;
		App.getInstance().addActivity(this);
		// Shares three worker threads with the adapter.
		executorService = Executors.newFixedThreadPool(3);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
	    // On re-creation, passes the launching Intent to the Weibo API so that a pending share
	    // result reaches onResponse.
	    if (savedInstanceState != null)
	        mWeiboShareAPI.handleWeiboResponse(((Activity) mContext).getIntent(), this);
		shareUtils = new ShareUtils(mContext, mController);
		picCacheDir = NettyUtils.getLaragePicCacheDir(mContext);
		picSaveDir = NettyUtils.GLASS_LARAGE_PICTURE;
		imeUtil = new ImeUtil(mContext);
		ime = imeUtil.getIme();
		mDialogUtil = new MyDialogUtil(GlassImageActivity.this, mHand);
		// First run comes 90 seconds after onCreate, then every 90 seconds; onStop cancels the
		// Timer, and a cancelled java.util.Timer cannot take new tasks.
		timer.schedule(task, 90 * 1000, 90 * 1000);
		Intent intent = getIntent();
		pagerPosition = intent.getIntExtra("position",-1);
		fileType = intent.getStringExtra("fileType");
		logcat(TAG,"pagerPosition====="+pagerPosition);
		mBitmapList= intent.getStringArrayListExtra("bitmapList");
		// Each name becomes an entry whose show flag is true, in the same order, so pager indexes
		// match indexes in the Intent list.
		if(mBitmapList!=null&&mBitmapList.size()>0){
			for(int i=0;i<mBitmapList.size();i++){
				ImageAndText image = new ImageAndText();
				image.setImageUrl(mBitmapList.get(i));
				image.setShow(true);				
				mBitmapTextList.add(image);
			}
		}
		// A saved position overrides the "position" extra.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		leftLayout=(LinearLayout) findViewById(R.id.leftLayout);
		leftLayout.setOnClickListener(this);
		rightLayout=(LinearLayout) findViewById(R.id.rightLayout);
		rightLayout.setOnClickListener(this);
		positonTv=(TextView) findViewById(R.id.positonTv);
		left=(TextView) findViewById(R.id.leftTv);	
		left.setBackgroundResource(R.mipmap.ic_back_icon);
		left.setWidth(15);
		left.setHeight(15);
		left.setPadding(20, 20, 20, 20);
		right=(TextView) findViewById(R.id.rightTv);	
		right.setText(R.string.ime_delete);
		right.setTextColor(Color.parseColor("#FFFFFF"));
		right.setVisibility(View.VISIBLE);
		center=(TextView) findViewById(R.id.centerTv);
		center.setTextColor(Color.parseColor("#FFFFFF"));
		center.setVisibility(View.VISIBLE);
		saveBtn=(ImageButton) findViewById(R.id.saveBtn);
		saveBtn.setOnClickListener(this);
		shareBtn=(ImageButton) findViewById(R.id.shareBtn);
		shareBtn.setOnClickListener(this);
		//进度条
		progresstext=(TextView) findViewById(R.id.progresstext);
		progresstext.setVisibility(View.VISIBLE);
		pager = (HackyViewPager) findViewById(R.id.pager);
		// ViewPager raises any limit below 1 to 1, so one page on each side is still kept.
		pager.setOffscreenPageLimit(0);
		mImagePagerAdapter = new ImagePagerAdapter(GlassImageActivity.this,executorService,mBitmapTextList);
		pager.setAdapter(mImagePagerAdapter);
		pager.setOnPageChangeListener(new MyListener());
		// Moving to an index other than the pager's current 0 fires onPageSelected, which sets the
		// label and imageName.
		pager.setCurrentItem(pagerPosition);
		// Moving to index 0 fires no page selection, so this branch fills the label itself; for
		// example, five images give "1/5".
		if(pagerPosition==0){//网格进入当前位置为0的照片
			positonTv.setText((pagerPosition+1)+"/"+mBitmapTextList.size());
			imageName = mBitmapTextList.get(pagerPosition).getImageUrl();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the visible index so that onCreate can restore it under STATE_POSITION.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}
	@Override
	public void onBackPressed() {	
		// shutdown lets queued tasks finish but accepts no new ones.
		boolean isshutdown = executorService.isShutdown();
		if(!isshutdown){
			executorService.shutdown();
		}
		finish();
	}
	@Override
	protected void onStop() {
		logcat(TAG, "onStop");
		timer.cancel();
		logcat(TAG, "onStop2");
		super.onStop();
	}
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
			case R.id.shareBtn:
				logcat("", "分享pagerPosition===" + pagerPosition);
				// Takes the view at the pager's current item from the adapter's list; its image must
				// hold a BitmapDrawable for the cast below.
				ImageView pagerImage = (ImageView) mImagePagerAdapter.getListView().get(pager.getCurrentItem()).findViewById(R.id.image);
				Bitmap bitmap = ((BitmapDrawable)pagerImage.getDrawable()).getBitmap();//获取当前显示的bitmap
				shareUtils.setShareImageContent(mContext, bitmap);
				ShareDialog dialog = new ShareDialog(mContext);
				dialog.show();
				break;
			case R.id.saveBtn:
				logcat("", "要保存的文件名称是" + imageName);
				// Copies the cached file of the same name into the glasses' large-picture folder.
				// A failed createNewFile is only printed, and the toast depends on copyFile's
				// result.
				File file = new File(picCacheDir + "/" + imageName);
				File newfile = new File(picSaveDir + "/" + imageName);
				if (!newfile.exists()) {
					try {
						newfile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();	
					}
				}
				boolean isSaveSuccess = GlassUtils.copyFile(file, newfile);
				if (isSaveSuccess) {
					ToastUtils.showToast(mContext, "保存文件成功", Toast.LENGTH_LONG);
				} else {
					ToastUtils.showToast(mContext, "保存文件失败", Toast.LENGTH_LONG);
				}
				break;
			case R.id.leftLayout:
				finish();
				break;
			case R.id.rightLayout:
				// imageName stays empty until a page has been selected or the gallery opened at
				// index 0.
				if (!TextUtils.isEmpty(imageName)) {
					Log.i(TAG, "GlassImageDelete确认删除=========" + imageName);
					String	title = getString(R.string.sure_delete, 1);
					// The code 4 matches mHand's delete branch.
					mDialogUtil.showExitDeleteDialog(4, title);
				} else {
					ToastUtils.showToast(GlassImageActivity.this, "请选择之后，再执行操作！！！", Toast.LENGTH_LONG);
				}
				break;
			default:
				break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!executorService.isShutdown()) {
			executorService.shutdown();
		}
		logcat(TAG, TAG+"onDestroy1");
	}

	/**
	 * Keeps the centre label, imageName and deletePosition in step with the page the user swipes
	 * to.
	 */
	private class MyListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		@Override
		public void onPageSelected(int position) {
			// Position 2 of five images gives "3/5"; the centre label replaces positonTv from here
			// on.
			center.setText(position+1+"/"+mBitmapTextList.size());
			positonTv.setVisibility(View.INVISIBLE);//隐藏	
			deletePosition = position;//保存删除位置
			logcat(TAG, "GlassImageDelete=position="+position);
			//通过位置获取对应的图片名称
			imageName = mBitmapTextList.get(position).getImageUrl();
			logcat(TAG, "GlassImageDelete=imageName=       ============"+imageName);
		}
		
	}

	private Handler mHand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Hides the progress text and pushes the current list to the adapter.
			case MSG_UPDATE_BITMAP:
				progresstext.setVisibility(View.INVISIBLE);
				for(int i=0;i<mBitmapTextList.size();i++){
					ImageAndText image =	mBitmapTextList.get(i);
				 }
				mImagePagerAdapter.notifyDataChanged(mBitmapTextList);
				break;
			// Takes the name of the adapter's item at the pager's current index and removes
			// matching entries from the list. It then refreshes the adapter, moves imageName to
			// whatever now sits at that index, and asks the glasses to delete that one file as
			// type "Image".
			case 4:
				if(mBitmapTextList.size()==1){
					finish();
				}
				ImageAndText data = mImagePagerAdapter.getPic(pager.getCurrentItem());
				String deleteimagename = data.getImageUrl();
				if (mBitmapTextList.size() > 0) {
					for (int i = 0; i < mBitmapTextList.size(); i++) {
						String name = mBitmapTextList.get(i).getImageUrl();
						if (name.equals(deleteimagename)) {
							mBitmapTextList.remove(i);
						}
					}
					mImagePagerAdapter.notifyDataChanged(mBitmapTextList);
					if (mBitmapTextList.size() > 0) {
						// After removal, the current index holds the image that followed the
						// deleted one; e.g. deleting index 2 of five makes the old fourth image
						// index 2.
						imageName = mBitmapTextList.get(pager.getCurrentItem()).getImageUrl();
					}
					logcat(TAG, TAG+"GlassImageDelete执行删除眼镜端相片" + deleteimagename);
					String[] fileNames = new String[]{deleteimagename};
					imeUtil.delete(fileNames, "Image");
				}
				break;
			// Shows progressresult with a "%" sign, and hides the text once it reads "100.00".
			case 5:// 进度显示
					if(!TextUtils.isEmpty(progressresult)){
							progresstext.setVisibility(View.VISIBLE);
							if(progressresult.equals("100.00")){
								progresstext.setVisibility(View.INVISIBLE);
							}
						   progresstext.setText(progressresult+"%");
					}			
				break;
			}
		}
	};
	Timer timer = new Timer();
	/**
	 * Runs on the Timer's own thread, so it only posts a message with what set to 3 to mHand on
	 * the main thread.
	 */
	TimerTask task = new TimerTask() { 
		@Override 
		public void run() { 
			Message message = new Message();
			message.what = 3;
			mHand.sendMessage(message);;
		}
		};

	@Override
	public void onResponse(BaseResponse baseResp) {
		   // Code 0 toasts success and calls sharedCallback, 1 and 2 toast their own messages, and
		   // any other code shows nothing.
		   switch (baseResp.errCode) {
		   case 0:
				Toast.makeText(mContext, "分享成功", Toast.LENGTH_LONG).show();
				sharedCallback();
				break;
			case 1:
				Toast.makeText(mContext, "分享失败", Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(mContext, "取消分享" + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
			break;
		   }
	}
	
	/**
	 * Empty hook called after a successful share; subclasses can override it.
	 */
	public void sharedCallback(){
	}
	/**
	 * Logs content under the activity's TAG whatever tag is passed, and only while isDeBug is
	 * true.
	 */
	public void logcat(String tag, String content) {
		if (isDeBug) {
			LogUtil.v(TAG, content);
		}
	}
}
