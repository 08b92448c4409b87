/*
 * Builds the profile page: once the activity exists it fills the avatar, nickname and three
 * counters from the user bean cached in ServerDataManager and starts an upgrade check, and each
 * time the page becomes visible it redraws the settings dot, publishes the upgrade state through
 * UpgradeObservable and refetches extra user info. onClick routes taps on the rows to other
 * activities, to a share dialog or to the glass flow. The glass flow needs Bluetooth. When
 * Bluetooth is off, a dialog can send the user to system settings, and the count and mFirst fields
 * carry that pending state until onResume continues the flow on return.
 */
package com.norlara.yiqikan.ui.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solvodor.glasssync.DefaultSyncManager;

import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.bean.IssueItemBean;
import com.norlara.yiqikan.data.bean.UserInfoBean;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.glass.ui.activity.BindGlassActivity;
import com.norlara.yiqikan.glass.ui.activity.GlassActivity;
import com.norlara.yiqikan.glass.ui.view.SyncDialog;
import com.norlara.yiqikan.glass.utils.LogUtil;
import com.norlara.yiqikan.ui.activity.FeedBackActivity;
import com.norlara.yiqikan.ui.activity.PraiseIssueActivity;
import com.norlara.yiqikan.ui.activity.UserHomeActivity;
import com.norlara.yiqikan.ui.activity.UserListActivity;
import com.norlara.yiqikan.ui.activity.UserSetting2Activity;
import com.norlara.yiqikan.ui.view.CircleImageView;
import com.norlara.yiqikan.ui.view.ShareDialog;
import com.norlara.yiqikan.upgrade.UpgradeManager;

import java.util.Observable;

public class MyFragment extends BaseShareFragment implements View.OnClickListener{
    private static final String TAG = MyFragment.class.getSimpleName();

    private ImageView eye_setting;

    private CircleImageView my_avatar;
    private TextView my_nickname;
    private TextView my_like_num;
    private TextView my_follow_num;
    private TextView follow_me_num;

    private ImageView my_setting_dot;
    /**
     * Carries the upgrade state to observers registered through getUpgradeObservable: 1 after
     * refreshUI finds an upgrade is needed, 0 otherwise.
     */
    private UpgradeObservable mUpgradeObservable = new UpgradeObservable();


    private SyncDialog blueToothDialog;
    /**
     * Default Bluetooth adapter, null on a device without Bluetooth, in which case gotoEyeSetting
     * does nothing.
     */
    BluetoothAdapter mAdapter;
    /**
     * Set when the eye setting row is tapped, and cleared by the dialog's dialog_tv_ok button or
     * by onResume; together with count it marks a pending return from Bluetooth settings.
     */
    private boolean mFirst = false;
    /**
     * Taps on the eye setting row since the last reset; it is reset to 0 when Bluetooth is already
     * on, when dialog_tv_ok is pressed, and in onResume.
     */
    int count = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, because the returned view is added to the container by the
        // fragment manager.
        View mContentView = inflater.inflate(R.layout.fragment_my2_view, container, false);
        initViews(mContentView);
        return mContentView;
    }

    private void initViews(View view){
        eye_setting = (ImageView) view.findViewById(R.id.eye_setting);
        eye_setting.setOnClickListener(this);

        RelativeLayout my_home= (RelativeLayout) view.findViewById(R.id.my_home);
        my_home.setOnClickListener(this);

        my_avatar= (CircleImageView) view.findViewById(R.id.my_avatar);
        my_nickname= (TextView) view.findViewById(R.id.my_nickname);

        RelativeLayout my_like= (RelativeLayout) view.findViewById(R.id.my_like);
        my_like.setOnClickListener(this);
        my_like_num= (TextView) view.findViewById(R.id.my_like_num);

        RelativeLayout my_follow= (RelativeLayout) view.findViewById(R.id.my_follow);
        my_follow.setOnClickListener(this);
        my_follow_num= (TextView) view.findViewById(R.id.my_follow_num);

        RelativeLayout follow_me= (RelativeLayout) view.findViewById(R.id.follow_me);
        follow_me.setOnClickListener(this);
        follow_me_num= (TextView) view.findViewById(R.id.follow_me_num);

        RelativeLayout setting_feedback= (RelativeLayout) view.findViewById(R.id.my_feedback);
        setting_feedback.setOnClickListener(this);

        RelativeLayout my_invite= (RelativeLayout) view.findViewById(R.id.my_invite);
        my_invite.setOnClickListener(this);

        RelativeLayout my_setting= (RelativeLayout) view.findViewById(R.id.my_setting);
        my_setting.setOnClickListener(this);
        my_setting_dot= (ImageView) view.findViewById(R.id.my_setting_dot);

        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the cached user data first, then starts the upgrade check, whose listener calls
        // refreshUI when a result arrives.
        initData();
        checkUpgradeInfo();
    }


    /**
     * Does nothing when no user is cached. An empty counter string is shown as "0": an empty
     * getExtend3 gives "0", while "12" is shown as is; extend3 feeds the like count, extend1 the
     * follow count and extend2 the follower count.
     */
    private  void initData(){
        UserInfoBean userInfoBean = ServerDataManager.getInstance( getActivity() ).getUserInfoBean();
        if(userInfoBean != null){
            Log.d("tjq" , TAG + "---initData---userInfoBean="+toJSon(userInfoBean));
            my_avatar.setPicURL2(userInfoBean.getPhoto());
            my_nickname.setText(userInfoBean.getNickName());
            my_like_num.setText(TextUtils.isEmpty(userInfoBean.getExtend3()) ? String.valueOf(0):userInfoBean.getExtend3());
            my_follow_num.setText(TextUtils.isEmpty(userInfoBean.getExtend1()) ? String.valueOf(0):userInfoBean.getExtend1());
            follow_me_num.setText(TextUtils.isEmpty(userInfoBean.getExtend2()) ? String.valueOf(0):userInfoBean.getExtend2());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes only when the page becomes visible; the hint can arrive before onCreateView,
        // which is why refreshUI null-checks my_setting_dot.
        if(isVisibleToUser){
            refreshUI();
        }
    }

    /**
     * Reads the upgrade flag from UpgradeManager, shows or hides the settings dot to match, and
     * pushes 1 or 0 to the observable so observers see the same state; while the views do not
     * exist the dot and observable are skipped, but the user data refetch still starts.
     */
    private void refreshUI(){
        UpgradeManager upgradeManager = UpgradeManager.getInstance(mContext);
        if(my_setting_dot != null){
            if(upgradeManager.getIsNeedUpgrade()){
                my_setting_dot.setVisibility(View.VISIBLE);
                mUpgradeObservable.setData(1);
            }else{
                my_setting_dot.setVisibility(View.INVISIBLE);
                mUpgradeObservable.setData(0);
            }
        }

        refreshUserData();
    }


    /**
     * 刷用户的扩展信息
     */
    private void refreshUserData() {
        // Both outcomes call initData, so after a failure the views are redrawn from whatever bean
        // is still cached.
        ServerDataManager.getInstance(getActivity()).fetchExtraInfo(new ServerDataManager.CallBack() {
            @Override
            public void onSucceed() {
                initData();
            }

            @Override
            public void onFailed(String errorStr) {
                initData();
            }
        });
    }


    /**
     * Lets other components observe the upgrade state that refreshUI sets.
     */
    public UpgradeObservable getUpgradeObservable() {
        return mUpgradeObservable;
    }

    @Override
    public void onClick(View v) {
        // Ids without a case match nothing in the switch and are ignored.
        if(v == null){
            return;
        }
        switch(v.getId()){
            case R.id.eye_setting:
                gotoEyeSetting();
                break;
            case R.id.my_home:
                gotoMyHome();
                break;
            case  R.id.my_like:
                gotoMyLike();
                break;
            case R.id.my_follow:
                gotoMyFollow();
                break;
            case  R.id.follow_me:
                gotoFollowMe();
                break;
            case R.id.my_feedback:
                startActivity(  new Intent(getActivity(), FeedBackActivity.class));
                break;
            case R.id.my_invite:
                gotoMyInvite();
                break;

            case R.id.my_setting:
                gotoMySetting();
                break;
        }
    }

    /**
     * 跳转自己的主页
     */
    private void gotoMyHome(){
        Intent intent = new Intent(getActivity(), UserHomeActivity.class);
        UserInfoBean userInfoBean = ServerDataManager.getInstance(getActivity()).getUserInfoBean();
        // Without a cached user there is no client number to pass, so no page is opened.
        if (userInfoBean == null) {
            return;
        }
        intent.putExtra("KEY_CLIENT_NO", userInfoBean.getClientNo());
        startActivity(intent);

    }

    /**
     * 跳转到"我赞过的"列表页面
     */
    private void gotoMyLike(){
        Intent intent = new Intent(getActivity(), PraiseIssueActivity.class);
        startActivity(intent);

    }

    /**
     * 我关注的
     */
    private void gotoMyFollow() {
        Intent intent = new Intent(getActivity(), UserListActivity.class);
        // Both follow lists use the same list activity; the value of this extra picks which list
        // it shows, here VALUE_MY_FOLLOW, while gotoFollowMe passes VALUE_FOLLOW_ME.
        intent.putExtra("KRY_TITLE_NAME", "VALUE_MY_FOLLOW");
        startActivity(intent);

    }

    /**
     * 关注我的
     */
    private void gotoFollowMe() {
        Intent intent = new Intent(getActivity(), UserListActivity.class);
        intent.putExtra("KRY_TITLE_NAME", "VALUE_FOLLOW_ME");
        startActivity(intent);
    }

    /**
     * 邀请朋友,即分享app下载地址
     */
    private void gotoMyInvite(){
        // Share content is handed to mController before the dialog is shown.
        setShareContent(true,1);
        ShareDialog shareDialog =new ShareDialog(mContext);
        shareDialog.show();
    }

    private void gotoMySetting(){
        startActivity(new Intent(getActivity(),UserSetting2Activity.class));
    }
    @Override
    public void setShareContent(final boolean isVideo, int position) {
        // Each of the four targets gets the same title, text, target link and launcher icon image,
        // and each content object is passed to mController in turn.
        UMImage urlImage = new UMImage(mContext,R.mipmap.ic_launcher);
        //QQ空间
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setTitle("一起看app下载地址");
        qzone.setShareContent("一起看app下载地址:http://www.appsite.example/share.html");
        qzone.setShareImage(urlImage);
        qzone.setTargetUrl("http://www.appsite.example/share.html");
        mController.setShareMedia(qzone);
        //微信
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setTitle("一起看app下载地址");
        weixinContent.setShareContent("一起看app下载地址:http://www.appsite.example/share.html");
        weixinContent.setShareImage(urlImage);
        weixinContent.setTargetUrl("http://www.appsite.example/share.html");
        mController.setShareMedia(weixinContent);
        //微信朋友圈
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setTitle("一起看app下载地址");
        circleMedia.setShareContent("一起看app下载地址:http://www.appsite.example/share.html");
        circleMedia.setShareImage(urlImage);
        circleMedia.setTargetUrl("http://www.appsite.example/share.html");
        mController.setShareMedia(circleMedia);
        //新浪微博
        SinaShareContent sinaContent = new SinaShareContent();
        sinaContent.setTitle("一起看app下载地址");
        sinaContent.setShareContent("一起看app下载地址：http://www.appsite.example/share.html");
        sinaContent.setShareImage(urlImage);
        sinaContent.setTargetUrl("http://www.appsite.example/share.html");
        mController.setShareMedia(sinaContent);
    }

    @Override
    public ListView getListView() {
        return null;
    }

    @Override
    public IssueItemBean getIssueItemBean(int mCurrentClickItemPos) {
        return null;
    }

    @Override
    public String getTagTypeNo() {
        return null;
    }

    @Override
    public void deleteIssue(int mCurrentClickItemPos, String fileID) {

    }

    public void checkUpgradeInfo(){
        // The listener is registered before the check is started, so it is in place for this
        // check's result; on success refreshUI updates the dot and the observable.
        UpgradeManager upgradeManager = UpgradeManager.getInstance(mContext);
        upgradeManager.setUpgradeExposeListener(new UpgradeManager.UpgradeExposeListener() {
            @Override
            public void onReceiveUpgrade() {
                refreshUI();
            }

            @Override
            public void onReceiveUpgradeError(Exception error) {

            }
        });
        upgradeManager.checkUpgradeInfo("UPGRADE_URL");
    }

    private void gotoEyeSetting(){
        // Without a Bluetooth adapter the row does nothing.
        if (mAdapter == null) {
            return;
        }
        // The tap is counted and mFirst is set before Bluetooth is checked, so that if the user
        // leaves for system settings, onResume finds both markers set on return.
        LogUtil.d(LogUtil.TAG, "Click ()  ---startActivity()" + count);
        count++;
        LogUtil.d(LogUtil.TAG, "Click ()  ---startActivity()" + count);
        mFirst = true;
        // Bluetooth is off: the dialog can be dismissed neither by touching outside nor by
        // pressing back, so one of its two buttons decides what happens next.
        if (!mAdapter.isEnabled()) {//judge bluetooth open
            blueToothDialog = new SyncDialog(getActivity(), R.style.MyDialog, getActivity().getResources().getString(R.string.dialog_title),getActivity().getResources().getString(R.string.go_now), getActivity().getResources().getString(R.string.dialog_cancle),
                    new SyncDialog.LeaveMeetingDialogListener() {

                        @Override
                        public void onClick(View view) {
                            LogUtil.d(TAG,
                                    "Dialog=====click" + view.getId()
                                            + "dialog_tv_cancel_two"
                                            + R.id.dialog_tv_cancel_two
                                            + "dialog_tv_ok"
                                            + R.id.dialog_tv_ok);
                            switch (view.getId()) {
                                // The dialog_tv_cancel_two button opens the system Bluetooth
                                // settings and leaves count and mFirst set, so onResume continues
                                // the flow when the user comes back.
                                case R.id.dialog_tv_cancel_two://jump system page
                                    blueToothDialog.cancel();
                                    Intent intent = new Intent(
                                            Settings.ACTION_BLUETOOTH_SETTINGS);
                                    startActivity(intent);
                                    eye_setting.setClickable(true);
                                    break;
                                // dialog_tv_ok ends the flow; both markers are cleared, so
                                // onResume does nothing on return.
                                case R.id.dialog_tv_ok:
                                    blueToothDialog.cancel();
                                    count = 0;
                                    mFirst = false;
                                    eye_setting.setClickable(true);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
            blueToothDialog.setCanceledOnTouchOutside(false);
            blueToothDialog.setCancelable(false);
            blueToothDialog.show();
        }else {
            // Bluetooth is already on, so the count is cleared and onResume will not start the
            // flow a second time.
            count = 0;
            startGlassInfo();
        }
    }
    public void startGlassInfo() {
        // Posted to a Handler on the calling thread's looper with a 1 ms delay, so the work runs
        // after the current click or resume callback returns.
        new  Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DefaultSyncManager mManager = DefaultSyncManager.getDefault();
                LogUtil.d(LogUtil.TAG,
                        "bluetooth mManager.getLockedAddress()=="
                                + mManager.getLockedAddress());
                LogUtil.d(LogUtil.TAG, "bluetooth DefaultSyncManager.isConnect()=="
                        + DefaultSyncManager.isConnect());
                // A non-empty locked address in the sync manager leads to GlassActivity; an empty
                // one leads to BindGlassActivity.
                if (!TextUtils.isEmpty(mManager.getLockedAddress())) {
                    LogUtil.d(LogUtil.TAG, " isConnect==============" + DefaultSyncManager.isConnect()
                            + "进入我的眼镜");
                    Intent intent = new Intent(getActivity(), GlassActivity.class);
                    startActivity(intent);
                    LogUtil.d(LogUtil.TAG,"bluetooth   startActivity to GlassActivity");

                } else {
                    Intent intent = new Intent(getActivity(), BindGlassActivity.class);
                    startActivity(intent);
                }

                eye_setting.setClickable(true);

            }
        }, 1);

    }



    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(LogUtil.TAG,
                "count101==" + count);
        // Trace: a tap with Bluetooth off gives count 1 and mFirst true; after the settings button
        // and the return, this resets both and starts the glass flow only if Bluetooth is now on,
        // otherwise nothing happens until the next tap.
        if (count > 0 && mFirst) {
            count = 0;
            mFirst = false;
            LogUtil.d(LogUtil.TAG,
                    "count2==" + count);
            if (mAdapter.isEnabled())
                startGlassInfo();
        }
    }
    /**
     * Holds one int and notifies observers on every setData, even when the value is unchanged;
     * setChanged must come first, because Observable skips notifyObservers when nothing is marked
     * changed.
     */
    public class  UpgradeObservable extends Observable{
        private int isUpgrade;

        public int getData() {
            return  isUpgrade;
        }
        public void setData(int data) {
            isUpgrade = data;
            setChanged();
            notifyObservers();
        }
    }
}
