/*
 * Compares and subtracts amounts given as decimal strings using BigDecimal; for example,
 * moneySub("10.00", "3.5") gives "6.50" with no float rounding. Malformed input throws
 * NumberFormatException.
 */
package com.zentezo.baicaibang.utils;

import java.math.BigDecimal;

/**
 * 金额计算
 */
public class MoneyUtil {

	/** a >= b */
	public boolean moneyComp(String a, String b) {
		return new BigDecimal(a).compareTo(new BigDecimal(b)) >= 0;
	}

	/** a - b */
	public String moneySub(String a, String b) {
		return new BigDecimal(a).subtract(new BigDecimal(b)).toPlainString();
	}
}
