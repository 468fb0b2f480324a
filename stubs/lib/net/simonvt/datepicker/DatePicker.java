/*
 * Stand-in for the SimonVT date picker (net.simonvt.datepicker), which is not served: Android's
 * own DatePicker, whose setCalendarViewShown, setMinDate and setMaxDate the callers use.
 */
package net.simonvt.datepicker;

import android.content.Context;

public class DatePicker extends android.widget.DatePicker {

	/**
	 * Without an AttributeSet constructor, layouts can't inflate it.
	 */
	public DatePicker(Context context) {
		super(context);
	}
}
