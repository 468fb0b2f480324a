/*
 * Stand-in for the pull-to-refresh extras' list fragment round PinnedHeaderListView, which is not
 * served: the base list fragment round PullToRefreshPinnedHeaderListView, with the empty text
 * taken from a resource.
 */
package com.handmark.pulltorefresh.extras.listfragment;

import android.content.Context;

import com.handmark.pulltorefresh.library.PullToRefreshPinnedHeaderListView;

public class PullToRefreshPinnedHeaderListFragment extends PullToRefreshBaseListFragment<PullToRefreshPinnedHeaderListView> {

	@Override
	protected PullToRefreshPinnedHeaderListView onCreatePullToRefreshListView(Context context) {
		return new PullToRefreshPinnedHeaderListView(context);
	}

	public void setEmptyText(int resId) {
		setEmptyText(getString(resId));
	}
}
