/*
 * Shows a paged welcome tour that the user cannot swipe until a help-animation broadcast arrives.
 * The receiver is registered in initView and removed in onDestroy. Page changes come through a
 * handler whose NEXT_PAGE messages carry the target page index; the handler is exposed through
 * getHandler so other code can post them, and index 3 ends the activity instead of turning the
 * page.
 */
package com.dalverio.mozik.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.dalverio.mozik.R;
import com.dalverio.mozik.adapter.WelcomeAdapter;
import com.dalverio.mozik.base.BaseActivity;
import com.dalverio.mozik.common.Action;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends BaseActivity {

	private ViewPager welcome_pager;
	private WelcomeAdapter mAdapter;
	/**
	 * Cleared in initData and set by touchReceiver; the pager's touch listener reads it.
	 */
	private boolean animationFinished = false;
	
	@Override
	protected int getLayout() {
		return R.layout.activity_welcome;
	}

	@Override
	protected void initView() {
		welcome_pager = (ViewPager) findViewById(R.id.welcome_pager);
		IntentFilter filter = new IntentFilter(Action.ACTION_HELPANIM);
		registerReceiver(touchReceiver, filter);
	}

	@Override
	protected void initData() {
		 mAdapter = new WelcomeAdapter(this,getSupportFragmentManager());
		 welcome_pager.setAdapter(mAdapter);
		 animationFinished = false;
		 // 动画结束前屏蔽滑动
		 welcome_pager.setOnTouchListener(new View.OnTouchListener() {

	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                // Returning true consumes the touch, so the pager cannot be swiped until the
	                // flag is set.
	                return !animationFinished;
	            }
	        });
	}

    private Handler handler = new Handler() {

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NEXT_PAGE:
                    // The message object must be an Integer page index; 3 finishes the activity,
                    // and indexes 0–2 scroll the pager there smoothly.
                    int new_pos = ((Integer) msg.obj).intValue();
                    if (new_pos == 3) {
                        finish();
                        return;
                    }
                    welcome_pager.setCurrentItem(new_pos, true);
                    break;
            }
        }

    };

    public Handler getHandler() {
        return handler;
    }

    /**
     * The message code that the handler above accepts; other codes are ignored.
     */
    public static final int NEXT_PAGE = 4;
    private BroadcastReceiver touchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            animationFinished = true;
        }
    };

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
	protected void onDestroy() {
		super.onDestroy();
        // Matches the registration in initView.
        unregisterReceiver(touchReceiver);
	}
}
