package com.norlara.yiqikan.glass.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * Puts one picture into the share service's contents for QZone, WeChat, WeChat Moments and Sina,
 * as GlassPhotoViewerActivity does; ShareDialog then offers the platforms.
 */
public class ShareUtils {
	private UMSocialService mController;

	public ShareUtils(Context context, UMSocialService controller) {
		mController = controller;
	}

	public void setShareImageContent(Context context, Bitmap bitmap) {
		UMImage urlImage = new UMImage(context, bitmap);
		mController.getConfig().setSsoHandler(new SinaSsoHandler());

		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setTitle("一起看app下载地址");
		qzone.setShareContent("一起看app下载地址:http://www.share-app.example/share.html");
		qzone.setShareImage(urlImage);
		qzone.setTargetUrl("http://www.share-app.example/share.html");
		mController.setShareMedia(qzone);

		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareMedia(urlImage);
		mController.setShareMedia(weixinContent);

		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareMedia(urlImage);
		mController.setShareMedia(circleMedia);

		SinaShareContent sinaContent = new SinaShareContent();
		sinaContent.setShareImage(urlImage);
		sinaContent.setTargetUrl("http://www.share-app.example/share.html");
		mController.setShareMedia(sinaContent);
	}
}
