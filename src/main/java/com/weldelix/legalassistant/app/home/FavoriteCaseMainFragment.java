/*
 * Builds the favorites screen: a title bar, two tabs that each host a FavoriteCaseFragment with
 * FAVORITE_CASE_PAGE_TYPE 0 or 1, and a login panel shown in place of the tabs when the user is
 * not logged in. An edit button taken from the host activity toggles isEdit. Entering edit mode
 * locks the tabs and the activity's back view, grays the shelter and broadcasts "com.fav.edit"
 * with sign "1". Leaving edit mode undoes all of this and broadcasts sign "0". onResume and
 * onPause also reset to non-edit and broadcast sign "0", and the selected tab is mirrored into
 * activityMain.curIndex.
 */
package com.weldelix.legalassistant.app.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.lantenia.libs.util.Util_G;
import com.j256.ormlite.dao.Dao;
import com.weldelix.legalassistant.ConstsAble;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.app.ActivityMain;
import com.weldelix.legalassistant.app.LoginActivity;
import com.weldelix.legalassistant.app.favoritecase.FavoriteCaseFragment;
import com.weldelix.legalassistant.modles.CaseType;
import com.weldelix.legalassistant.modles.CollectInfos;
import com.weldelix.legalassistant.util.Util_Configuration;
import com.umeng.analytics.MobclickAgent;

public class FavoriteCaseMainFragment extends Fragment implements ConstsAble {
	ActivityMain activityMain;

	private Dao<CaseType, String> caseTypeDao;

	/**
	 * Falls back to asking the activity when the field is null, although onAttach normally fills
	 * it first.
	 */
	public Dao<CaseType, String> getCaseTypeDao() {
		if (caseTypeDao == null) {
			caseTypeDao = activityMain.getCaseTypeDao();
		}
		return caseTypeDao;
	}

	private FragmentTabHost mTabHost;

	CollectInfos collectInfo;
	Button mBtnEdit;
	Button mBtnLogin;
	boolean isEdit = false;
	LinearLayout shelter;
	LinearLayout loginLayout;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be ActivityMain, whose DAO, curIndex and iv_back this
		// fragment uses.
		activityMain = (ActivityMain) activity;
		caseTypeDao = activityMain.getCaseTypeDao();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// ----------------初始化标题---------------
		View view = inflater.inflate(R.layout.activity_favorite_case, container, false);
		
		loginLayout = (LinearLayout) view.findViewById(R.id.view_login);
		mBtnLogin = (Button) loginLayout.findViewById(R.id.btn_login);
		
		TextView tv_title = (TextView) view.findViewById(R.id.id_layout_title_bar_tv_title);
		tv_title.setText(Util_G.getString(R.string.str_home_label_02));
	    
		// --------------初始化tabhost-------------
		mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
		// setup must run before any addTab call; R.id.realtabcontent is the container that
		// receives the tab fragments.
		mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);
		String[] array_cost_tabs = getResources().getStringArray(R.array.array_advanceSearch_tabs);
		// Each tab gets its own Bundle, so the first tab holds page type 0 and the second holds 1.
		Bundle mBundle = new Bundle();
		mBundle.putInt("FAVORITE_CASE_PAGE_TYPE", 0);
		mTabHost.addTab(addTab("COST_ACCEPTANCE_FEE_TAG", array_cost_tabs[0]), FavoriteCaseFragment.class, mBundle);
		mBundle = new Bundle();
		mBundle.putInt("FAVORITE_CASE_PAGE_TYPE", 1);
		mTabHost.addTab(addTab("COST_APPLICATION_FEE_TAG", array_cost_tabs[1]), FavoriteCaseFragment.class, mBundle);

		// Child indexes 0 and 1 follow the order of the addTab calls above, giving the first tab
		// the left background and the second the right.
		mTabHost.getTabWidget().getChildTabViewAt(0).setBackgroundResource(R.drawable.btn_left_tab_indicator);
		mTabHost.getTabWidget().getChildTabViewAt(1).setBackgroundResource(R.drawable.btn_right_tab_indicator);

		// 隐藏分享按钮
		view.findViewById(R.id.id_layout_title_bar_iv_share).setVisibility(View.GONE);

		shelter = (LinearLayout) view.findViewById(R.id.id_shelter);

		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(R.id.id_cost_tabar_tv_item);
			tv.setTextColor(this.getResources().getColor(R.color.nor_gray_1));
		}
        
		// Starts at 0 to match the first tab. onTabChanged then maps the acceptance tag to 0 and
		// any other tag to 1.
		activityMain.curIndex = 0;
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals("COST_ACCEPTANCE_FEE_TAG")) {
					activityMain.curIndex = 0;
				} else {

					activityMain.curIndex = 1;
				}
			}
		});

		// The button is looked up in the activity's view tree, not this fragment's layout, so it
		// is a title-bar control shared with the activity.
		mBtnEdit = (Button) activityMain.findViewById(R.id.id_layout_title_bar_btn_done);

		if (Util_Configuration.getInstance().isLogin()) {
			if (mBtnEdit != null) {
				mBtnEdit.setVisibility(View.VISIBLE);
				mBtnEdit.setText("编辑");
				mBtnEdit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each click flips isEdit, and both branches change the same tab, shelter
						// and back-view state in opposite directions.
						if (isEdit) {
							isEdit = false;
							mBtnEdit.setText("编辑");
							mTabHost.getTabWidget().getChildAt(0).setClickable(true);
							mTabHost.getTabWidget().getChildAt(1).setClickable(true);
							shelter.setBackgroundColor(Color.TRANSPARENT);
							activityMain.iv_back.setClickable(true);
							Intent intent = new Intent();
							intent.putExtra("sign", "0");// ----不允许编辑 0
							intent.setAction("com.fav.edit");
							activityMain.sendBroadcast(intent);
						} else {
							isEdit = true;
							mTabHost.setClickable(false);
							mBtnEdit.setText("完成");
							mTabHost.getTabWidget().getChildAt(0).setClickable(false);
							mTabHost.getTabWidget().getChildAt(1).setClickable(false);
							shelter.setBackgroundColor(FavoriteCaseMainFragment.this.getResources().getColor(R.color.nor_gray_1));
							activityMain.iv_back.setClickable(false);
							Intent intent = new Intent();
							intent.putExtra("sign", "1");// -----允许编辑1
							intent.setAction("com.fav.edit");
							activityMain.sendBroadcast(intent);
						}
					}
				});
			}

		} else {
			mBtnEdit.setVisibility(View.INVISIBLE);
		}

		// Login state decides whether the login panel or the tabs are shown; onResume repeats this
		// check so the screen updates after returning from LoginActivity.
		if (!Util_Configuration.getInstance().isLogin()) {
			
			loginLayout.setVisibility(View.VISIBLE);
			mTabHost.setVisibility(View.GONE);
		}else{
			
			loginLayout.setVisibility(View.GONE);
			mTabHost.setVisibility(View.VISIBLE);
			
		}

		
		// 登录按钮
		mBtnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(activityMain, LoginActivity.class);
				startActivity(intent);

			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Builds a tab spec whose indicator is an inflated custom view; the second argument is used
	 * directly as the label text.
	 */
	private TabHost.TabSpec addTab(String tag, String labelId) {
		TabHost.TabSpec spec = mTabHost.newTabSpec(tag);
		// The tab widget is passed as parent only for layout params; attachToRoot is false because
		// the spec attaches the view itself.
		View tabIndicator = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_cost_tab_indicator, mTabHost.getTabWidget(), false);
		TextView title = (TextView) tabIndicator.findViewById(R.id.id_cost_tabar_tv_item);
		title.setText(labelId);
		spec.setIndicator(tabIndicator);
		return spec;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This is paired with onPageEnd in onPause for the same page name.
		MobclickAgent.onPageStart("个人收藏");
		isEdit = false;
		mBtnEdit.setText("编辑");
		Intent intent = new Intent();
		intent.putExtra("sign", "0");// ----不允许编辑 0
		intent.setAction("com.fav.edit");
		activityMain.sendBroadcast(intent);

		if (mTabHost != null) {
			// Every resume selects the second tab, and if the tab actually changes this also sets
			// curIndex to 1 through the listener.
			mTabHost.setCurrentTab(1);
		}
		if (!Util_Configuration.getInstance().isLogin()) {
			
			loginLayout.setVisibility(View.VISIBLE);
			mTabHost.setVisibility(View.GONE);
		}else{
			
			loginLayout.setVisibility(View.GONE);
			mTabHost.setVisibility(View.VISIBLE);
			
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("个人收藏");
		// Leaving the screen hides the shared title-bar button and restores every lock that edit
		// mode applied, so the activity is not left with a disabled back view.
		mBtnEdit.setVisibility(View.INVISIBLE);
		isEdit = false;
		mBtnEdit.setText("编辑");
		mTabHost.getTabWidget().getChildAt(0).setClickable(true);
		mTabHost.getTabWidget().getChildAt(1).setClickable(true);
		shelter.setBackgroundColor(Color.TRANSPARENT);
		activityMain.iv_back.setClickable(true);
		Intent intent = new Intent();
		intent.putExtra("sign", "0");// ----不允许编辑 0
		intent.setAction("com.fav.edit");
		activityMain.sendBroadcast(intent);

	}
}
