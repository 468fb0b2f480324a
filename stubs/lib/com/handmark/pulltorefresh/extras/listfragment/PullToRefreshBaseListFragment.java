/*
 * Stand-in for the pull-to-refresh extras' base list fragment, which is not served: a support
 * ListFragment whose ListView is swapped for a pull-to-refresh view round a list that keeps the id
 * android.R.id.list (so the ListFragment finds it), with the content shown or replaced by the
 * progress spinner.
 */
package com.handmark.pulltorefresh.extras.listfragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public abstract class PullToRefreshBaseListFragment<T extends PullToRefreshBase<? extends AbsListView>> extends ListFragment {

	private T mPullToRefreshListView;

	protected abstract T onCreatePullToRefreshListView(Context context);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = super.onCreateView(inflater, container, savedInstanceState);
		View list = layout.findViewById(android.R.id.list);
		ViewGroup parent = (ViewGroup) list.getParent();
		int index = parent.indexOfChild(list);
		parent.removeViewAt(index);
		mPullToRefreshListView = onCreatePullToRefreshListView(getActivity());
		parent.addView(mPullToRefreshListView, index, list.getLayoutParams());
		return layout;
	}

	public T getPullToRefreshListView() {
		return mPullToRefreshListView;
	}

	/** Shows the list (or its empty text) when true, the progress spinner when false. */
	public void setContentShown(boolean shown) {
		setListShown(shown);
	}
}
