package com.dalverio.mozik.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalverio.mozik.common.MozikApplication;

/**
 * Where a tap on the notification lands: with no screen of the app open it starts MainActivity,
 * otherwise finishing brings back the screen that was on top.
 */
public class NullActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!MozikApplication.hasActivities()) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		finish();
	}
}
