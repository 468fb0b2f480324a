/*
 * Binds a list of error-report items to the rows of a list view. Each new row is inflated once and
 * gets a view holder stored in its tag, so recycled rows skip the view lookups. The owning
 * fragment supplies the list through the constructor or through setItemList, which refreshes the
 * view. Each row shows a type label taken from a string array, the article title, the bracketed
 * error type with its description and the submit time. The item's status decides whether the admin
 * reply text and reply time appear.
 */
package com.weldelix.legalassistant.app.feedbacklist;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.modles.ErrorInfos;

import java.util.ArrayList;

public class CorrectHistoryAdapter extends BaseAdapter {

    /**
     * Resources of the owning fragment, read once here and used in getView for the status
     * background colours.
     */
    private Resources mResources;
    private LayoutInflater mInflater;
    /**
     * Never null after construction or setItemList, because a null argument is replaced by an
     * empty list, so getCount can call size without a check.
     */
    private ArrayList<ErrorInfos.ErrorItem> itemList;
    private CorrectHistoryFragment fragment;
    private int searchType;
    /**
     * Tab labels used as the type prefix in getView, which reads index 0 and index 1, so the array
     * needs at least two entries.
     */
    String[] array_advanceSearch_tabs;

    public CorrectHistoryAdapter(CorrectHistoryFragment fragment, ArrayList<ErrorInfos.ErrorItem> itemList, int searchType) {
        this.fragment = fragment;
        if (itemList == null) {
            itemList = new ArrayList<ErrorInfos.ErrorItem>();
        }
        mResources = fragment.getResources();
        this.itemList = itemList;
        this.searchType = searchType;
        this.mInflater = LayoutInflater.from(fragment.getActivity());
        array_advanceSearch_tabs = fragment.getResources().getStringArray(R.array.array_advanceSearch_tabs);
    }

    public ArrayList<ErrorInfos.ErrorItem> getItemList() {
        return itemList;
    }

    /**
     * Keeps the passed list object itself rather than a copy, then notifyDataSetChanged makes the
     * list view rebind its visible rows from it.
     */
    public void setItemList(ArrayList<ErrorInfos.ErrorItem> itemList) {
        if (itemList == null) {
            itemList = new ArrayList<ErrorInfos.ErrorItem>();
        }
        this.itemList = itemList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public ErrorInfos.ErrorItem getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a fresh row is inflated and searched for its views; a recycled row already carries
        // its holder in the tag set below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_error_item, null);
            holder = new ViewHolder();
            holder.tv_type = (TextView) convertView.findViewById(R.id.id_tv_type);
            holder.tv_article_title = (TextView) convertView.findViewById(R.id.id_tv_article_title);
            holder.tv_description = (TextView) convertView.findViewById(R.id.id_tv_description);
            holder.tv_date = (TextView) convertView.findViewById(R.id.id_tv_date);
            holder.tv_status = (TextView) convertView.findViewById(R.id.id_tv_status);
            holder.tv_admin = (TextView) convertView.findViewById(R.id.id_tv_admin);
            holder.tv_admin_date = (TextView) convertView.findViewById(R.id.id_admin_date);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ErrorInfos.ErrorItem info = getItem(position);
        // Type 1 takes the first tab label and every other type value takes the second, with a
        // colon appended, so type 0 and type 2 render the same label.
        holder.tv_type.setText((info.type == 1 ? array_advanceSearch_tabs[0] : array_advanceSearch_tabs[1]) + ":");
        holder.tv_article_title.setText(info.article_title);
        // The error type is wrapped in brackets ahead of the description, so error_type "typo"
        // with description "x" renders as "[typo]x".
        holder.tv_description.setText("[" + info.error_type + "]" + info.description);
        holder.tv_date.setText(info.submit_time);
        holder.tv_status.setText(info.status == 0 ? R.string.str_feedback_list_01 : R.string.str_feedback_list_02);
        // Visibility and colour are set in both branches because a recycled row may still show the
        // state of an earlier item. Status 0 hides the reply views, and any other status shows
        // them filled with the reply text and time.
        if (info.status == 0) {
            holder.tv_admin.setVisibility(View.GONE);
            holder.tv_admin_date.setVisibility(View.GONE);
            holder.tv_status.setBackgroundColor(mResources.getColor(R.color.nor_yellow_1));
        } else {
            holder.tv_admin.setVisibility(View.VISIBLE);
            holder.tv_admin_date.setVisibility(View.VISIBLE);
            holder.tv_status.setBackgroundColor(mResources.getColor(R.color.nor_blue_3));
            holder.tv_admin.setText(info.reply_content);
            holder.tv_admin_date.setText(info.reply_time);
        }

        // Clears any click listener left on the reused row, so the row does not handle clicks
        // itself.
        convertView.setOnClickListener(null);
        return convertView;
    }

    /**
     * Text views of one row, found once when the row is inflated.
     */
    private class ViewHolder {
        private TextView tv_type;
        private TextView tv_article_title;
        private TextView tv_description;
        private TextView tv_date;
        private TextView tv_status;
        private TextView tv_admin;
        private TextView tv_admin_date;
    }
}
