/*
 * Shows one issue item's images as a swipeable pager, with a like control and a bottom comment bar
 * with an emoji panel. onCreate must call findView, then initData, then setupView. initData loads
 * the item from DataManager using the intent extras and fills the views that findView looked up.
 * setupView then builds one page per image path. Every click goes through onClick, which does
 * nothing unless the user is logged in. Sending a comment calls addCommentText, which posts a
 * request and passes the returned comment to DataManager. The emoji panel, isVisbilityFace and the
 * two emoticon icons are state shared by faceClick, the text-field listener and clearBottomBar.
 */
package com.norlara.yiqikan.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.network.http.JsonRequest;
import com.android.thinkive.framework.util.JsonParseUtil;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.norlara.yiqikan.App;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.bean.CommentBean;
import com.norlara.yiqikan.data.bean.IssueItemBean;
import com.norlara.yiqikan.data.bean.UserInfoBean;
import com.norlara.yiqikan.data.network.DataManager;
import com.norlara.yiqikan.data.network.ImageLoaderUtil;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.utils.EmojiParser;
import com.norlara.yiqikan.utils.ParseEmojiMsgUtil;
import com.norlara.yiqikan.utils.SelectFaceHelper;
import com.norlara.yiqikan.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PhotoViewerActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Intent extra key for the zero-based page to open first; initData reads it with a default of
     * 0, and setupView passes it to setCurrentItem.
     */
    public static final String PHOTO_INDEX = "PHOTO_INDEX";

    public static final String PHOTO_ISSUE_ITEM = "PHOTO_ISSUE_ITEM";

    private static final String TAG = PhotoViewerActivity.class.getSimpleName();

    private ViewPager view_pager;

    private TextView indicatorTV;

    private LinearLayout praise_ll;
    private TextView praise_num;
    private ImageView praise_iv;

    private LinearLayout comment_ll;
    private TextView comment_num;

    private LinearLayout bar_bottom;

    private EditText mEditTextContent;
    private Button buttonSend;

    private IssueItemBean issueItemBean;

    private Context mContext;

    /**
     * Image paths from the item's fileUrl, split on "|"; the array length is both the page count
     * and the total in the "n/total" indicator.
     */
    private String[] fileUrls;

    private int index = 0;

    private boolean isPraised = false;

    private int praiseNums;

    private ImageView iv_emoticons_normal, iv_emoticons_checked;

    /**
     * Kept in step with isVisbilityFace and with which of the two emoticon icons shows; faceClick,
     * the text-field click listener and clearBottomBar each set all four together.
     */
    private View addFaceToolView;

    //消息表情管理
    private SelectFaceHelper mFaceHelper;
    /**
     * 是否显示底部的表情widget
     */
    private boolean isVisbilityFace = false;

    private ProgressDialog progressDialog;

    private InputMethodManager manager;

    /**
     * sourceCategory chooses between the temporary item and a category lookup; itemCategory and
     * fileID narrow that lookup.
     */
    private String sourceCategory;

    private String itemCategory;

    private String fileID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIntent(getIntent());
        setContentView(R.layout.activity_photo_viewer);

        // Order matters: initData writes counts into the views that findView looked up, and
        // setupView needs the fileUrls array that initData fills.
        findView();
        initData();
        setupView();
    }

    @Override
    protected int initStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    public void findView() {
        mContext = this;

        view_pager = (ViewPager) findViewById(R.id.view_pager);
        indicatorTV = (TextView) findViewById(R.id.name);

        praise_ll = (LinearLayout) findViewById(R.id.praise_ll);
        praise_num = (TextView) findViewById(R.id.praise_num);
        praise_iv = (ImageView) findViewById(R.id.praise_iv);

        comment_ll = (LinearLayout) findViewById(R.id.comment_ll);
        comment_num = (TextView) findViewById(R.id.comment_num);

        //底部布局
        bar_bottom = (LinearLayout) findViewById(R.id.bar_bottom);
        iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
        iv_emoticons_checked = (ImageView) findViewById(R.id.iv_emoticons_checked);
        //表情选择布局
        addFaceToolView = findViewById(R.id.add_tool);
        mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
        //发送消息
        buttonSend = (Button) findViewById(R.id.btn_send);
    }

    @Override
    public void initData() {
        //获得键盘管理器
        manager = (InputMethodManager) getSystemService(Context
                .INPUT_METHOD_SERVICE);

        //初始化进度条
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("请稍等...");

        Intent intent = getIntent();
        index =  intent.getIntExtra(PHOTO_INDEX, 0);

        sourceCategory = intent.getStringExtra("KEY_ISSUE_SOURCE_CATEGORY");
        itemCategory = intent.getStringExtra("KEY_ISSUE_ITEM_CATEGORY");
        fileID = intent.getStringExtra("issueFileIDKey");

        // A sourceCategory of "CATEGORY_SOURCE_TEMP_ITEM" takes the item that DataManager holds as
        // temporary. Any other non-null value looks the item up by category, item category and
        // file id.
        if (sourceCategory !=null && !sourceCategory.equals("CATEGORY_SOURCE_TEMP_ITEM")){
            issueItemBean = DataManager.getInstance(this).getIssueItemBeanByCategory(sourceCategory,itemCategory,fileID);
        }else if (sourceCategory !=null && sourceCategory.equals("CATEGORY_SOURCE_TEMP_ITEM")){
            issueItemBean = DataManager.getInstance(this).getTempIssueItemBean();
        }

        Log.d("tjq", new StringBuilder().append(TAG).append("---initData---")
                .append("sourceCategory=").append(sourceCategory).append(",itemCategory=").append(itemCategory)
                .append(",fileID=").append(fileID).append(issueItemBean==null?",issueItemBean==null":",issueItemBean!=null").toString());


        // split takes a regex, so the pipe is escaped to split on a literal "|". For example,
        // "a.jpg|b.jpg" gives two pages, and with index 1 the indicator reads "2/2".
        fileUrls = issueItemBean.getFileUrl().split("\\|");

        indicatorTV.setText((index + 1) + "/" + fileUrls.length);

        // A null or empty count string is shown as "0" rather than left blank.
        comment_num.setText(TextUtils.isEmpty(issueItemBean.getCommentNums()) ? String.valueOf(0) : issueItemBean.getCommentNums());

        praise_num.setText(TextUtils.isEmpty(issueItemBean.getPraisedNums()) ? String.valueOf(0) : issueItemBean.getPraisedNums());

        // The heart starts red when isPraised finds the current user in the item's praise list,
        // and white otherwise.
        if(ServerDataManager.getInstance(mContext).isPraised(issueItemBean.getPraisedList())) {
            praise_iv.setImageResource(R.mipmap.ic_likes_red2);
        } else{
            praise_iv.setImageResource(R.mipmap.ic_likes_white);
        }


    }

    /**
     * Re-reads the count from issueItemBean instead of adding one to the shown text, so it shows
     * whatever the bean holds after the comment reaches DataManager.
     */
    private void refreshCommentNums(){
        comment_num.setText(TextUtils.isEmpty(issueItemBean.getCommentNums()) ? String.valueOf(0) : issueItemBean.getCommentNums());

    }

    @Override
    public void setupView() {

        List<View> list = new ArrayList<>();

        LayoutInflater inflater = LayoutInflater.from(this);

        // Inflates one page per URL. The loop variable is only logged; images are loaded later by
        // position in MyAdapter.instantiateItem.
        for(String Url : fileUrls){

            Log.d("tjq", TAG + "---Url=" + Url);

            // The throwaway RelativeLayout supplies layout params for inflation, while
            // attachToRoot false leaves the page detached so the pager can add it.
            View view = inflater.inflate(R.layout.photo_viewer_item, new RelativeLayout(this), false);

            list.add(view);
        }

        MyAdapter adapter = new MyAdapter(list);

        view_pager.setAdapter(adapter);

        view_pager.addOnPageChangeListener(new MyListener());

        // Called after the adapter is set so the pager can move to the PHOTO_INDEX page. initData
        // has already written this page's indicator, so the text is right even when index 0 fires
        // no page change.
        view_pager.setCurrentItem(index);

        view_pager.setOnClickListener(this);

        praise_ll.setOnClickListener(this);

        comment_ll.setOnClickListener(this);

        iv_emoticons_normal.setOnClickListener(faceClick);
        iv_emoticons_checked.setOnClickListener(faceClick);

        buttonSend.setOnClickListener(this);


        //点击输入框隐藏表情选择
        mEditTextContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                iv_emoticons_normal.setVisibility(View.VISIBLE);
                iv_emoticons_checked.setVisibility(View.GONE);
                addFaceToolView.setVisibility(View.GONE);
                isVisbilityFace = false;
            }
        });

        mEditTextContent.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Send is enabled only while the field has text, so clearing the field after sending
            // disables it again.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    buttonSend.setEnabled(true);
                } else {
                    buttonSend.setEnabled(false);
                }
            }
        });



    }

    /**
     * Shared by both emoticon icons. The helper is created on the first tap, and each tap then
     * toggles the panel; opening the panel also hides the keyboard.
     */
    View.OnClickListener faceClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mFaceHelper ==null){
                mFaceHelper = new SelectFaceHelper(PhotoViewerActivity.this, addFaceToolView);
                mFaceHelper.setFaceOpreateListener(mOnFaceOprateListener);
            }

            if(isVisbilityFace){
                isVisbilityFace = false;
                addFaceToolView.setVisibility(View.GONE);
                iv_emoticons_normal.setVisibility(View.VISIBLE);
                iv_emoticons_checked.setVisibility(View.GONE);
            }else {
                isVisbilityFace = true;
                addFaceToolView.setVisibility(View.VISIBLE);
                iv_emoticons_normal.setVisibility(View.GONE);
                iv_emoticons_checked.setVisibility(View.VISIBLE);
                hideKeyboard();
            }

        }
    };


    private class MyListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int arg0) {

        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        public void onPageSelected(int position) {

            // Uses the same one-based format as initData: position 0 of 3 shows "1/3".
            indicatorTV.setText((position + 1) + "/" + fileUrls.length);
        }

    }

    /**
     * Pages are pre-built views kept for the activity's lifetime. isViewFromObject compares by
     * identity, because instantiateItem returns the view itself as the page key.
     */
    private class MyAdapter extends PagerAdapter {

        private List<View> mList;

        public MyAdapter(List<View> list) {
            this.mList = list;
        }

        @Override
        public int getCount() {

            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object arg1) {

            return view == arg1;
        }

        /**
         * Pages are never removed from the container, so a view that is still attached can come
         * back through instantiateItem.
         */
        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {

        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = mList.get(position);

            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

            progressBar.setIndeterminate(false);

            // Removing the view before adding it stops addView from failing on a view that still
            // has a parent, since destroyItem leaves views attached.
            container.removeView(mList.get(position));
            container.addView(mList.get(position));

            // StringUtil.getUrl combines the stored path with the server prefix. The image is
            // requested again each time the page is instantiated.
            ImageLoaderUtil.mImageLoader.displayImage(StringUtil.getUrl(fileUrls[position], ServerDataManager.serverUrlPrefix),
                    imageView, ImageLoaderUtil.mPosterDisplayOption,
                    new ImageLoadingListener() {

                        // Resets and shows the progress bar. Completion or failure hides it again;
                        // cancellation leaves it as it is.
                        public void onLoadingStarted(String arg0, View arg1) {

                            mList.get(position).findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                            //消除原来的进度
                            ((ProgressBar) mList.get(position).findViewById(R.id.progress_bar)).setProgress(0);
                        }

                        public void onLoadingFailed(String arg0, View arg1,
                                                    FailReason arg2) {
                            mList.get(position).findViewById(R.id.progress_bar).setVisibility(View.GONE);
                        }

                        public void onLoadingComplete(String arg0, View arg1,
                                                      Bitmap arg2) {
                            ((ImageView) mList.get(position).findViewById(R.id.image)).setImageBitmap(arg2);
                            mList.get(position).findViewById(R.id.image).setVisibility(View.VISIBLE);
                            mList.get(position).findViewById(R.id.progress_bar).setVisibility(View.GONE);
                        }

                        public void onLoadingCancelled(String arg0, View arg1) {
                        }
                    });

            return mList.get(position);
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        // Does nothing when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN. A focused
        // view is also needed to supply the window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams
                .SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    SelectFaceHelper.OnFaceOprateListener mOnFaceOprateListener = new SelectFaceHelper.OnFaceOprateListener() {
        @Override
        public void onFaceSelected(SpannableString spanEmojiStr) {
            // The selected emoji is appended at the end of the text, not inserted at the cursor.
            if (spanEmojiStr != null) {
                mEditTextContent.append(spanEmojiStr);
            }
        }

        @Override
        public void onFaceDeleted() {
            // Works at the cursor rather than at the end of the text, and does nothing when the
            // cursor is at position 0.
            int selection = mEditTextContent.getSelectionStart();
            String text = mEditTextContent.getText().toString();
            if (selection > 0) {
                // This is the single char before the cursor, so it equals "]" when the cursor
                // sits right after a "]". Example: "hi[emoji23]" with
                // cursor at 11 deletes 2..11 and leaves "hi"; anywhere else one char is deleted.
                String text2 = text.substring(selection - 1, selection);
                int start = text.lastIndexOf("[", selection - 1);
                if ("]".equals(text2) && start >= 0) {         // [emoji23]
                    mEditTextContent.getText().delete(start, selection);
                } else {
                    mEditTextContent.getText().delete(selection - 1, selection);
                }
            }
        }
    };

    @Override
    public void onClick(View view) {

        if (view == null) {
            return;
        }

        int id = view.getId();

        // Every click routed here, including send and opening the comment bar, is ignored while
        // the user is not logged in.
        if(!ServerDataManager.getInstance(mContext).isHasLogined()){
            return;
        }

                    if(id == R.id.praise_ll){

                        // The new count comes from the bean's stored praise string, not from the
                        // shown text. A stored "5" shows 4 after unliking and 6 after liking; an
                        // empty value shows 0 and 1, and a drop below zero is held at 0.
                        if(ServerDataManager.getInstance(mContext).isPraised(issueItemBean.getPraisedList())){

                            praise_iv.setImageResource(R.mipmap.ic_likes_white);
                            int praisedNums = 0;
                            if(!TextUtils.isEmpty(issueItemBean.getPraisedNums())){
                                praisedNums = Integer.parseInt(issueItemBean.getPraisedNums());
                            }
                            //对点赞总数减1
                            praise_num.setText(String.valueOf(praisedNums>=1?praisedNums-1:0));

                            // The icon and count change at once, before DataManager is asked to
                            // record the change.
                            DataManager.getInstance(mContext).unPraiseIssue(issueItemBean.getFileId());
                        }else {

                            praise_iv.setImageResource(R.mipmap.ic_likes_red2);
                            int praisedNums = 0;
                            if(!TextUtils.isEmpty(issueItemBean.getPraisedNums())){
                                praisedNums = Integer.parseInt(issueItemBean.getPraisedNums());
                            }
                            //对点赞总数加1
                            praise_num.setText(String.valueOf(praisedNums+1));

                            DataManager.getInstance(mContext).praiseIssue(issueItemBean.getFileId(),issueItemBean.getClientNo());
                        }

                    }else if(id == R.id.comment_ll){

                        bar_bottom.setVisibility(View.VISIBLE);
                    }else if(id == R.id.view_pager){

                        clearBottomBar();
                    } else if (id == R.id.btn_send) {
                        //发送
                        String contentMsg = ParseEmojiMsgUtil.convertToMsg(mEditTextContent.getText(),mContext);
                        String content = EmojiParser.getInstance(mContext).parseEmoji(contentMsg);
                        progressDialog.show();
                        //调用评论的接口
                        addCommentText(content);

                        // The field is cleared and the bar hidden straight away, without waiting
                        // for the server's response.
                        mEditTextContent.setText("");
                        clearBottomBar();
                    }
    }

    /**
     * 隐藏底部输入栏
     */
    private void clearBottomBar() {
        //隐藏软键盘
        hideKeyboard();
        addFaceToolView.setVisibility(View.GONE);
        iv_emoticons_normal.setVisibility(View.VISIBLE);
        iv_emoticons_checked.setVisibility(View.GONE);
        isVisbilityFace = false;

        bar_bottom.setVisibility(View.GONE);
    }

    /**
     * Posts a comment with function number 1102019 for the current item's file id. Every response
     * path dismisses the progress dialog shown by the caller.
     */
    public void addCommentText(String content){
        HashMap<String,String> map=new HashMap<>();
        map.put("funcNo", "1102019");
        map.put("file_id", issueItemBean.getFileId());
        map.put("content", content);

        JSONObject paramObject=new JSONObject(map);
        JsonRequest request=new JsonRequest(ServerDataManager.getInstance(this).serverUrl, 1,paramObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("tjq", TAG + "---addCommentText---onResponse---jsonObject="+jsonObject);

                String error = jsonObject.optString("error_no");
                // Success means error_no is exactly "0". Any other value, including a missing one,
                // dismisses the dialog and shows the failure toast.
                if(!TextUtils.isEmpty(error)&&error.equals("0")){

                    // The new comment is read from the first element of the results array.
                    JSONObject results = jsonObject.optJSONArray("results").optJSONObject(0);

                    CommentBean commentBean = JsonParseUtil.parseJsonToObject(results, CommentBean.class);

                    UserInfoBean userInfoBean = ServerDataManager.getInstance(mContext).getUserInfoBean();
                    //补齐一些信息nickName,photo
                    if(userInfoBean != null && commentBean != null){

                        commentBean.setNickName(userInfoBean.getNickName());

                        commentBean.setPhoto(userInfoBean.getPhoto());

                        //成功之后调用DataManager的commentIssue
                        DataManager.getInstance(mContext).commentIssue(issueItemBean.getFileId(),issueItemBean.getClientNo(), commentBean);
                    }

                    if(progressDialog!=null&&progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }

                    refreshCommentNums();

                } else {
                    if(progressDialog!=null&&progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    Toast.makeText(mContext, "评论失败", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error only closes the dialog; no toast is shown.
                if(progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        });
        // Sets a 15-second timeout with one retry; the backoff multiplier of 1.0 keeps the retry's
        // timeout at 15 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
        // Tagged with TAG so that onDestroy can cancel it through cancelPendingRequests.
        App.getInstance().addToRequestQueue(request, TAG);

    }

    @Override
    public void onBackPressed() {

        // Back first closes an open comment bar; the activity finishes normally only when the bar
        // is hidden.
        if ( bar_bottom.getVisibility() == View.VISIBLE) {
            clearBottomBar();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels queued comment requests so that their callbacks are not delivered after the
        // activity is destroyed.
        App.getInstance().cancelPendingRequests(TAG);
        if(progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }

    }

}
