/*
 * Builds the left drawer panel: a night-mode toggle, a sleep timer with 30, 60 and 90 minute
 * presets, a button that opens WelcomeActivity, and a coverflow pager of exchange entries loaded
 * from the server. initView binds the widgets and the saved mode icon, then initData starts the
 * countdown display and requests the exchange list. The network callback parses the JSON and
 * passes the list through handler, which stores it in exchangeFlows and refreshes MyPagerAdapter;
 * the pager and the ib_spread button both read that field. The countdown itself lives in the
 * application object, and this fragment only starts, stops and shows it with a one-second Timer.
 */
package com.dalverio.mozik.fragment;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalverio.mozik.R;
import com.dalverio.mozik.base.BaseFragment;
import com.dalverio.mozik.bean.ExchangeFlow;
import com.dalverio.mozik.common.Action;
import com.dalverio.mozik.common.MozikApplication;
import com.dalverio.mozik.http.HttpUtils;
import com.dalverio.mozik.http.RequestCallBack;
import com.dalverio.mozik.ui.MainActivity;
import com.dalverio.mozik.ui.WelcomeActivity;
import com.dalverio.mozik.utils.MImageLoader;
import com.dalverio.mozik.utils.SpUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.crosswall.lib.coverflow.CoverFlow;
import me.crosswall.lib.coverflow.core.PagerContainer;

/**
 * 左侧栏的碎片
 */
public class MainLeftFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Message code under which handler receives the parsed exchange list.
     */
    public static final int EXCHANGE = 1;
    private View view;
    private TextView tv_mail;
    private TextView tv_version;
    private TextView tv_time;
    private ImageButton ib_mode;
    private ImageButton ib_time;
    private ImageButton ib_spread;
    private ImageButton ib_message;
    private ImageButton ib_time_30;
    private ImageButton ib_time_60;
    private ImageButton ib_time_90;
    private LinearLayout ll_spread;
    private RelativeLayout rl_time;
    private RelativeLayout rootview;
    private ViewPager vp_spread;
    private PagerContainer pagerContainer;
    private MozikApplication application;
    /**
     * The single clock that refreshes tv_time; each updateCountDown call replaces it.
     */
    private Timer timer;

    @Override
    protected void initData() {
        // tv_time and vp_spread must already be bound by initView, since this method uses both.
        application = MozikApplication.getInstance();
        // A countdown already running in the application, for example after the view was rebuilt,
        // gets its display restarted here; otherwise the label stays hidden.
        if (application.getCountDownState()) {
            updateCountDown();
        } else {
            tv_time.setVisibility(View.GONE);
        }
        // gson is assigned before the request below is sent, because the callback parses with it.
        gson = new Gson();
        myPagerAdapter = new MyPagerAdapter();
        vp_spread.setAdapter(myPagerAdapter);
        vp_spread.setClipChildren(false);
        // Keeps up to 15 pages on each side alive, so covers are not destroyed and re-inflated
        // while scrolling. Turning off child clipping lets neighbouring covers draw outside the
        // pager's bounds.
        vp_spread.setOffscreenPageLimit(15);
        new CoverFlow.Builder()
                .with(vp_spread)
                .scale(0.1f)
                .pagerMargin(getResources().getDimensionPixelSize(R.dimen.pager_margin))
                .spaceSize(0f)
                .build();
        // Sends the request; the response is handled in requestCallBack, and the list stays null
        // until then.
        HttpUtils.get("Work?type=2", null, requestCallBack);
    }

    private Gson gson;


    private RequestCallBack requestCallBack = new RequestCallBack<String>() {
        @Override
        public void onSuccess(String json) {
            Log.d("devA",json);
            // Parse errors are only logged. A body that parses to null sets exchangeFlows to null.
            try {
                List<ExchangeFlow> exchangeFlowsTmp = gson.fromJson(json,
                        new TypeToken<List<ExchangeFlow>>() {
                        }.getType());
                Log.v("devB", exchangeFlowsTmp + "换量数据");
                // 刷新换量列表: the list is set and the adapter notified through handler, on the
                // thread that created the fragment, not in the network callback.
                handler.obtainMessage(EXCHANGE, exchangeFlowsTmp).sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Null until the first response is handled. It is written only in handler, and read by the
     * adapter and by the ib_spread click.
     */
    public List<ExchangeFlow> exchangeFlows;

    @Override
    protected View initView() {
        view = View.inflate(getActivity(), R.layout.fragment_left, null);
        tv_mail = (TextView) view.findViewById(R.id.tv_mail);
        tv_mail.setTypeface(MainActivity.face);
        tv_version = (TextView) view.findViewById(R.id.tv_version);
        tv_version.setTypeface(MainActivity.face);
        try {
            PackageManager manager = getActivity().getPackageManager();
            // Reads the versionName of this fixed package name; if the lookup fails, the label
            // keeps its layout text.
            String packageName = "com.dalverio.mozik";
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            String version = info.versionName;
            tv_version.setText(version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ib_mode = (ImageButton) view.findViewById(R.id.ib_mode);
        ib_time = (ImageButton) view.findViewById(R.id.ib_time);
        ib_spread = (ImageButton) view.findViewById(R.id.ib_spread);
        ib_message = (ImageButton) view.findViewById(R.id.ib_message);
        rl_time = (RelativeLayout) view.findViewById(R.id.rl_time);
        ib_time_30 = (ImageButton) view.findViewById(R.id.ib_time_30);
        ib_time_60 = (ImageButton) view.findViewById(R.id.ib_time_60);
        ib_time_90 = (ImageButton) view.findViewById(R.id.ib_time_90);
        ll_spread = (LinearLayout) view.findViewById(R.id.ll_spread);
        pagerContainer = (PagerContainer) view.findViewById(R.id.pager_container);
        vp_spread = pagerContainer.getViewPager();
        rootview = (RelativeLayout) view.findViewById(R.id.rootview);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_time.setTypeface(MainActivity.face);
        ib_mode.setOnClickListener(this);
        ib_time.setOnClickListener(this);
        ib_spread.setOnClickListener(this);
        ib_spread.getParent().requestDisallowInterceptTouchEvent(true);
        ib_message.setOnClickListener(this);
        ib_time_30.setOnClickListener(this);
        ib_time_60.setOnClickListener(this);
        ib_time_90.setOnClickListener(this);
        rootview.setOnClickListener(this);
        // 根据保存数据设置月亮模式按钮
        String isMoone = (String) SpUtils.getParam(getActivity(), "isMoonMode", "");
        // The flag is stored as a string. "1" means night mode is on and shows the sun icon; any
        // other value shows the night icon.
        if (isMoone.equals("1")) {
            ib_mode.setImageResource(R.mipmap.icon_sun_normal);
        } else {
            ib_mode.setImageResource(R.mipmap.icon_night_normal);
        }

        return view;
    }

    // 每隔一秒更新一次计时器
    private void updateCountDown() {
        // Ticks every second with no initial delay. Each tick re-reads the remaining seconds from
        // the application, so the clock follows the application's countdown and keeps no count of
        // its own. A clock already ticking is stopped first, so only one timer runs.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // TimerTask runs on the timer's own thread, so the view updates are posted to the UI
        // thread. If the fragment has no activity, getActivity returns null and the exception is
        // caught and printed.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int time = application.getCountDownTime();
                            if (time <= 0) {
                                tv_time.setVisibility(View.GONE);
                                ib_time.setImageResource(R.mipmap.icon_time_normal);
                                // Stops the ticks once the application reports no time left, and
                                // resets the button icon to its idle state.
                                timer.cancel();
                            } else {
                                tv_time.setVisibility(View.VISIBLE);
                                // Example: 125 seconds gives min 2 and sec 5, shown as "02:05";
                                // 5400 seconds shows as "90:00".
                                int min = time / 60;
                                int sec = time % 60;
                                String minute = String.valueOf(min);
                                String second = String.valueOf(sec);
                                if (min < 10) {
                                    minute = "0" + minute;
                                }
                                if (sec < 10) {
                                    second = "0" + second;
                                }
                                tv_time.setText(minute + ":" + second);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rootview:
                ((MainActivity) getActivity()).drawerLayout.isMove = true;
                closeMenu();
                break;
            // 夜间模式按钮
            case R.id.ib_mode:
                String isChangeMode = (String) SpUtils.getParam(getActivity(), "isMoonMode", "");
                // Toggles the stored flag between "1" and "0" and swaps the icon to match. The
                // broadcast goes out only after the new value is saved.
                if (isChangeMode.equals("1")) {
                    SpUtils.setParam(getActivity(), "isMoonMode", "0");
                    ib_mode.setImageResource(R.mipmap.icon_night_normal);
                } else {
                    SpUtils.setParam(getActivity(), "isMoonMode", "1");
                    ib_mode.setImageResource(R.mipmap.icon_sun_normal);
                }

                Intent intnet = new Intent(Action.ACTION_MODE);
                getActivity().sendBroadcast(intnet);
                break;
            // 定时关闭按钮
            case R.id.ib_time:
                // With a countdown running, a tap cancels it and hides the clock; otherwise it
                // opens the panel of time presets.
                if (application.getCountDownState()) {
                    ib_time.setImageResource(R.mipmap.icon_time_normal);
                    application.stopCountdown();
                    tv_time.setVisibility(View.GONE);
                } else {
                    rl_time.setVisibility(View.VISIBLE);
                    openAnimation(rl_time);
                }
                break;
            // 显示换量流
            case R.id.ib_spread:
                ((MainActivity) getActivity()).drawerLayout.isMove = false;
                // The panel opens only after the exchange list has arrived and is not null; before
                // that the tap does nothing visible.
                if (exchangeFlows != null) {
                    ll_spread.setVisibility(View.VISIBLE);
                    openAnimation(ll_spread);
                }
                break;
            case R.id.ib_message:
                Intent intnetFanKui = new Intent(mActivity, WelcomeActivity.class);
                startActivity(intnetFanKui);
                break;
            case R.id.ib_time_30:
                // setTime takes seconds, so 30 minutes is passed as 1800.
                setTime(30 * 60);
                break;
            case R.id.ib_time_60:
                setTime(60 * 60);
                break;
            case R.id.ib_time_90:
                setTime(90 * 60);
                break;
        }
    }

    private View createItem(int position) {
        return view;

    }

    // 关闭菜单
    private void closeMenu() {
        // Hides whichever panels are open; it is called from the root view click and from onPause,
        // so no panel stays open when the page is left.
        if (rl_time.getVisibility() == View.VISIBLE) {
            closeAnimation(rl_time);
            rl_time.setVisibility(View.INVISIBLE);
        }

        if (ll_spread.getVisibility() == View.VISIBLE) {
            closeAnimation(ll_spread);
            ll_spread.setVisibility(View.INVISIBLE);
        }
    }

    // 设置定时时间
    private void setTime(int time) {
        closeAnimation(rl_time);
        rl_time.setVisibility(View.INVISIBLE);
        // 如果之前存在计时 删除并设置新的
        if (application.getCountDownState()) {
            application.stopCountdown();
        }
        application.startCountdown(time);
        // The reset icon marks that a countdown is active; the next ib_time tap then cancels it.
        ib_time.setImageResource(R.drawable.selector_time_reset);
        updateCountDown();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timer != null) {
            // Stops the ticks so they no longer touch the destroyed view. The application's
            // countdown keeps running, and initData restarts the display.
            timer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause for the analytics page timing.
        MobclickAgent.onPageStart("MainLeftScreen"); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        closeMenu(); // 关闭菜单
        MobclickAgent.onPageEnd("MainLeftScreen");
    }

    // 打开动画
    private void openAnimation(View view) {
        // Slides the view up from one view-height below into place over 100 ms. Before layout the
        // height is 0, so there is no movement.
        TranslateAnimation openAnimation = new TranslateAnimation(0, 0, view.getHeight(), 0);
        openAnimation.setDuration(100);
        view.startAnimation(openAnimation);
    }

    // 关闭动画
    private void closeAnimation(View view) {
        // Moves the view down by its own height over 100 ms; the callers set it INVISIBLE right
        // after.
        TranslateAnimation closeAnimation = new TranslateAnimation(0, 0, 0, view.getHeight());
        closeAnimation.setDuration(100);
        view.setAnimation(closeAnimation);
    }

    private MyPagerAdapter myPagerAdapter;
    private final DataSetObservable mObservable = new DataSetObservable();
    private DataSetObserver mViewPagerObserver;
    private Handler handler = new Handler() {
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EXCHANGE:
                    // Replaces the whole list, which can be null, and tells the pager to re-read
                    // getCount and rebuild its pages.
                    exchangeFlows = (List<ExchangeFlow>) msg.obj;
                    myPagerAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_cover, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.image_cover);
            // Only called for positions below getCount, so exchangeFlows is not null here.
            ExchangeFlow exchangeFlow = exchangeFlows.get(position);
            MImageLoader.getInstance().setImage(imageView, exchangeFlow.pic, R.drawable.exchangeflowdefault);
            // The position is kept as the tag, and the click listener reads it back to find which
            // entry was tapped.
            view.setTag(Integer.valueOf(position));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) view.getTag();
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    ExchangeFlow exchangeFlow = exchangeFlows.get(index);
                    // An entry with an empty link ignores the tap. For one with a link, the
                    // analytics event name counts from 1, so index 0 logs "exchangeFlow1".
                    if (exchangeFlow.link.length() != 0) {
                        MobclickAgent.onEvent(MozikApplication.getInstance(), "exchangeFlow" + (index + 1));
                        intent.setData(Uri.parse(exchangeFlow.link));
                        // Names the com.android.browser activity explicitly; where the device has
                        // none, the system picks a handler for the link.
                        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            intent.setComponent(null);
                            startActivity(intent);
                        }
                    }
                }
            });
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The page view itself is returned as the key, which is why isViewFromObject compares
            // by identity.
            container.addView(view, 0);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Reports 0 pages while no list is present, so the pager never asks for an item from a
            // null list.
            return exchangeFlows == null ? 0 : exchangeFlows.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
