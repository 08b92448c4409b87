/*
 * Shows the signed-in user's profile page: a pull-to-zoom list of the user's own posts, under a
 * two-page header pager with profile details and follower counters, and a title bar that fades in
 * as the list scrolls up. On start, initData requests the first page and fills the header from the
 * user cached in ServerDataManager. Becoming visible refreshes that user's extra info. Scrolling
 * to the last row requests the next page, and finishing a pull reloads from index 0. initQueryTime
 * carries the server's query time from one fetch to the next. The glasses button checks Bluetooth
 * and may leave for system settings, then continues in onResume using count and mFirst.
 */
package com.norlara.yiqikan.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solvodor.glasssync.DefaultSyncManager;

import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.network.http.HttpService;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.bean.IssueItemBean;
import com.norlara.yiqikan.data.bean.UserInfoBean;
import com.norlara.yiqikan.data.network.DataManager;
import com.norlara.yiqikan.data.network.ImageLoaderUtil;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.glass.ui.activity.BindGlassActivity;
import com.norlara.yiqikan.glass.ui.activity.GlassActivity;
import com.norlara.yiqikan.glass.ui.view.SyncDialog;
import com.norlara.yiqikan.glass.utils.LogUtil;
import com.norlara.yiqikan.ui.activity.IssueDetailsActivity;
import com.norlara.yiqikan.ui.activity.UserInfoActivity;
import com.norlara.yiqikan.ui.activity.UserListActivity;
import com.norlara.yiqikan.ui.activity.UserSettingActivity;
import com.norlara.yiqikan.ui.adapter.IssueAdapter;
import com.norlara.yiqikan.ui.view.CircleImageView;
import com.norlara.yiqikan.ui.view.CommonDialog;
import com.norlara.yiqikan.ui.view.NetworkImageView;
import com.norlara.yiqikan.ui.view.PullToZoomListView;
import com.norlara.yiqikan.utils.BitmapUtil;
import com.norlara.yiqikan.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements the page listener to move the indicator dots and the click listener for the header
 * buttons. The share base class calls getListView, getIssueItemBean and setShareContent to build
 * content for a post row.
 */
public class MyNewFragment extends BaseShareFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    public static final String TAG = "MyNewFragment";
    /**
     * Value handed to PullToZoomListView.setFLAG in setupListView.
     */
    private final int MYFRAGMENT = 0;
    private Context mContext;

    /**
     * Query time returned by the last successful fetch. getInitQueryTime reuses it for load-more
     * requests, and every successful fetch overwrites it.
     */
    private String initQueryTime;
    private PullToZoomListView mListView;
    private IssueAdapter mInfoIssueAdapter;

    /**
     * Cached by getActionBarHeight; 0 means not resolved yet.
     */
    private int mActionBarHeight;
    private TypedValue mTypedValue = new TypedValue();
    private int headerH;
    /**
     * Most negative Y translation of the header: action bar height minus header height. For
     * example, a 300px header and a 56px action bar give -244, so the header can slide up until
     * only the action bar's height of it stays on screen.
     */
    private int mMinHeaderTranslation;

    private ViewGroup group;
    private FrameLayout header;
    /**
     * The two header pages. MyAdapter hands out these same two instances, and tips holds one
     * indicator dot per page.
     */
    private View[] views = new View[2];
    private ImageView[] tips;
    private RelativeLayout action_bar_a1, action_bar_a2, my_view_viewGrouptop;
    /**
     * Selects which title bar setTitleAlpha fades: 0 for action_bar_a1, 1 for action_bar_a2. It
     * starts at 1.
     */
    private int page_valou = 1;
    private CircleImageView personinfohead1_img;
    private TextView personinfohead1_name;
    private RelativeLayout personinfohead1_re, personinfohead2_re, my_view_attention, view_attention_me;
    private TextView personinfohead2_des, personinfohead2_addr, personinfohead2_praise, praise_me_num, my_follow_num, follow_me_num;
    private LinearLayout personinfohead2_addr_ll;
    private ImageView my_view_usersetting, my_view_usereyesetting;

    private SyncDialog bluetoothdialog;
    /**
     * Default Bluetooth adapter, which is null on a device without Bluetooth. The glasses button
     * does nothing in that case.
     */
    BluetoothAdapter mAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("tjq", "MyNewFragment---onCreate--------------------");
        mContext = getActivity();
        int mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.myview_list_hand_h);
        // Computed before initViews because setupListView installs the scroll listener that reads
        // it.
        mMinHeaderTranslation = -mHeaderHeight + getActionBarHeight();
        View mContentView = inflater.inflate(R.layout.fragment_my_view, container, false);
        initViews(mContentView);
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData needs the views from onCreateView, so it runs only after they exist.
        initData();
    }

    @Override
    public ListView getListView() {
        return mListView;
    }


    @Override
    public IssueItemBean getIssueItemBean(int index) {
        // index is an adapter index, which does not count the list's header row.
        return mInfoIssueAdapter.getItem(index);
    }

    /**
     * 设置分享内容
     */
    @Override
    public void setShareContent(boolean isVideoType, int position) {
        //列表有头布局，位置需加一
        position = position + 1;
        // The row is reached only if it is on screen. getChildAt counts from the first visible
        // row, so adapter position 3 becomes list position 4, and with first visible position 2
        // that is child 2.
        ListView mPullListView = getListView();
        Log.d("tjq", "BaseShareFragment---setShareContent---position=" + position + ",---mPullListView.getFirstVisiblePosition()=" + mPullListView.getFirstVisiblePosition());
        if (position >= mPullListView.getFirstVisiblePosition() && position <= mPullListView.getLastVisiblePosition()) {
            View view = mPullListView.getChildAt(position - mPullListView.getFirstVisiblePosition());
            NetworkImageView issue_pic1;
            Bitmap bitmap = null;
            // Video rows keep bitmap null, so the UMImage is built without a picture. Picture rows
            // take the bitmap currently drawn in issue_pic1.
            if (!isVideoType) {
                issue_pic1 = (NetworkImageView) view.findViewById(R.id.issue_pic1);
                bitmap = ((BitmapDrawable) issue_pic1.getDrawable()).getBitmap();
            }

            UMImage urlImage = new UMImage(mContext, bitmap);

            // The same UMImage is attached to every share target below, each one set on the base
            // class's mController.
            mController.getConfig().setSsoHandler(new SinaSsoHandler());

            QZoneShareContent qzone = new QZoneShareContent();
            qzone.setShareContent("share test");
            qzone.setTitle("QZone title");
            qzone.setShareMedia(urlImage);
            mController.setShareMedia(qzone);

            /*微信*/
            WeiXinShareContent weixinContent = new WeiXinShareContent();
            weixinContent.setTitle("微信");
            weixinContent.setShareMedia(urlImage);
            mController.setShareMedia(weixinContent);
            //朋友圈
            CircleShareContent circleMedia = new CircleShareContent();
            circleMedia.setTitle("朋友圈");
            circleMedia.setShareMedia(urlImage);
            mController.setShareMedia(circleMedia);

            //新浪微博
            SinaShareContent sinaContent = new SinaShareContent();
            sinaContent.setShareImage(urlImage);
            mController.setShareMedia(sinaContent);
        }


    }

    @Override
    public String getTagTypeNo() {
        // This fragment supplies no tag type number.
        return null;
    }

    private void initViews(View view) {
        group = (ViewGroup) view.findViewById(R.id.my_view_viewGroup);
        my_view_viewGrouptop = (RelativeLayout) view.findViewById(R.id.my_view_viewGrouptop);
        mListView = (PullToZoomListView) view.findViewById(R.id.my_view_listview);
        header = (FrameLayout) view.findViewById(R.id.my_view_header);
        ViewPager mViewPager = (ViewPager) view.findViewById(R.id.my_view_viewPager);
        headerH = header.getHeight();

        // Inflated with no parent. MyAdapter attaches them to the pager when it asks for a page.
        views[0] = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my_view_header_tab1, null);
        views[1] = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my_view_header_tab2, null);

        Float alphaValue = new Float(100);
        views[0].setAlpha(alphaValue);
        views[1].setAlpha(alphaValue);

        personinfohead1_img = (CircleImageView) views[0].findViewById(R.id.personinfohead1_img);
        personinfohead1_name = (TextView) views[0].findViewById(R.id.personinfohead1_name);
        personinfohead1_re = (RelativeLayout) views[0].findViewById(R.id.personinfohead1_re);

        personinfohead2_re = (RelativeLayout) views[1].findViewById(R.id.personinfohead2_re);
        personinfohead2_des = (TextView) views[1].findViewById(R.id.personinfohead2_des);
        personinfohead2_addr = (TextView) views[1].findViewById(R.id.personinfohead2_addr);
        personinfohead2_addr_ll = (LinearLayout) views[1].findViewById(R.id.personinfohead2_addr_ll);
        personinfohead2_praise = (TextView) views[1].findViewById(R.id.personinfohead2_praise);

        // These counters and buttons belong to the fragment layout, not to the pager pages.
        my_view_attention = (RelativeLayout) view.findViewById(R.id.my_view_attention);//我关注的
        view_attention_me = (RelativeLayout) view.findViewById(R.id.view_attention_me);//关注我的

        praise_me_num = (TextView) view.findViewById(R.id.praise_me_num);//赞过我的人数
        my_follow_num = (TextView) view.findViewById(R.id.my_follow_num);//我关注的的人数
        follow_me_num = (TextView) view.findViewById(R.id.follow_me_num);//关注我的的人数
        my_view_attention.setOnClickListener(this);
        view_attention_me.setOnClickListener(this);

        my_view_usersetting = (ImageView) view.findViewById(R.id.my_view_usersetting);//用户设置
        my_view_usereyesetting = (ImageView) view.findViewById(R.id.my_view_usereyesetting);
        my_view_usereyesetting.setOnClickListener(this);
        personinfohead1_img.setOnClickListener(this);
        my_view_usersetting.setOnClickListener(this);

        // One dot per header page. Dot 0 starts selected to match setCurrentItem(0) below, and
        // setImageBackground moves the selection later.
        tips = new ImageView[views.length];
        for (int i = 0; i < tips.length; i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            tips[i] = imageView;
            if (i == 0) {
                tips[i].setBackgroundResource(R.mipmap.item1);
            } else {
                tips[i].setBackgroundResource(R.mipmap.item0);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            group.addView(imageView, layoutParams);
        }
        mViewPager.setAdapter(new MyAdapter());
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setCurrentItem(0);
        // The title bars are looked up here, before setupListView installs the scroll listener
        // that fades them, and before any page change can show action_bar_a2.
        setupActionBar(view);//初始化标题
        setupListView();
        // Read by the glasses button and by onResume.
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.d("tjq", "MyNewFragment---setUserVisibleHint---isVisibleToUser=" + isVisibleToUser + ",isNeedReloadUI=" + isNeedReloadUI);
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refreshUserData();
            if (mInfoIssueAdapter != null) {
                mInfoIssueAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Success and failure both call refreshUI, so the header always redraws from whatever user
     * bean ServerDataManager holds after the request.
     */
    private void refreshUserData() {
        Log.d("tjq", "MyNewFragment---refreshUserData()");
        ServerDataManager.getInstance(getActivity()).fetchExtraInfo(new ServerDataManager.CallBack() {
            @Override
            public void onSucceed() {
                refreshUI();
            }

            @Override
            public void onFailed(String errorStr) {
                refreshUI();
            }
        });
    }

    /**
     * Set by setReloadUIFlag. Within this class it is only logged.
     */
    protected boolean isNeedReloadUI = false;

    public void setReloadUIFlag(boolean isNeedReloadUI) {
        this.isNeedReloadUI = isNeedReloadUI;
    }

    private void initData() {
        // Index 0 with the pull-down flag makes getInitQueryTime build a fresh time. refreshUI
        // then fills the header from the cached user without waiting for the request.
        fetchServerData(String.valueOf(0), true);
        refreshUI();//更新数据
    }


    /**
     * Does nothing when no user bean is cached. The intro is replaced only by a non-empty value,
     * so an earlier intro stays on screen. Each empty counter shows "0": Extend3 on the second
     * page, Extend9 for likes received, Extend1 for people followed, and Extend2 for followers.
     */
    private void refreshUI() {
        UserInfoBean userInfoBean = ServerDataManager.getInstance(getActivity()).getUserInfoBean();
        if (userInfoBean != null) {
            personinfohead1_name.setText(userInfoBean.getNickName());
            if (!TextUtils.isEmpty(userInfoBean.getIntro())) {
                personinfohead2_des.setText(userInfoBean.getIntro());
            }
            personinfohead2_addr.setText(userInfoBean.getAddress());
            // An empty address hides the whole address row. A non-empty address shows it again.
            if (TextUtils.isEmpty(userInfoBean.getAddress())) {
                personinfohead2_addr_ll.setVisibility(View.GONE);
            } else {
                personinfohead2_addr_ll.setVisibility(View.VISIBLE);
            }
            personinfohead2_praise.setText(TextUtils.isEmpty(userInfoBean.getExtend3()) ? String.valueOf(0) : userInfoBean.getExtend3());
            praise_me_num.setText(TextUtils.isEmpty(userInfoBean.getExtend9()) ? String.valueOf(0) : userInfoBean.getExtend9());
            Log.d("tjq", "MyNewFragment---mUserExtraBean.getExtend9()=" + (TextUtils.isEmpty(userInfoBean.getExtend9()) ? String.valueOf(0) : userInfoBean.getExtend9()));
            my_follow_num.setText(TextUtils.isEmpty(userInfoBean.getExtend1()) ? String.valueOf(0) : userInfoBean.getExtend1());
            follow_me_num.setText(TextUtils.isEmpty(userInfoBean.getExtend2()) ? String.valueOf(0) : userInfoBean.getExtend2());

            // The default picture shows until the load ends. The view's tag is set to the
            // requested URL so that a late result for an older URL is not drawn over it.
            personinfohead1_img.setImageResource(R.mipmap.default_pic);
            String realURL = StringUtil.getUrl(userInfoBean.getPhoto(), ServerDataManager.serverUrlPrefix);
            personinfohead1_img.setTag(realURL);
            Log.d("tjq", "MyNewFragment---userInfoBean.getNickName()=" + userInfoBean.getNickName() + ",realURL=" + realURL + ",userInfoBean.getPhoto()=" + userInfoBean.getPhoto());
            ImageLoaderUtil.mImageLoader.displayImage(realURL, personinfohead1_img, ImageLoaderUtil.mPosterDisplayOption, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    if (loadedImage != null) {
                        // The avatar is set only if the tag still matches the loaded URI or is
                        // unset. The blurred copy for the list header is applied in either case.
                        if (personinfohead1_img.getTag() == null || personinfohead1_img.getTag().equals(imageUri)) {
                            personinfohead1_img.setImageBitmap(loadedImage);
                        }
                        mListView.getHeaderView().setImageBitmap(BitmapUtil.toConformBitmap(BitmapUtil.fastblur(loadedImage,25)));
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
    }


    /**
     * The adapter starts from DataManager's my-issue list. The fetch callbacks in fetchServerData
     * only call notifyDataSetChanged on it.
     */
    private void setupListView() {
        mListView.setFLAG(MYFRAGMENT);
        mInfoIssueAdapter = new IssueAdapter(getActivity(), false, true);
        mInfoIssueAdapter.setSourceCategory("CATEGORY_SOURCE_MY_ISSUE");
        mInfoIssueAdapter.setFragment(this);
        mInfoIssueAdapter.setIssueItemDataList(DataManager.getInstance(mContext).getMyIssueList());
        mListView.setAdapter(mInfoIssueAdapter);

        // Until the avatar loads, the zoom header shows a blurred copy of the default picture.
        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.mipmap.default_pic);
        mListView.getHeaderView().setImageBitmap(BitmapUtil.blurBitmap(bitmap1, getActivity(), 25f));
        mListView.getHeaderView().setScaleType(ImageView.ScaleType.CENTER_CROP);
        mListView.setViewScroller(new PagerViewScroller());
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Load-more fires only when scrolling stops with the last row visible.
                    // startIndex is the number of items already held: with 15 loaded it sends
                    // "15", and num 15 asks for the next 15.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        fetchServerData(String.valueOf(mInfoIssueAdapter.getIssueItemDataListSize()), false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The header moves only while the list's header row is the first visible row. With
                // min translation -244, scrollY 100 gives translation -100 and ratio 0.41, so
                // alpha is 5*0.41-4 = -1.95, clamped to 0. The title starts to show above ratio
                // 0.8 and is fully opaque at ratio 1, for example scrollY 244 or more.
                if (firstVisibleItem == 0) {
                    int scrollY = getScrollY();
                    header.setTranslationY(Math.max(-scrollY, mMinHeaderTranslation));
                    float ratio = clamp(header.getTranslationY() / mMinHeaderTranslation, 0.0f, 1.0f);
                    setTitleAlpha(clamp(5.0F * ratio - 4.0F, 0.0F, 1.0F));
                }

            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header row, so the adapter item is position - 1.
                if (position >= 1) {
                    Intent intent = new Intent(mContext, IssueDetailsActivity.class);
                    intent.putExtra("KEY_ISSUE_SOURCE_CATEGORY", "CATEGORY_SOURCE_MY_ISSUE");
                    intent.putExtra("issueFileIDKey", mInfoIssueAdapter.getItem(position - 1).getFileId());//将当前Item的ID值传递出去
                    startActivity(intent);
                }

            }
        });
        mListView.setEndScralingCallback(new PullToZoomListView.EndScralingCallback() {
            @Override
            public void callBack() {
                // A finished pull reloads the first page with a fresh query time and refetches the
                // profile.
                fetchServerData(String.valueOf(0), true);
                refreshUserData();
            }
        });
    }


    @Override
    public void onPageScrolled(int position, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        // position % 2 maps the page to its dot.
        action_bar_a2.setVisibility(View.VISIBLE);
        setImageBackground(position % views.length);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_view_attention:
                Intent intent = new Intent(getActivity(), UserListActivity.class);
                intent.putExtra("KRY_TITLE_NAME", "VALUE_MY_FOLLOW");
                startActivity(intent);
                break;
            case R.id.view_attention_me:
                Intent intent1 = new Intent(getActivity(), UserListActivity.class);
                intent1.putExtra("KRY_TITLE_NAME", "VALUE_FOLLOW_ME");
                startActivity(intent1);
                break;
            case R.id.my_view_usersetting:
                Intent mUserSettingIntent = new Intent(getActivity(), UserSettingActivity.class);
                startActivity(mUserSettingIntent);
                break;
            case R.id.my_view_usereyesetting:
                if (mAdapter == null) {
                    break;
                }
                // The button stays unclickable until the Bluetooth dialog, the settings return or
                // startGlassInfo re-enables it, so repeated taps start nothing twice.
                my_view_usereyesetting.setClickable(false);
                startActivity();
                break;
            case R.id.personinfohead1_img:
                Intent mUserInfoIntent = new Intent(getActivity(), UserInfoActivity.class);
                startActivity(mUserInfoIntent);
                break;
        }
    }

    //判断是否蓝牙
    private void startActivity() {
        LogUtil.d(LogUtil.TAG, "Click ()  ---startActivity()" + count);
        count++;
        LogUtil.d(LogUtil.TAG, "Click ()  ---startActivity()" + count);
        mFirst = true;
        if (!mAdapter.isEnabled()) {
            bluetoothdialog = new SyncDialog(getActivity(), R.style.MyDialog, getActivity().getResources
                    ().getString
                            (R.string.dialog_title),
                    getActivity().getResources().getString(R.string.go_now), getActivity().getResources().getString(R
                    .string.dialog_cancle), new SyncDialog
                    .LeaveMeetingDialogListener() {
                @Override
                public void onClick(View view) {
                    LogUtil.d("MyNewFragment", "Dialog=====click" + view.getId() + "dialog_tv_cancel_two" + R.id
                            .dialog_tv_cancel_two + "dialog_tv_ok" + R
                            .id
                            .dialog_tv_ok);
                    switch (view.getId()) {
                        case R.id.dialog_tv_ok:
                            bluetoothdialog.cancel();
                            count = 0;
                            mFirst = false;
                            my_view_usereyesetting.setClickable(true);
                            break;
                        case R.id.dialog_tv_cancel_two:
                            bluetoothdialog.cancel();

                            Intent intent = new Intent(
                                    android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                            startActivity(intent);
                            my_view_usereyesetting.setClickable(true);
                            break;
                    }
                }
            });
            bluetoothdialog.setCanceledOnTouchOutside(false);
            bluetoothdialog.setCancelable(false);
            bluetoothdialog.show();
        } else {
            // count is cleared before startGlassInfo, so returning from the glasses screens does
            // not launch them again in onResume.
            count = 0;
            startGlassInfo();
        }


    }

    public void startGlassInfo() {
        // Posted 1ms later on a Handler for the calling thread. A non-empty locked device address
        // opens GlassActivity. Otherwise BindGlassActivity opens so the user can bind a pair.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                DefaultSyncManager mManager = DefaultSyncManager.getDefault();
                LogUtil.d(LogUtil.TAG, "bluetooth mManager.getLockedAddress()==" + mManager.getLockedAddress());
                LogUtil.d(LogUtil.TAG, "bluetooth DefaultSyncManager.isConnect()==" + DefaultSyncManager.isConnect());
                //已绑定眼镜则进入眼镜页，否则进入绑定页
                if (!TextUtils.isEmpty(mManager.getLockedAddress())) {
                    LogUtil.d(LogUtil.TAG, " isConnect==============" + DefaultSyncManager.isConnect() + "进入我的眼镜");
                    Intent intent = new Intent(getActivity(), GlassActivity.class);
                    startActivity(intent);
                    LogUtil.d(LogUtil.TAG, "bluetooth   startActivity to GlassActivity");
                } else {
                    //没有绑定
                    Intent intent = new Intent(getActivity(), BindGlassActivity.class);
                    startActivity(intent);
                }
                my_view_usereyesetting.setClickable(true);
            }
        }, 1);
    }


    /*为标题栏设置动画效果*/
    private void setTitleAlpha(float alpha) {
        UserInfoBean userInfoBean = ServerDataManager.getInstance(getActivity()).getUserInfoBean();
        String userName = userInfoBean == null ? null : userInfoBean.getNickName();
        if (page_valou == 0) {
            action_bar_a1.getBackground().setAlpha((int) (255 * alpha));
            TextView text_username = (TextView) action_bar_a1.findViewById(R.id.text_username);

            text_username.setText(userName);
            LinearLayout action_bar_a1_line = (LinearLayout) action_bar_a1.findViewById(R.id.action_bar_a1_line);
            if (alpha > 0.8) {
                text_username.setVisibility(View.VISIBLE);
                action_bar_a1_line.setVisibility(View.VISIBLE);
                my_view_usersetting.setImageResource(R.drawable.setting_gray_selector);
                my_view_usereyesetting.setImageResource(R.drawable.setting_eye_gray_selector);
            } else if (alpha <= 0.8) {
                text_username.setVisibility(View.INVISIBLE);
                action_bar_a1_line.setVisibility(View.INVISIBLE);
                my_view_usersetting.setImageResource(R.drawable.setting_white_selector);
                my_view_usereyesetting.setImageResource(R.drawable.setting_eye_white_selector);
            }
        } else if (page_valou == 1) {
            action_bar_a2.getBackground().setAlpha((int) (255 * alpha));
            TextView text_name2 = (TextView) action_bar_a2.findViewById(R.id.text_username2);

            text_name2.setText(userName);
            LinearLayout action_bar_a2_line = (LinearLayout) action_bar_a2.findViewById(R.id.action_bar_a2_line);
            if (alpha > 0.8) {
                text_name2.setVisibility(View.VISIBLE);
                action_bar_a2_line.setVisibility(View.VISIBLE);
                my_view_usersetting.setImageResource(R.drawable.setting_gray_selector);
                my_view_usereyesetting.setImageResource(R.drawable.setting_eye_gray_selector);
            } else if (alpha <= 0.8) {
                text_name2.setVisibility(View.INVISIBLE);
                action_bar_a2_line.setVisibility(View.INVISIBLE);
                my_view_usersetting.setImageResource(R.drawable.setting_white_selector);
                my_view_usereyesetting.setImageResource(R.drawable.setting_eye_white_selector);
            }
        }
    }

    /**
     * Limits value to [min, max]: clamp(1.5, 0, 1) is 1 and clamp(-2, 0, 1) is 0.
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }


    /**
     * 请注意其计算方法比较特别
     */
    public int getScrollY() {
        View c = mListView.getChildAt(0); //得到第一个可见的item
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        Log.i("firstVisiblePosition", "firstVisiblePosition = " + firstVisiblePosition);
        int top = c.getTop();// 获得第一可见item的上方距离父空间顶部的距离
        Log.i("top", "top = " + top);
        int headerHeight = 0;
        //这里headerHeight意味着第一个头布局完全不可见时的，列表向上移动的距离
        if (firstVisiblePosition >= 1) {
            headerHeight = mListView.getHeaderView().getHeight();
        }
        return headerHeight - top + c.getHeight() * (firstVisiblePosition);
    }


    /*设置标题的动画*/
    private void setupActionBar(View root_view) {
        FrameLayout topLayout = (FrameLayout) root_view.findViewById(R.id.my_view_top);
        action_bar_a1 = (RelativeLayout) topLayout
                .findViewById(R.id.action_bar_a1);
        action_bar_a2 = (RelativeLayout) topLayout.findViewById(R.id.action_bar_a2);
        // action_bar_a2 is the bar that setTitleAlpha fades while page_valou is 1.
        action_bar_a2.setVisibility(View.VISIBLE);
    }


    /**
     * Pages the same two header views. Any position maps to a view by position % 2, and a page is
     * matched to its key by identity, since instantiateItem returns the view itself.
     */
    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;

        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views[position % views.length]);

        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views[position % views.length], 0);
            return views[position % views.length];
        }

    }

    //指示器
    private void setImageBackground(int selectItems) {
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItems) {
                tips[i].setBackgroundResource(R.mipmap.item1);
            } else {
                tips[i].setBackgroundResource(R.mipmap.item0);
            }
        }
    }

    /**
     * Set by startActivity(). Together with count, it tells onResume that a glasses request was
     * made before leaving for Bluetooth settings.
     */
    private boolean mFirst = false;

    /**
     * Counts glasses-button taps since the last reset. onResume resumes the flow only while it is
     * above 0.
     */
    int count = 0;

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(LogUtil.TAG, "count101==" + count);
        // Both flags are cleared first, so the flow resumes at most once per request. It continues
        // only if Bluetooth is now on. If Bluetooth is still off, nothing is launched.
        if (count > 0 && mFirst) {
            count = 0;
            mFirst = false;
            LogUtil.d(LogUtil.TAG, "count2==" + count);
            if (mAdapter.isEnabled()) {
                startGlassInfo();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a still-open Bluetooth dialog so its window does not stay attached after the
        // fragment is destroyed.
        if (bluetoothdialog != null && bluetoothdialog.isShowing()) {
            bluetoothdialog.dismiss();
        }
    }

    /*获取标题的高度*/
    public int getActionBarHeight() {
        if (mActionBarHeight != 0) {
            return mActionBarHeight;
        }
        getActivity().getTheme().resolveAttribute(
                android.R.attr.actionBarSize, mTypedValue, true);
        mActionBarHeight = TypedValue.complexToDimensionPixelSize(
                mTypedValue.data, getResources().getDisplayMetrics());
        Log.d("tjq", "MyNewFragment---getActionBarHeight--------------------mActionBarHeight=" + mActionBarHeight);
        return mActionBarHeight;
    }

    /*获取服务器查询条件*/
    private String getInitQueryTime(boolean isPullDownRefresh) {
        String time = "";
        // A pull-down, or having no saved time, uses the current time as "yyyy-MM-dd
        // HH:mm:ss:SSS". Otherwise it uses the saved server time with each "&nbsp;" entity
        // replaced by a plain space.
        if (isPullDownRefresh || TextUtils.isEmpty(initQueryTime)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            Log.d("tjq", "MyNewFragment---getInitQueryTime---format.format(new Date())=" + format.format(new Date()).toString());
            time = format.format(new Date()).toString();
        } else {
            time = initQueryTime.replace("&nbsp;"," ");
        }
        return time;
    }

    /*查询MyListView的数据*/
    public void fetchServerData(String startIndex, final boolean isPullDown2Refresh) {

        // Sends nothing while no user is cached. startIndex is sent only if non-empty, and num
        // fixes the page size at 15.
        if (ServerDataManager.getInstance(getActivity()).getUserInfoBean() != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("funcNo", "1102015");
            params.put("client_no", ServerDataManager.getInstance(getActivity()).getUserInfoBean().getClientNo());
            params.put("queryMode", String.valueOf(0));

            if (!TextUtils.isEmpty(startIndex)) {
                params.put("startIndex", startIndex);
            }
            params.put("num", "15");
            params.put("initQueryTime", getInitQueryTime(isPullDown2Refresh));
            DataManager.getInstance(mContext).fetchMyIssueDataFormServer(params, isPullDown2Refresh, new DataManager.CallBack() {
                @Override
                public void onSucceed(String initQueryTime) {
                    MyNewFragment.this.initQueryTime = initQueryTime;
                    mInfoIssueAdapter.notifyDataSetChanged();
                }

                @Override
                public void noMore() {
                    Toast.makeText(mContext, "没有更多数据哦", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailed(String errorStr) {
                    Toast.makeText(mContext, "加载失败，请检查网络!", Toast.LENGTH_SHORT).show();

                }
            });
        }
    }

    /**
     * 删除发布的内容
     */
    @Override
    public void deleteIssue(final int position, String file_id) {
        // getUserInfoBean must not be null here, since its client number is read directly. The
        // dialog is dismissed on success, on an error code and on a network error.
        final ProgressDialog dialog = CommonDialog.getDialog((Activity) mContext);
        dialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("funcNo", "1102016");
        params.put("client_no", ServerDataManager.getInstance(getActivity()).getUserInfoBean().getClientNo());
        params.put("file_id", file_id);
        // On error_no "0", the row at position is removed from the adapter and the list redrawn.
        // Any other error code, or a network error, only closes the dialog and leaves the list
        // unchanged.
        HttpService.getInstance().jsonRequest("URL_SEE_HTTP", params, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("tjq", "MyNewFragment---fetchServerData onResponse jsonObject=" + jsonObject);
                String error_no = jsonObject.optString("error_no");
                if (!TextUtils.isEmpty(error_no) && error_no.equals("0")) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    mInfoIssueAdapter.deleteIssueItemData(position);
                    mInfoIssueAdapter.notifyDataSetChanged();
                } else {
                    //失败
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    String error_info = jsonObject.optString("error_info");
                }
            }

            @Override
            public void onErrorResponse(Exception e) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }


    /*定义了一个ViewScroller,当滑动列表，联动的去修改头布局的高度和内容的位置*/
    public class PagerViewScroller implements PullToZoomListView.ViewScroller {

        @Override
        public void scrollTo(final int x, final int y, final int flag) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (flag == 0) {
                        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) header.getLayoutParams();
                        layoutParams2.height = header.getHeight() - y;
                        if (y == 0)
                            layoutParams2.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                        header.setLayoutParams(layoutParams2);

                        header.scrollTo(x, y);

                        FrameLayout.LayoutParams layoutParams22 = (FrameLayout.LayoutParams) my_view_viewGrouptop
                                .getLayoutParams();
                        layoutParams22.height = my_view_viewGrouptop.getHeight() - y;
                        if (y == 0)
                            layoutParams22.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                        my_view_viewGrouptop.setLayoutParams(layoutParams22);
                        my_view_viewGrouptop.scrollTo(x, y / 10);
                    }

                }
            }, 0);


        }
    }


}
