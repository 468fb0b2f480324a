/*
 * Computes court fees and interest figures: whole-month spans between dates, an interest level
 * from a month count, interest split into periods from a configured rate table, and acceptance and
 * application fees chosen by a case-type string. On the interest path, intervalInterest gives a
 * level, and calculateInterest uses that level to index each rate item's interest array. Both fee
 * methods share additionalTaxes for tiered surcharges on amounts above a threshold. Some case
 * types find the entry with content "财产案件" in the supplied list and reuse its tiers. No state is
 * kept between calls.
 */
package com.weldelix.legalassistant.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantenia.libs.util.LogUtils;
import com.lantenia.libs.util.MathExtend;
import com.weldelix.legalassistant.modles.AcceptanceFeeItem;
import com.weldelix.legalassistant.modles.FormularItem;
import com.weldelix.legalassistant.modles.HomePageContent;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Months;

public class CaseFeeHelper {
	
	
	/**
	 * 计算时间段中整自然月的个数
	 * @param from
	 * @param to
	 * @return
	 */
	public static int intervalNaturalMonthsFromDate(DateTime from, DateTime to) {
		// Counts calendar months from the year and month fields, then adds one when the end day of
		// month is later than the start day. For example, start month 3 day 15 to end month 5 day
		// 20 of the same year gives 2 + 1 = 3, while an end day of 10 gives 2.
		int intervalMonths = 0;
		int startY = from.getYear();
		int startM = from.getMonthOfYear();
		int startD = from.getDayOfMonth();
		
		int endY = to.getYear();
		int endM = to.getMonthOfYear();
		int endD = to.getDayOfMonth();
		
		if (endD > startD) {
			intervalMonths++;
		}
		
		intervalMonths += ((endY - startY) * 12 + (endM - startM));
		
		return intervalMonths;
	}
	
	/**
	 * Maps the whole months between start and end, as Joda counts them, to an index 0 to 4 into a
	 * rate item's interest array: under 6 months gives 0, 6 to 11 gives 1, 12 to 35 gives 2, 36 to
	 * 59 gives 3, and 60 or more gives 4. A negative span gives 0.
	 */
	public static int intervalInterest(Calendar start, Calendar end) {
		int level = 0;
		
		DateTime fromD = new DateTime(start.getTime());
		DateTime toD = new DateTime(end.getTime());
		int months = Months.monthsBetween(fromD, toD).getMonths();
		LogUtils.LOGD("intervalInterest-->>" + months);
		if (months < 6) {
		} else if (6 <= months && months < 12) {
			level = 1;
		} else if (12 <= months && months < 36) {
			level = 2;
		} else if (36 <= months && months < 60) {
			level = 3;
		} else if (60 <= months) {
			level = 4;
		}
		return level;
	}
	
	/**
	 * 截止当日零点
	 * @param startTime 起始日
	 * @param endTime	截止日
	 * @param level		利息层级
	 * @param multiple  利息倍数
	 * @return
	 */
	public static HashMap<String, Object> calculateInterest(double money, Calendar startTime, 
			Calendar endTime, int level, int multiple) {
		
		SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Gson gson = new Gson();
    	Type type = new TypeToken<HomePageContent.RateItem[]>(){}.getType();
		// The rate table comes from the configuration as JSON and is decoded into RateItem
		// objects, each holding an effective date and an interest array indexed by level.
		HomePageContent.RateItem[] items = gson.fromJson(Util_Configuration.getInstance(
				).getRates(), type);
		
		//转为统一检测截止日
		Calendar endTimeC = Calendar.getInstance();
		endTimeC.setTime(endTime.getTime());
		// Setting hour 24 rolls the lenient Calendar to the midnight that starts the next day, so
		// the after test below also accepts a rate that takes effect on the end day itself.
		endTimeC.set(Calendar.HOUR_OF_DAY, 24);
		endTimeC.set(Calendar.MINUTE, 0);
		endTimeC.set(Calendar.SECOND, 0);
		endTimeC.set(Calendar.MILLISECOND, 0);
		
    	//截取利息区间
		int startIndex = 0;
		int endIndex = 0;
    	// The first search takes the first item dated on or before the start, and the second the
    	// first item dated before the midnight after the end day. These pick the latest applicable
    	// rates only when items run newest date first, which the endIndex-to-startIndex loop below
    	// also needs. With no match, an index stays 0.
    	for (int i = 0, length = items.length; i < length; i++) {
    		Date dateTemp = items[i].getDate();
    		if (dateTemp.equals(startTime.getTime()) || startTime.getTime().after(dateTemp)) {
    			startIndex = i;
    			break;
    		}
    	}
    	for (int i = 0, length = items.length; i < length; i++) {
    		Date dateTemp = items[i].getDate();
    		if (endTimeC.getTime().after(dateTemp)) {
    			endIndex = i;
    			break;
    		}
    	}
    	ArrayList<HomePageContent.RateItem> selectedRates = new ArrayList<HomePageContent.RateItem>();
    	for (int i = endIndex; i <= startIndex; i++) {
    		selectedRates.add(items[i]);
    	}
    	
    	//对利息区间转化成金额多模块显示
    	ArrayList<HashMap<String, Object>> times = new ArrayList<HashMap<String,Object>>();
    	// With one rate, the whole span from start to end is a single period at that rate.
    	if (selectedRates.size() == 1) {
    		HashMap<String, Object> dateMap = new HashMap<String, Object>();
    		dateMap.put("from", mDateFormat.format(startTime.getTime()));
    		dateMap.put("to", mDateFormat.format(endTime.getTime()));
    		dateMap.put("rate", selectedRates.get(0).interest[level]);
    		times.add(dateMap);
    	} else if (selectedRates.size() >= 2) {
    		// Otherwise, periods run from newest to oldest. The first runs from its rate's date to
    		// the end date, each middle one from its rate's date to the next newer rate's date,
    		// and the last from the start date to the next newer rate's date. Each period uses its
    		// own rate for the given level.
    		for (int i = 0, length = selectedRates.size(); i < length; i++) {
    			if (i == 0) {
    				HashMap<String, Object> dateMap = new HashMap<String, Object>();
    	    		dateMap.put("from", selectedRates.get(i).getDateStr());
    	    		dateMap.put("to", mDateFormat.format(endTime.getTime()));
    	    		dateMap.put("rate", selectedRates.get(i).interest[level]);
    	    		times.add(dateMap);
    			} else if (i == selectedRates.size() - 1) {
    				HashMap<String, Object> dateMap = new HashMap<String, Object>();
    	    		dateMap.put("from", mDateFormat.format(startTime.getTime()));
    	    		dateMap.put("to", selectedRates.get(i - 1).getDateStr());
    	    		dateMap.put("rate", selectedRates.get(i).interest[level]);
    	    		times.add(dateMap);
    			} else {
    				HashMap<String, Object> dateMap = new HashMap<String, Object>();
    	    		dateMap.put("from", selectedRates.get(i).getDateStr());
    	    		dateMap.put("to", selectedRates.get(i - 1).getDateStr());
    	    		dateMap.put("rate", selectedRates.get(i).interest[level]);
    	    		times.add(dateMap);
    			}
    		}
    	}
    	
		double totalInterestD = 0;
		ArrayList<HashMap<String, Object>> detail = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> resultHM = new HashMap<String, Object>();
		// Any exception while reading a period ends the loop, so detail and the totals then hold
		// only the periods finished before it.
		try {
			for (int i = 0, size = times.size(); i < size; i++) {
				float interestRateTemp = Float.parseFloat(times.get(i).get("rate").toString());
				String fromDate = times.get(i).get("from").toString();
				String toDate = times.get(i).get("to").toString();
				
				HashMap<String, Object> itemMap = new HashMap<String, Object>();
				
				itemMap.put("interestRate", interestRateTemp);
				itemMap.put("fromDate", fromDate);
				itemMap.put("toDate", toDate);
				itemMap.put("level", level);
				
				DateTime start = new DateTime(mDateFormat.parse(fromDate));
				DateTime end = new DateTime(mDateFormat.parse(toDate));
	            
				LogUtils.LOGD("start--->>" + start.toString("yyyy-MM-dd"));
				LogUtils.LOGD("end--->>" + end.toString("yyyy-MM-dd"));
	            
				//如果第一次的日期比较特殊，不减掉第一次的日期
				Days diff = Days.daysBetween(start, end);
				int days = diff.getDays();
				// Consecutive periods share a boundary date, so only the first (newest) period
				// adds one day to count both ends.
				if (i == 0) {
					days++;
				}
				itemMap.put("days", days);
				// Interest uses a 360-day year. For example, money 10000 at rate 4.35 over 30 days
				// with multiple 1 gives 10000 × 0.0435 / 360 × 30, about 36.25.
				double moneyTemp = money * (interestRateTemp / 100 / 360) * days * multiple;
				itemMap.put("money", moneyTemp);
				detail.add(itemMap);
				
				//相加
				totalInterestD += moneyTemp;
				
			}
		} catch (Exception e) {
		}
		
		resultHM.put("detail", detail);
		resultHM.put("totalInterest", totalInterestD);
		// totalFee is the principal plus all the interest.
		resultHM.put("totalFee", (totalInterestD + money));
		
		return resultHM;
	}
	
	/**
	 * 计算案件受理费
	 * @param itemList
	 * @param item
	 * @param money		金额
	 * @param isHalf	是否减半收取
	 * @return
	 */
	public static String calculateAcceptanceFee(
			ArrayList<AcceptanceFeeItem> itemList, AcceptanceFeeItem item, double money, boolean isHalf) {
		String resultS = "0";
		// Negative amounts return "0" before any case type is checked. Zero continues, so case
		// types with a base fee still give that fee.
		if (money < 0) {
			resultS = 0 + "";
			return resultS;
		}
		ArrayList<FormularItem> formular = item.formular;
		String caseType = item.content;
		// Case types are matched by exact content string, and an unmatched type returns "0". This
		// type charges a base of 50 plus tiered surcharges above 10000, halved when isHalf is set.
		if (caseType.equals("财产案件")) {
			double result = 50D;
			if (money > 10000) {
				result += additionalTaxes(money, formular);
			}
			
			if (isHalf) {
				result /= 2;
			}
			resultS = MathExtend.getFormatString(result);
			
		} else if (caseType.equals("离婚案件")) {
			double minFee = 50D;
			double maxFee = 300D;
			double extra = 0;
			// 0.5% of the part above 200000 is added to both ends of the 50 to 300 range. For
			// example, 300000 adds 500 and gives "550.00-800.00" before halving.
			if (money > 200000) {
				extra +=  (money - 200000) * 0.005;
				minFee += extra;
				maxFee += extra;
			}
			
			if (isHalf) {
				minFee /= 2;
			}
			if (isHalf) {
				maxFee /= 2;
			}
			resultS = String.format("%.2f-%.2f", minFee, maxFee);
			
		} else if (caseType.equals("侵害人格权案件")) {
			double minFee = 100D;
			double maxFee = 500D;
			
			//10000以上加收金额
			if (money > 10000) {
				minFee += additionalTaxes(money, formular);
				maxFee += additionalTaxes(money, formular);
			}

			if (isHalf) {
				minFee /= 2;
			}
			if (isHalf) {
				maxFee /= 2;
			}
			LogUtils.LOGD("minFee-->>" + minFee + "   " + maxFee);
			resultS = String.format("%.2f-%.2f", minFee, maxFee);
			
		} else if (caseType.equals("其他非财产案件")) {
			double minFee = 50D;
			double maxFee = 100D;
			
			if (isHalf) {
				minFee /= 2;
			}
			if (isHalf) {
				maxFee /= 2;
			}
			resultS = String.format("%.2f-%.2f", minFee, maxFee);
		} else if (caseType.equals("知识产权案件")) {
			// Zero gives a fixed range that isHalf does not halve. Any other amount is charged by
			// recursing with the "财产案件" entry from itemList, and the result is "0" when the list
			// has no such entry.
			if (money == 0) {
				double minFee = 500D;
				double maxFee = 1000D;
				
				resultS = String.format("%.2f-%.2f", minFee, maxFee);
			} else {
				for (AcceptanceFeeItem itemTemp : itemList) {
					String caseTypeTemp = itemTemp.content;
					if (caseTypeTemp.equals("财产案件")) {
						return calculateAcceptanceFee(itemList, itemTemp, money, isHalf);
					}
				}
				resultS = "0";
			}
		} else if (caseType.equals("劳动争议案件")) {
			// The fixed-fee types from here on ignore money and isHalf.
			double fee = 10;
			resultS = String.format("%.2f", fee);
		} else if (caseType.equals("商标、专利、海事行政案件")) {
			double fee = 100;
			resultS = String.format("%.2f", fee);
		} else if (caseType.equals("其他行政案件")) {
			double fee = 50;
			resultS = String.format("%.2f", fee);
		} else if (caseType.equals("管辖权异议")) {
			double minFee = 50D;
			double maxFee = 100D;
			resultS = String.format("%.2f-%.2f", minFee, maxFee);
		}
		
		return resultS;
	}
	
	/**
	 * Adds a progressive surcharge: each tier charges percent, as a fraction, on the part of money
	 * between its min and max, and a max of zero or less leaves the tier open above min. Tiers
	 * must be in ascending min order, since the loop stops at the first tier whose min is not
	 * below money. For example, tiers 10000-100000 at 0.025 and 100000-200000 at 0.02 on money
	 * 150000 give 90000 × 0.025 + 50000 × 0.02 = 3250.
	 */
	static double additionalTaxes(double money, ArrayList<FormularItem> formular) {
		double result = 0D;
		FormularItem item;
		for (int i = 0, size = formular.size(); i < size; i++) {
			item = formular.get(i);
			double min = item.min;
			double max = item.max;
			double moneyTemp; //限额计算基数
			double percent = item.percent;
			
			if (money > min) {
				
				//计算限定最大额与限定最小额之差，百分比
				if (money > max && max > 0) {
					moneyTemp = max - min;
				} else {
					moneyTemp = money - min;
				}
				
				result += moneyTemp * percent;
			} else {
				break;
			}
		}
		return result;
	}
	
	/**
	 * 计算案件申请费
	 * @param itemList
	 * @param item
	 * @param money
	 * @param isHalf
	 * @return
	 */
	public static String calculateApplyFee(ArrayList<AcceptanceFeeItem> itemList,
			AcceptanceFeeItem item, double money, boolean isHalf) {

		String caseType = item.content;
		ArrayList<FormularItem> formular = item.formular;
		
		String resultS = "0";
		// Zero gives the range "50.00-500.00", amounts up to 10000 a flat 50, and larger amounts
		// 50 plus tiered surcharges, halved only in that last case.
		if (caseType.equals("申请执行")) {
			if (money == 0) {
				double minFee = 50D;
				double maxFee = 500D;
				resultS = String.format("%.2f-%.2f", minFee, maxFee);
			} else if (money <= 10000){
				double result = 50D;
				resultS = String.format("%.2f", result);
			} else if (money > 10000) {
				double result = 50D;	//基本费用50， 另加收以下金额
				result += additionalTaxes(money, formular);
				if (isHalf) {
					result /= 2;
				}
				resultS = String.format("%.2f", result);
			}
		} else if (caseType.equals("申请财产保全")) {
			double result = 30D;
			// Amounts up to 1000 pay 30. Above that, the surcharge is added, halved if asked, and
			// the result capped at 5000.
			if (money > 1000) {
				result += additionalTaxes(money, formular);
				if (isHalf) {
					result /= 2;
				}
				if (result > 5000) {
					result = 5000D;
				}
			}
			resultS = String.format("%.2f", result);
		} else if (caseType.equals("申请支付令")) {
			double result = 0D;
			// The fee is one third of the "财产案件" fee, computed with that entry's tiers. With no
			// such entry in itemList, the result stays 0.
			for (AcceptanceFeeItem itemTemp : itemList) {
				String caseTypeTemp = itemTemp.content;
				ArrayList<FormularItem> formularTemp = itemTemp.formular;
				if (caseTypeTemp.equals("财产案件")) {
					result = 50;
					if (money > 10000) {
						result += additionalTaxes(money, formularTemp);
					}
					if (isHalf) {
						result /= 2;
					}
					break;
				}
			}
			result /= 3;
			resultS = String.format("%.2f", result);
		} else if (caseType.equals("申请公示催告")) {
			double result = 100D;
			resultS = String.format("%.2f", result);
		} else if (caseType.equals("申请撤销仲裁裁决或者认定仲裁协议效力")) {
			double result = 400D;
			resultS = String.format("%.2f", result);
		} else if (caseType.equals("申请破产")) {
			double result = 0D;
			for (AcceptanceFeeItem itemTemp : itemList) {
				String caseTypeTemp = itemTemp.content;
				ArrayList<FormularItem> formularTemp = itemTemp.formular;
				if (caseTypeTemp.equals("财产案件")) {
					result = 50;
					if (money > 10000) {
						result += additionalTaxes(money, formularTemp);
					}
					if (isHalf) {
						result /= 2;
					}
					break;
				}
			}
			// This is half the "财产案件" fee, capped at 300000.
			result /= 2;
			if (result > 300000) {
				result = 300000D;
			}
			resultS = String.format("%.2f", result);
		} else if (caseType.equals("申请设立海事赔偿责任限制基金")) {
			// The remaining types give fixed figures that depend on neither money nor isHalf.
			double minFee = 1000D;
			double maxFee = 10000D;
			resultS = String.format("%.2f-%.2f", minFee, maxFee);
		}  else if (caseType.equals("申请海事强制令")) {
			double minFee = 1000D;
			double maxFee = 5000D;
			resultS = String.format("%.2f-%.2f", minFee, maxFee);
		} else if (caseType.equals("申请船舶优先权催告")) {
			double minFee = 1000D;
			double maxFee = 5000D;
			resultS = String.format("%.2f-%.2f", minFee, maxFee);
		} else if (caseType.equals("申请海事债权登记")) {
			double result = 1000D;
			resultS = String.format("%.2f", result);
		} else if (caseType.equals("申请共同海损理算")) {
			double result = 1000D;
			resultS = String.format("%.2f", result);
		}
		
		return resultS;
	}
}
