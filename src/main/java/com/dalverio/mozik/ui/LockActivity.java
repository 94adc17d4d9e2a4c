/*
 * Shows a lock-screen player above the keyguard with the current time and date, the track held by
 * the application's shared MusicService, and an optional saved background image. onCreate sets the
 * window flags, inflates the layout, and then calls initView before initData. That order matters
 * because initData writes into the views that initView binds. The previous, next, play and
 * favorite buttons call the service and then refresh the shown track info. A left-edge swipe or
 * the back key closes the activity.
 */
package com.dalverio.mozik.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalverio.mozik.R;
import com.dalverio.mozik.bean.Music;
import com.dalverio.mozik.common.MozikApplication;
import com.dalverio.mozik.dao.MusicDao;
import com.dalverio.mozik.service.MusicService;
import com.dalverio.mozik.service.MusicService.State;
import com.dalverio.mozik.utils.CompressPicUtils;
import com.dalverio.mozik.utils.NotificationUtil;
import com.dalverio.mozik.utils.SpUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.TimeZone;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 手机锁屏显示
 */
public class LockActivity extends SwipeBackActivity {
	/**
	 * Snapshot of the service's current track, refreshed by getCurrentMusicInfo; while it is null
	 * the labels are left unchanged and the favorite button does nothing.
	 */
	private Music mMusic;
	private TextView time1, time2;
	private TextView songName, singerName;
	private ImageView bg_img;
	private ImageButton loveImage, playImage, nextSong, lastSong;
	private static final String TAG = "dd";
	private boolean lockOrNot = false;
	private ImageButton scorll;
	private AnimationDrawable animationDrawable;
	/**
	 * Set in getCurrentMusicInfo during onCreate; every button handler depends on it being
	 * assigned by then.
	 */
	private MusicService mMusicService;
	private SwipeBackLayout mSwipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//锁屏时显示，并解键盘锁
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.activity_lock);
		initView();
		initData();
		lockOrNot = false;
		mSwipeBackLayout = getSwipeBackLayout();
		// Only a drag from the left edge starts the swipe-back gesture.
		mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		mSwipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {
			
			@Override
			public void onScrollStateChange(int state, float scrollPercent) {
				// Finishes as soon as the layout reports it is settling after a drag, without
				// waiting for the slide to complete.
				if(state == SwipeBackLayout.STATE_SETTLING){
					finish();
				}
				
			}
			
			@Override
			public void onEdgeTouch(int edgeFlag) {
				
			}
			
			@Override
			public void onScrollOverThreshold() {
			
				
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")

	protected void initView() {
		//获取界面组件实例
		time1 = (TextView) findViewById(R.id.lock_time_01);
		time2 = (TextView) findViewById(R.id.lock_time_02);
		songName = (TextView) findViewById(R.id.lock_song_01);
		singerName = (TextView) findViewById(R.id.lock_song_02);
		bg_img = (ImageView) findViewById(R.id.lock_bg_img);

		loveImage = (ImageButton) findViewById(R.id.lock_love);
		playImage = (ImageButton) findViewById(R.id.lock_pause);
		scorll = (ImageButton) findViewById(R.id.lock_scroll);
		// The animation resource is set first so that the cast of getDrawable to AnimationDrawable
		// holds and start can run.
		scorll.setImageResource(R.drawable.animation_lock);
		animationDrawable = (AnimationDrawable) scorll.getDrawable();
		animationDrawable.start();
		nextSong = (ImageButton) findViewById(R.id.lock_next);
		lastSong = (ImageButton) findViewById(R.id.lock_before);
		
		//添加按钮监听器
		nextSong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playNextSong();
			}
		});

		lastSong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playLastSong();
			}
		});

		playImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pauseCurrentSong();
			}
		});

		loveImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loveCurrentSong();
			}

		});

		songName.setFocusable(true);
		songName.requestFocus();
	}

	protected void initData() {
		getSystemTime();		//获取当前系统时间，并设置显示
		getCurrentMusicInfo();	//获取当前播放音乐的相关信息
		
		//如果设置背景图片，则绘制
		int background_id = (Integer) SpUtils.getParam(LockActivity.this, "homebackground", 0);
		if (background_id != 0) {
			String path = SpUtils.getParam(LockActivity.this, "homebackgroundimage", "").toString();
			if (!TextUtils.isEmpty(path)) {
				Bitmap bitmap = CompressPicUtils.compressImageMeasure(path);
				bg_img.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * 获取当前系统的时间，并显示时间
	 */
	public void getSystemTime() {
		final Calendar c = Calendar.getInstance();
		// The clock follows the device's own time zone.
		c.setTimeZone(TimeZone.getDefault());
		c.get(Calendar.YEAR);
		// Calendar months are zero-based, so April reads 3 and becomes 4.
		int mMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份
		int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		int mHour = c.get(Calendar.HOUR_OF_DAY);//获取当前的小时数
		int mMinute = c.get(Calendar.MINUTE);//获取当前的分钟数
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; the string form is matched below
		// to a Chinese weekday character, so 1 becomes "天", giving "星期天".
		String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));//获取当前星期
		
		if ("1".equals(mWay)) {
			mWay = "天";
		} else if ("2".equals(mWay)) {
			mWay = "一";
		} else if ("3".equals(mWay)) {
			mWay = "二";
		} else if ("4".equals(mWay)) {
			mWay = "三";
		} else if ("5".equals(mWay)) {
			mWay = "四";
		} else if ("6".equals(mWay)) {
			mWay = "五";
		} else if ("7".equals(mWay)) {
			mWay = "六";
		}
		
		// Only the minute is padded: hour 7 and minute 5 print "7:05", while the hour is printed
		// as is.
		if (mMinute <= 9) {
			time1.setText(mHour + ":0" + mMinute);
		} else {
			time1.setText(mHour + ":" + mMinute);
		}
		// For example, April 12 on a Wednesday (DAY_OF_WEEK 4) gives "4月12日  星期三".
		time2.setText(mMonth + "月" + mDay + "日" + "  星期" + mWay);	//4月12日
	}

	/*获取当前播放的歌曲信息 */
	public void getCurrentMusicInfo() {
		mMusicService = MozikApplication.getInstance().getMusicService();
		mMusic = mMusicService.getCurrentMusic();
		if (mMusic != null) {
			// A track counts as a favorite when MusicDao finds a row with its id, and the icon
			// shows that state.
			if (MusicDao.getInstance(this).selectMusic(mMusic.id) != null) {
				loveImage.setImageResource(R.drawable.lock_love_song_pressed_img);
			} else {
				loveImage.setImageResource(R.drawable.lock_love_song_normal_img);
			}
			songName.setText(mMusic.song_name);
			singerName.setText(mMusic.singer_name);
			//如果音乐为暂停数，则显示播放按钮
			if(mMusicService.getState() == State.PAUSE){
				playImage.setImageResource(R.drawable.lock_play_img);
			}else{
				playImage.setImageResource(R.drawable.lock_pause_img);
			}
		}
	}

	/* 播放上一首 */
	public void playLastSong() {
		Log.d(TAG, "播放上一首歌曲");
		// The service changes the track first, and the reread then updates the labels, the
		// favorite icon and the play icon.
		mMusicService.previous();
		getCurrentMusicInfo();
	}

	/* 暂停或继续当前歌曲 */
	public void pauseCurrentSong() {
		Log.d(TAG, "播放歌曲");
		// The state toggles only from PAUSE or PLAY; in any other state nothing changes.
		if (mMusicService.getState() == State.PAUSE) {
			mMusicService.reStart();
			playImage.setImageResource(R.drawable.lock_pause_img);
		}else if(mMusicService.getState() == State.PLAY){
			mMusicService.pause();
			playImage.setImageResource(R.drawable.lock_play_img);
		}
	}

	/* 播放下一首 */
	public void playNextSong() {
		Log.d(TAG, "播放下一首歌曲");
		mMusicService.next();
		getCurrentMusicInfo();
	}

	/* 收藏当前歌曲 */
	public void loveCurrentSong() {
		if (mMusic != null) {
			Log.d(TAG, "收藏歌曲");
			loveImage.setImageResource(R.drawable.lock_love_song_pressed_img);
			// Syncing through the service happens only when the stored userid is non-empty; the
			// local DAO change happens either way.
			String userId = (String) SpUtils.getParam(LockActivity.this, "userid", "");
			// Acts as a toggle: a track missing from the DAO is added, and one already present is
			// removed.
			if (MusicDao.getInstance(LockActivity.this).selectMusic(mMusic.id) == null) {

				if (userId.length() > 0) {
					mMusicService.syncMusicForAddLove(mMusic.id);
				}

				// The record is saved with download set to 2, then its download and a notification
				// are started.
				mMusic.download = 2;
				MusicDao.getInstance(this).addMusic(mMusic);
				MozikApplication.getInstance().downLoadMusic(mMusic);
				NotificationUtil.startNotification(LockActivity.this, mMusic);
			}else {
				loveImage.setImageResource(R.drawable.lock_love_song_normal_img);
				
				if (userId.length() > 0) {
					mMusicService.syncMusicForAddDelete(mMusic.id);
				}

				MusicDao.getInstance(this).delMusic(mMusic);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the lock screen directly.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so the analytics session covers the time
		// this screen is in the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
