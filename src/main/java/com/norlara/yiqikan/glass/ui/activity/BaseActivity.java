/*
 * Abstract base activity that wires up social sharing through the UMeng SDK. onCreate stores the
 * activity as mContext and then registers the QZone and WeChat handlers, which need that context.
 * setShareImageContent later loads an image file and gives the same picture to QZone, WeChat,
 * WeChat Moments and Sina Weibo content on the shared mController. Subclasses also get an
 * ImageLoader instance.
 */
package com.norlara.yiqikan.glass.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public abstract class BaseActivity extends Activity {
	protected Context mContext;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before configPlatforms, whose handlers are built from mContext and would
		// otherwise receive null.
		mContext = this;
		 configPlatforms();
	}

	private void configPlatforms() {
		// 添加QQ、QZone平台
		addQQQZonePlatform();

		// 添加微信、微信朋友圈平台
		addWXPlatform();
	}

	private void addQQQZonePlatform() {
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		// The cast is valid because mContext is this activity.
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler((Activity) mContext,
				appId, appKey);
		qZoneSsoHandler.addToSocialSDK();

	}

	private void addWXPlatform() {
		// 支持微信及微信朋友圈
		String appId = "YOUR_WEIXIN_APP_ID";
		UMWXHandler wxHandler = new UMWXHandler(mContext,appId);
		wxHandler.addToSocialSDK();
		
		// A second handler with the same app id, switched to the Moments circle, so both WeChat
		// targets are registered.
		UMWXHandler wxCircleHandler = new UMWXHandler(mContext,appId);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}
	
	public void setShareImageContent(String imagepath) {
		
		// decodeFile returns null when the path is missing or is not a decodable image.
		Bitmap bitmap = BitmapFactory.decodeFile(imagepath);
		UMImage urlImage = new UMImage(mContext, bitmap);

		// Sina Weibo sign-in goes through a SinaSsoHandler set on the controller's config at share
		// time, not in configPlatforms.
		mController.getConfig().setSsoHandler(new SinaSsoHandler());

		QZoneShareContent qzone = new QZoneShareContent();
		// 设置分享内容
		qzone.setShareContent("share test");
		// 设置标题和分享图片
		qzone.setTitle("QZone title");
		qzone.setShareMedia(urlImage);
		// Each platform gets its own content object, while the one UMImage is shared by all four.
		mController.setShareMedia(qzone);

	    // 微信设置分享
	     WeiXinShareContent weixinContent = new WeiXinShareContent();
	     weixinContent.setTitle("微信");
	     weixinContent.setShareMedia(urlImage);
	     mController.setShareMedia(weixinContent);
	     
	    //微信朋友圈的设置
	     CircleShareContent circleMedia = new CircleShareContent();
	     //设置朋友圈title
	     circleMedia.setTitle("朋友圈");
	     circleMedia.setShareMedia(urlImage);
	     mController.setShareMedia(circleMedia);
	     
	    //新浪微博的设置
	     SinaShareContent sinaContent = new SinaShareContent();
	     sinaContent.setShareImage(urlImage);
	     mController.setShareMedia(sinaContent);
	    
	}
}
