package com.weldelix.legalassistant.app;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.lantenia.libs.BaseUIApplication;
import com.lantenia.libs.volley.GsonRequestParam;
import com.weldelix.legalassistant.AppTest;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.modles.HomePageContent;
import com.weldelix.legalassistant.util.Util_Configuration;
import com.weldelix.legalassistant.widget.ShowPickDialog;

import net.simonvt.datepicker.DatePickerDialog;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The calculators' tests: the rate table comes from the stand-in's count and is stored as the home
 * screen stores it; the helpers below tap, pick dates and pick from the wheel as a user would.
 */
public abstract class CalculatorTest extends AppTest {

	@Before
	public void storeRates() {
		final boolean[] done = new boolean[1];
		GsonRequestParam<HomePageContent> count = new GsonRequestParam<HomePageContent>("http://api.example/Home/V200/count",
				null, HomePageContent.class, (response, error) -> done[0] = true);
		count.setOnDealWithResponse((response, json) -> {
			if (response != null && response.getCode() != 0) {
				try {
					Util_Configuration.getInstance().SaveRates(json.getJSONObject("data").get("rates").toString());
				} catch (org.json.JSONException e) {
					throw new AssertionError(e);
				}
			}
		});
		BaseUIApplication.getInstance().addToRequestQueue(count);
		waitFor(() -> done[0]);
		assertFalse(Util_Configuration.getInstance().getRates().isEmpty());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(View view) {
		view.performClick();
		idle();
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** Opens the date picker from button and sets y-m-d (month from 1) with OK. */
	static void pickDate(View button, int y, int m, int d) {
		tap(button);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.getDatePicker().updateDate(y, m - 1, d);
		tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** Turns the open wheel picker to item and taps OK. */
	static void pickItem(FragmentManager fm, int item) {
		ShowPickDialog dialog = (ShowPickDialog) fm.findFragmentByTag("cuisinesDialog");
		dialog.onValueChange(null, 0, item);
		tap(dialog.getView().findViewById(R.id.id_show_types_btn_ok));
	}

	/** The message of the alert the screen shows, or null. */
	static String alert(FragmentManager fm) {
		DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("NOT_NEGATIVE_ALTER_DIALOG");
		return dialog == null || !dialog.isAdded() ? null : text(dialog.getView().findViewById(R.id.message));
	}
}
