/*
 * One shared loader handles every request. load keys each request by url, with a circle: prefix
 * for cropped pictures, and answers from a memory LruCache when it can. Otherwise it queues a
 * download on a pool of three threads. The worker decodes the picture, crops it if asked, stores
 * the result in the cache and posts it to the main looper, where the view's tag decides whether
 * the picture is still wanted. setImage and setCircleImage touch the view directly, so they belong
 * on the main thread.
 */
package com.dalverio.mozik.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads network pictures into ImageViews: the default picture shows at once, the download runs on a
 * worker thread and the result is set on the main thread, unless the view has since been given
 * another url (the view's tag).
 */
public class MImageLoader {
	private static MImageLoader instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * The budget is counted in bytes through sizeOf and is one sixteenth of the heap limit. For
	 * example, a 256 MB limit gives 16 MB, and a 500x500 ARGB_8888 bitmap costs 1,000,000 of them.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 16)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private MImageLoader() {
	}

	/**
	 * Synchronized so that first calls from several threads still create a single instance.
	 */
	public static synchronized MImageLoader getInstance() {
		if (instance == null) {
			instance = new MImageLoader();
		}
		return instance;
	}

	public void setImage(ImageView imageView, String url, int defaultRes) {
		load(imageView, url, defaultRes, false);
	}

	/**
	 * Same as setImage, with the picture cropped to a circle.
	 */
	public void setCircleImage(ImageView imageView, String url, int defaultRes) {
		load(imageView, url, defaultRes, true);
	}

	private void load(final ImageView imageView, final String url, int defaultRes, final boolean circle) {
		// The prefix keeps the plain and the circle version of the same url apart, both in the
		// cache and in the tag check.
		final String key = (circle ? "circle:" : "") + url;
		// The tag is set before either early return, so a download still running for this view's
		// previous url finds a different tag and is dropped.
		imageView.setTag(key);
		imageView.setImageResource(defaultRes);
		// A null or empty url leaves the default picture and starts nothing.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Bitmap cached = cache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = download(url);
				if (bitmap == null) {
					return; // 失败时保留默认图
				}
				final Bitmap result = circle ? toCircle(bitmap) : bitmap;
				// Written from the worker thread; LruCache synchronizes its own get and put.
				cache.put(key, result);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A later load on the same view has changed its tag by now, so a stale
						// result is cached but not shown.
						if (key.equals(imageView.getTag())) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			// Connect and read each time out after 10 s; a non-200 answer or any exception returns
			// null, which keeps the default picture.
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				// decodeStream gives null for data it cannot decode, and the caller treats that
				// like a failed download.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The centre square of the bitmap, cut to a circle.
	 */
	private static Bitmap toCircle(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		// The shift centres the source on the square, e.g. 200x100 gives size 100 and a translate
		// of (-50, 0).
		matrix.setTranslate((size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return output;
	}
}
