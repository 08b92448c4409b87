/*
 * Stand-in for the Umeng share SDK: an image to share, from a bitmap or a drawable resource. The
 * share never happens (no client app on this device), so the image is not kept.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    public UMImage(Context context, Bitmap bitmap) {
    }

    public UMImage(Context context, int resourceId) {
    }
}
