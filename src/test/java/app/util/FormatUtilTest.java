/*
 * Checks FormatUtil's number, date, time, cipher and text helpers. Most results follow
 * AppPreferences codes that are set just before each call, so every assertion depends on the code
 * set above it. day builds local midnight from a month counted from 1.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import au.com.alrirex.AppTestRunner;
import java.util.Calendar;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class FormatUtilTest {

	private static Date day(int y, int m, int d) {
		Calendar c = Calendar.getInstance();
		c.clear();
		// Calendar months start at 0, so m - 1 turns a month counted from 1 into one; clear()
		// leaves the time at midnight.
		c.set(y, m - 1, d);
		return c.getTime();
	}

	@Test
	public void numberFollowsTheRoundoffCodeAndCurrencySymbol() {
		AppPreferences.setCurrencySymbol("$");
		AppPreferences.setPriceRoundoffCode("0");
		// Code "0" rounds to whole units (1234.6 becomes 1,235), and true adds the currency
		// symbol.
		assertEquals("$1,235", FormatUtil.formatNumber(1234.6, true));
		AppPreferences.setPriceRoundoffCode("1");
		assertEquals("1,234.5", FormatUtil.formatNumber(1234.5, false));
		AppPreferences.setPriceRoundoffCode("2");
		assertEquals("1,234.50", FormatUtil.formatNumber(1234.5, false));
		// The value is not multiplied by 100; it is rounded half up to three decimals, so 0.0625
		// gives 0.063.
		assertEquals("0.063%", FormatUtil.formatPercent(0.0625));
	}

	@Test
	public void parseDoubleKeepsDigitsAndOneDecimalPoint() {
		// The "$" and "," are dropped; a second point, or no digit at all, gives null.
		assertEquals(1234.5, FormatUtil.parseDouble("$1,234.5"), 0);
		assertNull(FormatUtil.parseDouble("1.2.3"));
		assertNull(FormatUtil.parseDouble("."));
		assertNull(FormatUtil.parseDouble("abc"));
	}

	@Test
	public void parseIntegerRefusesTextAndNumbersPastTheIntRange() {
		assertEquals(Integer.valueOf(42), FormatUtil.parseInteger("42"));
		assertNull(FormatUtil.parseInteger("4x"));
		assertNull(FormatUtil.parseInteger(""));
		// 9999999999 is past Integer.MAX_VALUE (2147483647), so it is refused rather than wrapped.
		assertNull(FormatUtil.parseInteger("9999999999"));
	}

	@Test
	public void parseDateFollowsTheDateFormatCode() {
		// The codes give the orders year-month-day ("0"), day-month-year ("1") and month-day-year
		// ("2").
		AppPreferences.setDateFormatCode("0");
		assertEquals(day(2026, 3, 7), FormatUtil.parseDate("2026-03-07"));
		AppPreferences.setDateFormatCode("1");
		assertEquals(day(2026, 3, 7), FormatUtil.parseDate("07-03-2026"));
		AppPreferences.setDateFormatCode("2");
		assertEquals(day(2026, 3, 7), FormatUtil.parseDate("03-07-2026"));
		// Under code "2" a slash-separated date is refused, and parseYearMonth reads month-year as
		// the first day of that month.
		assertNull(FormatUtil.parseDate("2026/03/07"));
		assertEquals(day(2026, 3, 1), FormatUtil.parseYearMonth("03-2026"));
	}

	@Test
	public void timeIsTwelveOrTwentyFourHours() {
		Date t = FormatUtil.parseTime("14:05");
		AppPreferences.setTimeFormatCode("0");
		assertEquals("14:05", FormatUtil.formatTime(t));
		AppPreferences.setTimeFormatCode("1");
		// Code "1" gives the 12-hour clock with the AM/PM marker first, and parseTime reads that
		// form back into the same time.
		assertEquals("PM 2:05", FormatUtil.formatTime(t));
		assertEquals(t, FormatUtil.parseTime("PM 2:05"));
		assertNull(FormatUtil.parseTime("xx"));
	}

	@Test
	public void cipherRoundTripsAndRefusesForeignText() {
		String secret = FormatUtil.encryptWithNewCipher("pass word");
		assertNotEquals("pass word", secret);
		assertEquals("pass word", FormatUtil.decryptWithNewCipher(secret));
		// A string not made by encryptWithNewCipher gives null from both decrypt methods rather
		// than an exception.
		assertNull(FormatUtil.decryptWithNewCipher("bm90IGNpcGhlcg=="));
		assertNull(FormatUtil.decryptLegacy("bm90IGNpcGhlcg=="));
	}

	@Test
	public void textRules() {
		// Each of the two CJK characters counts as two columns and each Latin letter as one: 1 + 1
		// + 2 + 2 = 6.
		assertEquals(6, FormatUtil.displayWidth("ab日本"));
		assertEquals("007", FormatUtil.padLeft(7, 3));
		// Input longer than the width is returned whole, never cut.
		assertEquals("1234", FormatUtil.padLeftZeros("1234", 3));
		// The space, the slash and the question mark each become an underscore.
		assertEquals("a_b_c_", FormatUtil.sanitizeFileName("a b/c?"));
		assertTrue(FormatUtil.isValidEmail("a.b+c@mail.example.com"));
		// A domain without a dot is refused.
		assertFalse(FormatUtil.isValidEmail("a@localhost"));
		assertEquals("a|b", FormatUtil.join(new String[] {"a", "b"}, "|"));
		assertEquals("0312", FormatUtil.digitsOnly("(03) 12"));
		// Two times one hour apart on the same date count as the same day.
		assertTrue(FormatUtil.isSameDay(day(2026, 3, 7), new Date(day(2026, 3, 7).getTime() + 3600000)));
	}
}
