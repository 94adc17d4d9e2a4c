package com.dalverio.mozik.common;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.dalverio.mozik.bean.Music;
import com.dalverio.mozik.bean.MusicUtils;
import com.dalverio.mozik.dao.MusicDao;
import com.dalverio.mozik.service.MusicService;
import com.dalverio.mozik.utils.FileUtils;
import com.dalverio.mozik.utils.NotificationUtil;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 应用：绑定播放服务，记录打开的界面，定时关闭，下载收藏歌曲，分享。
 */
public class MozikApplication extends Application {
	public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";

	private static MozikApplication instance;
	private static MusicService musicService;
	public static IWXAPI WXapi;
	public static BaseResp baseResp;
	public IWeiboShareAPI mWeiboShareAPI;
	/** 网络是否可用，由 BaseActivity 更新 */
	public boolean networkAvaible = false;

	private static final List<Activity> activities = new ArrayList<Activity>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** 保护下载队列 MusicService.downloadingMusicList */
	private final Object downloadLock = new Object();
	/** 定时关闭的结束时间，0 表示未计时 */
	private long countDownEnd = 0;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (service instanceof MusicService.MusicBinder) {
				musicService = ((MusicService.MusicBinder) service).getService();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			musicService = null;
		}
	};

	private final Runnable countDownFinish = new Runnable() {
		@Override
		public void run() {
			countDownEnd = 0;
			if (musicService != null) {
				musicService.pause();
				sendBroadcast(new Intent(Action.ACTION_PLAY));
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		WXapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
		WXapi.registerApp(WX_APP_ID);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, WEIBO_APP_KEY);
		mWeiboShareAPI.registerApp();
		bindService(new Intent(this, MusicService.class), connection, Context.BIND_AUTO_CREATE);
	}

	public static MozikApplication getInstance() {
		return instance;
	}

	public static MusicService getMusicService() {
		return musicService;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public static boolean hasActivities() {
		return !activities.isEmpty();
	}

	/**
	 * 关闭所有界面并停止播放及其通知；exit 为 true 时同时结束进程
	 */
	public static void finishProcess(boolean exit) {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
		instance.stopCountdown();
		if (musicService != null) {
			musicService.stop();
			NotificationUtil.stopNotification();
		}
		if (exit) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * 定时关闭：seconds 秒后暂停播放
	 */
	public void startCountdown(int seconds) {
		stopCountdown();
		countDownEnd = SystemClock.elapsedRealtime() + seconds * 1000L;
		mainHandler.postDelayed(countDownFinish, seconds * 1000L);
	}

	public void stopCountdown() {
		mainHandler.removeCallbacks(countDownFinish);
		countDownEnd = 0;
	}

	public boolean getCountDownState() {
		return countDownEnd != 0;
	}

	/**
	 * 剩余秒数
	 */
	public int getCountDownTime() {
		if (countDownEnd == 0) {
			return 0;
		}
		return (int) Math.max(0, (countDownEnd - SystemClock.elapsedRealtime() + 999) / 1000);
	}

	/**
	 * 下载收藏的歌曲（download == 2），一次一首，在后台线程；music 为 null 时继续数据库中未完成的下载
	 */
	public void downLoadMusic(Music music) {
		List<Music> wanted = music != null ? Collections.singletonList(music)
				: MusicDao.getInstance(this).selectMusicForDownLoading();
		if (wanted == null || musicService == null) {
			return;
		}
		synchronized (downloadLock) {
			if (MusicService.downloadingMusicList == null) {
				MusicService.downloadingMusicList = new ArrayList<Music>();
			}
			for (Music m : wanted) {
				if (m.download == 2 && !isQueued(m.id)) {
					MusicService.downloadingMusicList.add(m);
				}
			}
			if (musicService.threadDownload == null && !MusicService.downloadingMusicList.isEmpty()) {
				musicService.threadDownload = new Thread(new Runnable() {
					@Override
					public void run() {
						Music next;
						while ((next = nextDownload()) != null) {
							download(next);
						}
					}
				});
				musicService.threadDownload.start();
			}
		}
	}

	private boolean isQueued(String id) {
		if (MusicService.downloadingMusic != null && MusicService.downloadingMusic.id.equals(id)) {
			return true;
		}
		for (Music m : MusicService.downloadingMusicList) {
			if (m.id.equals(id)) {
				return true;
			}
		}
		return false;
	}

	private Music nextDownload() {
		synchronized (downloadLock) {
			if (MusicService.downloadingMusicList.isEmpty()) {
				MusicService.downloadingMusic = null;
				musicService.threadDownload = null;
				return null;
			}
			MusicService.downloadingMusic = MusicService.downloadingMusicList.remove(0);
			return MusicService.downloadingMusic;
		}
	}

	private void download(Music music) {
		String path = MusicUtils.getCacheMusicPath(music.url);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(music.url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK
					|| !FileUtils.writeFile(conn.getInputStream(), path, true)) {
				Log.i("dd", "download failed: " + music.url);
				return;
			}
		} catch (IOException e) {
			Log.i("dd", "download failed: " + e);
			return;
		}
		MusicDao dao = MusicDao.getInstance(this);
		if (dao.selectMusic(music.id) == null) {
			// 下载期间已被删除
			new File(path).delete();
			return;
		}
		music.download = 1;
		music.location = path;
		dao.updateMusic(music);
		sendBroadcast(new Intent("downloading"));
	}

	/**
	 * 分享歌曲：0 微信好友，1 朋友圈，2 微博
	 */
	public void share(int type, Music music, Activity activity) {
		if (music == null) {
			return;
		}
		if (type == 2) {
			TextObject text = new TextObject();
			text.text = music.song_name + " - " + music.singer_name + " " + music.url;
			WeiboMultiMessage message = new WeiboMultiMessage();
			message.textObject = text;
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = message;
			mWeiboShareAPI.sendRequest(activity, request);
		} else {
			WXMusicObject musicObject = new WXMusicObject();
			musicObject.musicUrl = music.url;
			WXMediaMessage message = new WXMediaMessage(musicObject);
			message.title = music.song_name;
			message.description = music.singer_name;
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = "music" + System.currentTimeMillis();
			req.message = message;
			req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
			WXapi.sendReq(req);
		}
	}
}
