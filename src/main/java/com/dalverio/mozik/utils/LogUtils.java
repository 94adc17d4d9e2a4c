/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.dalverio.mozik.utils;

import android.util.Log;

public class LogUtils {

	private static final String TAG = "mozik";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
