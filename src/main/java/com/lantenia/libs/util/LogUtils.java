/*
 * Writes debug lines under one fixed tag; String.valueOf turns a null message into "null" instead
 * of failing.
 */
package com.lantenia.libs.util;

import android.util.Log;

public class LogUtils
{

	private static final String	TAG	= "LegalAssistant";

	public static void LOGD(String message)
	{
		Log.d(TAG, String.valueOf(message));
	}

	public static void LOG_D(String message)
	{
		LOGD(message);
	}
}
