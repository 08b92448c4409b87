/*
 * Lets the phone find, pair with and connect to the glasses over Bluetooth. Discovery results are
 * collected in mFoundList and shown through ShowBtFoundAdapter, which is given mHandler so that
 * requests can come back to it as messages. Pairing runs through createBond; connecting goes
 * through DefaultSyncManager, with a 25-second timeout kept as a delayed handler message. A
 * connect confirmation on the custom STATE_CHANGE broadcast saves the address for autoConnect on
 * later launches. After that, the activity either opens GlassActivity or asks the glasses for
 * their Wi-Fi info, which arrives in refreshSyncData and leads on to IssueActivity.
 */
package com.norlara.yiqikan.glass.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solvodor.glasssync.DefaultSyncManager;
import cn.solvodor.glasssync.services.SyncData;

import com.galrafen.glass.model.WifiData;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.glass.ime.ImeSyncModule;
import com.norlara.yiqikan.glass.model.GlassData;
import com.norlara.yiqikan.glass.model.RefreshData;
import com.norlara.yiqikan.glass.net.nettyserverclient.Constants;
import com.norlara.yiqikan.glass.ui.adapter.ShowBtFoundAdapter;
import com.norlara.yiqikan.glass.ui.view.SyncDialog;
import com.norlara.yiqikan.glass.utils.LogUtil;
import com.norlara.yiqikan.glass.utils.ToastUtils;
import com.norlara.yiqikan.ui.activity.IssueActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 类描述：手机配对智能眼镜
 */
public class BindGlassActivity extends Activity implements View.OnClickListener,RefreshData {
    private final String TAG = "css_BindGlassActivity";
    /**
     * Switch read by logcat; when false, every logcat call in this class prints nothing.
     */
    boolean isDeBug = true;
    /**
     * 是否第一次进入
     */
    private boolean mFirst = true;

    private static final String REMOTE_BT_MAC = "coldwave";
    private static final boolean DEBUG = true;
    private BluetoothAdapter mAdapter;
    /**
     * Milliseconds between a connect attempt and the BIND_TIMEOUT message, so 25000 gives the
     * connection 25 seconds before the dialog is closed.
     */
    private int BIND_TIMEOUT_DELAY=25000;
    private RelativeLayout topLayout;
    private LinearLayout leftLayout;
    private TextView left;
    private TextView right;
    private TextView center;
    private boolean mIsScan = false;
    /**
     * Set true only while scanDevice has started a discovery; pairing, connecting and the
     * discovery-finished broadcast set it back to false.
     */
    private boolean mStartDiscovery = false;
    /**
     * 这里实现直接扫描到并且显示，点击显示列表并且实现扫描
     * 
     */
    /** Member fields */
    private RelativeLayout scanLayout;
    private TextView connectTv;
    private ProgressBar progressBar;
    private LinearLayout devicesLayout;
    private ListView devicesListView;
    
    private ShowBtFoundAdapter mBtFoundAdapter;
    /**
     * Backing list shared with mBtFoundAdapter, so every change to it must be followed by
     * notifyDataSetChanged for the list view to match.
     */
    private List<BluetoothDevice> mFoundList = new ArrayList<BluetoothDevice>();
   
    private LinearLayout mDevice_Info;

    /**
     * These codes are public because mHandler is handed to ShowBtFoundAdapter, and any holder of
     * the handler can post them.
     */
    public static final int BIND_TIMEOUT = 2;
    public static final int REQUEST_CONNECT = 3;
    public static final int REQUEST_PAIR = 4;
    private static final int PAIRED = 0;
    private static final int FOUND = 1;
    public static final int REQUEST_SCAN_DEVICE = 5;
    public static final int SCAN_DEVICE = 6;

    private Context mContext;
    private DefaultSyncManager mManager;
    private boolean isPair;
    /**
     * Address that bonded() connects to; it is set by REQUEST_PAIR from the tapped device or by
     * autoConnect from the saved preference.
     */
    private String myaddress;
    private ProgressDialog mDialog;
    
    /**
     * Replaced in onCreate by the "intentType" extra, which may be null. Null or empty sends a
     * successful connection to GlassActivity; any other value fetches glass info instead.
     */
    private String intentType = "";
    ImeSyncModule ime;
    /**
     * These three are filled only by refreshSyncData from a GlassInfo reply.
     */
    String currentSsid;
    String currentwifiIp;
    boolean wifiState;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Connection gave no confirmation in time: the progress dialog is closed and
                // discovery stopped, and nothing retries. A successful STATE_CHANGE removes this
                // message before it fires.
                case BIND_TIMEOUT:
                    mHandler.removeMessages(BIND_TIMEOUT);
                    cancelDialog();
                    if (mFoundList.size() > 0) {

                    }
                    mAdapter.cancelDiscovery();
                    
                    break;
                // Same steps as bonded(), but the target address is the String carried in msg.obj
                // rather than myaddress.
                case REQUEST_CONNECT:
                    showDialog(mContext.getString(R.string.bind_device));
                    mStartDiscovery = false;
                    mAdapter.cancelDiscovery();
                    String address = (String) msg.obj;
                    logcat(TAG, "REQUEST_CONNECTmyaddress==" + myaddress);
                    try {
                        mManager.connect(address);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The timeout is armed after connect returns or throws, so a failed connect
                    // still ends with the dialog closed 25 seconds later.
                    Message msgB = mHandler.obtainMessage();
                    msgB.what = BIND_TIMEOUT;
                    mHandler.sendMessageDelayed(msgB, BIND_TIMEOUT_DELAY);
                    break;
                case REQUEST_PAIR:
                    logcat(TAG, "点击配对==");
                    showDialog(mContext.getString(R.string.bluetooth_pairing));
                    mStartDiscovery = false;
                    mAdapter.cancelDiscovery();
                    // msg.obj must be a BluetoothDevice for this case; myaddress is set here so
                    // that bonded() can later connect to this device.
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    myaddress = device.getAddress();
                    logcat(TAG, "myaddress==" + myaddress);
                    // A tapped device that is already bonded goes straight to bonded(); any
                    // other device is bonded first.
                    if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        logcat(TAG, "配对过，执行绑定方法");
                        bonded();
                    } else {
                        try {
                            // createBond is called through reflection. Its result comes back as
                            // ACTION_BOND_STATE_CHANGED, where BOND_BONDED calls bonded(). If it
                            // throws, only the stack trace is printed and the pairing dialog stays
                            // open.
                            Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                            createBondMethod.invoke(device);
                        } catch (Exception e) {
                        	e.printStackTrace();
                        }
                    }
                    break;
                case REQUEST_SCAN_DEVICE:
                    scanDevice();
                    break;
                // Posted by MyTimerTask about 60 seconds after a scan tap if discovery has not
                // already finished. It restores the idle button text and stops the timer but does
                // not call cancelDiscovery.
                case SCAN_DEVICE:
                	connectTv.setText(R.string.start_connect);
                    progressBar.setVisibility(View.INVISIBLE);
                    cancelScanTimer();
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Must come before setContentView, or Android rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bind_glass);
        mContext = this;
        ime = ImeSyncModule.getInstance(this);
        ime.setRefreshData(this);
        ime.setTypee("bindglass");
        logcat(TAG, "BindGlassActivity               OnCreate()");
        // init has to run before initAdapter because initAdapter uses devicesListView, which init
        // looks up.
        init();
        intentType = getIntent().getStringExtra("intentType");
        // One ProgressDialog is reused for binding and pairing messages through showDialog and
        // cancelDialog.
        mDialog = new ProgressDialog(this);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
        mManager = DefaultSyncManager.getDefault();
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        // Two custom actions, STATE_CHANGE and DISCONNECTED, are mixed with the standard Bluetooth
        // device and adapter actions; all of them go to mBluetoothReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("receiver.action.STATE_CHANGE");
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction("receiver.action.DISCONNECTED");
        // Registered here and unregistered in onDestroy, so the receiver is live for the whole
        // activity lifetime.
        registerReceiver(mBluetoothReceiver, filter);
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        initAdapter();
        // With Bluetooth off, a blocking dialog is shown: the dialog_tv_cancel_two button opens
        // the system Bluetooth settings, and dialog_tv_ok closes this activity. With Bluetooth on,
        // autoConnect runs at once.
        if (!mAdapter.isEnabled()) {
        	bluetoothdialog = new SyncDialog(this, R.style.MyDialog, getApplication()
                    .getResources().getString(R.string.dialog_title), getApplication()
                    .getResources().getString(R.string.dialog_ok), getApplication().getResources()
                    .getString(R.string.dialog_cancle), new SyncDialog.LeaveMeetingDialogListener() {

                @Override
                public void onClick(View view) {
                    logcat(TAG,
                            "Dialog=====click"
                                    + view.getId()
                                    + "dialog_tv_cancel_two"
                                    + R.id.dialog_tv_cancel_two
                                    + "dialog_tv_ok"
                                    + R.id.dialog_tv_ok);
                    switch (view.getId()) {
                        case R.id.dialog_tv_cancel_two:
                            bluetoothdialog.cancel();
                            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                            startActivity(intent);
                            break;
                        case R.id.dialog_tv_ok:
                        	bluetoothdialog.cancel();
                            finish();
                            break;
                    }
                }
            });
            bluetoothdialog.setCanceledOnTouchOutside(false);
            // Neither outside touches nor the back key dismiss it, so the user has to pick one of
            // the two buttons.
            bluetoothdialog.setCancelable(false);

            bluetoothdialog.show();
        	
        } else {
        	autoConnect();
        }
        
    }

    /**
     * Looks up the title bar and scan views. The progress bar and device list start hidden until a
     * scan begins or a device is found.
     */
    private void init() {
        logcat(TAG, "init()_____" + isPair);
        topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        topLayout.setBackgroundColor(getResources().getColor(R.color.toplayout_color));
        leftLayout = (LinearLayout) findViewById(R.id.leftLayout);
        leftLayout.setOnClickListener(this);
        left = (TextView) findViewById(R.id.leftTv);
        right = (TextView) findViewById(R.id.rightTv);
        center = (TextView) findViewById(R.id.centerTv);
        center.setText(R.string.connect_glass);
        center.setTextColor(getResources().getColor(R.color.text_black));
        left.setText(R.string.close);
        left.setTextColor(getResources().getColor(R.color.issue_pic_item));
        right.setVisibility(View.INVISIBLE);

        scanLayout = (RelativeLayout) findViewById(R.id.scanLayout);
        connectTv = (TextView) findViewById(R.id.connectbutton);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        devicesLayout = (LinearLayout) findViewById(R.id.devicesLayout);
        devicesLayout.setVisibility(View.GONE);
        devicesListView = (ListView) findViewById(R.id.devicesLv);
        devicesLayout.setOnClickListener(this);
        scanLayout.setOnClickListener(this);
    }
    /**
     * Reads the address that the STATE_CHANGE branch saved after an earlier successful connection.
     * If one exists, it connects straight to it through bonded(); the empty default means nothing
     * was saved, so nothing happens.
     */
    public void autoConnect() {
    	SharedPreferences sd = mContext.getSharedPreferences("bluetooth", Context.MODE_PRIVATE);
    	String bluetoothAddress = sd.getString("bluetoothAddress", "");
    	LogUtil.d(LogUtil.TAG, "共享参数中保存的bluetoothAddress" + bluetoothAddress
    			);
    	if (!TextUtils.isEmpty(bluetoothAddress)) {
    		myaddress = bluetoothAddress;
    		bonded();
    	} else {
    		LogUtil.d(LogUtil.TAG, " 没有连接过眼镜，不执行自动连接的操作");
    	}
    }

    /**
     * The adapter shares mFoundList and gets mHandler, which is how taps in the device list reach
     * the handler cases above.
     */
    private void initAdapter() {
        mBtFoundAdapter = new ShowBtFoundAdapter(mFoundList, this, mHandler);
        devicesListView.setAdapter(mBtFoundAdapter);
    }


    
    private Dialog bluetoothdialog;

    /**
     * Any discovery already running is cancelled first, and the list is emptied, so every scan
     * starts from zero and shows only devices from this run.
     */
    private void scanDevice() {
        if (mAdapter.isDiscovering()) {
            logcat(TAG, "BT isDiscovering..cancelDiscovery.");
            mAdapter.cancelDiscovery();
        }
        logcat(TAG, "BT imAdapter.startDiscovery();");
        mFoundList.clear();
        mBtFoundAdapter.notifyDataSetChanged();
        mStartDiscovery = true;
        mAdapter.startDiscovery();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.scanLayout:
                logcat(TAG, "start scan……");
                // The button's own text stands in for the scan state. start_connect means idle, so
                // a tap starts a scan and the 60-second timer; searching means busy, so a tap only
                // shows a toast.
                if (connectTv.getText().toString().equals(getResources().getString(R.string.start_connect))) {
                	connectTv.setText(R.string.searching);
                	progressBar.setVisibility(View.VISIBLE);
                    scanDevice();
                    // 开启一分钟计时器
                    setScanTimer();
                } else if (connectTv.getText().equals(getResources().getString(R.string.searching))) {
                    ToastUtils.showToast(getApplicationContext(), R.string.wait_for_bluetooth, 0);
                }
                break;
            case R.id.leftLayout:
                logcat(TAG, "finish BindGlassActivity");
                finish();
                break;

        }
    }

    Timer timer;
    TimerTask task;

    /**
     * A cancelled Timer cannot schedule again, so an existing one is reused only while
     * cancelScanTimer has not nulled it. Any earlier task is cancelled first, so only one 60000 ms
     * deadline is pending; a tap at t=0 fires at t=60 s unless cancelScanTimer runs before then.
     */
    private void setScanTimer() {
        if(timer != null) {
            if(task != null) {
                task.cancel();
            }
            task = new MyTimerTask();
            timer.schedule(task, 60 * 1000);

        } else {
            timer = new Timer();
            task = new MyTimerTask();
            timer.schedule(task, 60 * 1000);
        }
    }

    /**
     * Called when discovery finishes, on SCAN_DEVICE and in onDestroy. Nulling both fields makes
     * the next setScanTimer build a fresh Timer.
     */
    public void cancelScanTimer() {
        if(task != null) {
            task.cancel();
            task = null;
        }
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Runs on the Timer's own thread, so it does not touch views; it posts SCAN_DEVICE to
     * mHandler, which updates the UI on the main thread. If the text is already back to
     * start_connect, it posts nothing.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            if (!connectTv.getText().toString().equals(getResources().getString(R.string.start_connect))) {
                Message message = new Message();
                message.what = SCAN_DEVICE;
                mHandler.sendMessage(message);
            }
        }
    }

    /**
     * Dispatches on the intent action. DISCONNECTED is checked in a separate if, and the remaining
     * actions form one else-if chain.
     */
    private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            logcat(TAG, "rcv=== " + intent.getAction());

            // A disconnect drops the pending BIND_TIMEOUT as well as the dialog, so a late timeout
            // does not fire on a later attempt.
            if ("receiver.action.DISCONNECTED".equals(intent.getAction())) {
                cancelDialog();
                mHandler.removeMessages(BIND_TIMEOUT);
            }
            // Only named devices that are unbonded or already bonded are listed; BOND_BONDING
            // devices are ignored. contains relies on BluetoothDevice equality by address, so a
            // device reported twice in one scan is added only once.
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                // When discovery finds a device
                BluetoothDevice d = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                logcat(TAG, d.getName() + "bonded state");
                
                    if (d != null && d.getName() != null) {

						switch (d.getBondState()) {
                            case BluetoothDevice.BOND_NONE:
                                logcat(TAG, "BluetoothDevice.BOND_NONE");
                                mIsScan = true;
                                if (!mFoundList.contains(d)) {
	                                logcat(TAG, "scanDevice==" + d.getAddress());
	                                devicesLayout.setVisibility(View.VISIBLE);
	                                mFoundList.add(d);
	                                mBtFoundAdapter.notifyDataSetChanged();
                                }
                                break;
                            case BluetoothDevice.BOND_BONDED:
                                // 已配对
                                logcat(TAG, "BOND_BONDED========1111111111");

                            	    logcat(TAG, "device =====" + " bonded111111");
                            	    
                            	    // Any bonded device found here sets isPair, which is only
                            	    // logged; REQUEST_PAIR checks the tapped device itself.
                            	    isPair = true;
                                    mIsScan = true;
                                    logcat(TAG, "BluetoothDevice.BOND_BONDED1111111111");
                                    if (!mFoundList.contains(d)) {
    	                                logcat(TAG, "scanDevice1111111111==" + d.getAddress());
    	                                devicesLayout.setVisibility(View.VISIBLE);
    	                                mFoundList.add(d);
    	                                mBtFoundAdapter.notifyDataSetChanged();
                                    }
                                break;
                            case BluetoothDevice.BOND_BONDING:
                                break;
                        }
					}
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                // 配对状态改变
            	logcat(TAG, "ACTION_BOND_STATE_CHANGED");
                // This fires for any device whose bond state changes, not only the one tapped.
                // BOND_BONDED connects to myaddress through bonded(), and BOND_NONE, such as a
                // refused pairing, closes the dialog.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                logcat(TAG, device.getBondState() + "Other activity===bonded");
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_NONE:
                        logcat(TAG, "BluetoothDevice.BOND_NONE");
                        cancelDialog();
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        logcat(TAG, "BluetoothDevice.BOND_BONDING");
                        showDialog(mContext.getString(R.string.bluetooth_pairing));
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        // 已配对
                        bonded();
                        break;
                }
            } else if ("receiver.action.STATE_CHANGE".equals(intent.getAction())) {
                // Counts as connected only when the int extra equals BluetoothDevice.BOND_BONDED;
                // a missing extra defaults to BOND_NONE and is treated as not connected.
                boolean isConnect = intent.getIntExtra("extra_state", BluetoothDevice.BOND_NONE) == BluetoothDevice.BOND_BONDED;
                logcat(TAG, isConnect + "    isConnect");
                if (isConnect) {

                    // An empty locked address means the local side is already disconnected, so
                    // disconnect is sent again. Otherwise the address is saved under the
                    // "bluetooth" preferences for autoConnect.
                    String addr = mManager.getLockedAddress();
                    if (addr.equals("")) {
                        logcat(TAG, "local has disconnect,but remote not get notificaton.notify again!");
                        mManager.disconnect();
                    } else {
                        mManager.setLockedAddress(addr);
                        SharedPreferences mySharedPreferences = getSharedPreferences(
                                "bluetooth", Activity.MODE_PRIVATE);
                        // 实例化SharedPreferences.Editor对象
                        SharedPreferences.Editor editor = mySharedPreferences.edit();
                        // 用putString的方法保存数据
                        editor.putString("bluetoothAddress", addr);
                        // 提交当前数据
                        editor.commit();
                        logcat(TAG, "保存已绑定的蓝牙地址==" + addr);
                        // Removing the timeout here keeps the 25-second message from closing a
                        // dialog that belongs to the next step.
                        mHandler.removeMessages(BIND_TIMEOUT);
                        logcat(TAG, "intentType==" + intentType);
                        // The route depends on the extra read in onCreate. Null or empty opens
                        // GlassActivity and finishes; any other value sends the glass-info request
                        // and waits for refreshSyncData.
                        if(TextUtils.isEmpty(intentType)){
                        	logcat(TAG, "BindGlassActivity==GlassActivity");
                        	Intent bind_intent = new Intent(BindGlassActivity.this, GlassActivity.class);
                        	startActivity(bind_intent);
                        	// Unregisters this activity from ImeSyncModule before finishing, so no
                        	// later sync data is passed to it.
                        	ime.removeRefreshData(BindGlassActivity.this);
                       	 	finish();
                        }else{
                        	getglassInfo();
                        }
                    }
                } else {
                    // A STATE_CHANGE saying not connected closes the progress dialog and shows the
                    // unbind toast.
                    cancelDialog();
                    ToastUtils.showToast(mContext, R.string.unbind_glasses, 0);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                Log.d(TAG, "Discovery finished            isPair==" + isPair);
                // The list area is shown even when the scan found nothing; the button and progress
                // bar return to idle either way.
                if(mFoundList.size()==0){
                	devicesLayout.setVisibility(View.VISIBLE);
                }
                connectTv.setText(R.string.start_connect);
                progressBar.setVisibility(View.INVISIBLE);
                cancelScanTimer();
                mStartDiscovery = false;
                
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // The adapter's new state is read, but no case changes anything here.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        break;
                }
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        logcat(TAG, "onStop in");
    }

    /**
     * Tears down what onCreate and setScanTimer set up: the dialog, the receiver registration, the
     * ImeSyncModule listener and the timer.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelDialog();
        unregisterReceiver(mBluetoothReceiver);
        ime.removeRefreshData(this);
        logcat(TAG, "onDestroy ");
        cancelScanTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume follows onCreate, which already handles Bluetooth being off, so it is
        // skipped. On later resumes, such as coming back from Bluetooth settings, the activity
        // closes if Bluetooth is still off but does not start autoConnect when it is on.
        if (mFirst) {
            mFirst = false;
            return;
        } else if (!mAdapter.isEnabled()) {
            Toast.makeText(this, R.string.bluetooth_off, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * 显示dialog
     *
     * @param message 显示的消息
     */
    private void showDialog(String message) {
        // Skipped while finishing. When the dialog is already showing, only its text is changed,
        // so pairing can switch to binding without a second dialog.
        if (!isFinishing()) {
            mDialog.setMessage(message);
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
    }

    /**
     * Safe to call when nothing is showing; the receiver, handler and teardown call it without
     * checking first.
     */
    private void cancelDialog() {
        if (mDialog.isShowing()) {
            mDialog.cancel();
            mDialog.dismiss();
        }
    }

    // 绑定
    private void bonded() {
        logcat(TAG, " BluetoothDevice.BOND_BONDED==" + myaddress);
        showDialog(mContext.getString(R.string.bind_device));
        mStartDiscovery = false;
        mAdapter.cancelDiscovery();
        try {
            // 绑定智能眼镜
            mManager.connect(myaddress);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Message msgB = mHandler.obtainMessage();
        msgB.what = BIND_TIMEOUT;
        mHandler.sendMessageDelayed(msgB, BIND_TIMEOUT_DELAY);

    }

    /**
     * Every log line in this class goes through here, so isDeBug alone decides whether they are
     * printed.
     */
    public void logcat(String tag, String content) {
        if (isDeBug) {
            LogUtil.d(tag, content);
        }
    }
    
	/**
	 * Sends only an op code to the glasses; the answer this activity acts on comes back through
	 * refreshSyncData, because onCreate registered it with ImeSyncModule.
	 */
	private void getglassInfo() {
		logcat("","getglassInfo--------");
		
		SyncData data = new SyncData();
		data.putInt("op", ImeSyncModule.OP_SETTING_GLASS_INFO);
		ime.sendToWatch(data);
		
		logcat("","send     getglassInfo--------");
	}

    /**
     * Of the RefreshData callbacks, only refreshSyncData has a body; the others are empty here.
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
    public void refreshWifiState(boolean isopen) {

    }

    @Override
    public void refreshVoiceState(boolean isopen) {

    }

    @Override
    public void refreshCameraState(boolean isopen) {

    }

    @Override
    public void refreshGlassData(GlassData glassData) {

    }

    @Override
    public void refreshSyncData(SyncData data) {
        String activityType;
        String type;
        if (data != null) {
        	 activityType = data.getString("activityType");
        	 logcat("","activityType==="+activityType);
        	if(activityType.equals("bindglass")){
           type = data.getString("type");
           logcat("","data  type==="+type);
           if (type.equals("GlassInfo")){
        	   logcat("","getGlassInfo-----------");
           wifiState = data.getBoolean("wifiState",false);
           if(wifiState == true){
               currentSsid = data.getString("wifiSsid");
               currentwifiIp = data.getString("ipaddress");
               if (currentSsid.equals("0x")) {
            	   currentSsid = "wifi未连接";

               } else if(currentwifiIp.startsWith("192.")){
                   logcat("","保存Ip到SharedPreferences"+currentwifiIp);
            	   SharedPreferences mySharedPreferences = mContext.getSharedPreferences("wifiAp",
                           Activity.MODE_PRIVATE);
                   // 实例化SharedPreferences.Editor对象
                   SharedPreferences.Editor editor = mySharedPreferences.edit();
                   // 用putString的方法保存数据
                   editor.putString("wifiIp", currentwifiIp);
                   // 提交当前数据
                   editor.commit();
               }
           }else{
        	   currentSsid="wifi未打开";
           }
           // When wifiState is false, currentwifiIp keeps whatever it held before (null if never
           // set), and that value is what goes into Constants.glassIp.
           Constants.glassSsid=currentSsid;
           Constants.glassIp=currentwifiIp;
           Log.d("css_BindGlassActivity", "BindGlassActivity  进入IssueActivity---------------------------------------------------");
           Intent photoIntent = new Intent(mContext, IssueActivity.class);
           photoIntent.putExtra("source", 13);
           mContext.startActivity(photoIntent);
           cancelDialog();
           finish();
           }else{
           Log.d("css_BindGlassActivity", "BindGlassActivity  receive activityType---------------------------------------------------" + activityType);
           }
        }
        }

    }
}
