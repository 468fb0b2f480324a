/*
 * Shows the user's error-report history in a pull-to-refresh list, fetched page by page from a web
 * service and bound through CorrectHistoryAdapter. onActivityCreated sets up the list and issues
 * the first load. Pulling down reloads page 1 and replaces the list, while pulling up requests the
 * next page and appends it. Every request goes through loadingData, whose callback clears
 * isLoading, stops the spinner and recomputes pageCount from the server's total. The pull handlers
 * must set loaderType, lastIndex and currentPage before calling loadingData, because the callback
 * reads them.
 */
package com.weldelix.legalassistant.app.feedbacklist;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lantenia.libs.util.LogUtils;
import com.lantenia.libs.util.Util_APN;
import com.lantenia.libs.util.Util_G;
import com.lantenia.libs.volley.GsonRequestParam;
import com.lantenia.libs.volley.JsonRequestParam;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.UIApplication;
import com.weldelix.legalassistant.interfaces.LoaderType;
import com.weldelix.legalassistant.modles.ErrorInfos;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CorrectHistoryFragment extends PullToRefreshListFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private ArrayList<ErrorInfos.ErrorItem> itemList;
    private CorrectHistoryAdapter adapter;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * 1-based page number sent as curP; it is reset to 1 on pull-down and raised by one on each
     * pull-up.
     */
    private int currentPage = 1;// 当前查询的页码
    /**
     * Item count before a pull-up; once the page arrives, the callback scrolls to lastIndex - 1 so
     * the reader stays near where the old content ended.
     */
    private int lastIndex = 0;// 上一个位置
    private int total = 0;
    /**
     * Starts at 1 so that, before any response, pull-up from page 1 reports that there are no more
     * pages.
     */
    private int pageCount = 1;
    /**
     * Set when a request is queued and cleared in its callback; while it is true, further pulls
     * only show a toast and stop the spinner.
     */
    private boolean isLoading = false;// 是否在加载中
    private int searchType = 0;
    /**
     * Tells the callback whether to replace the list (TYPE_DEFAULT) or append to it (TYPE_MORE).
     */
    private LoaderType loaderType = LoaderType.TYPE_DEFAULT;
    private int pageSize = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Reads viewType from the fragment arguments and later passes it to the adapter.
        searchType = bundle.getInt("viewType");
        currentPage = 1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mPullToRefreshListView = getPullToRefreshListView();
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setShowIndicator(false);
        mPullToRefreshListView.getRefreshableView().setDivider(null);
        mPullToRefreshListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
        mPullToRefreshListView.getRefreshableView().setBackgroundColor(Color.WHITE);
        mPullToRefreshListView.setOnRefreshListener(this);
        // On first creation itemList is still null, so the adapter starts with its own empty list.
        adapter = new CorrectHistoryAdapter(this, itemList, searchType);
        mPullToRefreshListView.getRefreshableView().setAdapter(adapter);

        setEmptyText("暂没有纠错记录");
        // Hides the list until the first response arrives; the callback shows it again whatever
        // the outcome.
        setContentShown(false);

        try {
            // A null list means nothing has been loaded yet, so a request is issued; otherwise the
            // held list is rebound without a network call.
            if (itemList == null) {
                loadingData();
            } else if (itemList != null) {
                setContentShown(true);
                adapter.setItemList(itemList);
                mPullToRefreshListView.getRefreshableView().setAdapter(adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request body {curP, pSize} and queues it on the application's Volley queue. The
     * result arrives later in onLoadCompleted, so this method returns before any data or flag
     * other than isLoading changes.
     */
    public void loadingData() throws JSONException {
        isLoading = true;
        JSONObject searchParm = new JSONObject();
        searchParm.put("curP", currentPage);
        searchParm.put("pSize", pageSize);
        LogUtils.LOGD("searchParm-->>" + searchParm);

        String url = "http://api.example/Home/V200/errorList";
        GsonRequestParam<ErrorInfos> gsonRequest = new GsonRequestParam<>(url, searchParm, ErrorInfos.class, new JsonRequestParam.OnLoadCompleted<ErrorInfos>() {
            @Override
            public void onLoadCompleted(ErrorInfos result, VolleyError errorListener) {
                // Ignores the response if the fragment was detached while the request ran, since
                // its views may be gone.
                if (!isAdded()) {
                    return;
                }
                isLoading = false;
                // Stops the pull spinner on success and on failure alike.
                mPullToRefreshListView.onRefreshComplete();
                setContentShown(true);

                if (result != null) {
                    if (result.getCode() == 200 && result.getData() != null && result.getData().getItemList() !=null) {
                        // Ceiling division: a total of 45 with pageSize 20 gives (45 + 19) / 20 =
                        // 3 pages, a total of 40 gives 2, and a total of 0 gives 0.
                        pageCount = (result.getData().total + pageSize - 1) / pageSize;
                        if (loaderType == LoaderType.TYPE_DEFAULT) {
                            itemList = result.getData().getItemList();
                            adapter.setItemList(itemList);
                        } else {
                            // Appends the new page to the list the adapter already holds, then
                            // rebinds it.
                            itemList.addAll(result.getData().getItemList());
                            adapter.setItemList(itemList);
                        }
                        if (isVisible()) {
                            // After appending to 20 items, lastIndex 20 selects row 19; on a fresh
                            // load lastIndex 0 selects row 0.
                            getListView().setSelection(lastIndex - 1 > 0 ? lastIndex - 1 : 0);
                        }
                    } else {
                        // A code other than 200 or a missing data block empties the list; a null
                        // list becomes an empty one inside the adapter.
                        if (itemList != null) {
                            itemList.clear();
                        }
                        adapter.setItemList(itemList);
                    }
                } else {
                    // A null result, as when the request fails, also empties the list.
                    if (itemList != null) {
                        itemList.clear();
                    }
                    adapter.setItemList(itemList);
                }
            }
        });
        UIApplication.getInstance().addToRequestQueue(gsonRequest);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // With no connection the spinner is stopped and a toast is shown instead of sending a
        // request.
        boolean isNet = Util_APN.checkNetConnect(getActivity());
        if (isNet) {
            if (isLoading) {
                Util_G.DisplayToast(R.string.str_public_loading, Toast.LENGTH_SHORT);
                mPullToRefreshListView.onRefreshComplete();
            } else {
                // Resets paging so the callback replaces the list with page 1 and scrolls to the
                // top.
                loaderType = LoaderType.TYPE_DEFAULT;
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
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // Requests only while pages remain: with currentPage 2 and pageCount 3 it fetches page 3,
        // and with currentPage 3 it shows the no-more toast.
        if (currentPage < pageCount) {
            boolean isNet = Util_APN.checkNetConnect(getActivity());
            if (isNet) {
                if (isLoading) {
                    Util_G.DisplayToast(R.string.str_public_loading, Toast.LENGTH_SHORT);
                    mPullToRefreshListView.onRefreshComplete();
                } else {
                    loaderType = LoaderType.TYPE_MORE;
                    // Captures the item count before the append, which the callback uses to keep
                    // the scroll position.
                    lastIndex = adapter.getCount();
                    // The page is raised before the request, so loadingData sends the next page as
                    // curP.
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
            Util_G.DisplayToast(R.string.str_public_no_more, Toast.LENGTH_LONG);
            mPullToRefreshListView.onRefreshComplete();
        }
    }
}
