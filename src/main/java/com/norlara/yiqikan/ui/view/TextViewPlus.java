package com.norlara.yiqikan.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView with an icon beside its text.
 */
public class TextViewPlus extends TextView {

	public TextViewPlus(Context context) {
		super(context);
	}

	public TextViewPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Puts the drawable on one side of the text: 0 left, 1 top, 2 right, 3 bottom.
	 */
	public void setImage(int drawableRes, int where) {
		Drawable drawable = getResources().getDrawable(drawableRes);
		Drawable[] drawables = new Drawable[4];
		drawables[where] = drawable;
		setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
	}
}
