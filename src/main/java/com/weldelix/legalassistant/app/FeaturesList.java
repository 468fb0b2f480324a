/*
 * initView builds an empty list with its adapter, initDate fetches the items and hands them to the
 * adapter, and a return from request 1 runs initDate again; the loading view shows during each
 * fetch.
 */
package com.weldelix.legalassistant.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lantenia.libs.volley.GsonRequestParam;
import com.lantenia.libs.volley.JsonRequestParam;
import com.weldelix.legalassistant.BaseActivity;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.UIApplication;
import com.weldelix.legalassistant.app.adapter.FeatureAdapter;
import com.weldelix.legalassistant.modles.FeaturesInfo;

/**
 * 功能介绍: the feature introductions, the unread ones marked new. FeatureAdapter opens one in
 * FeatureDetail (request 1); coming back reloads the list, which then shows it read.
 */
public class FeaturesList extends BaseActivity {

	private FeatureAdapter adapter;
	private View loading_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_features_list);
		initView();
		initDate();
	}

	@Override
	protected void initView() {
		super.initView();
		TextView tv_title = (TextView) findViewById(R.id.id_layout_title_bar_tv_title);
		tv_title.setText(getTitle());
		findViewById(R.id.id_layout_title_bar_iv_share).setVisibility(View.GONE);
		loading_view = findViewById(R.id.loading_view);
		ListView listView = (ListView) findViewById(android.R.id.list);
		// Starts with no items until the first answer arrives.
		adapter = new FeatureAdapter(this, null);
		listView.setAdapter(adapter);
	}

	@Override
	protected void initDate() {
		super.initDate();
		// Shown for every fetch, including the reload after FeatureDetail.
		loading_view.setVisibility(View.VISIBLE);
		GsonRequestParam<FeaturesInfo> request = new GsonRequestParam<FeaturesInfo>("http://api.example/Home/V200/introList", null,
				FeaturesInfo.class, new JsonRequestParam.OnLoadCompleted<FeaturesInfo>() {
					@Override
					public void onLoadCompleted(FeaturesInfo result, VolleyError error) {
						// The empty view is attached only once an answer is in, so the list shows
						// no empty text while the first fetch runs.
						loading_view.setVisibility(View.GONE);
						((ListView) findViewById(android.R.id.list)).setEmptyView(findViewById(android.R.id.empty));
						// Items are set only for code 200 with data. Any failure, including a null
						// result from a network error, clears the list so the empty view shows.
						if (result != null && result.getCode() == 200 && result.getData() != null) {
							adapter.setItemList(result.getData().getItemList());
						} else {
							adapter.setItemList(null);
						}
					}
				});
		UIApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads on request 1 whatever the result code, so backing out of the detail screen also
		// refreshes the read marks.
		if (requestCode == 1) {
			initDate();
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.id_layout_title_bar_iv_back) {
			finish();
		}
	}
}
