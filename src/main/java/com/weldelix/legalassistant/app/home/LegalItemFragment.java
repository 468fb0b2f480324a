/*
 * Shows up to four CaseType rows of one case_type, 0 or 1 taken from the arguments, with loading
 * and empty views. onActivityCreated styles the list, sets the empty text and starts AsycnLoder.
 * AsycnLoder queries the DAO off the main thread, then creates or refreshes the CaseTypeAdapter
 * and hides the loading view. A receiver for UPDATE_PRIVILEGE_ACTION and UPDATE_PRIVILEGE_DELETE
 * tells the parent MainFragment to update its count and then reloads the list.
 */
package com.weldelix.legalassistant.app.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantenia.libs.util.Util_G;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.weldelix.legalassistant.ConstsAble;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.app.ActivityMain;
import com.weldelix.legalassistant.modles.CaseType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LegalItemFragment extends ListFragment implements ConstsAble {

	private static final String ARG_HOME_PAGE_TYPE = "HOME_PAGE_TYPE";
	private ActivityMain activityMain;
	private Dao<CaseType, String> caseTypeDao;

	private List<CaseType> itemList;

	private CaseTypeAdapter legalItemAdapter;

	private int homeType = 0;
	private View view_empty;
	private View view_loading;
	private TextView tv_noData;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		activityMain = (ActivityMain) activity;
		caseTypeDao = activityMain.getCaseTypeDao();
	}

	/**
	 * Keeping homeType in the arguments lets the framework restore it when the fragment is
	 * recreated.
	 */
	public static LegalItemFragment newInstance(int homeType) {
		LegalItemFragment fragment = new LegalItemFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_HOME_PAGE_TYPE, homeType);
		fragment.setArguments(args);
		return fragment;
	}

	private IntentReceiver intentReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver registers itself in its constructor through getActivity, so it must be
		// built while the fragment is attached, as it is in onCreate.
		if (intentReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("UPDATE_PRIVILEGE_ACTION");
			filter.addAction("UPDATE_PRIVILEGE_DELETE");
			intentReceiver = new IntentReceiver(filter);
		}
		if (getArguments() != null) {
			// Without arguments, homeType stays 0.
			homeType = getArguments().getInt(ARG_HOME_PAGE_TYPE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.listview_home_legal, container, false);

		view_loading = view.findViewById(R.id.id_listFragment_loading);
		view_loading.setVisibility(View.VISIBLE);
		view_empty = view.findViewById(R.id.id_listFragment_noData);
		tv_noData = (TextView) view.findViewById(R.id.id_listFragment_tv_noData);
		// The minimum height fits four rows of 41dp, matching the query's limit of 4.
		view.setMinimumHeight(Util_G.dip2px(41.0F) * 4);

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setDivider(getResources().getDrawable(R.drawable.color_gray_divide_line_));
		getListView().setDividerHeight(1);
		// The empty view appears whenever the adapter reports zero items, including after a failed
		// query.
		getListView().setEmptyView(view_empty);
		getListView().setVerticalScrollBarEnabled(false);

		// Home type 0 inserts label_08 into the label_14 format; any other value inserts label_09.
		if (homeType == 0) {
			tv_noData.setText(getString(R.string.str_home_label_14, getString(R.string.str_home_label_08)));
		} else {
			tv_noData.setText(getString(R.string.str_home_label_14, getString(R.string.str_home_label_09)));
		}
		new AsycnLoder().execute();
	}

	public void doneUpdate() {
		new AsycnLoder().execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (intentReceiver != null) {
			getActivity().unregisterReceiver(intentReceiver);
		}
	}

	class AsycnLoder extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				// The result goes into the shared itemList field, which onPostExecute reads on the
				// main thread. On SQLException the field keeps its previous list, or stays null.
				QueryBuilder<CaseType, String> queryBuilder = caseTypeDao.queryBuilder();
				// Any homeType other than 0 queries type 1.
				queryBuilder.where().eq("case_type", homeType == 0 ? 0 : 1);
				queryBuilder.limit(4);
				itemList = queryBuilder.query();

			} catch (SQLException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// A null list here means no query has succeeded yet; an empty list keeps getCount
			// working and lets the empty view show.
			if (itemList == null)
				itemList = new ArrayList<CaseType>();
			// The adapter is created only once; later loads hand it the new list, which triggers
			// notifyDataSetChanged.
			if (legalItemAdapter == null) {
				legalItemAdapter = new CaseTypeAdapter(getActivity(), itemList, homeType == 0 ? 0 : 1);
				setListAdapter(legalItemAdapter);
			} else {
				legalItemAdapter.setItemList(itemList);
			}
			if (view_loading != null) {
				view_loading.setVisibility(View.GONE);
			}
		}
	}

	private class IntentReceiver extends BroadcastReceiver {

		public IntentReceiver(IntentFilter filter) {
			getActivity().registerReceiver(this, filter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			((MainFragment) getParentFragment()).doUpdateCount();
			new AsycnLoder().execute();

		}

	}
}
