package com.dalverio.mozik.common;

/**
 * Intent action names shared by senders and receivers. A filter matches only the exact string, so
 * changing a value stops delivery. Custom actions use the com.dalverio.mozik prefix. The Sina and
 * screen values are external strings and must stay as written.
 */
public class Action {

	/** 自定义音乐service播放音乐的action */
	public static final String ACTION_MUSICSERVICE = "com.dalverio.mozik.service.playmusic";
	/** 自定义音乐service更新用户信息的action */
	public static final String ACTION_UPDATEUSERSERVICE = "com.dalverio.mozik.service.updateuser";
	/** 新浪微博登录 */
	public static final String ACTION_SINA = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
	/** 删除音乐 */
	public static final String ACTION_DELETE = "com.dalverio.mozik.action.DELETE";
	/** 删除拷贝中收藏的音乐 */
	public static final String ACTION_LOVEDELETE = "com.dalverio.mozik.action.LOVEDELETE";
	/** 启动帮助动画 */
	public static final String ACTION_HELPANIM = "com.dalverio.mozik.action.HELPANIM";
	/** 按下开始播放或播放完成通知 */
	public static final String ACTION_PLAY = "com.dalverio.mozik.action.PLAY";
	/** 通知模式改变 */
	public static final String ACTION_MODE = "com.dalverio.mozik.action.MODE";
	/** 改变播放状态 */
	public static final String ACTION_PLAYCHANGE = "com.dalverio.mozik.action.PLAYCHANGE";
	/** 切歌 */
	public static final String ACTION_SONGCHANGE = "com.dalverio.mozik.action.SONGCHANGE";

	/** 关闭播放界面 */
	public static final String ACTION_CLOSE = "com.dalverio.mozik.action.CLOSE";

	/** 更新本地收藏列表 */
	public static final String ACTION_LOVEREFRESH = "com.dalverio.mozik.action.LOVEREFRESH";

	/** 重新加载音乐列表 */
	public static final String ACTION_LOVERELOAD = "com.dalverio.mozik.action.LOVERELOAD";

	/** 开屏幕 */
	public static final String ACTION_LOCK_SCREEN = "android.intent.action.SCREEN_ON";

	/** 锁屏 */
	public static final String ACTION_UNLOCK_SCREEN = "android.intent.action.SCREEN_OFF";

}
