/*
 * Shows the favorites of one page type in a drag-sortable list, reading them from the local
 * CaseType table and keeping that table in step with the server. AsycnLoader queries the rows
 * whose case_type equals pageType, then either builds the adapter or swaps in the new list. Loads
 * start from onActivityCreated, onResume, doUpdate, a finished deletion and the
 * UPDATE_PRIVILEGE_ACTION broadcast. A "com.fav.edit" broadcast turns edit mode on or off, which
 * enables dragging and the adapter's delete controls. Dropping a row uploads the new id order and
 * rewrites the local rows; deleting asks the server to cancel the favorite before the local row is
 * removed.
 */
package com.weldelix.legalassistant.app.favoritecase;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.lantenia.libs.util.AsyncNetLoaderWithDialog;
import com.lantenia.libs.util.Util_G;
import com.lantenia.libs.volley.VolleyGsonRequest;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.mobeta.android.dslv.DragSortListView;
import com.weldelix.legalassistant.ConstsAble;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.app.ActivityMain;
import com.weldelix.legalassistant.app.CaseDetail;
import com.weldelix.legalassistant.modles.CaseType;
import com.weldelix.legalassistant.modles.ModelUtil;
import com.weldelix.legalassistant.util.Util_Configuration;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 案例、典型案例
 */
public class FavoriteCaseFragment extends ListFragment implements ConstsAble {

    /**
     * Argument key for the page type. 0 selects law_ids in requests and any other value selects
     * book_ids; the value also filters the local query by case_type.
     */
    public static final String ARG_PAGE_TYPE = "FAVORITE_CASE_PAGE_TYPE";
    private IntentReceiver intentReceiver;
    private View view_loading, view_empty;
    private Dao<CaseType, String> caseTypeDao;
    private int pageType = 0;
    private SwipeListView mSwipeListView;
    private DragSortListView mDragList;
    private FavoriteCaseAdapter legalItemAdapter;
    /**
     * Replaced by each successful query and shared with the adapter as its list.
     */
    private List<CaseType> itemList;
    /**
     * Mirrors the last com.fav.edit broadcast; onCreateView uses it to restore the drag state when
     * the view is rebuilt.
     */
    private boolean isEdit = false;
    private ActivityMain activityMain;
    private Button mBtnEdit;

    public FavoriteCaseFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activityMain = (ActivityMain) activity;
        caseTypeDao = activityMain.getCaseTypeDao();
        mBtnEdit = (Button) activityMain.findViewById(R.id.id_layout_title_bar_btn_done);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageType = getArguments().getInt(ARG_PAGE_TYPE);
        }

        // Each receiver registers itself with the activity in its constructor; the null checks
        // register each one at most once per fragment instance.
        if (intentReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("UPDATE_PRIVILEGE_ACTION");
            intentReceiver = new IntentReceiver(filter);
        }
        if (receiveBroadCast == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fav.edit");
            receiveBroadCast = new ReceiveBroadCast(filter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mrootView = inflater.inflate(R.layout.fragment_dragsortlist_view, container, false);
        view_loading = mrootView.findViewById(R.id.progress_container);
        view_empty = mrootView.findViewById(android.R.id.empty);
        mDragList = (DragSortListView) mrootView.findViewById(android.R.id.list);

        // Moves the dragged item: [A,B,C] dropped 0→2 becomes [B,C,A]. The list is the adapter's
        // own instance, so an in-place move plus notify is enough before the new order is uploaded.
        // The local rows are written again in the new order, the order the next load reads them in.
        mDragList.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                List<CaseType> list = legalItemAdapter.getItemList();
                list.add(to, list.remove(from));
                legalItemAdapter.notifyDataSetChanged();
                sendUpdateSign(list);
                try {
                    caseTypeDao.delete(list);
                    for (CaseType caseType : list) {
                        caseTypeDao.create(caseType);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
        // Restores the drag state from isEdit, because a rebuilt view starts without it.
        if (isEdit) {
            mDragList.setDragEnabled(true);
        } else {
            mDragList.setDragEnabled(false);
        }
        return mrootView;
    }

    /**
     * Uploads the full id order of the list along with the member id. For example, ids "7","3" on
     * page 0 become {"member_id":…, "law_ids":["7","3"]}. The loader shows no dialog and no
     * completion listener is set, so the local rewrite in drop does not wait for the reply.
     */
    private void sendUpdateSign(List<CaseType> list) {
        if (list != null) {
            AsyncNetLoaderWithDialog<ModelUtil> async = new AsyncNetLoaderWithDialog<>(this);
            async.setShowDialog(false);
            JSONObject jsonParams = new JSONObject();
            try {
                jsonParams.put("member_id", Util_Configuration.getInstance().getMemberId());
                JSONArray jsonArray = new JSONArray();
                for (int i = 0, size = list.size(); i < size; i++) {
                    CaseType caseType = list.get(i);
                    jsonArray.put(caseType.id);
                }
                jsonParams.put( (pageType == 0 ? "law_ids" : "book_ids"),jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            async.startLoad("http://law.example/Home/V200/updateCollect", jsonParams, ModelUtil.class);
        }
    }

    private class ReceiveBroadCast extends BroadcastReceiver {
        public ReceiveBroadCast(IntentFilter filter) {
            getActivity().registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mDragList != null && legalItemAdapter != null) {
                // A sign of "1" enters edit mode and any other value leaves it; nothing changes
                // until both the list view and the adapter exist.
                if (intent.getStringExtra("sign").equals("1")) {
                    mDragList.setDragEnabled(true);
                    legalItemAdapter.isShowDel = true;
                    legalItemAdapter.notifyDataSetChanged();
                    isEdit = true;
                } else {
                    mDragList.setDragEnabled(false);
                    legalItemAdapter.isShowDel = false;
                    legalItemAdapter.notifyDataSetChanged();
                    isEdit = false;
                }
            }
        }
    }

    class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {
        @Override
        public void onClickFrontView(int position) {
            super.onClickFrontView(position);
            CaseType info = itemList.get(position);
            Intent intent = new Intent();
            intent.setClass(getActivity(), CaseDetail.class);
            intent.putExtra("id", info.id);
            intent.putExtra("CaseType", info);
            intent.putExtra("searchType", pageType);
            intent.putExtra("CaseLoadType", CaseDetail.CaseLoadType.CASE_LOAD_TYPE_LOCALE);
            startActivity(intent);
        }
    }

    /**
     * Does nothing when the id is empty. Otherwise it sends a cancel request with a one-element id
     * array under the page's key. Only a non-null result removes the local row, broadcasts
     * UPDATE_PRIVILEGE_DELETE and reloads; a null result just shows the retry toast and keeps the
     * row.
     */
    public void doneDelete(final CaseType info) {
        if (!TextUtils.isEmpty(info.id)) {
            AsyncNetLoaderWithDialog<ModelUtil> async = new AsyncNetLoaderWithDialog<>(this);
            JSONObject jsonParams = new JSONObject();
            try {
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(info.id);
                jsonParams.put( (pageType == 0 ? "law_ids" : "book_ids"),jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            async.startLoad("http://law.example/Home/V200/cancelCollect", jsonParams, ModelUtil.class);
            async.setOnLoadCompleteListener(new VolleyGsonRequest.OnLoadCompleteListener<ModelUtil>() {
                @Override
                public void onLoadComplete(ModelUtil result) {
                    if (result != null) {
                        Util_G.DisplayToast(result.getMessage(), Toast.LENGTH_SHORT);
                        try {
                            caseTypeDao.delete(info);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent();
                        intent.setAction("UPDATE_PRIVILEGE_DELETE");
                        getActivity().sendBroadcast(intent);
                        new AsycnLoader().execute();
                    } else {
                        Util_G.DisplayToast(getString(R.string.str_public_retry), Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getListView().setDivider(null); // 去掉分割线
        getListView().setCacheColorHint(Color.TRANSPARENT); // 设置渐变色消除,即:拖动是底部颜色为黑色
        getListView().setBackgroundColor(Color.TRANSPARENT);

        // The empty text names the page's category, chosen by pageType.
        if (pageType == 0) {
            ((TextView) view_empty).setText(getString(R.string.str_caseDetail_14, getString(R.string.str_home_label_08)));
        } else {
            ((TextView) view_empty).setText(getString(R.string.str_caseDetail_14, getString(R.string.str_home_label_09)));
        }
        getListView().setEmptyView(view_empty);
        // The loading view stays visible until the first load's onPostExecute hides it.
        view_loading.setVisibility(View.VISIBLE);
        new AsycnLoader().execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The shared title-bar button is hidden on pause; the next load shows it again if this
        // page is the current one.
        if (mBtnEdit != null) {
            mBtnEdit.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent mIntent = new Intent();
        mIntent.setAction("UPDATE_LOGIN_UPDATE_ACTION");
        getActivity().sendBroadcast(mIntent);

        new AsycnLoader().execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers were registered in onCreate and are unregistered here from the activity
        // they were registered with.
        if (intentReceiver != null) {
            getActivity().unregisterReceiver(intentReceiver);
        }
        if (receiveBroadCast != null) {
            getActivity().unregisterReceiver(receiveBroadCast);
        }
    }
    private ReceiveBroadCast receiveBroadCast;

    /**
     * Public entry point for other classes to reload the list from the local table.
     */
    public void doUpdate() {
        new AsycnLoader().execute();
    }



    private class IntentReceiver extends BroadcastReceiver {

        public IntentReceiver(IntentFilter filter) {
            getActivity().registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            new AsycnLoader().execute();
        }
    }

    /**
     * Queries only rows whose case_type equals pageType. On SQLException itemList keeps its
     * previous value.
     */
    class AsycnLoader extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                QueryBuilder<CaseType, String> queryBuilder = caseTypeDao.queryBuilder();
                queryBuilder.where().eq("case_type", pageType);
                itemList = queryBuilder.query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A failed first query leaves itemList null, so an empty list is used instead, which
            // keeps the adapter and the isEmpty check working.
            if (itemList == null) {
                itemList = new ArrayList<>();
            }
            // The adapter is created once, on the first finished load; later loads hand it the new
            // list, and setItemList also notifies the view.
            if (legalItemAdapter == null) {
                legalItemAdapter = new FavoriteCaseAdapter(FavoriteCaseFragment.this, itemList, pageType);
                setListAdapter(legalItemAdapter);
            } else {
                legalItemAdapter.setItemList(itemList);
            }

            if (view_loading != null)
                view_loading.setVisibility(View.GONE);

            // Only the page the activity currently shows controls the shared edit button. The
            // button is hidden when the list is empty and edit mode is off, and shown otherwise.
            if (pageType == activityMain.curIndex) {
                if (mBtnEdit != null) {
                    if (itemList.isEmpty() && !isEdit) {
                        mBtnEdit.setVisibility(View.INVISIBLE);
                    } else {
                        mBtnEdit.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
