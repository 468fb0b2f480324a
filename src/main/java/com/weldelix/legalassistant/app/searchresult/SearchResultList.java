/*
 * Pages through search results for laws or, with search type 1, documents, and feeds them to
 * ShopAdapter. The arguments give the search type and a JSON search body. loadingData writes the
 * page number and size into that body, picks the endpoint by type and posts it; the callback then
 * replaces or appends rows as the pull handlers chose. A first page with an error code or no data
 * adds a no-data footer and, for type 1, disables a button on the host SearchResult activity; a
 * later success enables the button again. onResume and onPause report the page under a name chosen
 * in onCreate.
 */
package com.weldelix.legalassistant.app.searchresult;

import android.os.Bundle;
import android.widget.Button;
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
import com.weldelix.legalassistant.app.SearchResult;
import com.weldelix.legalassistant.interfaces.LoaderType;
import com.weldelix.legalassistant.modles.SearchResultInfo;
import com.weldelix.legalassistant.modles.SearchResultInfo.LawsItem;
import com.weldelix.legalassistant.widget.NoDataInSearchHead;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class SearchResultList extends PullToRefreshPinnedHeaderListFragment
		implements PullToRefreshBase.OnRefreshListener2<PinnedHeaderListView> {

	private PullToRefreshPinnedHeaderListView mPullToRefreshListView;

	/**
	 * Rows loaded so far; it is null until a page loads, which tells onActivityCreated whether to
	 * send a request or just show the rows again.
	 */
	private ArrayList<LawsItem> itemList;
	private ShopAdapter adapter;

	private int currentPage = 1;
	/**
	 * Adapter count before a pull-up, so the list can return near the old last row after the new
	 * page is appended.
	 */
	private int lastIndex = 0;
	private int total = 0;
	/**
	 * Counts the pages after the first; it starts at 0, so the pull-up check (currentPage 1 < 0 +
	 * 1) refuses until a page has loaded.
	 */
	private int pageCount = 0;

	private boolean isLoading = false;
	private int searchType = 0;
	private JSONObject searchParm;
	
	private LoaderType loaderType = LoaderType.TYPE_DEFAULT;
	private int pageSize;

	/**
	 * Footer shown when the first page finds nothing; every callback removes it first.
	 */
	NoDataInSearchHead noDataHead;
	
	/**
	 * Analytics page name; onCreate replaces it for search type 1 before onResume first reads it.
	 */
	private String mYmStr="法律法规搜索结果";
	
	public SearchResultList() {
		pageSize = 20;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		searchType = getArguments().getInt("searchType");
		// Type 1 also selects the getBooks endpoint in loadingData and the button handling in the
		// callback.
		if (searchType == 1) {
			mYmStr="裁判文书高级搜索结果";
		}
		try {
			searchParm = new JSONObject(getArguments().getString("searchParm"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		currentPage = 1;
		
		// Built once here, so the same footer instance can be added and removed across loads.
		noDataHead = new NoDataInSearchHead(getActivity(),
				0);
		
		Toast.makeText(getActivity(), R.string.time_wait, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mPullToRefreshListView = getPullToRefreshListView();
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setShowIndicator(false);
		mPullToRefreshListView.getRefreshableView().setDivider(null);
		mPullToRefreshListView.getRefreshableView().setCacheColorHint(0);
		// The last-updated label is set to the current date when the view is built and again on
		// each pull-down.
		mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				Util_G.parseDate(getActivity()));
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView
				.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<PinnedHeaderListView>() {

					@Override
					public void onPullEvent(
							PullToRefreshBase<PinnedHeaderListView> refreshView,
							PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
						// When a pull shows only the footer, the label is blanked, so the date
						// appears only in the header.
						if (!direction.showHeaderLoadingLayout()) {
							if (direction.showFooterLoadingLayout()) {
								mPullToRefreshListView.getLoadingLayoutProxy()
										.setLastUpdatedLabel(" ");
							}
						}
					}
				});

		try {
			adapter = new ShopAdapter(this, new ArrayList<LawsItem>(),
					searchType, searchParm.getString("search"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPullToRefreshListView.getRefreshableView().setAdapter(adapter);

		setEmptyText(R.string.str_search_result_04);
		setContentShown(false);

		try {
			// A kept instance shows its loaded rows again instead of requesting page 1.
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
		// Overwrites the paging keys in the shared body, so each request carries the page the pull
		// handlers set.
		searchParm.put("curP", currentPage);
		searchParm.put("pSize", pageSize);
		LogUtils.LOGD("searchParm-->>" + searchParm);
		// Type 0 posts to getLaws and any other type posts to getBooks, with the same body and
		// response class.
		GsonRequestParam<SearchResultInfo> gsonRequest = new GsonRequestParam<SearchResultInfo>(
				(searchType == 0 ? "http://search.example/Home/V200/getLaws" : "http://search.example/Home/V200/getBooks"),
				searchParm,
				SearchResultInfo.class,
				new JsonRequestParam.OnLoadCompleted<SearchResultInfo>() {

					@Override
					public void onLoadCompleted(SearchResultInfo result,
							VolleyError errorListener) {
						// Responses that arrive after the fragment is detached are dropped before
						// any view or activity is touched.
						if (!isAdded()) {
							return;
						}
						isLoading = false;
						mPullToRefreshListView.onRefreshComplete();
						// Removing the footer first lets the empty branch below add it without
						// stacking a second copy; removing a footer that is not present does
						// nothing.
						mPullToRefreshListView.getRefreshableView()
						.removeFooterView(noDataHead);
						setContentShown(true);
						if (result != null ) {
							if( (result.getCode() ==  200) && (null != result.getData() ) && (null != result.getData().getLawsItems())){
								total = result.getData().total;
								// The pages after the first: total 45 with pageSize 20 gives 2, total
								// 40 gives 1. The pull-up check adds one back, so page 3 of 45 stays reachable.
								pageCount = (result.getData().total - 1) / pageSize;
								currentPage = result.getData().curPage;
								if(searchType == 1){
									// For type 1 the host must be a SearchResult activity, because
									// getActivity is cast to it; the activity's button becomes
									// usable once results arrive.
									Button mBtnBooks = ((SearchResult)getActivity()).mBtnBooks;
									if(null != mBtnBooks){
										mBtnBooks.setEnabled(true);
										mBtnBooks.setTextColor(getActivity().getResources().getColor(R.color.nor_blue_1));
									}
								}
								if (loaderType == LoaderType.TYPE_DEFAULT) {
									itemList = result.getData()
											.getLawsItems();
									adapter.setItemList(itemList, result
											.getData().total);

								} else {
									// In this mode itemList already refers to the earlier page's
									// list, so the new rows extend it.
									itemList.addAll(result.getData()
											.getLawsItems());
									adapter.setItemList(itemList, result
											.getData().total);
								}
								if (isVisible()) {
									// If lastIndex was 40, the selection lands on row 39, near
									// where the appended rows start.
									getListView()
											.setSelection(
													(lastIndex - 1) > 0 ? lastIndex - 1
															: 0);
								}
							}
							// A failed next page keeps the rows and is asked for again.
							else if (loaderType == LoaderType.TYPE_MORE)
							{
								currentPage--;
							}
							else
							{
								if (itemList != null) {
									itemList
											.clear();
									adapter.setItemList(itemList, 0);
									}
								// Added when a first-page response has a non-200 code or lacks
								// data; a null result clears the rows without adding the footer.
								mPullToRefreshListView.getRefreshableView().addFooterView(noDataHead);
								
								if(searchType == 1){
									Button mBtnBooks = ((SearchResult)getActivity()).mBtnBooks;
									if(null != mBtnBooks){
										// For type 1, the button stays disabled and grayed while
										// there are no results.
										mBtnBooks.setEnabled(false);
										mBtnBooks.setTextColor(getActivity().getResources().getColor(R.color.nor_gray_1));
									}
								}
							}
					
						} else {
							if (loaderType == LoaderType.TYPE_MORE) {
								// Undoes the pull-up's increment, so the same page is requested
								// next time.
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
		mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				Util_G.parseDate(getActivity()));
		if (Util_APN.checkNetConnect(getActivity())) {
			// While a request is pending, this pull only ends its own animation; the pending
			// result still arrives and is applied.
			if (isLoading) {
				Util_G.DisplayToast(R.string.str_public_loading,
						Toast.LENGTH_SHORT);
				mPullToRefreshListView.onRefreshComplete();
			} else {
				loaderType=LoaderType.TYPE_DEFAULT;
				lastIndex = 0;
				// Page 1 with lastIndex 0 makes the callback replace the rows and scroll to the
				// top.
				currentPage = 1;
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
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<PinnedHeaderListView> refreshView) {
		// With a total of 45, pageCount is 2, so pulls from pages 1 and 2 send a request and a
		// pull from page 3 shows the no-more message.
		if (currentPage < pageCount + 1) {
			if (Util_APN.checkNetConnect(getActivity())) {
				if (isLoading) {
					Util_G.DisplayToast(R.string.str_public_loading,
							Toast.LENGTH_SHORT);
					mPullToRefreshListView.onRefreshComplete();
				} else {
					loaderType=LoaderType.TYPE_MORE;
					// Recorded before the page is appended, so it marks where the new rows begin.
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
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same name, so each visible period is reported
		// as one page.
		MobclickAgent.onPageStart(mYmStr);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mYmStr);
	}
	
}
