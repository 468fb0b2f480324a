/*
 * Shows the books listed under one law article in a pull-to-refresh list with pinned headers, with
 * the article's title and text in a header view above the rows. onCreate reads the search type, id
 * and JSON search parameters from the fragment arguments. onActivityCreated then sets up the list
 * and adapter and either requests the first page or shows again a list this instance already
 * holds. loadingData writes the page, page size and id into the shared searchParm and queues a
 * request; its callback fills the header, the list and total. Pull-down restarts from page 1 as a
 * TYPE_DEFAULT load and pull-up asks for the next page as TYPE_MORE; both refuse to start while
 * isLoading is set.
 */
package com.weldelix.legalassistant.app;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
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
import com.weldelix.legalassistant.app.adapter.LaAdapter;
import com.weldelix.legalassistant.interfaces.LoaderType;
import com.weldelix.legalassistant.modles.LawArticleDetail;
import com.weldelix.legalassistant.widget.LaDetailHeader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class LaResultList extends PullToRefreshPinnedHeaderListFragment
		implements
		PullToRefreshBase.OnRefreshListener2<PinnedHeaderListView> {

	private PullToRefreshPinnedHeaderListView mPullToRefreshListView;
	private LaAdapter adapter;// 适配器
	private ArrayList<LawArticleDetail.Book> itemList;

	/**
	 * Page number sent as curP; pull-up raises it before requesting and a failed next page lowers
	 * it again.
	 */
	private int currentPage = 1;
	/**
	 * Adapter row count taken before a next-page load, used by the callback to scroll back near
	 * where the user was; 0 for a fresh load.
	 */
	private int lastIndex = 0;
	/**
	 * Size of itemList after the last good reply, handed to the adapter when a kept list is shown
	 * again.
	 */
	private int total = 0;
	private int pageCount = 1;
	private boolean isLoading = false;
	private int searchType = 0;
	/**
	 * Read in the callback to choose between replacing the list and extending it, so it must be
	 * set before loadingData is called.
	 */
	private LoaderType loaderType = LoaderType.TYPE_DEFAULT;
	/**
	 * One object reused for every request; loadingData overwrites its curP, pSize and name keys
	 * each time.
	 */
	private JSONObject searchParm;
	private int pageSize = 300;
	private String mId = "";
	LaDetailHeader mLaHead;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity supplies the searchType, id and searchParm arguments under these keys.
		searchType = getArguments().getInt("searchType");
		mId = getArguments().getString("id");
		try {
			searchParm = new JSONObject(getArguments().getString("searchParm"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		currentPage = 1;
		// Created here so it exists before onActivityCreated adds it to the list and before any
		// reply sets its text.
		mLaHead = new LaDetailHeader(getActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPullToRefreshListView = getPullToRefreshListView();
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setShowIndicator(false);
		mPullToRefreshListView.getRefreshableView().setDivider(null);// listView去掉线条
		mPullToRefreshListView.getRefreshableView().setCacheColorHint(0);
		mPullToRefreshListView.getRefreshableView().setBackgroundColor(
				Color.WHITE);
		// 设置刷新监听器
		mPullToRefreshListView.setOnRefreshListener(this);
		// The header is added before setAdapter, which older ListView versions require for header
		// views.
		mPullToRefreshListView.getRefreshableView().addHeaderView(mLaHead);
		try {
			// The adapter starts empty; the "search" value from searchParm is passed in alongside
			// the search type.
			adapter = new LaAdapter(this, new ArrayList<LawArticleDetail.Book>(), searchType,
					searchParm.getString("search"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		mPullToRefreshListView.getRefreshableView().setAdapter(adapter);
		setEmptyText(R.string.str_search_result_04);
		// Hides the rows behind the progress view until the callback calls setContentShown(true).
		setContentShown(false);
		try {
			// itemList is only assigned by a reply, so a non-null list means this instance loaded
			// before and its view is being rebuilt; those rows are reused without a new request.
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
		// put replaces the earlier values, so the same object carries the current page, size and
		// id.
		searchParm.put("curP", currentPage);
		searchParm.put("pSize", pageSize);
		searchParm.put("name", mId);
		LogUtils.LOGD("searchParm-->>" + searchParm);
		GsonRequestParam<LawArticleDetail> gsonRequest = new GsonRequestParam<LawArticleDetail>(
				"http://api.example/Home/V200/getLawBookByName", searchParm,
				LawArticleDetail.class,
				new JsonRequestParam.OnLoadCompleted<LawArticleDetail>() {
					@Override
					public void onLoadCompleted(LawArticleDetail data,
							VolleyError erro) {
						// The reply can arrive after the fragment is detached; it then returns
						// before touching any view.
						if (!isAdded()) {
							return;
						}
						isLoading = false;
						// Ends the pull animation in either direction, whether or not data came
						// back.
						mPullToRefreshListView.onRefreshComplete();
						setContentShown(true);
						if (data != null) {
							if (data.getCode() == 200 && data.getData()!=null && data.getData().book != null) {
								// Only a default load replaces the header and the list; a
								// TYPE_MORE reply adds its page to the list.
								if (loaderType == LoaderType.TYPE_DEFAULT) {
									LawArticleDetail.LawArticleData lad = data.getData();
									mLaHead.setTvTitle(lad.title);
									mLaHead.setTvCont(Html.fromHtml(lad.content)
											.toString());
									// The reply's own list object becomes itemList, so later pages
									// are appended into it.
									itemList = data.getData().book;
									adapter.setItemList(itemList, data
											.getData().book.size());
								} else {
									itemList.addAll(data.getData().book);
									adapter.setItemList(itemList, itemList.size());
								}
								// Example: a first page of 300 books gives total 300, and a next
								// page of 120 makes it 420.
								total = itemList.size();
								if(isVisible()){
								// lastIndex - 1, floored at 0: after a next page loaded from 300
								// rows this selects row 299, and a fresh load selects row 0.
								getListView().setSelection(
										lastIndex - 1 > 0 ? lastIndex - 1 : 0);
								}
							} else {
								// A non-200 code or missing data empties the shown list but keeps
								// the header text; a failed next page keeps the list and is asked
								// for again.
								if (loaderType == LoaderType.TYPE_MORE) {
									currentPage--;
								} else if (itemList != null) {
									itemList.clear();
									adapter.setItemList(itemList, 0);
								}
							}
						} else {
							// A null reply, as on a network error, is handled the same way as a
							// rejected one.
							if (loaderType == LoaderType.TYPE_MORE) {
								currentPage--;
							} else if (itemList != null) {
								itemList.clear();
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
		// Without a connection the pull indicator is closed at once and a toast is shown instead.
		if (Util_APN.checkNetConnect(getActivity())) {
			if (isLoading) {
				Util_G.DisplayToast(R.string.str_public_loading, Toast.LENGTH_SHORT);
				// Closes the indicator so it does not keep spinning while the earlier request is
				// still running.
				mPullToRefreshListView.onRefreshComplete();
			} else {
				loaderType = LoaderType.TYPE_DEFAULT;
				// With lastIndex at 0 the callback scrolls back to the top of the new first page.
				lastIndex = 0;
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
		// More is requested only while currentPage does not exceed pageCount; with pageCount at 1
		// that is only from page 1, once it has come.
		if (itemList != null && currentPage < pageCount + 1) {
			if (Util_APN.checkNetConnect(getActivity())) {
				if (isLoading) {
					Util_G.DisplayToast(R.string.str_public_loading, Toast.LENGTH_SHORT);
					mPullToRefreshListView.onRefreshComplete();
				} else {
					loaderType = LoaderType.TYPE_MORE;
					// Taken before the page grows, e.g. 300 rows here puts the selection at row
					// 299 once the reply arrives.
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
				Util_G.DisplayToast(R.string.str_public_not_networking, Toast.LENGTH_LONG);
			}
		} else {
			// Also reached when pull-up happens before the first page has arrived, since itemList
			// is still null.
			Util_G.DisplayToast(R.string.str_public_no_more, Toast.LENGTH_LONG);
			mPullToRefreshListView.onRefreshComplete();
		}

	}

}
