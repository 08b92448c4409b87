/*
 * Shows the glasses' photos and videos on a two-page ViewPager, with page 0 for images and page 1
 * for videos, under a top bar that switches each page between browse and edit mode. When started
 * with intentType "GlassInfo", a background thread finds the glasses' IP, either on the phone's
 * current Wi-Fi or through the phone's hotspot, and sends the glasses the network details through
 * the ImeSyncModule. The IP reply comes back through refreshSyncData, which stores it, sets
 * Constants.ip and calls notifyUi so both pages reload. Each page must register its listener
 * before notifyUi runs, and mHand carries the background thread's progress and dialog requests to
 * the handler's thread.
 */
package com.norlara.yiqikan.glass.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.norlara.yiqikan.glass.ui.fragment.AbsListViewBaseFragment;
import com.norlara.yiqikan.glass.ui.fragment.ImageGridFragment;
import com.norlara.yiqikan.glass.ui.fragment.VideoGridFragment;
import com.norlara.yiqikan.glass.ui.view.MyDialog;
import com.norlara.yiqikan.glass.utils.GlassContants;
import com.norlara.yiqikan.glass.utils.GlassUtils;
import com.norlara.yiqikan.glass.utils.ImeUtil;
import com.norlara.yiqikan.glass.utils.LogUtil;
import com.norlara.yiqikan.glass.utils.ToastUtils;

import java.util.List;

public class GlassPhotoActivity extends FragmentActivity implements
        View.OnClickListener, RefreshData {
    private String TAG = "css_GlassPhotoActivity";
    /**
     * Gates every logcat call; when false, nothing is written to the log.
     */
    boolean isDeBug = true;

    private Context mContext;
    ImageGridFragment listFragment;
    VideoGridFragment gridFragment;
    private LinearLayout centerLayout;
    private TextView left;
    private TextView left2;
    private TextView right;
    private TextView right2;
    private TextView center;
    RelativeLayout leftLayout;
    RelativeLayout rightLayout;

    RadioButton videoButton;
    RadioButton imageButton;

    private static final String STATE_POSITION = "STATE_POSITION";

    /**
     * Mirrors the pager's selected page (0 images, 1 videos). Only onPageSelected updates it, and
     * onClick reads it to choose which fragment to act on.
     */
    private int currentPosition = 0;

    ImeSyncModule ime;

    /**
     * The top-bar labels double as mode state. onClick and onPageSelected compare the shown text
     * with these strings, so any label set elsewhere must equal one of them exactly to be
     * recognised.
     */
    String str_edit;
    String str_select_all;
    String str_cancle_select_all;
    String str_cancle;

    RelativeLayout topLayout;
    private ProgressBar topprogressbar;
    /** 显示获取ip的过程及连接提示 **/
    private Handler mHand = new Handler() {
        // Message 1 shows a style-4 dialog asking the user to connect to the glasses' Wi-Fi, 2
        // shows the top progress bar and 3 hides it. The background thread and notifyUi send these
        // so the view changes run on the handler's thread.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String str_connectglasseswifi = mContext.getResources()
                            .getString(R.string.connect_glasseswifi);
                    show("", str_connectglasseswifi, 4);
                    break;
                case 2:
                    topprogressbar.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    topprogressbar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        };
    };

    WifiApAdmin wifiAp;
    boolean wifiState;
    /**
     * Both values come from the launching intent; currentwifiIp is later overwritten by each
     * "wifiIp" reply in refreshSyncData.
     */
    String currentSsid = "";
    String currentwifiIp;
    String intentType;
    private ImeUtil imeUtil;
    private ViewPager pager;
    String wifitype;
    String phoneWifiSsid;; // 手机当前ssid
    /**
     * Set just before each setglasswifi call; refreshSyncData logs the time from here until a
     * usable IP arrives.
     */
    private long starttime;
    private long endtime;

    /**
     * Both stay null until the fragments register. notifyUi calls them without a check, so both
     * must be set before any notifyUi call.
     */
    private OnImageUIChangeListener listener;
    private OnVideoUIChangeListener videoListener; // 连接设备获取到ip后，直接加载图片或视屏数据

    /**
     * Keeps only one listener; a second call replaces the first.
     */
    public void addUiChangeListener(OnImageUIChangeListener onDataChangeListener) {
        listener = onDataChangeListener;
    }

    public void removeUIChangeListener() {
        listener = null;
    }

    public void addVideoUiChangeListener(OnVideoUIChangeListener onVideoUIChangeListener) {
        videoListener = onVideoUIChangeListener;
    }

    public void removeVideoUIChangeListener() {
        videoListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glass_photo_fragment);

        App.getInstance().addActivity(this);
        mContext = this;
        // ime must be set before setRefresh at the next steps, because setRefresh registers this
        // activity on it.
        imeUtil = new ImeUtil(mContext);
        ime = imeUtil.getIme();

        str_edit = mContext.getResources().getString(R.string.edit);
        str_cancle = mContext.getResources().getString(R.string.dialog_cancle);
        str_select_all = mContext.getResources().getString(R.string.photo_select_all);
        str_cancle_select_all = mContext.getResources().getString(
                R.string.photo_select_not_all);

        setRefresh();
        wifiAp = new WifiApAdmin(mContext);
        // The intent must carry intentType, since onCreate calls equals on it without a null
        // check.
        wifiState = getIntent().getBooleanExtra("wifiState", false);
        currentSsid = getIntent().getStringExtra("currentSsid");
        currentwifiIp = getIntent().getStringExtra("currentwifiIp");
        intentType = getIntent().getStringExtra("intentType");

        initView();

        // Defaults to the image page; after recreation the page saved by onSaveInstanceState is
        // restored.
        int pagerPosition = 0;
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        videoButton = (RadioButton) findViewById(R.id.videoButton);
        imageButton = (RadioButton) findViewById(R.id.imageButton);
        imageButton.setChecked(true);
        imageButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);

        pager = (ViewPager) findViewById(R.id.pager);
        // The adapter's constructor creates both fragments and stores them in listFragment and
        // gridFragment, which onClick then calls directly.
        pager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
        // With two pages and a limit of 1, both pages stay alive, so both fragments can register
        // their listeners.
        pager.setOffscreenPageLimit(1);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Each page keeps its own right label (right for images, right2 for videos), so
                // its edit mode survives a swipe. The shared left side is rebuilt from that label.
                // Example: swiping to videos while right2 reads str_cancle shows left2 (select
                // all) instead of the back button.
                if (position == 0) {
                    imageButton.setChecked(true);
                    right.setVisibility(View.VISIBLE);
                    right2.setVisibility(View.INVISIBLE);
                    imageButton.setChecked(true);
                    videoButton.setChecked(false);

                    if (right.getText().toString().equals(str_edit)) {
                        left.setVisibility(View.VISIBLE);
                        left2.setVisibility(View.INVISIBLE);
                    } else {
                        left2.setVisibility(View.VISIBLE);
                        left.setVisibility(View.INVISIBLE);
                    }
                } else {
                    imageButton.setChecked(false);
                    videoButton.setChecked(true);
                    right.setVisibility(View.INVISIBLE);
                    right2.setVisibility(View.VISIBLE);
                    videoButton.setChecked(true);

                    if (right2.getText().toString().equals(str_edit)) {
                        left.setVisibility(View.VISIBLE);
                        left2.setVisibility(View.INVISIBLE);
                    } else {
                        left2.setVisibility(View.VISIBLE);
                        left.setVisibility(View.INVISIBLE);
                    }
                }
                currentPosition = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Set after the listener, so a restored video page also sets currentPosition, the video
        // button and its label.
        pager.setCurrentItem(pagerPosition);

        // "GlassInfo" must first find the glasses' IP. That involves blocking waits, so it runs
        // off the UI thread. "GlassWifi" arrives with an address already set and loads as soon as
        // the pages are attached: they register their listeners when the pager first lays them
        // out, after onCreate.
        if (intentType.equals("GlassInfo")) {
            // Sends message 2 first so the progress bar appears, then runs getGlassPhoto, which
            // may sleep and poll and so must stay off the UI thread.
            new Thread() {
                public void run() {
                    super.run();
                    mHand.sendEmptyMessage(2);
                    getGlassPhoto();
                }
            }.start();
        } else if (intentType.equals("GlassWifi")) {
            pager.post(new Runnable() {
                public void run() {
                    notifyUi();
                }
            });
        }
    }

    /** 设置界面属性刷新 **/
    public void setRefresh() {
        // refreshSyncData only acts on data whose activityType is "glassphoto", the same tag set
        // here.
        ime.setRefreshData(this);
        ime.setTypee("glassphoto");
    }

    /** 初始化界面 **/
    private void initView() {
        topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        topLayout.setBackgroundColor(getResources().getColor(R.color.toplayout_color));

        leftLayout = (RelativeLayout) findViewById(R.id.leftLayout);
        leftLayout.setOnClickListener(this);
        rightLayout = (RelativeLayout) findViewById(R.id.rightLayout);
        rightLayout.setOnClickListener(this);

        left = (TextView) findViewById(R.id.leftTv);
        left2 = (TextView) findViewById(R.id.leftTv2);

        right = (TextView) findViewById(R.id.rightTv);
        right2 = (TextView) findViewById(R.id.rightTv2);

        center = (TextView) findViewById(R.id.centerTv);
        center.setVisibility(View.GONE);

        // left is the back button, shown as an icon; left2 is the text button that shares its
        // place in edit mode.
        left.setBackgroundResource(R.mipmap.ic_back_icon);
        left.setHeight(15);
        left.setWidth(15);
        left.setPadding(20, 20, 20, 20);

        center.setText(R.string.glass_photo);
        center.setVisibility(View.GONE);
        intentType = getIntent().getStringExtra("intentType");

        topprogressbar = (ProgressBar) findViewById(R.id.topprogressbar);

        // "GlassInfo" starts both pages with the edit label and "Issue" with the complete label.
        // Any other type keeps the layout's text, and onClick's rightLayout branch only reacts
        // when the label equals str_edit or str_cancle.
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

    /** 获取serverip,最后启动服务连接客户端 **/
    public void getGlassPhoto() {
        wifitype = GlassUtils.getCurrentNetType(getApplicationContext());
        if (wifitype.equals("wifi")) {
            phoneWifiSsid = GlassUtils.getSsid(mContext);
            logcat(TAG, "currentSsid==" + currentSsid + "ssid==" + phoneWifiSsid);
            if (currentSsid.equals(phoneWifiSsid)
                    && currentwifiIp.startsWith("192")) {
                Constants.ip = currentwifiIp;
                starttime = System.currentTimeMillis();
                ime.setglasswifi(mContext, "", "");
            } else {
                mHand.sendEmptyMessage(1);
            }
        } else {
            setWifiAp();
        }
    }

    public void setWifiAp() {
        // Compares the configured hotspot (ssid and password from GlassContants) with the phone's
        // current hotspot state and SSID to decide whether to start a hotspot or reuse the running
        // one.
        String wifipassword = GlassContants.getWifiApPassword(mContext);
        boolean isWifiApState = wifiAp.iswifiApEnabled();
        WifiConfiguration wificonfig = wifiAp.getWifiApConfiguration();
        String wifiApSsid = wificonfig.SSID;

        String ssid = GlassContants.getWifiApSsid(mContext);
        logcat("", "isWifiApState==" + isWifiApState + "   手机当前热点 wifiApSsid="
                + wifiApSsid + "  配置的ssid==" + ssid);
        // Hotspot off: start the configured one and wait for it in the two-argument overload.
        if (!isWifiApState) {
            setWifiAp(ssid, wifipassword);
        } else {
            if (ssid.equals(wifiApSsid)) {
                logcat(TAG, "手机热点已经打开，不用连接热点了");
                if (TextUtils.isEmpty(currentSsid) || !currentSsid.equals(ssid)) {
                    starttime = System.currentTimeMillis();
                    ime.setglasswifi(mContext, ssid, wifipassword);
                } else {
                    if (!currentwifiIp.equals("0.0.0.0")) {

                        Constants.ip = currentwifiIp;
                        starttime = System.currentTimeMillis();
                        ime.setglasswifi(mContext, ssid, wifipassword);
                    }
                }
            } else {
                logcat("", "手机当前热点不是配置的热点");
                try {
                    // A different hotspot is running: pause one second, then start the configured
                    // one through the two-argument overload.
                    Thread.sleep(1000);
                    setWifiAp(ssid, wifipassword);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An empty password starts an open hotspot (third argument false). Waits for iswifiApEnabled()
     * to report true, checking every 100 ms for at most 10 s (a platform that refuses the hotspot
     * never enables it), then sends the credentials.
     */
    public void setWifiAp(String ssid, String wifipassword) {
        if (TextUtils.isEmpty(wifipassword)) {
            wifiAp.startWifiAp(ssid, wifipassword, false);
        } else {
            wifiAp.startWifiAp(ssid, wifipassword, true);
        }
        boolean wifiApState;
        int checks = 0;
        // Worked bound: at most 100 checks with a 100 ms sleep after each failed one gives about
        // 10 s. The loop also exits on the 100th failed check, and the lines after it run either
        // way.
        do {
            wifiApState = wifiAp.iswifiApEnabled();
            if (!wifiApState) {
                SystemClock.sleep(100);
            }
        } while (!wifiApState && ++checks < 100);
        starttime = System.currentTimeMillis();
        ime.setglasswifi(mContext, ssid, wifipassword);
    }

    public void show(String title, String content, int style) {
        // Every dialog shares dialogcallback, so its actions are handled in one place.
        MyDialog myDialog = new MyDialog(mContext);
        myDialog.setShowStyle(style);
        myDialog.setContent(title, content);
        myDialog.setDialogCallback(dialogcallback);
        myDialog.show();
    }

    MyDialog.Dialogcallback dialogcallback = new MyDialog.Dialogcallback() {

        @Override
        public void dialogdo(String action) {
            // "unbind_glass" opens WifiControlActivity with the phone's SSID and request code 1;
            // onActivityResult reloads the pages when that screen returns intentType "GlassPhoto".
            // "cancle" does nothing.
            if (action.equals("unbind_glass")) {
                Intent intent = new Intent();
                intent.setClass(mContext, WifiControlActivity.class);
                intent.putExtra("ssid", phoneWifiSsid);
                intent.putExtra("intentType", "GlassPhoto");
                startActivityForResult(intent, 1);
            } else if (action.equals("cancle")) {

            }
        }
    };

    private class ImagePagerAdapter extends FragmentPagerAdapter {
        /**
         * Creates the two fragments once; getItem hands out these same instances, which are the
         * ones onClick calls.
         */
        ImagePagerAdapter(FragmentManager fm) {
            super(fm);
            listFragment = new ImageGridFragment();
            gridFragment = new VideoGridFragment();
        }

        @Override
        public int getCount() {
            // Fixed at two pages: position 0 is images and 1 is videos, matching the
            // currentPosition checks in onClick and onPageSelected.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            AbsListViewBaseFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = listFragment;
                    break;
                case 1:
                    fragment = gridFragment;
                    break;
                default:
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
                default:
                    break;
            }
            return title;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the shown page so onCreate can reselect it through setCurrentItem after
        // recreation.
        outState.putInt(STATE_POSITION, pager.getCurrentItem());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftLayout:
                logcat(TAG, "left.getVisibility()==" + left.getVisibility());
                logcat(TAG, "left2.getVisibility()==" + left2.getVisibility());
                logcat(TAG, " View.VISIBLE==" + View.VISIBLE);
                logcat(TAG, " View.GONE==" + View.GONE);
                logcat(TAG, " View.INVISIBLE==" + View.INVISIBLE);

                // A visible back icon means the current page is in browse mode, so the click
                // closes the screen. Otherwise the click toggles select-all on the current page.
                if ((left.getVisibility()) == View.VISIBLE) {
                    logcat(TAG, "返回键显示，finish退出");
                    finish();
                } else {
                    logcat(TAG, "返回键不显示，显示全选或者取消全选");
                    if (currentPosition == 0) {
                        left2.setVisibility(View.VISIBLE);
                        left.setVisibility(View.INVISIBLE);
                        // Example on the image page in edit mode: left2 reads str_select_all, a
                        // click changes it to str_cancle_select_all and calls
                        // selectallImage(true); the next click restores the label and calls
                        // selectallImage(false).
                        if (left2.getText().toString().equals(str_select_all)) {
                            logcat(TAG, "图片编辑界面,执行全选功能");
                            left2.setText(str_cancle_select_all);
                            listFragment.selectallImage(true);
                        } else if (left2.getText().toString()
                                .equals(str_cancle_select_all)) {
                            logcat(TAG, "图片编辑界面,执行取消全选功能");
                            left2.setText(str_select_all);
                            listFragment.selectallImage(false);
                        }
                    } else if (currentPosition == 1) {
                        left2.setVisibility(View.VISIBLE);
                        left.setVisibility(View.INVISIBLE);
                        if (left2.getText().toString().equals(str_select_all)) {
                            left2.setText(str_cancle_select_all);
                            gridFragment.selectallVideo(true);
                            logcat(TAG, "视频编辑界面,执行全选功能");
                        } else if (left2.getText().toString()
                                .equals(str_cancle_select_all)) {
                            left2.setText(str_select_all);
                            gridFragment.selectallVideo(false);
                            logcat(TAG, "视频编辑界面,执行取消全选功能");
                        }
                    }
                }
                break;
            case R.id.imageButton:
                pager.setCurrentItem(0);
                break;
            case R.id.videoButton:
                pager.setCurrentItem(1);
                break;

            case R.id.rightLayout:
                // Toggles the current page's edit mode. Entering turns the edit label into the
                // cancel label, calls showChoiceImage(0) and shows select-all on the left. Leaving
                // calls showChoiceImage(1) and brings back the back icon. Both paths reset left2
                // to str_select_all so each edit session starts unselected.
                if (currentPosition == 0) {
                    right.setVisibility(View.VISIBLE);
                    right2.setVisibility(View.INVISIBLE);
                    if (right.getText().toString().equals(str_edit)) {
                        right.setText(str_cancle);
                        listFragment.showChoiceImage(0);
                        left.setVisibility(View.INVISIBLE);
                        left2.setVisibility(View.VISIBLE);
                        left2.setText(str_select_all);
                    } else if (right.getText().toString().equals(str_cancle)) {
                        right.setText(str_edit);
                        listFragment.showChoiceImage(1);
                        left.setVisibility(View.VISIBLE);
                        left2.setVisibility(View.INVISIBLE);
                        left2.setText(str_select_all);
                    }
                } else {
                    right.setVisibility(View.INVISIBLE);
                    right2.setVisibility(View.VISIBLE);
                    if (right2.getText().toString().equals(str_edit)) {
                        right2.setText(str_cancle);
                        gridFragment.showChoiceImage(0);
                        left.setVisibility(View.INVISIBLE);
                        left2.setVisibility(View.VISIBLE);
                        left2.setText(str_select_all);
                    } else if (right2.getText().toString().equals(str_cancle)) {
                        right2.setText(str_edit);
                        gridFragment.showChoiceImage(1);
                        left.setVisibility(View.VISIBLE);
                        left2.setVisibility(View.INVISIBLE);
                        left2.setText(str_select_all);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * These RefreshData callbacks are empty; refreshSyncData is the only one this screen acts on.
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
        if (data == null)
            return;

        if (data.getString("activityType").equals("glassphoto")) {
            if (data.getString("type").equals("wifiIp")) {
                currentwifiIp = data.getString("ipaddress");
                if (currentwifiIp.equals("0.0.0.0")) {
                    ToastUtils
                            .showToast(mContext, R.string.no_wifi_ip, Toast.LENGTH_SHORT);
                } else {
                    // Stores the IP in the "wifiAp" preferences under "wifiIp" when the phone is
                    // on Wi-Fi, otherwise under "wifiApIp" (hotspot). It is stored even if it
                    // won't be used below.
                    SharedPreferences mySharedPreferences = getSharedPreferences(
                            "wifiAp", Activity.MODE_PRIVATE);
                    Editor editor = mySharedPreferences.edit();
                    wifitype = GlassUtils.getCurrentNetType(getApplicationContext());
                    if (wifitype.equals("wifi")) {
                        editor.putString("wifiIp", currentwifiIp);
                    } else {
                        editor.putString("wifiApIp", currentwifiIp);
                    }
                    editor.commit();

                    if (!TextUtils.isEmpty(currentwifiIp)
                            && currentwifiIp.startsWith("192")) {
                        endtime = System.currentTimeMillis();
                        logcat("", "获取ip所需时间:"
                                + GlassUtils.gettimeLength(mContext, starttime, endtime));
                        Constants.ip = currentwifiIp;
                        notifyUi();
                    }
                }
            }
        }
    }

    /**
     * Hides the progress bar through mHand, so the view change runs on the handler's thread from
     * any caller. It then asks both pages to reload with argument 0, calling the listeners on the
     * calling thread.
     */
    public void notifyUi() {
        mHand.sendEmptyMessage(3);
        listener.notifyRefreshImage(0);
        videoListener.notifyRefreshIVideo(0);
    }

    /**
     * Sets the image page's right label and restores the back icon. Passing str_edit puts that
     * page back into browse mode as onClick sees it.
     */
    public void setRightText(String right) {
        this.right.setText(right);
        left.setVisibility(View.VISIBLE);
        left2.setVisibility(View.INVISIBLE);
    }

    /**
     * Same as setRightText, for the video page's label right2.
     */
    public void setVideoRightText(String right) {
        this.right2.setText(right);
        left.setVisibility(View.VISIBLE);
        left2.setVisibility(View.INVISIBLE);
    }

    public void logcat(String tag, String data) {
        if (isDeBug)
            LogUtil.d(tag, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        notifyUi();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the result code is 1 and the returned intentType is "GlassPhoto", the
        // value the dialog callback sent; the request code is not checked.
        if (resultCode == 1) {
            if (data != null) {
                if (data.getStringExtra("intentType").equals("GlassPhoto")) {
                    notifyUi();
                }
            }
        }
    }

}
