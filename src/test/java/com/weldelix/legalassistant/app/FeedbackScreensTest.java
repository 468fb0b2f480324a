/*
 * Checks the feedback, correction-report, feature-intro, about, cache and reading-habit screens
 * against the stub server's in-memory data. Tests seed Data.db() with JSON records through add,
 * log a member in, open the screen with Robolectric and wait for the asynchronous answers before
 * reading the rows. listOf and rows dig the plain ListView out of the pull-to-refresh fragment and
 * count only its data rows. The two history lists are one FeedbackList activity, told apart by its
 * viewType extra.
 */
package com.weldelix.legalassistant.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weldelix.legalassistant.AppTest;
import com.weldelix.legalassistant.ConstsAble;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.modles.FeaturesInfo;
import com.weldelix.legalassistant.util.ACache;
import com.weldelix.legalassistant.util.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.Data;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackScreensTest extends AppTest {

	/**
	 * This is the logged-in member's record. Seeded rows use the id m1 to mark which records
	 * belong to this member.
	 */
	private static final String M1 = "{member_id:'m1',nickname:'张律师',over_limit:1,tc_end_format:''}";

	/**
	 * Creates the named array on first use, then appends the record. JsonParser reads the
	 * single-quoted text with unquoted keys leniently.
	 */
	private static void add(String list, String json) {
		if (!Data.db().has(list)) {
			Data.db().add(list, new JsonArray());
		}
		Data.db().getAsJsonArray(list).add(JsonParser.parseString(json));
	}

	private static ListView listOf(FragmentActivity a) {
		PullToRefreshListFragment f = (PullToRefreshListFragment) a.getSupportFragmentManager().findFragmentById(R.id.id_feedback_list_container);
		// The fragment wraps a PullToRefreshListView, whose refreshable view is the ListView that
		// holds the rows.
		return f.getPullToRefreshListView().getRefreshableView();
	}

	/** The rows the list shows, less its header and footer. */
	private static int rows(ListView lv) {
		// The list may carry header and footer views, so getCount alone would count too many.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static FragmentActivity openList(int viewType) {
		// viewType picks the list: 0 for the member's feedback and 1 for correction reports, as
		// the titles checked below show.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackList.class).putExtra("viewType", viewType);
		return Robolectric.buildActivity(FeedbackList.class, intent).setup().get();
	}

	@Test
	public void sendFeedback() {
		logIn(M1);
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// The padded text is stored trimmed, as the later check on content shows.
		type(a, R.id.id_feedback_et_content, "  希望增加行政法规的筛选 ");
		a.findViewById(R.id.id_btn_submit).performClick();
		waitFor(a::isFinishing);
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		JsonObject sent = Data.db().getAsJsonArray("feedbacks").get(0).getAsJsonObject();
		assertEquals("m1", sent.get("member_id").getAsString());
		assertEquals("希望增加行政法规的筛选", sent.get("content").getAsString());
	}

	@Test
	public void emptyFeedbackIsRefusedBeforeSending() {
		logIn(M1);
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		EditText et = (EditText) a.findViewById(R.id.id_feedback_et_content);
		// Whitespace alone counts as empty: the field shows an error, the screen stays open and
		// nothing reaches the server.
		et.setText("   ");
		a.findViewById(R.id.id_btn_submit).performClick();
		assertEquals("请输入反馈内容", String.valueOf(et.getError()));
		assertFalse(a.isFinishing());
		assertEquals(0, Data.db().has("feedbacks") ? Data.db().getAsJsonArray("feedbacks").size() : 0);
	}

	@Test
	public void myFeedbackWithRepliesAndPullToReload() {
		logIn(M1);
		add("feedbacks", "{id:'1',member_id:'m1',content:'检索太慢',submit_time:'2015-07-01 10:00',status:1,reply_content:'已优化',reply_time:'2015-07-02 09:00'}");
		add("feedbacks", "{id:'2',member_id:'m1',content:'字体太小',submit_time:'2015-07-03 10:00',status:0}");
		// This record belongs to another member, so the list leaves it out and shows only two
		// rows.
		add("feedbacks", "{id:'3',member_id:'m2',content:'别人的反馈',submit_time:'2015-07-03 11:00',status:0}");
		FragmentActivity a = openList(0);
		assertEquals("我的反馈", text(a.findViewById(R.id.id_layout_title_bar_tv_title)));
		ListView lv = listOf(a);
		waitFor(() -> rows(lv) == 2);
		// Rows come latest submission first, so the unanswered record is row 0.
		View waiting = row(lv, 0), replied = row(lv, 1);
		assertEquals("字体太小", text(waiting.findViewById(R.id.id_tv_name)));
		assertEquals("未回复", text(waiting.findViewById(R.id.id_tv_date)));
		// An unanswered row hides its reply block. An answered row shows the reply text and its
		// time.
		assertEquals(View.GONE, waiting.findViewById(R.id.id_layout_feedback).getVisibility());
		assertEquals("检索太慢", text(replied.findViewById(R.id.id_tv_name)));
		assertEquals("已回复", text(replied.findViewById(R.id.tv_status_)));
		assertEquals("已优化", text(replied.findViewById(R.id.id_tv_feedback_content)));
		assertEquals("2015-07-02 09:00", text(replied.findViewById(R.id.id_tv_admin_date)));
		assertEquals(View.VISIBLE, replied.findViewById(R.id.id_layout_feedback).getVisibility());

		add("feedbacks", "{id:'4',member_id:'m1',content:'新的反馈',submit_time:'2015-07-04 10:00',status:0}");
		// Pulling down reloads the list, and the newest record appears on top.
		pull(lv, false);
		waitFor(() -> rows(lv) == 3);
		assertEquals("新的反馈", text(row(lv, 0).findViewById(R.id.id_tv_name)));

		// without a network a pull is refused and the list stays
		waitFor(() -> !((PullToRefreshListView) lv.getParent().getParent()).isRefreshing());
		// Robolectric's ConnectivityManager shadow reports no active network from here on.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pull(lv, false);
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertEquals(3, rows(lv));
	}

	@Test
	public void myCorrectionReportsWithReplies() {
		logIn(M1);
		add("errors", "{member_id:'m1',type:1,description:'第三条引用有误',error_type:'内容错误',article_id:'100001',article_title:'中华人民共和国民法通则',submit_time:'2015-07-01 10:00',status:1,reply_content:'已更正',reply_time:'2015-07-02 09:00'}");
		add("errors", "{member_id:'m1',type:2,description:'案号错误',error_type:'标题错误',article_id:'200001',article_title:'张某与李某民间借贷纠纷',submit_time:'2015-07-03 10:00',status:0}");
		FragmentActivity a = openList(1);
		assertEquals("我的纠错", text(a.findViewById(R.id.id_layout_title_bar_tv_title)));
		ListView lv = listOf(a);
		waitFor(() -> rows(lv) == 2);
		View waiting = row(lv, 0), replied = row(lv, 1);
		// Type 2 reads as a judgment and type 1 as a law. The description is prefixed with its
		// error type in brackets.
		assertEquals("裁判文书:", text(waiting.findViewById(R.id.id_tv_type)));
		assertEquals("[标题错误]案号错误", text(waiting.findViewById(R.id.id_tv_description)));
		assertEquals("未回复", text(waiting.findViewById(R.id.id_tv_status)));
		assertEquals(View.GONE, waiting.findViewById(R.id.id_tv_admin).getVisibility());
		assertEquals("法律法规:", text(replied.findViewById(R.id.id_tv_type)));
		assertEquals("中华人民共和国民法通则", text(replied.findViewById(R.id.id_tv_article_title)));
		assertEquals("已回复", text(replied.findViewById(R.id.id_tv_status)));
		assertEquals("已更正", text(replied.findViewById(R.id.id_tv_admin)));
		assertEquals("2015-07-02 09:00", text(replied.findViewById(R.id.id_admin_date)));
	}

	@Test
	public void bothHistoriesLoadTheNextPageOnAPullUp() {
		logIn(M1);
		String[] lists = { "feedbacks", "errors" };
		for (int type = 0; type < 2; type++) {
			for (int i = 1; i <= 21; i++) {
				// Each record carries both content and description, so the same shape serves
				// either list.
				add(lists[type], "{member_id:'m1',content:'反馈" + i + "',description:'纠错" + i + "',status:0}");
			}
			ListView lv = listOf(openList(type));
			// The first page holds 20 rows, which leaves the 21st for the next page.
			waitFor(() -> rows(lv) == 20);
			// scrolled down to the last row, the user pulls up
			lv.setSelection(rows(lv));
			idle();
			pull(lv, true);
			// Pulling up fetches the next page and appends the one remaining record.
			waitFor(() -> rows(lv) == 21);
		}
	}

	@Test
	public void aHistoryClosedBeforeItsAnswerComesIsLeftAlone() {
		logIn(M1);
		// the stand-in answers neither list until both screens are closed
		answerAfter(() -> {
			for (int type = 0; type < 2; type++) {
				// Each list goes through setup, pause, stop and destroy in turn. The test passes
				// if the answers that arrive afterwards cause no crash.
				Robolectric.buildActivity(FeedbackList.class, new Intent(app, FeedbackList.class).putExtra("viewType", type)).setup().pause().stop().destroy();
			}
		});
	}

	@Test
	public void aListTheServerRefusesShowsTheEmptyText() {
		// no one logged in: the server refuses the list
		FragmentActivity a = openList(1);
		ListView lv = listOf(a);
		// The empty view may be set only after the failed answer, so the wait checks that it
		// exists before reading its visibility.
		waitFor(() -> lv.getEmptyView() != null && lv.getEmptyView().getVisibility() == View.VISIBLE);
		assertEquals("暂没有纠错记录", text(lv.getEmptyView()));
	}

	@Test
	public void featureIntroOpensAndShowsReadAfterwards() {
		// Clears the third intro's page link, which the last check relies on.
		Data.db().getAsJsonArray("intros").get(2).getAsJsonObject().addProperty("content_link", "");
		FeaturesList a = Robolectric.buildActivity(FeaturesList.class).setup().get();
		ListView lv = (ListView) a.findViewById(android.R.id.list);
		waitFor(() -> lv.getAdapter().getCount() == 3);
		// The right-hand compound drawable, at index 2, marks an intro that has not been read.
		assertNotNull(((TextView) row(lv, 0)).getCompoundDrawables()[2]);
		row(lv, 0).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(FeatureDetail.class.getName(), started.getComponent().getClassName());
		FeaturesInfo.FeatureItem item = (FeaturesInfo.FeatureItem) started.getSerializableExtra("FeatureItem");
		assertEquals("http://web.example/Public/html/intro_search.html", item.content_link);
		// Opening an intro records the read on the server under its id.
		waitFor(() -> Data.db().getAsJsonObject("introReads").toString().contains("\"f1\""));
		shadowOf(a).receiveResult(started, Activity.RESULT_CANCELED, null);
		// Returning from the detail clears the mark on the opened row only; row 1 keeps its mark.
		waitFor(() -> ((TextView) row(lv, 0)).getCompoundDrawables()[2] == null);
		assertNotNull(((TextView) row(lv, 1)).getCompoundDrawables()[2]);

		// one with no page opens nothing and stays new
		row(lv, 2).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void aboutShowsTheNameAndVersion() {
		AboutUs a = Robolectric.buildActivity(AboutUs.class).setup().get();
		assertEquals("关于我们", text(a.findViewById(R.id.id_layout_title_bar_tv_title)));
		assertEquals("法律助手", text(a.findViewById(R.id.id_about_tv_name)));
		assertEquals("版本 2.0.0", text(a.findViewById(R.id.id_about_tv_version)));
	}

	@Test
	public void cleanCacheEmptiesTheCacheAndTheTempImages() throws Exception {
		// Seeds one cache entry and one empty temp image, so both parts of the clean can be
		// checked.
		ACache.get(app).put("new_tag", "yes");
		File img = new File(ConstsAble.LOCAL_TEMPIMG_DIR, "20150701120000.jpg");
		new FileOutputStream(img).close();
		CleanCacheActivity a = Robolectric.buildActivity(CleanCacheActivity.class).setup().get();
		a.findViewById(R.id.id_btn_submit).performClick();
		assertNull(ACache.get(app).getAsString("new_tag"));
		assertFalse(img.exists());
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void readingHabitSwitchesOnAndOff() {
		CheckBox cb = (CheckBox) Robolectric.buildActivity(ReadHabitAt.class).setup().get().findViewById(R.id.id_read_habit_cb);
		// The box starts unchecked when the cache holds no sign. Checking it writes the sign, a
		// new screen reads the sign back as checked, and unchecking deletes it.
		assertFalse(cb.isChecked());
		cb.performClick();
		assertNotNull(ACache.get(app).getAsString(Constant.CACHE_READ_HABIT_SIGN));
		CheckBox again = (CheckBox) Robolectric.buildActivity(ReadHabitAt.class).setup().get().findViewById(R.id.id_read_habit_cb);
		assertTrue(again.isChecked());
		again.performClick();
		assertNull(ACache.get(app).getAsString(Constant.CACHE_READ_HABIT_SIGN));
	}
}
