/*
 * Drives the advanced search form, the result lists and the law-article statistics screens under
 * Robolectric, as a user would. It checks the JSON request the form builds, the rows shown for the
 * stub server's seed data, paging and failed pages, and the login and membership gates. The tests
 * share two pieces of state. The `form` controller is set by advanceSearch and reused to cycle the
 * form's lifecycle. The Data.db() seed is grown by addLoanJudgements and changed by
 * breakJudgements. A breakJudgements(true) must always be undone by exactly one
 * breakJudgements(false) before the seed is used again.
 */
package com.weldelix.legalassistant.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.weldelix.legalassistant.AppTest;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.widget.NoDataInSearchHead;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import stubserver.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Advanced search, the result lists and the law-article statistics, driven as a user would. */
public class SearchTest extends AppTest {

	// --- advanced search ---

	private ActivityController<AdvanceSearch> form;

	/**
	 * Builds and sets up a fresh AdvanceSearch and keeps its controller in form, so a test can
	 * later take that same activity through pause and resume. It then clicks the tab at the given
	 * index: as the tests use it, 0 is the laws form and 1 the judgements form.
	 */
	private AdvanceSearch advanceSearch(int tab) {
		form = Robolectric.buildActivity(AdvanceSearch.class).setup();
		AdvanceSearch a = form.get();
		idle();
		((TabHost) a.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(tab).performClick();
		idle();
		return a;
	}

	/**
	 * Clicks done and checks that the next started activity is SearchResult. It then returns the
	 * "search" object nested in that intent's jsonParams extra. If the form refused, no activity
	 * starts, i is null and this throws, so call it only where the search should go through.
	 */
	private JSONObject searchFor(AdvanceSearch a) throws Exception {
		a.findViewById(R.id.id_layout_title_bar_btn_done).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchResult.class.getName(), i.getComponent().getClassName());
		return new JSONObject(i.getStringExtra("jsonParams")).getJSONObject("search");
	}

	@Test
	public void searchLawsByWordsAndLevels() throws Exception {
		AdvanceSearch a = advanceSearch(0);
		type(a, R.id.id_advanceSearch_et_content, "借款");
		((CheckBox) a.findViewById(R.id.id_advanceSearch_rBtn_judicial)).setChecked(false);
		((CheckBox) a.findViewById(R.id.id_advanceSearch_rBtn_rules)).setChecked(true);
		// The 法律 box is checked by default and the 部门规章 (rules) box is not, so clearing judicial
		// and checking rules gives exactly these two levels. The string comparison also fixes the
		// key order: content before level.
		JSONObject s = searchFor(a);
		assertEquals("{\"content\":[\"借款\"],\"level\":[\"法律\",\"部门规章\"]}", s.toString());

		SearchResult r = results(0, s.toString());
		assertEquals("法律法规", text(r.findViewById(R.id.id_layout_title_bar_tv_title)));
		ListView lv = list(r, "SearchResultList");
		// Three rows: the header row with the total, then the two laws found.
		assertEquals(3, lv.getCount());
		assertEquals("共找到2条结果", text(row(lv, 0).findViewById(R.id.textItem)));
		assertEquals("中华人民共和国合同法", text(row(lv, 1).findViewById(R.id.id_tv_name)));
		assertEquals("发布单位：全国人民代表大会", text(row(lv, 1).findViewById(R.id.id_tv_origin)));
		assertEquals("实施日期：1999-10-01", text(row(lv, 1).findViewById(R.id.id_tv_date)));
		assertEquals("人民币利率管理规定", text(row(lv, 2).findViewById(R.id.id_tv_name)));
	}

	@Test
	public void searchJudgementsByAnyOfTheirFieldsTypesAndDates() throws Exception {
		// Taken before the form opens because the form's default end date is today, which appears
		// as the second endDate entry.
		String today = LocalDate.now().toString();
		AdvanceSearch a = advanceSearch(1);
		type(a, R.id.id_refereeInstrument_et_title, "借款");
		AutoCompleteTextView cause = a.findViewById(R.id.id_refereeInstrument_et_cause);
		cause.requestFocus();
		cause.setText("借贷");
		// The cause suggestions fill in asynchronously, so the test waits until "借贷" has matched
		// its single cause before selecting it.
		waitFor(() -> cause.getAdapter().getCount() == 1);
		cause.setListSelection(0);
		cause.performCompletion();
		assertEquals("民间借贷纠纷", text(cause));
		a.findViewById(R.id.id_refereeInstrument_btn_showMore).performClick();
		assertEquals("收起", text(a.findViewById(R.id.id_refereeInstrument_btn_showMore)));
		// The pickers open as dialogs in the child fragment manager of the tab fragment tagged
		// COST_APPLICATION_FEE_TAG, so pickItem and alert look there and not in the activity's own
		// manager.
		FragmentManager tab = a.getSupportFragmentManager().findFragmentByTag("COST_APPLICATION_FEE_TAG").getChildFragmentManager();
		tap(a.findViewById(R.id.id_refereeInstrument_btn_fileType));
		pickItem(tab, 1);
		assertEquals("判决书", text(a.findViewById(R.id.id_refereeInstrument_btn_fileType)));
		tap(a.findViewById(R.id.id_refereeInstrument_btn_caseType));
		// The second item of the case-type picker is the one sent as "program":"一审".
		pickItem(tab, 1);
		// Only the start date is picked; the end stays today, giving endDate ["2013-01-01",
		// today].
		pickDate(a.findViewById(R.id.id_refereeInstrument_btn_date_from), 2013, 1, 1);
		// each field narrows the two loan judgements of the seed to one
		type(a, R.id.id_refereeInstrument_et_trialCourt, "朝阳区");
		type(a, R.id.id_refereeInstrument_et_Officers, "刘明");
		type(a, R.id.id_refereeInstrument_et_judgedContent, "五万元");
		type(a, R.id.id_refereeInstrument_et_lawyer, "黄静");
		type(a, R.id.id_refereeInstrument_et_document, "朝民初字");
		JSONObject s = searchFor(a);
		// There is no level key here: the judgements form sends its own fields, and book_type and
		// program come from the two picker choices above.
		assertEquals("{\"content\":[\"借款\"],\"reason\":\"民间借贷纠纷\",\"org\":\"朝阳区\",\"program\":\"一审\",\"officers\":\"刘明\","
				+ "\"referee_content\":\"五万元\",\"lawyer\":\"黄静\",\"book_type\":\"判决书\",\"word\":\"朝民初字\",\"endDate\":[\"2013-01-01\",\"" + today + "\"]}",
				s.toString());

		SearchResult r = results(1, s.toString());
		ListView lv = list(r, "SearchResultList");
		// Two rows: the header with the count of 1 and the single judgement that matches every
		// field.
		assertEquals(2, lv.getCount());
		assertEquals("共找到1条结果", text(row(lv, 0).findViewById(R.id.textItem)));
		View found = row(lv, 1);
		assertEquals("赵某与孙某民间借贷纠纷一审民事判决书 发布单位：北京市朝阳区人民法院 （2015）朝民初字第05678号 2015-09-20",
				text(found.findViewById(R.id.id_tv_name)) + " " + text(found.findViewById(R.id.id_tv_origin)) + " "
						+ text(found.findViewById(R.id.id_tv_date)) + " " + text(found.findViewById(R.id.id_tv_word)));
	}

	@Test
	public void emptyFormsAndReversedDatesAreRefused() throws Exception {
		LocalDate today = LocalDate.now();
		AdvanceSearch a = advanceSearch(0);
		// With nothing typed, the laws form refuses the search and shows a toast instead of
		// starting a search.
		a.findViewById(R.id.id_layout_title_bar_btn_done).performClick();
		assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
		type(a, R.id.id_advanceSearch_et_title, "合同");
		((CheckBox) a.findViewById(R.id.id_advanceSearch_rBtn_lays)).setChecked(false);
		((CheckBox) a.findViewById(R.id.id_advanceSearch_rBtn_judicial)).setChecked(false);
		a.findViewById(R.id.id_layout_title_bar_btn_done).performClick();
		// A title alone is not enough once 法律 and judicial are cleared, because rules starts
		// unchecked: no level is left.
		assertEquals("请至少选择一个效力级别", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		a = advanceSearch(1);
		a.findViewById(R.id.id_layout_title_bar_btn_done).performClick();
		// The judgements form counts neither its default case type nor its default dates as a
		// condition.
		assertEquals("请至少输入一个搜索条件", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// an end before the start, and a start after the end, are refused and not searched for
		type(a, R.id.id_refereeInstrument_et_title, "借款");
		// The default start date, captured so it can be compared with what the form later sends.
		String from = text(a.findViewById(R.id.id_refereeInstrument_btn_date_from));
		// 2014-01-01 falls before the default start date, so this end date is refused with an
		// alert. The end date is then put back to today, and the search sends [from, today].
		pickDate(a.findViewById(R.id.id_refereeInstrument_btn_date_to), 2014, 1, 1);
		Fragment tab = a.getSupportFragmentManager().findFragmentByTag("COST_APPLICATION_FEE_TAG");
		assertEquals("结束日期必须晚于开始日期", alert(tab.getChildFragmentManager()));
		assertEquals(today.toString(), text(a.findViewById(R.id.id_refereeInstrument_btn_date_to)));
		assertEquals("[\"" + from + "\",\"" + today + "\"]", searchFor(a).getJSONArray("endDate").toString());
		// Yesterday is accepted as an end date. A start date of today then lies after that end, so
		// it is refused and the start keeps its value from before.
		LocalDate day = today.minusDays(1);
		pickDate(a.findViewById(R.id.id_refereeInstrument_btn_date_to), day.getYear(), day.getMonthValue(), day.getDayOfMonth());
		pickDate(a.findViewById(R.id.id_refereeInstrument_btn_date_from), today.getYear(), today.getMonthValue(), today.getDayOfMonth());
		assertEquals(from, text(a.findViewById(R.id.id_refereeInstrument_btn_date_from)));
		// nor is the default case type, 全部程序, sent (the slip sent it as a filter)
		assertEquals("{\"content\":[\"借款\"],\"endDate\":[\"" + from + "\",\"" + day + "\"]}", searchFor(a).toString());
		// back from the results, the form shows the end date it sends
		form.pause().stop().restart().start().resume();
		// form still holds the controller built by the last advanceSearch(1), which is a, so the
		// lifecycle cycle above acts on this same activity.
		assertEquals(day.toString(), text(a.findViewById(R.id.id_refereeInstrument_btn_date_to)));
	}

	// --- result lists ---

	private static final String LOANS = "{\"content\":[\"借款\"],\"endDate\":[\"2013-01-01\",\"2015-12-31\"]}";

	/** More judgements about loans: the seed has 3, this makes them 3 + n. */
	private void addLoanJudgements(int n) {
		// Each copy is a deep copy of books[0] with a distinct id, 210000 upwards, so the copies
		// share no objects with the seed or with each other. Do not call this while
		// breakJudgements(true) is in effect: books[0] is then a string, and getAsJsonObject
		// throws.
		for (int i = 0; i < n; i++) {
			JsonObject b = Data.db().getAsJsonArray("books").get(0).getAsJsonObject().deepCopy();
			b.addProperty("id", String.valueOf(210000 + i));
			Data.db().getAsJsonArray("books").add(b);
		}
	}

	@Test
	public void resultsPageOnPullUpAndReloadOnPullDown() {
		// 22 added to the seed's 3 makes 25. The first page of 20 plus the header row gives 21
		// rows, a pull-up adds the last 5 for 26, and a pull-down reloads only the first page,
		// back to 21.
		addLoanJudgements(22);
		SearchResult r = results(1, LOANS);
		ListView lv = list(r, "SearchResultList");
		assertEquals("共找到25条结果", text(row(lv, 0).findViewById(R.id.textItem)));
		assertEquals(21, lv.getCount());
		pull(lv, true);
		waitFor(() -> lv.getCount() == 26);
		pull(lv, false);
		waitFor(() -> lv.getCount() == 21);
	}

	/** Puts a broken record first among the judgements (every call on them then fails, HTTP 500), or takes it out. */
	static void breakJudgements(boolean broken) {
		// books is the array the record is put in front of, or removed from.
		JsonArray books = Data.db().getAsJsonArray("books");
		if (broken) {
			// A new array is built with the bad record first and put in place of "books", because
			// Gson's JsonArray cannot insert at an index.
			JsonArray after = new JsonArray();
			after.add("broken");
			after.addAll(books);
			Data.db().add("books", after);
		} else {
			// This drops whatever is first, so it undoes only an immediately preceding
			// breakJudgements(true); a second call would remove a real judgement.
			books.remove(0);
		}
	}

	/** A pull-up whose page fails: the rows stay, and the same page comes on the next pull. */
	private static void failedPullUp(ListView lv) {
		// The row count before the failing pull-up, which must be unchanged afterwards.
		int rows = lv.getCount();
		breakJudgements(true);
		pull(lv, true);
		// The pull-to-refresh view is the list's grandparent. Once it stops refreshing, the failed
		// answer has been handled. Only then is the seed restored, so that the next pull asks
		// again for the same page.
		waitFor(() -> !((PullToRefreshBase<?>) lv.getParent().getParent()).isRefreshing());
		breakJudgements(false);
		assertEquals(rows, lv.getCount());
	}

	@Test
	public void aFullLastPageAsksForNoMore() {
		// the slip counted a page too many when the total is a multiple of 20, and its empty answer cleared the list
		addLoanJudgements(17);
		// 17 added to the seed's 3 makes exactly 20, one full page, so there is no second page to
		// ask for.
		SearchResult r = results(1, LOANS);
		ListView lv = list(r, "SearchResultList");
		assertEquals("共找到20条结果", text(row(lv, 0).findViewById(R.id.textItem)));
		pull(lv, true);
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
		idle();
		// Still the header and 20 rows after the refused pull-up.
		assertEquals(21, lv.getCount());
	}

	@Test
	public void failedPagesKeepTheRowsAndComeOnTheNextPull() {
		// 300 added to the seed's 3 makes 303 loan judgements.
		addLoanJudgements(300);
		String search = "{\"search\":" + LOANS + "}";
		// a first page that failed leaves no next page to ask for (the slip asked, and threw adding it to no list)
		breakJudgements(true);
		// The first page is loaded while the seed is broken, so it fails.
		ListView lv = list(results(1, LOANS), "SearchResultList");
		breakJudgements(false);
		pull(lv, true);
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
		pull(lv, false);
		// The pull-down reloads the first page, giving 21 rows: the header and 20 judgements.
		waitFor(() -> lv.getCount() == 21);
		failedPullUp(lv);
		pull(lv, true);
		// The next pull-up asks for the same second page that just failed, giving 41 rows.
		waitFor(() -> lv.getCount() == 41);

		// the articles the judgements cite, 13 more making 21
		JsonArray articles = Data.db().getAsJsonArray("laws").get(0).getAsJsonObject().getAsJsonArray("articles");
		// The 13 copies of the first article get ids 292474110 to 292474122. Only books[0] cites
		// them: the 300 copies were deep-copied earlier and keep the old cites list.
		for (int i = 0; i < 13; i++) {
			JsonObject a = articles.get(0).getAsJsonObject().deepCopy();
			a.addProperty("id", "2924741" + (10 + i));
			articles.add(a);
			Data.db().getAsJsonArray("books").get(0).getAsJsonObject().getAsJsonArray("cites").add(a.get("id"));
		}
		ListView cited = list(open(LawArticleSearchResult.class, new Intent(app, LawArticleSearchResult.class).putExtra("jsonParams", search)),
				"LawArticleSearchResultList");
		// With 21 cited articles, the first page of 20 plus the header row makes 21 rows; the
		// pull-up below brings the 21st article, for 22.
		assertEquals(21, cited.getCount());
		failedPullUp(cited);
		pull(cited, true);
		waitFor(() -> cited.getCount() == 22);

		// the judgements citing an article, 300 a page under its header (the slip dropped the second page)
		ListView citing = list(open(LawArticleDetailAt.class, new Intent(app, LawArticleDetailAt.class).putExtra("id", "292474029")
				.putExtra("SearchType", 1).putExtra("searchParm", search)), "LaSearchResultList");
		// Every one of the 303 judgements cites 292474029. The first page of 300 plus two further
		// rows makes 302, and the last 3 judgements make 305.
		assertEquals(302, citing.getCount());
		failedPullUp(citing);
		pull(citing, true);
		waitFor(() -> citing.getCount() == 305);
	}

	/**
	 * Builds the screen and takes it through pause, stop and destroy within the action given to
	 * answerAfter. The answer to the screen's request therefore comes only after the screen is
	 * gone.
	 */
	private void leave(Class<? extends Activity> screen, Intent i) {
		answerAfter(() -> Robolectric.buildActivity(screen, i).setup().pause().stop().destroy());
	}

	@Test
	public void anAnswerComingAfterTheListIsLeftIsDropped() {
		String search = "{\"search\":" + LOANS + "}";
		leave(SearchResult.class, new Intent(app, SearchResult.class).putExtra("SearchType", 1).putExtra("jsonParams", search));
		leave(LawArticleSearchResult.class, new Intent(app, LawArticleSearchResult.class).putExtra("jsonParams", search));
		leave(LawArticleDetails.class, new Intent(app, LawArticleDetails.class).putExtra("id", "292474029"));
		leave(LawArticleDetailAt.class, new Intent(app, LawArticleDetailAt.class).putExtra("id", "292474029").putExtra("searchParm", search));
	}

	@Test
	public void noResultsOfferMailAndFeedback() {
		// A word that matches nothing, so the list holds no results.
		SearchResult r = results(1, "{\"content\":[\"没有这样的词\"]}");
		ListView lv = list(r, "SearchResultList");
		Button statistics = r.findViewById(R.id.id_layout_title_bar_btn_done);
		// Statistics stay disabled while there are no results.
		assertFalse(statistics.isEnabled());
		// The footer is the adapter's last item. It is fetched with a null convertView to get a
		// view whose tip and button can be checked.
		NoDataInSearchHead footer = (NoDataInSearchHead) lv.getAdapter().getView(lv.getCount() - 1, null, lv);
		Spanned tip = (Spanned) footer.tv.getText();
		ClickableSpan mail = tip.getSpans(0, tip.length(), ClickableSpan.class)[0];
		assertEquals("support@mail.example", tip.subSequence(tip.getSpanStart(mail), tip.getSpanEnd(mail)).toString());
		mail.onClick(footer.tv);
		// The mail link starts a chooser, and the send intent itself is carried in the chooser's
		// EXTRA_INTENT.
		Intent send = shadowOf(r).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("support@mail.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("法律法规补充建议", send.getStringExtra(Intent.EXTRA_SUBJECT));
		footer.btn.performClick();
		assertEquals("FeedbackActivity", next(r));
	}

	// --- law-article statistics ---

	@Test
	public void memberSeesTheArticlesJudgementsCiteAndTheJudgementsCitingOne() {
		// An over_limit of 0 and an end date far ahead make this login count as a member.
		logIn("{member_id:'m7',over_limit:0,tc_end_format:'2099-12-31'}");
		SearchResult r = results(1, LOANS);
		// The list is loaded before the button is checked, because the button is enabled only once
		// there are results.
		list(r, "SearchResultList");
		Button statistics = r.findViewById(R.id.id_layout_title_bar_btn_done);
		assertTrue(statistics.isEnabled());
		statistics.performClick();
		Intent i = shadowOf(r).getNextStartedActivity();
		LawArticleSearchResult s = open(LawArticleSearchResult.class, i);
		assertEquals("百分比为引用该法条的裁判文书占搜索结果的比例", ShadowToast.getTextOfLatestToast());
		ListView lv = list(s, "LawArticleSearchResultList");
		// Eight articles are cited by the three loan judgements that the LOANS search finds.
		assertEquals("共8条相关法条", text(row(lv, 0).findViewById(R.id.textItem)));
		View top = row(lv, 1);
		// The top article is cited by all 3 judgements, so it shows 100.0%. The next is cited by 2
		// of 3, which shows as 66.67%.
		assertEquals("1 第二十九条 诉讼费用交纳办法 100.0%", text(top.findViewById(R.id.tv_index)) + " " + text(top.findViewById(R.id.id_tv_name)) + " "
				+ text(top.findViewById(R.id.id_tv_word)) + " " + text(top.findViewById(R.id.id_tv_percent)));
		assertEquals("66.67%", text(row(lv, 2).findViewById(R.id.id_tv_percent)));

		tap(row(lv, 1));
		i = shadowOf(s).getNextStartedActivity();
		// The tapped row passes its article's id on to the details screen.
		assertEquals("292474029", i.getStringExtra("id"));
		LawArticleDetails d = open(LawArticleDetails.class, i);
		lv = list(d, "LawArticleDetailList");
		assertEquals("诉讼费用交纳办法 第二十九条", text(d.findViewById(R.id.id_LawArticleDetail_header_title)));
		assertEquals("诉讼费用由败诉方负担，胜诉方自愿承担的除外。", text(d.findViewById(R.id.id_LawArticleDetail_header_content)).trim());
		// under the article's header, the section and its judgements
		assertEquals("相关案例", text(row(lv, 0).findViewById(R.id.textItem)));
		assertEquals(5, lv.getCount());
		tap(row(lv, 1));
		i = shadowOf(d).getNextStartedActivity();
		assertEquals(CaseDetail.class.getName(), i.getComponent().getClassName());
		assertEquals("200003", i.getStringExtra("id"));
		// The details screen passes on the judgement's id and the search type 1 it was opened
		// with.
		assertEquals(1, i.getIntExtra("searchType", 0));
	}

	@Test
	public void statisticsAskForLoginThenMembership() {
		SearchResult r = results(1, LOANS);
		list(r, "SearchResultList");
		r.findViewById(R.id.id_layout_title_bar_btn_done).performClick();
		// With nobody logged in, statistics shows a toast and sends the user to LoginActivity.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals("LoginActivity/23", next(r));

		logIn("{member_id:'m7',over_limit:1,tc_end_format:''}");
		r.findViewById(R.id.id_layout_title_bar_btn_done).performClick();
		// The membership check for a logged-in user answers asynchronously, so the test waits for
		// its toast.
		waitFor(() -> "您还不是会员，请开通会员".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("MemberRenewals", next(r));
	}
}
