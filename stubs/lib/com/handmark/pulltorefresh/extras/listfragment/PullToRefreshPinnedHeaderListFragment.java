/*
 * Stand-in for the pull-to-refresh extras' list fragment around PinnedHeaderListView, which is not
 * served: a support ListFragment whose list is a PullToRefreshPinnedHeaderListView, with the empty
 * text taken from a resource and the content shown or replaced by the progress spinner.
 */
package com.handmark.pulltorefresh.extras.listfragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshPinnedHeaderListView;

public class PullToRefreshPinnedHeaderListFragment extends ListFragment {

	private PullToRefreshPinnedHeaderListView mPullToRefreshListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = super.onCreateView(inflater, container, savedInstanceState);
		View list = layout.findViewById(android.R.id.list);
		ViewGroup parent = (ViewGroup) list.getParent();
		int index = parent.indexOfChild(list);
		parent.removeViewAt(index);
		mPullToRefreshListView = new PullToRefreshPinnedHeaderListView(getActivity());
		parent.addView(mPullToRefreshListView, index, list.getLayoutParams());
		return layout;
	}

	public PullToRefreshPinnedHeaderListView getPullToRefreshListView() {
		return mPullToRefreshListView;
	}

	public void setEmptyText(int resId) {
		setEmptyText(getString(resId));
	}

	/** Shows the list, or the progress spinner in its place. */
	public void setContentShown(boolean shown) {
		setListShown(shown);
	}
}
