/*
 * Fetches the law items for the name passed in the "id" argument, showing the returned title and
 * HTML content in a header view above a pull-to-refresh list. onCreate reads the arguments and
 * builds the no-data footer, and onActivityCreated configures the list and adapter, then either
 * requests data or rebinds a list kept from an earlier view. loadingData posts a JSON request
 * through the application's request queue, and its callback fills the header and either replaces
 * or extends itemList depending on loaderType. Pull-down resets to page one and replaces, pull-up
 * advances the page and appends, and isLoading stops the two from overlapping.
 */
package com.weldelix.legalassistant.app.lawarticledetails;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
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
import com.weldelix.legalassistant.modles.LawArticleDetailInfos;
import com.weldelix.legalassistant.modles.SearchResultInfo;
import com.weldelix.legalassistant.widget.NoDataInSearchHead;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class LawArticleDetailList extends PullToRefreshPinnedHeaderListFragment
        implements PullToRefreshBase.OnRefreshListener2<PinnedHeaderListView> {

    private PullToRefreshPinnedHeaderListView mPullToRefreshListView;

    private LawArticleDetailAdapter adapter;

    /**
     * Pull-up asks for another page only while currentPage is below pageCount.
     */
    private int currentPage = 1;
    /**
     * Adapter count recorded before an append; after the load the list scrolls to lastIndex - 1,
     * so with 300 rows shown the selection lands on row 299.
     */
    private int lastIndex = 0;
    private int total = 0;
    private int pageCount = 1;
    /**
     * Set when a request is sent and cleared in its callback; both pull handlers refuse to start
     * another request while it is true.
     */
    private boolean isLoading = false;
    private JSONObject searchParm;
    /**
     * Kept on the fragment so onActivityCreated can rebind it without a request when the view is
     * rebuilt.
     */
    private ArrayList<SearchResultInfo.LawsItem> itemList;
    private TextView tv_title, tv_content;
    private int searchType = 0;
    private LoaderType loaderType = LoaderType.TYPE_DEFAULT;

    /**
     * Sent as pSize with every request.
     */
    private int pageSize = 300;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A missing key yields 0.
        searchType = getArguments().getInt("searchType");

        currentPage = 1;

        Toast.makeText(getActivity(), R.string.time_wait, Toast.LENGTH_SHORT)
                .show();
        // Built once and added as a footer only when a successful load returns no items; each
        // callback first removes it so it never appears twice.
        noDataHead = new NoDataInSearchHead(getActivity(), 1);
        noDataHead.btn.setVisibility(View.GONE);
        noDataHead.tv.setText("暂无找到相关案件");
    }

    NoDataInSearchHead noDataHead;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        mPullToRefreshListView = getPullToRefreshListView();

        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        mPullToRefreshListView.setShowIndicator(false);

        mPullToRefreshListView.getRefreshableView().setDivider(null);

        mPullToRefreshListView.getRefreshableView().setCacheColorHint(0);

        mPullToRefreshListView.getRefreshableView().setBackgroundColor(
                Color.WHITE);

        mPullToRefreshListView.setOnRefreshListener(this);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_header_law_article_detail, null);
        tv_title = (TextView) view.findViewById(R.id.id_LawArticleDetail_header_title);
        tv_content = (TextView) view.findViewById(R.id.id_LawArticleDetail_header_content);
        // The header is added before setAdapter, which ListView requires on older Android
        // versions.
        mPullToRefreshListView.getRefreshableView().addHeaderView(view);
        adapter = new LawArticleDetailAdapter(this,
                new ArrayList<SearchResultInfo.LawsItem>(), searchType);

        mPullToRefreshListView.getRefreshableView().setAdapter(adapter);

        setEmptyText(R.string.str_search_result_04);

        mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                Util_G.parseDate(getActivity()));

        mPullToRefreshListView
                .setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<PinnedHeaderListView>() {
                    @Override
                    public void onPullEvent(
                            PullToRefreshBase<PinnedHeaderListView> refreshView,
                            PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                        // When a pull shows only the footer loading layout, its last-updated label
                        // is blanked with a space.
                        if (!direction.showHeaderLoadingLayout()) {
                            if (direction.showFooterLoadingLayout()) {
                                mPullToRefreshListView.getLoadingLayoutProxy()
                                        .setLastUpdatedLabel(" ");
                            }
                        }
                    }
                });
        // Content stays hidden until the request callback or the cached-list branch below shows
        // it.
        setContentShown(false);


        try {
            // A null list means nothing has been loaded yet, so fetch; otherwise reuse the held
            // list without going to the network.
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

    public void loadingData() throws JSONException {

        isLoading = true;

        searchParm = new JSONObject();
        searchParm.put("curP", currentPage);
        searchParm.put("pSize", pageSize);
        // The name parameter comes from the "id" argument, not from a field.
        searchParm.put("name", getArguments().getString("id"));

        LogUtils.LOGD("searchParm-->>" + searchParm);

        GsonRequestParam<LawArticleDetailInfos> gsonRequest = new GsonRequestParam<LawArticleDetailInfos>(
                "http://api.example/Home/V200/getLawBookByName", searchParm,
                LawArticleDetailInfos.class,
                new JsonRequestParam.OnLoadCompleted<LawArticleDetailInfos>() {

                    @Override
                    public void onLoadCompleted(LawArticleDetailInfos result,
                                                VolleyError errorListener) {
                        // Skips all UI work once the fragment is detached, since its views and
                        // activity may be gone.
                        if (!isAdded()) {
                            return;
                        }
                        isLoading = false;

                        // Stops the refresh indicator for every outcome, success or failure.
                        mPullToRefreshListView.onRefreshComplete();

                        mPullToRefreshListView.getRefreshableView()
                                .removeFooterView(noDataHead);
                        setContentShown(true);

                        if (result != null) {
                            // Success needs code 200 plus non-null data and item list; any other
                            // response clears the shown items.
                            if (result.getCode() == 200
                                    && result.getData() != null
                                    && result.getData().getLawsItems() != null) {
                                tv_title.setText(result.getData().title);
                                tv_content.setText(Html.fromHtml(result.getData().content));
                                // A default load replaces the list, while TYPE_MORE appends to the
                                // same list object the adapter already holds.
                                if (loaderType == LoaderType.TYPE_DEFAULT) {
                                    itemList = result.getData().getLawsItems();
                                    adapter.setItemList(itemList);
                                    if (itemList != null && itemList.size() == 0) {
                                        mPullToRefreshListView.getRefreshableView()
                                                .addFooterView(noDataHead);
                                    }
                                } else {
                                    itemList.addAll(result.getData().getLawsItems());
                                    adapter.setItemList(itemList);
                                }
                                // After a fresh load lastIndex is 0, so the selection goes to row
                                // 0.
                                if (isVisible())
                                    getListView().setSelection(
                                            (lastIndex - 1 > 0) ? lastIndex - 1
                                                    : 0);
                            } else {
                                // The list is cleared in place, so the header keeps any title and
                                // content from an earlier success.
                                if (itemList != null) {
                                    itemList.clear();
                                    adapter.setItemList(itemList);
                                }
                            }

                        } else {
                            if (itemList != null) {
                                itemList.clear();
                                adapter.setItemList(itemList);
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
        // When offline, the refresh indicator is ended at once and a toast is shown instead of a
        // request.
        if (Util_APN.checkNetConnect(getActivity())) {
            // A load already in progress ends this gesture's indicator so it does not keep
            // spinning.
            if (isLoading) {
                Util_G.DisplayToast(R.string.str_public_loading, Toast.LENGTH_SHORT);
                mPullToRefreshListView.onRefreshComplete();
            } else {
                // Resets to page one in replace mode, so the callback swaps in a fresh list.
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
    public void onPullUpToRefresh(
            PullToRefreshBase<PinnedHeaderListView> refreshView) {
        if (currentPage < pageCount) {
            if (Util_APN.checkNetConnect(getActivity())) {
                if (isLoading) {
                    Util_G.DisplayToast(R.string.str_public_loading, Toast.LENGTH_SHORT);
                    mPullToRefreshListView.onRefreshComplete();
                } else {
                    // Append mode makes the callback add to itemList rather than replace it.
                    loaderType = LoaderType.TYPE_MORE;
                    // Captured before the page counter moves, so the callback can return the view
                    // to the last previously shown row.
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
            // The last page has been reached, so no request is made and only the indicator is
            // ended.
            Util_G.DisplayToast(R.string.str_public_no_more, Toast.LENGTH_LONG);
            mPullToRefreshListView.onRefreshComplete();
        }
    }

}
