/*
 * Exercises the delay-interest screen. A debt amount, an interest period with a rate, a delay
 * period and optional repayment rows all feed one calculation, and results reads its five result
 * views in order. open gives each test a fresh activity. Repayments are rows added under a layout
 * whose first child is not a repayment, so repayment n sits at child n. Refusals come as a dialog
 * fragment tagged NOT_NEGATIVE_ALTER_DIALOG; refusal dismisses it so that the next read sees a new
 * message.
 */
package com.weldelix.legalassistant.app;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.weldelix.legalassistant.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The delay-interest screen as a user drives it (compiled once CaseDetail is, see pom.xml). */
public class CalculateDelayInterestTest extends CalculatorTest {

	/**
	 * Rebuilt before every test, so typed values and added rows never carry over between tests.
	 */
	private CalculateDelayInterest a;

	@Before
	public void open() throws Exception {
		a = Robolectric.setupActivity(CalculateDelayInterest.class);
	}

	private View v(int id) {
		return a.findViewById(id);
	}

	private void calculate() {
		tap(v(R.id.id_calculate_interest_btn_calculate));
	}

	/** 已还, 剩余本金, 一般利息, 迟延利息, 合计. */
	private String results() {
		return text(v(R.id.id_calculateDelayInterest_tv_interest_alreadyReturn)) + " "
				+ text(v(R.id.id_calculateDelayInterest_tv_leftPrincipal)) + " "
				+ text(v(R.id.id_calculateDelayInterest_tv_normalInterest)) + " "
				+ text(v(R.id.id_calculateDelayInterest_tv_delayInterest)) + " "
				+ text(v(R.id.id_calculateDelayInterest_tv_leftTotalPrincipal));
	}

	private void addRepayment() {
		idle();
		tap(v(R.id.id_calculateDelayInterest_btn_addRepaymentView));
	}

	@Test
	public void normalAndDelayInterestWithARepayment() {
		assertEquals("延迟利息计算", text(v(R.id.id_layout_title_bar_tv_title)));
		type(a, R.id.id_calculateDelayInterest_et_money, "10000");
		pickDate(v(R.id.id_calculateDelayInterest_btn_date_from), 2014, 9, 1);
		pickDate(v(R.id.id_calculateDelayInterest_btn_date_to), 2014, 9, 30);
		// With the type and unit left as they start, this is a 6% year rate.
		type(a, R.id.id_calculateDelayInterest_btn_interestValue, "6");
		pickDate(v(R.id.id_calculateDelayInterest_btn_delayDate_from), 2014, 10, 1);
		pickDate(v(R.id.id_calculateDelayInterest_btn_delayDate_to), 2014, 10, 10);
		addRepayment();
		View row = ((LinearLayout) v(R.id.id_calculateDelayInterest_addRepaymentView)).getChildAt(1);
		idle();
		pickDate(row.findViewById(R.id.id_repayment_btn_date), 2014, 9, 16);
		((EditText) row.findViewById(R.id.id_repayment_et_interestValue)).setText("1050");
		calculate();
		// Interest to 16 September is 10000 × 6% ÷ 360 × 16 = 26.67. It is paid first out of the
		// 1050, so 1023.33 goes to principal and 8976.67 is left. The 20.95 shown is 8976.67 × 6%
		// ÷ 360 × 14, the interest on that principal for the remaining days.
		assertEquals("1050.0元 8976.67元 20.95元 15.71元 9013.32元", results());

		tap(v(R.id.id_calculate_interest_btn_detail));
		assertEquals(View.VISIBLE, v(R.id.id_layout_fragment_container3).getVisibility());
		LinearLayout rows = (LinearLayout) v(R.id.id_layout_fragment_container2);
		// Four rows, of which only the first interest period and the repayment after it are
		// checked.
		assertEquals(4, rows.getChildCount());
		View interest = rows.getChildAt(0);
		assertEquals("2014-09-01 至 2014-09-16", text(interest.findViewById(R.id.id_calculate_interest_tv_time)));
		assertEquals("16天", text(interest.findViewById(R.id.id_calculate_interest_tv_total_days)));
		assertEquals("6.0%", text(interest.findViewById(R.id.id_calculate_interest_tv_rate)));
		assertEquals("26.67元", text(interest.findViewById(R.id.id_calculate_interest_tv_interest)));
		View payment = rows.getChildAt(1);
		assertEquals("还款金额:", text(payment.findViewById(R.id.tv_label_days)));
		assertEquals("1050.0元", text(payment.findViewById(R.id.id_calculate_interest_tv_total_days)));
		// The info button on a repayment row opens a dialog that splits that repayment into
		// interest and principal.
		tap(payment.findViewById(R.id.btn_info));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("该段还款1050.0元", text(dialog.findViewById(R.id.tv_all_money)));
		// 26.67 of interest to 16 September paid first, then 1023.33 of principal
		assertEquals("26.67 26.67 0.0", text(dialog.findViewById(R.id.tv_nor)) + " "
				+ text(dialog.findViewById(R.id.tv_nor_payback)) + " " + text(dialog.findViewById(R.id.tv_nor_remaining)));
		assertEquals("10000.0 1023.33 8976.67", text(dialog.findViewById(R.id.tv_money)) + " "
				+ text(dialog.findViewById(R.id.tv_money_payback)) + " " + text(dialog.findViewById(R.id.tv_money_remaining)));
		dialog.dismiss();

		tap(v(R.id.tv_source));
		// Tapping the source starts another screen and passes it a fixed id extra.
		Intent source = shadowOf(a).getNextStartedActivity();
		assertEquals("292474", source.getStringExtra("id"));
		tap(v(R.id.id_layout_title_bar_iv_share));
		// Sharing starts a chooser, so the text is read from the intent the chooser wraps.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" http://www.app-home.example"));
	}

	@Test
	public void rateTypeAndUnit() {
		type(a, R.id.id_calculateDelayInterest_et_money, "10000");
		pickDate(v(R.id.id_calculateDelayInterest_btn_date_from), 2014, 9, 1);
		pickDate(v(R.id.id_calculateDelayInterest_btn_date_to), 2014, 9, 30);
		tap(v(R.id.id_calculateDelayInterest_iv_interestDelay));
		// Turning off delay interest hides its period group, and the delay result stays 0.0 in the
		// calculation below.
		assertEquals(View.GONE, v(R.id.id_layout_fragment_container6).getVisibility());

		tap(v(R.id.id_calculateDelayInterest_btn_interestType));
		pickItem(a.getSupportFragmentManager(), 1);
		tap(v(R.id.id_calculateDelayInterest_btn_interestMultiple));
		pickItem(a.getSupportFragmentManager(), 1);
		// Item 1 of each list gives a month rate and a per-mille unit.
		assertEquals("月利率", text(v(R.id.id_calculateDelayInterest_btn_interestType)));
		assertEquals("‰", text(v(R.id.id_calculateDelayInterest_btn_interestMultiple)));
		type(a, R.id.id_calculateDelayInterest_btn_interestValue, "5");
		calculate();
		// 5‰ a month on 10000 over 1 to 30 September gives exactly 50.0, one month's interest.
		assertEquals("0.0元 10000.0元 50.0元 0.0元 10050.0元", results());

		// the table rate types take no rate of the user's
		tap(v(R.id.id_calculateDelayInterest_btn_interestType));
		pickItem(a.getSupportFragmentManager(), 4);
		// The value and unit are made invisible rather than gone, so they keep their space in the
		// layout.
		assertEquals(View.INVISIBLE, v(R.id.id_calculateDelayInterest_btn_interestValue).getVisibility());
		assertEquals(View.INVISIBLE, v(R.id.id_calculateDelayInterest_btn_interestMultiple).getVisibility());
		calculate();
		assertEquals("0.0元 10000.0元 93.33元 0.0元 10093.33元", results());

		// reset brings back the year rate in %, and calculates with them
		tap(v(R.id.id_calculate_interest_btn_reset));
		assertEquals(View.VISIBLE, v(R.id.id_calculateDelayInterest_btn_interestValue).getVisibility());
		type(a, R.id.id_calculateDelayInterest_et_money, "10000");
		calculate();
		// 10000 × 5% ÷ 360 × 30 = 41.67, so the 5 typed earlier and the dates outlast reset, and
		// the 5 is read as a year rate in % again.
		assertEquals("0.0元 10000.0元 41.67元 0.0元 10041.67元", results());
	}

	@Test
	public void aRepaymentWithNoAmountBlocksAnother() {
		// The first tap adds row 1 with an empty amount, and the second is refused with a toast
		// while that amount is empty.
		addRepayment();
		addRepayment();
		assertEquals("请先填写还款金额", ShadowToast.getTextOfLatestToast());
		View row = ((LinearLayout) v(R.id.id_calculateDelayInterest_addRepaymentView)).getChildAt(1);
		((EditText) row.findViewById(R.id.id_repayment_et_interestValue)).setText("100");
		addRepayment();
		// The new row lands at child 2 and is numbered 2.
		assertEquals("还款2", text(((LinearLayout) v(R.id.id_calculateDelayInterest_addRepaymentView)).getChildAt(2)
				.findViewById(R.id.id_repayment_tv_name)));
	}

	/** Calculates and reads the refusal, then closes it. */
	private String refusal() {
		calculate();
		String message = alert(a.getSupportFragmentManager());
		((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("NOT_NEGATIVE_ALTER_DIALOG")).dismiss();
		idle();
		return message;
	}

	@Test
	public void eachRefusal() {
		// The checks run in a fixed order: the amount, at least one period switched on, the
		// interest period, the delay period, then the rate. Each message appears only once the
		// checks before it pass.
		assertEquals("请输入欠款金额", refusal());
		type(a, R.id.id_calculateDelayInterest_et_money, "10000");
		// Switching off both normal and delay interest leaves no period to calculate; the next two
		// taps switch them back on.
		tap(v(R.id.id_calculateDelayInterest_iv_normal_interest));
		tap(v(R.id.id_calculateDelayInterest_iv_interestDelay));
		assertEquals("请设置计息期间或(并)延迟期间!", refusal());
		tap(v(R.id.id_calculateDelayInterest_iv_normal_interest));
		tap(v(R.id.id_calculateDelayInterest_iv_interestDelay));
		pickDate(v(R.id.id_calculateDelayInterest_btn_date_from), 2014, 2, 1);
		assertEquals("计息期间设置错误，请重新设置", refusal());
		pickDate(v(R.id.id_calculateDelayInterest_btn_date_from), 2013, 9, 1);
		pickDate(v(R.id.id_calculateDelayInterest_btn_delayDate_to), 2013, 12, 1);
		assertEquals("延迟期间设置错误，请重新设置", refusal());
		// A delay end of 1 September 2014 is accepted, so the rate check is reached next.
		pickDate(v(R.id.id_calculateDelayInterest_btn_delayDate_to), 2014, 9, 1);
		assertEquals("请填写利率值", refusal());
		// a lone decimal point is no rate, and no amount
		type(a, R.id.id_calculateDelayInterest_btn_interestValue, ".");
		assertEquals("请填写利率值", refusal());
		type(a, R.id.id_calculateDelayInterest_btn_interestValue, "6");
		type(a, R.id.id_calculateDelayInterest_et_money, ".");
		assertEquals("请输入欠款金额", refusal());
		// Every refusal left the results uncalculated, so they still show the starting 0.00 text.
		assertEquals("0.00元 0.00元 0.00元 0.00元 0.00元", results());
	}
}
