/*
 * Stand-in for the Umeng share SDK: what is shared to one platform (title, text, image, link). The
 * share never happens (no client app on this device); only the link is kept, to be read back.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent {

    private String targetUrl;

    public abstract SHARE_MEDIA getPlatform();

    public void setTitle(String title) {
    }

    public void setShareContent(String shareContent) {
    }

    public void setShareImage(UMImage shareImage) {
    }

    public void setShareMedia(UMImage shareImage) {
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
