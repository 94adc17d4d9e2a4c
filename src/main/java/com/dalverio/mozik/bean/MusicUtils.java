package com.dalverio.mozik.bean;

import com.dalverio.mozik.utils.FileUtils;

import java.io.File;

/**
 * 收藏歌曲的缓存文件
 */
public class MusicUtils {

	/**
	 * 下载歌曲在缓存目录中的位置，由歌曲地址决定
	 */
	public static String getCacheMusicPath(String url) {
		return FileUtils.getCachePath() + "music" + File.separator + Integer.toHexString(url.hashCode());
	}

	/**
	 * 删除该地址下载的缓存文件
	 */
	public static void deleteCacheMusic(String url) {
		if (url != null) {
			new File(getCacheMusicPath(url)).delete();
		}
	}
}
