/*
 * Stand-in for the Weibo SDK: the image of a Weibo share. The share goes nowhere (no Weibo client
 * on this device), so the bitmap is not kept.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

    public void setImageObject(Bitmap bitmap) {
    }
}
