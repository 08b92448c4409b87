package com.norlara.yiqikan.ui.view.photoview;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Watches the taps on an ImageView: a tap on the drawn picture clicks the view, and a click (that
 * tap, or one from the keyboard or accessibility, taken as the picture's centre) is reported to the
 * OnPhotoTapListener with where it fell, as fractions (0 to 1) of the picture's width and height.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private final ImageView mImageView;
    private final android.view.GestureDetector mTapDetector;
    private OnPhotoTapListener mPhotoTapListener;
    private float mTapX = 0.5f, mTapY = 0.5f;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        mTapDetector = new android.view.GestureDetector(imageView.getContext(),
                new android.view.GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        RectF rect = getDisplayRect();
                        if (rect != null && rect.contains(e.getX(), e.getY())) {
                            mTapX = (e.getX() - rect.left) / rect.width();
                            mTapY = (e.getY() - rect.top) / rect.height();
                            return mImageView.performClick();
                        }
                        return false;
                    }
                });
        imageView.setOnTouchListener(this);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPhotoTapListener != null) {
                    mPhotoTapListener.onPhotoTap(mImageView, mTapX, mTapY);
                }
                mTapX = mTapY = 0.5f;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        return mTapDetector.onTouchEvent(ev);
    }

    /** Where the picture is drawn inside the view, or null without a picture. */
    private RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mImageView.getImageMatrix().mapRect(rect);
        rect.offset(mImageView.getPaddingLeft(), mImageView.getPaddingTop());
        return rect;
    }
}
