/*
 * Runs the launch path from the launcher intent to the first screen that stays open, then records
 * what that screen shows. It asserts nothing. start follows each activity through its lifecycle
 * and stops at create for one that finishes at once, so the loop can hop from a redirecting screen
 * to the one it started. Graphics run natively, so the canvas draws real pixels. The same canvas
 * then takes the content view, a dim layer and any showing dialog fragment's window, in that
 * order.
 */
package com.weldelix.legalassistant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would, for the README's start command (not one of the tests): the
 * stand-in server answers, the launcher activity starts, a first start's guide is paged through to
 * its last page and left, and the screen it leads to is drawn to target/screen.png, with its texts
 * (and those of a dialog over it) printed.
 */
@Config(qualifiers = "w360dp-h640dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Activity screen = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// a first start: the main screen opens the guide, paged through to its last page and left
		while (screen.isFinishing()) {
			screen = start(shadowOf(screen).getNextStartedActivity());
		}
		ViewPager guide = (ViewPager) screen.findViewById(R.id.id_navigation_viewPager);
		// The guide pager appears only on a first start; otherwise the screen found above is
		// already the destination.
		if (guide != null) {
			// Jumping without smooth scrolling, then idling, lets the pager build the last page so
			// its enter button exists.
			guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
			shadowOf(Looper.getMainLooper()).idle();
			// The pager keeps neighbouring pages as children too, so only the page whose enter
			// view is visible gets clicked.
			for (int i = 0; i < guide.getChildCount(); i++) {
				View enter = guide.getChildAt(i).findViewById(R.id.id_recommend_Advert_progressBar);
				if (enter.getVisibility() == View.VISIBLE) {
					enter.performClick();
				}
			}
			screen = start(shadowOf(screen).getNextStartedActivity());
		}
		// An effectively final copy, because the lambda below cannot capture screen, which is
		// reassigned.
		Activity shown = screen;
		ImageView notice = (ImageView) shown.findViewById(R.id.ad_image_view);
		// The notice image blocks the wait only while it is visible and still has no drawable
		// loaded.
		waitFor(() -> shown.findViewById(R.id.loading_view).getVisibility() == View.GONE
				&& (notice.getVisibility() != View.VISIBLE || notice.getDrawable() != null));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		View root = shown.getWindow().getDecorView();
		// The qualifiers give 360 by 640 dp at hdpi, a scale of 1.5, so the bitmap is 540 by 960
		// px.
		int w = shown.getResources().getDisplayMetrics().widthPixels, h = shown.getResources().getDisplayMetrics().heightPixels;
		// Measuring and laying out at exactly the display size makes the drawn tree match the
		// bitmap's dimensions.
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		root.draw(canvas);
		StringBuilder texts = new StringBuilder(shown.getClass().getSimpleName() + ":");
		texts(shown.findViewById(android.R.id.content), texts);
		// Dialogs draw in their own windows, outside the activity's decor view, so each showing
		// one is drawn over the shot separately.
		for (Fragment f : ((FragmentActivity) shown).getSupportFragmentManager().getFragments()) {
			Dialog dialog = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
			if (dialog != null && dialog.isShowing()) {
				View d = dialog.getWindow().getDecorView();
				// The dialog is measured to at most 90% of the width and the full height, then
				// centred. The black layer at alpha 120 darkens the screen beneath it.
				d.measure(View.MeasureSpec.makeMeasureSpec(w * 9 / 10, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
				d.layout(0, 0, d.getMeasuredWidth(), d.getMeasuredHeight());
				canvas.drawColor(Color.argb(120, 0, 0, 0));
				canvas.translate((w - d.getMeasuredWidth()) / 2f, (h - d.getMeasuredHeight()) / 2f);
				d.draw(canvas);
				texts.append("\ndialog:");
				texts(d, texts);
			}
		}
		// The path is relative to the working directory, and the target folder must already exist
		// or FileNotFoundException is thrown.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(texts + "\n(drawn to target/screen.png)");
	}

	/** Starts the activity the intent names; one that finishes at once goes no further. */
	private static Activity start(Intent intent) throws Exception {
		// The intent must name an explicit component; its class is loaded by name and must be an
		// Activity.
		ActivityController<? extends Activity> started = Robolectric
				.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
		// An activity that finished during create is returned without the later lifecycle steps,
		// and the caller's loop sees isFinishing.
		return started.get().isFinishing() ? started.get() : started.start().postCreate(null).resume().visible().get();
	}

	/**
	 * Walks the tree depth first and skips any subtree that is not VISIBLE, including INVISIBLE
	 * ones. It appends each non-empty TextView's text, buttons among them, as " [text]".
	 */
	private static void texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(" [").append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
