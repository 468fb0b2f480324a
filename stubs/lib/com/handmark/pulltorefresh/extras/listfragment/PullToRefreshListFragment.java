/*
 * Stand-in for the pull-to-refresh extras' list fragment, which is not served: the base list
 * fragment round the served library's PullToRefreshListView.
 */
package com.handmark.pulltorefresh.extras.listfragment;

import android.content.Context;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class PullToRefreshListFragment extends PullToRefreshBaseListFragment<PullToRefreshListView> {

	@Override
	protected PullToRefreshListView onCreatePullToRefreshListView(Context context) {
		return new PullToRefreshListView(context);
	}
}
