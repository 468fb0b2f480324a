/*
 * Works out interest owed on a debt over a general-interest span and a delay span, and applies any
 * repayments along the way. calculate puts every key day into one timeline and sorts it by date,
 * then handles each event in order. Its shared running totals are raised by calNorInt and
 * calDelayInt and lowered by payBack, and each step adds rows to details. Rates come from a table
 * parsed from the configuration JSON. Before a fixed cutover day, delay interest uses doubled
 * table rates per rate period; from that day on it uses a fixed daily rate. calculateNorIntMoney
 * is a separate static routine that computes only general interest and shares none of this state.
 */
package com.weldelix.legalassistant.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weldelix.legalassistant.modles.HomePageContent;
import com.weldelix.legalassistant.modles.RepaymentItem;
import com.weldelix.legalassistant.view.AddRepaymentView;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class DelayInterestHelper
{
	/**
	 * Types 0 to 2 use the user's own yearly, monthly or daily rate. Types 3 to 5 take rates from
	 * the loaded table, and calNorInt multiplies those rates by 1, 2 or 4.
	 */
	public static final int RATE_YEAR = 0;
	public static final int RATE_MONTH = 1;
	public static final int RATE_DAY = 2;
	public static final int RATE_SYC = 3;
	public static final int RATE_SYC_2M = 4;
	public static final int RATE_SYC_4M = 5;
	/**
	 * Label prefixes for detail rows; the value is added straight after the trailing comma.
	 */
	String mDelayTimeStr = "迟延时间:,";
	String mNorTimeStr = "欠款时间:,";
	String mDaysStr = "实际天数:,";
	String mRateStr = "利率:,";
	String mDelayInt = "延迟利息:,";
	String mNorInt = "一般利息:,";
	String mDelayIntStr = "迟延利息:,";
	String mNorIntStr = "一般利息:,";
	String mPayBackTimeStr = "还款时间:,";
	String mPayBackMoneyStr = "还款金额:,";
	/**
	 * Running totals belong to one calculate call. They are reset at its start, raised by the
	 * interest steps and lowered by payBack, so they hold what is owed after the events handled so
	 * far.
	 */
	double delayIntMoney = 0;
	double norIntMoney = 0;
	double money = 0;// 与norIntMoney一起被还款
	double payMoney = 0;// 已还款
	/**
	 * Must be nonzero for the user-entered types, because calNorInt divides the daily rate by it.
	 */
	int ratePercent = 0;// 利率倍数,计算出的日利率需要除以该值

	private int rateType = 0;// 利率类型 0年，1月，2日,3SYC
	private float userInterest = 0;// 用户输入的利率,当前用户输入值,可能是年利率,月利率,日利率

	private final static int NOR_START_DAY_KEY = 1;// 一般利息开始计算日，HashMap中的key
	private final static int NOR_END_DAY_KEY = 2;// 一般利息结束计算日，HashMap中的key
	private final static int DELAY_START_DAY_KEY = 3;// 延迟利息开始计算日，HashMap中的key
	private final static int DELAY_END_DAY_KEY = 4;// 延迟利息计算结束日，HashMap中的key
	private final static int DELAY_81_DAY_KEY = 5;// 从2014年8月1日开始，延迟利息按日计算，利率为0.0175%，HashMap中的key
	private final static int REPAY_DAY_KEY = 6;// 还款日时间点，HashMap中的key

	/**
	 * Filled by calculate before its event loop. calNorInt and calDelayInt index into it and would
	 * fail if called before it is loaded.
	 */
	HomePageContent.RateItem  rates[];
	static final DateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * True from a delay-start event until the matching delay-end event. The cutover event checks
	 * it to decide whether a running delay segment must be closed first.
	 */
	boolean isCalDelay = false;
	/**
	 * Rows in the order events were handled: interest periods from calNorInt, calTimeMoney and
	 * cal81DelayIntMoney, and repayment rows from payBack, which carry type "1".
	 */
	public ArrayList<HashMap<String, Object>> details = new ArrayList<HashMap<String, Object>>();
	LinkedList<HashMap<String, Object>> timeLine = new LinkedList<HashMap<String, Object>>();
	/**
	 * Set once the cutover event has been handled. From then on, calDelayInt uses the fixed daily
	 * rate and payBack uses the ordered split instead of the proportional one.
	 */
	boolean isAfter20140801 = false;
	/**
	 * Reused markers for the open general and delay segments. The interest methods truncate them
	 * to midnight in place.
	 */
	Calendar calNorIntStart = Calendar.getInstance();
	Calendar calNorIntEnd = Calendar.getInstance();
	Calendar calDelayIntStart = Calendar.getInstance();
	Calendar calDelayIntEnd = Calendar.getInstance();

	/**
	 * 
	 * 根据传入的参数计算起止日期间的利息
	 * 
	 * @param money
	 *            金额
	 * @param calFromDate
	 *            起始日期
	 * @param calToDate
	 *            结束日期
	 * @param rateType
	 *            当前传入的利率类型,0年，1月，2日，3,4,5 SYC
	 * @param userInterest
	 *            用户输入的利率(年,月,日利率)
	 * @param calDelayFromDate
	 *            开始延迟日期
	 * @param calDelayToDate
	 *            结束延迟日期
	 * @param addRepaymentView
	 *            提供还款记录
	 * @param ratePercent
	 *            利率倍数,计算出的日利率需要除以该值
	 * @return 本金、已还款、延迟利息、一般利息及剩余金额
	 */
	public HashMap<String, String> calculate(double money, Calendar calFromDate, Calendar calToDate, int rateType, float userInterest, Calendar calDelayFromDate,
			Calendar calDelayToDate, AddRepaymentView addRepaymentView, int ratePercent)
	{
		// Every per-call field is reset here, so an instance can run several calculations one
		// after another.
		details.clear();
		timeLine.clear();
		isAfter20140801 = false;
		isCalDelay = false;
		delayIntMoney = 0;// 延迟利息累计
		norIntMoney = 0;// 一般利息累计
		payMoney = 0;
		this.money = money;
		this.rateType = rateType;
		this.userInterest = userInterest;
		this.ratePercent = ratePercent;
		// Events are collected unordered and then sorted by timestamp. The switch below relies on
		// time order, for example a start arriving before its end.
		putAllDateInLine(timeLine, calFromDate, calToDate, calDelayFromDate, calDelayToDate, addRepaymentView);
		sortDateTimeLine(timeLine);
		int size = timeLine.size();
		Gson gson = new Gson();
		Type listType = new TypeToken<HomePageContent.RateItem[]>()
		{
		}.getType();

		// Parsed again on each call, before the loop, because every interest step below reads this
		// array.
		rates = gson.fromJson(Util_Configuration.getInstance().getRates(), listType);

		for (int i = 0; i < size; i++)
		{
			// Each event map holds "type" and "date"; repayment events also hold "money".
			Date date = (Date) timeLine.get(i).get("date");
			int type = (Integer) timeLine.get(i).get("type");
			  System.out.println("------->"+mDateFormat.format(date));
			switch (type)
			{
				case NOR_START_DAY_KEY:
					this.calNorIntStart.setTime(date);
					break;
				// General interest is computed only when the end event arrives. It runs from the
				// start set earlier, or from the day after a repayment that split the span.
				case NOR_END_DAY_KEY:
					this.calNorIntEnd.setTime(date);
					calNorInt(calNorIntStart, calNorIntEnd);
					break;
				case DELAY_START_DAY_KEY:
					this.isCalDelay = true;
					this.calDelayIntStart.setTime(date);
					break;
				// A delay end with no delay start before it computes nothing, because isCalDelay
				// is still false.
				case DELAY_END_DAY_KEY:
					this.calDelayIntEnd.setTime(date);
					if (isCalDelay)// 已开始延迟区间时才计算延迟利息
					{
						calDelayInt(calDelayIntStart, calDelayIntEnd);
						isCalDelay = false;
					}
					break;
				// Splits a running delay segment at the cutover. The part up to the day before is
				// charged at table rates, and the segment restarts on the cutover day under the
				// fixed daily rate. The start is moved even when no delay is running; a later
				// delay-start event overwrites it.
				case DELAY_81_DAY_KEY:
					if (isCalDelay)
					{
						this.calDelayIntEnd.setTime(date);
						this.calDelayIntEnd.add(Calendar.DAY_OF_MONTH, -1);// 之前的延迟区间在2014.8.1的前一天结束
						calDelayInt(calDelayIntStart, calDelayIntEnd);
					}
					this.calDelayIntStart.setTime(date);
					isAfter20140801 = true;
					break;
				case REPAY_DAY_KEY:
					double paybackMoney = (Double) timeLine.get(i).get("money");

					// Repayments of zero or less are skipped: no row is added, no balance changes
					// and payMoney is not increased.
					if (paybackMoney > 0)
					{
						/*
						 * 先检查该还款日是否在一般利息区间或者延迟区间内，若在，则
						 * 先结算到还款日，再从次日开始新的区间
						 */
						if (calDelayFromDate != null && calDelayToDate != null && date.after(calDelayFromDate.getTime()) && date.before(calDelayToDate.getTime()))
						{
							// The checks are strict, so a repayment on the exact first or last day
							// of a span does not split it. Interest is settled through the
							// repayment day first, so payBack sees it as owed. The segment then
							// restarts on the following day, so no day is counted twice.
							this.calDelayIntEnd.setTime(date);
							calDelayInt(calDelayIntStart, calDelayIntEnd);
							this.calDelayIntEnd.add(Calendar.DAY_OF_MONTH, 1);
							calDelayIntStart.setTime(calDelayIntEnd.getTime());
						}
						if (calFromDate != null && calToDate != null && date.after(calFromDate.getTime()) && date.before(calToDate.getTime()))
						{
							// The same split for the general span. It runs after the delay split,
							// and both are done before the money is applied.
							this.calNorIntEnd.setTime(date);
							calNorInt(calNorIntStart, calNorIntEnd);
							this.calNorIntEnd.add(Calendar.DAY_OF_MONTH, 1);
							calNorIntStart.setTime(calNorIntEnd.getTime());
						}

						// payBack lowers money, so interest accrued after this point is computed
						// on the reduced principal.
						payBack(paybackMoney, date);
						payMoney += paybackMoney;
					}
					break;
				default:
					break;
			}
		}
		// Each figure is rounded to two decimals. remainingMoney adds remaining principal and both
		// interest balances; after the ordered example in payBack that is 400 + 0 + 200 = 600.
		HashMap<String, String> resultHm = new HashMap<String, String>();
		resultHm.put("money", String.valueOf(saveTwoPoint(this.money)));
		resultHm.put("payMoney", String.valueOf(saveTwoPoint(payMoney)));
		resultHm.put("delayIntMoney", String.valueOf(saveTwoPoint(delayIntMoney)));
		resultHm.put("norIntMoney", String.valueOf(saveTwoPoint(norIntMoney)));
		resultHm.put("remainingMoney", String.valueOf(saveTwoPoint(norIntMoney+delayIntMoney+this.money)));
		return resultHm;

	}

	/*
	 * 2014.8.1之后：优先归还一般利息，再还本金，最后还延迟利息。
	 * 2014.8.1之前：按还款额占总欠款的比例，分别归还一般利息与本金部分以及延迟利息部分。
	 */
	private void payBack(double payBackMoney, Date date)
	{
		// Each call adds one row holding, for each balance, its amount before the payment ("nor",
		// "money", "delay"), the part paid and what remains.
		HashMap<String, Object> paybackHM = new HashMap<String, Object>();
		paybackHM.put("type", "1");
		paybackHM.put("time", mPayBackTimeStr + mDateFormat.format(date));
		paybackHM.put("value", mPayBackMoneyStr + String.valueOf(saveTwoPoint(payBackMoney)));
		// Ordered split, for example general interest 100, principal 900 and delay 200, paid with
		// 600. General interest is cleared, leaving 500 of the payment. Principal falls from 900
		// to 400, which uses all 500, so delay stays at 200.
		if (isAfter20140801)
		{
			// This stays 0 when the payment does not cover general interest, so nothing then
			// reaches principal or delay interest.
			double payBackForNorInt = 0;// 还完一般利息后的剩余金额
			paybackHM.put("nor", saveTwoPoint(norIntMoney));
			if (payBackMoney - this.norIntMoney >= 0)
			{
				payBackForNorInt = payBackMoney - this.norIntMoney;// 除去一般利率后的金额
				paybackHM.put("nor_payback", saveTwoPoint(norIntMoney));
				norIntMoney = 0;// 全部用来还清一般利率
			} else
			{
				norIntMoney = norIntMoney - payBackMoney;// 一般利息部分被还了payBackMoney
				paybackHM.put("nor_payback", saveTwoPoint(payBackMoney));
			}
			paybackHM.put("nor_remaining", saveTwoPoint(norIntMoney));

			paybackHM.put("money", saveTwoPoint(money));
			// Likewise 0 unless principal is fully cleared, so delay interest is reduced only by
			// money left after principal.
			double payBackForMoney = 0;// 还完本金后的剩余金额
			if (payBackForNorInt - this.money >= 0)
			{
				payBackForMoney = payBackForNorInt - this.money;
				paybackHM.put("money_payback", saveTwoPoint(money));
				money = 0;
			} else
			{
				money = money - payBackForNorInt;
				paybackHM.put("money_payback", saveTwoPoint(payBackForNorInt));
			}
			paybackHM.put("money_remaining", saveTwoPoint(money));

			paybackHM.put("delay", saveTwoPoint(delayIntMoney));
			double payBackForDelayInt = 0;
			if (payBackForMoney - this.delayIntMoney >= 0)
			{
				payBackForDelayInt = payBackForMoney - this.delayIntMoney;
				paybackHM.put("delay_payback", saveTwoPoint(delayIntMoney));
				delayIntMoney = 0;
			} else
			{
				delayIntMoney = delayIntMoney - payBackForMoney;
				paybackHM.put("delay_payback", saveTwoPoint(payBackForMoney));
			}
			paybackHM.put("delay_remaining", saveTwoPoint(delayIntMoney));
		} else
		{// 按比例
			// Before the cutover the repayment is split by its share of everything owed. The
			// general-interest-plus-principal part pays general interest first, and the rest goes
			// to principal. Delay interest is reduced by the same share. Example: general 100,
			// principal 900 and delay 200, paid with 600, give a share of 0.5. The 500 part clears
			// general and pays 400 of principal (500 left), and 100 of delay is paid (100 left).
			// When nothing is owed the share is 0, so nothing is paid.
			double payBackRate = (norIntMoney + this.money + delayIntMoney) > 0 ? payBackMoney / (norIntMoney + this.money + delayIntMoney) : 0;// 归还比例
			double payBackForBaseMoney = payBackRate * (norIntMoney + this.money);
			paybackHM.put("nor", saveTwoPoint(norIntMoney));
			if (payBackForBaseMoney - this.norIntMoney >= 0)
			{
				payBackForBaseMoney = payBackForBaseMoney - this.norIntMoney;
				paybackHM.put("nor_payback", saveTwoPoint(norIntMoney));
				norIntMoney = 0;// 全部用来还清一般利率
			} else
			{
				norIntMoney = norIntMoney - payBackForBaseMoney;// 一般利息部分被还了payBackForBaseMoney
				paybackHM.put("nor_payback", saveTwoPoint(payBackForBaseMoney));
				payBackForBaseMoney = 0;
			}
			paybackHM.put("nor_remaining", saveTwoPoint(norIntMoney));

			paybackHM.put("money", saveTwoPoint(this.money));
			if (payBackForBaseMoney - this.money >= 0)
			{
				payBackForBaseMoney = payBackForBaseMoney - this.money;
				paybackHM.put("money_payback", saveTwoPoint(money));
				money = 0;

			} else
			{
				money = money - payBackForBaseMoney;
				paybackHM.put("money_payback", saveTwoPoint(payBackForBaseMoney));
			}
			paybackHM.put("money_remaining", saveTwoPoint(money));

			// 计算延迟部分
			paybackHM.put("delay", saveTwoPoint(delayIntMoney));
			// The share is at most 1 whenever the payment is no more than the total owed. The
			// clearing branch below is therefore reached only when the payment covers everything,
			// or when delay interest is 0.
			double delayBack = payBackRate * this.delayIntMoney;
			if (delayBack - this.delayIntMoney >= 0)
			{
				paybackHM.put("delay_payback", saveTwoPoint(delayIntMoney));
				this.delayIntMoney = 0;
			} else
			{
				paybackHM.put("delay_payback", saveTwoPoint(delayBack));
				this.delayIntMoney -= delayBack;
			}
			paybackHM.put("delay_remaining", saveTwoPoint(delayIntMoney));

		}

		details.add(paybackHM);

	}

	// 该方法计算延迟的利率
	private void calDelayInt(Calendar calFromDate, Calendar calToDate)
	{
		// A null bound skips the segment and leaves the totals unchanged.
		if (calFromDate == null || calToDate == null)
		{
			return;
		}
		ArrayList<HomePageContent.RateItem> delayTarget = new ArrayList<HomePageContent.RateItem>();

		// Both calendars are changed in place. In calculate they are this helper's own fields, so the
		// truncation to midnight carries into later steps.
		calFromDate.set(Calendar.HOUR_OF_DAY, 0);
		calFromDate.set(Calendar.SECOND, 0);
		calFromDate.set(Calendar.MINUTE, 0);
		calFromDate.set(Calendar.MILLISECOND, 0);

		calToDate.set(Calendar.HOUR_OF_DAY, 0);
		calToDate.set(Calendar.SECOND, 0);
		calToDate.set(Calendar.MINUTE, 0);
		calToDate.set(Calendar.MILLISECOND, 0);

		// The returned level is later used by splitTimePeriod as the index into each rate entry's
		// interest array.
		int delayInterestLevel = CaseFeeHelper.intervalInterest(calFromDate, calToDate);

		int delayStartIndex = 0;
		int size = rates.length;
		// Takes the first entry dated on or before the start. If none matches, the index stays 0.
		for (int i = 0; i < size; i++)
		{
			Date rateDate = rates[i].getDate();
			if (rateDate.equals(calFromDate.getTime()) || calFromDate.getTime().after(rateDate))
			{
				delayStartIndex = i;
				break;
			}
		}

		// As in calNorInt, the entries in force from the start to the end are taken: the first
		// dated on or before the end through the first dated on or before the start.
		int delayEndIndex = 0;
		for (int i = 0; i < size; i++)
		{
			if (!rates[i].getDate().after(calToDate.getTime()))
			{
				delayEndIndex = i;
				break;
			}
		}
		// If the end index is greater than the start index, nothing is taken, and the pre-cutover
		// branch then adds no interest.
		for (int i = delayEndIndex; i <= delayStartIndex; i++)
		{
			delayTarget.add(rates[i]);
		}

		ArrayList<HashMap<String, Object>> delayTimes = new ArrayList<HashMap<String, Object>>();
		// Before the cutover, each rate period is charged at the table rate doubled, since
		// calTimeMoney gets 2 as its multiple. After it, the whole segment uses the fixed daily
		// rate.
		if (!isAfter20140801)
		{
			splitTimePeriod(delayTarget, delayTimes, calFromDate, calToDate, delayInterestLevel);
			this.delayIntMoney += calTimeMoney(delayTimes, details, delayInterestLevel, 2);
		} else
		{// 2014.8.1号之后的日利率算法
			this.delayIntMoney += cal81DelayIntMoney(calFromDate, calToDate);
		}
	}

	// 该方法计算一般的利率
	private void calNorInt(Calendar calFromDate, Calendar calToDate)// 存储在details中
	{
		int startIndex = 0;
		int endIndex = 0;

		// Truncated in place, so the caller's calendars, which are this helper's fields, stay at
		// midnight afterwards.
		calFromDate.set(Calendar.HOUR_OF_DAY, 0);
		calFromDate.set(Calendar.SECOND, 0);
		calFromDate.set(Calendar.MINUTE, 0);
		calFromDate.set(Calendar.MILLISECOND, 0);

		calToDate.set(Calendar.HOUR_OF_DAY, 0);
		calToDate.set(Calendar.SECOND, 0);
		calToDate.set(Calendar.MINUTE, 0);
		calToDate.set(Calendar.MILLISECOND, 0);

		int size = rates.length;
		// First entry dated on or before the start; the loop below takes the first dated on or
		// before the end. The rows from the end index through the start index become the periods
		// to split.
		for (int i = 0; i < size; i++)
		{
			Date rateDate = rates[i].getDate();
			System.out.println("date__a__---------->" + mDateFormat.format(rateDate));
			System.out.println("date---------->" + mDateFormat.format(calFromDate.getTime()));
			if (rateDate.equals(calFromDate.getTime()) || rateDate.before(calFromDate.getTime()))
			{
				startIndex = i;
				break;
			}
		}

		for (int i = 0; i < size; i++)
		{
			Date rateDate = rates[i].getDate();
			System.out.println("date__b__---------->" + mDateFormat.format(rateDate));
			System.out.println("date---------->" + mDateFormat.format(calToDate.getTime()));
			if (rateDate.equals(calToDate.getTime()) || calToDate.getTime().after(rateDate))
			{
				endIndex = i;
				break;
			}
		}

		ArrayList<HomePageContent.RateItem> target = new ArrayList<HomePageContent.RateItem>();

		for (int i = endIndex; i <= startIndex; i++)
		{
			target.add(rates[i]);
		}

		// Index into each rate entry's interest array, passed on to splitTimePeriod.
		int interestLevel = CaseFeeHelper.intervalInterest(calFromDate, calToDate);
		double onedayRate = 0;// 每日利率
		double multiple = 1;// 几倍利率
		String rateTypeString = "年";
		// User-entered types turn the rate into a per-day rate. Table types leave onedayRate at 0
		// and set only the multiple.
		switch (rateType)
		{
			case RATE_YEAR:
				onedayRate = (userInterest / 360);// 当天值按年
				rateTypeString = "年";
				break;
			case RATE_MONTH:
				onedayRate = userInterest / 30;// 每月按30天算
				rateTypeString = "月";
				break;
			case DelayInterestHelper.RATE_DAY:
				onedayRate = userInterest;
				rateTypeString = "日";
				break;
			case RATE_SYC:
				multiple = 1;
				rateTypeString = "年";
				break;
			case RATE_SYC_2M:
				rateTypeString = "年";
				multiple = 2;
				break;
			case RATE_SYC_4M:
				rateTypeString = "年";
				multiple = 4;
				break;
			default:
				break;

		}
		// Example: yearly 36 with ratePercent 100 gives 36 / 360 / 100 = 0.001 a day.
		onedayRate = (onedayRate / ratePercent);

		ArrayList<HashMap<String, Object>> times = new ArrayList<HashMap<String, Object>>();
		// Table types split the span wherever the table rate changes, producing one period per
		// rate in force.
		if (rateType > RATE_DAY)
			splitTimePeriod(target, times, calFromDate, calToDate, interestLevel);
		else
		{
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("from", mDateFormat.format(calFromDate.getTime()));
			item.put("to", mDateFormat.format(calToDate.getTime()));
			item.put("rate", onedayRate);
			times.add(item);
		}
		HashMap<String, Object> result = new HashMap<String, Object>();
		// 用户输入的利率
		if (isUserInput(rateType))
		{
			// Days are counted inclusively: the 1st to the 10th of a month gives 9 + 1 = 10. With
			// principal 10000 and a daily rate of 0.001, that is 10000 × 0.001 × 10 = 100.
			String fromDate = mDateFormat.format(calFromDate.getTime());
			String toDate = mDateFormat.format(calToDate.getTime());
			int days = Days.daysBetween(new DateTime(fromDate), new DateTime(toDate)).getDays() + 1;
			double value = money * onedayRate * days;
			norIntMoney += value;
			HashMap<String, Object> resultHm = new HashMap<String, Object>();
			resultHm.put("time", mNorTimeStr + fromDate + " 至 " + toDate);
			float userInterestTmp = this.userInterest;
			// When ratePercent is 1000, the shown rate is the entered value divided by 10. The
			// charged amount is computed before this and is unaffected.
			if (this.ratePercent == 1000)
				userInterestTmp = userInterestTmp / 10;
			resultHm.put("rate", rateTypeString + mRateStr + String.valueOf(userInterestTmp) + "%");
			resultHm.put("days", mDaysStr + days);
			resultHm.put("value", mNorIntStr + String.valueOf(saveTwoPoint(value)));
			details.add(resultHm);
		} else
		{// 数据库提供的数据
			// Each period uses its yearly percent over 360 days, times the multiple. Example: rate
			// 6, 30 days, principal 10000, multiple 2 gives 10000 × 0.06 / 360 × 30 × 2 = 100. Any
			// exception ends the loop, and rows and totals already added stay.
			try
			{
				size = times.size();
				for (int i = 0; i < size; i++)
				{
					double rate = Double.parseDouble(times.get(i).get("rate").toString());
					String fDate = times.get(i).get("from").toString();
					String tDate = times.get(i).get("to").toString();
					DateTime dFDate = new DateTime(mDateFormat.parse(fDate));
					DateTime dTDate = new DateTime(mDateFormat.parse(tDate));
					int days = Days.daysBetween(dFDate, dTDate).getDays() + 1;// 开始日期要包含
					double value = money * ((rate / 100) / 360) * days * multiple;
					norIntMoney += value;
					HashMap<String, Object> resultHm = new HashMap<String, Object>();
					resultHm.put("time", mNorTimeStr + dFDate.toString("yyyy-MM-dd") + " 至 " + dTDate.toString("yyyy-MM-dd"));
					resultHm.put("rate", mRateStr + String.valueOf(rate * multiple) + "%");
					resultHm.put("days", mDaysStr + days);
					resultHm.put("value", mNorIntStr + String.valueOf(saveTwoPoint(value)));
					details.add(resultHm);
				}
			} catch (Exception e)
			{
				// 暂时没有操作
			}
		}

		result.put("detail", details);
		result.put("norIntMoney", saveTwoPoint((float) norIntMoney));
		result.put("delayIntMoney", saveTwoPoint((float) delayIntMoney));
	}

	/**
	 * 计算起止日期间的一般利息
	 * 
	 * @return 明细、一般利息和延迟利息
	 */
	public static HashMap<String, Object> calculateNorIntMoney(double money, Calendar fromDate, Calendar toDate_, int sign, float userInterest, Calendar delayFromDate,
			Calendar delayToDate_, AddRepaymentView addRepaymentView)
	{
		ArrayList<RepaymentItem> repaymentItems = addRepaymentView.getRepaymentItems();

		double norIntMoney = 0;
		double delayIntMoney = 0;

		// Hour 24 rolls the end forward to midnight at the start of the next day, so day counts
		// taken against it include the end day without adding 1.
		Calendar toDate_f = Calendar.getInstance();
		toDate_f.setTime(toDate_.getTime());
		toDate_f.set(Calendar.HOUR_OF_DAY, 24);
		toDate_f.set(Calendar.SECOND, 0);
		toDate_f.set(Calendar.MINUTE, 0);
		toDate_f.set(Calendar.MILLISECOND, 0);

		Calendar delayFromDate_f = Calendar.getInstance();
		// Day 0 of August rolls back to the last day of the previous month under the default
		// lenient Calendar. Hour 24 below then rolls forward to the next midnight, so the result
		// is midnight at the start of the first of August.
		delayFromDate_f.set(2014, Calendar.AUGUST, 0);
		delayFromDate_f.set(Calendar.HOUR_OF_DAY, 24);
		delayFromDate_f.set(Calendar.SECOND, 0);
		delayFromDate_f.set(Calendar.MINUTE, 0);
		delayFromDate_f.set(Calendar.MILLISECOND, 0);

		Calendar delayToDate_f = Calendar.getInstance();
		if (delayToDate_ != null)
		{
			delayToDate_f.setTime(delayToDate_.getTime());
			delayToDate_f.set(Calendar.HOUR_OF_DAY, 24);
			delayToDate_f.set(Calendar.SECOND, 0);
			delayToDate_f.set(Calendar.MINUTE, 0);
			delayToDate_f.set(Calendar.MILLISECOND, 0);
		}

		ArrayList<HashMap<String, Object>> details = new ArrayList<HashMap<String, Object>>();
		Gson gson = new Gson();
		Type listType = new TypeToken<HomePageContent.RateItem[]>()
		{
		}.getType();

		// Parsed separately, since this static routine has no access to the instance's rates
		// field.
		HomePageContent.RateItem[] rates = gson.fromJson(Util_Configuration.getInstance().getRates(), listType);
		String delayIntMidDateStr = "2014-07-31";
		String testDateStr = "2014-09-01";
		Date delayIntMidDate = null;
		Date testDate = null;
		try
		{
			delayIntMidDate = mDateFormat.parse(delayIntMidDateStr);
			testDate = mDateFormat.parse(testDateStr);
		} catch (ParseException e1)
		{
			System.out.println(e1.getMessage());
		}

		int startIndex = 0;
		int endIndex = 0;

		int size = rates.length;
		// Unlike calNorInt, this takes the first entry dated on or after the start, and below the
		// first dated on or after the day after the end.
		for (int i = 0; i < size; i++)
		{
			Date rateDate = rates[i].getDate();
			System.out.println("date__a__---------->" + mDateFormat.format(rateDate));
			System.out.println("date---------->" + mDateFormat.format(fromDate.getTime()));
			if (rateDate.equals(fromDate.getTime()) || rateDate.after(fromDate.getTime()))
			{
				startIndex = i;
				break;
			}
		}

		for (int i = 0; i < size; i++)
		{
			Date rateDate = rates[i].getDate();
			System.out.println("date__b__---------->" + mDateFormat.format(rateDate));
			System.out.println("date---------->" + mDateFormat.format(toDate_f.getTime()));
			if ((rateDate.equals(toDate_f.getTime())) || toDate_f.getTime().before(rateDate))
			{
				endIndex = i;
				break;
			}
		}

		ArrayList<HomePageContent.RateItem> target = new ArrayList<HomePageContent.RateItem>();

		for (int i = endIndex; i <= startIndex; i++)
		{
			target.add(rates[i]);
		}

		// Computed against the rolled-forward end, not the end that was passed in.
		int interestLevel = CaseFeeHelper.intervalInterest(fromDate, toDate_f);
		float onedayRate = 0;// 每日利率
		float multiple = 1;// 几倍利率
		switch (sign)
		{
			case RATE_YEAR:
				onedayRate = (userInterest / 360);// 当天值按年
				break;
			case RATE_MONTH:
				onedayRate = userInterest / 30;// 每月按30天算
				break;
			case DelayInterestHelper.RATE_DAY:
				onedayRate = userInterest;
				break;
			case RATE_SYC:
				multiple = 1;
				break;
			case RATE_SYC_2M:
				multiple = 2;
				break;
			case RATE_SYC_4M:
				multiple = 4;
				break;
			default:
				break;

		}
		// Entered rates are percents: yearly 36 gives 36 / 360 / 100 = 0.001 a day, kept as a
		// float.
		onedayRate = onedayRate / 100;

		ArrayList<HashMap<String, Object>> times = new ArrayList<HashMap<String, Object>>();
		// Table types are split using the end that was passed in, not the rolled-forward one.
		if (sign > RATE_DAY)
			splitTimePeriod(target, times, fromDate, toDate_, interestLevel);
		else
		{
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("from", mDateFormat.format(fromDate.getTime()));
			item.put("to", mDateFormat.format(toDate_.getTime()));
			item.put("rate", onedayRate);
			times.add(item);
		}
		HashMap<String, Object> item;
		HashMap<String, Object> result = new HashMap<String, Object>();
		// 用户输入的利率
		if (isUserInput(sign))
		{
			String fromDateStr = mDateFormat.format(fromDate.getTime());
			String toDateStr = mDateFormat.format(toDate_.getTime());

			// toDate_f is the day after the end, so the 1st to the 10th of a month counts up to
			// the 11th and gives 10 days without adding 1.
			int days = Days.daysBetween(new DateTime(fromDateStr), new DateTime(mDateFormat.format(toDate_f.getTime()))).getDays();

			item = new HashMap<String, Object>();
			item.put("interestRate", userInterest);
			item.put("fromDate", fromDateStr);
			item.put("toDate", toDateStr);
			item.put("level", interestLevel);
			item.put("days", days);

			// Computed once in float arithmetic and assigned rather than added, because this is
			// the only period on this path.
			float value = (float) money * onedayRate * days;
			item.put("money", value);
			norIntMoney = value;

		} else
		{

			// Any exception ends the loop, and periods already summed stay in the total.
			try
			{
				size = times.size();
				for (int i = 0; i < size; i++)
				{
					float rate = Float.parseFloat(times.get(i).get("rate").toString());
					String fDate = times.get(i).get("from").toString();
					String tDate = times.get(i).get("to").toString();

					item = new HashMap<String, Object>();
					item.put("interestRate", rate);
					item.put("fromDate", fDate);
					item.put("toDate", tDate);
					item.put("level", interestLevel);

					DateTime dFDate = new DateTime(mDateFormat.parse(fDate));
					DateTime dTDate = new DateTime(mDateFormat.parse(tDate));
					// Only the first period gets 1 added. For example, the 1st to the 10th gives
					// 10 days in the first period but 9 in any later period.
					int days = Days.daysBetween(dFDate, dTDate).getDays();
					if (i == 0)
					{
						days = days + 1;
					}
					item.put("days", days);

					float value = (float) money * ((rate / 100) / 360) * days * multiple;
					item.put("money", value);
					norIntMoney += value;

					details.add(item);
				}
			} catch (Exception e)
			{
				// 暂时没有操作
			}
		}

		// The two totals are cast to float before rounding. delayIntMoney is never changed in this
		// method, so it is returned as 0.
		result.put("detail", details);
		result.put("norIntMoney", saveTwoPoint((float) norIntMoney));
		result.put("delayIntMoney", saveTwoPoint((float) delayIntMoney));
		return result;
	}

	/**
	 * 利率方式的时间分区
	 */
	private static void splitTimePeriod(ArrayList<HomePageContent.RateItem> target, ArrayList<HashMap<String, Object>> times, Calendar fromDate, Calendar toDate_,
			int interestLevel)
	{
		HashMap<String, Object> item;
		String fDate;
		// Example with entries effective on days D3, D2 and D1, newest first, and a span from S to
		// E. The periods are D3 to E, D2 to the day before D3, and S to the day before D2. An
		// empty target adds no period.
		if (target.size() == 1)
		{
			item = new HashMap<String, Object>();
			fDate = mDateFormat.format(fromDate.getTime());
			item.put("from", fDate);
			item.put("to", mDateFormat.format(toDate_.getTime()));
			item.put("rate", target.get(0).interest[interestLevel]);
			times.add(item);
		} else if (target.size() >= 2)
		{
			int size = target.size();
			for (int i = 0; i < size; i++)
			{
				// The newest entry runs from its own effective date to the end of the span.
				if (i == 0)
				{
					item = new HashMap<String, Object>();
					item.put("from", target.get(i).getDateStr());
					item.put("to", mDateFormat.format(toDate_.getTime()));
					item.put("rate", target.get(i).interest[interestLevel]);
					times.add(item);
				} else if (i == target.size() - 1)
				{
					item = new HashMap<String, Object>();
					fDate = mDateFormat.format(fromDate.getTime());
					item.put("from", fDate);
					Calendar calendar = Calendar.getInstance();
					String tmp = "";
					try
					{
						calendar.setTime(mDateFormat.parse(target.get(i - 1).getDateStr()));
						calendar.add(Calendar.DAY_OF_MONTH, -1);// 到前一利率生效日的前一天为止
						tmp = mDateFormat.format(calendar.getTime());
					} catch (ParseException e)
					{
						e.printStackTrace();
					}
					// If parsing failed, "to" is an empty string. The callers' parse of it then
					// throws, which ends their loop.
					item.put("to", tmp);
					item.put("rate", target.get(i).interest[interestLevel]);
					times.add(item);
				} else
				{
					item = new HashMap<String, Object>();
					fDate = target.get(i).getDateStr();
					item.put("from", fDate);

					Calendar calendar = Calendar.getInstance();
					String tmp = "";
					try
					{
						calendar.setTime(mDateFormat.parse(target.get(i - 1).getDateStr()));
						calendar.add(Calendar.DAY_OF_MONTH, -1);// 到前一利率生效日的前一天为止
						tmp = mDateFormat.format(calendar.getTime());
					} catch (ParseException e)
					{
						e.printStackTrace();
					}

					item.put("to", tmp);
					item.put("rate", target.get(i).interest[interestLevel]);
					times.add(item);
				}

			}
		}

	}

	/**
	 * 2014.8.1号之后的日利率算法
	 * 
	 * @param fromDate
	 * @param toDate
	 * @return 该区间的延迟利息
	 */
	private double cal81DelayIntMoney(Calendar fromDate, Calendar toDate)
	{
		double result = 0;
		// Example: principal 10000 over 10 inclusive days gives 10000 × 0.000175 × 10 = 17.5. The
		// current principal is used, so a repayment earlier in the timeline lowers later delay
		// interest.
		float onedayRate = 0.000175F;// 日利率0.0175%
		try
		{
			DateTime dFDate = new DateTime(fromDate.getTime());
			DateTime dTDate = new DateTime(toDate.getTime());

			int days = Days.daysBetween(dFDate, dTDate).getDays() + 1;// 开始结束都要算上

			double value = money * onedayRate * days;
			result += value;

			HashMap<String, Object> resultHm = new HashMap<String, Object>();
			// Marks the row as charged at the fixed daily rate rather than from the table.
			resultHm.put("level", -1);// 表明该数据为2014.8.1之后的延迟利息
			resultHm.put("interestRate", onedayRate);
			resultHm.put("time", mDelayTimeStr + dFDate.toString("yyyy-MM-dd") + " 至 " + dTDate.toString("yyyy-MM-dd"));
			resultHm.put("rate", "日" + mRateStr + String.valueOf(100 * onedayRate) + "%");
			resultHm.put("days", mDaysStr + days);
			resultHm.put("value", mDelayIntStr + String.valueOf(saveTwoPoint(value)));
			details.add(resultHm);
		} catch (Exception e)
		{
			// 暂时没有操作
		}
		return result;
	}

	// 保留两位小数点
	public static double saveTwoPoint(double saveNumber)
	{
		// Scales by 100, rounds to a whole number, then scales back: 12.3456 becomes 1234.56, then
		// 1235, then 12.35. Math.round sends ties toward positive infinity.
		return (double) Math.round(saveNumber * 100) / 100;
	}

	/**
	 * 基础时间段内的延迟利息计算,明细记入details
	 * 
	 * @param times
	 * @param details
	 * @param interestLevel
	 * @param multiple
	 * @return 延迟利息
	 */
	private double calTimeMoney(ArrayList<HashMap<String, Object>> times, ArrayList<HashMap<String, Object>> details, int interestLevel, int multiple)
	{

		double result = 0;

		HashMap<String, Object> resultHm;

		try
		{
			int size = times.size();
			for (int i = 0; i < size; i++)
			{
				// Reads each period built by splitTimePeriod. A missing key or unparsable date
				// throws, which ends the loop, and the sum so far is returned.
				double rate = Double.parseDouble(times.get(i).get("rate").toString());
				String fDate = times.get(i).get("from").toString();
				String tDate = times.get(i).get("to").toString();
				DateTime dFDate = new DateTime(mDateFormat.parse(fDate));
				DateTime dTDate = new DateTime(mDateFormat.parse(tDate));
				// Both bounds count, so the 1st to the 30th gives 30 days. With rate 6, principal
				// 10000 and multiple 2, that is 10000 × 0.06 / 360 × 30 × 2 = 100.
				int days = Days.daysBetween(dFDate, dTDate).getDays() + 1;

				double value = money * ((rate / 100) / 360) * days * multiple;
				result += value;
				resultHm = new HashMap<String, Object>();
				resultHm.put("time", mDelayTimeStr + dFDate.toString("yyyy-MM-dd") + " 至 " + dTDate.toString("yyyy-MM-dd"));
				resultHm.put("rate", "年" + mRateStr + String.valueOf(multiple * rate) + "%");
				resultHm.put("days", mDaysStr + days);
				resultHm.put("value", mDelayIntStr + String.valueOf(saveTwoPoint(value)));
				details.add(resultHm);
			}
		} catch (Exception e)
		{
			// 暂时没有操作
		}
		return result;
	}

	/**
	 * 判断是否为用户输入值
	 * 
	 * @param sign
	 * @return 利率类型为年、月、日时为true
	 */
	private static boolean isUserInput(int sign)
	{
		// Any value of 2 or less, including negative ones, counts as user input.
		if (sign > RATE_DAY)
		{
			return false;
		} else
		{
			return true;
		}
	}

	/**
	 * 开始时间设为当天零点，结束时间设为次日零点
	 * 
	 * @param calFromDate
	 * @param calToDate
	 */
	@SuppressWarnings("unused")
	private static void setDataInCal(Calendar calFromDate, Calendar calToDate)
	{
		if (calFromDate != null)
		{
			calFromDate.set(Calendar.HOUR_OF_DAY, 0);
			calFromDate.set(Calendar.SECOND, 0);
			calFromDate.set(Calendar.MINUTE, 0);
			calFromDate.set(Calendar.MILLISECOND, 0);
		}
		if (calToDate != null)
		{
			calToDate.set(Calendar.HOUR_OF_DAY, 24);
			calToDate.set(Calendar.SECOND, 0);
			calToDate.set(Calendar.MINUTE, 0);
			calToDate.set(Calendar.MILLISECOND, 0);
		}
	}

	/**
	 * 将关键日期节点、2014.8.1及各还款日放入集合，便于排序
	 */
	private static void putAllDateInLine(LinkedList<HashMap<String, Object>> timeLine, Calendar calFromDate, Calendar calToDate, Calendar calDelayFromDate,
			Calendar calDelayToDate, AddRepaymentView addRepaymentView)
	{
		// addRepaymentView must be non-null, since its list is read right away.
		ArrayList<RepaymentItem> repaymentItems = addRepaymentView.getRepaymentItems();
		int repaymentSize = repaymentItems.size();
		// Each non-null bound adds one event. getTime gives a separate Date, so later changes to
		// the calendar do not move the event.
		if (calFromDate != null)
		{
			HashMap<String, Object> timePoint = new HashMap<String, Object>();
			timePoint.put("type", NOR_START_DAY_KEY);
			timePoint.put("date", calFromDate.getTime());
			timeLine.add(timePoint);
		}
		if (calToDate != null)
		{
			HashMap<String, Object> timePoint = new HashMap<String, Object>();
			timePoint.put("type", NOR_END_DAY_KEY);
			timePoint.put("date", calToDate.getTime());
			timeLine.add(timePoint);
		}
		if (calDelayFromDate != null)
		{
			HashMap<String, Object> timePoint = new HashMap<String, Object>();
			timePoint.put("type", DELAY_START_DAY_KEY);
			timePoint.put("date", calDelayFromDate.getTime());
			timeLine.add(timePoint);
		}
		if (calDelayToDate != null)
		{
			HashMap<String, Object> timePoint = new HashMap<String, Object>();
			timePoint.put("type", DELAY_END_DAY_KEY);
			timePoint.put("date", calDelayToDate.getTime());
			timeLine.add(timePoint);
		}

		/*
		 * 从2014.8.1号开始按0.0175%计算,把8.1号设置一个点好计算
		 */
		HashMap<String, Object> timePoint = new HashMap<String, Object>();
		// The cutover marker is always added, even when no delay span is given. calculate then
		// switches modes when it reaches it.
		timePoint.put("type", DELAY_81_DAY_KEY);

		Calendar cal = Calendar.getInstance();
		// Only year, month and day are set, so this point keeps the hour, minute and second of the
		// moment it was created. When another event falls on the same day, the sort compares those
		// times.
		cal.set(2014, Calendar.AUGUST, 1);
		timePoint.put("date", cal.getTime());
		timeLine.add(timePoint);

		// Each repayment becomes an event. Its amount is kept under "money", and calculate reads
		// it back as a Double.
		for (int i = 0; i < repaymentSize; i++)
		{
			RepaymentItem repaymentItem = repaymentItems.get(i);
			Date date = repaymentItem.date.toDate();
			HashMap<String, Object> tmpTimePoint = new HashMap<String, Object>();
			tmpTimePoint.put("type", REPAY_DAY_KEY);
			tmpTimePoint.put("date", date);
			tmpTimePoint.put("money", repaymentItem.money);
			timeLine.add(tmpTimePoint);
		}
	}

	/**
	 * 按日期升序给集合排序
	 * 
	 * @param calZoneTimeLine
	 */
	private static void sortDateTimeLine(LinkedList<HashMap<String, Object>> calZoneTimeLine)
	{
		if (calZoneTimeLine != null)
		{
			int count = calZoneTimeLine.size();
			// Each pass over j compares entry j with every entry i and swaps them when j is
			// earlier, so after all passes the list is ascending by full timestamp. Entries with
			// equal timestamps are never swapped with each other directly, so their relative order
			// is not fixed, and calculate handles them in whatever order results.
			for (int j = 0; j < count; j++)
			{
				for (int i = 0; i < count; i++)
				{
					// Dates are read again at every step because swaps change which entries sit at
					// positions j and i.
					Date tmpDate = (Date) calZoneTimeLine.get(j).get("date");
					Date indexDate = (Date) calZoneTimeLine.get(i).get("date");
					if (tmpDate.before(indexDate))
					{
						HashMap<String, Object> tmpHm = calZoneTimeLine.get(j);
						calZoneTimeLine.set(j, calZoneTimeLine.get(i));
						calZoneTimeLine.set(i, tmpHm);
					}
				}
			}
		}
	}
}
