/*
 * Hosts the delay-interest layout in a bare FragmentActivity, so the repayment list view and
 * DelayInterestHelper can be exercised without the real screen. repay adds a row to the list and
 * fills in its date and amount through the UI, and helper.calculate reads that list when it is
 * passed in. Results come back both as a map of strings and in helper.details, and results and
 * rows flatten each of these to one line for comparison. The helper keeps its details between
 * calls, which the last test relies on.
 */
package com.weldelix.legalassistant.app;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.util.DelayInterestHelper;
import com.weldelix.legalassistant.view.AddRepaymentView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;
import java.util.HashMap;

import static org.junit.Assert.*;

/**
 * The delay-interest screen's parts, on its own layout: the repayment list and the helper that
 * calculates.
 */
public class DelayInterestTest extends CalculatorTest {

	private FragmentActivity host;
	private AddRepaymentView repayments;
	private final DelayInterestHelper helper = new DelayInterestHelper();

	@Before
	public void openLayout() throws Exception {
		host = Robolectric.setupActivity(FragmentActivity.class);
		host.setContentView(R.layout.activity_calculate_delay_interest);
		repayments = (AddRepaymentView) host.findViewById(R.id.id_calculateDelayInterest_addRepaymentView);
		// The list shows its delete confirmation through this manager, and that is where the
		// deletion test looks for the dialog.
		repayments.setFragmentManager(host.getSupportFragmentManager());
	}

	/** A day as the screen passes it: a Calendar set to the date that keeps the time of day. */
	private static Calendar day(int y, int m, int d) {
		Calendar c = Calendar.getInstance();
		// Calendar months count from 0, so 9 becomes SEPTEMBER.
		c.set(y, m - 1, d);
		return c;
	}

	private View row(int i) {
		// Child 0 of the list is not a repayment row, so row i sits at child i + 1.
		return repayments.getChildAt(i + 1);
	}

	/** Adds a repayment on y-m-d of the amount typed. */
	private void repay(int y, int m, int d, String money) {
		repayments.addViewItem();
		View row = row(repayments.getRepaymentItems().size() - 1);
		// a quick second tap is ignored: the user waits a moment
		idle();
		pickDate(row.findViewById(R.id.id_repayment_btn_date), y, m, d);
		((EditText) row.findViewById(R.id.id_repayment_et_interestValue)).setText(money);
	}

	/** 已还, 剩余本金, 一般利息, 迟延利息, 合计. */
	private static String results(HashMap<String, String> r) {
		return r.get("payMoney") + " " + r.get("money") + " " + r.get("norIntMoney") + " " + r.get("delayIntMoney") + " "
				+ r.get("remainingMoney");
	}

	private String rows() {
		StringBuilder out = new StringBuilder();
		for (HashMap<String, Object> row : helper.details) {
			// Only rows with a days entry print a rate and days. The others print an empty slot,
			// which leaves two spaces.
			out.append(row.get("time")).append(' ').append(row.containsKey("days") ? row.get("rate") + " " + row.get("days") : "")
					.append(' ').append(row.get("value")).append('\n');
		}
		return out.toString();
	}

	@Test
	public void repaymentsAreAddedDatedAndRemoved() {
		View empty = repayments.findViewById(android.R.id.empty);
		assertEquals("暂无还款记录", text(empty));
		assertEquals(View.VISIBLE, empty.getVisibility());
		// The typed 1050.678 is cut to two decimals, not rounded: both the field and the item's
		// money read 1050.67.
		repay(2014, 9, 16, "1050.678");
		repay(2014, 10, 1, "20");
		// A third row left undated and empty counts as money 0.
		repayments.addViewItem();
		assertEquals(View.GONE, empty.getVisibility());
		assertEquals("还款3", text(row(2).findViewById(R.id.id_repayment_tv_name)));
		assertEquals("2014-09-16", text(row(0).findViewById(R.id.id_repayment_btn_date)));
		assertEquals("1050.67", text(row(0).findViewById(R.id.id_repayment_et_interestValue)));
		assertEquals(1050.67, repayments.getRepaymentItems().get(0).money, 0);
		assertEquals(0, repayments.getRepaymentItems().get(2).money, 0);

		// deleting asks first; cancel keeps the row, OK removes it and the rest are renumbered
		tap(row(0).findViewById(R.id.id_repayment_delete));
		assertEquals("确定删除该条还款记录吗？", alert(host.getSupportFragmentManager()));
		Dialog dialog = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("NOT_NEGATIVE_ALTER_DIALOG")).getDialog();
		tap(dialog.findViewById(R.id.button3));
		assertEquals(3, repayments.getRepaymentItems().size());
		tap(row(0).findViewById(R.id.id_repayment_delete));
		dialog = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("NOT_NEGATIVE_ALTER_DIALOG")).getDialog();
		tap(dialog.findViewById(R.id.button1));
		assertEquals(2, repayments.getRepaymentItems().size());
		assertEquals("还款1", text(row(0).findViewById(R.id.id_repayment_tv_name)));
		assertEquals("2014-10-01", text(row(0).findViewById(R.id.id_repayment_btn_date)));
		assertEquals("还款2", text(row(1).findViewById(R.id.id_repayment_tv_name)));
	}

	@Test
	public void delayInterestIsADailyRateFromAugust2014() {
		// Worked: 10 days, counting both ends, at 0.0175% a day on 10000 gives 1.75 × 10 = 17.5.
		// The total adds this to the principal.
		assertEquals("0.0 10000.0 0.0 17.5 10017.5", results(helper.calculate(10000, null, null, 0, 0,
				day(2014, 9, 1), day(2014, 9, 10), repayments, 100)));
		assertEquals("迟延时间:,2014-09-01 至 2014-09-10 日利率:,0.0175% 实际天数:,10 迟延利息:,17.5\n", rows());
	}

	@Test
	public void delayInterestBeforeAugust2014TakesOnlyTheRatesInForce() {
		// Here the rate is yearly over a 360-day year: 10000 × 11.2% × 184 / 360 = 572.44, where
		// the 184 days count both ends.
		assertEquals("0.0 10000.0 0.0 572.44 10572.44", results(helper.calculate(10000, null, null, 0, 0,
				day(2013, 7, 1), day(2013, 12, 31), repayments, 100)));
		assertEquals("迟延时间:,2013-07-01 至 2013-12-31 年利率:,11.2% 实际天数:,184 迟延利息:,572.44\n", rows());
	}

	@Test
	public void aSecondCalculationAddsNoDelayInterestLeftFromTheFirst() {
		helper.calculate(10000, null, null, 0, 0, day(2014, 9, 1), day(2014, 9, 10), repayments, 100);
		repay(2014, 5, 1, "1000");
		// The second call passes the normal-interest dates and nulls for the delay dates. The
		// delay row from the first call must then be gone from both the map and details.
		HashMap<String, String> r = helper.calculate(10000, day(2014, 1, 1), day(2014, 12, 31), DelayInterestHelper.RATE_YEAR, 6,
				null, null, repayments, 100);
		assertEquals("0.0", r.get("delayIntMoney"));
		assertFalse(rows().contains("迟延"));
	}
}
