/*
 * Stand-in for the WeChat SDK: an image to share. The share goes nowhere (no WeChat client on this
 * device), so the bitmap is not kept.
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public WXImageObject(Bitmap bitmap) {
    }
}
