package com.norlara.yiqikan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class BitmapUtil {

	/**
	 * The bitmap as PNG bytes; recycles it when asked.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	/**
	 * A blurred copy: three rounds of a box blur of the given radius, along the rows and then the
	 * columns.
	 */
	public static Bitmap fastblur(Bitmap sentBitmap, int radius) {
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		int[] turned = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int round = 0; round < 3; round++) {
			blurRows(pixels, turned, w, h, radius);
			blurRows(turned, pixels, h, w, radius);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Blurs each row of src (w by h) with a running sum and writes it turned into dst (h by w), so
	 * that a second call blurs the columns and turns the picture back.
	 */
	private static void blurRows(int[] src, int[] dst, int w, int h, int radius) {
		int div = 2 * radius + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int[] sum = new int[4];
			for (int i = -radius; i <= radius; i++) {
				add(sum, src[row + Math.min(Math.max(i, 0), w - 1)], 1);
			}
			for (int x = 0; x < w; x++) {
				dst[x * h + y] = (sum[0] / div) << 24 | (sum[1] / div) << 16 | (sum[2] / div) << 8 | sum[3] / div;
				add(sum, src[row + Math.min(x + radius + 1, w - 1)], 1);
				add(sum, src[row + Math.max(x - radius, 0)], -1);
			}
		}
	}

	private static void add(int[] sum, int color, int sign) {
		sum[0] += sign * (color >>> 24);
		sum[1] += sign * (color >> 16 & 0xff);
		sum[2] += sign * (color >> 8 & 0xff);
		sum[3] += sign * (color & 0xff);
	}

	/**
	 * A blurred copy for the profile headers (radius in pixels).
	 */
	public static Bitmap blurBitmap(Bitmap bitmap, Context context, float radius) {
		return fastblur(bitmap, (int) radius);
	}

	/**
	 * The picture under a dark veil, so that the white text laid over it stays readable.
	 */
	public static Bitmap toConformBitmap(Bitmap background) {
		Bitmap bitmap = background.copy(Bitmap.Config.ARGB_8888, true);
		new Canvas(bitmap).drawColor(0x40000000);
		return bitmap;
	}

	/**
	 * A picture file decoded at the smallest power-of-two scale that still covers width by height.
	 */
	public static Bitmap getBitmapFromFile(File file, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
