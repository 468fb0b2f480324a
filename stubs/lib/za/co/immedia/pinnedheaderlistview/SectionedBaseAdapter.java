/*
 * Stand-in for the PinnedHeaderListView library's SectionedBaseAdapter (za.co.immedia), which is
 * not served: an adapter of sections, each a header row followed by its items, that maps list
 * positions to section headers and items.
 */
package za.co.immedia.pinnedheaderlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class SectionedBaseAdapter extends BaseAdapter {

	private static final int TYPE_ITEM = 0, TYPE_HEADER = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public final int getCount() {
		int count = 0;
		for (int s = 0; s < getSectionCount(); s++) {
			count += 1 + getCountForSection(s);
		}
		return count;
	}

	/** The section holding a list position. */
	public final int getSectionForPosition(int position) {
		return locate(position)[0];
	}

	public final boolean isSectionHeader(int position) {
		return locate(position)[1] < 0;
	}

	private int[] locate(int position) {
		int start = 0;
		for (int s = 0; s < getSectionCount(); s++) {
			int size = 1 + getCountForSection(s);
			if (position < start + size) {
				return new int[] { s, position - start - 1 };
			}
			start += size;
		}
		throw new IndexOutOfBoundsException("position " + position + " of " + start);
	}

	@Override
	public final Object getItem(int position) {
		int[] at = locate(position);
		return at[1] < 0 ? null : getItem(at[0], at[1]);
	}

	@Override
	public final long getItemId(int position) {
		int[] at = locate(position);
		return at[1] < 0 ? -1 : getItemId(at[0], at[1]);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		return at[1] < 0 ? getSectionHeaderView(at[0], convertView, parent) : getItemView(at[0], at[1], convertView, parent);
	}

	/**
	 * Fixed at two here, one header type and one item type, while the library sums
	 * getItemViewTypeCount and getSectionHeaderViewTypeCount, which a subclass may override.
	 */
	@Override
	public final int getViewTypeCount() {
		return 2;
	}

	@Override
	public final int getItemViewType(int position) {
		return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
	}
}
