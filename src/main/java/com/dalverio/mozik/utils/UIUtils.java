/*
 * Shows short toasts on the main thread from any thread, cancelling the previous toast so only the
 * latest stays on screen.
 */
package com.dalverio.mozik.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dalverio.mozik.common.MozikApplication;

public class UIUtils {

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static Toast toast;

	/**
	 * 在主线程显示提示，新的提示替换正在显示的一条
	 */
	public static void showOnceToast(final String text) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// toast is read and written only inside posted runnables, so it is only touched on
				// the main thread.
				if (toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(MozikApplication.getInstance(), text, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}
}
