/*
 * Runs the app's home screen: a full-screen activity with five mood buttons, a favorites button,
 * an optional server-driven "hot" button and a user-chosen background image. Setup happens in
 * initView, initData and initListener, plus onCreate, which plays a splash fade, registers a
 * broadcast receiver and starts network fetches. Network callbacks and views reach the UI through
 * one Handler keyed by the int message codes declared below. Mood choice is kept in the static
 * curStyle and the day/night look is re-applied by onModeChange. Shared preferences keep the
 * welcome-seen flag, the night-mode flag and the chosen background between launches.
 */
package com.dalverio.mozik.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalverio.mozik.R;
import com.dalverio.mozik.adapter.PictureAdapter;
import com.dalverio.mozik.adapter.WelcomeAdapter;
import com.dalverio.mozik.base.BaseActivity;
import com.dalverio.mozik.bean.BackgroundImage;
import com.dalverio.mozik.bean.Hot;
import com.dalverio.mozik.bean.Style;
import com.dalverio.mozik.common.Action;
import com.dalverio.mozik.fragment.MainLeftFragment;
import com.dalverio.mozik.http.HttpUtils;
import com.dalverio.mozik.http.RequestCallBack;
import com.dalverio.mozik.utils.CompressPicUtils;
import com.dalverio.mozik.utils.FileUtils;
import com.dalverio.mozik.utils.MImageLoader;
import com.dalverio.mozik.utils.SpUtils;
import com.dalverio.mozik.view.CustomDrawerLayout;
import com.github.yoojia.anyversion.AnyVersion;
import com.github.yoojia.anyversion.NotifyStyle;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class MainActivity extends BaseActivity {

	/**
	 * Five mood presets, each with a cid from "1" to "5"; onClick passes the tapped one to
	 * PlayerActivity as the "type" extra, and onModeChange compares curStyle.cid with these ids to
	 * pick the now-playing icon.
	 */
	private Style easy = new Style("1", R.mipmap.icon_happy_play,R.mipmap.icon_happy_pause,R.drawable.selector_happy_return,-486656,R.mipmap.icon_collect_happy );
	private Style happy = new Style("2", R.mipmap.icon_easy_play, R.mipmap.icon_easy_pause,R.drawable.selector_easy_return,-13521602,R.mipmap.icon_collect_easy);
	private Style unhappy = new Style("3", R.mipmap.icon_unhappy_play,R.mipmap.icon_unhappy_pause,R.drawable.selector_unhappy_return,-15626041,R.mipmap.icon_collect_uphappy );
	private Style sleep = new Style("4", R.mipmap.icon_sleep_play, R.mipmap.icon_sleep_pause,R.drawable.selector_sleep_return,-8692273,R.mipmap.icon_collect_sleep);
	private Style dizzy = new Style("5", R.mipmap.icon_dizzy_play, R.mipmap.icon_dizzy_pause,R.drawable.selector_dizzy_return,-45988,R.mipmap.icon_collect_dizzy);
	/**
	 * Static so other screens can reuse the font without loading the asset again; it is null until
	 * initView has run once.
	 */
	public static	Typeface face;
	/**
	 * Message codes for handler's msg.what; each handleMessage case below matches one of them, so
	 * a new code needs a matching case there.
	 */
	public static final int SELECT_BACKGROUND = 0x07; // 选择背景
	public static final int HOT = 0x01;
	public static final int CHANGE_BACKGROUND_BY_RES = 0x02; //通过本地资源图片
	public static final int CHANGE_BACKGROUND_BY_PICTURE = 0x03; //通过图库选择
	public static final int NEXT_PAGE = 0x04; // 下一页
	public static final int ANIMATION_NOTIFY = 0x05; // 动画提示
	public static final int NETERROR = 0x08; // 网络错误
	/**
	 * Welcome pages shown on first launch; hidden for good once the "version2" preference becomes
	 * "1", which the NEXT_PAGE case writes on reaching page 3.
	 */
	private ViewPager welcome_pager;
	private WelcomeAdapter mAdapter;

	/**
	 * Public so that code outside the class can reach it; its isMove flag is set back to true each
	 * time the drawer closes.
	 */
	public CustomDrawerLayout drawerLayout;

	private FrameLayout fl_left;
	private ImageButton ib_fav;
	private ImageButton ib_easy;
	private ImageButton ib_happy;
	private ImageButton ib_unhappy;
	private ImageButton ib_sleep;
	private ImageButton ib_dizzy;
	private ImageButton ib_hot;
	private ImageView iv_hot;
	private RelativeLayout mRootView;
    private  ImageView iv_background;
    private LinearLayout ll_background;
    private Button btn_root;
	private RecyclerView rlv_picture;
	private ImageButton ib_photo;
	private TextView tv_notify;
	private RelativeLayout rl_shadow;
	private ImageView logo_image;  
	private RelativeLayout default_view; 


	@Override
	protected int getLayout() {
		return R.layout.activity_main;
	}

	/**
	 * Looks up every view, then gives the left drawer the full display width and loads
	 * MainLeftFragment into it. It ends with onModeChange so the icons match the saved day/night
	 * mode before the user sees them.
	 */
	@Override
	protected void initView() {
		face= Typeface.createFromAsset(getAssets(), "fonts/BigruixianLightGB4.0.TTF");
		tv_notify = (TextView) findViewById(R.id.tv_notify);
		tv_notify.setTypeface(face);
		drawerLayout = (CustomDrawerLayout) findViewById(R.id.drawer_layout);
		default_view = (RelativeLayout) findViewById(R.id.defaultview);
		logo_image = (ImageView) findViewById(R.id.logo);
		logo_image.setAlpha(0f);
		default_view = (RelativeLayout) findViewById(R.id.defaultview);
		rl_shadow = (RelativeLayout) findViewById(R.id.rl_shadow);
		fl_left = (FrameLayout) findViewById(R.id.fl_left);
		ib_fav = (ImageButton) findViewById(R.id.ib_fav);
		ib_easy = (ImageButton) findViewById(R.id.ib_easy);
		ib_happy = (ImageButton) findViewById(R.id.ib_happy);
		ib_unhappy = (ImageButton) findViewById(R.id.ib_unhappy);
		ib_sleep = (ImageButton) findViewById(R.id.ib_sleep);
		ib_dizzy = (ImageButton) findViewById(R.id.ib_dizzy);
		ib_hot = (ImageButton) findViewById(R.id.ib_hot);
		iv_hot = (ImageView) findViewById(R.id.iv_hot);
		mRootView = (RelativeLayout) findViewById(R.id.rootview);
		iv_background = (ImageView) findViewById(R.id.iv_background);
		ll_background = (LinearLayout) findViewById(R.id.ll_background);
		btn_root = (Button) findViewById(R.id.btn_root);
		rlv_picture = (RecyclerView) findViewById(R.id.rlv_picture);
        ib_photo = (ImageButton) findViewById(R.id.ib_photo);
		welcome_pager = (ViewPager) findViewById(R.id.welcome_pager);
		// The welcome pager is hidden at once when the preference says it has been seen, so a
		// returning user never sees it flash.
		String version2 = (String) SpUtils.getParam(this, "version2", "");
		if(version2.equals("1")){
			welcome_pager.setVisibility(View.GONE);
		}
		// The drawer container is stretched to the full screen width, so the side menu covers the
		// whole screen when opened.
		DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) fl_left.getLayoutParams();
		params.width = getWindowManager().getDefaultDisplay().getWidth();
		fl_left.setLayoutParams(params);
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_left, new MainLeftFragment()).commit();//首页加载左边的副ui
		onModeChange();
	}


	/**
	 * Restores the saved background and, on first launch, wires up the welcome pager. Any non-zero
	 * "homebackground" value makes it decode the cached background.jpg; 0 means no custom
	 * background.
	 */
	@Override
	protected void initData() {
		int background_id = (int) SpUtils.getParam(mActivity, "homebackground", 0);

		if(background_id != 0){
			String path = FileUtils.getCachePath() + "picture" + File.separator + "background.jpg";
			Bitmap bitmap2 = CompressPicUtils.compressImageMeasure(path);
			iv_background.setImageBitmap(bitmap2);
		}else {
			iv_background.setImageBitmap(null);
		}
		String welcome = (String) SpUtils.getParam(this, "version2", "");
		// Until the ACTION_HELPANIM broadcast sets animationFinished, the touch listener returns
		// true and eats every touch, so the user cannot swipe past the welcome pages while their
		// help animation runs.
		if(!welcome.equals("1")){
			mAdapter=new WelcomeAdapter(this, getSupportFragmentManager());
			animationFinished=false;
			welcome_pager.setAdapter(mAdapter);
			welcome_pager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(animationFinished==true){
						return false;
					}else {
						return true;
					}
				}
			});
		}
	}




	/**
	 * Wires the drawer, favorites, panel-close, long-press and gallery listeners; the mood buttons
	 * are not set here and are handled by the onClick override below.
	 */
	@Override
	protected void initListener() {

		// 设置首页侧滑手势监听事件
		drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				drawerLayout.isMove = true;
			}
		});

		ib_fav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(mActivity, FavoriteActivity.class));
			}
		});
	// Closing the picker slides ll_background down by its own height over 500 ms; visibility is
	// set to GONE right after the animation starts.
	btn_root.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			TranslateAnimation tranIn = new TranslateAnimation(0, 0, 0, ll_background.getHeight());
			tranIn.setDuration(500);
			ll_background.startAnimation(tranIn);
			ll_background.setVisibility(View.GONE);
			btn_root.setVisibility(View.GONE);
		}
	});

		// A long press opens the background picker. The image list is fetched lazily: with no list
		// and a network, getBgData(true) posts SELECT_BACKGROUND when the download succeeds; with
		// no network the user gets the NETERROR notice; with a cached list the picker opens at
		// once.
		iv_background.setOnLongClickListener(new View.OnLongClickListener() { // 长按开启选择图片的窗口
			@Override
			public boolean onLongClick(View view) {
				if(MainActivity.this.backgroundImageList == null){
					Log.d("ConnectionChange", ""+isNetWrokAvaible());
					if (isNetWrokAvaible()) {
						getBgData(true);
					} else {
						Message message = Message.obtain();
						message.what = NETERROR;
						getHandler().sendMessage(message);
					}
				}else{
					Message message = Message.obtain();
					message.what = SELECT_BACKGROUND;
					getHandler().sendMessage(message);
				}
				return true;
			}
		});

		// Returning true consumes every touch on the picker panel, so taps on it never fall
		// through to the views behind it.
		ll_background.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

        // Opens the system picker for any image type; the result arrives in onActivityResult under
        // IMAGE_REQUEST_CODE.
        ib_photo.setOnClickListener(new View.OnClickListener() { // 从图库选择图片
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
                intent1.addCategory(Intent.CATEGORY_OPENABLE);
                intent1.setType("image/*");
                startActivityForResult(intent1, IMAGE_REQUEST_CODE);
            }
        });
	}
	private Bitmap bitmap;
	/**
	 * Request code that ties the gallery intent to its case in onActivityResult.
	 */
	private final int IMAGE_REQUEST_CODE = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//首页启动动画
		AnimatorSet appearAnim = new AnimatorSet();
		// Splash sequence: the logo fades in over 3000 ms (keyframes 0, 1, 1 reach full opacity at
		// 1500 ms and hold it), then the cover view fades out over 1500 ms (1, 0, 0 reach zero at
		// 750 ms). The animators target logo_image and default_view, so those fields must already
		// be set by initView at this point.
		ValueAnimator objAnimator = ObjectAnimator.ofFloat(logo_image,
				"alpha", 0.0f, 1f,1f);
		objAnimator.setDuration(3000); 
		ValueAnimator objAnimator1 = ObjectAnimator.ofFloat(default_view,
				"alpha",  1f,0f, 0f);
		objAnimator1.setDuration(1500);
		appearAnim.play(objAnimator1).after(objAnimator);
		appearAnim.start();

		// 动态注册接收模式改变的广播
		IntentFilter commandFilter1 = new IntentFilter();
		// One receiver listens for three actions: playback change, mode change and end of the help
		// animation. It stays registered until onDestroy.
		commandFilter1.addAction(Action.ACTION_PLAYCHANGE);
		commandFilter1.addAction(Action.ACTION_MODE);
		commandFilter1.addAction(Action.ACTION_HELPANIM);
		registerReceiver(mIntentReceiver, commandFilter1);
		// Preloads the background list without opening the picker, so a later long press can open
		// it straight away.
		getBgData(false);
		HttpUtils.get("Mozik/getHotImage",null,requestCallBack);
		// 更新
		AnyVersion upversion = AnyVersion.getInstance();
		upversion.setURL("https://www.release-host.example/Public/release.json");
		upversion.check(NotifyStyle.Dialog);
		HttpUtils.get("Mozik/getHotImage",null,requestCallBack);	
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, the counterpart of the registerReceiver call in
		// onCreate.
		unregisterReceiver(mIntentReceiver);

		super.onDestroy();
	}

	/**
	 * Handles the gallery result. super.onActivityResult is reached only on RESULT_OK, and not
	 * when the intent data is null, because that branch returns early.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case IMAGE_REQUEST_CODE:
					if (data != null) {
						String imagePath = "";
						Uri uri = data.getData();
						// Pipeline: resolve the content Uri to a file path, read its EXIF
						// orientation, decode a size-reduced bitmap, rotate it upright, re-encode
						// it to bytes, then write them to the same cache path that initData and
						// setBackground read.
						imagePath = CompressPicUtils.getImageAbsolutePath(mActivity, uri);
						int position = CompressPicUtils.autoFixOrientation(imagePath, this);
						Bitmap revitionPiclab = CompressPicUtils.compressImageMeasure(imagePath);
						Bitmap bitmap1 = CompressPicUtils.rotate(revitionPiclab,position);
						byte[]  bytes = CompressPicUtils.compressImageMass(bitmap1,1024,0);
						InputStream inputStream = new ByteArrayInputStream(bytes);
						String path = FileUtils.getCachePath() + "picture" + File.separator + "background.jpg";
						FileUtils.writeFile(inputStream, path, true);// 将照片写入文件夹
						// The UI change is sent through the handler as
						// CHANGE_BACKGROUND_BY_PICTURE with the saved path, so setBackground runs
						// on the handler's thread.
						Message msg = Message.obtain();
						msg.what = CHANGE_BACKGROUND_BY_PICTURE;
						msg.obj = path;
						handler.sendMessage(msg);}
					else {
						return;
					}
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Fills the horizontal RecyclerView from backgroundImageList and slides the panel up from its
	 * own height over 500 ms. Callers must make sure the list is non-null; the SELECT_BACKGROUND
	 * case checks this.
	 */
	private void selectBackground(){     //选择背景
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
		mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rlv_picture.setLayoutManager(mLayoutManager);
		PictureAdapter mAdapter = new PictureAdapter(mActivity, backgroundImageList);
		rlv_picture.setAdapter(mAdapter);
		ll_background.setVisibility(View.VISIBLE);
		TranslateAnimation tranIn = new TranslateAnimation(0, 0, ll_background.getHeight(), 0);
		tranIn.setDuration(500);
		ll_background.startAnimation(tranIn);
		btn_root.setVisibility(View.VISIBLE);
	}

	/**
	 * The hot-image request is repeated on every resume, so the hot button shows or hides to match
	 * the server each time the screen returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		HttpUtils.get("Mozik/getHotImage",null,requestCallBack);
}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Handles the mood and hot buttons. Without a network, every click only shows the NETERROR
	 * notice and returns before any launch.
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);

		if (!(isNetWrokAvaible())) {
			Message msg = Message.obtain();
			msg.what = NETERROR;
			getHandler().sendMessage(msg);
			return;
		}

		// Each mood case stores its preset in curStyle and attaches it as "type"; an id matched by
		// no case still starts PlayerActivity, but without the extra.
		Intent intent = new Intent(mActivity, PlayerActivity.class);
		switch (view.getId()) {
		case R.id.ib_easy:
			MobclickAgent.onEvent(this, "peace");
			curStyle = easy;
			intent.putExtra("type", easy);
			break;
		case R.id.ib_happy:
			MobclickAgent.onEvent(this, "smile");
    		curStyle = happy;
			intent.putExtra("type", happy);
			break;
		case R.id.ib_unhappy:
			MobclickAgent.onEvent(this, "unhappy");
			curStyle = unhappy;
			intent.putExtra("type", unhappy);
			break;
		case R.id.ib_sleep:
			MobclickAgent.onEvent(this, "sleep");
			curStyle = sleep;
			intent.putExtra("type", sleep);		
			break;
		case R.id.ib_dizzy:
			MobclickAgent.onEvent(this, "high");
			curStyle = dizzy;
			intent.putExtra("type", dizzy);
			break;
		// The hot button opens SeminarActivity with hot.data2 as its "url" and returns early, so
		// curStyle and the icons stay as they were.
		case R.id.ib_hot:
			MobclickAgent.onEvent(this, "hot");
			Intent intent1 = new Intent(mActivity, SeminarActivity.class);
			intent1.putExtra("url", hot.data2);
			startActivity(intent1);
			return;
		default:
			break;
		}
		// onModeChange runs after the launch so the tapped button already shows the now-playing
		// icon when the user comes back.
		startActivity(intent);
		onModeChange();

	}

	/**
	 * Repaints the home screen for the saved mode: "isMoonMode" equal to "1" selects night icons
	 * on a 0xFF333333 background, any other value selects day icons on 0xFFF5F5F5.
	 */
	public void onModeChange() {
		String isMoonMode = (String) SpUtils.getParam(this, "isMoonMode", "");
		if ((isMoonMode).equals("1")) {
			int background_id = (int) SpUtils.getParam(mActivity, "homebackground", 0);
			String background_image = (String) SpUtils.getParam(mActivity, "homebackgroundimage", "");
			// In night mode the shadow overlay is shown only when a background is set, that is a
			// non-zero id or a non-empty image path. It is never hidden in this branch.
			if(background_id != 0 || !TextUtils.isEmpty(background_image)) {
				rl_shadow.setVisibility(View.VISIBLE);
			}
			ib_hot.setImageResource(R.mipmap.icon_six_night);
			mRootView.setBackgroundColor(0xFF333333);
			// Each mood button shows the now-playing icon only when curStyle.cid matches its
			// preset; for example, after ACTION_PLAYCHANGE sets cid "0", none match and all five
			// show their plain icons.
			if (curStyle != null && curStyle.cid.equals("1"))
				ib_easy.setImageResource(R.mipmap.icon_nowplaying_night);
			else
				ib_easy.setImageResource(R.mipmap.icon_easy_night);

			if (curStyle != null && curStyle.cid.equals("2"))
				ib_happy.setImageResource(R.mipmap.icon_nowplaying_night);
			else
				ib_happy.setImageResource(R.mipmap.icon_happy_night);

			if (curStyle != null && curStyle.cid.equals("3"))
				ib_unhappy.setImageResource(R.mipmap.icon_nowplaying_night);
			else
				ib_unhappy.setImageResource(R.mipmap.icon_unhappy_night);

			if (curStyle != null && curStyle.cid.equals("4"))
				ib_sleep.setImageResource(R.mipmap.icon_nowplaying_night);
			else
				ib_sleep.setImageResource(R.mipmap.icon_sleep_night);

			if (curStyle != null && curStyle.cid.equals("5"))
				ib_dizzy.setImageResource(R.mipmap.icon_nowplaying_night);
			else
				ib_dizzy.setImageResource(R.mipmap.icon_dizzy_night);

			ib_fav.setImageResource(R.mipmap.icon_love_night);
		} else {
			// Day mode always hides the shadow, whatever background is set.
			rl_shadow.setVisibility(View.GONE);
			ib_hot.setImageResource(R.mipmap.icon_six);
			mRootView.setBackgroundColor(0xFFF5F5F5);
			if (curStyle != null && curStyle.cid.equals("1"))
				ib_easy.setImageResource(R.mipmap.icon_nowplaying);
			else
				ib_easy.setImageResource(R.mipmap.icon_easy_normal);

			if (curStyle != null && curStyle.cid.equals("2"))
				ib_happy.setImageResource(R.mipmap.icon_nowplaying);
			else
				ib_happy.setImageResource(R.mipmap.icon_happy_normal);

			if (curStyle != null && curStyle.cid.equals("3"))
				ib_unhappy.setImageResource(R.mipmap.icon_nowplaying);
			else
				ib_unhappy.setImageResource(R.mipmap.icon_unhappy_normal);

			if (curStyle != null && curStyle.cid.equals("4"))
				ib_sleep.setImageResource(R.mipmap.icon_nowplaying);
			else
				ib_sleep.setImageResource(R.mipmap.icon_sleep_normal);

			if (curStyle != null && curStyle.cid.equals("5"))
				ib_dizzy.setImageResource(R.mipmap.icon_nowplaying);
			else
				ib_dizzy.setImageResource(R.mipmap.icon_dizzy_normal);

			ib_fav.setImageResource(R.mipmap.icon_love_normal);
		}
	}

	/**
	 * Static, so it is shared by every instance of this activity and stays set after one instance
	 * is destroyed; null until the first mood click or broadcast.
	 */
	public static Style curStyle;

	/**
	 * Runs on the main thread, so it can call onModeChange directly. A playback change swaps in a
	 * collection preset with cid "0", which clears every now-playing icon.
	 */
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (Action.ACTION_PLAYCHANGE.equals(action)) {
				curStyle = new Style("0", R.mipmap.icon_collect_play, R.mipmap.icon_collect_pause,
						R.drawable.selector_collect_return, -11119018,
						R.drawable.selector_circle);
				onModeChange();
			} else if (Action.ACTION_MODE.equals(action)) {
				onModeChange();
			}else if(Action.ACTION_HELPANIM.equals(action)){
				animationFinished=true;
			}
		}
	};
	
	/**
	 * Parses the hot-image reply as a list and keeps only its first entry. An empty list or a
	 * parse error leaves the previous hot value and posts nothing, so the HOT case never sees a
	 * null hot from this path.
	 */
	private RequestCallBack<String> requestCallBack = new RequestCallBack<String>(){
	@Override
	public void onSuccess(String json) {
		try {
			List<Hot> hots = gson.fromJson(json, new TypeToken<List<Hot>>(){}.getType());
			if (hots != null && hots.size() > 0) {
				hot = hots.get(0);
				handler.sendEmptyMessage(HOT);
			}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		};
		
	
	
	
	private Hot hot;
	private List<BackgroundImage> backgroundImageList;
    /**
     * Handler created by the field initializer, so it is bound to the Looper of the thread that
     * builds the activity. Every UI update from network callbacks and from setBackground requests
     * goes through it.
     */
    private Handler handler = new Handler(){
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HOT:
                 		// The hot button is shown only when the entry's name is "mozikhot" and
                 		// data1 is "1". The image view is sized to a square matching the button's
                 		// measured width and loads the remote image as a circle, with icon_six as
                 		// the fallback.
                 		if(hot.name.equals("mozikhot")&&hot.data1.equals("1")){
                		    ib_hot.setVisibility(View.VISIBLE);
                			iv_hot.setVisibility(View.VISIBLE);
                			int w = ib_hot.getMeasuredWidth();
                			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w, w);
                			iv_hot.setLayoutParams(rlp);
        					MImageLoader.getInstance().setCircleImage(iv_hot, hot.url,R.mipmap.icon_six);
                		}else{
                			ib_hot.setVisibility(View.GONE);
                			iv_hot.setVisibility(View.GONE);	
                		}
                break;
            // Expects msg.obj to be a Bitmap and msg.arg1 the picture's id; an id of 0 makes
            // setBackground clear the background.
            case CHANGE_BACKGROUND_BY_RES:
                		Bitmap bitmap = (Bitmap) msg.obj;
                		int id = msg.arg1;
                		setBackground(bitmap,"",id);
                break;
           // Expects msg.obj to be a file path; -1 is passed as the id and is saved as
           // "homebackground" by setBackground.
           case CHANGE_BACKGROUND_BY_PICTURE:
				String s = (String) msg.obj;
				setBackground(null,s,-1);
                break;
			// msg.obj carries the target page index as an Integer. Index 3 ends the welcome flow:
			// the seen flag is saved and the pager is hidden. Any other index scrolls smoothly to
			// that page.
			case NEXT_PAGE:
				int pages = (int) msg.obj;
				if(pages == 3){
					SpUtils.setParam(MainActivity.this, "version2", "1");
					welcome_pager.setVisibility(View.GONE);
					break;
				}else {
					welcome_pager.setCurrentItem(pages, true);
				}
	            break;
            // arg1 selects the notice: 1 shows the "waiting" text with the shorter animation, 2
            // shows the "cannot set" text with the longer one. Other values do nothing.
            case ANIMATION_NOTIFY:
                String content = (String) msg.obj;
                int flag = msg.arg1;
                if (flag == 1) {
                	tv_notify.setText(R.string.title_activity_notifyWaitSetBackgroundImage);
					openAnimationDownloadingBackgroundImage(tv_notify);
                } else if (flag == 2) {
                	tv_notify.setText(R.string.title_activity_notifyCannotSetBackgroundImage);
                	openAnimation(tv_notify);
                }
                break;
			// Checked again here because the message may be posted before the list has been
			// downloaded.
			case SELECT_BACKGROUND:
				if (backgroundImageList != null) {
					selectBackground();
				}
				break;
			case NETERROR:
				tv_notify.setText(R.string.title_activity_notifyCannotSetBackgroundImage);
				openAnimation(tv_notify);
				break;
            default:
                break;
            }
        }
    };
	/**
	 * Returns the handler that processes the message codes above, so code holding this activity
	 * can post to it.
	 */
	public Handler getHandler() {
		return handler;
	}
	
	/**
	 * 设置背景图
	 */
	private void setBackground(final Bitmap bitmap, final String path, final int strid){

		// Slides the picker panel down over 500 ms and applies the choice only when the slide
		// ends. Cases: (bitmap, "", id) shows the bitmap and saves id; (null, path, -1) saves the
		// path and id -1 and decodes the file; strid 0 clears the image and saves 0.
		TranslateAnimation tranIn = new TranslateAnimation(0, 0, 0, ll_background.getHeight());
		tranIn.setDuration(500);
		tranIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ll_background.setVisibility(View.GONE);
				btn_root.setVisibility(View.GONE);
				// The bitmap check runs before the path check, so when both are given the decoded
				// file replaces the bitmap and "homebackground" ends up -1.
				if(bitmap != null) {
					iv_background.setImageBitmap(bitmap);
					SpUtils.setParam(mActivity, "homebackground",strid );
				}

				if(!TextUtils.isEmpty(path)) {
					SpUtils.setParam(mActivity, "homebackgroundimage",path );
					SpUtils.setParam(mActivity, "homebackground",-1 );
					Bitmap bitmap2 = CompressPicUtils.compressImageMeasure(path);
					iv_background.setImageBitmap(bitmap2);
				}
				int background_id = (int) SpUtils.getParam(MainActivity.this, "homebackground", 0);
				// A strid of 0 clears the image even after a bitmap was set above.
				if(strid == 0){
					iv_background.setImageBitmap(null);
					SpUtils.setParam(mActivity, "homebackground",0 );
				}
				String isMoonMode = (String) SpUtils.getParam(MainActivity.this, "isMoonMode", "");
				// The shadow matches onModeChange's rule: shown only in night mode with a
				// background set.
				if(isMoonMode.equals("1") && strid != 0){
					rl_shadow.setVisibility(View.VISIBLE);
				}else {
					rl_shadow.setVisibility(View.GONE);
				}
				// The new background fades in over 1500 ms after the panel has left the screen.
				AlphaAnimation animation1 = new AlphaAnimation(0f, 1f);
				animation1.setDuration(1500);
				iv_background.startAnimation(animation1);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		ll_background.startAnimation(tranIn);

	}

	/**
	 * Unlocks swiping on the welcome pager once ACTION_HELPANIM arrives; initData sets it back to
	 * false whenever it installs the pager.
	 */
	private boolean animationFinished  = false;//动画结束 <判断标记>
    /**
     * isOpen separates a user request from a silent preload: when true, success opens the picker
     * and both failure callbacks show NETERROR; when false, only the list is updated. Each success
     * replaces backgroundImageList with the new parse result.
     */
    private  void  getBgData( final boolean isOpen){
		HttpUtils.get("Mozik/getBg", null, new RequestCallBack<String>() {
			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				Log.v("MainActivity",data + "onSuccess");
				backgroundImageList = gson.fromJson(data, new TypeToken<List<BackgroundImage>>(){}.getType());
				if (isOpen) {
					Message message = Message.obtain();
					message.what = SELECT_BACKGROUND;
					getHandler().sendMessage(message);
				}
			}

			@Override
			public void onFailure(IOException e) {
				super.onFailure(e);
				if (isOpen) {
					Message message = Message.obtain();
					message.what = NETERROR;
					getHandler().sendMessage(message);
				}
				Log.v("MainActivity",e + "  onFailure");
			}

			@Override
			public void onErro() {
				super.onErro();
				if (isOpen) {
					Message message = Message.obtain();
					message.what = NETERROR;
					getHandler().sendMessage(message);
				}
				Log.v("MainActivity", "onErro");
			}
		});

	}


	/**
	 * Seven steps in a row on the notice label: jump up by its height (50 ms), fade to 0.9 (50
	 * ms), slide down into view (1000 ms), hold, since alpha 0.9 to 0.9 only adds a delay (2000
	 * ms), slide up (1000 ms), fade out (50 ms), then reset the position (50 ms). That is 4200 ms
	 * in total.
	 */
	private void openAnimation(TextView tv_notify){
        AnimatorSet set = new AnimatorSet();
        ValueAnimator objAnimator = ObjectAnimator.ofFloat(this.tv_notify,
                "translationY", 0f, -tv_notify.getHeight());
        objAnimator.setDuration(50);
        ValueAnimator alpha1 = ObjectAnimator.ofFloat(this.tv_notify,
                "alpha", 0f, 0.9f);
        alpha1.setDuration(50);
        ValueAnimator objAnimator1 = ObjectAnimator.ofFloat(this.tv_notify,
                "translationY", -tv_notify.getHeight(), 0f);
        objAnimator1.setDuration(1000);
        ValueAnimator alpha2 = ObjectAnimator.ofFloat(this.tv_notify,
                "alpha", 0.9f, 0.9f);
        alpha2.setDuration(2000);
        ValueAnimator objAnimator2 = ObjectAnimator.ofFloat(this.tv_notify,
                "translationY", 0f, -tv_notify.getHeight());
        objAnimator2.setDuration(1000);
        ValueAnimator alpha3 = ObjectAnimator.ofFloat(this.tv_notify,
                "alpha", 0.9f, 0.0f);
        alpha3.setDuration(50);
        ValueAnimator objAnimator3 = ObjectAnimator.ofFloat(this.tv_notify,
                "translationY", -tv_notify.getHeight(), 0f);
        objAnimator3.setDuration(50);
        // playSequentially starts each animator only after the one before it has finished, which
        // is why the alpha hold works as a pause.
        set.playSequentially(objAnimator, alpha1, objAnimator1, alpha2, objAnimator2, alpha3, objAnimator3);
        set.start();
    }

    /**
     * Same sequence as openAnimation, but the hold step lasts 1000 ms, for 3200 ms in total. The
     * offsets come from the parameter while the animators target the field; both calls pass the
     * field itself.
     */
    private void openAnimationDownloadingBackgroundImage(TextView tv_notify) {
        AnimatorSet set = new AnimatorSet();
        ValueAnimator objAnimator = ObjectAnimator.ofFloat(this.tv_notify,
                "translationY", 0f, -tv_notify.getHeight());
        objAnimator.setDuration(50);
        ValueAnimator alpha1 = ObjectAnimator.ofFloat(this.tv_notify,
                "alpha", 0f, 0.9f);
        alpha1.setDuration(50);
        ValueAnimator objAnimator1 = ObjectAnimator.ofFloat(this.tv_notify,
                "translationY", -tv_notify.getHeight(), 0f);
        objAnimator1.setDuration(1000);
        ValueAnimator alpha2 = ObjectAnimator.ofFloat(this.tv_notify,
                "alpha", 0.9f, 0.9f);
        alpha2.setDuration(1000);
        ValueAnimator objAnimator2 = ObjectAnimator.ofFloat(this.tv_notify,
                "translationY", 0f, -tv_notify.getHeight());
        objAnimator2.setDuration(1000);
        ValueAnimator alpha3 = ObjectAnimator.ofFloat(this.tv_notify,
                "alpha", 0.9f, 0.0f);
        alpha3.setDuration(50);
        ValueAnimator objAnimator3 = ObjectAnimator.ofFloat(this.tv_notify,
                "translationY", -tv_notify.getHeight(), 0f);
        objAnimator3.setDuration(50);
        set.playSequentially(objAnimator, alpha1, objAnimator1, alpha2, objAnimator2, alpha3, objAnimator3);
        set.start();
    }

}
