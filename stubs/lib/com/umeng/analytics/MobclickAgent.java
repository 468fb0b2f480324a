/*
 * Stand-in for Umeng's analytics SDK (com.umeng.analytics), which can't be had here: it takes the
 * app's calls and sends nothing anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

	/**
	 * Like every method here, empty, where Umeng records and uploads.
	 */
	public static void openActivityDurationTrack(boolean track) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
	}
}
