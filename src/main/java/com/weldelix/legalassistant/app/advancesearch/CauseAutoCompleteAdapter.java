/*
 * Adapter for an auto-complete box over the fixed list of causes of action from resources. The
 * filter matches substrings over the full array off the UI thread, and publishResults swaps the
 * shown list on the UI thread. getCount, getItem and getView always read whatever list is
 * currently shown.
 */
package com.weldelix.legalassistant.app.advancesearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.weldelix.legalassistant.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Suggestions for the cause-of-action box: the causes in array_advanceSearch_causeAction that
 * contain what has been typed, all of them while nothing is.
 */
public class CauseAutoCompleteAdapter extends BaseAdapter implements Filterable {

	private final String[] causeActions;
	private List<String> shown;
	private final LayoutInflater mInflater;

	public CauseAutoCompleteAdapter(Context context) {
		causeActions = context.getResources().getStringArray(
				R.array.array_advanceSearch_causeAction);
		// Starts with every cause, so the whole list can show before any filtering.
		shown = Arrays.asList(causeActions);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public String getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					android.R.layout.simple_dropdown_item_1line, parent, false);
		}
		((TextView) convertView).setText(getItem(position));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Null or blank input becomes "", which every cause contains, so the whole list
				// comes back. Typing " 合同 " matches the same causes as "合同".
				String words = constraint == null ? "" : constraint.toString().trim();
				List<String> found = new ArrayList<String>();
				for (String cause : causeActions) {
					// A match anywhere in the cause counts, and the comparison is case-sensitive.
					if (cause.contains(words)) {
						found.add(cause);
					}
				}
				FilterResults results = new FilterResults();
				results.values = found;
				results.count = found.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// shown is replaced, never edited, so the array behind the first list stays whole
				// for later filters.
				shown = (List<String>) results.values;
				// With no matches the data is marked invalidated rather than changed.
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}
}
