/*
 * Shows search hits in a pinned-header list as one section: a header with the total count, then
 * one row per LawsItem. The owning SearchResultList fragment supplies the inflater's context and
 * the strings. setItemList swaps in new results and the total, then the list redraws. Rows are
 * recycled through ViewHolder tags, and searchType decides how each row's date and word lines are
 * filled.
 */
package com.weldelix.legalassistant.app.searchresult;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantenia.libs.util.Util_G;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.app.CaseDetail;
import com.weldelix.legalassistant.modles.SearchResultInfo.LawsItem;

import java.util.ArrayList;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class ShopAdapter extends SectionedBaseAdapter {

    private SearchResultList fragment;
    private LayoutInflater mInflater;
    private ArrayList<LawsItem> itemList;
    /**
     * Total shown only by the section header. It is set through setItemList and can differ from
     * itemList.size(), which drives the row count.
     */
    int count;
    private int searchType;

    private String searchKeywords;

    public ShopAdapter(SearchResultList fragment,
                       ArrayList<LawsItem> itemList, int searchType, String searchKeywords) {
        this.fragment = fragment;
        this.itemList = itemList;
        // A null list becomes an empty one so that getCountForSection can call size() before any
        // results arrive.
        if (itemList == null) {
            this.itemList = new ArrayList<LawsItem>();
        }
        this.searchType = searchType;
        this.searchKeywords = searchKeywords;
        mInflater = LayoutInflater.from(this.fragment.getActivity());
    }

    public ArrayList<LawsItem> getItemList() {
        return itemList;
    }

    /**
     * Stores the given list itself and the header total, then notifyDataSetChanged makes the list
     * ask for counts and views again.
     */
    public void setItemList(ArrayList<LawsItem> itemList, int count) {
        this.itemList = itemList;
        this.count = count;
        notifyDataSetChanged();
    }

    @Override
    public LawsItem getItem(int section, int position) {

        // With only one section, section is ignored and position indexes itemList directly.
        return itemList.get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        return position;
    }

    @Override
    public int getSectionCount() {
        return 1;
    }

    @Override
    public int getCountForSection(int section) {

        return itemList.size();
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A row is inflated only when no view is offered for reuse. Its four TextViews are looked
        // up once and kept in the tag, and recycled views read them back from there.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_search_item,
                    null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView
                    .findViewById(R.id.id_tv_name);
            holder.origin = (TextView) convertView
                    .findViewById(R.id.id_tv_origin);
            holder.date = (TextView) convertView
                    .findViewById(R.id.id_tv_date);
            holder.tv_word = (TextView) convertView
                    .findViewById(R.id.id_tv_word);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final LawsItem info = getItem(section, position);

        holder.name.setText(info.name);

        // For searchType 1 the word line is shown, with getWord() in the date view and getDate()
        // in tv_word. Any other type hides the word line.
        if (searchType == 1) {
            holder.tv_word.setVisibility(View.VISIBLE);
            holder.date.setText(info.getWord());
            holder.tv_word.setText(info.getDate());
        } else {
            holder.tv_word.setVisibility(View.GONE);
            // An empty date, or the epoch-start value checked here, shows the str_search_result_07
            // text. Any other date is formatted into str_search_result_02.
            holder.date.setText(TextUtils.isEmpty(info.getDate()) || "1970-01-01".equals(info.getDate()) ? fragment.getString(R.string.str_search_result_07) : fragment.getString(R.string.str_search_result_02,
                            info.getDate()));

        }

        // An empty unit (after LawsItem's fallback from unit to org) shows str_search_result_06.
        // Otherwise the unit is formatted into str_search_result_01.
        holder.origin.setText(TextUtils.isEmpty(info.getUnit()) ? fragment
                .getString(R.string.str_search_result_06) : fragment.getString(R.string.str_search_result_01, info.getUnit()));
        // The listener is set again on every bind, so a recycled view opens the item it now shows,
        // held in the final info.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                mIntent.setClass(fragment.getActivity(), CaseDetail.class);
                mIntent.putExtra("id", info.id);
                mIntent.putExtra("keywords", searchKeywords);
                mIntent.putExtra("LawsItem", info);
                mIntent.putExtra("searchType", searchType);
                mIntent.putExtra("CaseLoadType", CaseDetail.CaseLoadType.CASE_LOAD_TYPE_ONLINE);
                fragment.startActivity(mIntent);
            }
        });
        return convertView;
    }

    public class ViewHolder {
        TextView name, origin, date, tv_word;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView,
                                     ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.header_item, null);
        }
        TextView textView = (TextView) convertView
                .findViewById(R.id.textItem);
        // The header reads str_search_result_03 formatted with count, and a count of zero hides
        // the header.
        textView.setText(Util_G.getString(R.string.str_search_result_03, count));
        if (count == 0) {
            convertView.setVisibility(View.GONE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

}
