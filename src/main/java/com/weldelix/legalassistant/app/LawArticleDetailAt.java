/*
 * Hosts LaResultList for one law article. On first creation it copies the launching intent's
 * "searchParm" and "id" strings and its "SearchType" int into the fragment's arguments, under the
 * keys the fragment reads. Its title bar hides the share icon and shows a fixed title, and the
 * back icon finishes the activity.
 */
package com.weldelix.legalassistant.app;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldelix.legalassistant.BaseActivity;
import com.weldelix.legalassistant.R;

import org.json.JSONException;

public class LawArticleDetailAt extends BaseActivity implements View.OnClickListener {

	Button mBtnBooks;
	TextView mTvTitle, mTvCont;
	private String mId = "";
	int mSearchType = 0;
	String searchParm = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		// When restoring, the fragment manager re-adds the saved fragment itself, so adding here
		// again would stack a second list.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			LaResultList resultList = new LaResultList();
			Bundle bundle = new Bundle();
			searchParm = getIntent().getStringExtra("searchParm");
			bundle.putString("searchParm", searchParm);
			// The intent key is "SearchType" but the argument is stored as "searchType", which is
			// the spelling the fragment reads.
			mSearchType = getIntent().getIntExtra("SearchType", 0);
			bundle.putInt("searchType", mSearchType);
			bundle.putString("id", getIntent().getStringExtra("id"));
			resultList.setArguments(bundle);

			ft.add(R.id.id_layout_fragment_container2, resultList,
					"LaSearchResultList");
			ft.commit();
		}
		initView();
	}

	private void initData() throws JSONException {
	}

	@Override
	protected void initView() {
		super.initView();
		findViewById(R.id.id_layout_title_bar_iv_share).setVisibility(View.GONE);
		TextView tv_title = ((TextView) findViewById(R.id.id_layout_title_bar_tv_title));
		tv_title.setText(R.string.str_law_article_details);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the title bar's back icon is handled; other clicks do nothing.
		case R.id.id_layout_title_bar_iv_back:
			finish();
			break;

		default:
			break;
		}
	}
}
