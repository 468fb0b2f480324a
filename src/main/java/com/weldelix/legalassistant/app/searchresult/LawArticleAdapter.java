/*
 * Binds a list of law search hits to the rows of a pinned-header list that has one section, and
 * opens a detail screen when a row is tapped. The owning fragment builds the adapter with an empty
 * list. It then pushes each loaded page through setItemList along with the server's total hit
 * count, which feeds the single header. Each row shows a one-based index, two name fields and a
 * rounded percentage. The header shows the total and is hidden while that total is zero.
 */
package com.weldelix.legalassistant.app.searchresult;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantenia.libs.util.Util_G;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.app.LawArticleDetails;
import com.weldelix.legalassistant.modles.LawArticle;
import com.weldelix.legalassistant.modles.LawArticle.LawsItem;

import java.util.ArrayList;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class LawArticleAdapter extends SectionedBaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<LawsItem> itemList;
	private LawArticleSearchResultList fragment;
	/**
	 * Total hit count shown in the header; only setItemList sets it, so it stays 0 until that
	 * method is first called.
	 */
	int count;
	private int searchType;
	private String searchKeywords;

	public LawArticleAdapter(LawArticleSearchResultList fragment,
			ArrayList<LawsItem> list, int searchType, String searchKeywords) {
		this.fragment = fragment;
		this.itemList = list;
		// A null list becomes an empty one, so getCountForSection and getItem never see null.
		if (itemList == null) {
			itemList = new ArrayList<LawArticle.LawsItem>();
		}
		this.searchType = searchType;
		this.searchKeywords = searchKeywords;
		mInflater = LayoutInflater.from(fragment.getActivity());
	}

	public ArrayList<LawsItem> getItemList() {
		return itemList;
	}

	public void setItemList(ArrayList<LawsItem> list, int count) {
		this.itemList = list;
		this.count = count;
		notifyDataSetChanged();
	}

	@Override
	public LawsItem getItem(int section, int position) {
		// There is only one section, so position indexes itemList directly and section is ignored.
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
		ViewHolder viewHolder;
		// A recycled row reuses the TextViews cached in its tag, so findViewById runs only when a
		// row is first inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_search_item_1,
					null);
			viewHolder = new ViewHolder();
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.id_tv_name);
			viewHolder.tv_word = (TextView) convertView.findViewById(R.id.id_tv_word);
			viewHolder.tv_percent = (TextView) convertView.findViewById(R.id.id_tv_percent);
			viewHolder.tv_index=(TextView) convertView.findViewById(R.id.tv_index);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final LawsItem info = getItem(section, position);
		
		// Position is zero-based, so the first row shows 1.
		viewHolder.tv_index.setText(String.valueOf(position+1));
		viewHolder.tv_name.setText(info.name.l_name);
		viewHolder.tv_word.setText(info.name.f_name);
		
		// The percent is read as a fraction: 0.85674 becomes 85.674, is rounded to 85.67 and shows
		// as "85.67%".
		float percent = saveTwoPoint(Float.valueOf(info.percent)*100);
		
		viewHolder.tv_percent.setText(String.valueOf(percent) + "%");
		
		// The listener is set on every bind because a recycled row must open the item it now
		// shows, not the one it was first inflated for.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(fragment.getActivity(),LawArticleDetails.class);
				intent.putExtra("id", info.l_id);
				fragment.getActivity().startActivity(intent);
			}
		});
		
		return convertView;
	}

	public class ViewHolder {
		public TextView tv_percent;
		public TextView tv_word;
		public TextView tv_name;
		public TextView tv_index;
	}
	
	// Rounds to two decimal places
	private static float saveTwoPoint(float value) {
		// Shifts two places, rounds to the nearest whole number and shifts back: 85.674 becomes
		// 8567.4, rounds to 8567 and returns 85.67.
		return Math.round(value * 100) / 100f;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		final View layout;
		if (convertView == null) {
			LayoutInflater inflator = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = inflator.inflate(R.layout.header_item, null);
		} else {
			layout = convertView;
		}
		TextView textView = (TextView) layout.findViewById(R.id.textItem);
		// The header text is formatted with the total from the last setItemList call, not with the
		// number of rows loaded so far.
		textView.setText(Util_G.getString(
				R.string.str_search_result_08, count));
		
		// With no hits the header is taken out of the layout instead of showing a zero count.
		if (count == 0) {
			layout.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);
		}
		return layout;
	}

	
}
