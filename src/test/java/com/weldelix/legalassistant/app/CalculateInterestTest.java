/*
 * Drives the interest calculator the way a user does: it types an amount, picks two dates and taps
 * calculate, then reads the result rows, interest and total back from the views. The calculate and
 * rows helpers turn each result row into one "period|days|rate|interest" string, so a whole table
 * compares in one assertion. Each test opens a fresh screen. The rate table it works from is saved
 * first by the @Before method of CalculatorTest, so every expected rate depends on that table. The
 * checks cover the rate tier and multipliers, reset, refused input, splitting a span across rate
 * changes, and the share button of three calculator screens.
 */
package com.weldelix.legalassistant.app;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.weldelix.legalassistant.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CalculateInterestTest extends CalculatorTest {

	/**
	 * Robolectric.setupActivity takes the screen through create, start, resume and visible, so its
	 * views are laid out and their listeners set before the first tap.
	 */
	private CalculateInterest open() {
		return Robolectric.setupActivity(CalculateInterest.class);
	}

	/** Amount, dates and calculate; then the rows as "period|days|rate|interest". */
	private String[] calculate(CalculateInterest a, String money, int[] from, int[] to) {
		type(a, R.id.id_calculate_interest_et_money, money);
		// Dates are given as {year, month, day} with the month as printed, since {2016, 4, 9}
		// comes back as 2016-04-09 in the row.
		pickDate(a.findViewById(R.id.id_calculate_interest_btn_date_from), from[0], from[1], from[2]);
		pickDate(a.findViewById(R.id.id_calculate_interest_btn_date_to), to[0], to[1], to[2]);
		tap(a.findViewById(R.id.id_calculate_interest_btn_calculate));
		return rows(a);
	}

	/**
	 * Reads every child of the result container in order. Reset empties the container, so an empty
	 * array means no result is shown.
	 */
	private static String[] rows(CalculateInterest a) {
		LinearLayout list = (LinearLayout) a.findViewById(R.id.id_layout_fragment_container2);
		String[] rows = new String[list.getChildCount()];
		for (int i = 0; i < rows.length; i++) {
			View row = list.getChildAt(i);
			// Each row view holds its own copy of the four text ids, so the lookup runs on the
			// row, not on the activity.
			rows[i] = text(row.findViewById(R.id.id_calculate_interest_tv_time)) + "|"
					+ text(row.findViewById(R.id.id_calculate_interest_tv_total_days)) + "|"
					+ text(row.findViewById(R.id.id_calculate_interest_tv_rate)) + "|"
					+ text(row.findViewById(R.id.id_calculate_interest_tv_interest));
		}
		return rows;
	}

	private static String interest(CalculateInterest a) {
		return text(a.findViewById(R.id.id_calculate_interest_tv_interest_return));
	}

	private static String total(CalculateInterest a) {
		return text(a.findViewById(R.id.id_calculate_interest_tv_total_return));
	}

	@Test
	public void interestOverAPeriodAtTheTableRateAndItsMultiples() {
		CalculateInterest a = open();
		assertEquals("利息计算", text(a.findViewById(R.id.id_layout_title_bar_tv_title)));
		String[] rows = calculate(a, "10000", new int[] {2016, 1, 1}, new int[] {2016, 4, 9});
		// three whole months: the tier under six months, 4.35% since 2015-10-24; both ends count
		assertEquals("六个月以内", text(a.findViewById(R.id.id_calculate_interest_tv_interest_rate)));
		// Worked: 10000 × 4.35% × 100 / 360 = 120.83, so the screen divides by a 360-day year; 365
		// would give 119.18.
		assertArrayEquals(new String[] {"2016-01-01至2016-04-09|100天|4.35%|120.83元"}, rows);
		assertEquals("120.83元", interest(a));
		// The total is the principal plus the interest.
		assertEquals("10120.83元", total(a));

		// The multiplier buttons recompute at once, without calculate. 241.67 and 483.33 are
		// rounded from the unrounded 120.833…, because 2 × 120.83 would give 241.66 and 4 × 120.83
		// would give 483.32.
		tap(a.findViewById(R.id.id_calculate_interest_rBtn_2));
		assertEquals("241.67元", interest(a));
		assertEquals("10241.67元", total(a));
		tap(a.findViewById(R.id.id_calculate_interest_rBtn_4));
		assertEquals("483.33元", interest(a));

		View panel = a.findViewById(R.id.id_layout_fragment_container3);
		// The detail panel starts hidden even when rows exist.
		assertEquals(View.GONE, panel.getVisibility());
		tap(a.findViewById(R.id.id_calculate_interest_btn_detail));
		assertEquals(View.VISIBLE, panel.getVisibility());
		// The no-detail notice hides once there are rows to show.
		assertEquals(View.GONE, a.findViewById(R.id.id_calculate_interest_tv_no_detail).getVisibility());
	}

	@Test
	public void resetRestoresTheDefaults() {
		CalculateInterest a = open();
		calculate(a, "10000", new int[] {2016, 1, 1}, new int[] {2016, 4, 9});
		tap(a.findViewById(R.id.id_calculate_interest_rBtn_2));
		tap(a.findViewById(R.id.id_calculate_interest_btn_detail));

		// Reset runs after a calculation, a changed multiplier and an open detail panel, so each
		// of them is shown to be undone.
		tap(a.findViewById(R.id.id_calculate_interest_btn_reset));
		// a month back to today, both taken from one reading of the clock
		Calendar day = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		assertEquals(format.format(day.getTime()), text(a.findViewById(R.id.id_calculate_interest_btn_date_to)));
		// Calendar.add(MONTH, -1) clamps to the end of a shorter month, so a 31st becomes a 30th
		// or the end of February; the screen is expected to step back the same way.
		day.add(Calendar.MONTH, -1);
		assertEquals(format.format(day.getTime()), text(a.findViewById(R.id.id_calculate_interest_btn_date_from)));
		assertEquals("", text(a.findViewById(R.id.id_calculate_interest_et_money)));
		assertEquals("0.00元", interest(a));
		assertEquals("0.00元", total(a));
		assertEquals(0, rows(a).length);
		assertEquals(View.GONE, a.findViewById(R.id.id_layout_fragment_container3).getVisibility());
		// The first multiplier is checked again after reset.
		assertTrue(((RadioButton) a.findViewById(R.id.id_calculate_interest_rBtn_1)).isChecked());
	}

	@Test
	public void anEmptyAmountIsRefusedWithAToast() {
		CalculateInterest a = open();
		// Calculate is tapped while the amount field is still empty.
		tap(a.findViewById(R.id.id_calculate_interest_btn_calculate));
		assertEquals("请输入欠款金额", ShadowToast.getTextOfLatestToast());
		assertEquals("0.00元", interest(a));
		// a lone decimal point is no amount either, on calculate or on another multiplier
		type(a, R.id.id_calculate_interest_et_money, ".");
		tap(a.findViewById(R.id.id_calculate_interest_btn_calculate));
		// There are two toasts in all, one for the empty field and one for the lone point, so each
		// refused calculate shows exactly one.
		assertEquals(2, ShadowToast.shownToastCount());
		tap(a.findViewById(R.id.id_calculate_interest_rBtn_2));
		// A multiplier tapped on an unreadable amount leaves the interest at zero.
		assertEquals("0.00元", interest(a));
	}

	@Test
	public void anEndBeforeTheStartIsRefusedWithADialog() {
		CalculateInterest a = open();
		// The start date is later than the end date picked next.
		pickDate(a.findViewById(R.id.id_calculate_interest_btn_date_from), 2016, 3, 1);
		pickDate(a.findViewById(R.id.id_calculate_interest_btn_date_to), 2016, 2, 1);
		assertEquals("结束日期必须晚于开始日期", alert(a.getSupportFragmentManager()));
		// The end button stays blank, so the refused date is not kept.
		assertEquals("", text(a.findViewById(R.id.id_calculate_interest_btn_date_to)));
	}

	@Test
	public void segmentsFollowTheRatesInForceBetweenTheDates() {
		// The end is before the newest rate (2015-10-24) and the start is on a rate's date: the rows
		// run from 2015-03-01 to 2015-06-30 only, each day once, at the rates of their time.
		String[] rows = calculate(open(), "10000", new int[] {2015, 3, 1}, new int[] {2015, 6, 30});
		// Rows come newest first, and a rate's first day falls in the newer row: 3 + 48 + 71 = 122
		// days, the whole span once. Worked for the last row: 10000 × 5.35% × 71 / 360 = 105.51.
		assertArrayEquals(new String[] {
				"2015-06-28至2015-06-30|3天|4.85%|4.04元",
				"2015-05-11至2015-06-28|48天|5.10%|68.00元",
				"2015-03-01至2015-05-11|71天|5.35%|105.51元"}, rows);
	}

	@Test
	public void sharingGoesToTheShareSheet() {
		// Each entry pairs a screen class with the link expected after the shared text. The
		// interest screen's link differs from the other two.
		Object[][] screens = {
				{CalculateInterest.class, "http://www.app-share.example"},
				{CalculateDays.class, "http://www.app.example"},
				{CalculateCost.class, "http://www.app.example"}};
		for (Object[] screen : screens) {
			// The array holds plain Objects, so the class needs an unchecked cast before
			// setupActivity accepts it.
			@SuppressWarnings("unchecked")
			android.app.Activity a = Robolectric.setupActivity((Class<android.app.Activity>) screen[0]);
			tap(a.findViewById(R.id.id_layout_title_bar_iv_share));
			// The share icon starts a chooser, and the send intent itself travels wrapped in its
			// EXTRA_INTENT.
			Intent chooser = shadowOf(a).getNextStartedActivity();
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("法律助手", send.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals(a.getString(R.string.str_calculate_cost_22) + " " + screen[1], send.getStringExtra(Intent.EXTRA_TEXT));
			assertEquals("image/*", send.getType());
		}
	}
}
