/*
 * Pages through law articles for a search and feeds them to LawArticleAdapter. The fragment
 * arguments supply a search type and a JSON search body. loadingData writes the page number and
 * size into that body and posts it. The callback then either replaces the rows (first load or pull
 * down) or appends them (pull up). isLoading blocks a second request while one is pending, and
 * currentPage, pageCount and lastIndex carry paging state between the pull handlers and the
 * callback.
 */
package com.weldelix.legalassistant.app.searchresult;

import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshPinnedHeaderListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshPinnedHeaderListView;
import com.lantenia.libs.util.LogUtils;
import com.lantenia.libs.util.Util_APN;
import com.lantenia.libs.util.Util_G;
import com.lantenia.libs.volley.GsonRequestParam;
import com.lantenia.libs.volley.JsonRequestParam;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.UIApplication;
import com.weldelix.legalassistant.interfaces.LoaderType;
import com.weldelix.legalassistant.modles.LawArticle;
import com.weldelix.legalassistant.modles.LawArticle.LawsItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class LawArticleSearchResultList extends
		PullToRefreshPinnedHeaderListFragment implements
		PullToRefreshBase.OnRefreshListener2<PinnedHeaderListView> {

	private PullToRefreshPinnedHeaderListView mPullToRefreshListView;

	/**
	 * Rows loaded so far; it is null until the first successful page, which is how
	 * onActivityCreated tells a first start from a rebuilt view.
	 */
	private ArrayList<LawsItem> itemList;
	private LawArticleAdapter adapter;

	private int currentPage = 1;
	/**
	 * Adapter count taken before a pull-up, used to scroll back near the old last row once the new
	 * page is appended.
	 */
	private int lastIndex = 0;
	private int total = 0;
	/**
	 * Number of pages for the current total; pull-up sends a request only while currentPage is
	 * below it.
	 */
	private int pageCount = 1;

	private boolean isLoading = false;
	private int searchType = 0;
	private JSONObject searchParm;

	/**
	 * Tells the callback whether the page replaces or extends itemList; the pull handlers set it
	 * just before each request.
	 */
	private LoaderType loaderType = LoaderType.TYPE_DEFAULT;
	private int pageSize = 20;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		searchType = getArguments().getInt("searchType");
		try {
			// The search body is parsed once here and reused by every request, with only its
			// paging keys overwritten.
			searchParm = new JSONObject(getArguments().getString("searchParm"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		currentPage = 1;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mPullToRefreshListView = getPullToRefreshListView();
		// BOTH enables pull-down for a fresh first page and pull-up for the next page.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setShowIndicator(false);
		mPullToRefreshListView.getRefreshableView().setDivider(null);
		mPullToRefreshListView.getRefreshableView().setCacheColorHint(0);
		mPullToRefreshListView.setOnRefreshListener(this);

		try {
			adapter = new LawArticleAdapter(this, new ArrayList<LawsItem>(),
					searchType, searchParm.getString("search"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPullToRefreshListView.getRefreshableView().setAdapter(adapter);

		setEmptyText(R.string.str_search_result_04);
		setContentShown(false);

		try {
			// An instance that is kept while only its view is rebuilt still holds itemList and
			// total, so the rows are shown again without a new request.
			if (itemList == null) {
				loadingData();
			} else if (itemList != null) {
				setContentShown(true);
				adapter.setItemList(itemList, total);
				mPullToRefreshListView.getRefreshableView().setAdapter(adapter);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void loadingData() throws JSONException {

		isLoading = true;
		
		// put overwrites these keys in the shared searchParm, so callers of getSearchParm see the
		// page that was last requested.
		searchParm.put("curP", currentPage);
		searchParm.put("pSize", pageSize);
		LogUtils.LOGD("searchParm-->>" + searchParm);

		GsonRequestParam<LawArticle> gsonRequest = new GsonRequestParam<LawArticle>(
				"http://search.example/Home/V200/getLawByBookId",
				searchParm,
				LawArticle.class,
				new JsonRequestParam.OnLoadCompleted<LawArticle>() {

					@Override
					public void onLoadCompleted(LawArticle result,
							VolleyError errorListener) {
						// The response can arrive after the fragment is detached; returning early
						// avoids touching its views and activity.
						if (!isAdded()) {
							return;
						}
						isLoading = false;
						// Ends the pull animation on every outcome, success or failure.
						mPullToRefreshListView.onRefreshComplete();
						setContentShown(true);
						if (result != null ) {
							if( (result.getCode() ==  200) && (null != result.getData() ) && (null != result.getData().getLawsItems())){
								total = result.getData().total;
								// round up so a partial last page is still reachable
								pageCount = (result.getData().total + pageSize - 1) / pageSize;
								// The page number comes back from the server, so the next pull-up
								// counts from the page that was actually returned.
								currentPage = result.getData().curPage;
								if (loaderType == LoaderType.TYPE_DEFAULT) {
									itemList = result.getData()
											.getLawsItems();
									adapter.setItemList(itemList, result
											.getData().total);

								} else {
									// In this mode itemList already holds the list from the
									// previous page, so the new rows are appended to it.
									itemList.addAll(result.getData()
											.getLawsItems());
									adapter.setItemList(itemList, result
											.getData().total);
								}
								if (isVisible()) {
									// If lastIndex was 20 before a pull-up, the selection goes to
									// row 19 so the list stays where the user was; after a
									// pull-down lastIndex is 0 and the selection goes to the top.
									getListView()
											.setSelection(
													(lastIndex - 1) > 0 ? lastIndex - 1
															: 0);
								}
							}
							else
							{
								// A non-200 code or missing data clears the shown rows. Passing
								// count 0 also hides the header. A failed next page keeps the rows
								// and is asked for again.
								if (loaderType == LoaderType.TYPE_MORE) {
									// Undoes the increment made in onPullUpToRefresh, so the same
									// page is requested next time.
									currentPage--;
								} else if (itemList != null) {
									itemList
											.clear();
									adapter.setItemList(itemList, 0);
									}
							}
					
						} else {
							// When no parsed result arrives, the same recovery applies as for an
							// error code.
							if (loaderType == LoaderType.TYPE_MORE) {
								currentPage--;
							} else if (itemList != null) {
								itemList
										.clear();
								adapter.setItemList(itemList, 0);
							}
						}

					}

				});
		UIApplication.getInstance().addToRequestQueue(gsonRequest);
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<PinnedHeaderListView> refreshView) {
		if (Util_APN.checkNetConnect(getActivity())){
			// A pending request keeps running; this pull only ends its own animation.
			if (isLoading) {
				Util_G.DisplayToast(R.string.str_public_loading, Toast.LENGTH_SHORT);
				mPullToRefreshListView.onRefreshComplete();
			} else {
				loaderType=LoaderType.TYPE_DEFAULT;
				lastIndex = 0;
				// Restarting at page 1 with lastIndex 0 makes the callback replace the rows and
				// scroll to the top.
				currentPage = 1;
				try {
					loadingData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			mPullToRefreshListView.onRefreshComplete();
			Util_G.DisplayToast(R.string.str_public_not_networking, Toast.LENGTH_LONG);
		}
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<PinnedHeaderListView> refreshView) {
		// With a total of 45, pageCount is 3, so pulls from pages 1 and 2 send a request and a
		// pull from page 3 reports no more; with a total of 0, no pull-up request is ever sent.
		if (currentPage < pageCount) {
			if (Util_APN.checkNetConnect(getActivity())){
				if (isLoading) {
					Util_G.DisplayToast(R.string.str_public_loading, Toast.LENGTH_SHORT);
					mPullToRefreshListView.onRefreshComplete();
				} else {
					loaderType=LoaderType.TYPE_MORE;
					// Taken before the new page arrives, so it marks where the appended rows
					// begin.
					lastIndex = adapter.getCount();
					currentPage++;
					try {
						loadingData();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				mPullToRefreshListView.onRefreshComplete();
				Util_G.DisplayToast(R.string.str_public_not_networking,
						Toast.LENGTH_LONG);
			}
		} else {
			Util_G.DisplayToast(R.string.str_public_no_more, Toast.LENGTH_LONG);
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	public JSONObject getSearchParm() {
		return searchParm;
	}

}
