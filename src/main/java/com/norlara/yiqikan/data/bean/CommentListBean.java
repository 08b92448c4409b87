/*
 * Wraps the "results" array as a list of CommentBean; an absent key leaves it null, and an empty
 * array yields an empty list.
 */
package com.norlara.yiqikan.data.bean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class CommentListBean {
    @JsonProperty("results")
    private List<CommentBean> commentBeanList;

    public void setCommentBeanList(List<CommentBean> commentBeanList) {
        this.commentBeanList = commentBeanList;
    }

    public List<CommentBean> getCommentBeanList() {
        return commentBeanList;
    }
}
