/*
 * Holds a min, max and percent triple, used in AcceptanceFeeItem's formular list.
 */
package com.weldelix.legalassistant.modles;

public class FormularItem {
	public double min;
	public double max;
	public double percent;
}
