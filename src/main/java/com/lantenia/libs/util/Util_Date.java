/*
 * Holds one shared static formatter for year-month-day date text.
 */
package com.lantenia.libs.util;

import java.text.SimpleDateFormat;

public class Util_Date
{

	public static SimpleDateFormat	dateFormat3	= new SimpleDateFormat("yyyy-MM-dd");
}
