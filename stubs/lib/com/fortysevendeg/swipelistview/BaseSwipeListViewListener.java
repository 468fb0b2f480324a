/*
 * Stand-in for the listener base class of the swipelistview library
 * (com.fortysevendeg.swipelistview), which is not served: like the library's, its callback does
 * nothing until a subclass overrides it.
 */
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {

	/** A tap on the front view of the row at position. */
	public void onClickFrontView(int position) {
	}
}
