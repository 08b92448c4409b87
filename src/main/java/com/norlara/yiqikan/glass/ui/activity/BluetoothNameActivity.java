/*
 * Screen for renaming the glass's Bluetooth name. onCreate registers the activity as the
 * RefreshData listener of the ImeSyncModule from ImeUtil, tagged "bluetoothname", and initView
 * shows the current name without its "norlara_" prefix. Saving adds the prefix back, shows a
 * progress bar and sends the name through imeUtil.setBluetoothName. The glass's reply arrives in
 * refreshSyncData, which closes the screen with result code 2 on success. onDestroy removes the
 * listener again.
 */
package com.norlara.yiqikan.glass.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

import java.util.List;

public class BluetoothNameActivity extends Activity implements View.OnClickListener,RefreshData {
    private String TAG="css_BluetoothNameActivity";
    /**
     * While this is false, logcat writes nothing, so every logcat call in this class is silent.
     */
    boolean isDeBug=false;
	
	String bluetoothname;
	
	private Context mContext;
    int position=-1;
    String type;
    
    TextView textview;
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    TextView left;
    TextView right;
    TextView center;
    ImeSyncModule ime;
    ImeUtil imeUtil;
	private ImageView deleteIv;
	private EditText nameEdit;
	private ProgressBar progressbar;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetoothname);
		App.getInstance().addActivity(this);
		mContext = this;
		
		imeUtil = new ImeUtil(mContext);
		ime = imeUtil.getIme();
		// Registration must come before any save, since the result of setBluetoothName reaches
		// this screen only through refreshSyncData.
		ime.setRefreshData(this);
		ime.setTypee("bluetoothname");
		
		initView();
		
	}

    private void initView() {
    	// The current name arrives in the "bluetoothName" extra; a null or empty value leaves the
    	// box blank and the delete icon hidden.
    	bluetoothname = getIntent().getStringExtra("bluetoothName");
    	LogUtil.d(TAG, "bluetoothName==="+bluetoothname);
    	
    	leftLayout = (LinearLayout)findViewById(R.id.leftLayout);
        leftLayout.setOnClickListener(this);
        rightLayout = (LinearLayout)findViewById(R.id.rightLayout);
        rightLayout.setOnClickListener(this);

        left=(TextView)findViewById(R.id.leftTv);
        right=(TextView)findViewById(R.id.rightTv);
        center=(TextView)findViewById(R.id.centerTv);

        left.setBackgroundResource(R.mipmap.ic_back_icon);
        left.setHeight(15);
        left.setWidth(15);
        left.setPadding(20, 20, 20, 20);
        center.setText(R.string.glass_bluetooth_name);
        right.setText("保存");
        
        type=getIntent().getStringExtra("type");
		nameEdit = (EditText) findViewById(R.id.nameEdit);
		nameEdit.addTextChangedListener(new EditChangedListener());
		
        deleteIv = (ImageView) findViewById(R.id.deleteIv);
		deleteIv.setOnClickListener(this);

		
		deleteIv.setVisibility(View.INVISIBLE);
		// Example: "norlara_abc" is edited as "abc", because the text after the first underscore
		// is kept. A bare "norlara" shows an empty box, and any other non-empty name leaves the
		// box untouched but still shows the delete icon.
		if(!TextUtils.isEmpty(bluetoothname)){
			
			if((bluetoothname.startsWith("norlara_")) && (!bluetoothname.equals("norlara"))){
				bluetoothname = bluetoothname.substring(bluetoothname.indexOf("_")+1,bluetoothname.length());
				nameEdit.setText(bluetoothname);
			}else if(bluetoothname.equals("norlara")){
				nameEdit.setText("");
			}
			deleteIv.setVisibility(View.VISIBLE);//如果蓝牙名称存在，则显示删除按钮
		}
		
		progressbar  = (ProgressBar) findViewById(R.id.progressbar);
		progressbar.setVisibility(View.INVISIBLE);
    }
    
    @Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent=new Intent();
		switch (id) {
		case R.id.deleteIv:
			// Also clears the stored name, so saving an empty box afterwards is refused with a
			// toast.
			nameEdit.setText("");
			bluetoothname = "";
			break;
			case R.id.leftLayout:
				logcat(LogUtil.TAG,	  "click-----left"	);
				finish();
				break;
			case R.id.rightLayout:
				String str_bluetoothname = nameEdit.getText().toString().trim();
				// An empty box is accepted only when the original name was exactly "norlara"; the
				// name sent is then just "norlara_".
				if (TextUtils.isEmpty(str_bluetoothname) && !"norlara".equals(bluetoothname)) {
					Toast.makeText(this, "请输入蓝牙名称，再进行保存", Toast.LENGTH_SHORT).show();
				}else{
					// Trimmed input of up to 8 characters is sent; for example, "glass" becomes
					// "norlara_glass", which is also kept in bluetoothname for the result.
					if(str_bluetoothname.length()<9){
						progressbar.setVisibility(View.VISIBLE);
						bluetoothname = str_bluetoothname = "norlara_"+str_bluetoothname;
						logcat(TAG,      "GlassSettingActivity    设置眼镜端蓝牙名称");  
						imeUtil.setBluetoothName(str_bluetoothname);
					}else{
					    ToastUtils.showToast(this, R.string.bluetoothname_length_error, Toast.LENGTH_SHORT);
					}
				}
				break;
			default:
				break;
		}

	}


	
	/**
	 * Of the RefreshData callbacks, only refreshSyncData does anything on this screen.
	 */
	@Override  
    public void refresh(boolean isopen) {  
    }

	@Override
	public void refreshList(List<WifiData> datalist) {
		
	}

	@Override
	public void refreshState(String state) {
		
	}

	@Override
	public void refreshGlassData(GlassData data) {
		
	}

	@Override
	public void refreshWifiState(boolean isopen) {
		
	}

	@Override
	public void refreshVoiceState(boolean isopen) {
		
	}

	@Override
	public void refreshCameraState(boolean isopen) {
		
	}

	@Override
	public void refreshSyncData(SyncData data) {
		logcat(TAG,      TAG+"设置眼镜端蓝牙名称");  
		boolean isSuccess = data.getBoolean("isSuccess", false);
		String glassbtName = data.getString("glassbtName");
		logcat(TAG,      "设置眼镜端蓝牙名称成功=="+isSuccess+"                glassbtName=="+glassbtName); 
		
		// Success is handled whatever the reply's type. The intent carries the prefixed name back
		// to the caller with result code 2, and setResult does not start GlassActivity.
		if(isSuccess){
			
			Toast.makeText(BluetoothNameActivity.this, "设置蓝牙名称成功=="+bluetoothname, Toast.LENGTH_SHORT).show();
			progressbar.setVisibility(View.INVISIBLE);
			Intent intent=new Intent(BluetoothNameActivity.this,GlassActivity.class);
			intent.putExtra("bluetoothname",bluetoothname);
			this.setResult(2, intent);
			finish();
		}else if("bluetoothname".equals(data.getString("type"))){
			progressbar.setVisibility(View.INVISIBLE);
			Toast.makeText(BluetoothNameActivity.this, "设置蓝牙名称失败", Toast.LENGTH_SHORT).show();
		}
	}

    public void logcat(String tag,String message){
		if(isDeBug){
		  LogUtil.d(tag, message);
		}
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		if (ime!=null) {
			// Undoes the registration made in onCreate.
			ime.removeRefreshData(this);
		}
	}
    
    
    /**
     * Shows or hides the delete icon based on the length of the text captured in
     * beforeTextChanged.
     */
    class EditChangedListener implements TextWatcher {
    	private CharSequence temp;// 监听前的文本
    	private final int charMaxNum = 10;
		private int editStart;// 光标开始位置
    	private int editEnd;// 光标结束位置
	
    	@Override
    	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
    		Log.i(TAG,  "输入文本之前的状态");        
    		temp = s;
    	}
	
    	@Override
    	public void onTextChanged(CharSequence s, int start, int before,
    	int count) {
    		Log.i(TAG,  "输入文字中的状态，count是一次性输入字符数");
    	}
	
    	@Override
    	public void afterTextChanged(Editable s) {
    		Log.i(TAG,  "输入文字后的状态");   
    		editStart = nameEdit.getSelectionStart();
    		editEnd = nameEdit.getSelectionEnd();
    		if (temp.length() > 0) {
    			deleteIv.setVisibility(View.VISIBLE);
    		}else{
    			deleteIv.setVisibility(View.INVISIBLE);
    		}
    	}
    } 
}
