/*
 * Stand-in for the list view of the swipelistview library (com.fortysevendeg.swipelistview), which
 * is not served: the app only keeps a field of this type, so it is a plain ListView.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SwipeListView extends ListView {

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
