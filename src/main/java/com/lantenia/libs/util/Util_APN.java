/*
 * Answers whether the device currently has a connected network.
 */
package com.lantenia.libs.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Util_APN
{

	/**
	 * True when a network is connected.
	 */
	public static boolean checkNetConnect(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no default network the info is null, which counts as not connected.
		return info != null && info.isConnected();
	}
}
