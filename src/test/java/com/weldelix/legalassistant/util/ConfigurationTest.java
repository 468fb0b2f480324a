/*
 * Checks the login and membership state kept by Util_Configuration. It tests that the state is
 * stored and seen by any instance, how isVipToday combines over_limit, the end date and a
 * confirmation stamped with today's date, how the member level maps to a badge, and that the
 * device token is stable.
 */
package com.weldelix.legalassistant.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lantenia.libs.util.Util_Base_Configuration;
import com.lantenia.libs.util.Util_DeviceToken;
import com.weldelix.legalassistant.AppTest;
import com.weldelix.legalassistant.R;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ConfigurationTest extends AppTest {

	/**
	 * The date offset days from today, as yyyy-MM-dd, the form tc_end_format uses; for example,
	 * day(-1) is yesterday.
	 */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/**
	 * Logs member "9" in. over_limit and the end date are written as JSON strings, and level as an
	 * unquoted number.
	 */
	private static void member(String overLimit, String end, String level) {
		Util_Configuration.getInstance().SaveMemberId("9", "{\"name\":\"张三\",\"over_limit\":\"" + overLimit
				+ "\",\"tc_end_format\":\"" + end + "\",\"level\":" + level + "}");
	}

	@Test
	public void keepsTheLogin() {
		Util_Configuration conf = Util_Configuration.getInstance();
		assertFalse(conf.isLogin());
		member("0", day(30), "3");
		// another instance reads the same stored state
		Util_Base_Configuration other = new Util_Base_Configuration();
		// A separately built Util_Base_Configuration sees the login, so the state lives in storage
		// shared by every instance, not in any one object.
		assertTrue(other.isLogin());
		assertEquals("9", other.getMemberId());
		assertEquals("张三", other.getMemberName());
		assertEquals(0, other.getMemberOverLimit());
		conf.SaveMemberId(null, null);
		assertFalse(other.isLogin());
		// After logout the over limit reads 1, the same value that marks a non-member below.
		assertEquals(1, other.getMemberOverLimit());
	}

	@Test
	public void vipTodayFollowsTheMembershipAndTodaysServerAnswer() {
		Util_Configuration conf = Util_Configuration.getInstance();
		member("0", day(10), "2");
		// A member counts only with over_limit "0" and an end date not yet past. Yesterday's end
		// date, or an over_limit of "1", each turn this off.
		assertTrue(conf.isVipToday());
		member("0", day(-1), "2");
		assertFalse(conf.isVipToday());
		member("1", day(10), "2");
		assertFalse(conf.isVipToday());

		// the server confirmed the membership today: that counts, for this member alone
		conf.cacheVipToday(true);
		assertTrue(conf.isVipToday());
		conf.SaveMemberId("10", "{\"over_limit\":\"1\"}");
		// The cached confirmation belongs to member 9, so a different member id does not get it.
		assertFalse(conf.isVipToday());
		member("1", day(10), "2");
		// Logging member 9 back in, even with an over_limit of "1", brings the cached confirmation
		// back.
		assertTrue(conf.isVipToday());
		// but not a confirmation of another day
		app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("VIP_DATE_TAG", day(-1)).commit();
		assertFalse(conf.isVipToday());
		conf.cacheVipToday(false);
		assertFalse(conf.isVipToday());
	}

	@Test
	public void levelBadgeFollowsTheMemberLevel() {
		Util_Configuration conf = Util_Configuration.getInstance();
		// With nobody logged in, the badge is ic_vip1. Level 4 maps to ic_vip4, and a level with
		// no badge, such as 9, falls back to ic_vip1.
		assertEquals(R.drawable.ic_vip1, conf.getMemberLevelResourceId());
		member("0", day(1), "4");
		assertEquals(R.drawable.ic_vip4, conf.getMemberLevelResourceId());
		member("0", day(1), "9");
		assertEquals(R.drawable.ic_vip1, conf.getMemberLevelResourceId());
	}

	@Test
	public void deviceTokenIsStable() {
		String token = Util_DeviceToken.getInstance().getDeviceToken();
		// A token is 32 lowercase hex characters, and a second instance produces the same one.
		assertTrue(token, token.matches("[0-9a-f]{32}"));
		assertEquals(token, new Util_DeviceToken().getDeviceToken());
		// without the phone-state permission, as current platform versions give it, there is still a token
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		assertTrue(new Util_DeviceToken().getDeviceToken().matches("[0-9a-f]{32}"));
	}
}
