/*
 * Drives the litigation-cost screen through Robolectric as a user would. open builds the activity
 * and, for the application fee, switches to the second tab; fee then picks a case type, types an
 * amount, taps calculate and reads the result line. Both tabs use the same view ids for the type
 * button, the amount and the buttons, but each tab shows its result in a different view, and
 * result picks that view from the fragment tag. Every test opens a fresh activity, so no state
 * carries between tests.
 */
package com.weldelix.legalassistant.app;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;

import com.weldelix.legalassistant.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CalculateCostTest extends CalculatorTest {

	/**
	 * Set by open and read by tests for the title bar and for the activities the screen starts. It
	 * always holds the activity opened most recently.
	 */
	private CalculateCost a;

	/** The acceptance-fee tab, or with apply the application-fee tab. */
	private Fragment open(boolean apply) {
		a = Robolectric.setupActivity(CalculateCost.class);
		if (apply) {
			// Index 1 is the application-fee tab; the acceptance-fee tab is already showing
			// without a tap.
			tap(((TabHost) a.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1));
		}
		return a.getSupportFragmentManager().findFragmentByTag(apply ? "COST_APPLICATION_FEE_TAG" : "COST_ACCEPTANCE_FEE_TAG");
	}

	/** Picks the type, types the amount, taps calculate and reads the result. */
	private static String fee(Fragment f, int type, String money) {
		View v = f.getView();
		tap(v.findViewById(R.id.id_calculate_cost_btn_type));
		// The type list is a dialog in the fragment's child manager, so type is a position in that
		// list.
		pickItem(f.getChildFragmentManager(), type);
		((EditText) v.findViewById(R.id.id_calculate_cost_et_money)).setText(money);
		tap(v.findViewById(R.id.id_calculate_cost_btn_calculate));
		return result(f);
	}

	private static String result(Fragment f) {
		// The two tabs swap the roles of tv_legal and tv_cost: here tv_legal holds the application
		// fee, while the legal-basis test taps tv_cost on that tab to open the legal text.
		boolean apply = f.getTag().equals("COST_APPLICATION_FEE_TAG");
		return text(f.getView().findViewById(apply ? R.id.id_calculate_cost_tv_legal : R.id.id_calculate_cost_tv_cost));
	}

	@Test
	public void acceptanceFeeByCaseTypeHalfOrAll() {
		Fragment f = open(false);
		assertEquals("诉讼费用计算", text(a.findViewById(R.id.id_layout_title_bar_tv_title)));
		View v = f.getView();
		assertEquals("民事：财产案件", text(v.findViewById(R.id.id_calculate_cost_btn_type)));
		// 150000 as a property case: 50 up to 10000, then 2.5% of 90000 is 2250, then 2% of 50000
		// is 1000, which gives 3300. The half option then halves this to 1650 without a new tap on
		// calculate.
		assertEquals("受理费：3300.00元", fee(f, 0, "150000"));
		tap(v.findViewById(R.id.id_calculate_cost_rBtn_half));
		assertEquals("受理费：1650.00元", result(f));
		tap(v.findViewById(R.id.id_calculate_cost_rBtn_all));
		assertEquals("受理费：3300.00元", result(f));
		// Divorce: 50 to 300, plus 0.5% of the 100000 above 200000, gives 550-800. The type button
		// keeps showing the type picked last.
		assertEquals("受理费：550.00-800.00元", fee(f, 1, "300000"));
		assertEquals("非财产案件：离婚案件", text(v.findViewById(R.id.id_calculate_cost_btn_type)));

		// Reset restores the first type, empties the amount and shows the result as 0, not 0.00.
		tap(v.findViewById(R.id.id_calculate_cost_btn_reset));
		assertEquals("民事：财产案件", text(v.findViewById(R.id.id_calculate_cost_btn_type)));
		assertEquals("", text(v.findViewById(R.id.id_calculate_cost_et_money)));
		assertEquals("受理费：0元", result(f));
	}

	@Test
	public void applicationFeeByType() {
		Fragment f = open(true);
		assertEquals("执行：申请执行", text(f.getView().findViewById(R.id.id_calculate_cost_btn_type)));
		// a third of the property-case fee
		assertEquals("申请费：1100.00元", fee(f, 2, "150000"));
	}

	@Test
	public void anEmptyAmountIsRefused() {
		for (boolean apply : new boolean[] {false, true}) {
			Fragment f = open(apply);
			EditText money = (EditText) f.getView().findViewById(R.id.id_calculate_cost_et_money);
			// a lone decimal point is no amount either, on calculate or on the half option
			for (String typed : new String[] {"", "."}) {
				money.setText(typed);
				tap(f.getView().findViewById(R.id.id_calculate_cost_btn_calculate));
				assertEquals("请输入金额", String.valueOf(money.getError()));
				// Only the part after the colon is checked, because the label differs per tab.
				assertTrue(result(f).contains("：0元"));
			}
			if (!apply) {
				tap(f.getView().findViewById(R.id.id_calculate_cost_rBtn_half));
				assertEquals("受理费：0元", result(f));
			}
		}
	}

	@Test
	public void theLegalBasisPageOpensFromBothTabs() {
		Intent intent = null;
		for (boolean apply : new boolean[] {false, true}) {
			Fragment f = open(apply);
			tap(f.getView().findViewById(apply ? R.id.id_calculate_cost_tv_cost : R.id.id_calculate_cost_btn_legal));
			intent = shadowOf(a).getNextStartedActivity();
			assertEquals(LawBookDetail.class.getName(), intent.getComponent().getClassName());
		}
		// Only the intent from the application tab, the last one in the loop, is used to build the
		// detail page.
		LawBookDetail page = Robolectric.buildActivity(LawBookDetail.class, intent).setup().get();
		assertEquals("诉讼费用交纳办法", text(page.findViewById(R.id.id_layout_title_bar_tv_title)));
		ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.id_aboutUs_web));
		String html = web.getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("第十三条 案件受理费分别按照下列标准交纳"));
		assertTrue(html.contains("第十四条 申请费分别按照下列标准交纳"));
		View loading = page.findViewById(R.id.loading_view);
		assertEquals(View.VISIBLE, loading.getVisibility());
		// The loading view hides only when the page client reports the page finished, so the test
		// calls that callback itself.
		web.getWebViewClient().onPageFinished((WebView) page.findViewById(R.id.id_aboutUs_web), "about:blank");
		assertEquals(View.GONE, loading.getVisibility());
		tap(page.findViewById(R.id.id_layout_title_bar_iv_back));
		assertTrue(page.isFinishing());
	}

	@Test
	public void feesFollowTheNationalSchedule() {
		Fragment f = open(false);
		// personality rights: 1% from 50000 to 100000, 0.5% above, on both ends of the range
		assertEquals("受理费：850.00-1250.00元", fee(f, 2, "150000"));
		// intellectual property with no amount, and with one (the property-case rule)
		assertEquals("受理费：500.00-1000.00元", fee(f, 4, "0"));
		// With an amount, intellectual property uses the property-case brackets and matches the
		// 3300 of the first test.
		assertEquals("受理费：3300.00元", fee(f, 4, "150000"));

		f = open(true);
		// Execution of 1000000: 50 up to 10000, then 1.5% of 490000 is 7350, then 1% of 500000 is
		// 5000, which makes 12400.
		assertEquals("申请费：12400.00元", fee(f, 0, "1000000"));
		assertEquals("申请费：50.00-500.00元", fee(f, 0, "0"));
		// preservation: 30, 1% to 100000, 0.5% above, at most 5000
		assertEquals("申请费：520.00元", fee(f, 1, "50000"));
		// By the same brackets 2000000 would come to 30 + 990 + 4750 = 5770, so the 5000 cap
		// applies.
		assertEquals("申请费：5000.00元", fee(f, 1, "2000000"));
		// bankruptcy: half the property-case fee
		assertEquals("申请费：1650.00元", fee(f, 5, "150000"));
	}
}
