/*
 * Resolves the app's cache directory and copies an input stream into a file. writeFile creates
 * missing parent folders, copies in 8 KB chunks until read returns -1, and returns false after
 * printing any IOException. When it finishes it closes the given input stream as well as the file
 * stream, so the caller hands the stream over.
 */
package com.dalverio.mozik.utils;

import com.dalverio.mozik.common.MozikApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 缓存目录与文件写入
 */
public class FileUtils {

	/**
	 * 应用缓存目录，以分隔符结尾
	 */
	public static String getCachePath() {
		return MozikApplication.getInstance().getCacheDir().getAbsolutePath() + File.separator;
	}

	/**
	 * 将流写入文件，按需创建目录；replace 为 true 时覆盖原文件，否则追加
	 */
	public static boolean writeFile(InputStream in, String path, boolean replace) {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		OutputStream out = null;
		try {
			// The second argument means append, so replace=false adds to the end of an existing
			// file and replace=true truncates it first.
			out = new FileOutputStream(file, !replace);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				in.close();
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
