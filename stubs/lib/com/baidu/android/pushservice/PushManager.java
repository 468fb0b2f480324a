/*
 * Stand-in for Baidu's push service (com.baidu.android.pushservice), which can't be had here:
 * nothing is pushed; it keeps the tags the app sets and deletes.
 */
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PushManager {

	private static final Set<String> tags = new LinkedHashSet<String>();

	public static void startWork(Context context, int loginType, String apiKey) {
	}

	public static void setTags(Context context, List<String> newTags) {
		tags.addAll(newTags);
	}

	public static void delTags(Context context, List<String> oldTags) {
		tags.removeAll(oldTags);
	}
}
