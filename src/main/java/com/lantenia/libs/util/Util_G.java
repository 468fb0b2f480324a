/*
 * Toasts, strings and dimensions come from the application object, so these work from any class
 * once the application has started. The keyboard helpers take a Context to reach the input method
 * service.
 */
package com.lantenia.libs.util;

import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lantenia.libs.BaseUIApplication;

import java.util.regex.Pattern;

/**
 * Small UI helpers that need no Context of their own: they use the application's.
 */
public class Util_G
{

	private static final Pattern	EMAIL	= Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * Shared by every caller, so a click on one button within half a second of a click on another
	 * also counts as fast.
	 */
	private static long				lastClickTime;

	public static void DisplayToast(int resId, int duration)
	{
		Toast.makeText(BaseUIApplication.getInstance(), resId, duration).show();
	}

	public static void DisplayToast(String text, int duration)
	{
		Toast.makeText(BaseUIApplication.getInstance(), text, duration).show();
	}

	public static int dip2px(float dp)
	{
		float density = BaseUIApplication.getInstance().getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which gives 5 rather
		// than the truncated 4.
		return (int) (dp * density + 0.5f);
	}

	public static String getString(int resId)
	{
		return BaseUIApplication.getInstance().getString(resId);
	}

	public static String getString(int resId, Object... args)
	{
		return BaseUIApplication.getInstance().getString(resId, args);
	}

	public static void showSoftInput(Context context, EditText editText)
	{
		// Focus comes first, since the input method shows for the focused view.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideSoftInput(Context context, EditText editText)
	{
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static boolean isEmail(String text)
	{
		return text != null && EMAIL.matcher(text).matches();
	}

	/**
	 * True for a second click within half a second of the last one.
	 */
	public static boolean isFastDoubleClick()
	{
		long now = SystemClock.uptimeMillis();
		boolean fast = now - lastClickTime < 500;
		// Updated even on a fast click, so with clicks at 1000, 1300 and 1600 ms every click after
		// the first counts as fast.
		lastClickTime = now;
		return fast;
	}

	/**
	 * The time now, as the pull-to-refresh "last updated" label.
	 */
	public static String parseDate(Context context)
	{
		return DateUtils.formatDateTime(context, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	}
}
