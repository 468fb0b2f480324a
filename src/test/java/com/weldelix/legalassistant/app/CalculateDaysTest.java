/*
 * Checks the day counter, which shows the span between two picked dates three ways: total days,
 * months and days, and years, months and days. shown joins all six views into one string, so one
 * assertion compares the whole split. pick sets the start date and then the end date through the
 * shared date-picker helper. The result updates as soon as the end date is picked, with no tap on
 * calculate.
 */
package com.weldelix.legalassistant.app;

import com.weldelix.legalassistant.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;

public class CalculateDaysTest extends CalculatorTest {

	/** Days; months and days; years, months and days. */
	private static String shown(CalculateDays a) {
		return text(a.findViewById(R.id.id_calculate_day_tv_days)) + "; "
				+ text(a.findViewById(R.id.id_calculate_days_tv_months)) + " "
				+ text(a.findViewById(R.id.id_calculate_days_tv_months_day)) + "; "
				+ text(a.findViewById(R.id.id_calculate_days_tv_days_year)) + " "
				+ text(a.findViewById(R.id.id_calculate_days_tv_days_month)) + " "
				+ text(a.findViewById(R.id.id_calculate_days_tv_days));
	}

	private static void pick(CalculateDays a, int[] from, int[] to) {
		pickDate(a.findViewById(R.id.id_calculate_days_btn_date_from), from[0], from[1], from[2]);
		pickDate(a.findViewById(R.id.id_calculate_days_btn_date_to), to[0], to[1], to[2]);
	}

	@Test
	public void daysMonthsAndYearsBetweenTwoDatesAndReset() {
		CalculateDays a = Robolectric.setupActivity(CalculateDays.class);
		assertEquals("天数计算", text(a.findViewById(R.id.id_layout_title_bar_tv_title)));
		// the thirty days to today, split as calculating them splits them
		String defaults = shown(a);
		assertTrue(defaults.startsWith("30; "));
		tap(a.findViewById(R.id.id_calculate_days_btn_calculate));
		// Calculating the default range changes nothing, so the defaults are already shown as a
		// calculated split.
		assertEquals(defaults, shown(a));

		pick(a, new int[] {2020, 1, 15}, new int[] {2021, 3, 20});
		assertEquals("2020-01-15", text(a.findViewById(R.id.id_calculate_days_btn_date_from)));
		assertEquals("2021-03-20", text(a.findViewById(R.id.id_calculate_days_btn_date_to)));
		// 2020 is a leap year: 366 days to 15 January 2021, 59 more to 15 March and 5 more to the
		// 20th make 430. That is 14 months and 5 days, or 1 year, 2 months and 5 days.
		assertEquals("430; 14 5; 1 2 5", shown(a));

		tap(a.findViewById(R.id.id_calculate_days_btn_reset));
		assertEquals(defaults, shown(a));
	}

	@Test
	public void theDaysLeftOverCountOnFromTheStart() {
		CalculateDays a = Robolectric.setupActivity(CalculateDays.class);
		// one month from 31 January ends on 28 February, so no day is left over
		pick(a, new int[] {2021, 1, 31}, new int[] {2021, 2, 28});
		assertEquals("28; 1 0; 0 1 0", shown(a));
	}

	@Test
	public void anEndBeforeTheStartIsRefused() {
		CalculateDays a = Robolectric.setupActivity(CalculateDays.class);
		// Equal dates are refused too, since the end must be strictly later, and the end button is
		// then cleared.
		pick(a, new int[] {2021, 3, 1}, new int[] {2021, 3, 1});
		assertEquals("结束日期必须晚于开始日期", alert(a.getSupportFragmentManager()));
		assertEquals("", text(a.findViewById(R.id.id_calculate_days_btn_date_to)));
		// with no end date nothing is calculated, and the screen stays
		tap(a.findViewById(R.id.id_calculate_days_btn_calculate));
		assertFalse(a.isFinishing());
		pickDate(a.findViewById(R.id.id_calculate_days_btn_date_to), 2021, 3, 11);
		// The start stays at 1 March, so an end of 11 March gives 10 days and no whole month.
		assertEquals("10; 0 10; 0 0 10", shown(a));
	}
}
