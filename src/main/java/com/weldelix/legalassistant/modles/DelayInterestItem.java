/*
 * Plain data row of public ints, an amount and a Joda DateTime, listed by
 * CalculateDelayInterestInfo.
 */
package com.weldelix.legalassistant.modles;

import org.joda.time.DateTime;

public class DelayInterestItem  {
	public int type;
	public int interest;
	public int days;
	public int endDay;
	public int startDay;
	public double money;
	public DateTime date;
}
