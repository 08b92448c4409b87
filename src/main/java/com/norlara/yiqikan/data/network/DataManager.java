/*
 * Keeps the app's in-memory issue feeds (follow, hot, my issues, temp, discover lists keyed by
 * tag, plus one separately loaded issue) and keeps them in step as the user comments, replies,
 * praises or deletes. Each public mutation walks every cached list and the discover map, finds the
 * issue by file id, patches its comment or praise list and its string counters, and the delete and
 * praise paths call ServerDataManager before touching memory. The fetch methods send a request
 * through NetWorkService and, when error_no is "0", refill or extend the matching list and report
 * through CallBack. The getters hand out these same list instances, which are cleared and refilled
 * in place, so a screen holding a reference sees each change.
 */
package com.norlara.yiqikan.data.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.thinkive.framework.network.NetWorkService;
import com.android.thinkive.framework.network.RequestBean;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.network.http.JsonRequest;
import com.android.thinkive.framework.util.JsonParseUtil;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norlara.yiqikan.App;
import com.norlara.yiqikan.data.bean.CommentBean;
import com.norlara.yiqikan.data.bean.IssueItemBean;
import com.norlara.yiqikan.data.bean.IssueItemList;
import com.norlara.yiqikan.data.bean.PraiseBean;
import com.norlara.yiqikan.easemob.utils.MessageUtils;
import com.norlara.yiqikan.utils.ServerDataUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述:数据管理类
 */
public class DataManager {

    private static final String TAG = DataManager.class.getSimpleName();
    /**
     * Feed caches returned by the getters; fetch callbacks clear and addAll into these same
     * objects instead of assigning new lists, so references held elsewhere stay current.
     */
    private List<IssueItemBean> followList;
    private List<IssueItemBean> hotList;
    /**
     * Discover feeds keyed by tagTypeNo; each list is created on first request by
     * getDiscoverItemDataList and then reused by the discover fetch.
     */
    private HashMap<String, List<IssueItemBean>> discoverHashMap;
    private List<IssueItemBean> myIssueList;
    /**
     * Filled by fetchTempDataFormServer and emptied again on every getTempList call.
     */
    private List<IssueItemBean> tempList;
    /**
     * The one issue loaded by fetchNotificationIssueFormServer; every mutation patches it too when
     * its file id matches, and clearData leaves it in place.
     */
    private IssueItemBean tempIssueItemBean;
    /**
     * Process-wide instance created lazily by getInstance.
     */
    private static DataManager mDataManager;
    private ServerDataManager mServerDataManager;
    private Context mContext;

    /**
     * Source keys for getIssueItemBeanByCategory; only the first five are checked there, so
     * CATEGORY_SOURCE_TEMP_ITEM as the source returns null.
     */
    public static final String CATEGORY_SOURCE_FOLLOW = "CATEGORY_SOURCE_FOLLOW";
    public static final String CATEGORY_SOURCE_HOT = "CATEGORY_SOURCE_HOT";
    public static final String CATEGORY_SOURCE_DISCOVER = "CATEGORY_SOURCE_DISCOVER";
    public static final String CATEGORY_SOURCE_MY_ISSUE = "CATEGORY_SOURCE_MY_ISSUE";
    public static final String CATEGORY_SOURCE_TEMP = "CATEGORY_SOURCE_TEMP";
    public static final String CATEGORY_SOURCE_TEMP_ITEM = "CATEGORY_SOURCE_TEMP_ITEM";

    /**
     * Starts every cache empty so the mutation and lookup loops never meet a null list or map.
     */
    private DataManager(Context context) {
        followList = new ArrayList<>();
        hotList = new ArrayList<>();
        discoverHashMap = new HashMap<>();
        myIssueList = new ArrayList<>();
        tempList = new ArrayList<>();
        mContext = context;
        mServerDataManager = ServerDataManager.getInstance(context);
    }

    /**
     * Double-checked lazy singleton: the inner null check stops two threads that both passed the
     * outer check from each building an instance, and the lock used is the ServerDataManager class
     * object. The Context from the first call is kept for the life of the process; contexts passed
     * on later calls are ignored.
     */
    public static DataManager getInstance(Context context) {
        if (mDataManager == null) {
            synchronized (ServerDataManager.class) {
                if (mDataManager == null) {
                    mDataManager = new DataManager(context);
                }
            }
        }
        return mDataManager;
    }

    /**
     * Empties the lists in place so holders of the same references see them empty, and drops all
     * discover tabs; tempIssueItemBean is not reset.
     */
    public void clearData() {
        followList.clear();
        hotList.clear();
        myIssueList.clear();
        tempList.clear();
        discoverHashMap.clear();
    }

    /**
     * 内存中回复评论的问题更新
     * @param file_id
     * @param file_client_no
     * @param comment_id
     * @param comment_client_no
     * @param replyCommentBean
     */
    public void replyCommentIssue(String file_id, String file_client_no, String comment_id, String comment_client_no, CommentBean replyCommentBean) {
        //follow
        addReplyComment2List(file_id, comment_id, followList, replyCommentBean);
        // The same replyCommentBean object is added under the matching comment in each list where
        // the issue is found.
        addReplyComment2List(file_id, comment_id, hotList, replyCommentBean);
        addReplyComment2List(file_id, comment_id, myIssueList, replyCommentBean);
        addReplyComment2List(file_id, comment_id, tempList, replyCommentBean);
        // Each discover tab list is patched as well, so the reply appears wherever the issue is
        // cached.
        Iterator<HashMap.Entry<String, List<IssueItemBean>>> iter = discoverHashMap.entrySet().iterator();
        while (iter.hasNext()) {
            HashMap.Entry<String, List<IssueItemBean>> entry = iter.next();
            List<IssueItemBean> list = entry.getValue();
            addReplyComment2List(file_id, comment_id, list, replyCommentBean);
        }
        // The separately loaded issue is wrapped in a one-element list so the list helper can be
        // reused; it is only touched when its file id matches.
        if (tempIssueItemBean != null && tempIssueItemBean.getFileId().equals(file_id)) {
            addReplyComment2List(file_id, comment_id, Collections.singletonList(tempIssueItemBean), replyCommentBean);
        }
        // Both client numbers are passed to MessageUtils.sendCNDMessage only after every cache has
        // been updated.
        MessageUtils.sendCNDMessage(file_client_no);
        MessageUtils.sendCNDMessage(comment_client_no);
    }

    /**
     * Finds the first issue with file_id, then the first comment with comment_id, appends the
     * reply under it and raises the issue's commentNums by one, so replies count toward the
     * issue's total comments. If the issue has no comment list or no matching comment, nothing
     * changes.
     */
    private void addReplyComment2List(String file_id, String comment_id, List<IssueItemBean> list, CommentBean replyCommentBean) {
        for (IssueItemBean bean : list) {
            if (bean.getFileId().equals(file_id)) {
                List<CommentBean> commentList = bean.getCommentedList();
                if (commentList != null) {
                    for (CommentBean commentBean : commentList) {
                        if (commentBean.getCommentedId().equals(comment_id)) {
                            List<CommentBean> commentedExtendList = commentBean.getCommentedExtendList();
                            // The reply list is created lazily and stored back on the comment so
                            // later replies append to the same list.
                            if (commentedExtendList == null) {
                                commentedExtendList = new ArrayList<>();
                                commentBean.setCommentedExtendList(commentedExtendList);
                            }
                            commentedExtendList.add(replyCommentBean);
                            // A blank count is read as 0, so "" becomes "1" and "5" becomes "6"; a
                            // non-numeric count makes Integer.parseInt throw
                            // NumberFormatException.
                            int commentNums = TextUtils.isEmpty(bean.getCommentNums()) ? 0 : Integer.parseInt(bean.getCommentNums());
                            bean.setCommentNums(String.valueOf(commentNums + 1));
                            break;
                        }
                    }
                }
                // Only the first issue with this file id in the list is examined; this break also
                // fires when that issue has no comment list.
                break;
            }
        }
    }

    /**
     * 删除回复评论的问题更新
     * @param file_id
     * @param commentedId
     * @param commented_extend_id
     */
    public void unReplyCommentIssue(String file_id, String commentedId, String commented_extend_id) {
        // The server delete is requested before the caches change; the local removal below runs
        // whatever that call does, since it returns nothing to check.
        mServerDataManager.deleteReplyComment(commented_extend_id);
        delReplyCommentFormList(file_id, commentedId, commented_extend_id, followList);
        delReplyCommentFormList(file_id, commentedId, commented_extend_id, hotList);
        delReplyCommentFormList(file_id, commentedId, commented_extend_id, myIssueList);
        delReplyCommentFormList(file_id, commentedId, commented_extend_id, tempList);
        Iterator<HashMap.Entry<String, List<IssueItemBean>>> iter = discoverHashMap.entrySet().iterator();
        while (iter.hasNext()) {
            HashMap.Entry<String, List<IssueItemBean>> entry = iter.next();
            List<IssueItemBean> list = entry.getValue();
            delReplyCommentFormList(file_id, commentedId, commented_extend_id, list);
        }
        if (tempIssueItemBean != null && tempIssueItemBean.getFileId().equals(file_id)) {
            delReplyCommentFormList(file_id, commentedId, commented_extend_id, Collections.singletonList(tempIssueItemBean));
        }

    }

    /**
     * Locates issue, then parent comment, then the reply whose commentedExtendId matches, removes
     * that one reply and lowers the issue's commentNums. If any step finds no match, the count
     * stays as it was.
     */
    private void delReplyCommentFormList(String file_id, String commentedId, String commented_extend_id, List<IssueItemBean> list) {
        for (IssueItemBean bean : list) {
            if (bean.getFileId().equals(file_id)) {
                List<CommentBean> commentList = bean.getCommentedList();
                if (commentList != null) {
                    for (CommentBean commentBean : commentList) {
                        if (commentBean.getCommentedId().equals(commentedId)) {
                            List<CommentBean> replyCommentList = commentBean.getCommentedExtendList();
                            if (replyCommentList != null) {
                                for (int i = 0; i < replyCommentList.size(); i++) {
                                    CommentBean replyCommentBean = replyCommentList.get(i);
                                    if (replyCommentBean.getCommentedExtendId().equals(commented_extend_id)) {
                                        // remove(i) is followed at once by break, so the index
                                        // shift after removal never affects the loop.
                                        replyCommentList.remove(i);
                                        int commentNums = TextUtils.isEmpty(bean.getCommentNums()) ? 0 : Integer.parseInt(bean.getCommentNums());
                                        // The count is clamped at zero: "4" becomes "3", while "0"
                                        // or "" stays "0".
                                        bean.setCommentNums(String.valueOf(commentNums >= 1 ? commentNums - 1 : 0));
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * 删除评论的问题更新
     * @param file_id
     * @param commentedId
     */
    public void unCommentIssue(String file_id, String commentedId) {
        // Asks the server to delete the comment before the in-memory copies are removed.
        mServerDataManager.deleteCommentText(commentedId);
        delCommentFormList(file_id, commentedId, followList);
        delCommentFormList(file_id, commentedId, hotList);
        delCommentFormList(file_id, commentedId, myIssueList);
        delCommentFormList(file_id, commentedId, tempList);
        Iterator<HashMap.Entry<String, List<IssueItemBean>>> iter = discoverHashMap.entrySet().iterator();
        while (iter.hasNext()) {
            HashMap.Entry<String, List<IssueItemBean>> entry = iter.next();
            List<IssueItemBean> list = entry.getValue();
            delCommentFormList(file_id, commentedId, list);
        }
        if (tempIssueItemBean != null && tempIssueItemBean.getFileId().equals(file_id)) {
            // The loaded issue goes straight to delCommentFormItem because its file id was already
            // matched here.
            delCommentFormItem(tempIssueItemBean, commentedId);
        }

    }

    /**
     * Only the first issue with the given file id is changed in each list.
     */
    private void delCommentFormList(String file_id, String commentedId, List<IssueItemBean> list) {
        for (IssueItemBean bean : list) {
            if (bean.getFileId().equals(file_id)) {
                delCommentFormItem(bean, commentedId);
                break;
            }
        }
    }

    /**
     * Removes a top-level comment and takes it and all its replies off commentNums, because
     * addReplyComment2List counted each reply into that total. The count is adjusted before the
     * comment is removed from the list, since the reply count is read from that comment.
     */
    private void delCommentFormItem(IssueItemBean bean, String commentedId) {
        List<CommentBean> commentList = bean.getCommentedList();
        if (commentList != null) {
            for (int i = 0; i < commentList.size(); i++) {
                CommentBean commentBean = commentList.get(i);
                if (commentBean.getCommentedId().equals(commentedId)) {
                    List<CommentBean> commentedExtendList = commentList.get(i).getCommentedExtendList();
                    int commentedExtendNus = 0;
                    if (commentedExtendList != null) {
                        commentedExtendNus = commentedExtendList.size();
                    }
                    int commentNums = TextUtils.isEmpty(bean.getCommentNums()) ? 0 : Integer.parseInt(bean.getCommentNums());
                    // Example: count "10" with 3 replies gives 10 - 3 = 7, then "6" for the
                    // comment itself; count "2" with 3 replies gives -1, which is below 1, so "0".
                    commentNums = commentNums - commentedExtendNus;
                    bean.setCommentNums(String.valueOf(commentNums < 1 ? 0 : commentNums - 1));
                    commentList.remove(i);
                    break;
                }
            }
        }
    }
    /**
     * 内存中为问题添加评论
     * @param file_id
     * @param file_client_no
     * @param commentBean
     */
    public void commentIssue(String file_id, String file_client_no, CommentBean commentBean) {
        //follow
        addComment2List(file_id, followList, commentBean);
        addComment2List(file_id, hotList, commentBean);
        addComment2List(file_id, myIssueList, commentBean);
        addComment2List(file_id, tempList, commentBean);
        // Every discover tab is searched so the new comment shows under each tag holding the
        // issue.
        Iterator<HashMap.Entry<String, List<IssueItemBean>>> iter = discoverHashMap.entrySet().iterator();
        while (iter.hasNext()) {
            HashMap.Entry<String, List<IssueItemBean>> entry = iter.next();
            List<IssueItemBean> list = entry.getValue();
            addComment2List(file_id, list, commentBean);
        }
        if (tempIssueItemBean != null && tempIssueItemBean.getFileId().equals(file_id)) {
            addComment2Item(tempIssueItemBean, commentBean);
        }
        // Only file_client_no is passed to MessageUtils.sendCNDMessage, after all caches are
        // updated.
        MessageUtils.sendCNDMessage(file_client_no);
    }

    private void addComment2List(String file_id, List<IssueItemBean> list, CommentBean commentBean) {
        for (IssueItemBean bean : list) {
            if (bean.getFileId().equals(file_id)) {
                addComment2Item(bean, commentBean);
                break;
            }
        }
    }

    /**
     * Inserts at index 0 so the newest comment comes first, creating and storing the comment list
     * if the issue had none; a blank count becomes "1".
     */
    private void addComment2Item(IssueItemBean bean, CommentBean commentBean) {
        List<CommentBean> commentList = bean.getCommentedList();
        if (commentList == null) {
            commentList = new ArrayList<>();
            bean.setCommentedList(commentList);
        }
        commentList.add(0, commentBean);
        int commentNums = !TextUtils.isEmpty(bean.getCommentNums()) ? Integer.parseInt(bean.getCommentNums()) : 0;
        bean.setCommentNums(String.valueOf(commentNums + 1));
    }

    /**
     * 内存中为问题点赞
     * @param file_id
     * @param toUsername
     */
    public void praiseIssue(String file_id, String toUsername) {
        // The praise request goes to the server first, and the PraiseBean is then read from
        // ServerDataManager and given this file id and the current time. That single object is
        // inserted into every matching cached issue, so a later change to it shows in all of them.
        mServerDataManager.praiseIssue(file_id);
        PraiseBean praiseBean = mServerDataManager.getPraiseBean();
        praiseBean.setFileId(file_id);
        praiseBean.setCreatedDate(ServerDataUtil.getCurrentTime());
        addPraise2List(file_id, followList, praiseBean);
        addPraise2List(file_id, hotList, praiseBean);
        addPraise2List(file_id, myIssueList, praiseBean);
        addPraise2List(file_id, tempList, praiseBean);
        Iterator<HashMap.Entry<String, List<IssueItemBean>>> iter = discoverHashMap.entrySet().iterator();
        while (iter.hasNext()) {
            HashMap.Entry<String, List<IssueItemBean>> entry = iter.next();
            List<IssueItemBean> list = entry.getValue();
            addPraise2List(file_id, list, praiseBean);
        }
        if (tempIssueItemBean != null && tempIssueItemBean.getFileId().equals(file_id)) {
            addPraise2Item(tempIssueItemBean, praiseBean);
        }
        // toUsername is passed to MessageUtils.sendCNDMessage once all caches carry the praise.
        MessageUtils.sendCNDMessage(toUsername);
    }

    /**
     * Stops at the first issue with the file id, so each list gains at most one praise per call.
     */
    private void addPraise2List(String file_id, List<IssueItemBean> list, PraiseBean praiseBean) {
        for (IssueItemBean bean : list) {
            if (bean.getFileId().equals(file_id)) {
                addPraise2Item(bean, praiseBean);
                break;
            }
        }
    }

    /**
     * Puts the praise first in the list, creating the list when absent, and raises praisedNums by
     * one, reading "" as 0.
     */
    private void addPraise2Item(IssueItemBean bean, PraiseBean praiseBean) {
        List<PraiseBean> praiseList = bean.getPraisedList();
        if (praiseList == null) {
            praiseList = new ArrayList<>();
            bean.setPraisedList(praiseList);
        }
        praiseList.add(0, praiseBean);
        int praisedNums = !TextUtils.isEmpty(bean.getPraisedNums()) ? Integer.parseInt(bean.getPraisedNums()) : 0;
        bean.setPraisedNums(String.valueOf(praisedNums + 1));
    }
    /**
     * 内存中为问题取消点赞
     * @param file_id
     */
    public void unPraiseIssue(String file_id) {
        // The server is asked to remove the praise before the current user's entry is dropped from
        // each cached copy.
        mServerDataManager.unPraiseIssue(file_id);
        delPraiseFormList(file_id, followList);
        delPraiseFormList(file_id, hotList);
        delPraiseFormList(file_id, myIssueList);
        delPraiseFormList(file_id, tempList);
        Iterator<HashMap.Entry<String, List<IssueItemBean>>> iter = discoverHashMap.entrySet().iterator();
        while (iter.hasNext()) {
            HashMap.Entry<String, List<IssueItemBean>> entry = iter.next();
            List<IssueItemBean> list = entry.getValue();
            delPraiseFormList(file_id, list);
        }
        if (tempIssueItemBean != null && tempIssueItemBean.getFileId().equals(file_id)) {
            // The current user's client number identifies which praise to remove, since
            // unPraiseIssue receives no praise id.
            String clientNo = mServerDataManager.getUserInfoBean().getClientNo();
            deletePraiseFromItem(tempIssueItemBean, clientNo);
        }
    }

    private void delPraiseFormList(String file_id, List<IssueItemBean> list) {
        // The client number is read from ServerDataManager's user info on each call, so every list
        // is matched against the same current user.
        String clientNo = mServerDataManager.getUserInfoBean().getClientNo();
        for (IssueItemBean bean : list) {
            if (bean.getFileId().equals(file_id)) {
                deletePraiseFromItem(bean, clientNo);
                break;
            }
        }
    }

    /**
     * Lowers praisedNums before searching the list, so the count drops by one even when no praise
     * by clientNo is found; "3" becomes "2" and "0" or "" stays "0".
     */
    private void deletePraiseFromItem(IssueItemBean bean, String clientNo) {
        List<PraiseBean> praiseList = bean.getPraisedList();
        int praisedNums = TextUtils.isEmpty(bean.getPraisedNums()) ? 0 : Integer.parseInt(bean.getPraisedNums());
        bean.setPraisedNums(String.valueOf(praisedNums >= 1 ? praisedNums - 1 : 0));
        if (praiseList != null) {
            for (int i = 0; i < praiseList.size(); i++) {
                PraiseBean praiseBean = praiseList.get(i);
                // Only the first praise by this client is removed, and break ends the loop before
                // the removal shifts the indexes.
                if (praiseBean.getClientNo().equals(clientNo)) {
                    praiseList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Resolves an issue for a screen: sourceCategory picks the cache and, for the discover source,
     * itemCategory picks the tag list. Returns null when sourceCategory or fileID is empty, the
     * source is not one of the five handled keys, or no issue matches.
     */
    public IssueItemBean getIssueItemBeanByCategory(String sourceCategory, String itemCategory, String fileID) {
        IssueItemBean bean = null;
        if (!TextUtils.isEmpty(sourceCategory) && !TextUtils.isEmpty(fileID)) {
            if (sourceCategory.equals(CATEGORY_SOURCE_FOLLOW)) {
                bean = findIssueFromList(followList, fileID);
            } else if (sourceCategory.equals(CATEGORY_SOURCE_HOT)) {
                bean = findIssueFromList(hotList, fileID);
            } else if (sourceCategory.equals(CATEGORY_SOURCE_DISCOVER)) {
                bean = findIssueFromMap(itemCategory, fileID);
            } else if (sourceCategory.equals(CATEGORY_SOURCE_MY_ISSUE)) {
                bean = findIssueFromList(myIssueList, fileID);
            } else if (sourceCategory.equals(CATEGORY_SOURCE_TEMP)) {
                bean = findIssueFromList(tempList, fileID);
            }
        }
        return bean;
    }

    /**
     * Unlike getDiscoverItemDataList, this lookup never creates a tab list; an empty or unknown
     * itemCategory gives null.
     */
    private IssueItemBean findIssueFromMap(String itemCategory, String fileID) {
        IssueItemBean bean = null;
        if (!TextUtils.isEmpty(itemCategory)) {
            List<IssueItemBean> list = discoverHashMap.get(itemCategory);
            if (list != null) {
                bean = findIssueFromList(list, fileID);
            }
        }
        return bean;
    }

    /**
     * Linear scan returning the first issue whose file id equals fileID, or null; every entry's
     * getFileId is dereferenced, so entries need a non-null file id.
     */
    private IssueItemBean findIssueFromList(List<IssueItemBean> list, String fileID) {
        IssueItemBean bean = null;
        for (IssueItemBean issueItemBean : list) {
            if (issueItemBean.getFileId().equals(fileID)) {
                bean = issueItemBean;
                break;
            }
        }

        return bean;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////以下是获取服务器数据的方法////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public List<IssueItemBean> getFollowList() {
        return followList;
    }


    /**
     * All five fetch methods send the same URL name "URL_SEE_HTTP"; which feed comes back depends
     * only on the caller's params. The follow feed empties the list on pull-down refresh even when
     * the page is empty.
     */
    public void fetchFollowDataFormServer(HashMap<String, String> params, final boolean isPullDownRefresh, final CallBack callBack) {
        RequestBean requestBean = new RequestBean();
        requestBean.setUrlName("URL_SEE_HTTP");
        requestBean.setParam(params);
        NetWorkService.getInstance().request(requestBean, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("tjq", TAG + "---fetchFollowDataFormServer---" + "fetchServerData onResponse jsonObject=" + jsonObject.toString());
                String error = jsonObject.optString("error_no");
                // Only error_no "0" is handled; any other value or a missing field ends the
                // response with no CallBack call at all.
                if (!TextUtils.isEmpty(error) && error.equals("0")) {
                    IssueItemList issueItemList = JsonParseUtil.parseJsonToObject(jsonObject, IssueItemList.class);
                    // initQueryTime comes from the first object of the "time" array and stays null
                    // when the array is absent; it is handed to onSucceed.
                    JSONArray jsonArray = jsonObject.optJSONArray("time");
                    String initQueryTime = null;
                    if (jsonArray != null) {
                        JSONObject timeObject = jsonArray.optJSONObject(0);
                        initQueryTime = timeObject.optString("initQueryTime");
                    }

                    // Pull-down refresh clears first and calls onSucceed even when the server sent
                    // no items, so an empty result leaves an empty list.
                    if (isPullDownRefresh) {
                        followList.clear();
                        if (issueItemList.getResultsList() != null) {
                            followList.addAll(issueItemList.getResultsList());
                        }
                        if (callBack != null) {
                            callBack.onSucceed(initQueryTime);
                        }
                    } else {
                        // Load-more appends a non-empty page and reports onSucceed; an empty page
                        // reports noMore, and a null results list reports nothing.
                        if (issueItemList.getResultsList() != null && issueItemList.getResultsList().size() > 0) {
                            followList.addAll(issueItemList.getResultsList());
                            if (callBack != null) {
                                callBack.onSucceed(initQueryTime);
                            }
                        } else if (issueItemList.getResultsList() != null && issueItemList.getResultsList().size() == 0) {
                            if (callBack != null) {
                                callBack.noMore();
                            }
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(Exception e) {
                Log.d("tjq", TAG + "---fetchFollowDataFormServer---" + "fetchServerData onErrorResponse" + e.toString());
                // Transport failures pass the exception's toString text to onFailed.
                if (callBack != null)
                    callBack.onFailed(e.toString());
            }
        });
    }


    public List<IssueItemBean> getHotList() {
        return hotList;
    }

    /**
     * Hot feed: unlike the follow feed, a pull-down refresh with a null or empty page keeps the
     * old list and calls no CallBack method.
     */
    public void fetchHotDataFormServer(HashMap<String, String> params, final boolean isPullDownRefresh, final CallBack callBack) {
        RequestBean requestBean = new RequestBean();
        requestBean.setUrlName("URL_SEE_HTTP");
        requestBean.setParam(params);
        NetWorkService.getInstance().request(requestBean, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("tjq", TAG + "---fetchHotDataFormServer---" + "fetchServerData onResponse jsonObject=" + jsonObject.toString());

                String error = jsonObject.optString("error_no");
                if (!TextUtils.isEmpty(error) && error.equals("0")) {
                    IssueItemList issueItemList = JsonParseUtil.parseJsonToObject(jsonObject, IssueItemList.class);
                    JSONArray jsonArray = jsonObject.optJSONArray("time");
                    String initQueryTime = null;
                    if (jsonArray != null) {
                        JSONObject timeObject = jsonArray.optJSONObject(0);
                        initQueryTime = timeObject.optString("initQueryTime");
                    }
                    if (isPullDownRefresh) {
                        if (issueItemList.getResultsList() != null && issueItemList.getResultsList().size() > 0) {
                            hotList.clear();
                            hotList.addAll(issueItemList.getResultsList());
                            if (callBack != null) {
                                callBack.onSucceed(initQueryTime);
                            }
                        }
                    } else {
                        if (issueItemList.getResultsList() != null && issueItemList.getResultsList().size() > 0) {
                            hotList.addAll(issueItemList.getResultsList());
                            if (callBack != null) {
                                callBack.onSucceed(initQueryTime);
                            }
                        } else if (issueItemList.getResultsList() != null && issueItemList.getResultsList().size() == 0) {
                            if (callBack != null) {
                                callBack.noMore();
                            }
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(Exception e) {
                Log.d("tjq", TAG + "---fetchHotDataFormServer---" + "fetchServerData onErrorResponse" + e.toString());
                if (callBack != null) {
                    callBack.onFailed(e.toString());
                }
            }
        });
    }


    /**
     * Synchronized so two callers cannot each create and store a list for the same tag; a new tag
     * gets an empty list stored in the map, so later fetches and screens share that instance.
     */
    public synchronized List<IssueItemBean> getDiscoverItemDataList(String tagTypeNo) {
        List<IssueItemBean> list = null;
        if (discoverHashMap != null) {
            list = discoverHashMap.get(tagTypeNo);
        }
        if (list == null) {
            list = new ArrayList<>();
            discoverHashMap.put(tagTypeNo, list);
        }
        return list;
    }


    /**
     * tagTypeNo selects which discover list the result lands in; pull-down refresh replaces it
     * only when the page is non-empty, as in the hot feed.
     */
    public void fetchDiscoverItemFormServer(final String tagTypeNo, HashMap<String, String> params, final boolean isPullDownRefresh, final CallBack callBack) {
        RequestBean requestBean = new RequestBean();
        requestBean.setUrlName("URL_SEE_HTTP");
        requestBean.setParam(params);
        NetWorkService.getInstance().request(requestBean, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("tjq", TAG + "---fetchDiscoverItemFormServer---tagTypeNo=" + tagTypeNo + "---fetchServerData onResponse jsonObject=" + jsonObject.toString());

                String error = jsonObject.optString("error_no");
                if (!TextUtils.isEmpty(error) && error.equals("0")) {
                    IssueItemList issueItemList = JsonParseUtil.parseJsonToObject(jsonObject, IssueItemList.class);
                    JSONArray jsonArray = jsonObject.optJSONArray("time");
                    String initQueryTime = null;
                    if (jsonArray != null) {
                        JSONObject timeObject = jsonArray.optJSONObject(0);
                        initQueryTime = timeObject.optString("initQueryTime");
                    }
                    // Fetched through getDiscoverItemDataList so a tab never requested before
                    // still gets a list, and the one a screen holds is the one filled.
                    List<IssueItemBean> list = getDiscoverItemDataList(tagTypeNo);

                    if (isPullDownRefresh) {
                        if (issueItemList.getResultsList() != null && issueItemList.getResultsList().size() > 0) {
                            list.clear();
                            list.addAll(issueItemList.getResultsList());
                            if (callBack != null) {
                                callBack.onSucceed(initQueryTime);
                            }
                        }
                    } else {
                        if (issueItemList.getResultsList() != null && issueItemList.getResultsList().size() > 0) {
                            list.addAll(issueItemList.getResultsList());
                            if (callBack != null) {
                                callBack.onSucceed(initQueryTime);
                            }
                        } else if (issueItemList.getResultsList() != null && issueItemList.getResultsList().size() == 0) {
                            if (callBack != null) {
                                callBack.noMore();
                            }
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(Exception e) {
                Log.d("tjq", TAG + "---fetchDiscoverItemFormServer---tagTypeNo=" + tagTypeNo + "---" + "fetchServerData " + e.toString());
                if (callBack != null) {
                    callBack.onFailed(e.toString());
                }
            }
        });
    }

    public List<IssueItemBean> getMyIssueList() {
        return myIssueList;
    }


    /**
     * My-issue feed, following the same rules as the hot feed: an empty refresh keeps the old list
     * without a callback, and an empty load-more reports noMore.
     */
    public void fetchMyIssueDataFormServer(HashMap<String, String> params, final boolean isPullDownRefresh, final CallBack callBack) {
        RequestBean requestBean = new RequestBean();
        requestBean.setUrlName("URL_SEE_HTTP");
        requestBean.setParam(params);
        NetWorkService.getInstance().request(requestBean, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("tjq", TAG + "---fetchMyIssueDataFormServer---" + "fetchServerData onResponse jsonObject=" + jsonObject.toString());

                String error = jsonObject.optString("error_no");
                if (!TextUtils.isEmpty(error) && error.equals("0")) {
                    IssueItemList issueItemList = JsonParseUtil.parseJsonToObject(jsonObject, IssueItemList.class);
                    JSONArray jsonArray = jsonObject.optJSONArray("time");
                    String initQueryTime = null;
                    if (jsonArray != null) {
                        JSONObject timeObject = jsonArray.optJSONObject(0);
                        initQueryTime = timeObject.optString("initQueryTime");
                    }
                    if (isPullDownRefresh) {
                        if (issueItemList.getResultsList() != null && issueItemList.getResultsList().size() > 0) {
                            myIssueList.clear();
                            myIssueList.addAll(issueItemList.getResultsList());
                            if (callBack != null) {
                                callBack.onSucceed(initQueryTime);
                            }
                        }
                    } else {
                        if (issueItemList.getResultsList() != null && issueItemList.getResultsList().size() > 0) {
                            myIssueList.addAll(issueItemList.getResultsList());
                            if (callBack != null) {
                                callBack.onSucceed(initQueryTime);
                            }
                        } else if (issueItemList.getResultsList() != null && issueItemList.getResultsList().size() == 0) {
                            if (callBack != null) {
                                callBack.noMore();
                            }
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(Exception e) {
                Log.d("tjq", TAG + "---fetchMyIssueDataFormServer---" + "fetchServerData onErrorResponse" + e.toString());
                if (callBack != null) {
                    callBack.onFailed(e.toString());
                }
            }
        });
    }

    /**
     * Every call empties tempList before returning it, so a caller starts from an empty list that
     * fetchTempDataFormServer later fills.
     */
    public List<IssueItemBean> getTempList() {
        tempList.clear();
        return tempList;
    }

    /**
     * Temp feed, handled like the follow feed: pull-down refresh clears the list and reports
     * onSucceed even when the page is empty.
     */
    public void fetchTempDataFormServer(HashMap<String, String> params, final boolean isPullDownRefresh, final CallBack callBack) {
        RequestBean requestBean = new RequestBean();
        requestBean.setUrlName("URL_SEE_HTTP");
        requestBean.setParam(params);
        NetWorkService.getInstance().request(requestBean, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("tjq", TAG + "---fetchTempDataFormServer---" + "fetchServerData onResponse jsonObject=" + jsonObject.toString());

                String error = jsonObject.optString("error_no");
                if (!TextUtils.isEmpty(error) && error.equals("0")) {
                    IssueItemList issueItemList = JsonParseUtil.parseJsonToObject(jsonObject, IssueItemList.class);
                    String initQueryTime = null;
                    JSONArray jsonArray = jsonObject.optJSONArray("time");
                    if (jsonArray != null) {
                        JSONObject timeObject = jsonArray.optJSONObject(0);
                        initQueryTime = timeObject.optString("initQueryTime");
                    }
                    if (isPullDownRefresh) {
                        tempList.clear();
                        if (issueItemList.getResultsList() != null && issueItemList.getResultsList().size() > 0) {
                            tempList.addAll(issueItemList.getResultsList());
                        }
                        if (callBack != null) {
                            callBack.onSucceed(initQueryTime);
                        }
                    } else {
                        if (issueItemList.getResultsList() != null && issueItemList.getResultsList().size() > 0) {
                            tempList.addAll(issueItemList.getResultsList());
                            if (callBack != null) {
                                callBack.onSucceed(initQueryTime);
                            }
                        } else if (issueItemList.getResultsList() != null && issueItemList.getResultsList().size() == 0) {
                            if (callBack != null) {
                                callBack.noMore();
                            }
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(Exception e) {
                Log.d("tjq", TAG + "---fetchTempDataFormServer---" + "fetchServerData onErrorResponse" + e.toString());
                if (callBack != null) {
                    callBack.onFailed(e.toString());
                }
            }
        });
    }


    public IssueItemBean getTempIssueItemBean() {
        return tempIssueItemBean;
    }

    /**
     * Loads one issue with a direct Volley POST instead of NetWorkService and stores it in
     * tempIssueItemBean. Requests already queued under tag are cancelled before the new one is
     * added with that tag.
     */
    public void fetchNotificationIssueFormServer(String url, JSONObject paramObject, String tag, final CallBack callBack) {
        App.getInstance().cancelPendingRequests(tag);
        JsonRequest request = new JsonRequest(url, Request.Method.POST,
                paramObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("tjq", TAG + "---fetchNotificationIssueFormServer---onResponse---jsonObject::" + jsonObject);
                String error = jsonObject.optString("error_no");
                if (!TextUtils.isEmpty(error) && error.equals("0")) {
                    JSONArray jsonArray = jsonObject.optJSONArray("results");
                    // Only the first element of "results" is used; a missing array there would
                    // make optJSONObject throw NullPointerException.
                    JSONObject resultObject = jsonArray.optJSONObject(0);
                    if (resultObject != null) {
                        IssueItemBean issueItemBean = JsonParseUtil.parseJsonToObject(resultObject, IssueItemBean.class);
                        if (issueItemBean != null) {
                            tempIssueItemBean = issueItemBean;
                        }
                    }
                    // onSucceed("") fires even when no issue was parsed, and tempIssueItemBean
                    // then keeps whatever issue it held before.
                    if (callBack != null) {
                        callBack.onSucceed("");
                    }
                } else {
                    // A non-zero error_no passes the server's error_info text to onFailed.
                    String error_info = jsonObject.optString("error_info");
                    if (callBack != null) {
                        callBack.onFailed(error_info);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (callBack != null) {
                    // Every Volley error is reported with the same fixed message rather than the
                    // error's details.
                    callBack.onFailed("网络异常");
                }
            }
        });
        // Volley's DefaultRetryPolicy with a 15000 ms timeout, 1 retry and backoff multiplier 1,
        // so the retry also waits 15000 ms before failing.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1));
        App.getInstance().addToRequestQueue(request, tag);
    }


    /**
     * Results of the fetch methods: onSucceed carries initQueryTime (null when the response had no
     * "time", "" from the notification fetch), onFailed carries an error text, and noMore signals
     * an empty load-more page.
     */
    public interface CallBack {
        void onSucceed(String initQueryTime);

        void onFailed(String errorInfo);

        void noMore();
    }
}
