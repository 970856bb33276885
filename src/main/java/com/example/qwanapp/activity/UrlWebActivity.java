/*
 * Shows one page given by the launching intent. The title-bar back button closes the screen, while
 * the hardware back key first walks back through the page's history.
 */
package com.example.qwanapp.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.braneza.BeeFramework.activity.BaseActivity;

/**
 * 网页：在WebView中打开 "weburl"，标题栏显示 "webtitle"
 */
public class UrlWebActivity extends BaseActivity implements View.OnClickListener {

	private TextView top_view_title;
	private ImageView top_view_back;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_url_web);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText(getIntent().getStringExtra("webtitle"));
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.urlweb_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页内链接仍在本页打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("weburl"));
	}

	@Override
	public void onClick(View v) {
		// Only the back button has this listener, so any click closes the screen.
		finish();
		overridePendingTransition(R.anim.change_in, R.anim.change_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先在网页内后退
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			// Returning true consumes the key so the activity stays open.
			return true;
		}
		// With no history left, the key reaches the activity and closes it.
		return super.onKeyDown(keyCode, event);
	}
}
