/*
 * Shows the glasses' photos and videos on two pager pages, and tries to put the phone and the
 * glasses on one network so those pages can refresh. onCreate registers this activity as the
 * ImeSyncModule's RefreshData callback and asks the glasses for their info. The GlassInfo reply
 * updates the glasses' SSID and IP and calls getGlassPhoto. That either reuses the phone's Wi-Fi,
 * when both report the same SSID, or falls back to the phone's hotspot through setWifiAp. A later
 * wifiIp reply starting with 192 sets Constants.ip and tells both page fragments, through the
 * listeners they register here, to refresh.
 */
package com.norlara.yiqikan.glass.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solvodor.glasssync.services.SyncData;

import com.galrafen.glass.model.WifiData;
import com.norlara.yiqikan.App;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.glass.ime.ImeSyncModule;
import com.norlara.yiqikan.glass.model.GlassData;
import com.norlara.yiqikan.glass.model.RefreshData;
import com.norlara.yiqikan.glass.net.nettyserverclient.Constants;
import com.norlara.yiqikan.glass.net.wifi.WifiApAdmin;
import com.norlara.yiqikan.glass.ui.fragment.IssueImageGridFragment;
import com.norlara.yiqikan.glass.ui.fragment.IssueVideoGridFragment;
import com.norlara.yiqikan.glass.ui.view.MyDialog;
import com.norlara.yiqikan.glass.utils.GlassContants;
import com.norlara.yiqikan.glass.utils.GlassUtils;
import com.norlara.yiqikan.glass.utils.LogUtil;
import com.norlara.yiqikan.glass.utils.ToastUtils;

import java.util.List;

public class IssueGlassPhotoActivity extends FragmentActivity implements
        View.OnClickListener, RefreshData {
    /**
     * Every logcat line is written under this tag, whatever tag argument the caller passes.
     */
    private String TAG = "css___" + IssueGlassPhotoActivity.class.getSimpleName();
    boolean isDeBug = true;
    int num = 0;
    /**
     * Read from the intent in initView; it only picks the text of the two right-hand header
     * labels.
     */
    private String intentType = "";
    /**
     * Whether the glasses' Wi-Fi is on. It comes from the intent first and is then overwritten by
     * each GlassInfo reply; while false, getGlassPhoto sends the glasses a Wi-Fi-on command.
     */
    boolean wifiState = false;
    /**
     * The glasses' current address and SSID. onCreate turns a missing extra into an empty string
     * before the equals calls in getGlassPhoto and setWifiAp use them.
     */
    String currentwifiIp = "";
    String currentSsid = "";
    /**
     * The last page onPageSelected reported (0 images, 1 videos); the header's right button uses
     * it to decide which fragment gets the click.
     */
    private int currentPosition;
    WifiApAdmin wifiAp;
    private static final String STATE_POSITION = "STATE_POSITION";
    private Context mContext;
    private LinearLayout centerLayout;
    private TextView connectWifiTv;
    String wifitype;
    /**
     * The phone's own Wi-Fi SSID, set by getGlassPhoto and handed to WifiControlActivity from the
     * dialog callback.
     */
    String phoneWifiSsid;
    ImeSyncModule ime;
    private ViewPager pager;
    RadioButton imageButton;
    RadioButton videoButton;
    RelativeLayout topLayout;
    RelativeLayout leftLayout, rightLayout;
    /**
     * right serves the image page and right2 the video page; onPageSelected keeps exactly one of
     * them visible.
     */
    private TextView left, right, right2, center;
    /**
     * Each field holds a single listener, so a second add call replaces the first, and the remove
     * methods set it back to null.
     */
    private OnImageUIChangeListener listener;
    private OnVideoUIChangeListener videoListener;

    public void addUiChangeListener(OnImageUIChangeListener onDataChangeListener) {
        this.listener = onDataChangeListener;
    }

    /**
     * The header click, a 192 wifiIp reply and onActivityResult call the listeners without a null
     * check, so they rely on both fragments having registered.
     */
    public void removeUIChangeListener() {
        listener = null;
    }

    public void addVideoUiChangeListener(OnVideoUIChangeListener onVideoUIChangeListener) {
        this.videoListener = onVideoUIChangeListener;
    }

    public void removeVideoUIChangeListener() {
        videoListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glass_photo_fragment);
        App.getInstance().addActivity(this);
        logcat("css", "返回上个界面onCreate  ");
        initView();
        mContext = this;
        // setRefreshData(this) routes the glasses' replies to refreshSyncData, and the same
        // "issueglassphoto" string is what refreshSyncData expects in a reply's activityType.
        ime = ImeSyncModule.getInstance(mContext);
        ime.setRefreshData(this);
        ime.setTypee("issueglassphoto");
        wifiAp = new WifiApAdmin(IssueGlassPhotoActivity.this.mContext);
        String className = getIntent().getComponent().getClassName();
        logcat(TAG, "上一个Activity==" + className);
        // Extras from the starting screen describe the glasses' network. A missing SSID or IP
        // becomes "" so the string comparisons later never start from null.
        wifiState = getIntent().getBooleanExtra("wifiState", false);
        currentSsid = getIntent().getStringExtra("currentSsid");
        currentwifiIp = getIntent().getStringExtra("currentwifiIp");
        if (TextUtils.isEmpty(currentSsid)) {
            currentSsid = "";
        }
        if (TextUtils.isEmpty(currentwifiIp)) {
            currentwifiIp = "";
        }
        logcat("", "上一个类是" + getIntent().getClass());
        logcat("", "眼镜当前连接的wifi的SSID=" + currentSsid + "   眼镜当前连接的wifi IP 地址是==" + currentwifiIp);
        // The page saved by onSaveInstanceState after recreation; 0, the image page, on a fresh
        // start.
        final int pagerPosition = savedInstanceState != null ? savedInstanceState.getInt(STATE_POSITION) : 0;
        videoButton = (RadioButton) findViewById(R.id.videoButton);
        imageButton = (RadioButton) findViewById(R.id.imageButton);
        imageButton.setChecked(true);
        imageButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
        // With only two pages, an offscreen limit of 1 keeps both fragments alive, so either
        // page's listener can be notified while the other is showing.
        pager.setOffscreenPageLimit(1);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 is the image grid and shows right; any other page is the video grid and
                // shows right2.
                if (position == 0) {
                    logcat(TAG, "图片");
                    imageButton.setChecked(true);
                    right.setVisibility(View.VISIBLE);
                    right2.setVisibility(View.INVISIBLE);
                    imageButton.setChecked(true);
                    videoButton.setChecked(false);
                } else {
                    imageButton.setChecked(false);
                    videoButton.setChecked(true);
                    right.setVisibility(View.INVISIBLE);
                    right2.setVisibility(View.VISIBLE);
                    videoButton.setChecked(true);

                }
                // Recorded after the buttons and labels so the header click targets the page the
                // user now sees.
                currentPosition = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Set after the listener, so a restored video page also sets currentPosition, the video
        // button and its label.
        pager.setCurrentItem(pagerPosition);

        // Sent last, once the views and ime are ready, because the reply handling in
        // refreshSyncData uses both.
        getglassInfo();
    }

    /*获取眼镜信息*/
    private void getglassInfo() {
        logcat("", "getglassInfo--------");
        // The answer to this op is handled by the GlassInfo branch of refreshSyncData.
        SyncData data = new SyncData();
        data.putInt("op", ImeSyncModule.OP_SETTING_GLASS_INFO);
        ime.sendToWatch(data);
        logcat("", "send     getglassInfo--------");
    }

    private void initView() {
        topLayout = (RelativeLayout)findViewById(R.id.topLayout);
        topLayout.setBackgroundColor(getResources().getColor(R.color.toplayout_color));
        leftLayout = (RelativeLayout)findViewById(R.id.leftLayout);
        leftLayout.setOnClickListener(this);
        rightLayout = (RelativeLayout)findViewById(R.id.rightLayout);
        rightLayout.setOnClickListener(this);
        left = (TextView)findViewById(R.id.leftTv);
        right = (TextView)findViewById(R.id.rightTv);
        right2 = (TextView)findViewById(R.id.rightTv2);
        center = (TextView)findViewById(R.id.centerTv);
        center.setVisibility(View.GONE);
        left.setBackgroundResource(R.mipmap.ic_back_icon);
        left.setHeight(15);
        left.setWidth(15);
        left.setPadding(20,20,20,20);

        center.setText(R.string.glass_photo);
        center.setVisibility(View.GONE);
        connectWifiTv = (TextView) findViewById(R.id.connectWifiTv);
        // Hidden until getGlassPhoto finds the phone on a different Wi-Fi from the glasses; a
        // later 192 address or a result from WifiControlActivity hides it again.
        connectWifiTv.setVisibility(View.GONE);
        connectWifiTv.setOnClickListener(this);

        intentType = getIntent().getStringExtra("intentType");
        logcat("", "intentType==" + intentType);
        // "GlassInfo" labels both headers with the edit text and "Issue" with the complete text;
        // any other or missing value keeps the layout's own text.
        if (!TextUtils.isEmpty(intentType)) {
            if (intentType.equals("GlassInfo")) {
                right.setText(R.string.edit);
                right2.setText(R.string.edit);

            } else if (intentType.equals("Issue")) {
                right.setText(R.string.complete);
                right2.setText(R.string.complete);

            }
        }
        centerLayout = (LinearLayout) findViewById(R.id.centerLayout);
        centerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        logcat("css", "onBackPressed");
        finish();
        logcat("css", "返回上个界面");
    }

    public void back(View view) {
        finish();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the pager position is stored; onCreate reads it back under the same key.
        outState.putInt(STATE_POSITION,
                pager.getCurrentItem());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connectWifiTv:
                String str_connectglasseswifi = mContext.getResources()
                        .getString(R.string.connect_glasseswifi);
                // Style 4 with the connect-to-glasses text; the user's choice comes back through
                // dialogcallback.
                show("", str_connectglasseswifi, 4);
                break;
            case R.id.leftLayout:
                finish();
                break;

            case R.id.rightLayout:
                // Sends type 1 to the listener of the page currently selected, so the image and
                // video grids each handle their own edit or complete action.
                if (currentPosition == 0) {
                    listener.setImageChangUi(1);

                } else {
                    videoListener.setVideoChangUi(1);
                }
                logcat(TAG, "点击编辑");
                break;

            case R.id.imageButton:
                // The radio buttons only move the pager; onPageSelected then fixes the checks and
                // labels.
                pager.setCurrentItem(0);
                break;
            case R.id.videoButton:
                pager.setCurrentItem(1);
                break;

            default:
                break;
        }
    }

    /**
     * Let the fragments change their own header text: right for the image page, right2 for the
     * video page.
     */
    public void setRightText(String content) {
        right.setText(content);

    }

    public void setRightText2(String content) {
        right2.setText(content);
    }

    public void logcat(String tag, String mes) {
        // The tag argument is ignored; output goes under TAG and only while isDeBug is set.
        if (isDeBug) {
            LogUtil.d(TAG, mes);
        }
    }

    public void getGlassPhoto() {
        logcat("", "IssueGlassPhotoActivity     getGlassPhoto------");
        // The Wi-Fi-on command is sent without waiting for an answer; the network check below runs
        // at once.
        if (!wifiState) {
            SyncData data = new SyncData();
            data.putInt("op", ImeSyncModule.OP_SETTING_WIFI_ON);
            ime.sendToWatch(data);
        }
        // "wifi" means the phone itself is on a Wi-Fi network; any other result leads to the
        // hotspot path.
        wifitype = GlassUtils.getCurrentNetType(mContext);
        logcat("", "Current wifi Type==" + wifitype);
        if (wifitype.equals("wifi")) {
            WifiManager mWifiManager = (WifiManager) mContext
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            // getSSID returns the name wrapped in double quotes, so they are stripped before
            // comparing with the glasses' SSID.
            phoneWifiSsid = wifiInfo.getSSID().toString().trim().replace("\"", "");
            int IPAddress = wifiInfo.getIpAddress();
            // getIpAddress packs the address lowest byte first, so the int 0x0100A8C0 reads
            // 192.168.0.1. This string is only logged.
            String ip = ((IPAddress & 0xFF) + "." + ((IPAddress >> 8) & 0xFF)
                    + "." + ((IPAddress >> 16) & 0xFF) + "." + (IPAddress >> 24 & 0xFF));
            logcat("", "currentSsid==" + currentSsid + "ssid==" + phoneWifiSsid
                    + "   glass wifi IpAddress==" + ip);
            // Same SSID and a real address on the glasses means both are on one network. The
            // glasses' IP becomes Constants.ip and setglasswifi is sent with an empty SSID and
            // password. Otherwise the connect prompt is shown.
            if (currentSsid.equals(phoneWifiSsid)
                    && !currentwifiIp.equals("0.0.0.0")) {
                Constants.ip = currentwifiIp;
                ime.setglasswifi(mContext, "", "");
            } else {
                connectWifiTv.setVisibility(View.VISIBLE);
            }
        } else {
            // With the phone off Wi-Fi, the glasses are steered onto the phone's hotspot instead.
            setWifiAp();
        }
    }

    public void setWifiAp() {
        String wifiapPasswd = GlassContants.getWifiApPassword(mContext);
        boolean isWifiApState = wifiAp.iswifiApEnabled();
        WifiConfiguration wificonfig = wifiAp.getWifiApConfiguration();
        String wifiConfigSsid = wificonfig.SSID;
        String ssid = GlassContants.getWifiApSsid(mContext);
        if (!isWifiApState) {
            // The third argument is false exactly when the stored password is empty, and true
            // otherwise.
            if (TextUtils.isEmpty(wifiapPasswd)) {
                wifiAp.startWifiAp(ssid, wifiapPasswd, false);
            } else {
                wifiAp.startWifiAp(ssid, wifiapPasswd, true);
            }
            // SystemClock.sleep blocks whichever thread called setWifiAp for the whole wait.
            boolean isOpens;
            // Checks every 100 ms until the hotspot reports itself enabled, for at most 10 s (a
            // platform that refuses the hotspot never enables it); the credentials are sent after
            // that.
            int checks = 0;
            do {
                isOpens = (wifiAp.iswifiApEnabled());
                if (!isOpens) {
                    SystemClock.sleep(100);
                }
            } while (!isOpens && ++checks < 100);
            // The credentials are sent even when the wait ended because the 100 checks ran out.
            ime.setglasswifi(mContext, ssid, wifiapPasswd);

        } else {
            // The hotspot is already on and the glasses report its SSID. Constants.ip is updated
            // and the credentials resent only for an address starting with 192; any other address
            // does nothing here.
            if (currentSsid.equals(ssid)) {
                if (currentwifiIp.startsWith("192")) {
                    Constants.ip = currentwifiIp;
                    ime.setglasswifi(mContext, ssid, wifiapPasswd);
                }
            } else {
                // The glasses are on some other network, so they are sent the hotspot SSID and
                // password to join.
                ime.setglasswifi(mContext, ssid, wifiapPasswd);
            }
        }
    }

    MyDialog.Dialogcallback dialogcallback = new MyDialog.Dialogcallback() {

        @Override
        public void dialogdo(String content) {
            // "unbind_glass" opens WifiControlActivity with the phone's SSID and intentType
            // "Issue" under request code 1; "cancle" does nothing.
            if (content.equals("unbind_glass")) {
                Intent intent = new Intent();
                intent.setClass(IssueGlassPhotoActivity.this.mContext, WifiControlActivity.class);
                intent.putExtra("ssid",
                        IssueGlassPhotoActivity.this.phoneWifiSsid);
                intent.putExtra("intentType",
                        "Issue");
                startActivityForResult(intent, 1);

            } else if (content.equals("cancle")) {
            }
        }
    };

    /**
     * Both fragments are built once, with the adapter, and getItem hands back those same
     * instances. Page 0 is the image grid and page 1 the video grid, matching the radio buttons.
     */
    private class ImagePagerAdapter extends FragmentPagerAdapter {

        Fragment listFragment = new IssueImageGridFragment();
        Fragment gridFragment = new IssueVideoGridFragment();

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Two pages, so getItem is only asked for positions 0 and 1 and its null fallback is
            // not reached.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = listFragment;
                    break;
                case 1:
                    fragment = gridFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    title = "list";
                    break;
                case 1:
                    title = "grid";
                    break;
            }
            return title;
        }
    }


    /**
     * Each call builds a new MyDialog wired to the shared dialogcallback.
     */
    public void show(String title, String content, int style) {
        MyDialog dialog = new MyDialog(IssueGlassPhotoActivity.this.mContext);
        dialog.setShowStyle(style);
        dialog.setContent(title, content);
        dialog.setDialogCallback(dialogcallback);
        dialog.show();

    }

    /**
     * These RefreshData callbacks are left empty; this screen acts only on refreshSyncData.
     */
    @Override
    public void refresh(boolean isopen) {

    }

    @Override
    public void refreshList(List<WifiData> wifilist) {

    }

    @Override
    public void refreshState(String state) {

    }

    @Override
    public void refreshGlassData(GlassData data) {

    }

    @Override
    public void refreshWifiState(boolean isOpen) {

    }

    @Override
    public void refreshVoiceState(boolean isopen) {

    }

    @Override
    public void refreshCameraState(boolean isopen) {

    }

    @Override
    public void refreshSyncData(SyncData data) {
        // Replies whose activityType is not "issueglassphoto" are only logged.
        if (data != null) {
            String activityType = data.getString("activityType");
            if (activityType.equals("issueglassphoto")) {
                String type = data.getString("type");
                logcat("", "data  type===" + type);
                if (type.equals("wifiIp")) {
                    currentwifiIp = data.getString("ipaddress");
                    if (currentwifiIp.equals("0.0.0.0")) {
                        ToastUtils.showToast(mContext, R.string.no_wifi_ip,
                                Toast.LENGTH_SHORT);
                    } else {
                        logcat("", "get 眼镜端wifiIp地址==" + currentwifiIp);
                        logcat("", "   Constants.ip22==" + Constants.ip);
                        SharedPreferences mySharedPreferences = mContext.getSharedPreferences("wifiAp", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mySharedPreferences.edit();
                        // The address is saved under "wifiIp" when the phone is on Wi-Fi, or under
                        // "wifiApIp" otherwise, in the "wifiAp" preferences.
                        wifitype = GlassUtils.getCurrentNetType(mContext);
                        if (wifitype.equals("wifi")) {
                            editor.putString("wifiIp", currentwifiIp);
                        } else {
                            editor.putString("wifiApIp", currentwifiIp);
                        }
                        editor.commit();

                        // Only an address starting with 192 becomes Constants.ip. It then makes
                        // both grids reload (position 0) and clears the connect prompt.
                        if (!TextUtils.isEmpty(currentwifiIp) && currentwifiIp.startsWith("192")) {
                            logcat("", "   Constants.ip11==" + Constants.ip + "get Glass wifiIp==" + currentwifiIp);
                            Constants.ip = currentwifiIp;

                            logcat("", " IssueGlassPhotoActivity" + "  成功与眼镜建立网络连接==" + Constants.glassIp);
                            listener.notifyRefreshImage(0);
                            videoListener.notifyRefreshIVideo(0);
                            connectWifiTv.setVisibility(View.GONE);
                        }
                    }
                } else if (type.equals("GlassInfo")) {

                    logcat("", "getGlassInfo-----------");
                    // Model, versions, serial, Bluetooth name, battery and capacity are only read
                    // for logging; just wifiState, wifiSsid and ipaddress change state.
                    String model = data.getString("model");
                    String androidVersion = data.getString("androidversion");
                    String glassversion = data.getString("galssversion");
                    String sn = data.getString("sn");
                    String bluetoothName = data.getString("bluetoothname");
                    logcat("", "currentSsid" + currentSsid);
                    logcat("", "current connect wifiIp" + currentwifiIp);
                    int electricity = data.getInt("electricity");
                    String glassSpance = data.getString("capacity");
                    logcat("", "wifiState+" + wifiState + "model==" + model
                            + "androidversion==" + androidVersion
                            + "glassversion=" + glassversion);
                    if (!TextUtils.isEmpty(model)) {
                        logcat("", "wifiState2+" + wifiState + "model2==" + model
                                + "androidversion2==" + androidVersion
                                + "glassversion2=" + glassversion);
                    }
                    wifiState = data.getBoolean("wifiState", false);
                    if (wifiState) {
                        currentSsid = data.getString("wifiSsid");
                        currentwifiIp = data.getString("ipaddress");
                        // An SSID of "0x" is replaced by the not-connected text and the IP is not
                        // saved. Otherwise an IP starting with "192." is saved under "wifiIp".
                        if (currentSsid.equals("0x")) {
                            currentSsid = mContext.getResources().getString(R.string.wifi_no_connected);
                        } else if (currentwifiIp.startsWith("192.")) {
                            logcat("", "保存Ip到SharedPreferences" + currentwifiIp);
                            SharedPreferences mySharedPreferences = mContext
                                    .getSharedPreferences("wifiAp",
                                            Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = mySharedPreferences.edit();
                            editor.putString("wifiIp", currentwifiIp);
                            editor.commit();
                        }
                    } else {
                        // With the glasses' Wi-Fi off, the SSID becomes the not-open text and
                        // currentwifiIp keeps its previous value.
                        currentSsid = mContext.getResources().getString(
                                R.string.wifi_not_open);
                    }
                    // Published for other screens before getGlassPhoto compares the SSID and IP
                    // with the phone's network.
                    Constants.glassSsid = currentSsid;
                    Constants.glassIp = currentwifiIp;
                    getGlassPhoto();

                }
            } else {
                logcat("",
                        " IssueGlassPhotoActivity  receive activityType==" + activityType);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Keys on resultCode 1 whatever the requestCode. With data present, both grids reload and
        // the connect prompt is hidden.
        if (resultCode == 1) {
            if (data != null) {
                String intentType = data.getStringExtra("intentType");
                logcat("", "intentType==" + intentType + "Constants .ip==" + Constants.ip);
                listener.notifyRefreshImage(0);
                videoListener.notifyRefreshIVideo(0);
                connectWifiTv.setVisibility(View.GONE);
            }
        }

    }

}
