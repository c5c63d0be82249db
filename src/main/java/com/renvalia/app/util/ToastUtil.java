/*
 * Shows toasts through one shared Toast, built from the application context on first call and then
 * reused by updating its text, so its duration is fixed by whichever method created it.
 */
package com.renvalia.app.util;

import android.widget.Toast;

import com.renvalia.app.base.BaseApplication;

/**
 * toast提示语
 */
public final class ToastUtil {

	private static Toast toast;

	public static void makeText(String text) {
		if (toast == null) {
			toast = Toast.makeText(BaseApplication.getMSApp().getContext(), ""
					+ text, Toast.LENGTH_SHORT);
		} else {
			// Concatenating with "" turns a null text into the string "null".
			toast.setText("" + text);
		}
		toast.show();
	}

	public static void makeText(int resId) {
		if (toast == null) {
			toast = Toast.makeText(BaseApplication.getMSApp().getContext(),
					resId, Toast.LENGTH_SHORT);
		} else {
			toast.setText(resId);
		}
		toast.show();
	}

	public static void makeTextLong(String text) {
		if (toast == null) {
			toast = Toast.makeText(BaseApplication.getMSApp().getContext(),
					text, Toast.LENGTH_LONG);
		} else {
			toast.setText(text);
		}
		toast.show();
	}

	/**
	 * 释放Toast引用
	 */
	public static void destory() {
		// With the reference dropped, the next call creates a fresh toast with that call's
		// duration.
		toast = null;
	}
}
