/*
 * Price helpers on boxed Doubles: null inputs give null, and results are rounded half-up through
 * BigDecimal to the places from getDecimalPlaces, except roundToCents, which always uses 2.
 */
package app.util;

import java.math.BigDecimal;

public class TaxCalculator {
	/** remove tax from amount including tax */
	public static Double removeTax(Double amount, Double taxPercent) {
		if(amount == null || taxPercent == null) {
			return null;
		}
		return roundAmount(amount - extractTax(amount, taxPercent));
	}

	public static Double percentOf(Double amount, Double percent) {
		if(amount == null || percent == null) {
			return null;
		}
		return roundAmount(amount * (percent / 100));
	}

	public static Double extractTax(Double total, Double taxRate) {
		if(total == null || taxRate == null) {
			return null;
		}
		// Tax held inside a tax-inclusive total: 110 at 10% gives 110 - 110 / 1.1 = 10.
		return roundAmount(total - (total / (taxRate / 100 + 1)));
	}

	public static int getDecimalPlaces() {
		// round off
		if("1".equals(AppPreferences.getPriceRoundoffCode())) {
			return 1;
		}
		else if("2".equals(AppPreferences.getPriceRoundoffCode())) {
			return 2;
		}
		return 0;
	}

	public static Double roundToCents(Double price) {
		if(price == null) {
			return null;
		}
		return BigDecimal.valueOf(price).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static Double roundAmount(Double price) {
		if(price == null) {
			return null;
		}
		return BigDecimal.valueOf(price).setScale(getDecimalPlaces(), BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static Double addPercent(Double amount, Double percent) {
		if(percent == null) {
			return null;
		}
		// Only the percentage part is rounded; the sum is not rounded again.
		return amount + percentOf(amount, percent);
	}
}
