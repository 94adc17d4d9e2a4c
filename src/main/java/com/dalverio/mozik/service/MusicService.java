/*
 * Plays a list of Music entries through one MediaPlayer. The list is either the local favourites
 * (type "0", read from MusicDao) or pages of songs fetched from the server for any other type.
 * Commands arrive through start intents that carry a type and position, through broadcast actions
 * or "command" extras, and through direct calls via MusicBinder. Focus changes, volume fades and
 * list-loaded events all pass through one Handler, and while a song plays a Timer broadcasts
 * ACTION_PLAY every 500 ms. Favourite and unfavourite changes are queued in two local tables and
 * sent to the server one mid at a time by chained requests, and a login upload merges the server's
 * like list with the local one.
 */
package com.dalverio.mozik.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.media.audiofx.AudioEffect;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dalverio.mozik.bean.Music;
import com.dalverio.mozik.bean.MusicForSyncDelete;
import com.dalverio.mozik.bean.MusicForSyncLove;
import com.dalverio.mozik.common.Action;
import com.dalverio.mozik.common.MozikApplication;
import com.dalverio.mozik.dao.MusicDao;
import com.dalverio.mozik.dao.MusicDaoForSyncDelete;
import com.dalverio.mozik.dao.MusicDaoForSyncLove;
import com.dalverio.mozik.http.HttpUtils;
import com.dalverio.mozik.http.RequestCallBack;
import com.dalverio.mozik.receiver.MediaButtonIntentReceiver;
import com.dalverio.mozik.ui.LockActivity;
import com.dalverio.mozik.utils.LogUtils;
import com.dalverio.mozik.utils.NotificationUtil;
import com.dalverio.mozik.utils.SpUtils;
import com.dalverio.mozik.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicService extends Service {

    /**
     * Receivers match either the "command" extra (the CMD* values) or one of the *_ACTION actions,
     * so the same command can arrive in either form.
     */
    public static final String SERVICECMD = "com.android.music.musicservicecommand";
    public static final String CMDNAME = "command";
    public static final String CMDPAUSE = "pause";
    public static final String CMDTOGGLEPAUSE = "togglepause";
    public static final String CMDSTOP = "stop";
    public static final String CMDPLAY = "play";
    public static final String CMDNEXT = "next";
    public static final String CMDPREVIOUS = "previous";
    public static final String TOGGLEPAUSE_ACTION = "com.android.music.musicservicecommand.togglepause";
    public static final String PAUSE_ACTION = "com.android.music.musicservicecommand.pause";
    public static final String PREVIOUS_ACTION = "com.android.music.musicservicecommand.previous";
    public static final String NEXT_ACTION = "com.android.music.musicservicecommand.next";
    /**
     * KILL_PROCESS_ACTION leaves the foreground and ends the process. LOVE_ACTION toggles whether
     * the current song is in the local favourites.
     */
    public static final String KILL_PROCESS_ACTION = "com.dalverio.mozik.kill_process";
    public static final String LOVE_ACTION = "com.dalverio.mozik.lovemusic";
    /**
     * 播放类型
     */
    private static String mType = "";
    /**
     * 播放器
     */
    private MediaPlayer mediaPlayer;
    /**
     * 当前播放的音乐
     */
    private Music mCurrentMusic;
    /**
     * 播放状态监听
     */
    private MediaPlayerListener mListener;
    /**
     * 播放状态
     */
    private static State mState = State.STOP;
    /**
     * gson转化
     */
    private Gson gson = new Gson();
    /**
     * 每次请求的歌曲数量
     */
    private final String mSize = "50";
    /**
     * 当前播放歌曲索引
     */
    private int mCurrentIndex = 0;
    /**
     * 播放模式 0 顺序播放 1 随机播放
     */
    private int mPlayType = 0;
    /**
     * 当前歌曲列表
     */
    private List<Music> mMusizList;
    /**
     * 随机对象
     */
    private Random random;
    /**
     * 播放位置更新频率
     */
    private final int updateTime = 500;
    /**
     * 定时器
     */
    private Timer mTimer;
    /**
     * 广播Intent
     */
    private Intent broadIntent;
    /**
     * 音频管理
     */
    private AudioManager mAudioManager;
    /**
     * 锁屏监听
     */
    private LockScreenBroadcastReceiver lockScreenBroadcastReceiver;
    /**
     * 远程控制
     */
    private RemoteControlClient mRemoteControlClient;
    /**
     * 是否路由切换
     */
    private boolean isRouter = false;
    /**
     * 是否允许播放
     */
    private boolean isCanPlay = true;
    /**
     * Intent
     */
    private Intent lockIntent = null;
    /**
     * 键盘锁管理
     */
    private KeyguardManager lockKeyguardManager = null;
    /**
     * lock
     */
    private KeyguardManager.KeyguardLock guardLock = null;
    /**
     * Handler message codes. FOCUSCHANGE carries the AudioManager focus change code in arg1.
     */
    private static final int FADEDOWN = 5;
    private static final int FADEUP = 6;
    private static final int FOCUSCHANGE = 4;
    /**
     * 删除广播
     */
    private DeleteBroadcastReceiver mBroadcastReceiver;
    /**
     * Handler message posted once mMusizList holds songs. It plays the entry at mCurrentIndex if
     * that index is inside the list.
     */
    private final int MUSIC_LIST_SUCCESS = 200;
    /**
     * Whether playback was paused by a transient loss of audio focus
     */
    private boolean mPausedByTransientLossOfFocus = false;
    /**
     * Static sync cursors. currentMidForLove and currentMidForDelete hold the mid whose upload is
     * in flight, or null when that queue is idle. syncMusicForAddLove and syncMusicForAddDelete
     * check them to decide whether to start draining.
     */
    public static String currentMidForLove = null;
    public static String currentMidForDelete = null;
    public static Music downloadingMusic = null;
    public static List<Music> downloadingMusicList = null;
    /**
     * A non-null threadLove or threadDelete means a drain chain for that queue has started and has
     * not yet found its table empty. The chain sets the field back to null itself.
     */
    public Thread threadLove = null;
    public Thread threadDelete = null;
    public Thread threadDownload = null;
    /**
     * hasnew value from the last ACTION_UPDATEUSERSERVICE intent, read later by the thread that
     * startUserThread creates.
     */
    private String hasNew = "";
    /**
     * Identity loaded from preferences in onCreate. UID is replaced after a successful login
     * upload, and while UID is empty neither sync queue starts draining.
     */
    private static String UID = null;
    private static String UUID = null;

    /**
     * Built with the no-argument Handler constructor, so it runs on the thread that creates the
     * service. Messages handled here run one at a time, and the fade steps reschedule themselves
     * through it.
     */
    private Handler handler = new Handler() {
        /**
         * 当前音量，用于淡入淡出
         */
        private float mCurrentVolume = 1.0f;

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // arg1 is the focus change code forwarded from mAudioFocusListener.
                case FOCUSCHANGE:
                    Log.v(LOGTAG, "AudioFocus: received AUDIOFOCUS_LOSS -exit");
                    // handle audio focus change
                    switch (msg.arg1) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            Log.v(LOGTAG,
                                    "AudioFocus: received AUDIOFOCUS_GAIN");
                            // Playback resumes only when the pause came from a transient loss. If
                            // the user paused, or playback never stopped, any pending fade-down is
                            // cancelled and the volume fades back up instead.
                            if (mState != State.PLAY
                                    && mPausedByTransientLossOfFocus) {
                                mPausedByTransientLossOfFocus = false;
                                reStart();

                                if (broadIntent == null) {
                                    broadIntent = new Intent();
                                    broadIntent
                                            .setAction(Action.ACTION_PLAY);
                                }
                                // This is the same ACTION_PLAY intent the progress timer sends, so
                                // listeners refresh their play state right after the focus change.
                                sendBroadcast(broadIntent);
                            } else {
                                handler.removeMessages(FADEDOWN);
                                handler.sendEmptyMessage(FADEUP);
                                Log.v(LOGTAG, "AUDIOFOCUS_GAIN: else");
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            Log.v(LOGTAG, "AudioFocus: received AUDIOFOCUS_LOSS");
                            // A permanent loss never resumes by itself, so the transient flag is
                            // cleared even if it was set earlier.
                            mPausedByTransientLossOfFocus = false;
                            if (mState == State.PLAY) {
                                pause();
                            } else if (mState == State.WAIT) {
                                // WAIT means a new song is still preparing. Clearing isCanPlay
                                // makes onPrepared skip start once that song is ready.
                                isCanPlay = false;
                            }
                            if (broadIntent == null) {
                                broadIntent = new Intent();
                                broadIntent
                                        .setAction(Action.ACTION_PLAY);
                            }
                            sendBroadcast(broadIntent);
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            Log.v(LOGTAG, "AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT");

                            if (mState == State.PLAY) {
                                // The flag is set before pausing so that a later AUDIOFOCUS_GAIN
                                // knows to resume.
                                mPausedByTransientLossOfFocus = true;
                                pause();
                            } else if (mState == State.WAIT) {
                                isCanPlay = false;
                            }

                            if (broadIntent == null) {
                                broadIntent = new Intent();
                                broadIntent
                                        .setAction(Action.ACTION_PLAY);
                            }
                            sendBroadcast(broadIntent);
                            break;
                        // Ducking lowers the volume instead of pausing. A pending fade-up is
                        // removed first so the two fades do not alternate.
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            handler.removeMessages(FADEUP);
                            handler.sendEmptyMessage(FADEDOWN);
                            break;
                        default:
                            Log.e(LOGTAG, "Unknown audio focus change code");
                    }

                    break;
                case FADEDOWN:
                    // Each step lowers the volume by 0.05 and reschedules itself 10 ms later until
                    // it reaches the 0.2 floor. From full volume that takes about 16 steps,
                    // roughly 160 ms. mCurrentVolume lives in the handler, so each fade starts
                    // from where the last one stopped.
                    mCurrentVolume -= .05f;
                    if (mCurrentVolume > .2f) {
                        handler.sendEmptyMessageDelayed(FADEDOWN, 10);
                    } else {
                        mCurrentVolume = .2f;
                    }
                    Log.v(LOGTAG, "FADEDOWN: " + mCurrentVolume);
                    mediaPlayer.setVolume(mCurrentVolume, mCurrentVolume);
                    break;

                case FADEUP:
                    // The fade-up is five times finer: 0.01 every 10 ms. Rising from the 0.2 floor
                    // to 1.0 takes about 80 steps, roughly 800 ms. At full volume a single message
                    // overshoots to 1.01 and is clamped back to 1.
                    mCurrentVolume += .01f;
                    if (mCurrentVolume < 1f) {
                        handler.sendEmptyMessageDelayed(FADEUP, 10);
                    } else {
                        mCurrentVolume = 1f;
                    }
                    mediaPlayer.setVolume(mCurrentVolume, mCurrentVolume);
                    Log.v(LOGTAG, "FADEUP: " + mCurrentVolume);
                    break;

                // Example: the server returns 50 songs while mCurrentIndex is 0, so song 0 plays.
                // An index past the end plays nothing.
                case MUSIC_LIST_SUCCESS:
                    if (mMusizList.size() > mCurrentIndex) {
                        play(mMusizList.get(mCurrentIndex));
                    }
                    break;
            }
        }
    };
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Forwarded as a FOCUSCHANGE message, so focus handling is ordered with the fade
            // messages in handler.
            handler.obtainMessage(FOCUSCHANGE, focusChange, 0).sendToTarget();
        }
    };

    /**
     * 网络回调
     */
    private RequestCallBack requestCallBack = new RequestCallBack<String>() {
        @Override
        public void onSuccess(String json) {
            LogUtils.d("mozikList:" + json);
            try {
                // A non-empty list means this reply answers a page request from next or autoNext
                // near the end of the list. The new songs are appended and the index advances by
                // one. Example: 50 songs with index 40 triggered the request; afterwards there are
                // 100 songs and song 41 plays.
                if (mMusizList != null && mMusizList.size() != 0) {
                    List<Music> more = gson.fromJson(json, new TypeToken<List<Music>>() {
                    }.getType());
                    mMusizList.addAll(more);
                    mCurrentIndex++;
                    handler.sendEmptyMessage(MUSIC_LIST_SUCCESS);
                } else {
                    // An empty or null list means a new type was chosen and onStartCommand cleared
                    // the list, so the reply replaces it. A reply with no songs shows a toast and
                    // nothing plays.
                    mMusizList = gson.fromJson(json, new TypeToken<List<Music>>() {
                    }.getType());
                    if (mMusizList != null && mMusizList.size() > 0) {
                        handler.sendEmptyMessage(MUSIC_LIST_SUCCESS);
                    } else {
                        UIUtils.showOnceToast("网络异常");
                    }
                }
            } catch (Exception e) {
                // A reply that cannot be parsed is only printed; the list and index keep their
                // previous values.
                e.printStackTrace();
            }
        }
    };

    /**
     * 添加喜欢 上传到服务器
     */
    public void syncMusicForAddLove(String mid) {
        // Queues the mid for a favourite upload only if it is not already queued, so repeated
        // calls add no duplicate rows. A drain starts only when no mid is in flight; otherwise the
        // running chain picks this row up from the table later.
        MusicForSyncLove love = MusicDaoForSyncLove.getInstance(this).selectMusic(mid);
        if (love == null) {
            love = new MusicForSyncLove();
            love.mid = mid;
            MusicDaoForSyncLove.getInstance(this).addMusic(love);
            if (currentMidForLove == null) {
                getSyncMusicForLove();
            }
        }
    }

    /**
     * 随机获取一个mid需要添加喜欢
     */
    public void getSyncMusicForLove() {
        // Nothing starts without a UID. A random queued row becomes the in-flight mid, and no
        // second worker is created while threadLove is set.
        if (!TextUtils.isEmpty(UID)) {
            final MusicForSyncLove music = MusicDaoForSyncLove.getInstance(this).selectMusicRandom();
            if (music != null) {
                currentMidForLove = music.mid;
                if (threadLove == null) {
                    Log.i("dd", "新创建线程-love");
                    syncThreadForAddLove();
                }
            }
        }
    }

    /**
     * 添加喜欢线程
     */
    public void syncThreadForAddLove() {
        // The thread only issues the first request. Later steps continue from the request
        // callbacks through getSyncMusicForLoveInThread.
        threadLove = new Thread(new Runnable() {
            @Override
            public void run() {
                uploadLove();
            }
        });
        threadLove.start();
    }

    /**
     * 上传添加喜欢
     */
    public void uploadLove() {
        // Sends uid, uuid and the in-flight mid. The reply body is compared with the literal
        // "true".
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", UID);
        map.put("uuid", UUID);
        map.put("mid", currentMidForLove);

        HttpUtils.get("/Like/add", map, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // On success the row is removed from the queue and the chain moves on to the next
                // queued mid.
                if (result.equals("true")) {
                    Log.i("dd", "收藏成功");
                    syncMusicForDeleteLove();
                } else {
                    Log.i("dd", "收藏失败" + result);
                    // On any other reply the server is asked whether the like already exists. If
                    // it does, the row counts as done and is removed. Otherwise the row stays
                    // queued and another random row is tried.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("uid", UID);
                    map.put("uuid", UUID);
                    map.put("mid", currentMidForLove);
                    HttpUtils.get("/Like/select", map, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(String s) {
                            if (s.equals("true")) {
                                Log.i("dd", "收藏存在");
                                syncMusicForDeleteLove();
                            } else {
                                Log.i("dd", "收藏不存在");
                                getSyncMusicForLoveInThread();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Continues the chain. When the queue is empty it clears threadLove, so the next
     * syncMusicForAddLove creates a fresh thread. Otherwise it uploads the next randomly chosen
     * mid on the calling thread.
     */
    public void getSyncMusicForLoveInThread() {
        MusicForSyncLove music = MusicDaoForSyncLove.getInstance(this).selectMusicRandom();
        if (music == null) {
            threadLove = null;
            Log.i("dd", "线程销毁");
        } else {
            currentMidForLove = music.mid;
            uploadLove();
        }
    }

    /**
     * Removes the finished mid from the queue using a row that carries only its mid, clears the
     * in-flight marker and continues the chain.
     */
    public void syncMusicForDeleteLove() {
        MusicForSyncLove l = new MusicForSyncLove();
        l.mid = currentMidForLove;
        MusicDaoForSyncLove.getInstance(this).delMusic(l);
        currentMidForLove = null;
        getSyncMusicForLoveInThread();
    }

    /**
     * 添加删除 上传到服务器
     */
    public void syncMusicForAddDelete(String mid) {
        // Same queueing rule as syncMusicForAddLove, applied to unfavourites kept in the
        // MusicDaoForSyncDelete table.
        MusicForSyncDelete delete = MusicDaoForSyncDelete.getInstance(this).selectMusic(mid);
        if (delete == null) {
            delete = new MusicForSyncDelete();
            delete.mid = mid;
            MusicDaoForSyncDelete.getInstance(this).addMusic(delete);
            if (currentMidForDelete == null) {
                getSyncMusicForDelete();
            }
        }
    }

    /**
     * 随机获取一个mid需要删除喜欢
     */
    public void getSyncMusicForDelete() {
        // Picks a random queued unfavourite as the in-flight mid. The worker starts only when
        // threadDelete is null.
        if (!TextUtils.isEmpty(UID)) {
            final MusicForSyncDelete m = MusicDaoForSyncDelete.getInstance(this).selectMusicRandom();
            if (m != null) {
                currentMidForDelete = m.mid;
                if (threadDelete == null) {
                    syncThreadForAddDelete();
                    Log.i("dd", "创建新线程－delete");
                }
            }
        }
    }

    /**
     * 删除喜欢线程
     */
    public void syncThreadForAddDelete() {
        // A single-request thread like syncThreadForAddLove, for the delete queue.
        threadDelete = new Thread(new Runnable() {
            @Override
            public void run() {
                uploadDelete();
            }
        });
        threadDelete.start();
    }

    /**
     * 上传删除喜欢
     */
    public void uploadDelete() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", UID);
        map.put("uuid", UUID);
        map.put("mid", currentMidForDelete);

        // Asks the server to drop the like for the in-flight mid. A "true" reply removes the row
        // from the queue.
        HttpUtils.get("/Like/delete", map, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                if (result.equals("true")) {
                    Log.i("dd", "删除收藏成功");
                    syncMusicForDeleteDelete();
                } else {
                    // The check is the reverse of the favourite chain. If the like still exists,
                    // the row stays queued and another is tried. If it is already gone, the row
                    // counts as done and is removed.
                    Log.i("dd", "删除收藏失败" + result);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("uid", UID);
                    map.put("uuid", UUID);
                    map.put("mid", currentMidForDelete);
                    HttpUtils.get("/Like/select", map, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(String s) {
                            if (s.equals("true")) {
                                Log.i("dd", "收藏存在");
                                getSyncMusicForDeleteInThread();
                            } else {
                                Log.i("dd", "收藏不存在");
                                syncMusicForDeleteDelete();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Removes the completed mid from the delete queue, clears the marker and continues with the
     * next row.
     */
    public void syncMusicForDeleteDelete() {
        MusicForSyncDelete d = new MusicForSyncDelete();
        d.mid = currentMidForDelete;
        MusicDaoForSyncDelete.getInstance(this).delMusic(d);
        currentMidForDelete = null;
        getSyncMusicForDeleteInThread();
    }

    /**
     * Ends the delete chain by clearing threadDelete when the queue is empty. Otherwise it uploads
     * the next random row.
     */
    public void getSyncMusicForDeleteInThread() {
        MusicForSyncDelete m = MusicDaoForSyncDelete.getInstance(this).selectMusicRandom();
        if (m == null) {
            threadDelete = null;
            Log.i("dd", "删除线程销毁");
        } else {
            currentMidForDelete = m.mid;
            uploadDelete();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The media button receiver is registered here and again on every play and reStart.
        mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        ComponentName rec = new ComponentName(getPackageName(),
                MediaButtonIntentReceiver.class.getName());
        mAudioManager.registerMediaButtonEventReceiver(rec);

        mediaPlayer = new MediaPlayer();
        mListener = new MediaPlayerListener();

        // One listener object handles completion, preparation and info events for the single
        // player, which lives until onDestroy.
        mediaPlayer.setOnCompletionListener(mListener);
        mediaPlayer.setOnPreparedListener(mListener);
        mediaPlayer.setOnInfoListener(mListener);

        // Identity is read before any sync can start. Queues left over from earlier runs resume
        // only when both a userid and a uid are stored and no mid is already in flight.
        UID = (String) SpUtils.getParam(MusicService.this, "uid", "");
        UUID = (String) SpUtils.getParam(MusicService.this, "uuid", "");
        String userid = (String) SpUtils.getParam(MusicService.this, "userid", "");
        if (!TextUtils.isEmpty(userid)) {
            if (!TextUtils.isEmpty(UID)) {
                if (currentMidForDelete == null) getSyncMusicForDelete();

                if (currentMidForLove == null) getSyncMusicForLove();
            }
        }

        // Command actions from notifications, media buttons and other components, handled by
        // mIntentReceiver until onDestroy.
        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction(SERVICECMD);
        commandFilter.addAction(TOGGLEPAUSE_ACTION);
        commandFilter.addAction(PAUSE_ACTION);
        commandFilter.addAction(NEXT_ACTION);
        commandFilter.addAction(PREVIOUS_ACTION);
        commandFilter.addAction(LOVE_ACTION);
        commandFilter.addAction(KILL_PROCESS_ACTION);
        registerReceiver(mIntentReceiver, commandFilter);

        // Lock and unlock actions, used to show LockActivity over the lock screen.
        lockScreenBroadcastReceiver = new LockScreenBroadcastReceiver();
        IntentFilter lockFilter = new IntentFilter(Action.ACTION_LOCK_SCREEN);
        lockFilter.addAction(Action.ACTION_UNLOCK_SCREEN);
        registerReceiver(lockScreenBroadcastReceiver, lockFilter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder holding this service, so bound clients call its public
        // methods directly.
        return new MusicBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent, which is why the
        // intent is checked before use.
        if (intent != null) {
            if (intent.getAction().equals(Action.ACTION_MUSICSERVICE)) {
                if (mMusizList == null) {
                    mMusizList = new ArrayList<Music>();
                }
                // type selects the list: "0" is the local favourites and any other value names a
                // server list. position is the starting index and is only used for "0".
                String type = intent.getStringExtra("type");
                int position = intent.getIntExtra("position", 0);
                if (!TextUtils.isEmpty(type)) {
                    isCanPlay = true;
                    // Switching type discards the old list and song. Titles are blanked, the index
                    // is reset, a playing song is stopped and the new list is loaded. Playback
                    // starts when MUSIC_LIST_SUCCESS is posted, either by getData or by the
                    // network callback.
                    if (!type.equals(mType)) {
                        mType = type;
                        if (mCurrentMusic != null) {
                            mCurrentMusic.singer_name = "";
                            mCurrentMusic.song_name = "";
                        }

                        if ("0".equals(mType)) {
                            mCurrentIndex = position;
                        } else {
                            mCurrentIndex = 0;
                        }
                        if (mMusizList != null) {
                            mMusizList.clear();
                        }
                        if (mediaPlayer.isPlaying()) {
                            stop();
                        }
                        getData();

                    } else {
                        // Same type again. For favourites the list is reread from the database,
                        // and the chosen position plays only if it differs from the current one,
                        // so reselecting the playing song leaves it playing. A repeated server
                        // type changes nothing.
                        if ("0".equals(mType)) {
                            mMusizList = MusicDao.getInstance(this).selectAllMusic();
                            if (position != mCurrentIndex) {
                                // isRouter stops onCompletion from auto-advancing while the new
                                // song is switched in. onPrepared clears it.
                                isRouter = true;
                                mCurrentIndex = position;

                                handler.sendEmptyMessage(MUSIC_LIST_SUCCESS);
                            }
                        }
                    }
                }
            } else if (intent.getAction().equals(Action.ACTION_UPDATEUSERSERVICE)) {
                // User info is uploaded on a separate thread, using the hasnew flag from this
                // intent.
                hasNew = intent.getStringExtra("hasnew");
                startUserThread();
            }
        }
        //注册删除广播
        if (mBroadcastReceiver == null) {
            // Registered on the first start command only, and unregistered in onDestroy.
            mBroadcastReceiver = new DeleteBroadcastReceiver();
            registerReceiver(mBroadcastReceiver, new IntentFilter(Action.ACTION_DELETE));
        }
        return START_STICKY;
    }

    /**
     * Loads the list for mType. Favourites are read synchronously from the database, and
     * MUSIC_LIST_SUCCESS is posted only when the list holds songs.
     */
    private void getData() {
        if ("0".equals(mType)) {
            List<Music> list = MusicDao.getInstance(this).selectAllMusic();
            LogUtils.d("size:" + list.size());
            if (list != null && list.size() > 0) {
                mMusizList = list;
                handler.sendEmptyMessage(MUSIC_LIST_SUCCESS);
            }
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("type", mType);
            params.put("num", mSize);

            // Server lists request mSize (50) songs per page for the current type. The reply
            // arrives through requestCallBack, which either fills or appends to mMusizList.
            HttpUtils.get("Mozik/mozikList", params, requestCallBack);
        }
    }

    /**
     * Keeps the favourites list and the index aligned when a song is removed elsewhere. It applies
     * only to type "0" and to a position inside the list.
     */
    private class DeleteBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("position", -1);
            LogUtils.d("position:" + position);
            if (position >= 0 && mType.equals("0")
                    && mMusizList != null && position < mMusizList.size()) {
                mMusizList.remove(position);
                // Deleting a song before the current one shifts the current song down one place,
                // so the index follows it. Example: while index 3 plays, deleting 1 makes the
                // index 2 and the same song keeps playing. Deleting a later song changes nothing,
                // and an emptied list leaves the index as it was.
                if (position < mCurrentIndex) {
                    mCurrentIndex--;
                } else if (position == mCurrentIndex && !mMusizList.isEmpty()) {
                    // the song that took the deleted one's place plays, or the first after the last
                    mCurrentIndex = position % mMusizList.size();
                    // Example: in a 3-song list, deleting the playing index 2 leaves 2 songs, so 2
                    // % 2 = 0 and the first song plays.
                    play(mMusizList.get(mCurrentIndex));
                }
            }
        }
    }

    /**
     * Handles one command per broadcast. The checks run in order, so a broadcast that matches
     * several branches runs only the first. Next, previous, toggle and love do nothing until a
     * list exists.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String cmd = intent.getStringExtra(CMDNAME);
            Log.d("zhangsan", "mIntentReceiver.onReceive " + action + " / " + cmd);

            if (CMDNEXT.equals(cmd) || NEXT_ACTION.equals(action)) {
                if (mMusizList != null) {
                    next();
                    // The notification is rebuilt from mCurrentMusic, which play updates before
                    // returning. When next only requested a new page or stopped, it still shows
                    // the previous song.
                    NotificationUtil.startNotification(MusicService.this, mCurrentMusic);
                }
            } else if (CMDPREVIOUS.equals(cmd) || PREVIOUS_ACTION.equals(action)) {
                if (mMusizList != null) {
                    previous();
                    NotificationUtil.startNotification(MusicService.this, mCurrentMusic);
                }
            } else if (CMDTOGGLEPAUSE.equals(cmd) || TOGGLEPAUSE_ACTION.equals(action)) {
                if (mMusizList != null) {
                    // Toggle acts only in PLAY or PAUSE; in STOP or WAIT it refreshes the
                    // notification and nothing else. A user pause clears the transient flag so a
                    // later focus gain does not resume.
                    if (mState == State.PAUSE) {
                        reStart();
                    } else if (mState == State.PLAY) {
                        pause();
                        mPausedByTransientLossOfFocus = false;
                    }
                    NotificationUtil.startNotification(MusicService.this, mCurrentMusic);
                }
            } else if (LOVE_ACTION.equals(intent.getAction())) {
                // Toggles the favourite state of the current song. A song not yet stored is saved
                // with download set to 2 and a download starts; a stored one is removed. With a
                // stored userid the change is also queued for server sync.
                if (mMusizList != null) {
                    String uid = (String) SpUtils.getParam(MusicService.this, "userid", "");
                    Music mu = MusicDao.getInstance(MusicService.this).selectMusic(mCurrentMusic.id);
                    if (mu == null) {
                        if (uid.length() > 0) syncMusicForAddLove(mCurrentMusic.id);
                        mCurrentMusic.download = 2;
                        MusicDao.getInstance(MusicService.this).addMusic(mCurrentMusic);
                        MozikApplication.getInstance().downLoadMusic(mCurrentMusic);
                    } else {
                        if (uid.length() > 0) syncMusicForAddDelete(mCurrentMusic.id);
                        MusicDao.getInstance(MusicService.this).delMusic(mCurrentMusic);
                    }
                    NotificationUtil.startNotification(MusicService.this, mCurrentMusic);
                }
            } else if (CMDPAUSE.equals(cmd) || PAUSE_ACTION.equals(action)) {
                // The pause and stop commands both only pause, so the player keeps its position
                // and the play command can resume it.
                pause();
                mPausedByTransientLossOfFocus = false;
            } else if (CMDPLAY.equals(cmd)) {
                reStart();
            } else if (CMDSTOP.equals(cmd)) {
                pause();
                mPausedByTransientLossOfFocus = false;
            } else if (KILL_PROCESS_ACTION.equals(action)) {
                // stopForeground is wrapped so that a failure still reaches finishProcess.
                try {
                    stopForeground(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MozikApplication.finishProcess(false);
            }
        }
    };

    public MusicService() {

    }

    /**
     * For a favourite whose recorded file is gone, download and location are reset and saved, so
     * this play and later ones stream from url.
     */
    public void play(Music music) {
        if ("0".equals(mType) && MusicDao.getInstance(getBaseContext()).selectMusic(music.id) != null && music.location != null) {
            File f = new File(music.location);
            if (!f.exists()) {
                music.download = 0;
                music.location = "";
                MusicDao.getInstance(getBaseContext()).updateMusic(music);
            }
        }

        // Each play requests focus and registers the media button receiver again, then resets the
        // player so a new data source can be set whatever state it was in.
        try {
            mAudioManager.requestAudioFocus(mAudioFocusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            mAudioManager.registerMediaButtonEventReceiver(new ComponentName(getPackageName(),
                    MediaButtonIntentReceiver.class.getName()));
            mediaPlayer.reset();
            // A local file is used only when download is 1 and the stored location exists. Every
            // other case streams from url.
            if (music.download == 1) {
                if (music.location != null && music.location.length() != 0) {
                    File f = new File(music.location);
                    if (f.exists()) {
                        mediaPlayer.setDataSource(music.location);
                    } else {
                        mediaPlayer.setDataSource(music.url);
                    }
                } else {
                    mediaPlayer.setDataSource(music.url);
                }
            } else {
                mediaPlayer.setDataSource(music.url);
            }
            // Preparation is asynchronous, and playback actually starts in onPrepared.
            // mCurrentMusic and the notification change only if setting the source did not throw;
            // on an exception the previous song stays current.
            mediaPlayer.prepareAsync();
            mCurrentMusic = music;
            NotificationUtil.startNotification(this, mCurrentMusic);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class MediaPlayerListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
            MediaPlayer.OnInfoListener {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // While isRouter is set a switch is in progress, so a completion event is ignored
            // rather than advancing again.
            if (mMusizList == null || mMusizList.size() == 0 || isRouter) {
                return;
            }

            autoNext();
        }

        @Override
        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {

            return false;
        }

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // When isCanPlay is false, which is set on focus loss during WAIT, the prepared song
            // is not started. isRouter is cleared either way, so the next completion advances
            // again.
            if (isCanPlay) {
                mediaPlayer.start();
                startThread();
                mState = State.PLAY;
            }
            isRouter = false;
        }
    }

    /**
     * 自动播放下一首
     */
    public void autoNext() {
        // WAIT marks that a new song is being prepared. A one-song list does not switch.
        mState = State.WAIT;
        if (mMusizList.size() == 0) {
            mediaPlayer.stop();
        } else if (mMusizList.size() == 1) {
            // 只有一首歌时不切换
        } else {
            isRouter = true;
            // Favourites wrap around: sequential mode moves from the last song to index 0, and
            // random mode picks an index different from the current one.
            if ("0".equals(mType)) // 我喜欢这首歌
            {
                switch (mPlayType) {
                    case 0: // 顺序
                        if (mCurrentIndex >= mMusizList.size() - 1) {
                            mCurrentIndex = 0;
                        } else {
                            mCurrentIndex++;
                        }
                        break;
                    case 1: // 随机
                        mCurrentIndex = getRandom();
                        break;
                }
                play(mMusizList.get(mCurrentIndex));
                Intent intent = new Intent(Action.ACTION_LOVEREFRESH);
                sendBroadcast(intent);
            } else {
                // Server lists do not wrap, and an index of -1 stops playback. From four fifths of
                // the list onward, the next song comes from a new page: getData fetches it, and
                // requestCallBack appends the page and advances the index. Example: with 50 songs
                // the threshold is (50/5)*4 = 40, so index 39 plays 40 directly while index 40
                // fetches; integer division makes the threshold 4 for 7 songs.
                if (mCurrentIndex == -1) {
                    stop();
                } else if (mCurrentIndex >= (mMusizList.size() / 5) * 4) {
                    getData();
                } else {
                    if (mMusizList.size() > (mCurrentIndex + 1)) {
                        play(mMusizList.get(++mCurrentIndex));
                    }
                }
            }
        }
    }

    /**
     * Uses the same switching rules as autoNext for user skips. It also accepts play type 2,
     * treated as sequential, and broadcasts ACTION_SONGCHANGE afterwards. Lists of 0 or 1 songs
     * send no broadcast.
     */
    public void next() {
        mState = State.WAIT;
        if (mMusizList.size() == 0) {
            mediaPlayer.stop();
        } else if (mMusizList.size() == 1) {
            // 只有一首歌时不切换
        } else {
            isRouter = true;

            if ("0".equals(mType)) // 我喜欢这首歌
            {
                switch (mPlayType) {
                    case 0: // 顺序
                        if (mCurrentIndex >= mMusizList.size() - 1) {
                            mCurrentIndex = 0;
                        } else {
                            mCurrentIndex++;
                        }
                        break;
                    case 1: // 随机
                        mCurrentIndex = getRandom();
                        break;
                    case 2: // 顺序
                        if (mCurrentIndex >= mMusizList.size() - 1) {
                            mCurrentIndex = 0;
                        } else {
                            mCurrentIndex++;
                        }
                        break;
                }
                play(mMusizList.get(mCurrentIndex));
                Intent intent = new Intent(Action.ACTION_LOVEREFRESH);
                sendBroadcast(intent);
            } else {
                if (mCurrentIndex == -1) {
                    stop();
                } else if (mCurrentIndex >= (mMusizList.size() / 5) * 4) {
                    getData();
                } else {
                    if (mMusizList.size() > (mCurrentIndex + 1)) {
                        play(mMusizList.get(++mCurrentIndex));
                    }
                }
            }
            Intent intent = new Intent(Action.ACTION_SONGCHANGE);
            sendBroadcast(intent);
        }
    }

    /**
     * Returns an index other than mCurrentIndex, drawing again recursively until the draw differs.
     * With 2 songs, each draw has a one-in-two chance of repeating the current index. A one-song
     * list returns 0 at once.
     */
    private int getRandom() {
        int current = 0;

        if (mMusizList.size() == 1) {
            return current;
        }

        if (random == null) {
            random = new Random();
        }

        current = random.nextInt(mMusizList.size());
        if (current == mCurrentIndex) {
            current = getRandom();
        }

        return current;

    }

    /**
     * State and isRouter change only when the index will move: always for favourites, and for
     * server lists only when the index is above 0.
     */
    public void previous() {
        if ("0".equals(mType) || mCurrentIndex > 0) {
            mState = State.WAIT;
            isRouter = true;
        }
        if ("0".equals(mType)) // 我喜欢这首歌
        {
            switch (mPlayType) {
                case 0: // 顺序
                    // Favourites wrap backwards from index 0 to the last song. Example: with 5
                    // songs, index 0 moves to 4.
                    if (mCurrentIndex == 0) {
                        mCurrentIndex = mMusizList.size() - 1;
                    } else {
                        mCurrentIndex--;
                    }
                    break;
                case 1: // 随机
                    mCurrentIndex = getRandom();
                    break;
                case 2: // 单曲
                    if (mCurrentIndex == 0) {
                        mCurrentIndex = mMusizList.size() - 1;
                    } else {
                        mCurrentIndex--;
                    }
                    break;
            }
            if (mCurrentIndex >= 0 && mMusizList.size() > mCurrentIndex) {
                play(mMusizList.get(mCurrentIndex));
            }
            Intent intent = new Intent(Action.ACTION_LOVEREFRESH);
            sendBroadcast(intent);
        } else {
            // Server lists stop at the first song. At index 0 nothing plays, but ACTION_SONGCHANGE
            // is still broadcast.
            if (mCurrentIndex > 0 && mMusizList.size() >= mCurrentIndex) {
                play(mMusizList.get(--mCurrentIndex));
            }
        }
        Intent intent = new Intent(Action.ACTION_SONGCHANGE);
        sendBroadcast(intent);
    }

    /**
     * Pauses only a player that is playing. The state becomes PAUSE and the progress broadcasts
     * stop.
     */
    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mState = State.PAUSE;
            stopThread();
        }
    }

    /**
     * Resumes only from PAUSE, so it does not start a song that is preparing or stopped. Focus is
     * requested again because it may have been lost during the pause.
     */
    public void reStart() {
        if (mState == State.PAUSE) {
            mAudioManager.requestAudioFocus(mAudioFocusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            mAudioManager.registerMediaButtonEventReceiver(new ComponentName(getPackageName(),
                    MediaButtonIntentReceiver.class.getName()));
            mediaPlayer.start();
            isCanPlay = true;
            mState = State.PLAY;
            startThread();
        }
    }

    /**
     * After MediaPlayer.stop the player must be prepared again before it can start, so resuming
     * needs a new play call; reStart also refuses the STOP state.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mState = State.STOP;
            stopThread();
        }
    }

    public enum State {
        PLAY, STOP, PAUSE, WAIT
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            // The audio effect session is closed while the player still exists, because
            // getAudioSessionId reads from it. The player is then released.
            Intent i = new Intent(
                    AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
            i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, getAudioSessionId());
            i.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
            sendBroadcast(i);
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Every receiver registered in onCreate and onStartCommand is unregistered, and focus is
        // given up before the service ends.
        stopThread();
        unregisterReceiver(mIntentReceiver);
        unregisterReceiver(lockScreenBroadcastReceiver);
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        mAudioManager.abandonAudioFocus(mAudioFocusListener);
        super.onDestroy();
    }

    private static final String LOGTAG = "MediaPlaybackService";

    /**
     * Any previous timer is cancelled first, so only one progress timer sends at a time. A
     * cancelled Timer cannot be rescheduled, which is why a new one is created each time.
     */
    private void startThread() {
        stopThread();
        mTimer = new Timer();
        // Broadcasts ACTION_PLAY at once and then every updateTime (500) ms, from the timer's own
        // thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (broadIntent == null) {
                    broadIntent = new Intent();
                    broadIntent.setAction(Action.ACTION_PLAY);
                }

                sendBroadcast(broadIntent);
            }
        }, 0, updateTime);
    }

    /**
     * Runs upLoadUserInfo off the calling thread, using the hasNew value that onStartCommand
     * stored.
     */
    private void startUserThread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                upLoadUserInfo(hasNew);
            }
        });
        thread.start();
    }

    /**
     * mTimer is not cleared, and cancelling a Timer that is already cancelled has no effect.
     */
    private void stopThread() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    public int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    /**
     * Play type applies only to favourites; server lists are always forced to sequential (0).
     */
    public void setPlayType(int type) {
        if (!mType.equals("0")) {
            mPlayType = 0;
        } else {
            mPlayType = type;
        }
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    public int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Both session-id calls lock on the service instance.
     */
    public void setAudioSessionId(int sessionId) {
        synchronized (this) {
            mediaPlayer.setAudioSessionId(sessionId);
        }
    }

    public int getAudioSessionId() {
        synchronized (this) {
            return mediaPlayer.getAudioSessionId();
        }
    }

    public Music getCurrentMusic() {
        return mCurrentMusic;
    }

    public String getCurrentType() {
        return mType;
    }

    public State getState() {
        return mState;
    }

    /**
     * Used for in-process binding: getService hands the client this service object.
     */
    public class MusicBinder extends Binder {
        private MusicService musicService;

        public MusicBinder(MusicService obj) {
            musicService = obj;
        }

        public MusicService getService() {
            return musicService;
        }
    }

    private class LockScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Action.ACTION_UNLOCK_SCREEN)) {
                LogUtils.d("unlock_screen");
            } else if (Action.ACTION_LOCK_SCREEN.equals(action)) {
                // LockActivity is shown whenever playback is not paused, which includes the STOP
                // and WAIT states. The intent is built once and then reused.
                if (mState != State.PAUSE) {
                    if (lockIntent == null) {
                        lockIntent = new Intent(MusicService.this,
                                LockActivity.class);
                        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    startActivity(lockIntent);
                }
            }
        }
    }

    /**
     * Reads the stored profile and sends it to /User/login. On success it stores the returned uid
     * and merges favourites in both directions between the server and the local database.
     */
    public void upLoadUserInfo(String hasnew) {
        String userUid = (String) SpUtils.getParam(this, "uid", "");
        String userUuid = (String) SpUtils.getParam(this, "uuid", "");
        String nick_name = (String) SpUtils.getParam(this, "username", "");
        String userid = (String) SpUtils.getParam(this, "userid", "");
        String pic = (String) SpUtils.getParam(this, "avatar_url", "");
        String gender = (String) SpUtils.getParam(this, "gender", "");
        String province = (String) SpUtils.getParam(this, "province", "");
        String city = (String) SpUtils.getParam(this, "city", "");
        String location = (String) SpUtils.getParam(this, "location", "");
        String description = (String) SpUtils.getParam(this, "description", "");
        String type = (String) SpUtils.getParam(this, "type", "");

        // The avatar url is percent-encoded as UTF-8 before it goes into the query map.
        try {
            pic = URLEncoder.encode(pic, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A uid is sent only when both uid and uuid are stored. hxid is always sent as the fixed
        // string below, not the stored uuid.
        if (TextUtils.isEmpty(userUid) || TextUtils.isEmpty(userUuid)) {
            userUid = "";
        }
        userUuid = "YOUR_HXID";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", userUid);
        map.put("hxid", userUuid);
        map.put("hasnew", hasnew);
        map.put("username", nick_name);
        map.put("userid", userid);
        map.put("pic", pic);
        map.put("gender", gender);
        map.put("province", province);
        map.put("city", city);
        map.put("location", location);
        map.put("description", description);
        map.put("type", type);

        HttpUtils.get("/User/login", map, new RequestCallBack<String>() {
            @Override
            public void onFailure(IOException e) {
                Log.i("dd", "上传失败1" + e);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject j = new JSONObject(result);
                    if (j.has("error")) {
                        Log.i("dd", "上传失败2:" + result);
                    } else if (j.has("uid")) {
                        String uid = j.get("uid").toString();
                        SpUtils.setParam(getBaseContext(), "uid", uid);
                        UID = uid;
                        JSONArray likeArray = null;

                        try {
                            if (j.get("likeList") != null) {
                                likeArray = j.getJSONArray("likeList");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        List<Music> musicList = MusicDao.getInstance(getBaseContext()).selectAllMusic();
                        if (musicList != null && musicList.size() > 0) {
                            // With no server like list, every local favourite is queued for
                            // upload.
                            if (likeArray == null) {
                                for (int i = 0; i < musicList.size(); i++) {
                                    syncMusicForAddLove(musicList.get(i).id);
                                }
                            } else {
                                // 本地有而服务器没有的，上传喜欢
                                for (int i = 0; i < musicList.size(); i++) {
                                    // same counts the server entries whose id differs from this
                                    // local song, and if all of them differ the song is missing on
                                    // the server. Example: server ids a and b with local id c give
                                    // same = 2 = length, so c is queued; local id a gives 1 and is
                                    // skipped.
                                    int same = 0;
                                    for (int j1 = 0; j1 < likeArray.length(); j1++) {
                                        JSONObject jo = (JSONObject) likeArray.opt(j1);
                                        String id = jo.getString("id");
                                        if (!id.equals(musicList.get(i).id)) {
                                            same++;
                                        }
                                    }

                                    if (same == likeArray.length()) {
                                        syncMusicForAddLove(musicList.get(i).id);
                                    }
                                }

                                // 服务器有而本地没有的，存入本地
                                for (int i = 0; i < likeArray.length(); i++) {
                                    // The mirror check: a server like whose id matches no local
                                    // song is stored locally from its id, names and url.
                                    JSONObject jo = (JSONObject) likeArray.opt(i);
                                    int same = 0;
                                    for (int j1 = 0; j1 < musicList.size(); j1++) {
                                        String id = jo.getString("id");
                                        if (!id.equals(musicList.get(j1).id)) {
                                            same++;
                                        }
                                    }
                                    if (same == musicList.size()) {
                                        Music music = new Music();
                                        music.id = jo.getString("id");
                                        music.singer_name = jo.getString("singer_name");
                                        music.song_name = jo.getString("song_name");
                                        music.url = jo.getString("url");
                                        // download 2 marks a favourite added without a local file,
                                        // the same value the LOVE_ACTION branch uses before
                                        // downloading.
                                        music.download = 2;

                                        MusicDao.getInstance(getBaseContext()).addMusic(music);
                                    }
                                }
                            }
                        } else {
                            // With no local favourites, every server like is stored.
                            if (likeArray != null) {
                                for (int i = 0; i < likeArray.length(); i++) {
                                    Music m = new Music();
                                    JSONObject jo = (JSONObject) likeArray.opt(i);
                                    m.id = jo.getString("id");
                                    m.singer_name = jo.getString("singer_name");
                                    m.song_name = jo.getString("song_name");
                                    m.url = jo.getString("url");
                                    m.download = 2;

                                    MusicDao.getInstance(getBaseContext()).addMusic(m);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.i("dd", "上传失败:" + e);
                    e.printStackTrace();
                }
            }
        });
        // Sent once HttpUtils.get returns, so favourites screens reload whatever the reply turns
        // out to be.
        Intent i = new Intent(Action.ACTION_LOVERELOAD);
        sendBroadcast(i);
    }
}
