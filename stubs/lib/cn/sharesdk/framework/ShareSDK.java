/*
 * Stand-in for ShareSDK (cn.sharesdk), which can't be had here: sharing goes to Android's own
 * share chooser, and a platform's sign-in completes at once with a user made from its name.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/**
	 * Empty here, while ShareSDK sets itself up in this call.
	 */
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
