/*
 * Shows the membership agreement page in a pull-to-refresh WebView and lets the user accept it.
 * The PackageItem from the launching intent is held unchanged and returned with RESULT_OK when the
 * title bar's done button is pressed. MyWebViewClient ends the refresh and hides the loading view
 * after each page load, whether it is the first load or one started by pulling down.
 */
package com.weldelix.legalassistant.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.weldelix.legalassistant.BaseActivity;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.modles.RenewalsInfos;

/**
 * 会员规则详情
 * 
 */
public class MemberAgreement extends BaseActivity implements View.OnClickListener {
	private PullToRefreshWebView pullToRefreshWebView;
	private WebView webView;

	private RenewalsInfos.PackageItem packageItem;
	private View loading_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_agreement);
		// If the intent carries no PackageItem extra, packageItem stays null and null is what the
		// done button passes back.
		packageItem = (RenewalsInfos.PackageItem) getIntent()
				.getSerializableExtra("PackageItem");
		initView();
	}

	protected void initView() {
		super.initView();

		TextView tv_title = (TextView) findViewById(R.id.id_layout_title_bar_tv_title);
		tv_title.setText(getTitle());
		Button btn_done = (Button) findViewById(R.id.id_layout_title_bar_btn_done);
		btn_done.setVisibility(View.VISIBLE);
		btn_done.setText(R.string.str_memberAgreement_01);

		findViewById(R.id.id_layout_title_bar_iv_share).setVisibility(View.GONE);
		loading_view = findViewById(R.id.loading_view);

		findViewById(R.id.id_layout_title_bar_iv_share).setVisibility(View.GONE);
		pullToRefreshWebView = (PullToRefreshWebView) findViewById(R.id.id_PullToRefreshView);
		webView = pullToRefreshWebView.getRefreshableView();
		webView.setBackgroundColor(Color.WHITE);
		webView.loadUrl("http://web.example/Public/html/Agreement.html");

		webView.getSettings().setSupportZoom(true);// 支持缩放;
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setBlockNetworkImage(false);// 显示网络图片
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.requestFocus();

		webView.getSettings().setDefaultFontSize(14);// 表示字号
		webView.setWebViewClient(new MyWebViewClient());
		// Pulling down reloads the same address as the first load, so a refresh fetches the page
		// again rather than any other content.
		pullToRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
			@Override
			public void onRefresh(PullToRefreshBase<WebView> refreshView) {
				webView.loadUrl("http://web.example/Public/html/Agreement.html");
			}

		});
	}

	@Override
	public void onClick(View v) {
		// Any click other than done finishes without setting a result, so the caller receives
		// RESULT_CANCELED.
		if (v.getId() == R.id.id_layout_title_bar_btn_done) {
			Intent mIntent = new Intent();
			mIntent.putExtra("PackageItem", packageItem);
			setResult(RESULT_OK, mIntent);
		}
		finish();
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			pullToRefreshWebView.onRefreshComplete();
			loading_view.setVisibility(View.GONE);
		}
	}
}
