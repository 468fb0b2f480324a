package com.weldelix.legalassistant.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshPinnedHeaderListFragment;
import com.weldelix.legalassistant.AppTest;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.util.Util_Configuration;
import com.weldelix.legalassistant.widget.NoDataInSearchHead;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

import stubserver.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Advanced search, the result lists and the law-article statistics, driven as a user would. */
public class SearchTest extends AppTest {

	static final String TODAY = LocalDate.now().toString();

	// --- steps shared with ReaderTest ---

	/** Logs in the stand-in server's only member, paying or not, as login stores him. */
	static void login(boolean paying) {
		JsonObject m = new JsonObject();
		m.addProperty("member_id", "m7");
		m.addProperty("over_limit", paying ? 0 : 1);
		m.addProperty("tc_end_format", LocalDate.now().plusYears(1).toString());
		Data.db().add("members", new JsonArray());
		Data.db().getAsJsonArray("members").add(m);
		Util_Configuration.getInstance().SaveMemberId("m7", m.toString());
	}

	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** The list fragment of a result screen, once its first answer is in. */
	static ListView list(FragmentActivity activity, String tag) {
		PullToRefreshPinnedHeaderListFragment f = (PullToRefreshPinnedHeaderListFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		waitFor(() -> f.getListView().getAdapter() != null && f.getListView().getChildCount() > 0);
		settle();
		return f.getListView();
	}

	/** Drags the list down from its top, or up at its end, far enough to refresh. */
	static void pull(FragmentActivity activity, String tag, boolean up) {
		PullToRefreshPinnedHeaderListFragment f = (PullToRefreshPinnedHeaderListFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		ListView lv = f.getListView();
		lv.setSelection(up ? lv.getCount() - 1 : 0);
		settle();
		View v = f.getPullToRefreshListView();
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, from = up ? v.getHeight() - 20 : 20, step = up ? -40 : 40;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, from + i * step, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, from + 10 * step, 0));
		settle();
	}

	/** The text of a view in a list row (position counts the section header). */
	static String row(ListView lv, int position, int id) {
		View v = lv.getAdapter().getView(position, null, lv);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps a row as the user would. */
	static void tap(ListView lv, int position) {
		lv.getAdapter().getView(position, null, lv).performClick();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	/** The results screen of a search, as the search form starts it. */
	static SearchResult results(int type, String search) {
		return open(SearchResult.class, new Intent(RuntimeEnvironment.getApplication(), SearchResult.class).putExtra("SearchType", type)
				.putExtra("jsonParams", "{\"search\":" + search + "}"));
	}

	/** The screen the activity started last. */
	static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName();
	}

	// --- advanced search ---

	private AdvanceSearch advanceSearch(int tab) {
		AdvanceSearch a = open(AdvanceSearch.class, null);
		((TabHost) a.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(tab).performClick();
		settle();
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private JSONObject searchFor(AdvanceSearch a) throws Exception {
		a.findViewById(R.id.id_layout_title_bar_btn_done).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(".app.SearchResult", i.getComponent().getShortClassName());
		return new JSONObject(i.getStringExtra("jsonParams")).getJSONObject("search");
	}

	@Test
	public void searchLawsByWordsAndLevels() throws Exception {
		AdvanceSearch a = advanceSearch(0);
		type(a, R.id.id_advanceSearch_et_content, "借款");
		((CheckBox) a.findViewById(R.id.id_advanceSearch_rBtn_judicial)).setChecked(false);
		((CheckBox) a.findViewById(R.id.id_advanceSearch_rBtn_rules)).setChecked(true);
		JSONObject s = searchFor(a);
		assertEquals("{\"content\":[\"借款\"],\"level\":[\"法律\",\"部门规章\"]}", s.toString());

		SearchResult r = results(0, s.toString());
		assertEquals("法律法规", text(r, R.id.id_layout_title_bar_tv_title));
		ListView lv = list(r, "SearchResultList");
		assertEquals(3, lv.getCount());
		assertEquals("共找到2条结果", row(lv, 0, R.id.textItem));
		assertEquals("中华人民共和国合同法", row(lv, 1, R.id.id_tv_name));
		assertEquals("发布单位：全国人民代表大会", row(lv, 1, R.id.id_tv_origin));
		assertEquals("实施日期：1999-10-01", row(lv, 1, R.id.id_tv_date));
		assertEquals("人民币利率管理规定", row(lv, 2, R.id.id_tv_name));
	}

	@Test
	public void searchJudgementsByCauseTypeAndDates() throws Exception {
		AdvanceSearch a = advanceSearch(1);
		type(a, R.id.id_refereeInstrument_et_title, "借款");
		AutoCompleteTextView cause = a.findViewById(R.id.id_refereeInstrument_et_cause);
		cause.requestFocus();
		cause.setText("借贷");
		waitFor(() -> cause.getAdapter().getCount() == 1);
		cause.setListSelection(0);
		cause.performCompletion();
		assertEquals("民间借贷纠纷", cause.getText().toString());
		a.findViewById(R.id.id_refereeInstrument_btn_showMore).performClick();
		assertEquals("收起", text(a, R.id.id_refereeInstrument_btn_showMore));
		CalculatorTest.tap(a.findViewById(R.id.id_refereeInstrument_btn_fileType));
		CalculatorTest.pickItem(a.getSupportFragmentManager().findFragmentByTag("COST_APPLICATION_FEE_TAG").getChildFragmentManager(), 1);
		assertEquals("判决书", text(a, R.id.id_refereeInstrument_btn_fileType));
		CalculatorTest.pickDate(a.findViewById(R.id.id_refereeInstrument_btn_date_from), 2013, 1, 1);

		// the case type is left at its default, 全部程序, which is no filter (the slip sent it)
		JSONObject s = searchFor(a);
		assertEquals("{\"content\":[\"借款\"],\"reason\":\"民间借贷纠纷\",\"book_type\":\"判决书\",\"endDate\":[\"2013-01-01\",\"" + TODAY + "\"]}", s.toString());

		SearchResult r = results(1, s.toString());
		ListView lv = list(r, "SearchResultList");
		assertEquals("共找到2条结果", row(lv, 0, R.id.textItem));
		assertEquals("赵某与孙某民间借贷纠纷一审民事判决书", row(lv, 1, R.id.id_tv_name));
		assertEquals("发布单位：北京市朝阳区人民法院", row(lv, 1, R.id.id_tv_origin));
		assertEquals("（2015）朝民初字第05678号", row(lv, 1, R.id.id_tv_date));
		assertEquals("2015-09-20", row(lv, 1, R.id.id_tv_word));
		assertEquals("张某与李某民间借贷纠纷一审民事判决书", row(lv, 2, R.id.id_tv_name));
	}

	@Test
	public void emptyFormsAndReversedDatesAreRefused() throws Exception {
		AdvanceSearch a = advanceSearch(0);
		a.findViewById(R.id.id_layout_title_bar_btn_done).performClick();
		assertEquals("请输入关键词", toast());
		type(a, R.id.id_advanceSearch_et_title, "合同");
		((CheckBox) a.findViewById(R.id.id_advanceSearch_rBtn_lays)).setChecked(false);
		((CheckBox) a.findViewById(R.id.id_advanceSearch_rBtn_judicial)).setChecked(false);
		a.findViewById(R.id.id_layout_title_bar_btn_done).performClick();
		assertEquals("请至少选择一个效力级别", toast());
		assertNull(shadowOf(a).getNextStartedActivity());

		a = advanceSearch(1);
		a.findViewById(R.id.id_layout_title_bar_btn_done).performClick();
		assertEquals("请至少输入一个搜索条件", toast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// an end before the start, and a start after the end, are refused and not searched for
		type(a, R.id.id_refereeInstrument_et_title, "借款");
		String from = text(a, R.id.id_refereeInstrument_btn_date_from);
		CalculatorTest.pickDate(a.findViewById(R.id.id_refereeInstrument_btn_date_to), 2014, 1, 1);
		Fragment tab = a.getSupportFragmentManager().findFragmentByTag("COST_APPLICATION_FEE_TAG");
		assertEquals("结束日期必须晚于开始日期", CalculatorTest.alert(tab.getChildFragmentManager()));
		assertEquals(TODAY, text(a, R.id.id_refereeInstrument_btn_date_to));
		assertEquals("[\"" + from + "\",\"" + TODAY + "\"]", searchFor(a).getJSONArray("endDate").toString());
		LocalDate day = LocalDate.now().minusDays(1);
		CalculatorTest.pickDate(a.findViewById(R.id.id_refereeInstrument_btn_date_to), day.getYear(), day.getMonthValue(), day.getDayOfMonth());
		day = LocalDate.now();
		CalculatorTest.pickDate(a.findViewById(R.id.id_refereeInstrument_btn_date_from), day.getYear(), day.getMonthValue(), day.getDayOfMonth());
		assertEquals(from, text(a, R.id.id_refereeInstrument_btn_date_from));
		assertEquals("[\"" + from + "\",\"" + day.minusDays(1) + "\"]", searchFor(a).getJSONArray("endDate").toString());
	}

	// --- result lists ---

	static final String LOANS = "{\"content\":[\"借款\"],\"endDate\":[\"2013-01-01\",\"" + TODAY + "\"]}";

	/** More judgements about loans: the seed has 3, this makes them 3 + n. */
	private void addLoanJudgements(int n) {
		for (int i = 0; i < n; i++) {
			JsonObject b = Data.db().getAsJsonArray("books").get(0).getAsJsonObject().deepCopy();
			b.addProperty("id", String.valueOf(210000 + i));
			Data.db().getAsJsonArray("books").add(b);
		}
	}

	@Test
	public void resultsPageOnPullUpAndReloadOnPullDown() {
		addLoanJudgements(22);
		SearchResult r = results(1, LOANS);
		ListView lv = list(r, "SearchResultList");
		assertEquals("共找到25条结果", row(lv, 0, R.id.textItem));
		assertEquals(21, lv.getCount());
		pull(r, "SearchResultList", true);
		waitFor(() -> lv.getCount() == 26);
		pull(r, "SearchResultList", true);
		assertEquals("没有更多了", toast());
		assertEquals(26, lv.getCount());
		pull(r, "SearchResultList", false);
		waitFor(() -> lv.getCount() == 21);
	}

	@Test
	public void aFullLastPageAsksForNoMore() {
		// the slip counted a page too many when the total is a multiple of 20, and its empty answer cleared the list
		addLoanJudgements(17);
		SearchResult r = results(1, LOANS);
		ListView lv = list(r, "SearchResultList");
		assertEquals("共找到20条结果", row(lv, 0, R.id.textItem));
		pull(r, "SearchResultList", true);
		assertEquals("没有更多了", toast());
		settle();
		assertEquals(21, lv.getCount());
	}

	@Test
	public void noResultsOfferMailAndFeedback() {
		SearchResult r = results(1, "{\"content\":[\"没有这样的词\"]}");
		ListView lv = list(r, "SearchResultList");
		Button statistics = r.findViewById(R.id.id_layout_title_bar_btn_done);
		assertFalse(statistics.isEnabled());
		NoDataInSearchHead footer = (NoDataInSearchHead) lv.getAdapter().getView(lv.getCount() - 1, null, lv);
		Spanned tip = (Spanned) footer.tv.getText();
		ClickableSpan mail = tip.getSpans(0, tip.length(), ClickableSpan.class)[0];
		assertEquals("support@mail.example", tip.subSequence(tip.getSpanStart(mail), tip.getSpanEnd(mail)).toString());
		mail.onClick(footer.tv);
		Intent send = shadowOf(r).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("support@mail.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("法律法规补充建议", send.getStringExtra(Intent.EXTRA_SUBJECT));
		footer.btn.performClick();
		assertEquals(".app.FeedbackActivity", started(r));
	}

	// --- law-article statistics ---

	@Test
	public void memberSeesTheArticlesJudgementsCiteAndTheJudgementsCitingOne() {
		login(true);
		SearchResult r = results(1, LOANS);
		list(r, "SearchResultList");
		Button statistics = r.findViewById(R.id.id_layout_title_bar_btn_done);
		assertTrue(statistics.isEnabled());
		statistics.performClick();
		Intent i = shadowOf(r).getNextStartedActivity();
		LawArticleSearchResult s = open(LawArticleSearchResult.class, i);
		assertEquals("百分比为引用该法条的裁判文书占搜索结果的比例", toast());
		ListView lv = list(s, "LawArticleSearchResultList");
		assertEquals("共8条相关法条", row(lv, 0, R.id.textItem));
		assertEquals("1 第二十九条 诉讼费用交纳办法 100.0%", row(lv, 1, R.id.tv_index) + " " + row(lv, 1, R.id.id_tv_name) + " "
				+ row(lv, 1, R.id.id_tv_word) + " " + row(lv, 1, R.id.id_tv_percent));
		assertEquals("66.67%", row(lv, 2, R.id.id_tv_percent));

		tap(lv, 1);
		i = shadowOf(s).getNextStartedActivity();
		assertEquals("292474029", i.getStringExtra("id"));
		LawArticleDetails d = open(LawArticleDetails.class, i);
		lv = list(d, "LawArticleDetailList");
		assertEquals("诉讼费用交纳办法 第二十九条", text(d, R.id.id_LawArticleDetail_header_title));
		assertEquals("诉讼费用由败诉方负担，胜诉方自愿承担的除外。", text(d, R.id.id_LawArticleDetail_header_content).trim());
		assertEquals("相关案例", row(lv, 1, R.id.textItem));
		assertEquals(5, lv.getCount());
		tap(lv, 2);
		i = shadowOf(d).getNextStartedActivity();
		assertEquals(CaseDetail.class.getName(), i.getComponent().getClassName());
		assertEquals("200003", i.getStringExtra("id"));
		assertEquals(1, i.getIntExtra("searchType", 0));
	}

	@Test
	public void statisticsAskForLoginThenMembership() {
		SearchResult r = results(1, LOANS);
		list(r, "SearchResultList");
		r.findViewById(R.id.id_layout_title_bar_btn_done).performClick();
		assertEquals("请先登录", toast());
		assertEquals(23, shadowOf(r).getNextStartedActivityForResult().requestCode);

		login(false);
		r.findViewById(R.id.id_layout_title_bar_btn_done).performClick();
		waitFor(() -> "您还不是会员，请开通会员".equals(toast()));
		assertEquals(".app.MemberRenewals", started(r));
	}
}
