/*
 * Stand-in for the pull-to-refresh extras' list fragment, which is not served: a support
 * ListFragment whose ListView is swapped for the served library's PullToRefreshListView (its
 * refreshable ListView keeps the id android.R.id.list, so the ListFragment finds it), with the
 * members the app calls.
 */
package com.handmark.pulltorefresh.extras.listfragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class PullToRefreshListFragment extends ListFragment {

	private PullToRefreshListView mPullToRefreshListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = super.onCreateView(inflater, container, savedInstanceState);
		ListView lv = (ListView) layout.findViewById(android.R.id.list);
		ViewGroup parent = (ViewGroup) lv.getParent();
		int index = parent.indexOfChild(lv);
		parent.removeViewAt(index);
		mPullToRefreshListView = new PullToRefreshListView(getActivity());
		parent.addView(mPullToRefreshListView, index, lv.getLayoutParams());
		return layout;
	}

	public PullToRefreshListView getPullToRefreshListView() {
		return mPullToRefreshListView;
	}

	/** Shows the list (or its empty text) when true, the progress circle when false. */
	public void setContentShown(boolean shown) {
		setListShown(shown);
	}
}
