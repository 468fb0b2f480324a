/*
 * Stand-in for the pull-to-refresh variant around PinnedHeaderListView, which the served
 * pull-to-refresh library does not have: its adapter-view base wrapped round a
 * PinnedHeaderListView, pulled vertically.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class PullToRefreshPinnedHeaderListView extends PullToRefreshAdapterViewBase<PinnedHeaderListView> {

	public PullToRefreshPinnedHeaderListView(Context context) {
		super(context);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected PinnedHeaderListView createRefreshableView(Context context, AttributeSet attrs) {
		PinnedHeaderListView lv = new PinnedHeaderListView(context, attrs);
		// the id a ListFragment looks for
		lv.setId(android.R.id.list);
		return lv;
	}
}
