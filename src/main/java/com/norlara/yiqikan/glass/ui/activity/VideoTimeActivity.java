/*
 * Shows one list of glasses options (video length, photo resolution or video resolution, chosen by
 * the intent's type extra), marks the current choice, and sends a tapped choice to the glasses. A
 * tap records the chosen value and row, then either sends an op through ImeSyncModule or hands the
 * value to ImeUtil. The reply comes back through the RefreshData callback refreshSyncData, which
 * compares the reported value with the one just sent. Only on a match does it return result code 1
 * with the chosen row and close; a reply that doesn't match leaves the screen open for another
 * tap.
 */
package com.norlara.yiqikan.glass.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solvodor.glasssync.services.SyncData;

import com.galrafen.glass.model.WifiData;
import com.norlara.yiqikan.App;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.glass.ime.ImeSyncModule;
import com.norlara.yiqikan.glass.model.GlassData;
import com.norlara.yiqikan.glass.model.RefreshData;
import com.norlara.yiqikan.glass.utils.ImeUtil;
import com.norlara.yiqikan.glass.utils.LogUtil;
import com.norlara.yiqikan.glass.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoTimeActivity extends Activity implements View.OnClickListener , RefreshData {

	private String TAG = "css_VideoTimeActivity";
	
	boolean isDeBug = true;
	private int[] videotimesArray = { 60, 180, 300, 600, -1 };

	private Context mContext;
	private LinearLayout leftLayout;
	private LinearLayout rightLayout;
	TextView left;
	TextView right;
	TextView center;
	TextView textview;
	String type;
	String[] getArrays;
	private ListView timeLv;
	// data
	List<String> dataList;
	private ImeUtil imeutil;
	ImeSyncModule ime ;
	/**
	 * Row that shows the check mark when the screen opens, taken from the intent; -1 marks no row.
	 */
	int position = -1;
	VideoTimeAdapter videoTimeAdapter;
	/**
	 * Row tapped last; refreshSyncData returns it to the caller once the glasses confirm the
	 * change.
	 */
	private int choicePosition = -1;
	/**
	 * The three values below are the ones last sent and stay null until a tap; refreshSyncData
	 * compares each reply against them.
	 */
	String videolength;
	String photoresolution;
	String videoresolution;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videotime);
		App.getInstance().addActivity(this);

		mContext = this;
		ime = ImeSyncModule.getInstance(this);
		initView();

		
	}

	private void initView() {
		imeutil = new ImeUtil(mContext);
		ime = imeutil.getIme();
		// Registers this activity as the receiver of glasses replies, so refreshSyncData can see
		// the answer to a tap.
		ime.setRefreshData(this);

		leftLayout = (LinearLayout)findViewById(R.id.leftLayout);
		leftLayout.setOnClickListener(this);
		left = (TextView)findViewById(R.id.leftTv);
		right = (TextView)findViewById(R.id.rightTv);
		center = (TextView)findViewById(R.id.centerTv);
		left.setBackgroundResource(R.mipmap.ic_back_icon);
		left.setHeight(15);
		left.setWidth(15);
		left.setPadding(20,20,20,20);
		center.setText(R.string.glass_settings);
		
		// The caller must pass type; only "videotime", "photoresolution" and "videoresolution" set
		// a label here or send anything on a tap.
		type = getIntent().getStringExtra("type");
		textview = (TextView)findViewById(R.id.textview);
		if (type.equals("videotime")) {
			textview.setText(R.string.video_time);
		
		} else if (type.equals("photoresolution")) {
			textview.setText(R.string.photo_resolution);
			
			
		}else if (type.equals("videoresolution")){
			textview.setText(R.string.video_resolution);
			
		}
		dataList = new ArrayList<String>();
		// With no position extra the default -1 matches no row, so no check mark is drawn.
		position = getIntent().getIntExtra("position", -1);
		// The caller must pass dataArray. For "videotime" its entries are second counts written as
		// text, with "-1" meaning no limit, as the adapter and Integer.valueOf below expect.
		getArrays = getIntent().getStringArrayExtra("dataArray");
		for (int i = 0; i < getArrays.length; i++) {
			
			dataList.add(getArrays[i]);
			
		}

		timeLv = (ListView) findViewById(R.id.timeLv);
		videoTimeAdapter = new VideoTimeAdapter(getApplicationContext(),dataList,position,type);
		timeLv.setAdapter(videoTimeAdapter);

		timeLv.setOnItemClickListener(new ApplicationListOnItemClick());

	}
	
	/*
	列表项点击的监听，把选中的设置发送给眼镜
	 */
	private class ApplicationListOnItemClick implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Moves the check mark to the tapped row at once, before the glasses confirm anything.
			videoTimeAdapter.notifyDataSetChanged(dataList, position);
			Intent intent = new Intent(VideoTimeActivity.this,GlassSettingsActivity.class);
			intent.putExtra("type", type);
			choicePosition = position;
			if (type.equals("videotime")) {
				intent.putExtra("timeposition", position);
				
				SyncData videotimedata = new SyncData();
				// op 28: video length setting
				videotimedata.putInt("op", ImeSyncModule.OP_SETTING_VIDEO_TIME);
				videolength = dataList.get(choicePosition);
				logcat(TAG, "SET  videolength===" + videolength);
				// The list entry is parsed here, so every videotime entry must be an integer
				// string; for example "180" is sent as 180.
				videotimedata.putInt("videolength", Integer.valueOf(videolength));
				ime.sendToWatch(videotimedata);
				
				logcat("css", "timeposition==" + choicePosition);
			}else if(type.equals("photoresolution")){
				intent.putExtra("photoresolutionposition", choicePosition);
				photoresolution = dataList.get(choicePosition);
				imeutil.setGlassPhotoResolution(photoresolution);
				logcat("css", "photoresolutionposition==" + position + "dataList.get(position)==" +photoresolution);
				
			}else if(type.equals("videoresolution")){
				intent.putExtra("videoresolutionposition", choicePosition);
				videoresolution = dataList.get(choicePosition);
				// Drops the last character of the entry, so "720p" is sent as "720"; the reply
				// check in refreshSyncData adds the "p" back before comparing.
				videoresolution = (String) videoresolution.subSequence(0, videoresolution.length() - 1);
				logcat("css", "videoresolutionposition==" + position + "dataList.get(position)==" +videoresolution);
				imeutil.setGlassVideoResolution(videoresolution);
				
			}
		}
	}
	
	/**
	 * Renders each option string with a check mark on the single row at NumPosition. Video-time
	 * entries are shown as minutes instead of raw seconds.
	 */
	class VideoTimeAdapter extends BaseAdapter{
		LayoutInflater inflater;

		private Context mContext;
		List<String> data;
		String mType;
		int NumPosition;

		public VideoTimeAdapter(Context context, List<String> datas,int position,String type) {
			inflater = LayoutInflater.from(context);
			mContext = context;
			data = datas;
			mType = type;
			NumPosition = position;
		}
		
		@Override
		public int getCount() {
			return data.size();

		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Swaps in the list and the checked row, then redraws, so the old row loses its mark and
		 * the new one gains it.
		 */
		public void notifyDataSetChanged(List<String> list,int position) {
			data = list;
			NumPosition = position;
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_videotime, null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.timelengthTv);
				holder.imageView = (ImageView)convertView.findViewById(R.id.ischoiceIv);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		
			// Other types show the entry text unchanged; only videotime entries are rewritten
			// below.
			String time = data.get(position).toString();
			if (mType.equals("videotime")) {
				if (time.equals("-1")) {
					time = "不限制录制时间";
				}else {
					// Integer division turns seconds into whole minutes: "180" becomes "3分钟", and
					// "90" would show as 1 minute.
					int videolength = Integer.valueOf(time) /60;
					time = videolength + "分钟";
				}
			}
			holder.textView.setText(time);
			
			// Every other row gets INVISIBLE rather than GONE, so the icon keeps its space and the
			// rows stay aligned.
			if (NumPosition == position) {
				holder.imageView.setVisibility(View.VISIBLE);
			}else {
				holder.imageView.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
		
		class ViewHolder {
			TextView textView;
			ImageView imageView;
		}

	}
	
	/**
	 * This screen reacts only to sync data; the other RefreshData callbacks have nothing to do
	 * here.
	 */
	@Override
	public void refresh(boolean isResume) {
		
	}

	
	@Override
	public void refreshList(List<WifiData> datalist) {

	}

	@Override
	public void refreshState(String state) {

	}
	@Override
	public void refreshGlassData(GlassData mDatas) {

	}

	@Override
	public void refreshWifiState(boolean isWifiOpen) {

	}

	@Override
	public void refreshVoiceState(boolean isWifiOpen) {

	}

	@Override
	public void refreshCameraState(boolean isCameraOpen) {

	}

	@Override
	public void refreshSyncData(SyncData syncdata) {
		int op = syncdata.getInt("op");
		 // The result intent carries type back, so the caller can tell which setting changed.
		 Intent intent = new Intent(this,GlassSettingsActivity.class);
		 intent.putExtra("type", type);
		 
		switch (op) {

		// video length setting
		case ImeSyncModule.OP_SETTING_VIDEO_TIME:
			 int currentvideolength = syncdata.getInt("videolength", -1);
			 // Expects videolength from an earlier click; if there was none, it is null and the
			 // reply is ignored. A reply with another value, or with no value (-1), leaves
			 // the screen open.
			 if (videolength != null) {
			 int videotimelength = Integer.valueOf(videolength);
			 if (videotimelength == currentvideolength) {
				 ToastUtils.showToast(mContext, "设置成功", Toast.LENGTH_SHORT);
				 intent.putExtra("timeposition", choicePosition);
	             // Result code 1 together with timeposition tells the caller which row the glasses
	             // accepted.
	             setResult(1,intent);
	             finish();
			 }
			 }
				
			// This line logs for every video-time reply, matched or not.
			LogUtil.i(TAG, "ime receive glass video time length==" + videolength);
			break;
		// photo resolution setting
		case ImeSyncModule.OP_SETTING_PHOTO_RESOLUTION:
			LogUtil.i(TAG, "op===OP_SETTING_PHOTO_RESOLUTION");
			syncdata.getStringArray("Photo_Resolution_List");
			String currentPhotoResolution = syncdata.getString("currentPhotoResolution");
			// A reply that arrives before any tap has photoresolution null and is ignored; so is a
			// reply without currentPhotoResolution.
			if (!TextUtils.isEmpty(currentPhotoResolution) && !TextUtils.isEmpty(photoresolution)) {
				if (currentPhotoResolution.equals(photoresolution)) {
					ToastUtils.showToast(mContext, "设置成功", Toast.LENGTH_SHORT);
					 intent.putExtra("photoresolutionposition", choicePosition);
		             setResult(1,intent);
		             finish();
				}
			}
			
			break;
		// video resolution setting
		case ImeSyncModule.OP_SETTING_VIDEO_RESOLUTION:
			LogUtil.i(TAG, "op===OP_SETTING_VIDEO_RESOLUTION");
			// The reply must carry a non-empty Video_Resolution_List, since its first entry is
			// logged.
			String[] videoresolutionList = syncdata.getStringArray("Video_Resolution_List");
			LogUtil.i(TAG, "glass current video resolution==" + videoresolutionList[0]);
			String currentvideoResolution = syncdata.getString("currentvideoResolution");
			if (!TextUtils.isEmpty(currentvideoResolution) && !TextUtils.isEmpty(videoresolution) ) {
				// Puts back the trailing "p" stripped before sending, so a sent "720" matches a
				// reported "720p".
				if (currentvideoResolution.equals(videoresolution + "p")) {
					ToastUtils.showToast(mContext, "设置成功", Toast.LENGTH_SHORT);
					 intent.putExtra("videoresolutionposition", choicePosition);
		             setResult(1,intent);
		             finish();
				}
			}
			
			break;
		default:
			break;
		}	
		
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		new Intent();
		switch (id) {
		// The back arrow closes the screen without setting a result.
		case R.id.leftLayout:
			logcat(LogUtil.TAG, "click-----left");
			finish();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Sends to LogUtil.d only while isDeBug is true.
	 */
	public void logcat(String tag,String content ) {
		
		if(isDeBug)
			LogUtil.d(tag, content);
	}


	
}
