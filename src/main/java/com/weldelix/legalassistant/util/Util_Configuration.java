/*
 * Keeps the app's persisted settings in the shared preferences supplied by the base configuration
 * class, through one lazily created instance. Each save method writes its keys in one editor and
 * commits them together. Each getter reads a key back with a fixed default. The member level icon
 * and VIP status are derived from the member info JSON. A same-day VIP answer cached by
 * cacheVipToday takes precedence over that JSON.
 */
package com.weldelix.legalassistant.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lantenia.libs.util.Util_Base_Configuration;
import com.lantenia.libs.util.Util_Date;
import com.weldelix.legalassistant.ConstsAble;
import com.weldelix.legalassistant.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Util_Configuration extends Util_Base_Configuration implements
		ConstsAble {
	private static Util_Configuration instance;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static Util_Configuration getInstance() {
		if (instance == null) {
			instance = new Util_Configuration();
		}
		return instance;
	}

	public void SaveRates(String rates) {
		SharedPreferences.Editor mEditor = getPreferences().edit();
		mEditor.putString("CONST_KEY_TYPE_RASTE", rates);
		// commit() writes synchronously before returning, so a getter called right after sees the
		// new value.
		mEditor.commit();
	}

	/**
	 * 获取费率
	 */
	public String getRates() {
		return getPreferences().getString("CONST_KEY_TYPE_RASTE", "");
	}

	/**
	 * The first-start flag and the version code go into one commit, so they are always saved as a
	 * pair.
	 */
	public void SaveIsFirst(boolean isFirst, int versionCode) {
		SharedPreferences.Editor mEditor = getPreferences().edit();
		mEditor.putBoolean("IS_FIRST_START", isFirst);
		mEditor.putInt("APP_VERSION_CODE", versionCode);
		mEditor.commit();
	}

	public Boolean isFirst() {
		// Defaults to true when nothing was saved yet, so a fresh install reads as a first start.
		return getPreferences().getBoolean("IS_FIRST_START", true);
	}

	public int getVersionCode() {
		return getPreferences().getInt("APP_VERSION_CODE", 0);
	}

	public void SaveLawCount(long lawCount, long bookCount) {
		SharedPreferences.Editor mEditor = getPreferences().edit();
		mEditor.putLong("LAW_COUNT_TAG", lawCount);
		mEditor.putLong("BOOK_COUNT_TAG", bookCount);
		mEditor.commit();
	}

	public long getLawCount() {
		return getPreferences().getLong("LAW_COUNT_TAG", 0);
	}

	public long getBookCount() {
		return getPreferences().getLong("BOOK_COUNT_TAG", 0);
	}

	
	/**
	 * Maps the JSON "level" values 2 to 5 onto their own icons; any other level, no member info,
	 * or a missing or non-integer level keeps ic_vip1. For example, level 3 gives ic_vip3 and
	 * level 7 gives ic_vip1.
	 */
	public int getMemberLevelResourceId(){
		int resId = R.drawable.ic_vip1;
		JSONObject memberInfo = getMemberInfo();
		if (memberInfo != null) {
			try {
				int lvl = memberInfo.getInt("level");
				switch (lvl) {
				case 2:
					resId = R.drawable.ic_vip2;
					break;
				case 3:
					resId = R.drawable.ic_vip3;
					break;
				case 4:
					resId = R.drawable.ic_vip4;
					break;
				case 5:
					resId = R.drawable.ic_vip5;
					break;

				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return resId;
	}
	
	
	

	public void SaveCache(boolean cache) {
		SharedPreferences.Editor mEditor = getPreferences().edit();
		mEditor.putBoolean("IS_CACHE_DATE", cache);
		mEditor.commit();
	}

	public Boolean isCache() {
		// Defaults to true, so caching counts as on until SaveCache(false) is stored.
		return getPreferences().getBoolean("IS_CACHE_DATE", true);
	}

	/**
	 * Stores the answer together with today's date and the current member id, so isVipToday reuses
	 * it only on the same day for the same member.
	 */
	public void cacheVipToday(boolean isVipToday) {
		SharedPreferences.Editor mEditor = getPreferences().edit();
		mEditor.putBoolean("IS_VIP_TAG", isVipToday);
		mEditor.putString("VIP_DATE_TAG",
				Util_Date.dateFormat3.format(new Date()));
		mEditor.putString("VIP_MEMBER_TAG", getMemberId());
		mEditor.commit();
	}

	/**
	 * Without a matching same-day cache, falls back to the member JSON. An over_limit of "1" means
	 * not VIP. Otherwise tc_end_format is parsed as yyyy-MM-dd, which is midnight at the start of
	 * that day, so any moment after midnight on the end date already counts as expired.
	 */
	public Boolean isVipToday() {
		// A membership the server confirmed today for this member, through cacheVipToday, counts.
		if (getPreferences().getBoolean("IS_VIP_TAG", false) && Util_Date.dateFormat3.format(new Date())
				.equals(getPreferences().getString("VIP_DATE_TAG", null))
				&& TextUtils.equals(getMemberId(), getPreferences().getString("VIP_MEMBER_TAG", null))) {
			return true;
		}
		//是否过期
		JSONObject jsonObject = getMemberInfo();
		try {
			String over_limit = jsonObject.get("over_limit").toString();
			if(over_limit==null || over_limit.equals("1")){
				return false;
			}
			String tc_end =	jsonObject.get("tc_end_format").toString();
			if(tc_end == null){
				return false;
			}
			//判断是否过期
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				//会员到期时间
				Date tcDate = sdf.parse(tc_end);
				//现在的时间
				Calendar now = Calendar.getInstance();  
				Date nowDate = now.getTime();
				if(nowDate.after(tcDate)){
					return false;
				} else{
					return true;
				}
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A missing over_limit or tc_end_format key ends here with false.
			return false;
		}
		
		return true;

	}

}
