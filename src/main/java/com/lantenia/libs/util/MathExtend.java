/*
 * Formats amounts for display with DecimalFormat, rounding half up.
 */
package com.lantenia.libs.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class MathExtend
{

	/**
	 * A money amount with two decimals, e.g. 1050 gives "1050.00".
	 */
	public static String getFormatString(double value)
	{
		DecimalFormat format = new DecimalFormat("0.00");
		// With half up, an exact 1.125 becomes "1.13" here and in getFormatString_, where the
		// default half-even rounding would give "1.12".
		format.setRoundingMode(RoundingMode.HALF_UP);
		return format.format(value);
	}

	/**
	 * A price with at most two decimals and no trailing zeros, e.g. 298.0 gives "298".
	 */
	public static String getFormatString_(double value)
	{
		DecimalFormat format = new DecimalFormat("0.##");
		format.setRoundingMode(RoundingMode.HALF_UP);
		return format.format(value);
	}
}
