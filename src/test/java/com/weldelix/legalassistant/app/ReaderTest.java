/*
 * Robolectric tests of the CaseDetail reader, which play the WebView's part by calling its client
 * callbacks and the page's script bridge by hand. A document is opened from a search result. load
 * then drives its two-stage load: the server's link loads, its HTML is fetched and handed to the
 * bridge, and it is shown again with script. The tests check find-in-page, keyword highlighting,
 * sharing, favourites behind login, error reports and member-only links against the stub server.
 * loginFor completes a login that the reader asked for with a request code, so the interrupted
 * action carries on.
 */
package com.weldelix.legalassistant.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;
import com.weldelix.legalassistant.AppTest;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.UIApplication;
import com.weldelix.legalassistant.app.casedetail.CorrectFragment;
import com.weldelix.legalassistant.app.casedetail.FindWordsFragmentTop;
import com.weldelix.legalassistant.modles.CaseType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.CompletableFuture;

import stubserver.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading a law or judgement: finding words, keywords, favourites, error reports, sharing and links. */
public class ReaderTest extends AppTest {

	/**
	 * The search has one name word and one content word; the content word is the one the reader
	 * later passes to highLight.
	 */
	private static final String CONTRACT_LAW = "{\"name\":[\"合同\"],\"content\":[\"借款\"]}";
	/** A member who has not paid. */
	private static final String M7 = "{member_id:'m7',over_limit:1,tc_end_format:''}";

	/** Opens the first result of a search, as a tap on it does. */
	private CaseDetail openDocument(int type, String search) {
		SearchResult r = results(type, search);
		tap(row(list(r, "SearchResultList"), 1));
		// Row 1 is the first result. The reader is built from the intent the tap recorded.
		return open(CaseDetail.class, shadowOf(r).getNextStartedActivity());
	}

	private ShadowWebView web(CaseDetail c) {
		return shadowOf((WebView) c.findViewById(R.id.id_webView_case_details));
	}

	private CaseDetail.JavascriptHandle js(CaseDetail c) {
		// The interface registered under searchCallback is the CaseDetail.JavascriptHandle that
		// page script calls.
		return (CaseDetail.JavascriptHandle) web(c).getJavascriptInterface("searchCallback");
	}

	/** The page's script tells what a search found, on a thread of the WebView's as its bridge does. */
	private void found(CaseDetail c, int active, int matches) throws Exception {
		CaseDetail.JavascriptHandle handle = js(c);
		// runAsync calls the handle on a pool thread and get() waits for it. idle then runs
		// whatever the handle posted to the main looper.
		CompletableFuture.runAsync(() -> handle.findListener(active, matches)).get();
		idle();
	}

	/** Plays the WebView's part: the page the server links loads, hands its HTML over, and is shown again with the script. */
	private String load(CaseDetail c, String link) throws Exception {
		// The reader must first have asked the WebView for the link. After the first
		// onPageFinished, the HTML is fetched from the stub and passed to showHTML. The second
		// onPageFinished, with a null url, finishes the data load. The return value is the HTML
		// last given to loadDataWithBaseURL.
		waitFor(() -> link.equals(web(c).getLastLoadedUrl()));
		WebView wv = c.findViewById(R.id.id_webView_case_details);
		web(c).getWebViewClient().onPageFinished(wv, link);
		ByteArrayOutputStream html = new ByteArrayOutputStream();
		try (InputStream in = new URL(link).openStream()) {
			in.transferTo(html);
		}
		js(c).showHTML(html.toString("UTF-8"));
		idle();
		web(c).getWebViewClient().onPageFinished(wv, null);
		idle();
		assertEquals(View.GONE, c.findViewById(R.id.loading_view).getVisibility());
		return web(c).getLastLoadDataWithBaseURL().data;
	}

	private void menu(CaseDetail c, int item) {
		c.findViewById(R.id.id_layout_title_bar_iv_left).performClick();
		idle();
		// The left title-bar icon opens BottomMenuFragment, and the item is clicked inside that
		// fragment's view.
		c.getSupportFragmentManager().findFragmentByTag("BottomMenuFragment").getView().findViewById(item).performClick();
		idle();
	}

	/** Comes back from the login screen started for a result, logged in. */
	private void loginFor(CaseDetail c, int request) {
		// next formats the started screen as name and request code. After logIn, RESULT_OK resumes
		// the action that asked for login.
		assertEquals("LoginActivity/" + request, next(c));
		logIn(M7);
		shadowOf(c).receiveResult(new Intent(c, LoginActivity.class), Activity.RESULT_OK, null);
		idle();
	}

	@Test
	public void readALawAndFindWordsInIt() throws Exception {
		CaseDetail c = openDocument(0, CONTRACT_LAW);
		assertEquals("法律法规", text(c.findViewById(R.id.id_layout_title_bar_tv_title)));
		String page = load(c, "http://legal-api.example/Public/html/laws/100002.html");
		assertTrue(page.startsWith("<script>") && page.contains("function search(words)"));
		assertTrue(page.contains("借款人应当按照约定的期限返还借款。"));

		c.findViewById(R.id.id_layout_title_bar_iv_share).performClick();
		idle();
		FindWordsFragmentTop bar = (FindWordsFragmentTop) c.getSupportFragmentManager().findFragmentByTag("FindWordsFragment_top");
		assertTrue(bar.isVisible());
		EditText words = c.findViewById(R.id.id_find_words_et_content);
		words.setText("借款");
		// Each text change sends a search call with the words at once, with no button press.
		assertEquals("javascript:search('借款')", web(c).getLastLoadedUrl());
		// typing keeps the keyboard up (the slip put it away at each character)
		assertTrue(shadowOf(c.getSystemService(InputMethodManager.class)).isSoftInputVisible());
		found(c, 0, 4);
		// The active index is zero-based. found(0, 4) shows 1/4, and found(3, 4) shows 4/4 with
		// the last-match toast; next then wraps to the first match.
		assertEquals("1/4", text(bar.tv_num));
		c.findViewById(R.id.id_find_words_iv_next).performClick();
		idle();
		assertEquals("javascript:next()", web(c).getLastLoadedUrl());
		found(c, 3, 4);
		assertEquals("4/4 已经是最后一个", bar.tv_num.getText() + " " + ShadowToast.getTextOfLatestToast());
		c.findViewById(R.id.id_find_words_iv_next).performClick();
		found(c, 0, 4);
		assertEquals("已回到第一个", ShadowToast.getTextOfLatestToast());
		c.findViewById(R.id.id_find_words_iv_per).performClick();
		idle();
		assertEquals("javascript:last()", web(c).getLastLoadedUrl());
		// The previous button calls last(), and zero matches show 0/0.
		found(c, 0, 0);
		assertEquals("0/0", text(bar.tv_num));

		words.setText("");
		c.findViewById(R.id.id_find_words_iv_next).performClick();
		// With empty text, the next button sets an error on the field instead of searching.
		// Clicking the bar's root view hides it and resets the page's marks.
		assertEquals("请输入查找内容", words.getError().toString());
		bar.getView().performClick();
		idle();
		assertFalse(bar.isVisible());
		assertEquals("javascript:reset()", web(c).getLastLoadedUrl());
	}

	@Test
	public void highlightTheSearchWordsAndShare() throws Exception {
		CaseDetail c = openDocument(0, CONTRACT_LAW);
		load(c, "http://legal-api.example/Public/html/laws/100002.html");
		// The keywords menu item toggles: the first click highlights the search word and the
		// second clears it.
		menu(c, R.id.id_caseDetail_menu_keywords);
		assertEquals("javascript:highLight('借款')", web(c).getLastLoadedUrl());
		menu(c, R.id.id_caseDetail_menu_keywords);
		assertEquals("javascript:clearHighLight()", web(c).getLastLoadedUrl());

		c.findViewById(R.id.id_caseDetail_share).performClick();
		// Share starts a chooser; the send intent inside it carries a string resource followed by
		// the app's home address.
		Intent send = shadowOf(c).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(c.getString(R.string.str_calculate_cost_22) + " http://www.app-home.example", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void withTheReadingHabitOnTheSearchWordsAreHighlightedByThemselves() throws Exception {
		// Ticking the reading-habit box stores the setting, so the reader highlights on load
		// without the menu.
		Robolectric.setupActivity(ReadHabitAt.class).findViewById(R.id.id_read_habit_cb).performClick();
		CaseDetail c = openDocument(0, CONTRACT_LAW);
		load(c, "http://legal-api.example/Public/html/laws/100002.html");
		assertEquals("javascript:highLight('借款')", web(c).getLastLoadedUrl());
	}

	@Test
	public void favouriteAndUnfavouriteAfterLogin() throws Exception {
		CaseDetail c = openDocument(1, "{\"content\":[\"借款\"]}");
		load(c, "http://legal-api.example/Public/html/books/200003.html");
		c.findViewById(R.id.id_caseDetail_favorite).performClick();
		// Favouriting without a login asks for login with request 20. After that, the stub lists
		// the book id and the local ORMLite Dao keeps the document's CaseType row.
		loginFor(c, 20);
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		JsonArray mine = Data.db().getAsJsonObject("collects").getAsJsonObject("m7").getAsJsonArray("book_ids");
		assertEquals("[\"200003\"]", mine.toString());
		Dao<CaseType, String> favourites = c.getHelper().getDao(CaseType.class);
		CaseType saved = favourites.queryForId("200003");
		assertEquals("赵某与孙某民间借贷纠纷一审民事判决书", saved.caseName);

		c.findViewById(R.id.id_caseDetail_favorite).performClick();
		waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		// mine is the stub's own array, so an empty size shows the server removed the id.
		assertEquals(0, mine.size());
		assertNull(favourites.queryForId("200003"));

		// a request that fails changes nothing, and says so (the slip stored and said it had)
		SearchTest.breakJudgements(true);
		c.findViewById(R.id.id_caseDetail_favorite).performClick();
		waitFor(() -> "请求失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		// This third click would favourite again, so an absent row shows the failed request stored
		// nothing locally.
		assertNull(favourites.queryForId("200003"));
	}

	@Test
	public void aDocumentThatDoesNotComeClosesAndLeavingEarlyIsSafe() throws Exception {
		SearchResult r = results(1, "{\"content\":[\"借款\"]}");
		tap(row(list(r, "SearchResultList"), 1));
		// The same intent is opened several times below, once per case.
		Intent i = shadowOf(r).getNextStartedActivity();
		// its link fails to come: the reader says so and closes (the slip kept its spinner on)
		SearchTest.breakJudgements(true);
		CaseDetail failed = open(CaseDetail.class, i);
		waitFor(failed::isFinishing);
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		SearchTest.breakJudgements(false);

		// left before the link, the page or its script have come (the slip threw on the web view it had let go)
		answerAfter(() -> open(CaseDetail.class, i).findViewById(R.id.id_layout_title_bar_iv_back).performClick());
		CaseDetail c = open(CaseDetail.class, i);
		String link = "http://legal-api.example/Public/html/books/200003.html";
		waitFor(() -> link.equals(web(c).getLastLoadedUrl()));
		WebView wv = c.findViewById(R.id.id_webView_case_details);
		// Back is pressed after the link was requested. The late onPageFinished and showHTML that
		// follow must not throw.
		c.findViewById(R.id.id_layout_title_bar_iv_back).performClick();
		web(c).getWebViewClient().onPageFinished(wv, link);
		js(c).showHTML("<p>借款</p>");
		idle();
	}

	@Test
	public void reportAnErrorOfSixCharactersOrMore() throws Exception {
		CaseDetail c = openDocument(0, CONTRACT_LAW);
		load(c, "http://legal-api.example/Public/html/laws/100002.html");
		menu(c, R.id.id_caseDetail_menu_connect);
		// The report menu item needs login with request 19, after which CorrectFragment shows its
		// dialog.
		loginFor(c, 19);
		CorrectFragment report = (CorrectFragment) c.getSupportFragmentManager().findFragmentByTag("CorrectFragment");
		EditText text = report.getDialog().findViewById(R.id.id_find_words_et_content);
		View submit = report.getDialog().findViewById(R.id.id_find_words_iv_next);
		// Blank text counts as empty. "abc" is under six characters. Neither case may reach the
		// stub's errors.
		text.setText("  ");
		submit.performClick();
		assertEquals("请输入内容", text.getError().toString());
		text.setText("abc");
		submit.performClick();
		assertEquals("请至少输入6个字", text.getError().toString());
		assertFalse(Data.db().has("errors"));

		tap(report.getDialog().findViewById(R.id.id_tv_default02));
		// Tapping the type field opens a picker, and pickItem chooses its second entry, which
		// becomes the error type.
		pickItem(report.getChildFragmentManager(), 1);
		text.setText("第二百零六条有错别字");
		submit.performClick();
		waitFor(() -> Data.db().has("errors"));
		// The stub gives the first error id 1000. The regex cuts submit_time and everything after
		// it, because the time varies.
		assertEquals("{\"id\":1000,\"member_id\":\"m7\",\"type\":1,\"description\":\"第二百零六条有错别字\",\"error_type\":\"错别字\","
				+ "\"article_id\":\"100002\",\"article_title\":\"中华人民共和国合同法\"",
				Data.db().getAsJsonArray("errors").get(0).toString().replaceAll(",\"submit_time.*", ""));
		// A successful submit dismisses the report dialog.
		waitFor(() -> !report.isAdded());
	}

	@Test
	public void linksInADocumentAreForMembers() throws Exception {
		CaseDetail c = openDocument(0, "{\"name\":[\"诉讼费用\"]}");
		String article = "http://legal-api.example/Public/html/fatiao/292474029.html", law = "http://legal-api.example/Public/html/laws/100001.html";
		String page = load(c, "http://legal-api.example/Public/html/laws/292474.html");
		assertTrue(page.contains(article) && page.contains(law));
		WebView wv = c.findViewById(R.id.id_webView_case_details);
		// Intercepting a link without a login shows the login toast and starts LoginActivity
		// instead of following it.
		web(c).getWebViewClient().shouldOverrideUrlLoading(wv, article);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals("LoginActivity", next(c));

		// m is the stub's stored member, so editing it changes what the server answers. Unpaid,
		// the link opens MemberRenewals.
		JsonObject m = logIn(M7);
		web(c).getWebViewClient().shouldOverrideUrlLoading(wv, article);
		waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
		assertEquals("MemberRenewals", next(c));

		// paying now on the server only: its one answer, kept for the day, opens both links (before the mend it was asked without end)
		int[] asked = { 0 };
		// This counts isVip requests as they are queued, to show how many times membership is
		// checked over the following steps.
		UIApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
			if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().endsWith("/isVip")) {
				asked[0]++;
			}
		});
		m.addProperty("over_limit", 0);
		m.addProperty("tc_end_format", "2099-12-31");
		web(c).getWebViewClient().shouldOverrideUrlLoading(wv, article);
		waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
		Intent i = shadowOf(c).getNextStartedActivity();
		assertEquals(LawArticleDetails.class.getName() + " 292474029", i.getComponent().getClassName() + " " + i.getStringExtra("id"));
		web(c).getWebViewClient().shouldOverrideUrlLoading(wv, law);
		i = shadowOf(c).getNextStartedActivity();
		// The article link opens LawArticleDetails with its id. The law link opens another
		// CaseDetail with its id and searchType 0. Only one isVip request may be queued for both.
		assertEquals(CaseDetail.class.getName() + " 100001 0", i.getComponent().getClassName() + " " + i.getStringExtra("id") + " " + i.getIntExtra("searchType", -1));
		idle();
		assertEquals(1, asked[0]);
	}
}
