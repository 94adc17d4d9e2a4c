package com.dalverio.mozik.utils;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Picture helpers for the wallpaper: decode scaled to the screen, resolve gallery uris, EXIF
 * rotation and JPEG compression to a size limit.
 */
public class CompressPicUtils {

	/**
	 * 按屏幕尺寸压缩: the file decoded with a power-of-two inSampleSize so that it is at most the
	 * screen's size; null when there is no such file.
	 */
	public static Bitmap compressImageMeasure(String path) {
		if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		int sampleSize = 1;
		while (options.outWidth / sampleSize > dm.widthPixels || options.outHeight / sampleSize > dm.heightPixels) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The file path behind a file or content uri; null when it has none.
	 */
	public static String getImageAbsolutePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if (scheme == null || "file".equalsIgnoreCase(scheme)) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(scheme)) {
			String path = null;
			Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			if (cursor != null) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index != -1 && cursor.moveToFirst()) {
					path = cursor.getString(index);
				}
				cursor.close();
			}
			return path;
		}
		return null;
	}

	/**
	 * 图片的旋转角度 from its EXIF orientation: 90, 180, 270, else 0 (also on any error).
	 */
	public static int autoFixOrientation(String path, Context context) {
		try {
			ExifInterface exif = new ExifInterface(path);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * A copy rotated by degrees; the same bitmap for 0 degrees or null.
	 */
	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		if (bitmap == null || degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 质量压缩: JPEG bytes, quality lowered from 100 in steps of 10 until they fit in maxKb
	 * (or quality reaches 10).
	 */
	public static byte[] compressImageMass(Bitmap bitmap, int maxKb, int unused) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		while (baos.size() > maxKb * 1024 && quality > 10) {
			baos.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return baos.toByteArray();
	}
}
