package com.norlara.yiqikan.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.thinkive.framework.util.NetWorkUtil;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.bean.IssueItemBean;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Base of the fragments whose posts can be shared through the Umeng share controller
 * ("com.umeng.share", the one ShareDialog posts through).
 */
public class BaseShareFragment extends Fragment {

    protected Context mContext;

    protected UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    /** The list the posts are in. */
    public ListView getListView() {
        return null;
    }

    /** The post at an adapter index. */
    public IssueItemBean getIssueItemBean(int position) {
        return null;
    }

    public String getTagTypeNo() {
        return null;
    }

    /** Deletes one of my posts. */
    public void deleteIssue(int position, String fileId) {
    }

    /**
     * Sets the share content of the post at an adapter index: its text and link, and the
     * picture its row shows.
     */
    public void setShareContent(boolean isVideo, int position) {
        IssueItemBean issueItemBean = getIssueItemBean(position);
        ListView listView = getListView();
        int listPosition = position + listView.getHeaderViewsCount();
        Bitmap bitmap = null;
        if (!isVideo && listPosition >= listView.getFirstVisiblePosition()
                && listPosition <= listView.getLastVisiblePosition()) {
            View view = listView.getChildAt(listPosition - listView.getFirstVisiblePosition());
            Drawable drawable = ((ImageView) view.findViewById(R.id.issue_pic1)).getDrawable();
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }
        }
        UMImage urlImage = bitmap != null ? new UMImage(mContext, bitmap) : new UMImage(mContext, R.mipmap.ic_launcher);
        String text = TextUtils.isEmpty(issueItemBean.getFileInfo()) ? "一起看" : issueItemBean.getFileInfo();
        String url = issueItemBean.getFileUrl().split("\\|")[0];

        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        for (BaseShareContent content : new BaseShareContent[] {new QZoneShareContent(),
                new WeiXinShareContent(), new CircleShareContent(), new SinaShareContent()}) {
            content.setTitle("一起看");
            content.setShareContent(text);
            content.setShareImage(urlImage);
            content.setTargetUrl(url);
            mController.setShareMedia(content);
        }
    }

    /** False, with a toast, when there is no network. */
    protected boolean checkNetwork() {
        if (!NetWorkUtil.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, "网络好像出了点问题，检查下网络吧", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /** The object as JSON, for the log. */
    public String toJSon(Object object) {
        try {
            return new ObjectMapper().writeValueAsString(object);
        } catch (Exception e) {
            return String.valueOf(object);
        }
    }
}
