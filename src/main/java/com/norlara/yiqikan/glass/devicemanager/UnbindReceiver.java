/*
 * Watches Bluetooth bond-state broadcasts and a custom connection-failure broadcast to drop the
 * glasses binding. When a device's bond is removed and its address equals the locked address kept
 * by DefaultSyncManager, the lock is cleared, the link disconnected and audio torn down on a
 * background thread. When a connection failure arrives while an address is still locked, the user
 * is warned, the Wi-Fi hotspot is closed if enabled, and the app exits.
 */
package com.norlara.yiqikan.glass.devicemanager;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.solvodor.glasssync.DefaultSyncManager;
import cn.solvodor.glasssync.devicemanager.GlassDetect;

import com.norlara.yiqikan.App;
import com.norlara.yiqikan.glass.net.wifi.WifiApAdmin;
import com.norlara.yiqikan.glass.utils.LogUtil;
import com.norlara.yiqikan.glass.utils.ToastUtils;

public class UnbindReceiver extends BroadcastReceiver {
	private String TAG="TestReceiver";
	@Override
    public void onReceive(Context context, Intent intent) {
		Log.d("css","action=="+intent.getAction().toString());
		Log.d(TAG," ---------------------"+intent.getAction().toString());
    	 // Only BOND_NONE for the locked device leads to unbinding; bonding and bonded states are
    	 // just logged.
    	 if (intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
	         final BluetoothDevice phoneDeviceName = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	         String phoneAddress=phoneDeviceName.getAddress();
	         String glassAddress=DefaultSyncManager.getDefault().getLockedAddress();
			 Log.w(TAG, "phoneAddress=="+phoneDeviceName.getName()+ " ==="+phoneAddress+"glassAddress=="+glassAddress);
	         switch (phoneDeviceName.getBondState()){
		         case BluetoothDevice.BOND_BONDING:
					 Log.e(TAG, "正在配对");
		         		break;
		    	case BluetoothDevice.BOND_BONDED:
					 Log.e(TAG, "完成配对");
					 break;
		    	case BluetoothDevice.BOND_NONE:
					 Log.e(TAG, "取消配对");
					 // Both addresses must be non-empty, so an already unbound state with an empty
					 // locked address never matches.
					 if(!TextUtils.isEmpty(phoneAddress)&&!TextUtils.isEmpty(glassAddress)&&phoneAddress.equals(glassAddress)){
						 Log.w(TAG, "配对取消蓝牙解除绑定");
						 unBond(context);
					 }
					 break;
		    	default:
					 break;
	         }
    	}else if(intent.getAction().equals("error_not_connect")){
    		// A missing extra counts as a failed connection.
    		boolean flag=intent.getBooleanExtra("connect",false);
    		if(flag){
    			Log.d("css_unBIndReceiver","与眼镜连接成功");
    		}else{
    			// An empty locked address means nothing is bound, so a failure then only logs.
    			if(!TextUtils.isEmpty(DefaultSyncManager.getDefault().getLockedAddress())){//绑定状态
					ToastUtils.showToast(context,"与眼镜蓝牙连接不成功，没办法通讯",Toast.LENGTH_LONG);

					WifiApAdmin wifiApAdmin=new WifiApAdmin(context);
					if(wifiApAdmin.iswifiApEnabled()){
						WifiApAdmin.closeWifiAp(context);
					}
					App.getInstance().exit();
	    		}else{
	    			Log.d("css_unBIndReceiver","defaultSyncManager  蓝牙地址为空，已解绑");
	    		}
    		}
    	}
    }
	/**
	 * Runs on a new thread so the disconnect work stays off the thread that delivers onReceive.
	 */
	private void unBond(final Context mContext) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				DefaultSyncManager defaultSyncManager = DefaultSyncManager.getDefault();
				LogUtil.d("css_unbind", "被动解绑断开语音连接");
	            // The lock is cleared before disconnecting and again afterwards, first with the
	            // two-argument overload, then the one-argument one.
	            defaultSyncManager.setLockedAddress("", false);
	            defaultSyncManager.disconnect();
	            defaultSyncManager.setLockedAddress("");
	            LogUtil.d("css_unbind", "UnbindReceiver  unbind glass  ok");
	            GlassDetect glassDetect = GlassDetect.getInstance(mContext);
				glassDetect.set_audio_disconnect();
	            LogUtil.d("css_unbind", "unBond out");
			}
		}).start();
    	
    }
	
}
