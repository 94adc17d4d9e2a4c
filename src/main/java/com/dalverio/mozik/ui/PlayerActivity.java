/*
 * Shows the player screen for one station: it starts the playback service with the station id and
 * track position, then keeps titles, the play/pause icon and the round progress bar in step with
 * broadcasts the service sends. Gestures drive playback: a horizontal swipe past a quarter of the
 * screen width skips tracks, a downward drag collects the current song (stations other than id
 * "0"), and an upward drag opens the share panel. The share panel hands off to the application's
 * share method, and Weibo results come back through onResponse. The lifecycle hooks read the
 * "style" field, so getIntentData must run before the view and listener setup.
 */
package com.dalverio.mozik.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalverio.mozik.R;
import com.dalverio.mozik.base.BaseActivity;
import com.dalverio.mozik.bean.Music;
import com.dalverio.mozik.bean.Style;
import com.dalverio.mozik.common.Action;
import com.dalverio.mozik.common.MozikApplication;
import com.dalverio.mozik.dao.MusicDao;
import com.dalverio.mozik.service.MusicService;
import com.dalverio.mozik.utils.LogUtils;
import com.dalverio.mozik.utils.NotificationUtil;
import com.dalverio.mozik.utils.SpUtils;
import com.dalverio.mozik.view.RoundProgressBar;
import com.dalverio.mozik.view.ScrollLinearLayout;
import com.nineoldandroids.view.ViewHelper;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 播放界面
 * 
 */
public class PlayerActivity extends BaseActivity implements IWeiboHandler.Response{
	private TextView tv_song;
	private TextView tv_singer;
	private RoundProgressBar mRoundProgressBar;
	private ScrollLinearLayout ll_audio_text;
	private ImageView iv_back;
	private ImageView iv_play;
	private MusicBroadcastReceiver musicBroadcastReceiver;
	private boolean collect;//本次下滑是否已收藏
	/**
	 * Read from the intent only for station "0"; otherwise it stays 0 and is still passed to the
	 * service in initData.
	 */
	private int position = 0;
	private MusicService mService;
	private Style style;
	private RelativeLayout bg_layout;
	private int mPlayType = 0;//0:不随机不循环　1:随机　2:单曲循环
	private MusicService.State mState;
	/**
	 * Snapshot copied from the service in initData and on each ACTION_PLAY broadcast; the UI is
	 * drawn from these copies.
	 */
	private int mCurrentPosition,mDuration;
	private Music mMusic;
	private TextView tv_collect;
	private ImageButton ib_collect;
	private RelativeLayout rl_share;
	private ImageButton ib_weixin,ib_weibo,ib_moment;
	/**
	 * A quarter of this width, in integer division, is both the swipe limit and the value that
	 * marks a completed skip on ACTION_UP.
	 */
	private int screenWidth;

	/**
	 * Gesture origin saved on ACTION_DOWN; each move is measured against it, not against the
	 * previous move.
	 */
	private float startX;
	private float startY;
	private float viewX;
	private boolean isHorizontalScroll;

	@Override
	protected void getIntentData() {
		mService = MozikApplication.getInstance().getMusicService();
		style = (Style) getIntent().getSerializableExtra("type");
		// The intent must carry a Style under "type", or this line fails; the position extra
		// matters only for station "0".
		if(style.cid.equals("0")){
			position = getIntent().getIntExtra("position", 0);
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_player;
	}

	@Override
	protected void initView() {
		mRoundProgressBar = (RoundProgressBar) findViewById(R.id.rpb_bar);
		// Every view takes its text colour and icons from the Style read in getIntentData.
		mRoundProgressBar.setCricleProgressColor(style.text_color);
		mRoundProgressBar.setProgress(0);
		bg_layout = (RelativeLayout) findViewById(R.id.player_bg);
		tv_song = (TextView) findViewById(R.id.tv_song);
		tv_song.setTypeface(MainActivity.face);
		tv_song.setTextColor(style.text_color);
		tv_singer = (TextView) findViewById(R.id.tv_singer);
		tv_singer.setTypeface(MainActivity.face);
		tv_singer.setTextColor(style.text_color);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.GONE);
		iv_play = (ImageView) findViewById(R.id.iv_play);
		iv_play.setImageResource(style.icon_stop);
		ll_audio_text = (ScrollLinearLayout) findViewById(R.id.ll_audio_text);
		rl_share = (RelativeLayout) findViewById(R.id.rl_share);
		tv_collect = (TextView) findViewById(R.id.tv_collect);
		tv_collect.setTypeface(MainActivity.face);
		tv_collect.setTextColor(style.text_color);
		ib_collect = (ImageButton) findViewById(R.id.ib_collect);
		ib_collect.setImageResource(style.icon_collect);
		// For station "0" this button is shown at once and later works as the play-mode toggle
		// rather than as a collect indicator.
		if(style.cid.equals("0")){
			ib_collect.setVisibility(View.VISIBLE);
		}
		ib_weixin = (ImageButton) findViewById(R.id.ib_weixin);
		ib_weibo = (ImageButton) findViewById(R.id.ib_weibo);
		ib_moment = (ImageButton) findViewById(R.id.ib_moment);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Applies the saved day or night palette, so the views looked up above must already be
		// assigned.
		onModeChange();
	}

	@Override
	protected void initData() {
		// The service gets the station id and start position; it is expected to answer with the
		// broadcasts registered just below.
		Intent intent = new Intent(this, MusicService.class).putExtra("type", style.cid).putExtra("position", position);
		intent.setAction(Action.ACTION_MUSICSERVICE);
		startService(intent);

		//注册歌曲切换广播
		musicBroadcastReceiver = new MusicBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Action.ACTION_PLAY);
		filter.addAction(Action.ACTION_SONGCHANGE);
		registerReceiver(musicBroadcastReceiver, filter);

		String currentType = mService.getCurrentType();
		// The UI is filled right away only if the service is already on this station; otherwise it
		// waits for the next ACTION_PLAY broadcast.
		if(currentType.equals(style.cid)){
			mState = mService.getState();
			mDuration = mService.getDuration();
			mCurrentPosition = mService.getCurrentPosition();
			mMusic = mService.getCurrentMusic();
			if(mState==MusicService.State.PAUSE){
				iv_play.setImageResource(style.icon_play);
			}else{
				iv_play.setImageResource(style.icon_stop);
			}
			if(mMusic!=null){
				tv_song.setText(mMusic.song_name);
				tv_singer.setText(mMusic.singer_name);
			}
			mRoundProgressBar.setMax(mDuration);
			mRoundProgressBar.setProgress(mCurrentPosition);
		}
	}

	@Override
	protected void initListener() {
		// Without a service no listeners are attached at all, so tapping play, collect or the
		// share backdrop does nothing.
		if(mService!=null){
			rl_share.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) { 
					closeShare();
				}
			});

			// The icon is set from the service's state before the call, so a state other than PLAY
			// or PAUSE leaves both icon and playback untouched.
			iv_play.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) { 
					MusicService.State state = mService.getState();
					switch(state){
					case PLAY://播放
						iv_play.setImageResource(style.icon_play);
						mService.pause();
						break;
					case PAUSE://暂停
						iv_play.setImageResource(style.icon_stop);
						mService.reStart();
						break;
					default:
						break;
					}
				}
			});

			if(style.cid.equals("0")){
				ib_collect.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cycles 0 → 1 → 2 → 0 (in order, as in the field comment), swapping the
						// icon each time and pushing the new mode to the service.
						switch(mPlayType){
						case 0:
							mPlayType = 1;
							ib_collect.setImageResource(R.drawable.selector_shuffle);
							break;
						case 1:
							mPlayType = 2;
							ib_collect.setImageResource(R.drawable.selector_singlecircle);
							break;
						case 2:
							mPlayType = 0;
							ib_collect.setImageResource(R.drawable.selector_circle);
							break;
						}
						mService.setPlayType(mPlayType);
					}
				});
			}else{//非在线电台不可随机与循环播放
				mService.setPlayType(0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Share type 0 goes to the first WeChat button, 1 to moments, 2 to Weibo; each tap also
		// logs an analytics event first.
		switch(v.getId()){
		case R.id.ib_weixin:
			MobclickAgent.onEvent(MozikApplication.getInstance(), "weixinShare");
			share(0);
			break;
		case R.id.ib_moment:
			MobclickAgent.onEvent(MozikApplication.getInstance(), "wechatcircle");
			share(1);
			break;
		case R.id.ib_weibo:
			MobclickAgent.onEvent(MozikApplication.getInstance(), "weiboShare");
			share(2);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Handles a Weibo result that arrives with the launching intent; onNewIntent covers the
		// case where the activity is reused.
		MozikApplication.getInstance().mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
		// 来接收微博客户端返回的数据
		MozikApplication.getInstance().mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	protected void onDestroy() {
		try {
			// unregisterReceiver throws if the receiver was never registered, for example when
			// initData did not run, so the error is printed instead of stopping teardown.
			unregisterReceiver(musicBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * 广播接收者
	 */
	class MusicBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// ACTION_PLAY refreshes the full snapshot; the view updates are posted to the UI
			// thread in updateUI.
			if (Action.ACTION_PLAY.equals(action)) {
				mMusic = mService.getCurrentMusic();
				mCurrentPosition = mService.getCurrentPosition();
				mDuration = mService.getDuration();
				mState = mService.getState();
				updateUI();
			} else if (Action.ACTION_SONGCHANGE.equals(action)) {
				// After a skip, ACTION_UP leaves both titles invisible and scrolled out; this
				// restores full alpha and scrolls back to 0 once the new song is known.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mMusic = mService.getCurrentMusic();
						if(mMusic!=null){
							tv_song.setText(mMusic.song_name);
							tv_singer.setText(mMusic.singer_name);
							ViewHelper.setAlpha(tv_singer, 1);
							ViewHelper.setAlpha(tv_song, 1);
							ll_audio_text.smoothScrollTo(0, 0);
						}
					}
				});
			} 
		}
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN: {
			startX = event.getX();
			startY = event.getY();
			// Resetting spaceX here stops a plain tap from matching a skip value left over from an
			// earlier swipe.
			spaceX = 0;
			result = super.onTouchEvent(event);
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			float moveX = event.getX();
			float moveY = event.getY();

			spaceX = moveX-startX; 
			spaceY = moveY-startY; 
			// The larger axis decides the gesture on every move, so one drag can switch between
			// horizontal and vertical handling.
			if (Math.abs(spaceX) > Math.abs(spaceY)) {
				viewX = ll_audio_text.getX();
				// Example: width 1080 gives a limit of 270; a drag of -300 fades the titles
				// through setAlpha, then spaceX is clamped to -270, so ACTION_UP later calls
				// next().
				if(spaceX<=(-screenWidth/4)){
					setAlpha(spaceX);
					spaceX = -screenWidth/4;
				}
				if(spaceX>=(screenWidth/4)){
					setAlpha(spaceX);
					spaceX = screenWidth/4;
				}
				// The layout is scrolled opposite to the finger so that the text follows the drag.
				ll_audio_text.beginScroll(-(int)spaceX, 0, 0, 0, 1);
			} else {
				if (spaceY > 20) {
					// 下滑收藏
					if(!style.cid.equals("0") && !collect){
						collect = true;
						collect(mMusic);
					}
				} else if (spaceY < -20) {
					// 上滑分享
					openShare();
				} else {
					// Small vertical moves within 20 px either way are passed to the base class.
					result = super.onTouchEvent(event);
				}
			}
			break;
		}

		case MotionEvent.ACTION_UP: {
			collect = false;
			boolean ischange = false;
			// The comparison holds only when the drag was clamped to exactly the limit; any
			// shorter swipe snaps back in the else branch.
			if(spaceX == -screenWidth/4){
				ischange = true;
				mService.next();
			}
			if(spaceX == screenWidth/4){
				ischange = true;
				mService.previous();
			}
			if(ischange){
				ViewHelper.setAlpha(tv_singer, 0);
				ViewHelper.setAlpha(tv_song, 0);
				// Scrolls the text on toward the side it was dragged, so it leaves with its alpha
				// at 0.
				ll_audio_text.beginScroll((int)spaceX, 0, 0, 0, 1);
			}else{
				ViewHelper.setAlpha(tv_singer, 1);
				ViewHelper.setAlpha(tv_song, 1);
				ll_audio_text.smoothScrollTo(0, 0);
			}
			break;
		}
		default:
			result = super.onTouchEvent(event);

		}
		return result;
	}
	float spaceX = 0.f,spaceY = 0.f;
	public void onModeChange(){
		// A stored "1" chooses the night palette; any other value, including the empty default,
		// chooses the day palette.
		String isMoonMode = (String) SpUtils.getParam(this, "isMoonMode", "");
		if(isMoonMode.equals("1")){
			bg_layout.setBackgroundColor(0xff333333);
			rl_share.setBackgroundColor(0xff333333);
			mRoundProgressBar.setCricleColor(0xff808080);
			ib_weixin.setImageResource(R.drawable.icon_wechat_normal);
			ib_moment.setImageResource(R.drawable.icon_moments_normal);
			ib_weibo.setImageResource(R.drawable.icon_weibo_normal);
		}else{
			bg_layout.setBackgroundColor(0xfff5f5f5);
			rl_share.setBackgroundColor(0xfff5f5f5);
			mRoundProgressBar.setCricleColor(0xffffffff);
			ib_weixin.setImageResource(R.drawable.icon_wechat_press);
			ib_moment.setImageResource(R.drawable.icon_moments_press);
			ib_weibo.setImageResource(R.drawable.icon_weibo_press);
		}
	}

	private void openShare(){
		// Return early so that repeated upward moves in one drag do not restart the fade-in.
		if (rl_share.getVisibility() == View.VISIBLE) {
			return;
		}
		Animation animation = new AlphaAnimation(0, 1);
		animation.setDuration(500);
		rl_share.setVisibility(View.VISIBLE);
		rl_share.startAnimation(animation);
	}

	private void closeShare(){
		Animation animation = new AlphaAnimation(1, 0);
		animation.setDuration(500);
		rl_share.startAnimation(animation);
		rl_share.setVisibility(View.GONE);
	}

	/**
	 * A song with no local record is saved, queued for download and announced, with a server sync
	 * only when a user id is stored; a song already stored shows the text label instead.
	 */
	private void collect(Music music) {
		MobclickAgent.onEvent(this, "like");
		String userId = (String) SpUtils.getParam(this, "userid", "");
		//更新同步数据
		if(music!=null){
			Music m = MusicDao.getInstance(this).selectMusic(music.id);
			if(m==null){
				if(userId.length()>0){
					mService.syncMusicForAddLove(music.id);
				}

				music.download = 2;
				MusicDao.getInstance(mActivity).addMusic(music);
				MozikApplication.getInstance().downLoadMusic(music);
				startCollectAnimation(true);
				NotificationUtil.startNotification(this, music);
			}else{
				startCollectAnimation(false);
			}
		}
	}

	private void setAlpha(float spaceX){
		// Example: width 1080 and spaceX -405 give (405-270)/270 = 0.5, so both titles drop to
		// half opacity.
		float alpha = (Math.abs(spaceX) - screenWidth/4)/(screenWidth/4);
		ViewHelper.setAlpha(tv_singer, 1-alpha);
		ViewHelper.setAlpha(tv_song, 1-alpha);
	}

	/**
	 * 收藏动画
	 */
	private void startCollectAnimation(boolean collect) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LogUtils.d("collect!!!!");
				Animation animation = new AlphaAnimation(1, 0);
				animation.setDuration(1000);
				animation.setFillAfter(true);
				// The parameter picks which view fades: the button for a new collect, the text
				// label when the song was already stored; fill-after leaves it faded.
				if(collect){
					ib_collect.setVisibility(View.VISIBLE);
					ib_collect.startAnimation(animation);
				}else{
					tv_collect.setVisibility(View.VISIBLE);
					tv_collect.startAnimation(animation);
				}
			}
		});
	}

	private void updateUI() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mMusic!=null){
					tv_song.setText(mMusic.song_name);
					tv_singer.setText(mMusic.singer_name);
					if(mState==MusicService.State.PAUSE){
						iv_play.setImageResource(style.icon_play);
					}else{
						iv_play.setImageResource(style.icon_stop);
					}
					// A zero duration, for example before the track is prepared, would make a bad
					// max, so the old max is kept while progress is still updated.
					if(mDuration>0){
						mRoundProgressBar.setMax(mDuration);
					}
					mRoundProgressBar.setProgress(mCurrentPosition);
				}
			}
		});
	}

	private void share(int shareType){
		closeShare();
		// The song is fetched again so the share uses whatever is playing now, not the cached
		// copy.
		mMusic = mService.getCurrentMusic();
		MozikApplication.getInstance().share(shareType, mMusic,this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		if(baseResp!= null){  
			// Any other error code shows no toast.
			switch (baseResp.errCode) {  
			case 0://成功
				Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();  
				break;  
			case 1://取消
				Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();  
				break;  
			case 2://失败
				Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();  
				break;  
			}  
		}  	
		}
}
