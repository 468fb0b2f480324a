/*
 * Shows one law article's details by placing a LawArticleDetailList fragment into the container of
 * the shared search-result layout. The fragment gets the article id and the search type, both
 * taken from the starting intent. The title bar is reused with its share icon hidden and a fixed
 * title, and the back button closes the screen through onClick.
 */
package com.weldelix.legalassistant.app;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.weldelix.legalassistant.BaseActivity;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.app.lawarticledetails.LawArticleDetailList;

/**
 * 法条详情: hosts a LawArticleDetailList for the article in the "id" extra; CaseDetail also passes
 * "SearchType", the type of the document the link was in.
 */
public class LawArticleDetails extends BaseActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		// On recreation the restored fragment is kept; adding it again would show a duplicate.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			LawArticleDetailList detailList = new LawArticleDetailList();
			Bundle bundle = new Bundle();
			// A missing "id" extra is passed on as null; the fragment gets exactly what the intent
			// carried.
			bundle.putString("id", getIntent().getStringExtra("id"));
			// The intent key is "SearchType", but the fragment reads "searchType" from the bundle.
			bundle.putInt("searchType", getIntent().getIntExtra("SearchType", 0));
			// The arguments are set before the transaction commits, so they are in place when the
			// fragment is created and read them.
			detailList.setArguments(bundle);

			ft.add(R.id.id_layout_fragment_container2, detailList,
					"LawArticleDetailList");
			ft.commit();
		}
		// initView runs on every creation, restored or not, because the title bar views belong to
		// the activity layout and not to the fragment.
		initView();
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
		case R.id.id_layout_title_bar_iv_back:
			finish();
			break;

		default:
			break;
		}
	}
}
