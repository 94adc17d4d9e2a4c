/*
 * Lists the user's favourite songs stored by MusicDao in a swipe list, each row with a delete
 * button and a share button. Tapping share stores the song and fades in a panel, and its WeChat,
 * Moments and Weibo buttons go through onClick to MozikApplication.share. Tapping a row broadcasts
 * ACTION_PLAYCHANGE and opens PlayerActivity with this screen's Style and the row index. The list
 * is reloaded on every resume and on each "downloading" broadcast. The receiver is registered in
 * onCreate and removed in onDestroy, and Weibo share results reach onResponse through initData and
 * onNewIntent.
 */
package com.dalverio.mozik.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalverio.mozik.R;
import com.dalverio.mozik.adapter.MusicAdapter;
import com.dalverio.mozik.base.BaseActivity;
import com.dalverio.mozik.bean.Music;
import com.dalverio.mozik.bean.Style;
import com.dalverio.mozik.bean.UserInfo;
import com.dalverio.mozik.bean.UserUtils;
import com.dalverio.mozik.common.Action;
import com.dalverio.mozik.common.MozikApplication;
import com.dalverio.mozik.dao.MusicDao;
import com.dalverio.mozik.service.MusicService;
import com.dalverio.mozik.utils.LogUtils;
import com.dalverio.mozik.utils.MImageLoader;
import com.dalverio.mozik.utils.SpUtils;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.umeng.analytics.MobclickAgent;
import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.MenuItem;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.List;

public class FavoriteActivity extends BaseActivity implements SlideAndDragListView.OnListItemClickListener,
        SlideAndDragListView.OnMenuItemClickListener, SlideAndDragListView.OnItemDeleteListener,
        IWeiboHandler.Response {
    private ImageView iv_avatar;
    private TextView tv_name;
    private RelativeLayout rl_share;
    /**
     * The same list instance backs the adapter, so rows are removed from it and then
     * notifyDataSetChanged is called to keep the screen in step.
     */
    private List<Music> data;
    private MusicAdapter mMusicAdapter;

    private SlideAndDragListView slv_list;
    private Menu mMenu;
    private MenuItem.Builder shareItem;
    private MenuItem.Builder deleteItem;
    private UserInfo user;
    /**
     * Set when a row's share button is tapped and read by share() once a share target is chosen.
     */
    private Music music;
    private int position = 0;
    private MusicService musicService;

    /**
     * The player style sent to PlayerActivity as the "type" extra for songs opened from this
     * screen.
     */
    private Style style = new Style("0",
            R.mipmap.icon_collect_play,
            R.mipmap.icon_collect_pause,
            R.drawable.selector_collect_return,
            0xff565656,
            R.drawable.selector_circle);
    private LinearLayout ll_bg;

    @Override
    protected int getLayout() {
        return R.layout.activity_favorite;
    }

    @Override
    protected void initView() {
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setTypeface(MainActivity.face);
        slv_list = (SlideAndDragListView) findViewById(R.id.slv_list);
        rl_share = (RelativeLayout) findViewById(R.id.rl_share);
        rl_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeShare();
            }
        });
        ll_bg = (LinearLayout) findViewById(R.id.ll_bg);
        // An "isMoonMode" value of "1" selects the dark background; any other value, including the
        // "" default, selects the light one.
        if (((String) SpUtils.getParam(this, "isMoonMode", "")).equals("1")) {
            ll_bg.setBackgroundColor(0xff333333);
        } else {
            ll_bg.setBackgroundColor(0xfff5f5f5);
        }
        MozikApplication.getInstance().downLoadMusic(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up favourites changed on other screens.
        initData();
        if(mMusicAdapter != null){
            mMusicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction(Action.ACTION_CLOSE);
        commandFilter.addAction("downloading");
        commandFilter.addAction(Action.ACTION_LOVEREFRESH);
        // Registered here and removed in onDestroy, so broadcasts still arrive while the activity
        // is paused or stopped.
        registerReceiver(mIntentReceiver, commandFilter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mIntentReceiver);
        super.onDestroy();
    }

    @Override
    protected void initData() {
        musicService = MozikApplication.getInstance().getMusicService();
        // Passes any Weibo share result carried by the launching intent on to onResponse.
        MozikApplication.getInstance().mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        user = UserUtils.getUser(FavoriteActivity.this);
        // The name is set only when an avatar URL exists; otherwise both views keep their layout
        // defaults.
        if (!TextUtils.isEmpty(user.avatar_url)) {
            LogUtils.d(user.avatar_url);
            MImageLoader.getInstance().setCircleImage(iv_avatar, user.avatar_url, R.mipmap.icon_head_user);
            tv_name.setText(user.username);
        }

        // A new adapter is set on every load, also with no rows, so the list never shows stale ones.
        data = MusicDao.getInstance(this).selectAllMusic();
        // The adapter is replaced only when the query returns a list; on null the previous adapter
        // and rows stay.
        if (data != null) {
            mMusicAdapter = new MusicAdapter(FavoriteActivity.this, data, MainActivity.face);
            // The menu and listeners are attached before the adapter is set.
            initList();
            slv_list.setAdapter(mMusicAdapter);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MozikApplication.getInstance().mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        if (baseResp != null) {
            // Only codes 0, 1 and 2 show a toast; any other code is ignored.
            switch (baseResp.errCode) {
            case 0: // 成功
                Toast.makeText(this, "已发送", Toast.LENGTH_LONG).show();
                break;
            case 1: // 取消
                Toast.makeText(this, "取消发送", Toast.LENGTH_LONG).show();
                break;
            case 2: // 失败
                Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

    private void initList() {
        mMenu = new Menu(true, true);
        String isMoonMode = (String) SpUtils.getParam(this, "isMoonMode", "");
        // DIRECTION_RIGHT is the only direction onMenuItemClick handles.
        shareItem = new MenuItem.Builder().setWidth(140).setDirection(MenuItem.DIRECTION_RIGHT)
                .setIcon(getResources().getDrawable(R.drawable.icon_share_normal));
        // Both buttons are 140 wide and open from the same side.
        deleteItem = new MenuItem.Builder().setWidth(140).setDirection(MenuItem.DIRECTION_RIGHT)
                .setIcon(getResources().getDrawable(R.drawable.icon_delete_normal));
        if (isMoonMode.equals("1")) {
            ll_bg.setBackgroundColor(0xff333333);
            slv_list.setBackgroundColor(0xff333333);
            shareItem.setBackground(getResources().getDrawable(R.drawable.night_bg));
            deleteItem.setBackground(getResources().getDrawable(R.drawable.night_bg));
        } else {
            ll_bg.setBackgroundColor(0xfff5f5f5);
            slv_list.setBackgroundColor(0xfff5f5f5);
            shareItem.setBackground(getResources().getDrawable(R.drawable.day_bg));
            deleteItem.setBackground(getResources().getDrawable(R.drawable.day_bg));
        }
        // The order of adding sets each button's index: delete is added first and becomes
        // buttonPosition 0, share becomes 1, which matches the switch in onMenuItemClick.
        mMenu.addItem(deleteItem.build());
        mMenu.addItem(shareItem.build());
        slv_list.setMenu(mMenu);
        slv_list.setOnListItemClickListener(this);
        slv_list.setOnMenuItemClickListener(this);
        slv_list.setOnItemDeleteListener(this);
    }

    /**
     * The index passed to share selects the target: 0 for WeChat, 1 for Moments, 2 for Weibo.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
        case R.id.iv_avatar:
            startActivity(new Intent(mActivity, LoginActivity.class));
            break;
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

    /**
     * The panel closes first, then the stored song is handed to the application's share with the
     * chosen target.
     */
    private void share(int i) {
        closeShare();
        MozikApplication.getInstance().share(i, music,this);
    }

    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Action.ACTION_CLOSE.equals(action)) {
                FavoriteActivity.this.finish();
            }else if (Action.ACTION_LOVEREFRESH.equals(action)) {
                mMusicAdapter.notifyDataSetChanged();
            }else if (Action.ACTION_LOVEDELETE.equals(action)) {
                // A missing "position" extra falls back to row 0.
                int position = intent.getIntExtra("position", 0);
                data.remove(position);
                mMusicAdapter.notifyDataSetChanged();
            }else if (Action.ACTION_LOVERELOAD.equals(action)) {
                // Refills the same list object instead of replacing it, so the adapter keeps its
                // reference.
                data.clear();
                data.addAll(MusicDao.getInstance(FavoriteActivity.this).selectAllMusic());
                mMusicAdapter.notifyDataSetChanged();
            }else if ("downloading".equals(action)) {
                // Runs the full initData path again, including a new adapter and list setup.
                initData();
            }
        }
    };

    @Override
    public void onItemDelete(View view, int position) {
        // The server sync runs only when a user id is stored; the local delete always runs.
        String userId = (String) SpUtils.getParam(FavoriteActivity.this, "userid", "");
        if (userId.length() > 0) {
            MusicService musicService = MozikApplication.getInstance().getMusicService();
            musicService.syncMusicForAddDelete(data.get(position).id);
        }
        // The DAO delete and the sync read data.get(position), so both must run before the row is
        // removed from the list.
        MusicDao.getInstance(mActivity).delMusic(data.get(position));
        data.remove(position);
        mMusicAdapter.notifyDataSetChanged();
    }

    @Override
    public void onListItemClick(View view, int i) {
        Intent intent = new Intent(Action.ACTION_PLAYCHANGE);
        sendBroadcast(intent);
        // The row index is passed on as "position" together with this screen's style.
        startActivity(new Intent(mActivity, PlayerActivity.class).putExtra("type", style).putExtra("position", i));
    }

    @Override
    public int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction) {
        switch (direction) {
        case MenuItem.DIRECTION_RIGHT:
            switch (buttonPosition) {
            case 0:
                // This path deletes the song from the DAO and broadcasts ACTION_DELETE with the
                // row index, but leaves the in-memory list unchanged here.
                MusicDao.getInstance(this).delMusic(data.get(itemPosition));
                sendBroadcast(new Intent(Action.ACTION_DELETE).putExtra("position", itemPosition));
                return 2;
            case 1:
                // The song is stored before the panel opens so that share() has it once a target
                // is tapped.
                music = data.get(itemPosition);
                openShare();
                return 1;
            default:
                return 0;
            }
        default:
            break;
        }
        return 0;
    }

    private void openShare() {
        // Made visible first so that the 500 ms fade-in can be seen.
        Animation AlphaAnimation = new AlphaAnimation(0f, 1.0f);
        AlphaAnimation.setDuration(500);
        rl_share.setVisibility(View.VISIBLE);
        rl_share.startAnimation(AlphaAnimation);
    }

    private void closeShare() {
        Animation AlphaAnimation = new AlphaAnimation(1.0f, 0f);
        AlphaAnimation.setDuration(500);
        // The view is set to GONE right after the fade-out is started.
        rl_share.startAnimation(AlphaAnimation);
        rl_share.setVisibility(View.GONE);
    }
}
