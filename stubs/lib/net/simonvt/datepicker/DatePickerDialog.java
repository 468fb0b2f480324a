/*
 * Stand-in for the SimonVT date picker dialog (net.simonvt.datepicker), which is not served: an
 * AlertDialog around Android's own DatePicker that reports the picked date when OK is tapped.
 */
package net.simonvt.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Calendar;

public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnDateSetListener {
		void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	private final DatePicker mDatePicker;
	private final OnDateSetListener mCallBack;

	/** monthOfYear counts from 0, as Calendar's does. */
	public DatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context);
		mCallBack = callBack;
		mDatePicker = new DatePicker(context);
		// No change listener and no title, so the title never shows or follows the date, unlike
		// SimonVT's dialog, which does both.
		mDatePicker.init(year, monthOfYear, dayOfMonth, null);
		setView(mDatePicker);
		setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
		setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (OnClickListener) null);
	}

	public DatePicker getDatePicker() {
		return mDatePicker;
	}

	/** The picked date (a new Calendar; its time of day is the time it was made). */
	public Calendar getCalendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
		return calendar;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE && mCallBack != null) {
			mDatePicker.clearFocus();
			mCallBack.onDateSet(mDatePicker, mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
		}
	}
}
