/*
 * Runs the advanced-search screen: two tabs holding the laws-and-regulations and
 * referee-instruments fragments, plus a title-bar search button. The button finds the current
 * tab's fragment by its tag and calls its doneSearch, so each fragment runs its own search from
 * its own inputs. Changing tabs hides the soft keyboard.
 */
package com.weldelix.legalassistant.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.weldelix.legalassistant.BaseActivity;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.app.advancesearch.LawsAndRegulationsFragment;
import com.weldelix.legalassistant.app.advancesearch.RefereeInstrumentsFragment;
import com.weldelix.legalassistant.interfaces.DoneSearchListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 高级搜索
 * 
 */
public class AdvanceSearch extends BaseActivity implements View.OnClickListener {
	private FragmentTabHost mTabHost;
	private Button btn_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns off automatic duration tracking; onResume and onPause report the screen by hand.
		MobclickAgent.openActivityDurationTrack(false);
		setContentView(R.layout.activity_advance_search);
		((TextView) findViewById(R.id.id_layout_title_bar_tv_title))
				.setText(this.getTitle());
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		// The array needs two labels, in tab order.
		String[] array_search_tabs = getResources().getStringArray(
				R.array.array_advanceSearch_tabs);
		// onClick looks these tags up to find the fragments, so a tag changed here must also be
		// changed there.
		mTabHost.addTab(
				addTab("COST_ACCEPTANCE_FEE_TAG", array_search_tabs[0]),
				LawsAndRegulationsFragment.class, null);
		mTabHost.addTab(
				addTab("COST_APPLICATION_FEE_TAG", array_search_tabs[1]),
				RefereeInstrumentsFragment.class, null);

		// Tab 0 gets the left-edge background and tab 1 the right-edge one.
		mTabHost.getTabWidget().getChildTabViewAt(0)
				.setBackgroundResource(R.drawable.btn_left_tab_indicator);
		mTabHost.getTabWidget().getChildTabViewAt(1)
				.setBackgroundResource(R.drawable.btn_right_tab_indicator);
		// 标题栏按钮
		btn_search = (Button) findViewById(R.id.id_layout_title_bar_btn_done);
		btn_search.setVisibility(View.VISIBLE);
		btn_search.setText(R.string.str_advance_search_01);
		// Every tab label starts in the nor_gray_1 colour.
		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			final TextView tv = (TextView) mTabHost.getTabWidget()
					.getChildAt(i).findViewById(R.id.id_cost_tabar_tv_item);
			tv.setTextColor(getResources().getColor(R.color.nor_gray_1));
		}

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// peekDecorView returns null before the window has a decor view, so the keyboard
				// is only hidden once one exists.
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
							0);
				}
			}
		});
		findViewById(R.id.id_layout_title_bar_iv_share)
				.setVisibility(View.GONE);
	}

	/**
	 * 动态加载Tab项
	 * 
	 * @param tag
	 *            :Tag
	 * @param label
	 *            :描述
	 */
	private TabHost.TabSpec addTab(String tag, String label) {
		// The indicator is inflated with the tab widget as parent, so it gets the widget's layout
		// params, but it is not attached, because the tab host adds it.
		TabHost.TabSpec spec = mTabHost.newTabSpec(tag);
		View tabIndicator = LayoutInflater.from(instance).inflate(
				R.layout.fragment_cost_tab_indicator, mTabHost.getTabWidget(),
				false);
		TextView title = (TextView) tabIndicator
				.findViewById(R.id.id_cost_tabar_tv_item);
		title.setText(label);
		spec.setIndicator(tabIndicator);
		return spec;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_layout_title_bar_iv_back:
			finish();
			break;
		case R.id.id_layout_title_bar_btn_done:
			Map<String, String> ymHm = new HashMap<String, String>();

			DoneSearchListener doneSearchListener;
			// Index 0 is the laws fragment and any other index is the referee one. Each fragment
			// is cast to the DoneSearchListener type it is expected to implement and is found by
			// the tag it was added with.
			if (mTabHost.getCurrentTab() == 0) {
				ymHm.put("type", "高级搜索-法律法规");
				doneSearchListener = (LawsAndRegulationsFragment) getSupportFragmentManager()
						.findFragmentByTag("COST_ACCEPTANCE_FEE_TAG");
			} else {
				ymHm.put("type", "高级搜索-裁判文书");
				doneSearchListener = (RefereeInstrumentsFragment) getSupportFragmentManager()
						.findFragmentByTag("COST_APPLICATION_FEE_TAG");
			}
			doneSearchListener.doneSearch();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
