/*
 * Two string helpers: one cuts a string at a regex match, and one turns a byte count into a size
 * label.
 */
package com.dalverio.mozik.utils;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	/**
	 * postfixStr is treated as a regex, and the result starts at the first occurrence of the
	 * matched text, so "a/b.mp3" with ".mp3" gives ".mp3". If nothing matches, str is returned
	 * whole.
	 */
	public static String subString(String str, String postfixStr){
		String pathTailStr = str;
		Pattern p = Pattern.compile(postfixStr);

		Matcher m = p.matcher(str);

		if (m.find()) {

			int index = str.indexOf(m.group());
			pathTailStr = str.substring(index);
		}
		return pathTailStr;
	}
	
	/**
	 * 将字节数格式化为 KB/MB/GB 字符串
	 */
	public static String getDataSize(long size) {
		String dataSize = "";
		DecimalFormat formater = new DecimalFormat("####.00");
		if (size < 1024) {
			dataSize =  "0";
		} else {
			float kbsize = size / 1024f;
			if (size < 1048576L) {
				dataSize = formater.format(kbsize) + "KB";
			} else {
				float mbsize = kbsize / 1024f;
				if (size < 1073741824L) {
					dataSize = formater.format(mbsize) + "MB";
				} else {
					float gbsize = mbsize / 1024f;
					if (gbsize < 1024) {
						dataSize = formater.format(gbsize) + "GB";
					} else {
						dataSize = "size: error";
					}
				}
			}
		}

		return dataSize;
	}
}
