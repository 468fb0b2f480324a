/*
 * Repayment entry with a Joda date and an amount.
 */
package com.weldelix.legalassistant.modles;

import org.joda.time.DateTime;

public class RepaymentItem {
	public DateTime date;
	public double money;

	/**
	 * Starts at the beginning of today in the default time zone, with money zero.
	 */
	public RepaymentItem() {
		date = new DateTime().withTimeAtStartOfDay();
		money = 0;
	}

	public void setDate(DateTime date) {
		this.date = date;
	}

	public void setMoney(double money) {
		this.money = money;
	}

}
