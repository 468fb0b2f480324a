/*
 * Binds a list of feedback items to the rows of a list view, reusing recycled rows through a view
 * holder kept in each row's tag. FeedbackHistoryFragment supplies the list through the constructor
 * or through setItemList. getView shows each item's content and submit time, then uses its status
 * to choose between a pending label and a reply block with the reply text and reply time.
 */
package com.weldelix.legalassistant.app.feedbacklist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.modles.FeedbackInfos;

import java.util.ArrayList;

public class FeedbackHistoryAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Never null after construction or setItemList, because null becomes an empty list, so
     * getCount needs no check.
     */
    private ArrayList<FeedbackInfos.FeedbackItem> itemList;
    private FeedbackHistoryFragment fragment;
    private int searchType;

    public FeedbackHistoryAdapter(FeedbackHistoryFragment fragment, ArrayList<FeedbackInfos.FeedbackItem> itemList, int searchType) {
        this.fragment = fragment;
        if (itemList == null) {
            itemList = new ArrayList<FeedbackInfos.FeedbackItem>();
        }
        this.itemList = itemList;
        this.searchType = searchType;
        this.mInflater = LayoutInflater.from(fragment.getActivity());
    }

    public ArrayList<FeedbackInfos.FeedbackItem> getItemList() {
        return itemList;
    }

    /**
     * Stores the given list object itself and asks the list view to rebind its rows from it.
     */
    public void setItemList(ArrayList<FeedbackInfos.FeedbackItem> itemList) {
        if (itemList == null) {
            itemList = new ArrayList<FeedbackInfos.FeedbackItem>();
        }
        this.itemList = itemList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public FeedbackInfos.FeedbackItem getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are inflated and looked up only for a new row; a recycled row brings its holder
        // back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_feedback_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.id_tv_name);
            holder.date = (TextView) convertView.findViewById(R.id.id_tv_date);
            holder.tv_word = (TextView) convertView.findViewById(R.id.id_tv_word);
            holder.tv_status_ = (TextView) convertView.findViewById(R.id.tv_status_);
            holder.tv_feedback_content = (TextView) convertView.findViewById(R.id.id_tv_feedback_content);
            holder.view_container = convertView.findViewById(R.id.id_layout_feedback);
            holder.tv_admin_date  = (TextView) convertView.findViewById(R.id.id_tv_admin_date);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FeedbackInfos.FeedbackItem info = getItem(position);
        // The item content goes into the name view and the submit time into the word view.
        holder.name.setText(info.content);
        holder.tv_word.setText(info.submit_time);
        // Status 0 shows the pending label in the date view and hides the reply block. Any other
        // status hides that label, fills in the reply content and reply time, and shows them.
        // Visibility is set in both branches because a recycled row keeps the state of its
        // previous item.
        if (info.status == 0) {
            holder.date.setText(R.string.str_feedback_list_01);
            holder.date.setVisibility(View.VISIBLE);
            holder.view_container.setVisibility(View.GONE);
            holder.tv_feedback_content.setVisibility(View.GONE);
        } else {
            holder.tv_status_.setText(R.string.str_feedback_list_02);
            holder.date.setVisibility(View.GONE);
            holder.tv_feedback_content.setText(info.reply_content);
            holder.tv_admin_date.setText(info.reply_time);
            holder.tv_feedback_content.setVisibility(View.VISIBLE);
            holder.view_container.setVisibility(View.VISIBLE);
        }

        // Removes any click listener left on a recycled row.
        convertView.setOnClickListener(null);
        return convertView;
    }

    /**
     * Views of one row, looked up once when the row is inflated.
     */
    public class ViewHolder {
        TextView name;
        TextView origin;
        TextView date;
        TextView tv_word;
        TextView tv_feedback_content;
        TextView tv_status_;
        View view_container;
        TextView tv_admin_date;
    }
}
