/*
 * The feature item from the intent drives both the title and the page; it must be present, because
 * initView reads its fields directly. The pull listener and the page client share the web view and
 * loading view fields set in initView.
 */
package com.weldelix.legalassistant.app;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.weldelix.legalassistant.BaseActivity;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.modles.FeaturesInfo;

/**
 * 功能介绍详情: the feature passed in (extra "FeatureItem"), its title in the title bar and its
 * content_link in a web view that a pull reloads, as MemberAgreement shows the agreement.
 */
public class FeatureDetail extends BaseActivity implements View.OnClickListener {
	private PullToRefreshWebView pullToRefreshWebView;
	private WebView webView;

	private FeaturesInfo.FeatureItem featureItem;
	private View loading_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feature_detail);
		// Read before initView, which uses it for both the title and the link.
		featureItem = (FeaturesInfo.FeatureItem) getIntent().getSerializableExtra("FeatureItem");
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		TextView tv_title = (TextView) findViewById(R.id.id_layout_title_bar_tv_title);
		tv_title.setText(featureItem.title);
		findViewById(R.id.id_layout_title_bar_iv_share).setVisibility(View.GONE);
		loading_view = findViewById(R.id.loading_view);

		pullToRefreshWebView = (PullToRefreshWebView) findViewById(R.id.id_PullToRefreshView);
		webView = pullToRefreshWebView.getRefreshableView();
		webView.setBackgroundColor(Color.WHITE);
		// Pinch zoom stays on while the zoom buttons are hidden; JavaScript is on for the page's
		// scripts, and the default text size is 14.
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultFontSize(14);
		webView.setWebViewClient(new MyWebViewClient());
		webView.loadUrl(featureItem.content_link);
		pullToRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
			@Override
			public void onRefresh(PullToRefreshBase<WebView> refreshView) {
				// Reloads the feature's own link rather than the current page, so a page reached
				// by following a link goes back to the feature.
				webView.loadUrl(featureItem.content_link);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Every view wired to this listener closes the screen, whatever its id.
		finish();
	}

	/** The first load and a pull alike end here: the spinner stops and the loading view hides. */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Runs on every page finish, including the first load, when no pull is under way.
			pullToRefreshWebView.onRefreshComplete();
			loading_view.setVisibility(View.GONE);
		}
	}
}
