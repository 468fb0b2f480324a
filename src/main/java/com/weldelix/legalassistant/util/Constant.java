package com.weldelix.legalassistant.util;

/**
 * Cache key names; changing a value stops the app from finding entries already stored under the
 * old one.
 */
public class Constant {
	
	//Cache key项
	public final static String CACHE_READ_HABIT_SIGN = "read_habit_on";		//阅读模式开关凭证
}
