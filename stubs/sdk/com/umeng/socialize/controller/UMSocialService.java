/*
 * Stand-in for the Umeng share SDK: holds the share content it is given; a share never happens,
 * since no client app of any platform is installed on this device: postShare's listener hears
 * onStart, then onComplete with NO_CLIENT (not 200).
 */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {

    /** the status of a share that did not happen: no client app of the platform on this device */
    public static final int NO_CLIENT = 404;

    private final SocializeEntity entity = new SocializeEntity();
    private final SocializeConfig config = new SocializeConfig();
    private final Map<SHARE_MEDIA, BaseShareContent> shareMedia = new HashMap<SHARE_MEDIA, BaseShareContent>();

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return config;
    }

    /**
     * Keeps the content for its platform.
     */
    public void setShareMedia(BaseShareContent content) {
        shareMedia.put(content.getPlatform(), content);
    }

    public BaseShareContent getShareMedia(SHARE_MEDIA platform) {
        return shareMedia.get(platform);
    }

    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        listener.onComplete(platform, NO_CLIENT, entity);
    }
}
