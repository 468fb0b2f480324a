/*
 * Feeds a pinned-header list of law-article search hits through a single hidden section, so it
 * shows as a flat series of rows. Each row shows a book's name, word field and end date. A tap
 * opens CaseDetail in online mode for that book id with the search keywords, started from the
 * owning LaResultList fragment.
 */
package com.weldelix.legalassistant.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.app.CaseDetail;
import com.weldelix.legalassistant.app.LaResultList;
import com.weldelix.legalassistant.modles.LawArticleDetail.Book;

import java.util.ArrayList;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class LaAdapter  extends SectionedBaseAdapter{

	private ArrayList<Book> itemList;
	private LayoutInflater mInflater;

	private LaResultList fragment;
	
	private int searchType = 1;
	private String searchKeywords;
	/**
	 * The fragment must already be attached when the adapter is built, because its activity
	 * supplies the inflater; a null list is replaced with an empty one.
	 */
	public LaAdapter(LaResultList fragment,ArrayList<Book> itemList, int searchType, String searchKeywords){
		this.fragment = fragment;
		this.itemList = itemList == null ? new ArrayList<Book>() : itemList;
		this.searchType = searchType;
		this.searchKeywords = searchKeywords;
		mInflater = LayoutInflater.from(fragment.getActivity());
	}
	
	public ArrayList<Book> getItemList() {
		return itemList;
	}

	/**
	 * Unlike the constructor, this does not replace a null list, and getCountForSection would then
	 * throw.
	 */
	public void setItemList(ArrayList<Book> mData, int count) {
		this.itemList = mData;
		this.count = count;
		notifyDataSetChanged();
	}
	int count;
	@Override
	public Book getItem(int section, int position) {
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
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_search_item, null);
			// The holder is stored as the row's tag so recycled rows skip the findViewById
			// lookups.
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.id_tv_name);
			holder.origin = (TextView) convertView.findViewById(R.id.id_tv_origin);
			holder.date = (TextView) convertView.findViewById(R.id.id_tv_date);
			holder.tv_word=(TextView)convertView.findViewById(R.id.id_tv_word);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Book info = this.getItem(section, position);

		holder.name.setText(info.name);
		// The fields are crossed over: tv_word shows end_date and the date view shows word, while
		// the origin view is always hidden.
		holder.tv_word.setText(info.end_date);
		holder.origin.setVisibility(View.GONE);
		holder.date.setText(info.word);

		convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent mIntent=new Intent();
				mIntent.setClass(fragment.getActivity(), CaseDetail.class);
				mIntent.putExtra("id", info.id);
				mIntent.putExtra("keywords", searchKeywords);
				// The literal 1 is sent as the search type, whatever searchType was passed to the
				// constructor.
				mIntent.putExtra("searchType", 1);
				mIntent.putExtra("CaseLoadType", CaseDetail.CaseLoadType.CASE_LOAD_TYPE_ONLINE);
				fragment.startActivity(mIntent);
			}

			
			
		});
		return convertView;
	}
	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		// The header row is inflated once, and both its text and the row itself are set to GONE,
		// so the single section shows no visible header.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.header_item, null);
		}
		TextView textView = ((TextView) convertView.findViewById(R.id.textItem));
		textView.setVisibility(View.GONE);
		convertView.setVisibility(View.GONE);
		return(convertView);
	}

	public class ViewHolder {
		TextView name;
		TextView origin;
		TextView date;
		TextView tv_word;
	}
}
