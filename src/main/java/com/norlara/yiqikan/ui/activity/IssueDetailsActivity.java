/*
 * Shows one posted issue with its author, photos or video, tags, liker avatars and a two-level
 * comment list. From here the user can follow the author, like, share, comment, reply and delete
 * comments. onCreate binds views, then looks up the issue bean through DataManager by category and
 * file ID; if none is found it fetches from the server, and that callback runs setupView a second
 * time once the bean is set. CommentExpandAdapter reads the activity's mCommentedList directly.
 * replyingPosition and replyingChildPosition carry the tapped comment from the reply dialog
 * through the send button to the reply response. Dialog buttons post messages to a static
 * MyHandler, which calls back into the activity.
 */
package com.norlara.yiqikan.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.network.http.JsonRequest;
import com.android.thinkive.framework.util.JsonParseUtil;
import com.android.thinkive.framework.util.ScreenUtil;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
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
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.ui.view.CircleImageView;
import com.norlara.yiqikan.ui.view.FullscreenVideoLayout;
import com.norlara.yiqikan.ui.view.NetworkImageView;
import com.norlara.yiqikan.ui.view.ShareDialog;
import com.norlara.yiqikan.ui.view.TextViewPlus;
import com.norlara.yiqikan.utils.EmojiParser;
import com.norlara.yiqikan.utils.ParseEmojiMsgUtil;
import com.norlara.yiqikan.utils.RelativeDateFormat;
import com.norlara.yiqikan.utils.SelectFaceHelper;
import com.norlara.yiqikan.utils.StringUtil;
import com.norlara.yiqikan.wbapi.WeiBoManager;
import com.norlara.yiqikan.wxapi.WeiXinManager;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class IssueDetailsActivity extends BaseFragmentWBActivity implements OnClickListener {
    /**
     * Used both as the log prefix and as the Volley request tag, so onDestroy can cancel the
     * comment and reply posts queued under it.
     */
    private static final String TAG = IssueDetailsActivity.class.getSimpleName();

    private CircleImageView avatar;
    private TextView username;
    private TextViewPlus issueTime;
    private TextViewPlus issueAddress;
    private Button followBtn;

    private ExpandableListView detailList;
    private LinearLayout bottomBar;
    private RelativeLayout handleBar;
    private TextView commentTV;
    private TextView shareTV;
    private TextView moodsTV;
    private LinearLayout commentRL;
    private LinearLayout shareRL;
    private LinearLayout moodsRl;
    private RelativeLayout moodsAvatarLL;
    private RelativeLayout moodsMoreRl;
    private TextView commentNum;

    private NetworkImageView issue_pic1;
    private FullscreenVideoLayout videoLayout;

    private CommentExpandAdapter mCommentAdapter;

    /**
     * Kept in step with the bean in initData and setupView; the header's avatar strip reads the
     * bean's list directly.
     */
    private List<PraiseBean> praisedList = new ArrayList<>();
    private Boolean isFollowed = false;

    private LinearLayout pariseContainer;

    /**
     * Backing list for CommentExpandAdapter. Reassigning it and then calling notifyDataSetChanged
     * changes what the list shows. It starts as an empty list so the adapter has something to
     * count even when the bean carries no comments.
     */
    private List<CommentBean> mCommentedList = new ArrayList<>();
    private IssueItemBean issueItemBean;
    private ProgressDialog progressDialog;


    /**
     * Intent extras read in initData. The two category keys are also forwarded to
     * PhotoViewerActivity by getIntent2Detail, and KEY_POP_UP_INPUT makes the comment bar open
     * whenever the window gains focus.
     */
    public static final String KEY_ISSUE_FILE_ID = "issueFileIDKey";
    public static final String KEY_ISSUE_SOURCE_CATEGORY = "KEY_ISSUE_SOURCE_CATEGORY";
    public static final String KEY_ISSUE_ITEM_CATEGORY = "KEY_ISSUE_ITEM_CATEGORY";
    public static final String KEY_POP_UP_INPUT = "pop_up_input";

    /**
     * Message codes for MyHandler; showReplyDialog posts MSG_REPLY_COMMENT_ADD and
     * MSG_COMMENT_DELETE.
     */
    public static final int MSG_COMMENT_ADD = 2001;
    public static final int MSG_COMMENT_DELETE = 2002;
    public static final int MSG_REPLY_COMMENT_ADD = 2003;
    public static final int MSG_REPLY_COMMENT_DELETE = 2004;
    /**
     * Static, but findView creates a new one for each activity instance, and it holds that
     * instance only through a WeakReference.
     */
    private static MyHandler mHandler;
    String sourceCategory;
    String itemCategory;
    String fileID;

    private LinearLayout commentBar;
    private EditText mEditTextContent;
    private Button buttonSend;
    private Context mContext;
    private InputMethodManager manager;
    /**
     * A value of -1 means no comment is selected, so a send posts a new comment; otherwise it is
     * the adapter group position. replyingChildPosition is -1 for the group comment itself, or
     * else the reply's index inside that group. Both are set by showReplyDialog and reset by the
     * dialog's cancel paths and by clearReplyingComment.
     */
    private int replyingPosition = -1;
    private int replyingChildPosition = -1;
    private ImageView iv_emoticons_normal;
    private ImageView iv_emoticons_checked;
    private ImageView panel_video;

    /**
     * True while the emoji panel addFaceToolView is shown; faceClick toggles it, and tapping the
     * input or sending sets it back to false.
     */
    private boolean isVisbilityFace = false;

    private SelectFaceHelper mFaceHelper;
    private View addFaceToolView;
    private ImageView ivAtWho;

    /**
     * Request code for AtSelectorActivity; onActivityResult acts only when it matches together
     * with RESULT_OK.
     */
    public static final int REQUEST_CODE_AT = 20;
    private ImageView glass;
    private ImageView sex;

    /**
     * Toggles the emoji panel and swaps the normal and checked icons. The helper is created on the
     * first tap, bound to addFaceToolView, and given the listener that writes into
     * mEditTextContent. Opening the panel hides the soft keyboard so the two do not share the
     * screen; closing it leaves the keyboard as it is.
     */
    View.OnClickListener faceClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mFaceHelper == null) {
                mFaceHelper = new SelectFaceHelper(IssueDetailsActivity.this, addFaceToolView);
                mFaceHelper.setFaceOpreateListener(mOnFaceOprateListener);
            }
            if (isVisbilityFace) {
                isVisbilityFace = false;
                addFaceToolView.setVisibility(View.GONE);
                iv_emoticons_normal.setVisibility(View.VISIBLE);
                iv_emoticons_checked.setVisibility(View.GONE);
            } else {
                isVisbilityFace = true;
                addFaceToolView.setVisibility(View.VISIBLE);
                iv_emoticons_normal.setVisibility(View.GONE);
                iv_emoticons_checked.setVisibility(View.VISIBLE);
                hideKeyboard();
            }
        }
    };
    SelectFaceHelper.OnFaceOprateListener mOnFaceOprateListener = new SelectFaceHelper.OnFaceOprateListener() {
        @Override
        public void onFaceSelected(SpannableString spanEmojiStr) {
            // Chosen emoji are appended as spans at the end of the text, not inserted at the
            // cursor.
            if (spanEmojiStr != null) {
                mEditTextContent.append(spanEmojiStr);
            }

        }

        @Override
        public void onFaceDeleted() {
            // Deletes backwards from the cursor start. If the character before it is "]", the
            // whole bracketed token back to the nearest "[" goes in one step: for "hi[smile]" with
            // the cursor at 9, "[" is found at 2 and range 2..9 is removed, leaving "hi". With no
            // "[" before it, or any other character, only one character is deleted; at position 0
            // nothing happens.
            int selectionEnd = mEditTextContent.getSelectionStart();
            String text = mEditTextContent.getText().toString();
            if (selectionEnd > 0) {
                String text2 = text.substring(selectionEnd - 1, selectionEnd);
                if ("]".equals(text2)) {
                    int start = text.lastIndexOf("[", selectionEnd - 1);
                    int end = selectionEnd;
                    if (start >= 0) {
                        mEditTextContent.getText().delete(start, end);
                        return;
                    }
                }
                mEditTextContent.getText().delete(selectionEnd - 1, selectionEnd);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: findView creates the handler, progress dialog and views that
        // setupView uses, and initData must resolve issueItemBean first because setupView branches
        // on it.
        super.onCreate(savedInstanceState);
        setIntent(getIntent());
        setContentView(R.layout.activity_iusse_details);
        findView();
        initData();
        setupView();
    }

    @Override
    public void findView() {
        mContext = this;
        // One spinner serves the initial fetch and the comment sends; touching outside it does not
        // close it, so code dismisses it on success, failure or onDestroy.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("请稍等...");
        // Created here so the static handler points at this instance rather than an earlier one.
        mHandler = new MyHandler(this);
        avatar = (CircleImageView) findViewById(R.id.avatar);
        avatar.setOnClickListener(this);
        ImageView add_friends = (ImageView) findViewById(R.id.add_friends);
        ivAtWho = (ImageView) findViewById(R.id.iv_at_who);
        ivAtWho.setOnClickListener(this);
        // The add-friends icon in the shared header layout is hidden but keeps its space.
        add_friends.setVisibility(View.INVISIBLE);
        username = (TextView) findViewById(R.id.username);
        issueTime = (TextViewPlus) findViewById(R.id.issue_time);
        issueAddress = (TextViewPlus) findViewById(R.id.issue_address);
        followBtn = (Button) findViewById(R.id.blacklist_item_follow);
        followBtn.setOnClickListener(this);

        detailList = (ExpandableListView) findViewById(R.id.detail_listview);
        bottomBar = (LinearLayout) findViewById(R.id.bar_bottom);
        handleBar = (RelativeLayout) findViewById(R.id.handle_bottom_bar);

        commentTV = (TextView) findViewById(R.id.comment_number);
        commentRL = (LinearLayout) findViewById(R.id.item_comment_rl);
        ((ImageView) commentRL.getChildAt(0)).setImageResource(R.mipmap.ic_message_gray);

        shareRL = (LinearLayout) findViewById(R.id.item_share_rl);
        ((ImageView) shareRL.getChildAt(0)).setImageResource(R.mipmap.ic_share_gray);

        moodsTV = (TextView) findViewById(R.id.moods_number);
        moodsRl = (LinearLayout) findViewById(R.id.item_moods_rl);

        commentBar = (LinearLayout) findViewById(R.id.comment_bottom_bar);
        iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
        iv_emoticons_checked = (ImageView) findViewById(R.id.iv_emoticons_checked);
        addFaceToolView = findViewById(R.id.add_tool);
        iv_emoticons_normal.setOnClickListener(faceClick);
        iv_emoticons_checked.setOnClickListener(faceClick);

        buttonSend = (Button) findViewById(R.id.btn_send);
        buttonSend.setOnClickListener(this);

        mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
        // Tapping the input closes the emoji panel and restores the normal icon, leaving room for
        // the keyboard.
        mEditTextContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_emoticons_normal.setVisibility(View.VISIBLE);
                iv_emoticons_checked.setVisibility(View.GONE);
                addFaceToolView.setVisibility(View.GONE);
                isVisbilityFace = false;
            }
        });
        mEditTextContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send is enabled only while the field has text; this runs on every edit,
                // including the clearing done after a send, which disables it again.
                if (!TextUtils.isEmpty(s)) {
                    buttonSend.setEnabled(true);
                } else {
                    buttonSend.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void initData() {
        // The input manager is needed later by hideKeyboard and onWindowFocusChanged.
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Intent intent = getIntent();
        sourceCategory = intent.getStringExtra(KEY_ISSUE_SOURCE_CATEGORY);
        itemCategory = intent.getStringExtra(KEY_ISSUE_ITEM_CATEGORY);
        fileID = intent.getStringExtra(KEY_ISSUE_FILE_ID);
        // Items from the temp source category, or with no source category, are not looked up
        // locally; issueItemBean stays null and setupView then fetches the issue by fileID.
        if (sourceCategory != null && !sourceCategory.equals("CATEGORY_SOURCE_TEMP_ITEM")) {
            issueItemBean = DataManager.getInstance(this).getIssueItemBeanByCategory(sourceCategory, itemCategory, fileID);
        }
        Log.d("tjq",TAG+"---sourceCategory="+sourceCategory+"---itemCategory="+itemCategory+"---fileID="+fileID+
                (issueItemBean == null ? "issueItemBean==null" : "issueItemBean!=null"));

        if (issueItemBean != null) {

            // A bean without a comment or praise list leaves the empty defaults in place, so the
            // adapter never holds a null list.
            if (issueItemBean.getCommentedList() != null) {
                mCommentedList = issueItemBean.getCommentedList();
            }

            if (issueItemBean.getPraisedList() != null) {
                praisedList = issueItemBean.getPraisedList();
            }
        } else {
            fileID = intent.getStringExtra(KEY_ISSUE_FILE_ID);
        }
    }

    /**
     * 设置分享内容
     */
    @Override
    public void setShareContent(boolean isVideo, int position) {
        // The Sina SSO handler is registered again each time share content is prepared.
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        // The image is issue_pic1's loaded bitmap. Before the image arrives, the launcher icon is
        // shared instead.
        Drawable drawable = issue_pic1 == null ? null : issue_pic1.getDrawable();
        UMImage urlImage = shareImage(drawable);
        // fileUrl is pipe-separated, and only its first entry becomes the target link, prefixed
        // with the server URL by StringUtil.getUrl. A value made only of separators splits to an
        // empty array, and url then stays null.
        String fileUrls[] = issueItemBean.getFileUrl().split("\\|");
        String shareContent;
        String url = null;
        // The fixed title text is the fallback message; a non-empty fileInfo replaces it. QZone
        // and Sina receive title, text, image and link, while both WeChat variants receive only
        // the image.
        shareContent = "一起看";
        if (!TextUtils.isEmpty(issueItemBean.getFileInfo())) {
            shareContent = issueItemBean.getFileInfo();

        }
        if (fileUrls.length > 0) {
            url = StringUtil.getUrl(fileUrls[0], ServerDataManager.serverUrlPrefix);

        }

        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setTitle("一起看");
        qzone.setShareContent(shareContent);
        qzone.setShareMedia(urlImage);
        qzone.setTargetUrl(url);
        mController.setShareMedia(qzone);

        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareMedia(urlImage);
        mController.setShareMedia(weixinContent);

        // 设置朋友圈分享的内容
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareMedia(urlImage);
        mController.setShareMedia(circleMedia);

        // 新浪微博
        SinaShareContent sinaContent = new SinaShareContent();
        sinaContent.setTitle("一起看");
        sinaContent.setShareContent(shareContent);
        sinaContent.setShareImage(urlImage);
        sinaContent.setTargetUrl(url);
        mController.setShareMedia(sinaContent);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain, not just the first. With KEY_POP_UP_INPUT set, the comment bar
        // and keyboard reappear each time the user comes back from another screen or dialog.
        boolean isPopupInput = getIntent().getBooleanExtra(KEY_POP_UP_INPUT, false);
        if (hasFocus && isPopupInput) {
            handleBar.setVisibility(View.GONE);
            commentBar.setVisibility(View.VISIBLE);
            mEditTextContent.requestFocus();
            manager.showSoftInput(mEditTextContent, 0);
        }
    }

    /**
     * Builds resource names from "ee_1" up to "ee_" plus getSum: 3 gives ee_1, ee_2, ee_3, and
     * zero or less gives an empty list.
     */
    public List<String> getExpressionRes(int getSum) {
        List<String> reslist = new ArrayList<String>();
        for (int x = 1; x <= getSum; x++) {
            String filename = "ee_" + x;
            reslist.add(filename);
        }
        return reslist;
    }

    /**
     * Drops the reply selection and the @-mention names; called after a reply succeeds and after a
     * delete.
     */
    private void clearReplyingComment() {
        replyingPosition = -1;
        replyingChildPosition = -1;
        clientNameMap.clear();
    }

    /**
     * Opens a centred dialog for a tapped comment, with childPosition -1 for a group comment. The
     * positions go into the fields before the dialog shows because the reply path, the send button
     * and the reply response read the fields later, not these arguments.
     */
    private void showReplyDialog(final int position, final int childPosition) {
        Log.d("tjq",TAG+"---position="+position+",childPosition="+childPosition);
        replyingPosition = position;
        replyingChildPosition = childPosition;
        final Dialog mDialog = new Dialog(this, R.style.transparentFrameWindowStyle);

        ViewGroup layout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.dialog_reply_comment, new LinearLayout(this), false);

        mDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER_HORIZONTAL;
        wl.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        mDialog.onWindowAttributesChanged(wl);
        // The dialog stays open on outside taps and closes only through its own buttons or Back.
        mDialog.setCanceledOnTouchOutside(false);
        // Back cancels the dialog and clears the selection, so a later send posts a new comment
        // instead of a reply.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                replyingPosition = -1;
                replyingChildPosition = -1;
            }
        });
        mDialog.show();

        TextView dialog_cancel = (TextView) layout.findViewById(R.id.dialog_cancel);
        dialog_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                replyingPosition = -1;
                replyingChildPosition = -1;
                mDialog.dismiss();
            }
        });
        TextView dialog_reply = (TextView) layout.findViewById(R.id.dialog_reply);
        dialog_reply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reply keeps the selection: the handler inserts the reply prefix, and both the
                // later send and its response still need replyingPosition.
                mHandler.sendMessage(mHandler.obtainMessage(MSG_REPLY_COMMENT_ADD));
                mDialog.dismiss();
            }
        });
        TextView dialog_delete = (TextView) layout.findViewById(R.id.dialog_delete);
        CommentBean commentBean;
        // Delete is made visible only when the signed-in user's client number equals that of the
        // tapped comment or reply; otherwise the reply button is made visible. For example,
        // tapping your own reply under someone else's comment offers delete, and tapping another
        // person's reply offers reply.
        if (replyingChildPosition != -1) {
            commentBean = mCommentAdapter.getChild(replyingPosition, replyingChildPosition);
        } else {
            commentBean = mCommentAdapter.getGroup(replyingPosition);
        }
        if (ServerDataManager.getInstance(this).getUserInfoBean().getClientNo().equals(commentBean.getClientNo())) {
            dialog_delete.setVisibility(View.VISIBLE);
        } else {
            dialog_reply.setVisibility(View.VISIBLE);
        }
        dialog_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = mHandler.obtainMessage(MSG_COMMENT_DELETE);
                msg.arg1 = position;
                mHandler.sendMessage(msg);
                mDialog.dismiss();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the like count and icon from issueItemBean each time the screen resumes, so
        // changes made on other screens show here.
        refreshUI();
    }

    private void refreshUI() {
        // Does nothing while the bean is still being fetched. An empty praise count string is
        // shown as 0.
        if (moodsTV != null && moodsRl != null && issueItemBean != null) {
            moodsTV.setText(String.valueOf(TextUtils.isEmpty(issueItemBean.getPraisedNums()) ? 0 : Integer.parseInt(issueItemBean.getPraisedNums())));
            if (ServerDataManager.getInstance(mContext).isPraised(issueItemBean.getPraisedList())) {
                ((ImageView) moodsRl.getChildAt(0)).setImageResource(R.mipmap.ic_likes_red);
            } else {
                ((ImageView) moodsRl.getChildAt(0)).setImageResource(R.mipmap.ic_likes_gray);
            }
        }
    }


    @Override
    public void setupView() {
        //item不存在，尝试从服务器获取
        if(issueItemBean==null){
            progressDialog.show();
            // When finish is taken here, the spinner shown just above is dismissed by onDestroy.
            if (TextUtils.isEmpty(fileID)) {
                // issue ID unavailable,back to the previous page.
                finish();
            } else {
                fetchIssueDetails(fileID);
            }
        }else{
            //item存在，初始化数据
            Log.d("tjq",TAG+"---issueItemBean="+toJSon(issueItemBean));

            if(progressDialog!=null&&progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            if (issueItemBean.getCommentedList() != null) {
                mCommentedList = issueItemBean.getCommentedList();
            }

            if (issueItemBean.getPraisedList() != null) {
                praisedList = issueItemBean.getPraisedList();
            }

            shareRL.setOnClickListener(this);
            commentRL.setOnClickListener(this);
            moodsRl.setOnClickListener(this);

            // The follow button is hidden on the user's own issues, and its label follows the
            // stored attention state.
            if (ServerDataManager.getInstance(mContext).isMyIssue(issueItemBean.getClientNo())) {
                followBtn.setVisibility(View.GONE);
            } else {
                followBtn.setVisibility(View.VISIBLE);
            }

            if (hasFollowed(issueItemBean.getClientNo())) {
                yetFollowedShow();
            } else {
                canFollowShow();
            }

            String reviewUrl = issueItemBean.getReviewUrl();
            Log.d("tjq", TAG + "---issueItemBean.getReviewUrl()---reviewUrl=" + reviewUrl);
            // The header layout depends on how many pipe-separated review URLs there are and on
            // the file type. One URL with type "1" uses the video header, one with type "0" the
            // single-photo header, and 2 to 6 URLs use the matching grid header. Any other count,
            // or one URL with another type, keeps the single-photo header inflated first. An empty
            // reviewUrl splits into one empty entry and so counts as one.
            final String reviewUrls[] = reviewUrl.split("\\|");
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.list_header1_detail, null);
            if (reviewUrls.length == 1 && issueItemBean.getFileType().equals("1")) {
                view = inflater.inflate(R.layout.list_headerv_detail, null);
            } else if (reviewUrls.length == 1 && issueItemBean.getFileType().equals("0")) {
                view = inflater.inflate(R.layout.list_header1_detail, null);
            } else if (reviewUrls.length == 2) {
                view = inflater.inflate(R.layout.list_header2_detail, null);
            } else if (reviewUrls.length == 3) {
                view = inflater.inflate(R.layout.list_header3_detail, null);
            } else if (reviewUrls.length == 4) {
                view = inflater.inflate(R.layout.list_header4_detail, null);
            } else if (reviewUrls.length == 5) {
                view = inflater.inflate(R.layout.list_header5_detail, null);
            } else if (reviewUrls.length == 6) {
                view = inflater.inflate(R.layout.list_header6_detail, null);
            }

            username.setText(issueItemBean.getNickName());
            issueTime.setText(" " + RelativeDateFormat.formatRelativeDate(issueItemBean.getCreatedDate()));

            if (TextUtils.isEmpty(issueItemBean.getLocation())) {
                issueAddress.setVisibility(View.INVISIBLE);
            } else {
                issueAddress.setVisibility(View.VISIBLE);
                issueAddress.setText(" " + issueItemBean.getLocation());
            }

            avatar.setPicURL(issueItemBean.getPhoto());

            // 按图片数量依次设置各图片（有意贯穿到下一个 case）
            switch (reviewUrls.length) {
                case 6:
                    final NetworkImageView issue_pic6 = (NetworkImageView) view.findViewById(R.id.issue_pic6);
                    // Slots 6 and 1 allow for a header without that view; slots 2 to 5 expect it
                    // to exist in the chosen layout.
                    if (issue_pic6 != null) {
                        issue_pic6.setPicURL(reviewUrls[5]);
                        issue_pic6.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startPhotoActivity(5, issueItemBean);
                            }
                        });
                    }
                case 5:
                    final NetworkImageView issue_pic5 = (NetworkImageView) view.findViewById(R.id.issue_pic5);
                    issue_pic5.setPicURL(reviewUrls[4]);
                    issue_pic5.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startPhotoActivity(4, issueItemBean);
                        }
                    });
                case 4:
                    final NetworkImageView issue_pic4 = (NetworkImageView) view.findViewById(R.id.issue_pic4);
                    issue_pic4.setPicURL(reviewUrls[3]);
                    issue_pic4.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startPhotoActivity(3, issueItemBean);
                        }
                    });
                case 3:
                    final NetworkImageView issue_pic3 = (NetworkImageView) view.findViewById(R.id.issue_pic3);
                    issue_pic3.setPicURL(reviewUrls[2]);
                    issue_pic3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startPhotoActivity(2, issueItemBean);
                        }
                    });
                case 2:
                    final NetworkImageView issue_pic2 = (NetworkImageView) view.findViewById(R.id.issue_pic2);
                    issue_pic2.setPicURL(reviewUrls[1]);
                    issue_pic2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startPhotoActivity(1, issueItemBean);
                        }
                    });
                case 1:
                    // Stored in a field because sharing reads this view's drawable later.
                    issue_pic1 = (NetworkImageView) view.findViewById(R.id.issue_pic1);
                    if (issue_pic1 != null) {
                        issue_pic1.setPicURL(reviewUrls[0]);
                        issue_pic1.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startPhotoActivity(0, issueItemBean);
                            }
                        });
                    }
                    break;
            }

            // For video items the whole fileUrl, not split, is prefixed and handed to the header's
            // FullscreenVideoLayout, which is set to autoplay. An IOException from setting the URI
            // is only printed.
            if (issueItemBean.getFileType().equals("1")) {
                String uri = StringUtil.getUrl(issueItemBean.getFileUrl(), ServerDataManager.serverUrlPrefix);
                videoLayout = (FullscreenVideoLayout) view.findViewById(R.id.videoview);
                videoLayout.setActivity(this);
                videoLayout.setShouldAutoplay(true);
                try {
                    videoLayout.setVideoURI(Uri.parse(uri));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Empty count strings are shown as 0 in the bottom bar.
            commentTV.setText(TextUtils.isEmpty(issueItemBean.getCommentNums()) ? String.valueOf(0) : issueItemBean.getCommentNums());
            Log.d("tjq", TAG + "---issueItemBean.getPraisedNums()=" + issueItemBean.getPraisedNums());
            moodsTV.setText(TextUtils.isEmpty(issueItemBean.getPraisedNums()) ? String.valueOf(0) : issueItemBean.getPraisedNums());
            if (ServerDataManager.getInstance(mContext).isPraised(issueItemBean.getPraisedList())) {
                ((ImageView) moodsRl.getChildAt(0)).setImageResource(R.mipmap.ic_likes_red);
            } else {
                ((ImageView) moodsRl.getChildAt(0)).setImageResource(R.mipmap.ic_likes_gray);
            }

            final TextView intro = (TextView) view.findViewById(R.id.intro);
            TextView tag1 = (TextView) view.findViewById(R.id.tag1_tv);
            TextView tag2 = (TextView) view.findViewById(R.id.tag2_tv);
            TextView tag3 = (TextView) view.findViewById(R.id.tag3_tv);
            intro.setVisibility(View.GONE);
            // The intro starts hidden and is shown only for a non-empty fileInfo, rendered with
            // emoji spans by ParseEmojiMsgUtil.
            if (!TextUtils.isEmpty(issueItemBean.getFileInfo())) {
                intro.setVisibility(View.VISIBLE);
                SpannableStringBuilder spannableString = ParseEmojiMsgUtil.getExpressionString(mContext, issueItemBean.getFileInfo());
                intro.setText(spannableString);
            }
            String tagsInfo = issueItemBean.getFileTagsInfo();
            // Tag names and tag IDs arrive as parallel pipe-separated strings, and up to three are
            // shown. For "a|b", tag1 shows #a, tag2 shows #b and tag3 stays hidden. Each tag's
            // click passes the name and the ID at the same index to TagActivity.
            final String[] tagsInfos = tagsInfo.split("\\|");
            if (tagsInfos.length > 0) {
                tag1.setText("#" + tagsInfos[0]);
            }
            tag2.setVisibility(View.GONE);
            if (tagsInfos.length > 1) {
                tag2.setVisibility(View.VISIBLE);
                tag2.setText("#" + tagsInfos[1]);
            }
            tag3.setVisibility(View.GONE);
            if (tagsInfos.length > 2) {
                tag3.setVisibility(View.VISIBLE);
                tag3.setText("#" + tagsInfos[2]);
            }

            String tagsID = issueItemBean.getFileTags();
            final String[] tagsIDs = tagsID.split("\\|");
            tag1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    startTagActivity(tagsInfos[0], tagsIDs[0]);
                }
            });

            tag2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    startTagActivity(tagsInfos[1], tagsIDs[1]);
                }
            });

            tag3.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    startTagActivity(tagsInfos[2], tagsIDs[2]);
                }
            });

            moodsAvatarLL = (RelativeLayout) view.findViewById(R.id.item_moods_ll);
            moodsMoreRl = (RelativeLayout) view.findViewById(R.id.moods_more_rl);
            moodsAvatarLL.setVisibility(View.GONE);
            moodsMoreRl.setVisibility(View.GONE);
            pariseContainer = (LinearLayout) view.findViewById(R.id.ll_parise_container);
            List<PraiseBean> praisedList = issueItemBean.getPraisedList();
            // Up to five liker avatars are added. More than five also reveals the "more" row,
            // which opens MoodsActivity with the full list: 7 likes give 5 avatars plus the row,
            // and 3 likes give 3 avatars and no row.
            if (praisedList != null && praisedList.size() > 0) {
                moodsAvatarLL.setVisibility(View.VISIBLE);
                pariseContainer.setVisibility(View.VISIBLE);
                for (int i = 0; i < 5 && i < praisedList.size(); i++) {
                    addPraise2Container(pariseContainer, praisedList.get(i));
                }
                if (praisedList.size() > 5) {
                    moodsMoreRl.setVisibility(View.VISIBLE);
                }
            }
            moodsMoreRl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MoodsActivity.class);
                    intent.putExtra("KEY_PRAISE_LIST", (Serializable) issueItemBean.getPraisedList());
                    mContext.startActivity(intent);
                }
            });

            commentNum = (TextView) view.findViewById(R.id.comment_num);
            String commentNumStr = String.format(getString(R.string.all_comment), TextUtils.isEmpty(issueItemBean.getCommentNums()) ? String.valueOf(0) : issueItemBean.getCommentNums());
            commentNum.setText(commentNumStr);

            // The header is added before setAdapter, which older ListView versions require.
            detailList.addHeaderView(view);
            mCommentAdapter = new CommentExpandAdapter();
            detailList.setAdapter(mCommentAdapter);
            detailList.setGroupIndicator(null);
            // Every group is expanded so replies show without a tap. Both click listeners return
            // true, which consumes the group click, so it opens the reply dialog instead of
            // collapsing the group.
            for (int i = 0; i < mCommentAdapter.getGroupCount(); i++) {
                detailList.expandGroup(i);
            }

            detailList.setOnGroupClickListener(new OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    showReplyDialog(groupPosition, -1);
                    return true;
                }
            });

            detailList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
                    showReplyDialog(groupPosition, childPosition);
                    return true;
                }
            });

            // Each run of the bean-ready branch registers with WeiBo and reports a view of this
            // issue.
            WeiBoManager.getInstance(this).weiboRegisterApp();
            ServerDataManager.getInstance(mContext).addIssueViewNum(issueItemBean.getFileId());
        }

    }

    /**
     * Description: 把点赞用户头像添加到容器中
     *
     * @param ll
     * @param praiseBean
     */
    private void addPraise2Container(LinearLayout ll, final PraiseBean praiseBean) {
        // Each avatar is 45 dp wide, fills the container's height and has a 10-pixel right gap;
        // tapping it opens that liker's page.
        CircleImageView circleImageView = new CircleImageView(mContext);
        circleImageView.setPicURL(praiseBean.getPhoto());
        circleImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startOtherPeopleActivity(praiseBean);
            }
        });
        LinearLayout.LayoutParams defaultTabLayoutParams = new LinearLayout.LayoutParams((int) ScreenUtil.dpToPx(mContext, 45), LinearLayout.LayoutParams.FILL_PARENT);
        defaultTabLayoutParams.rightMargin = 10;
        ll.addView(circleImageView, defaultTabLayoutParams);
    }

    /**
     * 分享成功回调方法
     */
    @Override
    public void sharedCallback() {
        Log.d("tjq", TAG+"---sharedCallback---");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the Volley requests queued under TAG, so their listeners are not delivered after
        // the screen is gone.
        App.getInstance().cancelPendingRequests(TAG);
        if(progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    private void handleShareWeiBo() {
        Log.d("tjq",TAG+"---handleShareWeiBo---");
        // Both share handlers read the current bitmap of issue_pic1, so they need the first image
        // to be loaded into a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) issue_pic1.getDrawable()).getBitmap();
        shareMultiMessage2WeiBo(issueItemBean.getFileInfo(), bitmap);
    }

    private void handleShareWeiXin(int flag) {
        Log.d("tjq",TAG+"---handleShareWeiXin---flag="+flag);
        Bitmap bitmap = ((BitmapDrawable) issue_pic1.getDrawable()).getBitmap();
        // The flag comes from MyHandler: 0 for message 3002 and 1 for message 3003.
        WeiXinManager.getInstance(this).weChatShare(flag, bitmap);
    }

    private void handleReplyCommentAddMSG() {

        // Opens the comment bar and inserts "回复" plus the selected comment's nickname and a colon
        // at the cursor. The selection can be a group comment or a reply, and any text already
        // typed stays around the prefix.
        handleBar.setVisibility(View.GONE);
        commentBar.setVisibility(View.VISIBLE);
        int curIndex = mEditTextContent.getSelectionStart();
        CommentBean commentBean;
        if (replyingChildPosition != -1) {
            commentBean = mCommentAdapter.getChild(replyingPosition, replyingChildPosition);
        } else {
            commentBean = mCommentAdapter.getGroup(replyingPosition);
        }
        mEditTextContent.getText().insert(curIndex, "回复" + commentBean.getNickName() + ":");
    }

    private void handleCommentDeleteMSG(int position) {
        // A group comment is removed by its commented ID. A reply is removed by its parent's
        // commented ID plus its own extend ID. With no selection, only the reset and count refresh
        // run.
        if (replyingPosition != -1) {
            CommentBean commentBean = mCommentAdapter.getGroup(replyingPosition);
            if (replyingChildPosition == -1) {
                DataManager.getInstance(mContext).unCommentIssue(issueItemBean.getFileId(), commentBean.getCommentedId());
            } else {
                CommentBean replyCommentBean = mCommentAdapter.getChild(replyingPosition, replyingChildPosition);

                DataManager.getInstance(mContext).unReplyCommentIssue(issueItemBean.getFileId(), commentBean.getCommentedId(), replyCommentBean.getCommentedExtendId());
            }
            mCommentAdapter.notifyDataSetChanged();
        }
        clearReplyingComment();
        refreshCommentNums();
    }

    private void refreshCommentNums() {
        // Comment counts appear in two places. The header text is built from the bottom bar's text
        // so both match, and it needs commentNum, which setupView assigns.
        commentTV.setText(TextUtils.isEmpty(issueItemBean.getCommentNums()) ? String.valueOf(0) : issueItemBean.getCommentNums());
        commentNum.setText(String.format(getString(R.string.all_comment), commentTV.getText()));
    }

    /**
     * Description: 打开点赞用户的个人页
     *
     * @param praiseBean
     */
    private void startOtherPeopleActivity(PraiseBean praiseBean) {
        Intent intent = new Intent(mContext, OtherPeopleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("PraiseBean", praiseBean);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    private void startTagActivity(String tagName, String tagID) {
        Intent intent = new Intent(mContext, TagActivity.class);
        intent.putExtra("tag_name", tagName);
        intent.putExtra("tag_id", tagID);
        mContext.startActivity(intent);
    }

    public void fetchIssueDetails(String file_id) {
        // Requests the issue with funcNo "1102039" and the file ID. On success the bean that
        // DataManager stored as temporary is taken and setupView runs again. On failure the
        // spinner closes and the activity finishes; noMore has no effect here.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("funcNo", "1102039");
        map.put("file_id", file_id);
        JSONObject paramObject = new JSONObject(map);
        DataManager.getInstance(this).fetchNotificationIssueFormServer(ServerDataManager.getInstance(this).serverUrl, paramObject, TAG, new DataManager.CallBack() {
            @Override
            public void onSucceed(String initQueryTime) {
                issueItemBean = DataManager.getInstance(mContext).getTempIssueItemBean();
                setupView();
            }

            @Override
            public void noMore() {
            }

            @Override
            public void onFailed(String errorStr) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                finish();
            }
        });
    }

    private void startPhotoActivity(int index, IssueItemBean issueItemBean) {
        // Opens the photo viewer at the tapped index and passes along the file ID and the two
        // categories this screen itself received.
        Intent intent = new Intent(mContext, com.norlara.yiqikan.ui.activity.PhotoViewerActivity.class);
        intent.putExtra("PHOTO_INDEX", index);
        intent.putExtra(KEY_ISSUE_FILE_ID, issueItemBean.getFileId());
        getIntent2Detail(intent);
        mContext.startActivity(intent);

    }

    private void getIntent2Detail(Intent mIntent) {
        mIntent.putExtra(KEY_ISSUE_SOURCE_CATEGORY, sourceCategory);
        mIntent.putExtra(KEY_ISSUE_ITEM_CATEGORY, itemCategory);
    }


    private boolean hasFollowed(String client_no) {
        // Reads the locally stored attention state from ServerDataManager.
        return ServerDataManager.getInstance(mContext).findIsYetAttention(client_no);
    }


    private void canFollowShow() {
        followBtn.setText("关注");
        followBtn.setTextColor(getResources().getColor(R.color.white));
        followBtn.setBackgroundResource(R.drawable.moods_follow_btn_selector);
    }

    private void yetFollowedShow() {
        followBtn.setText("已关注");
        followBtn.setTextColor(getResources().getColor(R.color.gray));
        followBtn.setBackgroundResource(R.drawable.moods_follow_btn_selector2);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.avatar:
                Intent intent2 = new Intent(mContext, OtherPeopleActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("IssueItemBean", issueItemBean);
                intent2.putExtras(bundle2);
                mContext.startActivity(intent2);
                break;
            case R.id.blacklist_item_follow:
                // The button changes immediately, before the attention call, and no callback is
                // passed. The next click reads the stored state again to decide which way to
                // toggle.
                if (hasFollowed(issueItemBean.getClientNo())) {
                    canFollowShow();
                    ServerDataManager.getInstance(mContext).deleteAttention(issueItemBean.getClientNo(),null);
                } else {
                    yetFollowedShow();
                    UserInfoBean userInfoBean = new UserInfoBean();
                    userInfoBean.setPhoto(issueItemBean.getPhoto());
                    userInfoBean.setNickName(issueItemBean.getNickName());
                    userInfoBean.setClientNo(issueItemBean.getClientNo());
                    ServerDataManager.getInstance(mContext).addAttention(issueItemBean.getClientNo(),null);

                }

                break;
            case R.id.item_moods_rl:
                // The like toggle updates the icon and number at once from the bean's praisedNums
                // and then calls DataManager. With a count of 4, unliking shows 3 (never below 0)
                // and liking shows 5. refreshUI recomputes the number from the bean on the next
                // resume.
                if (ServerDataManager.getInstance(mContext).isPraised(issueItemBean.getPraisedList())) {
                    ((ImageView) moodsRl.getChildAt(0)).setImageResource(R.mipmap.ic_likes_gray);
                    int praisedNums = TextUtils.isEmpty(issueItemBean.getPraisedNums()) ? 0 : Integer.parseInt(issueItemBean.getPraisedNums());
                    moodsTV.setText(String.valueOf(praisedNums >= 1 ? (praisedNums - 1) : 0));
                    DataManager.getInstance(mContext).unPraiseIssue(issueItemBean.getFileId());
                } else {
                    ((ImageView) moodsRl.getChildAt(0)).setImageResource(R.mipmap.ic_likes_red);
                    int nums = TextUtils.isEmpty(issueItemBean.getPraisedNums()) ? 0 : Integer.parseInt(issueItemBean.getPraisedNums());
                    moodsTV.setText(String.valueOf(nums + 1));
                    DataManager.getInstance(mContext).praiseIssue(issueItemBean.getFileId(), issueItemBean.getClientNo());
                }
                break;
            case R.id.item_share_rl:
                // Share content is prepared before the dialog opens, so every target gets this
                // issue's text, image and link.
                setShareContent(true,1);
                final ShareDialog dialog = new ShareDialog(mContext);
                dialog.show();
                break;
            case R.id.item_comment_rl:
                handleBar.setVisibility(View.GONE);
                commentBar.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_send:
                // Emoji spans are converted back to message text and then run through EmojiParser
                // before sending. With no selection a new comment is posted. Otherwise the reply
                // goes to the group comment at replyingPosition, even when a child was tapped,
                // addressed to that group comment's author. The input is reset and the comment bar
                // hidden right away, before the server answers.
                String msgStr = ParseEmojiMsgUtil.convertToMsg(mEditTextContent.getText(), mContext);
                String unicode = EmojiParser.getInstance(mContext).parseEmoji(msgStr);
                // The spinner is closed by the response or error listener.
                progressDialog.show();
                if (replyingPosition == -1) {
                    addCommentText(unicode);
                } else {
                    CommentBean commentBean = mCommentAdapter.getGroup(replyingPosition);
                    replyCommentText(commentBean.getCommentedId(), commentBean.getClientNo(), unicode);
                }
                hideKeyboard();
                mEditTextContent.setText("");
                commentBar.setVisibility(View.GONE);
                handleBar.setVisibility(View.VISIBLE);
                addFaceToolView.setVisibility(View.GONE);
                isVisbilityFace = false;
                break;
            case R.id.iv_at_who:
                Intent intent = new Intent(this, AtSelectorActivity.class);
                startActivityForResult(intent, REQUEST_CODE_AT);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed @ selection inserts a name; a cancelled selector leaves the text
        // untouched.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_AT) {
            addAt2EditText(data.getStringExtra("at_nickname"), data.getStringExtra("at_client_no"));
        }
    }

    /**
     * Maps client number to nickname for each @-mentioned user in the current draft. Picking the
     * same client again overwrites the entry, and clearReplyingComment empties the map.
     */
    private HashMap<String, String> clientNameMap = new HashMap<String, String>();

    private void addAt2EditText(final String tmpNameStr, String clientNo) {

        // Inserts the nickname at the cursor, then rebuilds the spans so every recorded name
        // renders as an image.
        clientNameMap.put(clientNo, tmpNameStr);

        //得到当前光标所在的位置
        int curIndex = mEditTextContent.getSelectionStart();

        mEditTextContent.getText().insert(curIndex, tmpNameStr);

        setAtImageSpan();
    }

    /*
     * 把输入框中已 @ 的昵称替换为图片样式
     */
    private void setAtImageSpan() {
        // One trailing "@" or full-width "＠" is removed before the spans are built. Only the first
        // occurrence of each nickname gets an image span, so a name typed twice keeps its second
        // copy as plain text. setTextKeepState keeps the cursor position across the replacement.
        String et = String.valueOf(mEditTextContent.getText());
        if (et.endsWith("@") || et.endsWith("＠")) {
            et = et.substring(0, et.length() - 1);
        }

        SpannableString ss = new SpannableString(et);

        Set<Map.Entry<String, String>> set = clientNameMap.entrySet();
        for (Map.Entry<String, String> i : set) {
            final String nickName = i.getValue();
            if (nickName == null || nickName.trim().length() <= 0) {
                continue;
            }
            final Bitmap bmp = getNameBitmap(nickName);

            if ((et.contains(nickName)) && ((et.indexOf(nickName) + nickName.length()) <= et.length())) {
                ss.setSpan(new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                    @Override
                    public Drawable getDrawable() {
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), bmp);
                        drawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
                        return drawable;
                    }

                }, et.indexOf(nickName), (et.indexOf(nickName) + nickName.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        mEditTextContent.setTextKeepState(ss);
    }

    /*
     * 把昵称绘制成 bitmap
     */
    private Bitmap getNameBitmap(String nickName) {
        // Draws the nickname in the blue_text_color resource, at the input's text size, onto a
        // bitmap as wide as the measured text and as tall as its tight bounds. The baseline y is
        // height minus bounds.bottom, so the glyphs fit: bounds with top -30 and bottom 8 give
        // height 38 and baseline 30.
        final String name = nickName;

        String s = "" + name;
        Paint p = new Paint();
        p.setColor(getResources().getColor(R.color.blue_text_color));
        p.setAntiAlias(true);
        int textSize = (int) (mEditTextContent.getTextSize());

        p.setTextSize(textSize);
        Rect bounds = new Rect();
        p.getTextBounds(s, 0, s.length(), bounds);
        int width = (int) p.measureText(s);
        Bitmap bmp = Bitmap.createBitmap(width, bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawText(s, bounds.left, bounds.height() - bounds.bottom, p);

        return bmp;
    }

    /**
     * 发表评论
     */
    public void addCommentText(final String content) {
        // Posts funcNo "1102019" with the file ID and content. Success requires error_no to be
        // exactly "0". The first entry of results is parsed into a CommentBean, given the
        // signed-in user's nickname and photo, and passed to DataManager.commentIssue, and
        // mCommentedList is pointed at the bean's list. The groups are expanded again because
        // newly added groups start collapsed.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("funcNo", "1102019");
        map.put("file_id", issueItemBean.getFileId());
        map.put("content", content);
        JSONObject paramObject = new JSONObject(map);
        JsonRequest request = new JsonRequest(ServerDataManager.getInstance(this).serverUrl, Method.POST, paramObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("tjq",TAG+"---addCommentText---onResponse---jsonObject="+jsonObject);
                String error = jsonObject.optString("error_no");
                if (!TextUtils.isEmpty(error) && error.equals("0")) {
                    JSONObject jsonObject0 = jsonObject.optJSONArray("results").optJSONObject(0);
                    CommentBean commentBean = JsonParseUtil.parseJsonToObject(jsonObject0, CommentBean.class);
                    UserInfoBean userInfoBean = ServerDataManager.getInstance(mContext).getUserInfoBean();
                    if (userInfoBean!=null&&commentBean!=null){
                        commentBean.setNickName(userInfoBean.getNickName());
                        commentBean.setPhoto(userInfoBean.getPhoto());
                        DataManager.getInstance(mContext).commentIssue(IssueDetailsActivity.this.issueItemBean.getFileId(), issueItemBean.getClientNo(), commentBean);
                        mCommentedList = issueItemBean.getCommentedList();
                    }
                    if(progressDialog!=null&&progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    mCommentAdapter.notifyDataSetChanged();
                    for (int i = 0; i < mCommentAdapter.getGroupCount(); i++) {
                        detailList.expandGroup(i);
                    }
                    refreshCommentNums();
                } else {
                    onSendFailed();
                }
            }

        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                onSendFailed();
            }
        });
        // The first attempt times out after 15 s, and there is one retry; with backoff multiplier
        // 1.0, Volley raises the retry's timeout to 30 s. The TAG tag lets onDestroy cancel the
        // request.
        request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 1, 1.0f));
        App.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * 回复评论
     */
    public void replyCommentText(final String commented_id, final String to_client_no, final String content) {
        // Posts funcNo "1102022" with the sender's client number, the file, the parent
        // commented_id, the text and to_client_no. The response handler reads replyingPosition
        // when the answer arrives, so the selection must stay until then. clearReplyingComment
        // runs only on success, so after a failure the selection remains.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("funcNo", "1102022");
        map.put("client_no", ServerDataManager.getInstance(this).getUserInfoBean().getClientNo());
        map.put("file_id", issueItemBean.getFileId());
        map.put("commented_id", commented_id);
        map.put("content", content);
        map.put("to_client_no", to_client_no);
        JSONObject paramObject = new JSONObject(map);
        JsonRequest request = new JsonRequest(ServerDataManager.getInstance(this).serverUrl, Method.POST, paramObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("tjq",TAG+"---replyCommentText---onResponse---jsonObject="+jsonObject);
                String error = jsonObject.optString("error_no");
                if (!TextUtils.isEmpty(error) && error.equals("0")) {
                    JSONObject jsonObject0 = jsonObject.optJSONArray("results").optJSONObject(0);
                    CommentBean replyCommentBean = JsonParseUtil.parseJsonToObject(jsonObject0, CommentBean.class);
                    UserInfoBean userInfoBean = ServerDataManager.getInstance(mContext).getUserInfoBean();
                    if (userInfoBean != null) {
                        replyCommentBean.setNickName(userInfoBean.getNickName());
                        replyCommentBean.setPhoto(userInfoBean.getPhoto());
                        CommentBean commentItem = mCommentAdapter.getGroup(replyingPosition);
                        if (replyingChildPosition == -1) {
                            DataManager.getInstance(mContext).replyCommentIssue(issueItemBean.getFileId(), issueItemBean.getClientNo(), commentItem.getCommentedId(), commentItem.getClientNo(), replyCommentBean);
                        } else {
                            CommentBean commentBean = mCommentAdapter.getChild(replyingPosition, replyingChildPosition);
                            DataManager.getInstance(mContext).replyCommentIssue(issueItemBean.getFileId(), issueItemBean.getClientNo(), commentItem.getCommentedId(), commentItem.getClientNo(), replyCommentBean);
                        }
                    }
                    if(progressDialog!=null&&progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    mCommentAdapter.notifyDataSetChanged();
                    clearReplyingComment();
                    refreshCommentNums();
                } else {
                    onSendFailed();
                }
            }

        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                onSendFailed();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 1, 1.0f));
        App.getInstance().addToRequestQueue(request, TAG);

    }

    /**
     * Failure path shared by both posts, taken on a non-"0" error_no or a Volley error: it closes
     * the spinner and shows a toast. The typed text was already cleared when Send was tapped.
     */
    private void onSendFailed() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Toast.makeText(mContext, "发送失败", Toast.LENGTH_SHORT).show();
    }

    private void hideKeyboard() {
        // Skipped when the window's soft input mode equals the hidden state; it also needs a
        // focused view to supply the window token, and does nothing without one.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Two-level adapter over mCommentedList: groups are top-level comments, and children are each
     * comment's extend list of replies. Positions double as IDs, and hasStableIds reports false.
     */
    class CommentExpandAdapter extends BaseExpandableListAdapter {
        LayoutInflater inflater;

        public CommentExpandAdapter() {
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getGroupCount() {
            return mCommentedList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A null extend list counts as zero children, so the list never asks getChild for that
            // group.
            return mCommentedList.get(groupPosition).getCommentedExtendList() == null ? 0 : mCommentedList.get(groupPosition).getCommentedExtendList().size();
        }

        @Override
        public CommentBean getGroup(int groupPosition) {
            return mCommentedList.get(groupPosition);
        }

        @Override
        public CommentBean getChild(int groupPosition, int childPosition) {
            return mCommentedList.get(groupPosition).getCommentedExtendList().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Group and child rows share the same layout and ViewHolder. A recycled row reuses the
            // view references cached in its tag, and its content is rendered with emoji spans and
            // a relative time.
            ViewHolder viewHolder;
            if (convertView==null){
                convertView=inflater.inflate(R.layout.list_item_comment,parent,false);
                viewHolder=new ViewHolder();
                viewHolder.avatar=(CircleImageView) convertView.findViewById(R.id.comment_avatar);
                viewHolder.nickname=(TextView)convertView.findViewById(R.id.comment_nickname);
                viewHolder.time=(TextView)convertView.findViewById(R.id.comment_time);
                viewHolder.content=(TextView)convertView.findViewById(R.id.comment_content);
                convertView.setTag(viewHolder);
            }else {
                viewHolder=(ViewHolder)convertView.getTag();
            }

            String contentStr = getGroup(groupPosition).getContent();
            SpannableStringBuilder spannableString = ParseEmojiMsgUtil.getExpressionString(mContext, contentStr);
            viewHolder.nickname.setText(getGroup(groupPosition).getNickName());
            viewHolder.content.setText(spannableString);
            viewHolder.time.setText(RelativeDateFormat.formatRelativeDate(getGroup(groupPosition).getCreatedDate()));
            viewHolder.avatar.setPicURL(getGroup(groupPosition).getPhoto());
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
                // Reply rows are filled the same way as group rows, from the child bean at this
                // position.
                ViewHolder viewHolder;
                if (convertView==null){
                    convertView=inflater.inflate(R.layout.list_item_comment,parent,false);
                    viewHolder=new ViewHolder();
                    viewHolder.avatar=(CircleImageView) convertView.findViewById(R.id.comment_avatar);
                    viewHolder.nickname=(TextView)convertView.findViewById(R.id.comment_nickname);
                    viewHolder.time=(TextView)convertView.findViewById(R.id.comment_time);
                    viewHolder.content=(TextView)convertView.findViewById(R.id.comment_content);
                    convertView.setTag(viewHolder);
                }else{
                    viewHolder=(ViewHolder)convertView.getTag();
                }

                viewHolder.nickname.setText(getChild(groupPosition, childPosition).getNickName());
                String contentStr = getChild(groupPosition, childPosition).getContent();
                String content = EmojiParser.getInstance(mContext).parseEmoji(contentStr);
                SpannableStringBuilder spannableString = ParseEmojiMsgUtil.getExpressionString(mContext, contentStr);

                viewHolder.content.setText(spannableString);

                viewHolder.time.setText(RelativeDateFormat.formatRelativeDate(getChild(groupPosition, childPosition).getCreatedDate()));
                viewHolder.avatar.setPicURL(getChild(groupPosition, childPosition).getPhoto());


            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * Static, with only a WeakReference to the activity, so queued messages do not keep a finished
     * screen alive. It dispatches delete, the reply prefix, 3001 to the WeiBo share, and 3002 and
     * 3003 to the WeChat share with flag 0 or 1.
     */
    static class MyHandler extends Handler {
        WeakReference<IssueDetailsActivity> activityRef;

        public MyHandler(IssueDetailsActivity activity) {
            this.activityRef = new WeakReference<IssueDetailsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_COMMENT_DELETE:
                    int position = msg.arg1;
                    activityRef.get().handleCommentDeleteMSG(position);
                    break;
                case MSG_REPLY_COMMENT_ADD:
                    activityRef.get().handleReplyCommentAddMSG();
                    break;

                case 3001:
                    activityRef.get().handleShareWeiBo();
                    break;
                case 3002:
                    activityRef.get().handleShareWeiXin(0);
                    break;
                case 3003:
                    activityRef.get().handleShareWeiXin(1);
                    break;
            }
        }
    }

    /**
     * Caches the four views of a list_item_comment row so recycled rows skip findViewById.
     */
    public class ViewHolder {
        TextView nickname;
        CircleImageView avatar;
        TextView time;
        TextView content;
    }

}
