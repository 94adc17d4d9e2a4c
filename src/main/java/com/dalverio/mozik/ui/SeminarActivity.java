package com.dalverio.mozik.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalverio.mozik.R;
import com.dalverio.mozik.base.BaseActivity;

/**
 * 热门专题: shows the page of the "url" extra; iv_back closes it (BaseActivity.onClick).
 */
public class SeminarActivity extends BaseActivity {

	private WebView wv_seminar;
	private String url;

	@Override
	protected int getLayout() {
		return R.layout.activity_seminar;
	}

	@Override
	protected void getIntentData() {
		url = getIntent().getStringExtra("url");
	}

	@Override
	protected void initView() {
		wv_seminar = (WebView) findViewById(R.id.wv_seminar);
	}

	@Override
	protected void initData() {
		wv_seminar.getSettings().setJavaScriptEnabled(true);
		// 链接在本页内打开
		wv_seminar.setWebViewClient(new WebViewClient());
		if (url != null) {
			wv_seminar.loadUrl(url);
		}
	}
}
