/*
 * Feeds a one-section pinned-header list of law items: the header row always shows one fixed
 * string resource, and each item row shows the item's name plus two of its other fields. Rows are
 * built with the view-holder pattern, and each bound row gets a click listener that opens
 * CaseDetail for that item through the owning fragment. The caller owns the list, and setItemList
 * swaps the reference and triggers a redraw.
 */
package com.weldelix.legalassistant.app.lawarticledetails;

import android.content.Context;
import android.content.Intent;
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

public class LawArticleDetailAdapter extends SectionedBaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<LawsItem> itemList;
    /**
     * Owning fragment, used for its activity as inflater context and to start the detail screen.
     */
    private LawArticleDetailList fragment;
    /**
     * Kept only to be passed, inverted, to CaseDetail on click.
     */
    private int searchType;

    public LawArticleDetailAdapter(LawArticleDetailList fragment,
                                   ArrayList<LawsItem> itemList, int searchType) {

        this.fragment = fragment;
        this.itemList = itemList;
        // A null list becomes empty so getCountForSection can call size without a null check.
        if (itemList == null) {
            this.itemList = new ArrayList<LawsItem>();
        }
        this.searchType = searchType;
        mInflater = LayoutInflater.from(fragment.getActivity());
    }

    public ArrayList<LawsItem> getItemList() {
        return itemList;
    }


    /**
     * Takes the reference as given; a null here would make getCountForSection fail on the next
     * redraw.
     */
    public void setItemList(ArrayList<LawsItem> mlist) {
        this.itemList = mlist;
        notifyDataSetChanged();
    }


    /**
     * The section is ignored because getSectionCount reports one section, so position indexes
     * itemList directly.
     */
    @Override
    public LawsItem getItem(int section, int position) {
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
    public View getItemView(int section, int position, View convertView,
                            ViewGroup parent) {

        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so findViewById runs only when
        // a row is first inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_search_item,
                    null);

            holder = new ViewHolder();

            holder.name = (TextView) convertView.findViewById(R.id.id_tv_name);

            holder.origin = (TextView) convertView
                    .findViewById(R.id.id_tv_origin);

            holder.date = (TextView) convertView.findViewById(R.id.id_tv_date);

            holder.tv_word = (TextView) convertView.findViewById(R.id.id_tv_word);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final LawsItem info = getItem(section, position);
        holder.name.setText(info.name);
        holder.tv_word.setText(info.getDate());
        // Hidden on every bind, so recycled rows never show the origin field.
        holder.origin.setVisibility(View.GONE);
        holder.date.setText(info.getWord());
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                mIntent.setClass(fragment.getActivity(), CaseDetail.class);
                mIntent.putExtra("id", info.id);
                mIntent.putExtra("LawsItem", info);
                // Inverts the search type for the detail screen: 0 becomes 1 and any other value
                // becomes 0.
                mIntent.putExtra("searchType", searchType == 0 ? 1 : 0);
                mIntent.putExtra("CaseLoadType",
                        CaseDetail.CaseLoadType.CASE_LOAD_TYPE_ONLINE);
                fragment.startActivity(mIntent);
            }
        });
        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView,
                                     ViewGroup parent) {

        // The header is inflated once and reused, with its text reset on each call.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.header_law_article_item, null);
        }
        ((TextView) convertView.findViewById(R.id.textItem))
                .setText(Util_G
                        .getString(R.string.str_law_article_details01));
        convertView.setVisibility(View.VISIBLE);
        return convertView;
    }


    public class ViewHolder {

        TextView name;

        TextView origin;

        TextView date;

        TextView tv_word;

    }


}
