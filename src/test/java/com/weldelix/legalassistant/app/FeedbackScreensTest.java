package com.weldelix.legalassistant.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weldelix.legalassistant.AppTest;
import com.weldelix.legalassistant.ConstsAble;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.modles.CheckUpdate;
import com.weldelix.legalassistant.modles.FeaturesInfo;
import com.weldelix.legalassistant.util.ACache;
import com.weldelix.legalassistant.util.Constant;
import com.weldelix.legalassistant.util.Util_Configuration;
import com.weldelix.legalassistant.widget.UpdateFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.Data;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackScreensTest extends AppTest {

	/** Logs in member m1 as login does. */
	private void login() {
		JsonObject member = JsonParser.parseString("{member_id:'m1',nickname:'张律师',over_limit:1,tc_end_format:''}").getAsJsonObject();
		Data.db().getAsJsonArray("members").add(member);
		Util_Configuration.getInstance().SaveMemberId("m1", member.toString());
	}

	private static void add(String list, String json) {
		if (!Data.db().has(list)) {
			Data.db().add(list, new JsonArray());
		}
		Data.db().getAsJsonArray(list).add(JsonParser.parseString(json));
	}

	private static ListView listOf(FragmentActivity a) {
		PullToRefreshListFragment f = (PullToRefreshListFragment) a.getSupportFragmentManager().findFragmentById(R.id.id_feedback_list_container);
		return f.getPullToRefreshListView().getRefreshableView();
	}

	private static BaseAdapter rows(ListView lv) {
		return (BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static View row(ListView lv, int i) {
		return rows(lv).getView(i, null, lv);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static FragmentActivity openList(int viewType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackList.class).putExtra("viewType", viewType);
		return Robolectric.buildActivity(FeedbackList.class, intent).setup().get();
	}

	/** A finger drags the list down from its top and lets go. */
	private static void pull(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 1000; y += 30) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, 1000, 0));
	}

	@Test
	public void sendFeedback() {
		login();
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) a.findViewById(R.id.id_feedback_et_content)).setText("  希望增加行政法规的筛选 ");
		a.findViewById(R.id.id_btn_submit).performClick();
		waitFor(a::isFinishing);
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		JsonObject sent = Data.db().getAsJsonArray("feedbacks").get(0).getAsJsonObject();
		assertEquals("m1", sent.get("member_id").getAsString());
		assertEquals("希望增加行政法规的筛选", sent.get("content").getAsString());
	}

	@Test
	public void emptyFeedbackIsRefusedBeforeSending() {
		login();
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		EditText et = (EditText) a.findViewById(R.id.id_feedback_et_content);
		et.setText("   ");
		a.findViewById(R.id.id_btn_submit).performClick();
		assertEquals("请输入反馈内容", String.valueOf(et.getError()));
		assertFalse(a.isFinishing());
		assertEquals(0, Data.db().has("feedbacks") ? Data.db().getAsJsonArray("feedbacks").size() : 0);
	}

	@Test
	public void myFeedbackWithRepliesAndPullToReload() {
		login();
		add("feedbacks", "{id:'1',member_id:'m1',content:'检索太慢',submit_time:'2015-07-01 10:00',status:1,reply_content:'已优化',reply_time:'2015-07-02 09:00'}");
		add("feedbacks", "{id:'2',member_id:'m1',content:'字体太小',submit_time:'2015-07-03 10:00',status:0}");
		add("feedbacks", "{id:'3',member_id:'m2',content:'别人的反馈',submit_time:'2015-07-03 11:00',status:0}");
		FragmentActivity a = openList(0);
		assertEquals("我的反馈", ((TextView) a.findViewById(R.id.id_layout_title_bar_tv_title)).getText().toString());
		ListView lv = listOf(a);
		waitFor(() -> rows(lv).getCount() == 2);
		View waiting = row(lv, 0), replied = row(lv, 1);
		assertEquals("字体太小", text(waiting, R.id.id_tv_name));
		assertEquals("未回复", text(waiting, R.id.id_tv_date));
		assertEquals(View.GONE, waiting.findViewById(R.id.id_layout_feedback).getVisibility());
		assertEquals("检索太慢", text(replied, R.id.id_tv_name));
		assertEquals("已回复", text(replied, R.id.tv_status_));
		assertEquals("已优化", text(replied, R.id.id_tv_feedback_content));
		assertEquals("2015-07-02 09:00", text(replied, R.id.id_tv_admin_date));
		assertEquals(View.VISIBLE, replied.findViewById(R.id.id_layout_feedback).getVisibility());

		add("feedbacks", "{id:'4',member_id:'m1',content:'新的反馈',submit_time:'2015-07-04 10:00',status:0}");
		PullToRefreshListView ptr = (PullToRefreshListView) lv.getParent().getParent();
		pull(ptr);
		waitFor(() -> rows(lv).getCount() == 3);
		assertEquals("新的反馈", text(row(lv, 0), R.id.id_tv_name));

		// without a network a pull is refused and the list stays
		waitFor(() -> !ptr.isRefreshing());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pull(ptr);
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertEquals(3, rows(lv).getCount());
	}

	@Test
	public void myCorrectionReportsWithReplies() {
		login();
		add("errors", "{member_id:'m1',type:1,description:'第三条引用有误',error_type:'内容错误',article_id:'100001',article_title:'中华人民共和国民法通则',submit_time:'2015-07-01 10:00',status:1,reply_content:'已更正',reply_time:'2015-07-02 09:00'}");
		add("errors", "{member_id:'m1',type:2,description:'案号错误',error_type:'标题错误',article_id:'200001',article_title:'张某与李某民间借贷纠纷',submit_time:'2015-07-03 10:00',status:0}");
		FragmentActivity a = openList(1);
		assertEquals("我的纠错", ((TextView) a.findViewById(R.id.id_layout_title_bar_tv_title)).getText().toString());
		ListView lv = listOf(a);
		waitFor(() -> rows(lv).getCount() == 2);
		View waiting = row(lv, 0), replied = row(lv, 1);
		assertEquals("裁判文书:", text(waiting, R.id.id_tv_type));
		assertEquals("[标题错误]案号错误", text(waiting, R.id.id_tv_description));
		assertEquals("未回复", text(waiting, R.id.id_tv_status));
		assertEquals(View.GONE, waiting.findViewById(R.id.id_tv_admin).getVisibility());
		assertEquals("法律法规:", text(replied, R.id.id_tv_type));
		assertEquals("中华人民共和国民法通则", text(replied, R.id.id_tv_article_title));
		assertEquals("已回复", text(replied, R.id.id_tv_status));
		assertEquals("已更正", text(replied, R.id.id_tv_admin));
		assertEquals("2015-07-02 09:00", text(replied, R.id.id_admin_date));
	}

	@Test
	public void aListTheServerRefusesShowsTheEmptyText() {
		// no one logged in: the server refuses the list
		FragmentActivity a = openList(1);
		ListView lv = listOf(a);
		waitFor(() -> lv.getEmptyView() != null && lv.getEmptyView().getVisibility() == View.VISIBLE);
		assertEquals("暂没有纠错记录", ((TextView) lv.getEmptyView()).getText().toString());
	}

	@Test
	public void featureIntroOpensAndShowsReadAfterwards() {
		Data.db().getAsJsonArray("intros").get(2).getAsJsonObject().addProperty("content_link", "");
		FeaturesList a = Robolectric.buildActivity(FeaturesList.class).setup().get();
		ListView lv = (ListView) a.findViewById(android.R.id.list);
		waitFor(() -> lv.getAdapter().getCount() == 3);
		assertNotNull(((TextView) lv.getAdapter().getView(0, null, lv)).getCompoundDrawables()[2]);
		lv.getAdapter().getView(0, null, lv).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(FeatureDetail.class.getName(), started.getComponent().getClassName());
		FeaturesInfo.FeatureItem item = (FeaturesInfo.FeatureItem) started.getSerializableExtra("FeatureItem");
		assertEquals("http://web.example/Public/html/intro_search.html", item.content_link);
		waitFor(() -> Data.db().getAsJsonObject("introReads").toString().contains("\"f1\""));
		shadowOf(a).receiveResult(started, Activity.RESULT_CANCELED, null);
		waitFor(() -> ((TextView) lv.getAdapter().getView(0, null, lv)).getCompoundDrawables()[2] == null);
		assertNotNull(((TextView) lv.getAdapter().getView(1, null, lv)).getCompoundDrawables()[2]);

		// one with no page opens nothing and stays new
		lv.getAdapter().getView(2, null, lv).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void aboutShowsTheNameAndVersion() {
		AboutUs a = Robolectric.buildActivity(AboutUs.class).setup().get();
		assertEquals("关于我们", ((TextView) a.findViewById(R.id.id_layout_title_bar_tv_title)).getText().toString());
		assertEquals("法律助手", ((TextView) a.findViewById(R.id.id_about_tv_name)).getText().toString());
		assertEquals("版本 2.0.0", ((TextView) a.findViewById(R.id.id_about_tv_version)).getText().toString());
	}

	@Test
	public void cleanCacheEmptiesTheCacheAndTheTempImages() throws Exception {
		ACache.get(app).put("new_tag", "yes");
		File img = new File(ConstsAble.LOCAL_TEMPIMG_DIR, "20150701120000.jpg");
		assertTrue(img.createNewFile());
		CleanCacheActivity a = Robolectric.buildActivity(CleanCacheActivity.class).setup().get();
		a.findViewById(R.id.id_btn_submit).performClick();
		assertNull(ACache.get(app).getAsString("new_tag"));
		assertFalse(img.exists());
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void readingHabitSwitchesOnAndOff() {
		CheckBox cb = (CheckBox) Robolectric.buildActivity(ReadHabitAt.class).setup().get().findViewById(R.id.id_read_habit_cb);
		assertFalse(cb.isChecked());
		cb.performClick();
		assertNotNull(ACache.get(app).getAsString(Constant.CACHE_READ_HABIT_SIGN));
		CheckBox again = (CheckBox) Robolectric.buildActivity(ReadHabitAt.class).setup().get().findViewById(R.id.id_read_habit_cb);
		assertTrue(again.isChecked());
		again.performClick();
		assertNull(ACache.get(app).getAsString(Constant.CACHE_READ_HABIT_SIGN));
	}

	@Test
	public void updateDialogOpensTheDownloadAddress() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		CheckUpdate update = new Gson().fromJson("{code:200,data:" + Data.db().get("version") + "}", CheckUpdate.class);
		UpdateFragment.newInstance().show(host.getSupportFragmentManager(), update, false);
		shadowOf(Looper.getMainLooper()).idle();
		UpdateFragment f = (UpdateFragment) host.getSupportFragmentManager().findFragmentByTag("UpdateFragment");
		assertEquals("发现新版本 2.1.0", text(f.getView(), R.id.id_update_tv_title));
		assertTrue(text(f.getView(), R.id.id_update_tv_description).startsWith("2.1.0 版新增"));
		f.getView().findViewById(R.id.id_update_btn_ok).performClick();
		Intent view = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://web.example/download/legalassistant-2.1.0.apk", view.getDataString());
	}
}
