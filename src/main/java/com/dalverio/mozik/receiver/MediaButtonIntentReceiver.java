package com.dalverio.mozik.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.dalverio.mozik.service.MusicService;

/**
 * 耳机与媒体按键：转为 MusicService 的播放命令
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			return;
		}
		KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
			return;
		}
		String command;
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				command = MusicService.CMDTOGGLEPAUSE;
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				command = MusicService.CMDNEXT;
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				command = MusicService.CMDPREVIOUS;
				break;
			default:
				return;
		}
		context.sendBroadcast(new Intent(MusicService.SERVICECMD).putExtra(MusicService.CMDNAME, command));
	}
}
