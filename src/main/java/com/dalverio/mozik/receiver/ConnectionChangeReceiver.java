package com.dalverio.mozik.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dalverio.mozik.base.BaseActivity;

/**
 * 网络变化：通知注册它的界面重新检查网络
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
	private final BaseActivity activity;

	public ConnectionChangeReceiver(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			activity.baseHandler.sendEmptyMessage(BaseActivity.NETCHANGE);
		}
	}
}
