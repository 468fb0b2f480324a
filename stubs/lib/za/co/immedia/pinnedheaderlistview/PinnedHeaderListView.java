/*
 * Stand-in for the PinnedHeaderListView library's list (za.co.immedia), which is not served: a
 * ListView that, with a SectionedBaseAdapter, keeps the header of the section at the top pinned
 * there while its items scroll under it, pushed up by the next section's header.
 */
package za.co.immedia.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Clicks arrive through ListView's listener as flat positions; the library also offers one by
 * section and position.
 */
public class PinnedHeaderListView extends ListView {

	private SectionedBaseAdapter mAdapter;
	private View mHeader;

	/**
	 * Only the layout constructor, unlike the library's, which also takes just a Context.
	 */
	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
		mHeader = null;
		super.setAdapter(adapter);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (mAdapter == null || first < 0 || first >= mAdapter.getCount() || getChildCount() == 0
				|| mAdapter.isSectionHeader(first) && getChildAt(0).getTop() >= 0) {
			return;
		}
		mHeader = mAdapter.getSectionHeaderView(mAdapter.getSectionForPosition(first), mHeader, this);
		if (mHeader.getVisibility() != View.VISIBLE) {
			return;
		}
		mHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeader.layout(0, 0, getWidth(), mHeader.getMeasuredHeight());
		int top = 0;
		if (first + 1 < mAdapter.getCount() && mAdapter.isSectionHeader(first + 1) && getChildCount() > 1) {
			top = Math.min(0, getChildAt(1).getTop() - mHeader.getMeasuredHeight());
		}
		int saved = canvas.save();
		canvas.translate(0, top);
		mHeader.draw(canvas);
		canvas.restoreToCount(saved);
	}
}
