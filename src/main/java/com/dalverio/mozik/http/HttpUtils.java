package com.dalverio.mozik.http;

import com.dalverio.mozik.R;
import com.dalverio.mozik.common.MozikApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 服务器请求：在后台线程中以 GET 请求 服务器地址 + path，回调也在该线程中执行。
 * 服务器地址为设置项 R.string.server_base_url。
 */
public class HttpUtils {

	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	public static void get(final String path, final Map<String, String> params, final RequestCallBack<String> callBack) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(buildUrl(path, params)).openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(10000);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						callBack.onErro();
						return;
					}
					callBack.onSuccess(read(conn.getInputStream()));
				} catch (IOException e) {
					callBack.onFailure(e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	static String buildUrl(String path, Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder url = new StringBuilder(MozikApplication.getInstance().getString(R.string.server_base_url));
		url.append(path.startsWith("/") ? path.substring(1) : path);
		if (params != null) {
			char separator = path.contains("?") ? '&' : '?';
			for (Map.Entry<String, String> param : params.entrySet()) {
				url.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
				if (param.getValue() != null) {
					url.append(URLEncoder.encode(param.getValue(), "UTF-8"));
				}
				separator = '&';
			}
		}
		return url.toString();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
