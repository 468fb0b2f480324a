/*
 * Plain holder for the totals and per-item rows of a delay-interest calculation. Setters store
 * values and getters return them, with no logic in between. Every total is a double except
 * allInterest.
 */
package com.weldelix.legalassistant.modles;

import java.util.ArrayList;

public class CalculateDelayInterestInfo {
	double allTermMoney;
	double allTermDelayMoney;
	double allDelayMoney;
	double allItemArr;

	double allNeedPrincipal;
	double allNeedPaybacks;
	double allHadPaybacks;
	/**
	 * Stored as a float, so a value kept here holds only about seven significant digits, unlike
	 * the double totals.
	 */
	float allInterest;

	/**
	 * Kept by reference. setDelayInterestItems stores the caller's list and getDelayInterestItems
	 * returns that same list, so edits made on either side show through.
	 */
	ArrayList<DelayInterestItem> delayInterestItems;
	public void setAllInterest(float allInterest) {
		this.allInterest = allInterest;
	}
	public void setAllItemArr(double allItemArr) {
		this.allItemArr = allItemArr;
	}

	public void setAllTermDelayMoney(double allTermDelayMoney) {
		this.allTermDelayMoney = allTermDelayMoney;
	}

	public void setAllHadPaybacks(double allHadPaybacks) {
		this.allHadPaybacks = allHadPaybacks;
	}

	public void setAllNeedPaybacks(double allNeedPaybacks) {
		this.allNeedPaybacks = allNeedPaybacks;
	}

	public void setAllNeedPrincipal(double allNeedPrincipal) {
		this.allNeedPrincipal = allNeedPrincipal;
	}

	public void setAllTermMoney(double allTermMoney) {
		this.allTermMoney = allTermMoney;
	}

	public void setAllDelayMoney(double allDelayMoney) {
		this.allDelayMoney = allDelayMoney;
	}

	public void setDelayInterestItems(ArrayList<DelayInterestItem> delayInterestItems) {
		this.delayInterestItems = delayInterestItems;
	}
	public float getAllInterest() {
		return allInterest;
	}

	public double getAllTermDelayMoney() {
		return allTermDelayMoney;
	}

	public double getAllHadPaybacks() {
		return allHadPaybacks;
	}

	public double getAllNeedPaybacks() {
		return allNeedPaybacks;
	}

	public double getAllNeedPrincipal() {
		return allNeedPrincipal;
	}

	public double getAllTermMoney() {
		return allTermMoney;
	}

	public double getAllDelayMoney() {
		return allDelayMoney;
	}

	public double getAllItemArr() {
		return allItemArr;
	}

	public ArrayList<DelayInterestItem> getDelayInterestItems() {
		return delayInterestItems;
	}
}
