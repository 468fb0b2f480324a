/*
 * Walks the main screen and its tabs the way a user does, against the stub server. It covers the
 * first-start guide, the drawer, the home pages, favourites, settings and answers that arrive
 * late. Each test gets an ActivityMain from main() and reads the effect of a click either from the
 * views or from the next activity started. The @Before listener keeps out equal to the app's
 * requests queued but not yet finished. quiet waits for that count to stay at zero, because the
 * lists send follow-up requests after each answer. login seeds both the member and the member's
 * favourite ids, and collected reads them back to check what the server now holds.
 */
package com.weldelix.legalassistant.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mobeta.android.dslv.DragSortListView;
import com.weldelix.legalassistant.AppTest;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.UIApplication;
import com.weldelix.legalassistant.modles.CaseType;
import com.weldelix.legalassistant.modles.FeaturesInfo;
import com.weldelix.legalassistant.util.Util_Configuration;
import com.weldelix.legalassistant.widget.CheckAlterDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.sql.SQLException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Data;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's jobs as a user meets them: the start with its guide, the drawer, the home,
 * favourites and settings tabs, and the rules they rest on.
 */
public class MainScreenTest extends AppTest {

	private final AtomicInteger out = new AtomicInteger();

	@Before
	public void countRequests() {
		// The listener sits on the app's own queue, so requests made by any screen are counted.
		UIApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
			if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
				out.incrementAndGet();
			} else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
				out.decrementAndGet();
			}
		});
	}

	/** Waits until no request has been out for a while, as the lists reload after each answer. */
	private void quiet() {
		int[] still = { 0 };
		// still grows by one on each poll that finds nothing out and drops to 0 otherwise. The
		// wait ends after six idle polls in a row, so a request sent in reply to an answer is not
		// missed.
		waitFor(() -> (still[0] = out.get() == 0 ? still[0] + 1 : 0) > 5);
	}

	/** Logs in member m1 as login does; favourites' ids as collects.m1 keeps them. */
	private static JsonObject login(int overLimit, String end, String lawIds, String bookIds) {
		// The values are spliced into JSON text, so end must contain no quote. As the
		// delay-calculator test shows, over_limit 1 is refused as a non-member, while 0 with a
		// future end date opens the calculator.
		JsonObject m = logIn("{member_id:'m1',name:'',nickname:'张律师',head_img:'',level:3,over_limit:" + overLimit + ",tc_end_format:'" + end + "'}");
		// lawIds and bookIds are JSON array text, for example "['292474']".
		Data.db().add("collects", JsonParser.parseString("{m1:{law_ids:" + lawIds + ",book_ids:" + bookIds + "}}"));
		return m;
	}

	private static JsonArray collected(String key) {
		return Data.db().getAsJsonObject("collects").getAsJsonObject("m1").getAsJsonArray(key);
	}

	/** The favourites sub-tab shown, once it lists rows rows. */
	private static ListView favourites(ActivityMain main, int rows) {
		// realtabcontent is nested: the favourites tab's content holds its own sub-tab content
		// under the same id, so the lookup runs twice.
		ListView list = (ListView) main.findViewById(R.id.realtabcontent).findViewById(R.id.realtabcontent)
				.findViewById(android.R.id.list);
		// Waiting for more than one child as well as the count makes sure the rows are laid out,
		// not only held by the adapter.
		waitFor(() -> list.getCount() == rows && list.getChildCount() > 1);
		return list;
	}

	/** The first two characters of each row's name. */
	private static String names(ListView list) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			// Takes two characters of each name, so a row order reads as one short string, for
			// example 诉讼中华中华 for the three laws.
			names.append(((CaseType) list.getItemAtPosition(i)).caseName.substring(0, 2));
		}
		return names.toString();
	}

	/** The favourites kept on the device. */
	private static long saved(ActivityMain main) {
		try {
			// Counts the favourites in the local database through the screen's DAO. An SQL error
			// fails the test.
			return main.getCaseTypeDao().countOf();
		} catch (SQLException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void firstStartShowsTheGuideWhoseLastPageGoesOnToTheMainScreen() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The screen is only created, not resumed, because the first launch finishes at once and
		// hands over to the guide.
		ActivityMain first = Robolectric.buildActivity(ActivityMain.class, launch).create().get();
		assertTrue(first.isFinishing());
		Intent toGuide = shadowOf(first).getNextStartedActivity();
		assertEquals(NavigationActivity.class.getName(), toGuide.getComponent().getClassName());
		NavigationActivity guide = Robolectric.buildActivity(NavigationActivity.class, toGuide).setup().visible().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.id_navigation_viewPager);
		// The view with the progress-bar id is what the last page shows as its way in; on the
		// first page it is hidden.
		assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.id_recommend_Advert_progressBar).getVisibility());
		pager.setCurrentItem(3, false);
		idle();
		View enter = null;
		// The pager keeps neighbouring pages as children too, so the enter view is found by being
		// visible, not by its index.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View b = pager.getChildAt(i).findViewById(R.id.id_recommend_Advert_progressBar);
			if (b.getVisibility() == View.VISIBLE) {
				enter = b;
			}
		}
		// A null here means no page showed the view, and the click fails the test.
		enter.performClick();
		assertEquals(ActivityMain.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());

		// A second launch after the guide goes straight to the main screen and starts nothing.
		ActivityMain again = Robolectric.buildActivity(ActivityMain.class, launch).setup().get();
		assertFalse(again.isFinishing());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void theMainScreenShowsTheCountsStoresTheRatesAndOffersTheUpdate() {
		ActivityMain main = main();
		// Runs two seconds of the main looper, so any posted work due within that time has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The counts equal the sizes of the server's law and book arrays.
		assertEquals(String.valueOf(Data.db().getAsJsonArray("laws").size()), text(main.findViewById(R.id.id_main_tv_laws_count)));
		assertEquals(String.valueOf(Data.db().getAsJsonArray("books").size()), text(main.findViewById(R.id.id_main_tv_judgment_count)));
		assertTrue(Util_Configuration.getInstance().getRates().startsWith("[{\"date\":\"2015-10-24\""));
		CheckAlterDialog update = (CheckAlterDialog) main.getSupportFragmentManager().findFragmentByTag("NOT_NEGATIVE_ALTER_DIALOG");
		assertNotNull(update);
		// OK on the update offer starts a viewer for the download link.
		update.getDialog().findViewById(R.id.button1).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("http://web.example/download/legalassistant-2.1.0.apk", open.getDataString());
	}

	@Test
	public void theDrawerSwitchesTabsAndOpensLoginOrProfileFeedbackRatingAndSharing() {
		ActivityMain main = main();
		// The back icon in the title bar opens the drawer, whose entries switch the tab and its
		// title.
		main.findViewById(R.id.id_layout_title_bar_iv_back).performClick();
		main.findViewById(R.id.id_main_favourite).performClick();
		assertEquals("个人收藏", text(main.findViewById(R.id.id_layout_title_bar_tv_title)));
		main.findViewById(R.id.id_main_setting).performClick();
		assertEquals("个人设置", text(main.findViewById(R.id.id_layout_title_bar_tv_title)));
		main.findViewById(R.id.id_main_home).performClick();
		assertEquals("首页", text(main.findViewById(R.id.id_layout_title_bar_tv_title)));
		assertEquals("登录", text(main.findViewById(R.id.id_main_login)));
		main.findViewById(R.id.id_main_login).performClick();
		// While logged out, both the login entry and feedback lead to the login screen; feedback
		// shows a toast first.
		assertEquals("LoginActivity/8", next(main));
		main.findViewById(R.id.id_main_comment).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals("LoginActivity/8", next(main));
		main.findViewById(R.id.id_main_Score).performClick();
		// Rating opens the store page for the app's package.
		assertEquals("android.intent.action.VIEW market://details?id=com.weldelix.legalassistant", next(main));
		main.findViewById(R.id.id_main_share).performClick();
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.app.example"));

		login(1, "", "[]", "[]");
		// Delivering RESULT_OK from login makes the drawer show the member's nickname.
		shadowOf(main).receiveResult(new Intent(main, LoginActivity.class), Activity.RESULT_OK, null);
		assertEquals("张律师", text(main.findViewById(R.id.id_main_login)));
		// Once logged in, the head image opens the profile and feedback opens its own screen.
		main.findViewById(R.id.imageView1).performClick();
		assertEquals("PersonalInformation/8", next(main));
		main.findViewById(R.id.id_main_comment).performClick();
		assertEquals("FeedbackActivity", next(main));
	}

	@Test
	public void theNoticeOpensItsPageAndStaysClosedOnceClosed() {
		ActivityMain main = main();
		ImageView notice = (ImageView) main.findViewById(R.id.ad_image_view);
		assertEquals(View.VISIBLE, main.findViewById(R.id.ad_view).getVisibility());
		// The notice image loads asynchronously, so the click waits for it.
		waitFor(() -> notice.getDrawable() != null);
		notice.performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(FeatureDetail.class.getName(), page.getComponent().getClassName());
		assertEquals("http://web.example/Public/html/count_fun.html", ((FeaturesInfo.FeatureItem) page.getSerializableExtra("FeatureItem")).content_link);
		// Closing hides the notice and records it as read on the server, so a new main screen
		// keeps it hidden.
		main.findViewById(R.id.btn_close).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.ad_view).getVisibility());
		waitFor(() -> Data.db().getAsJsonObject("introReads").toString().contains("n1"));
		assertEquals(View.GONE, main().findViewById(R.id.ad_view).getVisibility());
	}

	@Test
	public void theHomeShowsTheFavouritesPagesAndOpensTheCalculatorsAndTheSearch() {
		// Seeds two laws and one book as favourites. The home pager shows each kind on its own
		// page with a count.
		login(1, "", "['292474','100001']", "['200001']");
		ActivityMain main = main();
		ViewPager pager = (ViewPager) main.findViewById(R.id.id_main_home_viewPager);
		waitFor(() -> ((ListView) pager.getChildAt(0).findViewById(android.R.id.list)).getCount() == 2);
		assertEquals("共2条", text(main.findViewById(R.id.id_home_page_tv_count)));
		ListView laws = (ListView) pager.getChildAt(0).findViewById(android.R.id.list);
		assertEquals("诉讼费用交纳办法", text(laws.getChildAt(0)));
		laws.getChildAt(1).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("100001", open.getStringExtra("id"));
		// A law opened from the home list loads with the local load type.
		assertEquals(CaseDetail.CaseLoadType.CASE_LOAD_TYPE_LOCALE, open.getSerializableExtra("CaseLoadType"));
		pager.setCurrentItem(1, false);
		assertEquals("裁判文书", text(main.findViewById(R.id.id_home_page_tv_title)));
		assertEquals("共1条", text(main.findViewById(R.id.id_home_page_tv_count)));
		// Tapping the count jumps to the favourites tab.
		main.findViewById(R.id.id_home_page_tv_count).performClick();
		assertEquals("个人收藏", text(main.findViewById(R.id.id_layout_title_bar_tv_title)));

		main = main();
		int[] tiles = { R.id.id_layout_fragment_container7, R.id.id_layout_fragment_container8, R.id.id_layout_fragment_container9, R.id.id_main_ivBtn_search };
		StringBuilder opened = new StringBuilder();
		for (int id : tiles) {
			main.findViewById(id).performClick();
			opened.append(next(main)).append(' ');
		}
		// The three calculator tiles and the search button each start one screen, in that order.
		assertEquals("CalculateInterest CalculateCost CalculateDays AdvanceSearch ", opened.toString());
	}

	@Test
	public void turningThePhoneWithTheUpdateOfferOpenKeepsTheMainScreen() {
		ActivityMain main = main();
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("NOT_NEGATIVE_ALTER_DIALOG") != null);
		// Recreating the screen with the dialog fragment in place must not crash; nothing else is
		// checked.
		main.recreate();
		idle();
	}

	@Test
	public void answersThatComeAfterTheMainScreenWasLeftOrClosedAreSafe() {
		login(1, "", "['292474']", "[]");
		// Marks the guide as already seen for this version code, so setup does not redirect to it.
		Util_Configuration.getInstance().SaveIsFirst(false, app.getApplicationInfo().versionCode);
		for (boolean close : new boolean[] { false, true }) {
			// the stand-in answers nothing until the screen is left (home button) or closed
			synchronized (StubServer.class) {
				ActivityController<ActivityMain> screen = Robolectric.buildActivity(ActivityMain.class).setup();
				// These clicks all send requests that stay unanswered: the delay calculator, the
				// settings tab and the update check.
				screen.get().findViewById(R.id.id_layout_fragment_container11).performClick();
				screen.get().findViewById(R.id.id_main_setting).performClick();
				idle();
				screen.get().findViewById(R.id.id_layout_fragment_container3).performClick();
				// Saving state before stop matches what the home button does. A fragment commit
				// made after this point would throw, so the late answers must not make one.
				screen.pause().saveInstanceState(new Bundle()).stop();
				if (close) {
					screen.destroy();
				}
			}
			// Once the block ends, the held answers arrive. Waiting for the queue to empty lets
			// them reach the stopped or destroyed screen.
			quiet();
		}
	}

	@Test
	public void theDelayInterestCalculatorIsForMembersOnly() {
		ActivityMain main = main();
		View delay = main.findViewById(R.id.id_layout_fragment_container11);
		delay.performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals("LoginActivity/23", next(main));

		JsonObject m = login(1, "", "[]", "[]");
		delay.performClick();
		// The membership check goes to the server, so the wait lets its answer start the next
		// screen.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals("您还不是会员，请开通会员", ShadowToast.getTextOfLatestToast());
		assertEquals("MemberRenewals", next(main));

		// paying on the server only: its answer opens the calculator and is kept for the day
		m.addProperty("over_limit", 0);
		m.addProperty("tc_end_format", "2099-12-31");
		delay.performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals("CalculateDelayInterest", next(main));

		// the member stored on the device still does not pay, and the server is not asked again
		Data.db().getAsJsonArray("members").remove(0);
		delay.performClick();
		// The calculator opens at once, with no wait, because the earlier answer is reused.
		assertEquals("CalculateDelayInterest", next(main));
	}

	@Test
	public void theFavouritesTabAsksForLoginThenListsOpensDeletesAndReordersTheServersFavourites() {
		ActivityMain main = main();
		main.findViewById(R.id.id_main_favourite).performClick();
		idle();
		// While logged out, the favourites tab shows a login prompt instead of the lists.
		assertEquals(View.VISIBLE, main.findViewById(R.id.view_login).getVisibility());
		main.findViewById(R.id.btn_login).performClick();
		assertEquals("LoginActivity", next(main));

		login(1, "", "['292474','100001','100002']", "['200001','200002']");
		main = main();
		main.findViewById(R.id.id_main_favourite).performClick();
		idle();
		// The tab opens on the books, which have two rows. Row 1 is the second book, and it opens
		// with searchType 1.
		ListView list = favourites(main, 2);
		assertEquals("张某王某", names(list));
		list.getChildAt(1).findViewById(R.id.df1).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("200002", open.getStringExtra("id"));
		assertEquals(1, open.getIntExtra("searchType", -1));

		TabWidget tabs = (TabWidget) main.findViewById(R.id.id_shelter).findViewById(android.R.id.tabs);
		// Sub-tab 0 holds the three laws. quiet lets the reload that follows settle before the
		// names are read.
		tabs.getChildTabViewAt(0).performClick();
		idle();
		list = favourites(main, 3);
		quiet();
		assertEquals("诉讼中华中华", names(list));
		TextView edit = (TextView) main.findViewById(R.id.id_layout_title_bar_btn_done);
		// Edit mode renames the button, shows the drag handles and stops a row click from opening
		// anything.
		edit.performClick();
		idle();
		assertEquals("完成", text(edit));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.move).getVisibility());
		list.getChildAt(0).findViewById(R.id.df1).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());

		((DragSortListView) list).moveItem(0, 2);
		// Dragging the first law to the end is sent to the server, which then keeps the ids in the
		// new order.
		waitFor(() -> collected("law_ids").toString().equals("[\"100001\",\"100002\",\"292474\"]"));
		assertEquals("中华中华诉讼", names(list));

		list.getChildAt(1).findViewById(R.id.id_oldRecord_delete).performClick();
		idle();
		// The confirmation lives in the child manager of the favourites fragment's child page and
		// is found by tag at each level.
		Fragment page = main.getSupportFragmentManager().findFragmentByTag("MAIN_FAVORITE_CASE_FRAGMENT_TAG")
				.getChildFragmentManager().findFragmentByTag("COST_ACCEPTANCE_FEE_TAG");
		CheckAlterDialog confirm = (CheckAlterDialog) page.getChildFragmentManager().findFragmentByTag("NOT_NEGATIVE_ALTER_DIALOG");
		confirm.getDialog().findViewById(R.id.button1).performClick();
		// Deleting the middle law leaves two rows, and the server's list drops that id while
		// keeping the dragged order.
		favourites(main, 2);
		assertEquals("[\"100001\",\"292474\"]", collected("law_ids").toString());
		// the reload after the delete keeps the order dragged
		assertEquals("中华诉讼", names(list));
	}

	@Test
	public void theSettingsTabShowsTheAccountAndItsDotsOpensEachScreenChecksForUpdatesAndLogsOut() {
		// Logs in a member with over_limit 0, an end date and one favourite law.
		login(0, "2099-12-31", "['292474']", "[]");
		// With a replied feedback seeded, the wait below sees fbStatus become "0" before the tab
		// opens. The feedback dot then shows and the correction dot does not.
		Data.db().add("feedbacks", JsonParser.parseString("[{id:'1',member_id:'m1',content:'反馈',status:1,reply_content:'已处理'}]"));
		ActivityMain main = main();
		waitFor(() -> "0".equals(((UIApplication) app).fbStatus));
		main.findViewById(R.id.id_main_setting).performClick();
		idle();
		assertEquals("张律师", text(main.findViewById(R.id.id_setting_tv_account)));
		// The end date is shown in year-month-day characters, and the member is offered renewal
		// under the level-3 badge.
		assertEquals("2099年12月31日到期", text(main.findViewById(R.id.id_setting_tv_expired)));
		assertEquals("续费会员", text(main.findViewById(R.id.id_tv_default01)));
		assertEquals(R.drawable.ic_vip3, shadowOf(((ImageView) main.findViewById(R.id.id_setting_iv_vip)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, main.findViewById(R.id.id_fb_point).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.id_error_point).getVisibility());

		int[] rows = { R.id.id_layout_fragment_container1, R.id.id_layout_fragment_container2, R.id.id_layout_fragment_container4,
				R.id.id_layout_fragment_container5, R.id.id_layout_fragment_container6, R.id.id_layout_fragment_container7,
				R.id.id_layout_fragment_container8, R.id.id_layout_fragment_readhabit };
		StringBuilder opened = new StringBuilder();
		// Each row starts one screen, and both history rows open FeedbackList.
		for (int id : rows) {
			main.findViewById(id).performClick();
			opened.append(next(main)).append(' ');
		}
		assertEquals("PersonalInformation/8 CleanCacheActivity FeedbackList FeedbackList AboutUs FeaturesList MemberRenewals ReadHabitAt ", opened.toString());
		// Going through the rows clears the feedback dot.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.id_fb_point).getVisibility());

		main.findViewById(R.id.id_layout_fragment_container3).performClick();
		Fragment settings = main.getSupportFragmentManager().findFragmentByTag("MAIN_ABOUT_US_FRAGMENT_TAG");
		// The update check adds UpdateFragment to the settings fragment's child manager once the
		// answer is in.
		waitFor(() -> settings.getChildFragmentManager().findFragmentByTag("UpdateFragment") != null);
		tap(settings.getChildFragmentManager().findFragmentByTag("UpdateFragment").getView().findViewById(R.id.id_update_btn_ok));
		assertEquals("android.intent.action.VIEW http://web.example/download/legalassistant-2.1.0.apk", next(main));

		// Waits until the favourite is stored locally, so logout has something to clear.
		waitFor(() -> saved(main) == 1);
		main.findViewById(R.id.id_setting_btn_logout).performClick();
		idle();
		CheckAlterDialog confirm = (CheckAlterDialog) settings.getChildFragmentManager().findFragmentByTag("DEFAULT_ALTER_DIALOG");
		confirm.getDialog().findViewById(R.id.button1).performClick();
		idle();
		assertFalse(Util_Configuration.getInstance().isLogin());
		assertEquals("未登录", text(main.findViewById(R.id.id_setting_btn_logout)));
		assertEquals("开通会员", text(main.findViewById(R.id.id_tv_default01)));
		assertEquals("登录", text(main.findViewById(R.id.id_main_login)));
		// Logging out empties the local favourites and resets the labels.
		waitFor(() -> saved(main) == 0);
	}

	@Test
	public void withoutTheCountsTheHomeShowsThoseLastStored() {
		// Stores earlier counts for the screen to show when no new counts arrive.
		Util_Configuration.getInstance().SaveLawCount(7, 8);
		Data.db().addProperty("notice", "");
		// the stand-in fails on the notice it can't read
		ActivityMain main = main();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The stored counts stay, because the failed answer overwrites nothing.
		assertEquals("7", text(main.findViewById(R.id.id_main_tv_laws_count)));
		assertEquals("8", text(main.findViewById(R.id.id_main_tv_judgment_count)));
	}
}
