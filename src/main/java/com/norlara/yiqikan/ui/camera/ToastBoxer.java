/*
 * Holds one Toast in a public field, null until a caller assigns it.
 */
package com.norlara.yiqikan.ui.camera;

import android.widget.Toast;

public class ToastBoxer {
	public Toast toast = null;
}
