/*
 * Hosts LawArticleSearchResultList in the shared search result layout. The intent's "jsonParams"
 * string is passed on as the fragment's "searchParm" argument. The title bar hides the share icon,
 * sets the screen title and shows a short hint toast. The back icon finishes the activity.
 */
package com.weldelix.legalassistant.app;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelix.legalassistant.BaseActivity;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.app.searchresult.LawArticleSearchResultList;

/**
 * 法条搜索结果页面
 */
public class LawArticleSearchResult extends BaseActivity implements
		View.OnClickListener {

	Button mBtnBooks;
	int mSearchType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		// Skipped on restore because the fragment manager re-adds the saved fragment; adding here
		// too would give two lists.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			LawArticleSearchResultList resultList = new LawArticleSearchResultList();
			Bundle bundle = new Bundle();
			// The caller sends the parameters as "jsonParams"; the fragment expects them under
			// "searchParm".
			String searchParm = getIntent().getStringExtra("jsonParams");
			bundle.putString("searchParm", searchParm);
			resultList.setArguments(bundle);

			ft.add(R.id.id_layout_fragment_container2, resultList,
					"LawArticleSearchResultList");
			ft.commit();
		}
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		findViewById(R.id.id_layout_title_bar_iv_share).setVisibility(View.GONE);
		TextView tv_title = ((TextView) findViewById(R.id.id_layout_title_bar_tv_title));
		tv_title.setText(getString(R.string.str_setting_30));
		// Runs on every onCreate, so the hint reappears after a rotation.
		Toast.makeText(this, R.string.str_advance_search_29, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back icon in the title bar is handled.
		case R.id.id_layout_title_bar_iv_back:
			finish();
			break;

		default:
			break;
		}
	}
}
