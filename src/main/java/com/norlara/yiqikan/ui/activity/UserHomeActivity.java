/*
 * Shows a user's profile page: a pull-to-zoom list whose header holds a two-page pager of profile
 * details, a title bar that fades in as the list scrolls, and that user's posts below. onCreate
 * compares the intent's client number with the signed-in user's to set isMyClientNo. That flag
 * chooses layout margins and which buttons appear. It also decides whether header data comes from
 * the cached user bean or from fetchUserBasicInfo, whose response is passed to setNetworkData.
 * setNetworkData fills the header, loads the avatar and requests the first page of posts through
 * fetchServerData; later pages load on scrolling to the end, and ending a pull-to-zoom reloads
 * from the start. findView must run before initData and setupView, since both write to views it
 * looks up.
 */
package com.norlara.yiqikan.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.network.http.HttpService;
import com.android.thinkive.framework.network.http.JsonRequest;
import com.android.thinkive.framework.util.JsonParseUtil;
import com.android.thinkive.framework.util.ScreenUtil;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.norlara.yiqikan.App;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.bean.IssueItemBean;
import com.norlara.yiqikan.data.bean.UserInfoBean;
import com.norlara.yiqikan.data.network.DataManager;
import com.norlara.yiqikan.data.network.ImageLoaderUtil;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.ui.adapter.IssueAdapter;
import com.norlara.yiqikan.ui.view.CircleImageView;
import com.norlara.yiqikan.ui.view.CommonDialog;
import com.norlara.yiqikan.ui.view.NetworkImageView;
import com.norlara.yiqikan.ui.view.PullToZoomListView;
import com.norlara.yiqikan.utils.BitmapUtil;
import com.norlara.yiqikan.utils.DialogUtil;
import com.norlara.yiqikan.utils.ServerDataUtil;
import com.norlara.yiqikan.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back, report, chat, follow and avatar views, and as the
 * pager's page listener that moves the indicator dots.
 */
public class UserHomeActivity extends BaseFragmentWBActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener {
    private static final String TAG = UserHomeActivity.class.getSimpleName();
    private TextView follow_me_num;
    private TextView my_follow_num;
    private TextView praise_me_num;
    private PullToZoomListView mListView ;
    /**
     * The two header pages shown by MyAdapter: index 0 holds avatar, sex icon and name, index 1
     * the intro, address and praise count. Its length also sizes the dot array and the modulo used
     * when paging.
     */
    private View[] views = new View[2];
    /**
     * Most negative translationY the header may reach, so an action bar's height of it stays on
     * screen; set in onCreate before any scroll event.
     */
    private int mMinHeaderTranslation;
    private ImageView[] tips;
    private FrameLayout header;
    private ImageView backIV;
    private TextView text_username;
    private LinearLayout personinfohead2_addr_ll;
    private RelativeLayout my_otheraction_bar_a1; // bar a1
    private RelativeLayout my_otheraction_bar_a2; // bar a2
    private CircleImageView personinfohead1_img;
    private ImageView personinfohead1_sex;
    private TextView personinfohead1_name, personinfohead2_des,personinfohead2_addr,personinfohead2_praise;
    private ImageView my_otheraction_personsetting;
    private RelativeLayout my_otherview_viewGrouptop;
    private IssueAdapter mInfoIssueAdapter;
    /**
     * Cache for getActionBarHeight; zero means the theme has not been queried yet.
     */
    private int mActionBarHeight;
    /**
     * Handed to DialogUtil so the report dialog's choices come back as messages that MyHandler
     * routes.
     */
    private MyHandler mHandler = new MyHandler(this);
    /**
     * Value returned by the last successful post fetch, fed back through
     * ServerDataUtil.getInitQueryTime on the next request.
     */
    private String initQueryTime;
    public static final String KEY_CLIENT_NO = "KEY_CLIENT_NO";
    private String clientNo;
    /**
     * Set once in onCreate and read by findView, initData, setupView and the IssueAdapter
     * constructor.
     */
    private boolean isMyClientNo=false;
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIntent(getIntent());
        // May be null; then the comparison below is false and, for another user's profile,
        // initData sends no request.
        clientNo = getIntent().getStringExtra(KEY_CLIENT_NO);
        UserInfoBean userInfoBean = ServerDataManager.getInstance(this).getUserInfoBean();
        if(userInfoBean!=null && userInfoBean.getClientNo().equals(clientNo)){
            isMyClientNo = true;
        }
        int mHeaderHeight = this.getResources().getDimensionPixelSize(R.dimen.otherheader_height);
        // Example: a 300 px header with a 56 px action bar gives -244, so the header can slide up
        // 244 px before stopping.
        mMinHeaderTranslation = -mHeaderHeight + getActionBarHeight();
        setContentView(R.layout.activity_user_home);
        // Order matters: findView looks up the views that initData and setupView then fill or
        // wire.
        findView();
        initData();
        setupView();
    }

    public int getActionBarHeight() {
        if (mActionBarHeight != 0) {
            return mActionBarHeight;
        }
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's action bar size and converts it to pixels for this display's
        // metrics.
        getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true);
        mActionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        return mActionBarHeight;
    }

    @Override
    public void findView() {
        ViewGroup group = (ViewGroup) findViewById(R.id.my_otherview_viewGroup);
        mListView = (PullToZoomListView)findViewById(R.id.my_otherview_listview);
        // Another user's profile gets a fixed 360 dp zoom header; the own profile keeps the list's
        // default height.
        if(!isMyClientNo) {
            mListView.setHeaderHeight((int) ScreenUtil.dpToPx(this, 360));
        }
        header = (FrameLayout) findViewById(R.id.my_otherview_header);
        ViewPager mViewPager = (ViewPager) findViewById(R.id.my_otherview_viewPager);
        follow_me_num = (TextView)  findViewById(R.id.my_otherview_attention_me);
        my_follow_num = (TextView)  findViewById(R.id.my_otherview_attentived);
        praise_me_num= (TextView)   findViewById(R.id.my_otherview_moods);
        RelativeLayout toFollowRl = (RelativeLayout)   findViewById(R.id.follow_rl);
        toFollowRl.setOnClickListener(this);
        RelativeLayout toChatRl = (RelativeLayout) findViewById(R.id.to_chat_rl);
        toChatRl.setOnClickListener(this);
        my_otherview_viewGrouptop = (RelativeLayout) findViewById(R.id.my_otherview_viewGrouptop);
        if(isMyClientNo){
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) my_otherview_viewGrouptop.getLayoutParams();
            layoutParams.bottomMargin = (int)ScreenUtil.dpToPx(this,75);
            my_otherview_viewGrouptop.setLayoutParams(layoutParams);
        }
        // Each page is inflated against a throwaway LinearLayout with attachToRoot false, so its
        // root layout params are resolved but it stays detached until MyAdapter adds it to the
        // pager.
        views[0] = LayoutInflater.from(this).inflate(R.layout.fragment_my_view_header_tab1, new LinearLayout(this), false);
        views[1] = LayoutInflater.from(this).inflate(R.layout.fragment_my_view_header_tab2, new LinearLayout(this), false);
        personinfohead1_img =(CircleImageView) views[0].findViewById(R.id.personinfohead1_img);
        personinfohead1_sex =(ImageView) views[0].findViewById(R.id.personinfohead1_sex);
        personinfohead1_name =(TextView) views[0].findViewById(R.id.personinfohead1_name);
        personinfohead2_des =(TextView) views[1].findViewById(R.id.personinfohead2_des);
        personinfohead2_addr =(TextView) views[1].findViewById(R.id.personinfohead2_addr);
        personinfohead2_praise =(TextView) views[1].findViewById(R.id.personinfohead2_praise);
        personinfohead2_addr_ll = (LinearLayout)views[1].findViewById(R.id.personinfohead2_addr_ll);
        Float alpha = Float.parseFloat("100");
        views[0].setAlpha(alpha);
        views[1].setAlpha(alpha);
        my_otheraction_personsetting = (ImageView)findViewById(R.id.my_otheraction_personsetting);
        my_otheraction_personsetting.setOnClickListener(this);
        LinearLayout home_follow_chat = (LinearLayout)findViewById(R.id.home_follow_chat);
        // Own profile: the report button is hidden and tapping the avatar opens UserInfoActivity
        // through onClick. Another user: the follow and chat bar is shown, and the follow button
        // starts in the followed state when ServerDataManager already records a follow.
        if(isMyClientNo) {
            my_otheraction_personsetting.setVisibility(View.GONE);
            personinfohead1_img.setOnClickListener(this);
        }else{
            home_follow_chat.setVisibility(View.VISIBLE);
            if(hasFollowed(clientNo)) yetFollowedShow();
        }
        backIV = (ImageView) findViewById(R.id.ic_back);
        backIV.setOnClickListener(this);
        backIV = (ImageView)findViewById(R.id.ic_back);
        text_username = (TextView)findViewById(R.id.text_username);
        // One dot per header page; dot 0 starts selected to match setCurrentItem(0) below, and
        // setImageBackground keeps them in step afterwards.
        tips = new ImageView[views.length];
        for (int i = 0; i < tips.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            tips[i] = imageView;
            if (i == 0) {
                tips[i].setBackgroundResource(R.mipmap.item1);
            } else {
                tips[i].setBackgroundResource(R.mipmap.item0);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            group.addView(tips[i], layoutParams);
        }
        mViewPager.setAdapter(new MyAdapter());
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setCurrentItem(0);
        // Must run here, before setupView installs the scroll listener, because setTitleAlpha
        // reads the bar that this looks up.
        setupActionBar();
    }

    @Override
    public void initData() {
        // The own profile is filled at once from the cached signed-in user bean. Another user's
        // profile shows a blocking spinner and loads its data over the network; setNetworkData
        // hides the spinner when the response arrives.
        if(isMyClientNo) {
            UserInfoBean userInfoBean = ServerDataManager.getInstance(this).getUserInfoBean();
            setNetworkData(userInfoBean);
        }else {
            if(!TextUtils.isEmpty(clientNo)) {
                showProgressDialog();
                fetchUserBasicInfo(clientNo);
            }
        }
    }
    /**
     * Touching outside does not cancel the spinner, but cancelling it, for example with the back
     * key, dismisses it and closes the activity, so the user can leave while the profile request
     * is pending.
     */
    private void showProgressDialog(){
        String message = "请稍等...";
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(message);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Log.d("tjq", "cancel retrieve location");
                finish();
            }
        });
        progressDialog.show();
    }

    private void dismissProgressDialog(){
        // Does nothing when no spinner was created, as on the own profile where showProgressDialog
        // never runs.
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
    private void setNetworkData(UserInfoBean mUserExtraBean){
        // Requests the first page of posts in refresh mode, then copies the bean's fields into the
        // header pages and counters.
        fetchServerData(clientNo, String.valueOf(0), true);
        clientNo = mUserExtraBean.getClientNo();
        personinfohead1_name.setText(mUserExtraBean.getNickName());
        text_username.setText(mUserExtraBean.getNickName());
        // An empty intro leaves the layout's own text in place, while an empty address hides the
        // whole address row below.
        if(!TextUtils.isEmpty(mUserExtraBean.getIntro())){
            personinfohead2_des.setText(mUserExtraBean.getIntro());
        }
        personinfohead2_addr.setText(mUserExtraBean.getAddress());
        if (TextUtils.isEmpty(mUserExtraBean.getAddress()))
            personinfohead2_addr_ll.setVisibility(View.GONE);
        // Only "1" switches to the male icon; any other or empty value keeps the icon from the
        // layout.
        if(!TextUtils.isEmpty(mUserExtraBean.getSex()) && mUserExtraBean.getSex().equals("1")){
            personinfohead1_sex.setImageResource(R.mipmap.sex_man);
        }
        // Each count falls back to "0" when empty: extend3 feeds the praise text on page two,
        // extend9 the praise counter, extend1 the following count and extend2 the follower count.
        personinfohead2_praise.setText(TextUtils.isEmpty(mUserExtraBean.getExtend3())?String.valueOf(0):mUserExtraBean.getExtend3());
        Log.d("tjq",TAG+"---mUserExtraBean.getExtend9()="+(TextUtils.isEmpty(mUserExtraBean.getExtend9())?String.valueOf(0):mUserExtraBean.getExtend9()));
        praise_me_num.setText(TextUtils.isEmpty(mUserExtraBean.getExtend9())?String.valueOf(0):mUserExtraBean.getExtend9());
        my_follow_num.setText(TextUtils.isEmpty(mUserExtraBean.getExtend1())?String.valueOf(0):mUserExtraBean.getExtend1());
        follow_me_num.setText(TextUtils.isEmpty(mUserExtraBean.getExtend2())?String.valueOf(0):mUserExtraBean.getExtend2());
        setAvatar(mUserExtraBean.getPhoto());
        dismissProgressDialog();
    }
    /**
     * An empty URL leaves avatar and header as they are. Otherwise the default picture shows at
     * once, the full URL is built from the server prefix and stored as the view's tag, and the
     * image loader fetches it.
     */
    private void setAvatar(String photoUrl){
        Log.d("tjq",TAG+"---setAvatar---photoUrl="+photoUrl);
        if(!TextUtils.isEmpty(photoUrl)) {
            personinfohead1_img.setImageResource(R.mipmap.default_pic);
            String realURL = StringUtil.getUrl(photoUrl,ServerDataManager.serverUrlPrefix);
            personinfohead1_img.setTag(realURL);
            ImageLoaderUtil.mImageLoader.displayImage(realURL, personinfohead1_img, ImageLoaderUtil.mPosterDisplayOption, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        // The tag check stops a late result for an earlier URL from replacing the
                        // current avatar.
                        if(personinfohead1_img.getTag()==null || personinfohead1_img.getTag().equals(imageUri)){
                            personinfohead1_img.setImageBitmap(loadedImage);
                        }
                        // Blurs the loaded avatar with radius 25 and makes it the zoom header
                        // background, replacing the default-picture blur set in setupView; this
                        // runs for any completed load.
                        mListView.getHeaderView().setImageBitmap(BitmapUtil.toConformBitmap(BitmapUtil.fastblur(loadedImage,25)));
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
    }

    @Override
    public void setupView() {
        // The adapter is given DataManager's temp list and the same "CATEGORY_SOURCE_TEMP"
        // category that item clicks pass to IssueDetailsActivity. fetchServerData's callback only
        // calls notifyDataSetChanged, so the rows shown are whatever that list holds.
        mInfoIssueAdapter = new IssueAdapter(this,false,isMyClientNo);
        mInfoIssueAdapter.setSourceCategory("CATEGORY_SOURCE_TEMP");
        mInfoIssueAdapter.setIssueItemDataList(DataManager.getInstance(mContext).getTempList());
        mInfoIssueAdapter.setBaseFragmentWBActivity(this);
        mListView.setAdapter(mInfoIssueAdapter);
        /**
         * 创建一个虚化的背景,设置为headerView
         */
        Bitmap headBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.default_pic);
        // Until an avatar loads, the header shows a blur of the default picture, center-cropped.
        mListView.getHeaderView().setImageBitmap(BitmapUtil.blurBitmap(headBitmap, this, 25f));
        mListView.getHeaderView().setScaleType(ImageView.ScaleType.CENTER_CROP);// 设置ImageView的scaleType
        // PagerViewScroller is the list's hook for shrinking and scrolling the header frame during
        // pull-to-zoom.
        mListView.setViewScroller(new PagerViewScroller());

        mListView.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState){
                // The next page loads only once scrolling stops with the last row visible. The
                // start index is the adapter's current size, so with 15 rows loaded the request
                // starts at index 15 and asks for 15 more.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    fetchServerData(clientNo,String.valueOf(mInfoIssueAdapter.getIssueItemDataListSize()),false);
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
                int scrollY = getScrollY();
                // Example with the -244 limit: scrollY 100 gives -100 and ratio 0.41; scrollY 300
                // is held at -244, ratio 1.
                header.setTranslationY(Math.max(-scrollY, mMinHeaderTranslation));
                float ratio = clamp(header.getTranslationY() / mMinHeaderTranslation, 0.0f, 1.0f);
                // Maps ratio to alpha as 5r - 4, so the bar stays clear until the header is 80%
                // collapsed: r 0.9 gives 0.5, r 1 gives 1, r 0.41 gives 0.
                setTitleAlpha(clamp(5.0F * ratio - 4.0F, 0.0F, 1.0F));
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the zoom header, so list position p is adapter item p - 1, and taps on
                // the header are ignored.
                if (position >= 1) {
                    Intent intent = new Intent(mContext, IssueDetailsActivity.class);
                    intent.putExtra("KEY_ISSUE_SOURCE_CATEGORY", "CATEGORY_SOURCE_TEMP");
                    intent.putExtra("issueFileIDKey", mInfoIssueAdapter.getItem(position - 1).getFileId());
                    startActivity(intent);
                }
            }
        });
        mListView.setEndScralingCallback(new PullToZoomListView.EndScralingCallback() {
            @Override
            public void callBack() {
                // When a pull-to-zoom gesture ends, posts reload from index 0 in refresh mode.
                fetchServerData(clientNo, String.valueOf(0),true);
            }
        });
    }

    public static float clamp(float value, float min, float max) {
        // Example: clamp(1.3, 0, 1) is 1 and clamp(-0.2, 0, 1) is 0.
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Estimates how far the list has scrolled, assuming every row is as tall as the first visible
     * one and adding the header's height once row 0 has left the screen. Example: position 2, row
     * height 200, top -50, header 400 gives 50 + 400 + 400 = 850. An empty list returns 0.
     */
    public int getScrollY() {
        View firstVisibleChild = mListView.getChildAt(0);
        if (firstVisibleChild != null) {
            int firstVisiblePosition = mListView.getFirstVisiblePosition();
            return -firstVisibleChild.getTop() + firstVisiblePosition * firstVisibleChild.getHeight() + (firstVisiblePosition >= 1 ? mListView.getHeaderView().getHeight() : 0);
        }
        return 0;
    }

    //标题的淡入淡出
    private void setTitleAlpha(float alpha) {
        // Alpha 0 to 1 becomes a background alpha of 0 to 255, e.g. 0.5 gives 127.
        my_otheraction_bar_a1.getBackground().setAlpha((int) (alpha * 255));
        LinearLayout my_otheraction_bar_a1_line = (LinearLayout) my_otheraction_bar_a1.findViewById(R.id.my_otheraction_bar_a1_line);
        // Above 0.8 the bar counts as opaque: the name and divider appear and the back and more
        // icons switch to their gray variants; otherwise they are hidden and the icons are white
        // over the image.
        if(alpha > 0.8){
            text_username.setVisibility(View.VISIBLE);
            my_otheraction_bar_a1_line.setVisibility(View.VISIBLE);
            backIV.setBackgroundResource(R.drawable.ic_back_gray_selector);
            my_otheraction_personsetting.setBackgroundResource(R.drawable.more_gray_seletor);
        }else if (alpha <= 0.8){
            text_username.setVisibility(View.INVISIBLE);
            my_otheraction_bar_a1_line.setVisibility(View.INVISIBLE);
            backIV.setBackgroundResource(R.drawable.ic_back_white_selector);
            my_otheraction_personsetting.setBackgroundResource(R.drawable.more_white_seletor);
        }

    }

    /**
     * Finds both title bars inside my_otherview_top and shows bar a1; onPageSelected later hides
     * bar a2.
     */
    private void setupActionBar() {
        FrameLayout relativeLayout = (FrameLayout)this.findViewById(R.id.my_otherview_top);
        my_otheraction_bar_a1 = (RelativeLayout)relativeLayout.findViewById(R.id.my_otheraction_bar_a1); // bar a1
        my_otheraction_bar_a2 = (RelativeLayout)relativeLayout.findViewById(R.id.my_otheraction_bar_a2); // bar a2
        my_otheraction_bar_a1.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Puts the bar background's alpha back to 0 before the activity is torn down.
        my_otheraction_bar_a1.getBackground().setAlpha(0);
        super.onDestroy();
        // Cancels every request tagged with TAG, such as fetchUserBasicInfo, so Volley does not
        // deliver their responses after the activity is gone.
        App.getInstance().cancelPendingRequests(TAG);
    }

    @Override
    public void onClick(View v) {
        // A null view is ignored; otherwise the view id picks the action.
        if(v!=null) {
            switch (v.getId()) {
                case R.id.ic_back:
                    finish();
                    break;
                case R.id.my_otheraction_personsetting:
                    // Opens the report dialog; its choices come back through mHandler as
                    // MEG_MASK_USER or MEG_REPORT_USER.
                    DialogUtil dialogUtil = new DialogUtil(this, mHandler);
                    dialogUtil.showReport();
                    break;
                case R.id.to_chat_rl:
                    // Chat opens only with a known client number, passed to ChatActivity as
                    // userId.
                    if (!TextUtils.isEmpty(clientNo)) {
                        Intent intent = new Intent(context, ChatActivity.class);
                        intent.putExtra("userId", clientNo);
                        startActivity(intent);
                    }
                    break;
                case R.id.follow_rl:
                    // The stored follow state decides the action, so each tap toggles between
                    // unfollow and follow.
                    if(hasFollowed(clientNo)){
                        unFollowUser();
                    }else{
                        followUser();
                    }
                    break;
                case R.id.personinfohead1_img:
                    startActivity(new Intent(context,UserInfoActivity.class));
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int position) {
        my_otheraction_bar_a1.setVisibility(View.VISIBLE);
        my_otheraction_bar_a2.setVisibility(View.GONE);
        // Maps the page to a dot index; with two pages, 0 and 1 map to themselves and 2 would map
        // back to 0.
        int selectItems = position%views.length;
        setImageBackground(selectItems);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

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
     * Pages are the two prebuilt header views and are never recreated. instantiateItem adds the
     * existing view and returns it as the page key, so isViewFromObject compares by identity and
     * destroyItem only detaches it.
     */
    public class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return views.length ;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views[position % views.length]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views[position % views.length], 0);
            return views[position % views.length];
        }
    }

    /**
     * Called by the list with y as the offset the header should lose.
     */
    public class PagerViewScroller implements PullToZoomListView.ViewScroller{
        @Override
        public void scrollTo(final int x, final int y, int flag) {
            // The layout changes are posted with zero delay, so they run on a later pass of the
            // handler's looper rather than inside the list's own call.
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) header.getLayoutParams();
                    // The header shrinks by y and scrolls its content by y; y of 0 restores
                    // WRAP_CONTENT.
                    layoutParams.height = header.getHeight() - y;
                    if(y==0){
                        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                    }
                    header.setLayoutParams(layoutParams);
                    header.scrollTo(x, y);
                    FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) my_otherview_viewGrouptop.getLayoutParams();
                    layoutParams1.height = my_otherview_viewGrouptop.getHeight() - y;
                    if(y==0){
                        layoutParams1.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    }
                    my_otherview_viewGrouptop.setLayoutParams(layoutParams1);
                    // The top group shrinks by y too but scrolls only a tenth as far, e.g. y = 50
                    // moves it 5 pixels, so it drifts slower than the header.
                    my_otherview_viewGrouptop.scrollTo(x, y / 10);
                }
            },0);
        }
    }
    /**
     * Answers from ServerDataManager's record of followed users; used for the initial button state
     * in findView and to choose follow or unfollow on tap.
     */
    private boolean hasFollowed(String client_no){

        return ServerDataManager.getInstance(mContext).findIsYetAttention(client_no);
    }
    /**
     * Restores the label and icon that offer following.
     */
    private void canFollowShow(){
        ((TextView)findViewById(R.id.follow_tv)).setText("关注");
        ((ImageView)findViewById(R.id.follow_iv)).setImageResource(R.mipmap.ic_follow_on_big);
    }
    /**
     * Shows the already-followed label and icon.
     */
    private void yetFollowedShow(){
        ((TextView)findViewById(R.id.follow_tv)).setText("已关注");
        ((ImageView)findViewById(R.id.follow_iv)).setImageResource(R.mipmap.ic_follow_off_big);
    }
    /**
     * Shows the base class's login dialog while ServerDataManager removes the follow. The button
     * flips only on success; a failure shows a toast and leaves the button as it was.
     */
    private void unFollowUser(){
        showLoginDialog();
        ServerDataManager.getInstance(mContext).deleteAttention(clientNo, new ServerDataManager.CallBack() {
            @Override
            public void onSucceed() {
                canFollowShow();
                dismissLoginDialog();
            }
            @Override
            public void onFailed(String errorStr) {
                Toast.makeText(mContext,"取消关注失败，请重试！",Toast.LENGTH_LONG).show();
                dismissLoginDialog();
            }
        });
    }
    /**
     * Mirror of unFollowUser: on success the button shows the followed state, and on failure it
     * stays unchanged.
     */
    private void followUser(){
        showLoginDialog();
        ServerDataManager.getInstance(mContext).addAttention(clientNo, new ServerDataManager.CallBack() {
            @Override
            public void onSucceed() {
                yetFollowedShow();
                dismissLoginDialog();
            }
            @Override
            public void onFailed(String errorStr) {
                Toast.makeText(mContext,"关注失败，请重试！",Toast.LENGTH_LONG).show();
                dismissLoginDialog();
            }
        });
    }

    /**
     * Message codes that MyHandler routes: MEG_MASK_USER blacklists the shown user and
     * MEG_REPORT_USER reports them.
     */
    public static final int MEG_MASK_USER  = 2001;
    public static final int MEG_REPORT_USER = 2002;

    /**
     * Holds the activity only weakly so pending messages do not keep a finished activity alive.
     */
    static class MyHandler extends Handler {
        private WeakReference<UserHomeActivity> theActivity;
        public MyHandler(UserHomeActivity activity) {
            theActivity = new WeakReference<UserHomeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UserHomeActivity userHomeActivity = theActivity.get();
            switch (msg.what) {
                case MEG_MASK_USER:
                    userHomeActivity.moveToBlacklist();
                    break;
                case MEG_REPORT_USER:
                    userHomeActivity.reportUser();
                    break;
                default:
            }
        }
    }
    /**
     * Blacklists in two steps: first on the server through addBlack, then in the chat SDK. The
     * progress dialog stays up until both are done or one fails.
     */
    private void moveToBlacklist(){

        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage("正在移入黑名单...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        ServerDataManager.getInstance(mContext).addBlack(clientNo, new ServerDataManager.CallBack() {
            @Override
            public void onSucceed() {
                // The SDK's blacklist call runs on a new thread and throws EaseMobException on
                // failure; dialog and toast work is posted back to the UI thread.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // 调用sdk的黑名单方法
                            EMContactManager.getInstance().addUserToBlackList(clientNo, false);
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                public void run() {
                                    pd.dismiss();
                                    Toast.makeText(mContext, "移入黑名单成功", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (EaseMobException e) {
                            e.printStackTrace();
                            // When the SDK step fails, the server-side entry is removed again, so
                            // the two lists do not disagree.
                            ServerDataManager.getInstance(mContext).deleteBlack(clientNo, null);
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                public void run() {
                                    pd.dismiss();
                                    Toast.makeText(mContext, "移入黑名单失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).start();

            }

            @Override
            public void onFailed(String errorStr) {
                pd.dismiss();
                Toast.makeText(mContext, "移入黑名单失败:"+errorStr, Toast.LENGTH_SHORT).show();
            }
        });



    }
    /**
     * Only shows a confirmation toast; nothing is sent from here.
     */
    private void reportUser(){
        Toast.makeText(this, "举报成功", Toast.LENGTH_SHORT).show();
    }
    /**
     * Loads another user's profile by client number and passes the first element of "results" to
     * setNetworkData.
     */
    private void fetchUserBasicInfo(String client_no){
        // Cancels requests still pending under TAG first, so a repeated call leaves only one in
        // flight.
        App.getInstance().cancelPendingRequests(TAG);
        HashMap<String, String> map = new HashMap<>();
        map.put("funcNo", "1102005");
        map.put("client_no",client_no);
        JSONObject paramObject = new JSONObject(map);
        JsonRequest request = new JsonRequest(ServerDataManager.getInstance(this).serverUrl, Request.Method.POST, paramObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("tjq", TAG + "---fetchUserBasicInfo onResponse jsonObject=" + jsonObject);
                String error = jsonObject.optString("error_no");
                // Only an error_no of "0" counts as success; any other value, a missing or empty
                // results array, or a bean that fails to parse returns without updating views or
                // hiding the spinner.
                if (!TextUtils.isEmpty(error) && error.equals("0")) {
                    JSONArray jsonArray = jsonObject.optJSONArray("results");
                    JSONObject jsonObject0 = jsonArray == null ? null : jsonArray.optJSONObject(0);
                    UserInfoBean mUserExtraBean = jsonObject0 == null ? null : JsonParseUtil.parseJsonToObject(jsonObject0, UserInfoBean.class);
                    if (mUserExtraBean == null) {
                        return;
                    }
                    Log.d("tjq", TAG + "---mUserBasicBean=" + mUserExtraBean.toString());
                    setNetworkData(mUserExtraBean);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors are only logged; the spinner stays until the user cancels it.
                Log.d("tjq", TAG + "---fetchUserBasicInfo onErrorResponse volleyError=" + volleyError.toString());
            }
        });
        // 15 second timeout, one retry, backoff multiplier 1.0, so the retry also waits 15
        // seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 1, 1.0F));
        App.getInstance().addToRequestQueue(request,TAG);
    }
    /**
     * fetch data from server
     *
     * @param clientNo
     * @param startIndex
     * @param isPullDown2Refresh
     */
    public void fetchServerData(String clientNo, String startIndex, boolean isPullDown2Refresh) {
        // Requests one page of 15 posts for clientNo, starting at startIndex when it is given.
        // isPullDown2Refresh tells DataManager whether this is a fresh load or an appended page.
        HashMap<String, String> map = new HashMap<>();
        map.put("funcNo", "1102015");
        map.put("client_no", clientNo);
        if (!TextUtils.isEmpty(startIndex))
            map.put("startIndex", startIndex);
        map.put("num", "15");
        // The query time comes from ServerDataUtil, given the value stored by the last success and
        // the refresh flag.
        map.put("initQueryTime", ServerDataUtil.getInitQueryTime(initQueryTime, isPullDown2Refresh));
        DataManager.getInstance(mContext).fetchTempDataFormServer(map, isPullDown2Refresh, new DataManager.CallBack() {
            @Override
            public void onSucceed(String initQueryTime) {
                // Stores the returned query time for the next page, then redraws the list from
                // DataManager's updated data.
                UserHomeActivity.this.initQueryTime = initQueryTime;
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

    /**
     * Looks up a post by adapter index, which is the list position minus one for the header row.
     */
    @Override
    public IssueItemBean getIssueItemBean(int position) {
        return mInfoIssueAdapter.getItem(position);
    }

    @Override
    public void setShareContent(boolean isVideo, int position0) {
        // position0 is an adapter index; adding 1 turns it into a list position, since row 0 is
        // the header.
        int position = position0+1;
        Log.d("tjq",TAG+"---setShareContent---position="+position+",---mListView.getFirstVisiblePosition()="+mListView.getFirstVisiblePosition());
        // The share content is set only while that row is on screen, because the thumbnail is
        // taken from the visible row's image view at child index position minus the first visible
        // position.
        if (position >= mListView.getFirstVisiblePosition() && position <= mListView.getLastVisiblePosition()) {
            View view = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
            NetworkImageView issue_pic1 = (NetworkImageView)view.findViewById(R.id.issue_pic1);
            Drawable drawable = issue_pic1.getDrawable();
            IssueItemBean issueItemBean = getIssueItemBean(position0);
            String  fileUrl = issueItemBean.getFileUrl();
            // fileUrl may hold several URLs separated by "|"; only the first becomes the share
            // link.
            String[] fileUrls = fileUrl.split("\\|");
            String urlStr = null;
            String fileInfo = "一起看";
            // Falls back to a fixed caption when the post has no file info.
            if(!TextUtils.isEmpty(issueItemBean.getFileInfo())){
                fileInfo = issueItemBean.getFileInfo();
            }
            if(fileUrls.length>0){
                urlStr = StringUtil.getUrl(fileUrls[0], ServerDataManager.serverUrlPrefix);
            }
            // The same image, caption and link are set on each share target's content object
            // before all of them are registered with the share controller.
            mController.getConfig().setSsoHandler(new SinaSsoHandler());
            UMImage urlImage  = shareImage(drawable);
            QZoneShareContent qzone = new QZoneShareContent();
            qzone.setTitle("一起看");
            qzone.setShareContent(fileInfo);
            qzone.setShareMedia(urlImage);
            qzone.setTargetUrl(urlStr);
            mController.setShareMedia(qzone);

            WeiXinShareContent weixinContent = new WeiXinShareContent();
            weixinContent.setShareMedia(urlImage);
            mController.setShareMedia(weixinContent);

            CircleShareContent circleMedia = new CircleShareContent();
            circleMedia.setShareMedia(urlImage);
            mController.setShareMedia(circleMedia);

            SinaShareContent sinaContent = new SinaShareContent();
            sinaContent.setTitle("一起看");
            sinaContent.setShareContent(fileInfo);
            sinaContent.setShareImage(urlImage);
            sinaContent.setTargetUrl(urlStr);
            mController.setShareMedia(sinaContent);
        }
    }


    /**
     * Deletes a post from the server and, on success, removes item position from the adapter and
     * redraws. The dialog is dismissed on every path.
     */
    public void deleteIssue(final int position,String file_id) {
        final ProgressDialog dialog = CommonDialog.getDialog((Activity)mContext);
        dialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("funcNo", "1102016");
        // Sends the signed-in user's client number, not the one of the profile shown.
        map.put("client_no", ServerDataManager.getInstance(mContext).getUserInfoBean().getClientNo());
        map.put("file_id", file_id);
        HttpService.getInstance().jsonRequest("URL_SEE_HTTP", map, new ResponseListener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("tjq", TAG + "---fetchServerData onResponse jsonObject=" + jsonObject);
                String error = jsonObject.optString("error_no");
                if (!TextUtils.isEmpty(error) && error.equals("0")) {
                    if(dialog!=null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    mInfoIssueAdapter.deleteIssueItemData(position);
                    mInfoIssueAdapter.notifyDataSetChanged();
                } else {
                    if(dialog!=null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    // The server's error_info text is appended to the failure toast.
                    Toast.makeText(mContext, "删除失败:" + jsonObject.optString("error_info"), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onErrorResponse(Exception e) {
                if(dialog!=null && dialog.isShowing()){
                    dialog.dismiss();
                }
                Toast.makeText(mContext, "删除失败，请检查网络!", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
