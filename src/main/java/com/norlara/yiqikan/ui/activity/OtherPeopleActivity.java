/*
 * Shows another user's profile page: a zoomable list of that user's posted items, with a two-page
 * swipeable header above it holding avatar, name, id, signature, address and counts. onCreate
 * calls init to find views and build the header pager and list, then initData to fill the header
 * from whichever bean or id arrives in the Intent and to start two server fetches. The profile
 * fetch later overwrites the header through setNetworkData. The list fetch fills a list kept by
 * DataManager that the adapter was bound to. Scrolling moves the header and fades the top bar, and
 * buttons follow or unfollow, open chat, or open a report and blacklist dialog.
 */
package com.norlara.yiqikan.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.network.http.JsonRequest;
import com.android.thinkive.framework.util.JsonParseUtil;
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
import com.norlara.yiqikan.data.bean.CommentBean;
import com.norlara.yiqikan.data.bean.IssueItemBean;
import com.norlara.yiqikan.data.bean.PraiseBean;
import com.norlara.yiqikan.data.bean.UserInfoBean;
import com.norlara.yiqikan.data.network.DataManager;
import com.norlara.yiqikan.data.network.ImageLoaderUtil;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.ui.adapter.IssueAdapter;
import com.norlara.yiqikan.ui.view.CircleImageView;
import com.norlara.yiqikan.ui.view.LoginDialog;
import com.norlara.yiqikan.ui.view.NetworkImageView;
import com.norlara.yiqikan.ui.view.PullToZoomListView;
import com.norlara.yiqikan.utils.BitmapUtil;
import com.norlara.yiqikan.utils.DialogUtil;
import com.norlara.yiqikan.utils.ServerDataUtil;
import com.norlara.yiqikan.utils.StringUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 他人主页
 */
public class OtherPeopleActivity extends BaseFragmentWBActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{

    /**
     * Used as the Volley request tag, both to cancel in-flight requests and when queueing the
     * profile request.
     */
    public static final String TAG = "OtherPeopleActivity";

    /**
     * Intent extra keys. initData reads these in a fixed order, and a later key overrides an
     * earlier one.
     */
    public static final String TAG_ISSUE_ITEM_BEAN = "IssueItemBean";

    public static final String TAG_PRAISE = "PraiseBean";
    public static final String TAG_COMMENT = "CommentBean";

    public static final String TAG_USERINFOBEAN = "UserInfoBean";

    /**
     * Holds the two header pages in views, with a dot indicator in tips.
     */
    private ViewPager mViewPager;

    private PullToZoomListView mListView;

    private FrameLayout header;
    /**
     * Full header height in pixels, read from a dimension resource in onCreate.
     */
    private int mHeaderHeight;

    /**
     * Most negative translation the header may reach, so that one action-bar height of it stays
     * visible. For a 300px header and a 56px bar this is -244.
     */
    private int mMinHeaderTranslation;
    private Context mContext;

    private IssueAdapter mInfoIssueAdapter;

    private TextView follow_tv;
    private ImageView follow_iv;

    private LoginDialog loginDialog;

    private RelativeLayout toFollowRl, toChatRl;

    private String clientNo;

    private CircleImageView personinfohead1_img;

    private TextView personinfohead1_name;
    private TextView personinfohead1_id;
    private TextView personinfohead2_des;
    private TextView personinfohead2_addr;
    private ImageView personinfohead1_sex;
    private TextView personinfohead2_praise;


    private TextView follow_me_num;
    private TextView my_follow_num;
    private TextView praise_me_num;
    private RelativeLayout personinfohead1_re;
    private RelativeLayout personinfohead2_re;

    private RelativeLayout my_otherview_viewGrouptop;
    private LinearLayout personinfohead2_addr_ll;


    /**
     * The two inflated header pages, reused by MyAdapter rather than inflated per position.
     */
    private View[] views = new View[2];
    private ImageView[] tips;

    /**
     * Reused by getActionBarHeight to resolve the theme attribute.
     */
    private TypedValue mTypedValue = new TypedValue();
    /**
     * Cached action bar height in pixels; 0 means it has not been resolved yet.
     */
    private int mActionBarHeight;

    private RelativeLayout my_otheraction_bar_a1;
    private RelativeLayout my_otheraction_bar_a2;

    private int page_valou = 0;//0为statusbar为a1   1为statusbar为a2

    /**
     * Profile parsed from the profile response; null until that response succeeds.
     */
    private UserInfoBean mUserExtraBean;

    /**
     * Shows the report dialog. It posts MEG_MASK_USER or MEG_REPORT_USER back to mHandler.
     */
    private DialogUtil mDialogUtil;

    private ImageView my_otheraction_personsetting;

    private ImageView backIV;
    private ImageView my_view_usersetting;

    /**
     * Message codes handled by mHandler and sent through the DialogUtil built with that handler.
     */
    public static final int MEG_MASK_USER = 2001;
    public static final int MEG_REPORT_USER = 2002;
    private RelativeLayout my_otheraction_back;

    /**
     * Query time returned by the last successful list fetch. ServerDataUtil combines it with the
     * refresh flag for the next request.
     */
    private String initQueryTime;

    /**
     * Display name from the Intent bean. setTitleAlpha writes it into the top bar.
     */
    String nickName = null;


    /**
     * Receives the dialog choices on the main thread and dispatches to the blacklist or report
     * action.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MEG_MASK_USER:
                    moveToBlacklist();
                    break;
                case MEG_REPORT_USER:
                    reportUser();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIntent(getIntent());
        // Both header values are needed before the layout is set, because the scroll listener
        // clamps header translation to mMinHeaderTranslation.
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.otherheader_height);
        mMinHeaderTranslation = -mHeaderHeight + getActionBarHeight();
        setContentView(R.layout.fragment_my_otherview);
        // init must run before initData, since initData writes into views that init looks up.
        init();
        initData();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void init() {
        mContext = this;
        mDialogUtil = new DialogUtil(this, mHandler);

        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.my_otherview_viewGroup);

        mListView = (PullToZoomListView)findViewById(R.id.my_otherview_listview);

        header = (FrameLayout)findViewById(R.id.my_otherview_header);

        mViewPager = (ViewPager)findViewById(R.id.my_otherview_viewPager);

        follow_me_num = (TextView) findViewById(R.id.my_otherview_attention_me);
        my_follow_num = (TextView) findViewById(R.id.my_otherview_attentived);
        praise_me_num = (TextView) findViewById(R.id.my_otherview_moods);

        follow_iv = (ImageView)findViewById(R.id.follow_iv);
        follow_tv = (TextView) findViewById(R.id.follow_tv);

        toFollowRl = (RelativeLayout) findViewById(R.id.follow_rl);
        toFollowRl.setOnClickListener(this);
        toChatRl = (RelativeLayout) findViewById(R.id.to_chat_rl);
        toChatRl.setOnClickListener(this);

        my_otherview_viewGrouptop = (RelativeLayout)findViewById(R.id.my_otherview_viewGrouptop);

        // Inflated without a parent; MyAdapter adds and removes them as the pager asks.
        views[0] = LayoutInflater.from(this).inflate(R.layout.fragment_my_view_header_tab1, null);
        views[1] = LayoutInflater.from(this).inflate(R.layout.fragment_my_view_header_tab2, null);

        //fragment_my_view_header_tab1
        personinfohead1_img = (CircleImageView)views[0].findViewById(R.id.personinfohead1_img);
        personinfohead1_sex = (ImageView)views[0].findViewById(R.id.personinfohead1_sex);
        personinfohead1_name = (TextView)views[0].findViewById(R.id.personinfohead1_name);
        personinfohead1_id = (TextView)views[0].findViewById(R.id.personinfohead1_id);

        personinfohead1_re = (RelativeLayout)views[0].findViewById(R.id.personinfohead1_re);
        personinfohead2_re = (RelativeLayout)views[1].findViewById(R.id.personinfohead2_re);

        //fragment_my_view_header_tab2
        personinfohead2_des = (TextView)views[1].findViewById(R.id.personinfohead2_des);
        personinfohead2_addr = (TextView)views[1].findViewById(R.id.personinfohead2_addr);
        personinfohead2_praise = (TextView)views[1].findViewById(R.id.personinfohead2_praise);
        personinfohead2_addr_ll = (LinearLayout) views[1].findViewById(R.id.personinfohead2_addr_ll);

        Float f = new Float(100f);
        views[0].setAlpha(f);
        views[1].setAlpha(f);

        my_otheraction_personsetting = (ImageView)findViewById(R.id.my_otheraction_personsetting);
        my_otheraction_personsetting.setOnClickListener(this);

        backIV = (ImageView)findViewById(R.id.ic_back);
        backIV.setOnClickListener(this);

        my_view_usersetting = (ImageView)findViewById(R.id.my_view_usersetting);
        backIV = (ImageView)findViewById(R.id.ic_back);

        // One dot per header page. Dot 0 starts selected, to match setCurrentItem(0) below, and
        // each dot gets 5px side margins.
        tips = new ImageView[views.length];

        for (int i = 0; i < tips.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));// 设置小圆点imageview的参数
            tips[i] = imageView;
            if (i == 0) {
                tips[i].setBackgroundResource(R.mipmap.item1);//设置已选中页的小圆标为主题色
            } else {
                tips[i].setBackgroundResource(R.mipmap.item0);//设置未被选中的小圆标为白色
            }

            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(param);
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            viewGroup.addView(tips[i], layoutParams);
        }

        MyAdapter adapter = new MyAdapter();
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setCurrentItem(0);

        setupActionBar();
        setupListView();
    }

    @Override
    public void findView() {

    }

    /**
     * Answers from ServerDataManager's record of followed users, without a network call.
     */
    private boolean hasFollowed(String client_no) {
        return ServerDataManager.getInstance(mContext).findIsYetAttention(client_no);
    }

    private void canFollowShow() {
        follow_tv.setText("关注");
        follow_iv.setImageResource(R.mipmap.ic_follow_on_big);
    }

    private void yetFollowedShow() {
        follow_tv.setText("已关注");
        follow_iv.setImageResource(R.mipmap.ic_follow_off_big);
    }

    @Override
    public void initData() {
        String photoUrl = null;
        Intent intent = getIntent();
        clientNo = null;
        PraiseBean praiseBean = (PraiseBean) intent.getSerializableExtra(TAG_PRAISE);
        String followMeNum = null;
        String myFollowNum = null;
        String praiseMeNum = null;
        String sex = null;

        if(null != praiseBean) {
            nickName = praiseBean.getNickName();
            clientNo = praiseBean.getClientNo();
            sex = praiseBean.getSex();
            photoUrl = praiseBean.getPhoto();
        }

        CommentBean commentBean = (CommentBean) intent.getSerializableExtra(TAG_COMMENT);
        if(null != commentBean) {
            nickName = commentBean.getNickName();
            clientNo = commentBean.getClientNo();
            sex = commentBean.getSex();
            photoUrl = commentBean.getPhoto();
        }

        UserInfoBean userInfoBean = (UserInfoBean) intent.getSerializableExtra(TAG_USERINFOBEAN);
        if(null != userInfoBean) {
            nickName = userInfoBean.getNickName();
            clientNo = userInfoBean.getClientNo();
            sex = userInfoBean.getSex();
            photoUrl = userInfoBean.getPhoto();
        }

        IssueItemBean issueItemBean = (IssueItemBean) intent.getSerializableExtra(TAG_ISSUE_ITEM_BEAN);
        if(null != issueItemBean) {
            nickName = issueItemBean.getNickName();
            clientNo = issueItemBean.getClientNo();
            photoUrl = issueItemBean.getPhoto();
        }

        String clientNoTemp = intent.getStringExtra("clientNo");
        if(!TextUtils.isEmpty(clientNoTemp)) {
            clientNo = clientNoTemp;
        }
        Log.d("tjq", "OtherPeopleActivity---initData()---clientNo=" + clientNo);

        personinfohead1_name.setText(nickName);
        personinfohead1_id.setText(clientNo);
        follow_me_num.setText(TextUtils.isEmpty(followMeNum)?String.valueOf(0):followMeNum);
        my_follow_num.setText(TextUtils.isEmpty(myFollowNum)?String.valueOf(0):myFollowNum);
        praise_me_num.setText(TextUtils.isEmpty(praiseMeNum)?String.valueOf(0):praiseMeNum);
        // The image changes only for "1"; any other value leaves the layout's default icon.
        if(!TextUtils.isEmpty(sex) && sex.equals("1")) {
            personinfohead1_sex.setImageResource(R.mipmap.sex_man);
        }
        setAvatar(photoUrl);

        // Sets the follow button from local state before any network reply, so it shows the right
        // label at once.
        if(hasFollowed(clientNo)) {
            yetFollowedShow();
        } else {
            canFollowShow();
        }

        if(!TextUtils.isEmpty(clientNo)) {
            fetchUserBasicInfo(clientNo);
            fetchServerData(clientNo, String.valueOf(0), true);
        }
    }

    @Override
    public void setupView() {

    }

    @Override
    public IssueItemBean getIssueItemBean(int position) {
        return mInfoIssueAdapter.getItem(position);
    }

    /**
     * 微信、朋友圈添加分享内容
     */
    @Override
    public void setShareContent(boolean isVideo, int itemIndex) {
        int position = itemIndex + 1;

        ListView mPullListView = (ListView) mListView;
        Log.d("tjq","OtherPeopleActivity---setShareContent---position="+position+",---mPullListView.getFirstVisiblePosition()="+mPullListView.getFirstVisiblePosition());

        if(position >= mPullListView.getFirstVisiblePosition() && position <= mPullListView.getLastVisiblePosition()) {
            View view= mPullListView.getChildAt(position-mPullListView.getFirstVisiblePosition());
            NetworkImageView issue_pic1 = (NetworkImageView)view.findViewById(R.id.issue_pic1);

            Drawable drawable = issue_pic1.getDrawable();
            IssueItemBean issueItemBeanTemp = getIssueItemBean(itemIndex);
            String middleURL = issueItemBeanTemp.getFileUrl();
            // The file URL may hold several paths joined by "|"; only the first is turned into the
            // share target link.
            String[] middleURLs = middleURL.split("\\|");
            String url = null;
            String mTitle = "一起看";
            String mContent = "一起看";
            // Title and text default to the app name; the item's file info replaces the text when
            // present.
            if(!TextUtils.isEmpty(issueItemBeanTemp.getFileInfo())) {
                mContent = issueItemBeanTemp.getFileInfo();
            }

            if (middleURLs.length > 0) {
                url = StringUtil.getUrl(middleURLs[0],ServerDataManager.serverUrlPrefix);
            }

            //新浪微博
            mController.getConfig().setSsoHandler(new SinaSsoHandler());
            UMImage umImage = shareImage(drawable);

            //qzone分享内容
            QZoneShareContent qzone = new QZoneShareContent();
            qzone.setTitle(mTitle);
            qzone.setShareContent(mContent);
            qzone.setShareMedia(umImage);
            qzone.setTargetUrl(url);
            mController.setShareMedia(qzone);

            // 设置微信好友分享内容
            WeiXinShareContent weixinContent = new WeiXinShareContent();
            weixinContent.setShareMedia(umImage);
            mController.setShareMedia(weixinContent);

            // 设置朋友圈分享内容
            CircleShareContent circleMedia = new CircleShareContent();
            circleMedia.setShareMedia(umImage);
            mController.setShareMedia(circleMedia);

            //新浪微博
            SinaShareContent sinaContent = new SinaShareContent();
            sinaContent.setTitle(mTitle);
            sinaContent.setShareContent(mContent);
            sinaContent.setShareImage(umImage);
            sinaContent.setTargetUrl(url);
            mController.setShareMedia(sinaContent);
        }
    }

    private void setAvatar(String photoUrl) {
        // Sets the avatar and, once it loads, a blurred copy as the zoomable header background. An
        // empty URL leaves both unchanged. It runs twice, from initData and again from
        // setNetworkData. The view tag holds the latest URL, so a slower earlier load does not
        // replace a newer avatar.
        Log.d("tjq", "OtherPeopleActivity---setAvatar---photoUrl=" + photoUrl);
        if (!TextUtils.isEmpty(photoUrl)) {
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
                    if(loadedImage != null) {
                        if(null== personinfohead1_img.getTag() || personinfohead1_img.getTag().equals(imageUri)) {
                            personinfohead1_img.setImageBitmap(loadedImage);
                        }
                        // The blurred background is applied even when the tag check above fails,
                        // so the header shows whichever image finished last.
                        mListView.getHeaderView().setImageBitmap(BitmapUtil.toConformBitmap(BitmapUtil.fastblur(loadedImage, 25)));
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    private void setNetworkData() {
        // Replaces clientNo with the server's value, which later follow, chat and paging calls
        // use.
        clientNo = mUserExtraBean.getClientNo();//卡号
        personinfohead1_name.setText(mUserExtraBean.getName());//姓名
        // The signature is set only when non-empty, so the layout's default text stays otherwise.
        if(!TextUtils.isEmpty(mUserExtraBean.getIntro())) {
            personinfohead2_des.setText(mUserExtraBean.getIntro());//签名
        }
        personinfohead2_addr.setText(mUserExtraBean.getAddress());//地址

        // The whole address row is hidden when there is no address, not just its text.
        if(TextUtils.isEmpty(mUserExtraBean.getAddress())) {
            personinfohead2_addr_ll.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(mUserExtraBean.getSex()) && mUserExtraBean.getSex().equals("1")) {
            personinfohead1_sex.setImageResource(R.mipmap.sex_man);//性别
        }
        personinfohead2_praise.setText(TextUtils.isEmpty(mUserExtraBean.getExtend3())?String.valueOf(0):mUserExtraBean.getExtend3());//点赞数
        Log.d("tjq", "OtherPeopleActivity---mUserExtraBean.getExtend9()=" + (TextUtils.isEmpty(mUserExtraBean.getExtend9())?String.valueOf(0):mUserExtraBean.getExtend9()));
        praise_me_num.setText(TextUtils.isEmpty(mUserExtraBean.getExtend9())?String.valueOf(0):mUserExtraBean.getExtend9());//赞我的人数extend9
        my_follow_num.setText(TextUtils.isEmpty(mUserExtraBean.getExtend1())?String.valueOf(0):mUserExtraBean.getExtend1());//我关注的人数(关注数extend1)
        follow_me_num.setText(TextUtils.isEmpty(mUserExtraBean.getExtend2())?String.valueOf(0):mUserExtraBean.getExtend2());//关注我的人数(粉丝数extend2)

        //用户图像
        setAvatar(mUserExtraBean.getPhoto());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(null != mInfoIssueAdapter) {
            mInfoIssueAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // setTitleAlpha changes this background's alpha while scrolling; this sets it back to
        // fully transparent.
        my_otheraction_bar_a1.getBackground().setAlpha(0);//透明
        super.onDestroy();
        // Cancels any profile request still tagged with TAG, so its callback does not run after
        // the screen is gone.
        App.getInstance().cancelPendingRequests(TAG);
    }

    /**
     * 移入黑名单
     */
    private void moveToBlacklist() {
        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage("正在移入黑名单...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        ServerDataManager.getInstance(mContext).addBlack(clientNo, new ServerDataManager.CallBack() {
            @Override
            public void onSucceed() {
                // The chat SDK call runs on a new thread, and every UI update from it goes back
                // through runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //加入到黑名单
                            EMContactManager.getInstance().addUserToBlackList(clientNo,false);
                            ((Activity)mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pd.dismiss();
                                    Toast.makeText(mContext, "移入黑名单成功", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (final EaseMobException e) {
                            e.printStackTrace();
                            // When the chat SDK step fails, the server entry just added is removed
                            // again, keeping the two blacklists in step. No callback is given, so
                            // the result of that removal is not checked.
                            ServerDataManager.getInstance(mContext).deleteBlack(clientNo, null);
                            ((Activity)mContext).runOnUiThread(new Runnable() {
                                @Override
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
                Toast.makeText(mContext, "移入黑名单失败:" + errorStr, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 举报用户
     */
    private void reportUser() {
        Toast.makeText(this, "举报成功", Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.follow_rl:
                if(hasFollowed(clientNo)) {
                    if(null == loginDialog) {
                        loginDialog = new LoginDialog(this);
                    }
                    loginDialog.show();
                    ServerDataManager.getInstance(mContext).deleteAttention(clientNo, new ServerDataManager.CallBack() {
                        @Override
                        public void onSucceed() {
                            canFollowShow();
                            if(null != loginDialog && loginDialog.isShowing()) {
                                loginDialog.dismiss();
                            }
                        }

                        @Override
                        public void onFailed(String errorStr) {
                            Toast.makeText(mContext, "取消关注失败，请重试！", Toast.LENGTH_LONG).show();
                            if(null != loginDialog && loginDialog.isShowing()) {
                                loginDialog.dismiss();
                            }
                        }
                    });
                } else {
                    ServerDataManager.getInstance(mContext).addAttention(clientNo, new ServerDataManager.CallBack() {
                        @Override
                        public void onSucceed() {
                            yetFollowedShow();
                            if(null != loginDialog && loginDialog.isShowing()) {
                                loginDialog.dismiss();
                            }
                        }

                        @Override
                        public void onFailed(String errorStr) {
                            Toast.makeText(mContext, "关注失败，请重试！", Toast.LENGTH_LONG).show();
                            if(null != loginDialog && loginDialog.isShowing()) {
                                loginDialog.dismiss();
                            }
                        }
                    });
                }

                break;
            case R.id.to_chat_rl:
                // Chat opens only with a known id, passed as the "userId" extra.
                if(!TextUtils.isEmpty(clientNo)) {
                    Intent intent = new Intent(this, ChatActivity.class);
                    intent.putExtra("userId", clientNo);
                    startActivity(intent);
                }


                break;
            case R.id.ic_back:
                finish();
                break;
            case R.id.my_otheraction_personsetting:
                mDialogUtil.showReport();
                break;
            default:
                break;
        }

    }

    /**
     * Shows a gray popup with text, centred horizontally above v, and dismisses it after 2000ms.
     * For v at x=100 with width 80 and a popup 200 wide, x = 100 + 40 - 100 = 40. A negative x is
     * clamped to 0, but y is not clamped.
     */
    private void showPopUp(View v, String text, int width, int height) {

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setBackgroundColor(Color.GRAY);
        TextView unFollowTV = new TextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = 10;
        layoutParams.rightMargin = 10;
        unFollowTV.setLayoutParams(layoutParams);

        unFollowTV.setText(text);
        unFollowTV.setTextColor(Color.WHITE);
        linearLayout.addView(unFollowTV);

        final PopupWindow popupWindow = new PopupWindow(linearLayout, width, height);
        popupWindow.setFocusable(true);

        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int x = location[0] + v.getWidth()/2 - popupWindow.getWidth()/2;
        int y = location[1]-popupWindow.getHeight();

        Log.d("tjq", "OtherPeopleActivity---showPopUp---x=" + x + ",y=" + y);

        if(x < 0) {
            x = 0;
        }

        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, x, y);

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer fires on its own thread; the dismiss is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                });
            }
        }, 2000);
    }

    private void setupListView() {
        //设置预览界面
        mInfoIssueAdapter = new IssueAdapter(this, false, false);
        mInfoIssueAdapter.setSourceCategory("CATEGORY_SOURCE_TEMP");
        mInfoIssueAdapter.setIssueItemDataList(DataManager.getInstance(mContext).getTempList());
        mInfoIssueAdapter.setBaseFragmentWBActivity(this);

        mListView.setAdapter(mInfoIssueAdapter);

        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.mipmap.default_pic);
        mListView.getHeaderView().setImageBitmap(BitmapUtil.blurBitmap(bitmap1, this, 25.0f));
        mListView.getHeaderView().setScaleType(ImageView.ScaleType.CENTER_CROP);
        PagerViewScroller pagerViewScroller = new PagerViewScroller();
        mListView.setViewScroller(pagerViewScroller);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(final AbsListView view, int scrollState) {
                // Loads the next page when scrolling stops with the last row visible. startIndex
                // is the count already loaded; for example, 30 items gives "30".
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount()-1) {
                    fetchServerData(clientNo, String.valueOf(mInfoIssueAdapter.getIssueItemDataListSize()),false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Moves the header up with the list until mMinHeaderTranslation, then pins it.
                // With a 300px header and a 56px bar, a scroll of 100 gives a translation of -100.
                // Any scroll of 244 or more gives -244.
                final int scrollY = getScrollY();
                header.setTranslationY(Math.max(-scrollY, mMinHeaderTranslation));
                // ratio goes from 0 to 1 as the header reaches its limit. 5*ratio-4 keeps the bar
                // transparent until ratio passes 0.8. For example, ratio 0.9 gives alpha 0.5, and
                // ratio 1 gives alpha 1.
                final float ratio = clamp(header.getTranslationY() / mMinHeaderTranslation, 0.0f, 1.0f);
                setTitleAlpha(clamp(5.0F * ratio - 4.0F, 0.0F, 1.0F));//bg
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击进入下一级页面
                if(position>=1) {
                    Intent intent = new Intent(mContext, IssueDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_ISSUE_SOURCE_CATEGORY", "CATEGORY_SOURCE_TEMP");
                    bundle.putString("issueFileIDKey", mInfoIssueAdapter.getItem(position-1).getFileId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        mListView.setEndScralingCallback(new PullToZoomListView.EndScralingCallback() {
            @Override
            public void callBack() {
                // Pull-to-zoom release reloads from index 0 as a refresh.
                fetchServerData(clientNo, String.valueOf(0), true);
            }
        });
    }

    /**
     * Estimates the list's scroll offset in pixels from the first visible child. It assumes every
     * row is as tall as that child, and adds the header's height once the header has scrolled off.
     * For example, first position 2, top -30, row height 400 and header 500 give 30 + 800 + 500 =
     * 1330. It returns 0 when the list has no children.
     */
    public int getScrollY() {
        View c = mListView.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        int top = c.getTop();
        int headerHeight = 0;
        if (firstVisiblePosition >= 1) {
            headerHeight = mListView.getHeaderView().getHeight();
        }

        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }

    private void setTitleAlpha(float alpha) {
        // Only the bar chosen by page_valou is faded. Above 0.8 the name and divider show and the
        // icons switch to gray; otherwise they hide and the icons are white.
        if(page_valou == 0) {
            my_otheraction_bar_a1.getBackground().setAlpha((int) (255 * alpha));
            TextView text_username = (TextView)my_otheraction_bar_a1.findViewById(R.id.text_username);
            text_username.setText(nickName);
            LinearLayout my_otheraction_bar_a1_line = (LinearLayout)my_otheraction_bar_a1.findViewById(R.id.my_otheraction_bar_a1_line);

            if(alpha > 0.8) {
                text_username.setVisibility(View.VISIBLE);
                my_otheraction_bar_a1_line.setVisibility(View.VISIBLE);
                backIV.setBackgroundResource(R.drawable.ic_back_gray_selector);
                my_otheraction_personsetting.setBackgroundResource(R.drawable.more_gray_seletor);
            } else if (alpha <= 0.8) {
                text_username.setVisibility(View.INVISIBLE);
                my_otheraction_bar_a1_line.setVisibility(View.INVISIBLE);
                backIV.setBackgroundResource(R.drawable.ic_back_white_selector);
                my_otheraction_personsetting.setBackgroundResource(R.drawable.more_white_seletor);
            }
        } else if(page_valou == 1) {
            my_otheraction_bar_a2.getBackground().setAlpha((int) (255 * alpha));
            TextView text_name2 = (TextView)my_otheraction_bar_a2.findViewById(R.id.text_username2);
            text_name2.setText(nickName);
            LinearLayout my_otheraction_bar_a2_line = (LinearLayout)my_otheraction_bar_a2.findViewById(R.id.my_otheraction_bar_a2_line);

            if(alpha > 0.8) {
                text_name2.setVisibility(View.VISIBLE);
                my_otheraction_bar_a2_line.setVisibility(View.VISIBLE);
                backIV.setBackgroundResource(R.drawable.ic_back_gray_selector);
                my_otheraction_personsetting.setBackgroundResource(R.drawable.more_gray_seletor);
            } else if (alpha <= 0.8) {
                text_name2.setVisibility(View.INVISIBLE);
                my_otheraction_bar_a2_line.setVisibility(View.INVISIBLE);
                backIV.setBackgroundResource(R.drawable.ic_back_white_selector);
                my_otheraction_personsetting.setBackgroundResource(R.drawable.more_white_seletor);
            }
        }
    }

    /**
     * Limits value to [min, max]; for example, clamp(-1.5, 0, 1) is 0 and clamp(1.2, 0, 1) is 1.
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Finds both top bars inside the top frame and starts with bar a1 visible, as page_valou 0
     * expects.
     */
    private void setupActionBar() {
        FrameLayout relativeLayout = (FrameLayout) findViewById(R.id.my_otherview_top);
        my_otheraction_bar_a1 = (RelativeLayout)relativeLayout.findViewById(R.id.my_otheraction_bar_a1);
        my_otheraction_bar_a2 = (RelativeLayout)relativeLayout.findViewById(R.id.my_otheraction_bar_a2);
        my_otheraction_bar_a1.setVisibility(View.VISIBLE);
    }

    public int getActionBarHeight() {

        if (mActionBarHeight != 0) {
            return mActionBarHeight;
        }

        getTheme().resolveAttribute(android.R.attr.actionBarSize, mTypedValue, true);
        mActionBarHeight = TypedValue.complexToDimensionPixelSize(mTypedValue.data, getResources().getDisplayMetrics());

        return mActionBarHeight;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        page_valou = 0;
        my_otheraction_bar_a1.setVisibility(View.VISIBLE);
        my_otheraction_bar_a2.setVisibility(View.GONE);
        setImageBackground(position % views.length);
    }

    private void setImageBackground(int selectItems) {
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItems) {
                tips[i].setBackgroundResource(R.mipmap.item1);//设置已选中页的小圆标为主题色
            } else {
                tips[i].setBackgroundResource(R.mipmap.item0);//设置未被选中的小圆标为白色
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Serves the two fixed header views; with a count of 2 the modulo keeps positions 0 and 1 as
     * they are.
     */
    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView(views[position % views.length]);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager)container).addView(views[position % views.length],0);
            return views[position % views.length];
        }
    }

    /**
     * 获取个人基本信息
     */
    private void fetchUserBasicInfo(String client_no) {
        // Cancel a previous in-flight request
        App.getInstance().cancelPendingRequests(TAG);
        //拿到服务器推送过来的基本属性信息

        HashMap<String, String> headMap = new HashMap<>();
        headMap.put("funcNo", "1102005");
        headMap.put("client_no", client_no);

        JSONObject data = new JSONObject(headMap);
        // Set up the new request:
        JsonRequest jsArrayRequest = new JsonRequest(ServerDataManager.getInstance(this).serverUrl, Request.Method.POST, data,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.d("tjq","OtherPeopleActivity---fetchExtraInfo onResponse jsonObject="+jsonObject);
                        String error_no = jsonObject.optString("error_no");

                        if(!TextUtils.isEmpty(error_no) && error_no.equals("0")) {
                            JSONArray resultJSONArray = jsonObject.optJSONArray("results");
                            JSONObject resultJSONObject = resultJSONArray == null ? null : resultJSONArray.optJSONObject(0);
                            if (resultJSONObject == null) {
                                return;
                            }
                            mUserExtraBean = JsonParseUtil.parseJsonToObject(resultJSONObject, UserInfoBean.class);

                            Log.d("tjq","OtherPeopleActivity---mUserBasicBean="+mUserExtraBean.toString());
                            setNetworkData();
                        } else {
                            String error_info = jsonObject.optString("error_info");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });

        // 15 second timeout, one retry, and a backoff multiplier of 1.0, so the retry waits the
        // same 15 seconds.
        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 1, 1.0f));

        // Access the RequestQueue through your singleton class.
        App.getInstance().addToRequestQueue(jsArrayRequest, "OtherPeopleActivity");
    }

    /**
     * Get issue data from server
     */
    public void fetchServerData(String clientNo, String startIndex, boolean isPullDown2Refresh) {
        HashMap<String, String> headMap = new HashMap<>();
        headMap.put("funcNo", "1102015");
        headMap.put("queryMode", String.valueOf(0));
        headMap.put("client_no", clientNo);
        if (!TextUtils.isEmpty(startIndex)) {
            headMap.put("startIndex", startIndex);
        }
        headMap.put("num", "15");
        headMap.put("initQueryTime", ServerDataUtil.getInitQueryTime(initQueryTime, isPullDown2Refresh));
        DataManager.getInstance(mContext).fetchTempDataFormServer(headMap, isPullDown2Refresh, new DataManager.CallBack() {
            @Override
            public void onSucceed(String initQueryTimeTemp) {
                initQueryTime = initQueryTimeTemp;
                mInfoIssueAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(String errorStr) {
                Toast.makeText(mContext,"加载失败，请检查网络!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void noMore() {
                Toast.makeText(mContext,"没有更多数据哦", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Receives zoom scroll offsets from the list and shrinks the header by y pixels. The inner top
     * group shrinks by the same amount but scrolls only y/10, so it moves more slowly than the
     * header. y of 0 restores both heights to wrap_content.
     */
    public class PagerViewScroller implements PullToZoomListView.ViewScroller {

        @Override
        public void scrollTo(final int x, final int y, int flag) {

            // Posting with no delay runs the layout change on the next pass of the main looper,
            // after the current scroll event.
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)header.getLayoutParams();
                    // Uses the current measured height, so each call shrinks relative to the last.
                    // For example, y 50 on a 400px header gives 350, with the top group scrolled
                    // 5px.
                    params.height = header.getHeight() - y;
                    if(y == 0) {
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    header.setLayoutParams(params);
                    header.scrollTo(x, y);

                    FrameLayout.LayoutParams grouptopParams = (FrameLayout.LayoutParams)my_otherview_viewGrouptop.getLayoutParams();
                    grouptopParams.height = my_otherview_viewGrouptop.getHeight() - y;
                    if(y == 0) {
                        grouptopParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    my_otherview_viewGrouptop.setLayoutParams(grouptopParams);
                    my_otherview_viewGrouptop.scrollTo(x, y/10);
                }
            }, 0);
        }
    }
}
