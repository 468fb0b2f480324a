/*
 * Shows an HTML page bundled in the app's assets in a WebView, titled with the intent's "name"
 * extra, with a loading view over it until the page ends. initView calls setData with a non-empty
 * string and type 1, so the asset branch is the one taken; type 0 would load the string as a URL
 * instead. MyWebViewClient hides the loading view when a load finishes or fails, and onClick
 * finishes the activity for any click it receives.
 */
package com.weldelix.legalassistant.app;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenia.libs.util.Util_File;
import com.lantenia.libs.util.Util_G;
import com.weldelix.legalassistant.BaseActivity;
import com.weldelix.legalassistant.R;

import java.lang.reflect.Method;

public class LawBookDetail extends BaseActivity {

	private WebView webView;
	private View View_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_law_book_detail);

		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		// Shown before loading starts; MyWebViewClient hides it in onPageFinished or
		// onReceivedError.
		View_loading = findViewById(R.id.loading_view);
		View_loading.setVisibility(View.VISIBLE);
		TextView tv_title = (TextView) findViewById(R.id.id_layout_title_bar_tv_title);
		tv_title.setText(getIntent().getStringExtra("name"));
		webView = (WebView) findViewById(R.id.id_aboutUs_web);
		findViewById(R.id.id_layout_title_bar_iv_share).setVisibility(View.GONE);
		// Any non-empty string passes the check in setData; with type 1 the string itself is
		// ignored and the asset file is loaded.
		setData("11", 1);

	}

	public void onClick(View v) {
		finish();
	}

	private void setData(String result, int type) {
		// An empty result shows a no-data toast and closes the screen instead of loading anything.
		if (!TextUtils.isEmpty(result)) {
			CookieManager.getInstance().setAcceptCookie(true);
			webView.setBackgroundColor(Color.WHITE); // 设置WebView背景, 网页空白区域
														// 显示白色
			if (type == 0) {
				webView.loadUrl(result);
			} else {
				// Reads the asset file as a string and loads it as UTF-8 HTML with no base URL, so
				// relative links in it have no base to resolve against.
				webView.loadDataWithBaseURL(null,
						Util_File.getAssetsFileString("aboutLawsuit.html"),
						"text/html", "utf-8", "");
			}
			webView.getSettings().setSupportZoom(true); // Enable zoom-in -zoom
														// out controls
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setBlockNetworkImage(false); // 解决图片不显示
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.setWebViewClient(new MyWebViewClient());
			webView.requestFocus();
			webView.getSettings().setDefaultFontSize(16);
			// setFindIsUp is reached by reflection because it is not part of the public WebView
			// API; any Throwable, such as a missing method, is swallowed so that the page still
			// shows.
			try {
				Method method = WebView.class.getMethod("setFindIsUp",
						new Class[] { boolean.class });
				method.invoke(webView, new Object[] { true });
			} catch (Throwable ignored) {
			}
		} else {
			Util_G.DisplayToast(getString(R.string.str_public_no_data), Toast.LENGTH_SHORT);
			instance.finish();
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Runs when a load completes, which removes the loading overlay.
			View_loading.setVisibility(View.GONE);

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load clicked links itself instead of handing them
			// to another app.
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Also hides the overlay on failure, so the spinner does not stay over an error page.
			View_loading.setVisibility(View.GONE);
		}
	}
}
