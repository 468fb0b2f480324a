/*
 * Each test starts from a known state: freshDevice restores the server data and clears the app's
 * static singletons, and the subclasses then drive real screens through the static helpers that
 * follow. Every helper assumes the view, dialog or fragment it names is already showing, and casts
 * it to a concrete type, so a wrong screen fails with a ClassCastException or NullPointerException
 * rather than an assertion. Steps that need the network rely on waitFor, which keeps the main
 * looper running while background threads answer. answerAfter adds Volley's request events on top
 * of that, so a test can tell when every request it caused has been handled.
 */
package com.weldelix.legalassistant;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshPinnedHeaderListFragment;
import com.lantenia.libs.AppManager;
import com.lantenia.libs.util.Util_Base_Configuration;
import com.lantenia.libs.util.Util_DeviceToken;
import com.lantenia.libs.util.Util_G;
import com.weldelix.legalassistant.app.ActivityMain;
import com.weldelix.legalassistant.app.SearchResult;
import com.weldelix.legalassistant.util.Util_Configuration;
import com.weldelix.legalassistant.widget.ShowPickDialog;

import net.simonvt.datepicker.DatePickerDialog;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.Data;
import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts on a fresh device: the stand-in server up with its seed data, no one logged in,
 * and the install-time permissions granted as the manifest asks. The tab hosts are Android's own.
 * Below it, the steps of a user that several test classes take.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppTest.RealTabHost.class, AppTest.RealTabSpec.class })
public abstract class AppTest {

	/** Robolectric's own TabHost shadow keeps the tabs out of the TabWidget: these let the real one run. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// An empty shadow: because it replaces no methods, the real TabSpec code runs. It works
	// together with RealTabHost.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// Set anew before every test; subclasses use it for string resources, system services and
	// shadow checks on broadcasts and permissions.
	protected Application app;

	@Before
	public void freshDevice() throws Exception {
		// The server is started before its data is reset, so each test sees the seed data even if
		// an earlier test added members or codes.
		StubServer.start();
		Data.reset();
		// Nulling these static fields drops whatever an earlier test left in them, such as a
		// stored member, so each test's settings begin empty.
		clear(Util_Base_Configuration.class, "instance");
		clear(Util_Configuration.class, "instance");
		clear(Util_DeviceToken.class, "util_DeviceToken");
		clear(AppManager.class, "instance");
		// the double-tap guard's clock restarts with each test
		Field lastClick = Util_G.class.getDeclaredField("lastClickTime");
		// The field is static, so setLong takes null as its receiver.
		lastClick.setAccessible(true);
		lastClick.setLong(null, 0);
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS);
	}

	// Sets a static field to null by reflection; a renamed field throws NoSuchFieldException,
	// which fails every test at once.
	private static void clear(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main thread until done holds, as the app would while a request is out (about 30 s at most). */
	public static void waitFor(BooleanSupplier done) {
		// The loop gives up after 1000 rounds of a 30 ms sleep, about 30 s plus the time spent
		// idling. The real sleep lets network threads move on, and idle runs what they posted
		// back. The condition is checked only after an idle, so the looper always runs at least
		// once.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** Runs leave while the stand-in holds its answers; then lets them come, and waits till each request asked for is handled. */
	public static void answerAfter(Runnable leave) {
		// Single-element arrays let the listener lambda change counts that are declared outside
		// it.
		int[] asked = { 0 }, finished = { 0 };
		RequestQueue.RequestEventListener count = (request, event) -> {
			asked[0] += event == RequestQueue.RequestEvent.REQUEST_QUEUED ? 1 : 0;
			finished[0] += event == RequestQueue.RequestEvent.REQUEST_FINISHED ? 1 : 0;
		};
		UIApplication.getInstance().getRequestQueue().addRequestEventListener(count);
		// Every request queued inside leave is counted as asked before the server can answer any
		// of them, so finished cannot catch up with asked too early.
		synchronized (StubServer.class) {
			leave.run();
		}
		// finished > 0 stops the wait from ending at once when 0 == 0; if leave queues no request
		// at all, this times out.
		waitFor(() -> finished[0] > 0 && finished[0] == asked[0]);
		UIApplication.getInstance().getRequestQueue().removeRequestEventListener(count);
	}

	/** A moment of the user's: the main thread runs what falls due within a second. */
	public static void idle() {
		// Only the scheduler's clock moves forward by one second, running the delayed tasks that
		// fall due; no real time passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Logs the member (JSON) in as login does: on the stand-in server, and stored on the device. The server's copy. */
	public static JsonObject logIn(String member) {
		// member must be a JSON object with a member_id; anything else throws before the server
		// data changes.
		JsonObject m = JsonParser.parseString(member).getAsJsonObject();
		Data.db().getAsJsonArray("members").add(m);
		Util_Configuration.getInstance().SaveMemberId(m.get("member_id").getAsString(), m.toString());
		// The object returned is the very one in the server's members array, so later changes to
		// it change what the server answers.
		return m;
	}

	public static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void tap(View view) {
		// Idling after the click runs whatever the click posted, such as a fragment transaction or
		// a delayed handler.
		view.performClick();
		idle();
	}

	/** The class of the next screen the activity started (with the request code if it waits for a result), or the action and address. */
	public static String next(Activity a) {
		// The request code is read with peek because getNextStartedActivity consumes the next
		// started intent. A plain startActivity records request code -1, which the check below
		// leaves out.
		ShadowActivity.IntentForResult r = shadowOf(a).peekNextStartedActivityForResult();
		Intent i = shadowOf(a).getNextStartedActivity();
		// The short class name loses its package, so ".app.PersonalInformation" becomes
		// "PersonalInformation". An intent without a component gives its action and data string
		// instead.
		String name = i.getComponent() != null ? i.getComponent().getShortClassName().replaceAll(".*\\.", "") : i.getAction() + " " + i.getDataString();
		// Masking keeps the low 16 bits, where a support-library fragment keeps its own request
		// code; a code of 8 reads "PersonalInformation/8".
		return r != null && r.requestCode >= 0 ? name + "/" + (r.requestCode & 0xffff) : name;
	}

	/** The view the list shows for its item at position (counted after its header views). */
	public static View row(ListView list, int position) {
		// A null convertView makes the adapter build a new row. Adding the header count makes
		// position 0 the first data item.
		return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
	}

	/** Scrolls the list to its top (or its end) and drags its pull-to-refresh frame down (or up) far enough to refresh. */
	public static void pull(ListView list, boolean up) {
		// The list jumps to its last item for an upward pull and to its first item otherwise; idle
		// lets that selection lay out before the drag.
		list.setSelection(up ? list.getCount() - 1 : 0);
		idle();
		// The pull-to-refresh frame is taken to be the list's grandparent, so this depends on the
		// layout nesting.
		View v = (View) list.getParent().getParent();
		long t = SystemClock.uptimeMillis();
		// The drag starts 20 px inside the edge at the middle of the width and makes ten 40 px
		// moves, 400 px in all. On a 640 px frame an upward pull goes from 620 to 220.
		float x = v.getWidth() / 2f, from = up ? v.getHeight() - 20 : 20, step = up ? -40 : 40;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			// Moves are 20 ms apart, and the up event at t + 220 closes the gesture.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, from + i * step, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, from + 10 * step, 0));
		idle();
	}

	/** Opens the date picker from button and sets y-m-d (month from 1) with OK. */
	public static void pickDate(View button, int y, int m, int d) {
		tap(button);
		// The tap must have shown a DatePickerDialog as the latest dialog; any other dialog fails
		// the cast.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate counts months from 0, so m = 3 is passed as 2.
		dialog.getDatePicker().updateDate(y, m - 1, d);
		tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** Turns the open wheel picker to item and taps OK. */
	public static void pickItem(FragmentManager fm, int item) {
		// onValueChange is called directly with null as the picker and 0 as the old value, as
		// though the wheel had moved from item 0 to item.
		ShowPickDialog dialog = (ShowPickDialog) fm.findFragmentByTag("cuisinesDialog");
		dialog.onValueChange(null, 0, item);
		tap(dialog.getView().findViewById(R.id.id_show_types_btn_ok));
	}

	/** The message of the alert the screen shows, or null. */
	public static String alert(FragmentManager fm) {
		DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("NOT_NEGATIVE_ALTER_DIALOG");
		// A fragment that is missing or no longer added reads as null, so a dismissed alert counts
		// as no alert.
		return dialog == null || !dialog.isAdded() ? null : text(dialog.getView().findViewById(R.id.message));
	}

	/** Taps the view that asks for a photo and the picker's album button; the gallery hands photo back. What was asked for. */
	public static Intent pickPhoto(FragmentActivity screen, int asking, File photo) {
		tap(screen.findViewById(asking));
		DialogFragment picker = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("ImagePikerDialog");
		picker.getDialog().findViewById(R.id.id_menu_btn_album).performClick();
		// Consuming the gallery request here means the caller cannot look it up again; the
		// returned intent is the only record of it.
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		// The gallery's answer is a URI under the "media" authority, so the app's query on it
		// reaches this provider and reads the file path from the DATA column.
		Rows.set("media", new String[] { MediaStore.Images.Media.DATA }, photo.getPath());
		// No idle follows, so the caller waits for whatever upload or decoding the result starts.
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		return asked.intent;
	}

	/** A provider of the phone's own (the SMS inbox, the gallery) holding one row. */
	public static class Rows extends ContentProvider {
		/**
		 * The one cursor returned to every query, whatever the URI, projection or selection.
		 */
		MatrixCursor row;

		public static void set(String authority, String[] columns, Object... values) {
			// Builds and registers a new provider for authority each time it is called. values
			// must match columns in number, or MatrixCursor.addRow throws.
			Rows rows = Robolectric.setupContentProvider(Rows.class, authority);
			rows.row = new MatrixCursor(columns);
			rows.row.addRow(values);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The same cursor object is returned each time, so a caller that moves or closes it
			// leaves it that way for the next query.
			return row;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Reports one row changed without changing anything, as an app marking a message read
			// would expect.
			return 1;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}
	}

	/** Builds and starts the screen, and lets it settle. */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup takes the activity through create, start, postCreate, resume and visible before
		// the one-second idle.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** The main screen once its counts have come. */
	public static ActivityMain main() {
		// the guide of a first start was seen
		Util_Configuration.getInstance().SaveIsFirst(false, RuntimeEnvironment.getApplication().getApplicationInfo().versionCode);
		// visible attaches the window so the views measure, and the wait ends only once the main
		// screen hides its loading view after its first data arrives.
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().visible().get();
		waitFor(() -> main.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		return main;
	}

	/** The results screen of a search, as the search form starts it. */
	public static SearchResult results(int type, String search) {
		// search is pasted into the JSON as written, so it must already be a JSON value: passing
		// "\"x\"" gives {"search":"x"}.
		return open(SearchResult.class, new Intent(RuntimeEnvironment.getApplication(), SearchResult.class).putExtra("SearchType", type)
				.putExtra("jsonParams", "{\"search\":" + search + "}"));
	}

	/** The list of a search's result screen, once its first answer is in. */
	public static ListView list(FragmentActivity activity, String tag) {
		PullToRefreshPinnedHeaderListFragment f = (PullToRefreshPinnedHeaderListFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		// The wait needs both an adapter and a laid-out child, because an adapter can be set while
		// the rows are not yet drawn.
		waitFor(() -> f.getListView().getAdapter() != null && f.getListView().getChildCount() > 0);
		idle();
		return f.getListView();
	}
}
