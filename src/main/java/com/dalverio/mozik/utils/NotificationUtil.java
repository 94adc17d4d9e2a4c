/*
 * Shows the player's ongoing status-bar notification and ties it to MusicService as a foreground
 * service. startNotification first calls stopNotification, then takes a partial wake lock. It
 * builds a custom RemoteViews layout from the song, the service's play state and whether MusicDao
 * holds the song, and wires each button to a MusicService broadcast action. The notification,
 * power manager and wake lock are static fields shared by both methods, so each call replaces the
 * previous notification and lock. stopNotification leaves foreground mode but keeps the
 * notification on screen, and it releases the lock.
 */
package com.dalverio.mozik.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v7.app.NotificationCompat;
import android.widget.RemoteViews;

import com.dalverio.mozik.R;
import com.dalverio.mozik.bean.Music;
import com.dalverio.mozik.common.MozikApplication;
import com.dalverio.mozik.dao.MusicDao;
import com.dalverio.mozik.service.MusicService;
import com.dalverio.mozik.ui.NullActivity;

public class NotificationUtil {
	private static Notification notification;
	/**
	 * The same id is passed to startForeground every time, so a new notification replaces the
	 * shown one instead of adding a second.
	 */
	private static final int NOTIFICATION_ID_MUSIC = 13; // notificationId
	private static PowerManager powerManager;
	private static PowerManager.WakeLock wakeLock;  
	
	/**
	 * 显示notification
	 * @param context
	 * @param music 
	 */
	public static void startNotification(Context context, Music music) {
		// Called first so a lock still held from an earlier call is released before the field is
		// overwritten with a new lock.
		stopNotification();
		// 电源管理器  
        if (powerManager == null){
        	powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE); // 电源管理器  
        }
        // 创建电源锁  
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getClass().getCanonicalName()); 
        wakeLock.acquire();
        
		notification = new NotificationCompat.Builder(MozikApplication.getInstance()).setContentTitle("MOZIK")
				.setSmallIcon(R.drawable.status_bar_img).setTicker("MOZIK").build();
		RemoteViews contentView = new RemoteViews(MozikApplication.getInstance().getApplicationContext()
				.getPackageName(), R.layout.item_statusbar);
		notification.contentView = contentView;
		notification.icon = R.drawable.ic_launcher;
		notification.when = System.currentTimeMillis();
		notification.flags = Notification.FLAG_ONGOING_EVENT;

		// The pause slot shows status_bar_pause_img while the service is in PAUSE and
		// status_bar_play_img in every other state.
		if (MozikApplication.getMusicService().getState() == MusicService.State.PAUSE) {
			notification.contentView.setImageViewResource(R.id.status_pause, R.drawable.status_bar_pause_img);
		} else {
			notification.contentView.setImageViewResource(R.id.status_pause, R.drawable.status_bar_play_img);
		}
		
		// The love button looks pressed only when MusicDao finds a row for music.id; a null lookup
		// means the song is not stored.
		if(MusicDao.getInstance(MozikApplication.getInstance()).selectMusic(music.id) == null){
			notification.contentView.setImageViewResource(R.id.status_love, R.drawable.status_bar_love_normal);
		}else{
			notification.contentView.setImageViewResource(R.id.status_love, R.drawable.status_bar_love_pressed);
		}
		
		notification.contentView.setTextViewText(R.id.status_bar_songname, music.song_name);
		notification.contentView.setTextViewText(R.id.status_bar_singername, music.singer_name);

		Intent intent = new Intent(MusicService.TOGGLEPAUSE_ACTION);
		// All five buttons share request code 1, but PendingIntents with different actions are
		// distinct, so each button sends its own broadcast.
		PendingIntent pIntent = PendingIntent.getBroadcast(MozikApplication.getInstance(), 1, intent, 0);
		contentView.setOnClickPendingIntent(R.id.status_pause, pIntent);
		
		intent = new Intent(MusicService.NEXT_ACTION);
		pIntent = PendingIntent.getBroadcast(MozikApplication.getInstance(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(R.id.status_next, pIntent);

		intent = new Intent(MusicService.PREVIOUS_ACTION);
		pIntent = PendingIntent.getBroadcast(MozikApplication.getInstance(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(R.id.status_before, pIntent);
		
		intent = new Intent(MusicService.LOVE_ACTION);
		pIntent = PendingIntent.getBroadcast(MozikApplication.getInstance(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(R.id.status_love, pIntent);
		
		intent = new Intent(MusicService.KILL_PROCESS_ACTION);
		pIntent = PendingIntent.getBroadcast(MozikApplication.getInstance(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(R.id.status_bar_kill, pIntent);

		// Tapping the notification body, not a button, starts NullActivity under request code 0.
		Intent intentNull = new Intent();
		intentNull.setClass(MozikApplication.getInstance(), NullActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(MozikApplication.getInstance(), 0,
				intentNull, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;

		// A failure in startForeground is only printed, so the method still returns normally.
		try {
			MozikApplication.getMusicService().startForeground(NOTIFICATION_ID_MUSIC, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 停止显示notification
	 */
	public static void stopNotification() {
		try {
			// false keeps the current notification visible while the service drops foreground
			// status.
			MozikApplication.getMusicService().stopForeground(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 取消电源锁  
		if (wakeLock != null && wakeLock.isHeld()) {  
			wakeLock.release();
			wakeLock = null;
		}
	}
	
	
}
