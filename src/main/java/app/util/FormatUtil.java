/*
 * Converts between the app's values and display text. It formats and parses numbers, dates, times
 * and durations, checks and cleans strings, measures and pads text in half-width columns, adds
 * icon-font spans, and encrypts or decrypts strings with AES and Base64. All state is static and
 * is built once when the class loads: the formatter fields, defaultLocale, the random-string
 * alphabet and the icon typeface read from the app assets, so BaseApplication's context must be
 * ready before first use. Most date, time and number methods read AppPreferences codes on every
 * call, so changes to those codes apply at once. The exceptions are the two month-name formatters,
 * whose locale is fixed at load time.
 */
package app.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.Base64;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;

import au.com.alrirex.BaseApplication;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.alrirex.tapbiz.R;

public class FormatUtil {
	/**
	 * Fixed-pattern formatters tied to Locale.US. The date methods below choose among them by the
	 * date format code: "0" selects year-first, "2" selects month-first, and any other value
	 * selects day-first.
	 */
	private static final DateFormatter yearMonthFormat = new DateFormatter("yyyy-MM", Locale.US);
	private static final DateFormatter monthYearFormat = new DateFormatter("MM-yyyy", Locale.US);
	private static final DateFormatter isoDateFormat = new DateFormatter("yyyy-MM-dd", Locale.US);
	private static final DateFormatter dayMonthYearFormat = new DateFormatter("dd-MM-yyyy", Locale.US);
	private static final DateFormatter monthDayYearFormat = new DateFormatter("MM-dd-yyyy", Locale.US);
	private static final DateFormatter isoDateWeekdayFormat = new DateFormatter("yyyy-MM-dd (EEE)", Locale.US);
	private static final DateFormatter dayMonthYearWeekdayFormat = new DateFormatter("dd-MM-yyyy (EEE)", Locale.US);
	private static final DateFormatter monthDayYearWeekdayFormat = new DateFormatter("MM-dd-yyyy (EEE)", Locale.US);
	private static final DateFormatter shortYearIsoFormat = new DateFormatter("yy/MM/dd", Locale.US);
	private static final DateFormatter dayMonthShortYearFormat = new DateFormatter("dd/MM/yy", Locale.US);
	private static final DateFormatter monthDayShortYearFormat = new DateFormatter("MM/dd/yy", Locale.US);
	private static final DateFormatter monthDayFormat = new DateFormatter("MM-dd", Locale.US);
	private static final DateFormatter dayMonthFormat = new DateFormatter("dd-MM", Locale.US);
	/**
	 * These two, and time12HourFormat, are built without a locale argument, unlike the formatters
	 * around them.
	 */
	private static final DateFormatter shortDayWeekdayFormat = new DateFormatter("d/M (EEE)");
	private static final DateFormatter shortMonthDayWeekdayFormat = new DateFormatter("M/d (EEE)");
	private static final DateFormatter timeFormat = new DateFormatter("H:mm", Locale.US);
	private static final DateFormatter amPmTimeFormat = new DateFormatter("a h:mm", Locale.ENGLISH);	// 12 hour format code
	private static final DateFormatter time12HourFormat = new DateFormatter("h:mm");	// default locale
	
	/**
	 * The locale is taken from the language preference only once, while the class initializes;
	 * later changes to that preference do not reach this formatter or the next one.
	 */
	public static final DateFormatter dayMonthNameFormat = new DateFormatter("d, MMM", // day first
			AppPreferences.getLanguageCode() == null ? Locale.US : new Locale(AppPreferences.getLanguageCode()));
	public static final DateFormatter monthNameDayFormat = new DateFormatter("MMM, d",	// month first
			AppPreferences.getLanguageCode() == null ? Locale.US : new Locale(AppPreferences.getLanguageCode())); 
	public static final DateFormatter japaneseDateFormat = new DateFormatter("M月d日", Locale.JAPANESE); 
	
	private static final DateFormatter secondsFormat = new DateFormatter(":ss", Locale.US);
	
	private static Locale defaultLocale;
	static {
		// Formats the number 1 in the device locale. If the first character is not the ASCII digit
		// '1', as with locales that use other digit shapes, the number formatters fall back to
		// Locale.US, so parseDouble still sees ASCII digits.
		if(NumberFormat.getInstance().format(1).charAt(0) != 0x31){
			defaultLocale = Locale.US;
		}else{
			defaultLocale = Locale.getDefault();
		}
	}

	/**
	 * Four separate instances, so each one keeps its own fraction settings. NumberFormat is not
	 * thread-safe, which is why every use below locks the instance.
	 */
	private static final NumberFormat currencyFormat = NumberFormat.getInstance(defaultLocale);
	private static final NumberFormat oneDecimalFormat = NumberFormat.getInstance(defaultLocale);
	private static final NumberFormat wholeNumberFormat = NumberFormat.getInstance(defaultLocale);
	private static final NumberFormat percentFormat = NumberFormat.getInstance(defaultLocale);
	
	
	static {
		// currency always shows two decimals, oneDecimal exactly one, and wholeNumber none.
		// percent shows up to three decimals with HALF_UP rounding, for example 12.34567 becomes
		// "12.346" and 5.0 becomes "5".
		currencyFormat.setMaximumFractionDigits(2);
		currencyFormat.setMinimumFractionDigits(2);
		oneDecimalFormat.setMaximumFractionDigits(1);
		oneDecimalFormat.setMinimumFractionDigits(1);
		wholeNumberFormat.setMaximumFractionDigits(0);
		wholeNumberFormat.setMinimumFractionDigits(0);
		percentFormat.setMaximumFractionDigits(3);
		percentFormat.setMinimumFractionDigits(0);
		percentFormat.setRoundingMode(RoundingMode.HALF_UP);
	}
	private static final DateFormatter isoDateTimeFormat = new DateFormatter("yyyy-MM-dd HH:mm", Locale.US);
	/**
	 * Units for formatDateRange (years, months, days) and for formatMinutes (hours, minutes).
	 */
	private static final net.time4j.IsoUnit[] dateUnits = {net.time4j.CalendarUnit.YEARS, net.time4j.CalendarUnit.MONTHS, net.time4j.CalendarUnit.DAYS};
	private static final net.time4j.IsoUnit[] timeUnits = {net.time4j.ClockUnit.HOURS, net.time4j.ClockUnit.MINUTES};
	
	// digits and lowercase letters for random strings
	private static final char[] alphanumericChars = new char[36];
	static {
		// Indices 0-9 hold '0'..'9'.
		for (char i = 0; i < 10; i++) {
			alphanumericChars[i] = (char) ('0' + i);
		}
		// Indices 10-35 hold 'a'..'z', for example i = 10 gives 'a' + 0 and i = 35 gives 'z'.
		for (char i = 10; i < 36; i++) {
			alphanumericChars[i] = (char) ('a' + i - 10);
		}
	}
	
	// icon font used by IconTypefaceSpan
	private static Typeface iconTypeface;
	static {
		// Runs once at class load. Every IconTypefaceSpan reuses this one Typeface.
		iconTypeface = Typeface.createFromAsset(BaseApplication.getAppContext().getAssets(),
				"fontawesome-webfont.ttf");
	}

	/**
	 * Always two decimals, for example 1234.5 becomes "1,234.50" under Locale.US. A null value
	 * returns null.
	 */
	public static String formatMoney(Double value) {
		if (value == null) {
			return null;
		}
		synchronized (currencyFormat) {
			return currencyFormat.format(value);
		}
	}

	public static String formatPercent(Double value) {
		if (value == null) {
			return null;
		}
		synchronized (percentFormat) {
			return percentFormat.format(value) + "%";
		}
	}

	/**
	 * Time format code "1" selects the 12-hour English pattern, for example "PM 3:05". Any other
	 * code selects 24-hour "15:05".
	 */
	public static String formatTime(Date date) {
		if (date == null) {
			return null;
		}
		if ("1".equals(AppPreferences.getTimeFormatCode())) {
			return amPmTimeFormat.format(date);
		} else {
			return timeFormat.format(date);
		}
	}

	/**
	 * Turns a count of minutes into short localized duration text in hours and minutes. Calendar
	 * rolls the minutes over into day and hour fields, and the difference from a fixed base
	 * timestamp is then measured with time4j.
	 */
	public static String formatMinutes(int minutes, Locale displayLocale) {
		// measure the minutes as a duration from a fixed base timestamp
		net.time4j.PlainTimestamp timestamp0 = net.time4j.PlainTimestamp.of(20000, 1, 1, 0, 0);
		// Calendar normalizes the overflowing MINUTE field. For example, 1500 minutes becomes day
		// 2, 01:00, which gives a duration of 25 hours and 0 minutes.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, 0);
		cal.set(Calendar.MONTH, 0);
		cal.set(Calendar.DATE, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, minutes);
		// Only the day, hour and minute are copied over, onto the same year and month as
		// timestamp0, so the difference depends only on the minutes passed in.
		net.time4j.PlainTimestamp timestamp = net.time4j.PlainTimestamp.of(20000, 1,
				cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
		net.time4j.Duration d = (net.time4j.Duration) net.time4j.Duration.in(
				timeUnits).between(timestamp0, timestamp);
		net.time4j.PrettyTime r = net.time4j.PrettyTime.of(displayLocale);
		return r.print(d, net.time4j.format.TextWidth.SHORT);
	}

	/**
	 * Zero hours shows the not_available string instead of a duration.
	 */
	public static String formatHours(double hours, Context context) {
		if (hours == 0) {
			return context.getString(R.string.not_available);
		}
		// The hours are rounded to whole minutes, for example 1.5 hours becomes 90 minutes and
		// then "1 hr, 30 min"-style text in the configuration locale.
		int totalMinutes = Math.round((float)hours * 60);
		return FormatUtil.formatMinutes(totalMinutes, context.getResources().getConfiguration().locale);
	}

	/**
	 * Adds ":ss" to formatDateAndTime, for example "2024-05-01 15:05" plus ":09".
	 */
	public static String formatDateTimeWithSeconds(Date date){
		if(date == null){
			return null;
		}
		String aSecond = secondsFormat.format(date);
		return formatDateAndTime(date) + aSecond;
	}

	/**
	 * Reports the age as whole years plus whole months, using 365-day years.
	 */
	public static String formatAge(Date birthday, Date date, Context context){

		// Milliseconds are converted to fractional years, for example an exact 10.5 years of 365
		// days.
		double ageDouble = (date.getTime() - birthday.getTime()) / 365.0 / 24.0 / 60.0 / 60.0 / 1000.0;

		int age = (int) ageDouble;

		// The fractional year times 12 gives the months, for example 0.5 * 12 = 6.
		int month = (int) ((ageDouble - age) * 12) ;

		// The two parts are joined with an ideographic space, with the age_year and age_month
		// strings placed after the numbers.
		return age + context.getString(R.string.age_year) +  "　" + month + context.getString(R.string.age_month);
	}

	/**
	 * Builds an AES/GCM cipher with a 128-bit authentication tag. The key and the IV come from the
	 * fixed strings' bytes, so encryptWithNewCipher and decryptWithNewCipher share the same
	 * parameters. Any failure is thrown to the caller.
	 */
	private static Cipher createCipher(int encryptMode) throws Exception{
		// initialize
		byte[] password = "REPLACE_WITH_KEY".getBytes();

		String batmanIv = "QaGo3PLsodX9";
		byte[] iv = batmanIv.getBytes();

		SecretKeySpec secureKey = new SecretKeySpec(password, "AES");
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		GCMParameterSpec params = new GCMParameterSpec(128, iv);
		cipher.init(encryptMode, secureKey, params);
		return cipher;
	}

	/**
	 * Returns null for a missing or empty field; otherwise the result is the same as parseDouble.
	 */
	public static Double readDouble(EditText editText) {
		if (isEmptyEditText(editText)) {
			return null;
		}
		return parseDouble(editText.getText().toString());
	}

	/**
	 * Strips everything except digits and the locale's decimal separator, then converts that
	 * separator to '.'. With ',' as separator, "1.234,5" becomes "1234,5" and then "1234.5". Signs
	 * and grouping marks are removed as well.
	 */
	public static Double parseDouble(String str) {
		if (isEmpty(str)) {
			return null;
		}
		Character decimal = DecimalFormatSymbols.getInstance(defaultLocale).getDecimalSeparator();
		if (decimal != null) {
			str = str.replaceAll("[^0123456789" + decimal + "]", "").replace(decimal, '.');
		}
		// A lone separator, or text with more than one separator such as "1.2.3", gives null
		// instead of throwing.
		if (str.equals(".")) {
			return null;
		}
		if (str.indexOf(".") != str.lastIndexOf(".")) {
			return null;
		}
		// If nothing is left after stripping, for example with "abc", the result is null.
		return isEmpty(str) ? null : Double.parseDouble(str);
	}
	
	public static String sanitizeFileName(String fileName){
		if(isEmpty(fileName)){
			return null;
		}
		// Each space (half-width or full-width) and each path or wildcard character becomes '_',
		// for example "a/b c" becomes "a_b_c".
		String[] a = {" ","　",",","\\","/", ":", "*", "?", "\"", "<", ">", "|"};
		for (String s : a){
			fileName = fileName.replace(s, "_");
		}
		return fileName;
	} 

	/**
	 * Counts display columns: half-width characters add 1 and all others add 2, so "ab漢" gives 4.
	 */
	public static int displayWidth(String str){
		if (str == null) {
			return 0;
		}
		
		int width = 0;
		for (int i = 0; i < str.length(); i++) {
			
			if ( FormatUtil.isHalfWidth(str.charAt(i))) {
				width = width + 1;
			} else {
				width = width + 2;
			}
		}
		return width;
	}
	
	/**
	 * Non-numeric or out-of-range text returns null instead of throwing.
	 */
	public static Integer readInteger(EditText editText) {
		Integer result = null;
		try {
			if (!isEmptyEditText(editText)) {
				result = Integer.parseInt(editText.getText().toString());
			}
		} catch (NumberFormatException e) {
		}
		return result;
	}

	public static Integer readIntegerFromView(TextView textView) {
		Integer result = null;
		try {
			if (!isEmptyTextView(textView)) {
				result = Integer.parseInt(textView.getText().toString());
			}
		} catch (NumberFormatException e) {

		}
		return result;
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null, empty or overflowing input such as
	 * 9999999999, and each of these cases returns null.
	 */
	public static Integer parseInteger(String str) {
		Integer int_;
		try {
			int_ = Integer.parseInt(str);  // 大きすぎる数(9999999999)のエラー処理
		} catch (NumberFormatException e) {
			int_ = null;
		}
		return isEmpty(str) ? null : int_;
	}
	
	/**
	 * Each element is followed by the separator, and the last separator is cut off at the end:
	 * ["a","b"] with ", " gives "a, b". An empty array gives null, and a null element is appended
	 * as "null".
	 */
	public static String join(String[] array, String separator) {
		if (array == null) {
			return null;
		} else {
			StringBuilder buf = new StringBuilder();
			for (String elem : array) {
				buf.append(elem).append(separator);
			}
			return buf.length() > 0 ? buf.substring(0, buf.length() - separator.length()) : null;
		}
	}

	/**
	 * Empty or unparsable input counts as 0.
	 */
	public static double readDoubleOrZero(EditText editText) {
		Double result = readDouble(editText);
		return result == null ? 0 : result.doubleValue();
	}

	/**
	 * The whole string must match: a run of allowed local-part characters, then '@', then at least
	 * two dot-separated labels made of letters, digits, '_' or '-'.
	 */
	public static boolean isValidEmail(String email) {
		if (isEmpty(email)) {
			return false;
		}
		String pattern = "[0-9a-zA-Z_.%#!&'`/=~\\$\\*\\+\\-\\?\\^\\{\\}\\(\\)\\|]+@[0-9a-zA-Z_\\-]+(\\.[0-9a-zA-Z_\\-]+){1,}";
		if (email.matches(pattern)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isEmptyEditText(EditText editText) {
		return editText == null || editText.getText() == null || isEmpty(editText.getText().toString());
	}

	public static boolean isEmptyTextView(TextView textView) {
		return textView == null || textView.getText() == null || isEmpty(textView.getText().toString());
	}

	/**
	 * Adds a space and the icon code. Both spans cover only the last char, so iconCode is expected
	 * to be one char. EXCLUSIVE_INCLUSIVE lets the icon typeface also cover text appended later,
	 * while the color span does not grow.
	 */
	public static void appendIconSpan(SpannableStringBuilder str, String iconCode, int color) {

		str.append(" ").append(iconCode);
		str.setSpan(new IconTypefaceSpan(), str.length() - 1, str.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			str.setSpan(new ForegroundColorSpan(color), str.length() - 1, str.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Lowers the text size by 1px at a time, re-measuring after each step, until the current text
	 * fits within width pixels.
	 */
	public static void shrinkTextToFit(TextView textView, int width){
		String name = textView.getText().toString();

		// 幅を取得
		float textwidth = textView.getPaint().measureText(name);

		// 表示したい文字列の幅を取得する
		while (textwidth > width) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() - 1);
			textwidth = textView.getPaint().measureText(name);
		}
	}

	/**
	 * Reverses encryptWithNewCipher: Base64 decode, then GCM decrypt and tag check. A bad Base64
	 * string, a tag mismatch or any cipher error is logged and returns null.
	 */
	public static String decryptWithNewCipher(String base64) {
		if(isEmpty(base64)){
			return null;
		}

		String returnValue = null;
		// create cipher
		try {
			byte[] buffer = Base64.decode(base64, Base64.DEFAULT);
			Cipher cipher = createCipher(Cipher.DECRYPT_MODE);
			// doFinal checks the GCM tag appended to the ciphertext and throws if the data was
			// altered.
			byte[] output = cipher.doFinal(buffer);
			returnValue = new String(output);
			LogUtil.logDebug("StringUtil", "success decryption with new cipher");
		} catch (Exception e) {
			LogUtil.logDebug("StringUtil", "failed to decrypt data (new cipher)");
		}

		return returnValue;

	}

	public static boolean isSameDay(Date date1, Date date2){
		if ( date1 == null || date2 == null) {
			return false;
		}
		Calendar c1 = Calendar.getInstance();
		c1.setTime(date1);

		Calendar c2 = Calendar.getInstance();
		c2.setTime(date2);

		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
			c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH) &&
			c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH);

	}
	/**
	 * Decrypts Base64 data with the provider's default "AES" transformation and a fixed key. It
	 * shares nothing with createCipher. Any failure returns null.
	 */
	public static String decryptLegacy(String payload){
		if(isEmpty(payload)){
			return null;
		}

		try{
			byte[] buffer = Base64.decode(payload, Base64.DEFAULT);

			byte[] keyValue = "REPLACE_LEGACY_K".getBytes();
			SecretKeySpec key = new SecretKeySpec(keyValue, "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] output = cipher.doFinal(buffer);

			LogUtil.logDebug("StringUtil", "old decryption success");
			return new String(output);

		}catch(Exception e){
			LogUtil.logDebug("StringUtil", "old decrypt failed. return null");
			return null;
		}
	}

	/**
	 * Logs the key, then accepts only letters, digits, '_' and '-'. An empty string matches.
	 */
	public static boolean isValidUrlSlug(String key){
		LogUtil.logDebugFormat("StringUtil", "url validate : %s", key);
		 String pattern = "^[a-zA-Z0-9_-]*$";
		 return key.matches(pattern);
	}

	/**
	 * Encodes the text with the platform default charset, encrypts it with createCipher, and
	 * Base64-encodes the ciphertext plus its tag. With Base64.DEFAULT the output can contain line
	 * breaks. Failures return null.
	 */
	public static String encryptWithNewCipher(String plain){

		if(isEmpty(plain)){
			return null;
		}

		String returnValue = null;
		try {
			byte[] buffer = plain.getBytes();

			// cipher
			Cipher cipher = createCipher(Cipher.ENCRYPT_MODE);
			byte[] output = cipher.doFinal(buffer);
			returnValue = Base64.encodeToString(output, Base64.DEFAULT);

			LogUtil.logDebug("StringUtil", "success encryption with new cipher");
		} catch (Exception e) {
			LogUtil.logDebug("StringUtil", "failed to encrypt");
		}
		return returnValue;
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * True when every character is in the listed set, which includes letters, digits, line breaks
	 * and the accented, Greek and symbol characters shown. An empty string matches.
	 */
	public static boolean isGsmCharset(String str) {
		return str
				.matches("^[A-Za-z0-9 \\r\\n@£$¥èéùìòÇØøÅåΔ_ΦΓΛΩΠΨΣΘΞÆæßÉ!\"#$%&'()*+,\\-./:;<=>?¡ÄÖÑÜ§¿äöñüà^{}\\\\\\[~\\]|€]*$");
	}

	/**
	 * U+FFFC is the object replacement character, which marks a spot where an embedded object
	 * stood.
	 */
	public static boolean containsObjectReplacementChar(String str) {
		if (str == null) {
			return false;
		}
		return str.contains("\uFFFC");
	}

	/**
	 * Half-width means Latin-1 (0x00-0xFF), the halfwidth katakana and hangul forms, or the
	 * halfwidth symbol forms. CJK and other full-width characters fall outside these ranges.
	 */
	public static boolean isHalfWidth(char c) {
		return (c >= 0x0 && c <= 0xFF) || (0xFF61 <= c && c <= 0xFFDC) || (0xFFE8 <= c && c <= 0xFFEE);
	}

	public static String padLeft(Integer number, int length) {
		return number == null ? null : padLeftZeros(number.toString(), length);
	}

	/**
	 * Prepends zeros until the length is reached, for example ("7", 3) gives "007". Input that is
	 * already long enough is returned unchanged.
	 */
	public static String padLeftZeros(String inputString, int length) {
		if (inputString == null) {
			return null;
		}
		if (inputString.length() >= length) {
			return inputString;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length - inputString.length(); i++) {
			sb.append('0');
		}
		sb.append(inputString);

		return sb.toString();
	}

	/**
	 * The price round-off code selects the precision: "0" gives whole numbers, "1" one decimal,
	 * and anything else two decimals. So 3.14159 becomes "3", "3.1" or "3.14".
	 */
	public static String formatNumber(Double number, boolean addCurrency) {
		if (number == null) {
			return null;
		}

		String returnValue;
		if( "0".equals(AppPreferences.getPriceRoundoffCode())){
			synchronized (wholeNumberFormat) {
				returnValue = wholeNumberFormat.format(number);
			}
		}else if ("1".equals(AppPreferences.getPriceRoundoffCode())){
			synchronized (oneDecimalFormat) {
				returnValue = oneDecimalFormat.format(number);
			}
		}else{
			synchronized (currencyFormat) {
				returnValue = currencyFormat.format(number);
			}
		}

		// The currency symbol is put before the number without a space, and only when it was asked
		// for and is set.
		if (addCurrency && !isEmpty(AppPreferences.getCurrencySymbol())) {
			return String.format(Locale.getDefault(), "%s%s", AppPreferences.getCurrencySymbol(), returnValue);
		} else {
			return returnValue;
		}
	}

	// parses a birthday written as day and month name
	public static Date parseBirthday(String date){
		if(date == null){
			return null;
		}
		// Japanese uses "M月d日". Date format code "1" expects day-first "d, MMM", and any other
		// code expects "MMM, d". A parse failure is logged and returns null.
		try{
			if ("ja".equals(AppPreferences.getLanguageCode())){
				return japaneseDateFormat.parse(date);
			}else if("1".equals(AppPreferences.getDateFormatCode())){
				return dayMonthNameFormat.parse(date);	// day/month first
			}else{
				return monthNameDayFormat.parse(date);
			}
		}catch(ParseException ex){
			LogUtil.logError("StringUtil", "parse Exception birthday : " + date);
		}
		return null;
	}
	
	/**
	 * Parse date in user locale format.
	 */
	public static Date parseDate(String date) {
		if(date == null){
			return null;
		}
		try {
			// "2" expects MM-dd-yyyy and "0" expects yyyy-MM-dd; anything else is read as
			// dd-MM-yyyy. This matches formatDate, so the output of formatDate parses back here.
			if("2".equals(AppPreferences.getDateFormatCode())){
				return monthDayYearFormat.parse(date);
			}else if("0".equals(AppPreferences.getDateFormatCode())){
				return isoDateFormat.parse(date);
			}else {
				return dayMonthYearFormat.parse(date);
			}
		} catch (ParseException e) {
			LogUtil.logInfo("StringUtil", "Parse fail " + e.getMessage());
			return null;
		}
	}

	public static Date parseDateWithWeekday(String date) {
		if(date == null){
			return null;
		}

		try{
			// The same choice as parseDate, with the "(EEE)" weekday suffix written by
			// formatDateWithWeekday.
			if("2".equals(AppPreferences.getDateFormatCode())){
				return monthDayYearWeekdayFormat.parse(date);
			}else if("0".equals(AppPreferences.getDateFormatCode())){
				return isoDateWeekdayFormat.parse(date);
			}else {
				return dayMonthYearWeekdayFormat.parse(date);
			}
		} catch (ParseException e) {
			LogUtil.logInfo("StringUtil", "Parse fail " + e.getMessage());
			return null;
		}
	}
	
	public static Date parseYearMonth(String date){
		if(date == null){
			return null;
		}
		try {
			// Only code "0" uses year-first; every other code uses month-year.
			if ("0".equals(AppPreferences.getDateFormatCode())){
				return yearMonthFormat.parse(date);
			}else {
				return monthYearFormat.parse(date);
			}

		}catch(ParseException ex){
			LogUtil.logError("StringUtil", "failed to parse year of month " + date); 
		}
		return null;
	}

	public static Date parseTime(String time) {
		if(time == null){
			return null;
		}
		try {
			// Text longer than five chars after trimming is taken as the 12-hour form ("PM 3:05"
			// has 7), and anything else as "H:mm" ("15:05" has 5).
			if ( time.trim().length() > 5 ){
				return amPmTimeFormat.parse(time);
			}else{
				return timeFormat.parse(time);
			}
		} catch (ParseException e) {
			LogUtil.logInfo("StringUtil", "Parse fail " + e.getMessage());
			LogUtil.logException(e);
			// The device locale is added to the report so that failures tied to a locale can be
			// traced.
			LogUtil.logDebugOrReport("StringUtil", e.getMessage()
					+ " lang:" + Locale.getDefault().getLanguage()
					+ " country:" + Locale.getDefault().getCountry()
					+ " variant:" + Locale.getDefault().getVariant()
			);
			return null;
		}
	}

	/**
	 * Both dates are cut to their calendar day in the default time zone, and the gap is shown as
	 * years, months and days. For example, 2020-01-15 to 2021-03-20 gives 1 year, 2 months and 5
	 * days in short text.
	 */
	public static String formatDateRange(Date beginDate, Date endDate, Locale displayLocale){
		if(beginDate == null || endDate == null){
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(beginDate);
		// Calendar.MONTH is zero-based, so 1 is added for time4j, which counts months from 1.
		net.time4j.PlainTimestamp timestamp1 = net.time4j.PlainTimestamp.of(
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DAY_OF_MONTH), 0, 0);
		cal.setTime(endDate);
		net.time4j.PlainTimestamp timestamp2 = net.time4j.PlainTimestamp.of(
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DAY_OF_MONTH), 0, 0);

		net.time4j.Duration d = (net.time4j.Duration) net.time4j.Duration.in(
				dateUnits).between(timestamp1, timestamp2);
		net.time4j.PrettyTime r = net.time4j.PrettyTime.of(displayLocale);
		return r.print(d, net.time4j.format.TextWidth.SHORT);
	}

	/**
	 * Each char is picked from the 36-char alphabet of digits and lowercase letters. A length
	 * below 1 throws.
	 */
	public static String randomAlphanumeric(int length) {
		if (length < 1) {
			throw new IllegalArgumentException("length < 1: " + length);
		}
		Random random = new Random();
		char[] result = new char[length];
		for (int i = 0; i < result.length; i++) {
			result[i] = alphanumericChars[random
					.nextInt(alphanumericChars.length)];
		}
		return new String(result);

	}
	
	/**
	 * Removes every non-digit, for example "12-34 a" becomes "1234".
	 */
	public static String digitsOnly(String str){
		if(isEmpty(str)){
			return null;
		}
		return str.replaceAll("[^0-9]", "");
	}

	/**
	 * Draws text in the icon font that is loaded once in FormatUtil.
	 */
	public static class IconTypefaceSpan extends TypefaceSpan {

		private final Typeface typeface;

		public IconTypefaceSpan(){
			super("");
			typeface = FormatUtil.getIconTypeface();
		}

		/**
		 * Apply the Typeface to the given Paint.
		 */
		private static void applyTypeface(Paint paint, Typeface tf) {

			// Keeps any bold or italic style from the paint's current typeface that the icon
			// typeface lacks.
			Typeface old = paint.getTypeface();
			int oldStyle = old == null ? 0 : old.getStyle();

			// Style bits that the old typeface has and tf does not must be faked: bold with fake
			// bold text, and italic with a -0.25 skew.
			int fake = oldStyle & ~tf.getStyle();
			if ((fake & Typeface.BOLD) != 0) {
				paint.setFakeBoldText(true);
			}

			if ((fake & Typeface.ITALIC) != 0) {
				paint.setTextSkewX(-0.25f);
			}

			paint.setTypeface(tf);
		}


		/**
		 * Drawing and measuring apply the same typeface, so the measured width matches what is
		 * drawn.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			applyTypeface(ds, typeface);
		}


		@Override
		public void updateMeasureState(TextPaint paint) {
			applyTypeface(paint, typeface);
		}

	}

	/**
	 * Keeps digits and '+', for example "+61 (2) 1234-5678" becomes "+61212345678".
	 */
	public static String stripPhoneNumber(String phone){
		if(isEmpty(phone)){
			return null;
		}
		return phone.replaceAll("[^0-9\\+]","");
	}
	/**
	 * Chooses the largest 1024-based unit: 1536 gives log1024 ≈ 1.06, so unit index 1, and
	 * 1536/1024 = 1.5 becomes "1.5 kB". Zero or negative sizes give "0".
	 */
	public static String formatFileSize(long size) {
	    if(size <= 0){
			return "0";
		}
		final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
	    int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
	    return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}

	/**
	 * The choice of formatter matches parseBirthday, so its output parses back there.
	 */
	public static String formatLongDate(Date date){
		if(date == null){
			return null;
		}
		if( "ja".equals(AppPreferences.getLanguageCode())){
			return japaneseDateFormat.format(date);
		}else if("1".equals(AppPreferences.getDateFormatCode())){
			return dayMonthNameFormat.format(date);
		}else{
			return monthNameDayFormat.format(date);
		}
	}

	/**
	 * Puts left and right on one line of paperWidth columns, with right aligned to the end. For
	 * example, "Total" and "1,200" at width 32 gives "Total", 22 spaces and "1,200".
	 */
	public static String padTwoColumns(String left, String right, int paperWidth){
		// Widths are counted in display columns, so each full-width char takes two.
		int padWidth = paperWidth - (displayWidth(left + right));
		if(padWidth <= 0){
			// When the two do not fit, right moves to its own line. The pad is added to
			// right.length() because leftPad counts chars, while the gap comes from display
			// columns.
			return left + "\n" + org.apache.commons.lang3.StringUtils.leftPad(right, right.length() + (paperWidth - displayWidth(right)), " ");
		}else{
			return org.apache.commons.lang3.StringUtils.rightPad(left, left.length() + padWidth, " ") + right;
		}
	}
	/**
	 * Chooses the pattern by date format code. When ignoreCustomFormat is set, any
	 * AppConstants.placeholderPin in the result is replaced with AppConstants.defaultPassword.
	 */
	public static String formatDate(Date date, boolean ignoreCustomFormat) {
		if (date == null) {
			return null;
		}
		String dateStr = null;
		if ("0".equals(AppPreferences.getDateFormatCode())) {
			dateStr = isoDateFormat.format(date);
		} else if ("2".equals(AppPreferences.getDateFormatCode())) {
			dateStr = monthDayYearFormat.format(date);
		} else {
			dateStr = dayMonthYearFormat.format(date);
		}
		if (ignoreCustomFormat && dateStr.contains(AppConstants.placeholderPin)) {
			dateStr = dateStr.replace(AppConstants.placeholderPin, AppConstants.defaultPassword);
		}
		return dateStr;
	}
	
	/**
	 * The short forms use two-digit years and '/', for example "24/05/01" for code "0".
	 */
	public static String formatShortDate(Date date) {
		if (date == null) {
			return null;
		}
		if ("0".equals(AppPreferences.getDateFormatCode())) {
			return shortYearIsoFormat.format(date);
		} else if ("2".equals(AppPreferences.getDateFormatCode())) {
			return monthDayShortYearFormat.format(date);
		} else {
			return dayMonthShortYearFormat.format(date);
		}
	}

	public static String formatDateWithWeekday(Date date) {
		if (date == null) {
			return null;
		}
		if ("0".equals(AppPreferences.getDateFormatCode())) {
			return isoDateWeekdayFormat.format(date);
		} else if ("2".equals(AppPreferences.getDateFormatCode())) {
			return monthDayYearWeekdayFormat.format(date);
		} else {
			return dayMonthYearWeekdayFormat.format(date);
		}
	}
	
	/**
	 * Only code "1" is day-first; both "0" and "2" give month-day.
	 */
	public static String formatMonthDay(Date date) {
		if (date == null) {
			return null;
		}
		if ("1".equals(AppPreferences.getDateFormatCode())) {
			return dayMonthFormat.format(date);
		} else {
			return monthDayFormat.format(date);
		}
	}

	/**
	 * Gives a day and month with the short weekday name, for example "1/5 (Wed)" or "5/1 (Wed)",
	 * using the default locale.
	 */
	public static String formatWeekdayShort(Date date) {
		if (date == null) {
			return null;
		}
		if ("1".equals(AppPreferences.getDateFormatCode())) {
			return shortDayWeekdayFormat.format(date);
		} else {
			return shortMonthDayWeekdayFormat.format(date);
		}
	}
	
	/**
	 * Code "0" gives "yyyy-MM" and any other code "MM-yyyy", the same split as parseYearMonth.
	 */
	public static String formatLocalizedYearMonth(Date date) {
		if ("0".equals(AppPreferences.getDateFormatCode())) {
			return yearMonthFormat.format(date);
		} else {
			return monthYearFormat.format(date);
		}
	}
	
	/**
	 * Always rounds to a whole number, whatever the round-off preference.
	 */
	public static String formatWholeNumberPlain(Double number) {
		if (number == null) {
			return null;
		}
        synchronized (wholeNumberFormat) {
        	return wholeNumberFormat.format(number);
        }
	}

	public static String joinWithComma(List<String> list) {
		return joinWithComma(list.toArray(new String[0]));
	}

	public static String joinWithComma(String[] array) {
		return join(array, ", ");
	}

	public static Typeface getIconTypeface() {
		return iconTypeface;
	}

	/**
	 * A null list returns null; otherwise it delegates to the array version, so an empty list also
	 * gives null.
	 */
	public static String join(List<String> list, String separator) {
		if (list == null) {
			return null;
		}
		return join(list.toArray(new String[0]), separator);
	}

	/**
	 * Splits on commas and the whitespace around them, so "a , b,c" gives [a, b, c]. Trailing
	 * empty items are dropped, and the returned list has a fixed size.
	 */
	public static List<String> splitCsv(String s) {
		if (s == null) {
			return null;
		}
		return Arrays.asList(s.split("\\s*,\\s*"));
	}

	/**
	 * 11, 12 and 13, including 111 to 113, take "th" before the last digit is checked. After that,
	 * 21 gives "st", 22 "nd" and 23 "rd".
	 */
	public static String ordinalSuffix(int i) {
		switch (i % 100) {
		case 11:
		case 12:
		case 13:
			return "th";
		}
		switch (i % 10) {
		case 1:
			return "st";
		case 2:
			return "nd";
		case 3:
			return "rd";
		}
		return "th";
	}

	/**
	 * Uses the round-off preference but never adds the currency symbol.
	 */
	public static String formatNumberPlain(Double number) {
		return formatNumber(number, false);
	}

	public static String formatIsoDate(Date date) {
		return isoDateFormat.format(date);
	}

	public static String formatIsoDateTime(Date date) {
		return isoDateTimeFormat.format(date);
	}

	public static String formatIsoYearMonth(Date date) {
		return yearMonthFormat.format(date);
	}

	/**
	 * A new formatter is built on every call, using the locale of the context's configuration.
	 */
	public static String formatWeekdayShortWithContext(Date date, Context context) {
		Format weekdayFormat = new SimpleDateFormat("EEE", context.getResources().getConfiguration().locale);
		return weekdayFormat.format(date);
	}

	public static String formatDateOnly(Date date) {
		if (date == null) {
			return null;
		}
		return FormatUtil.formatDate(date, false);
	}

	public static String doubleToString(Double value) {
		return value == null ? null : value.toString();
	}

	public static String integerToString(Integer value) {
		return value == null ? null : value.toString();
	}

	/**
	 * The date follows the date format code and the time follows the time format code, for example
	 * "01-05-2024 15:05".
	 */
	public static String formatDateAndTime(Date date) {
		if (date == null) {
			return null;
		} else {
			return FormatUtil.formatDateOnly(date) + " " + FormatUtil.formatTime(date);
		}
	}

	/**
	 * A date without the year plus the time, for example "05-01 PM 3:05".
	 */
	public static String formatShortDateAndTime(Date date) {
		if (date == null) {
			return null;
		} else {
			return FormatUtil.formatMonthDay(date) + " " + FormatUtil.formatTime(date);
		}
	}

	/**
	 * The month-name date followed by the time, for example "May, 1 15:05".
	 */
	public static String formatLongDateAndTime(Date date) {
		return formatLongDate(date) + " " + formatTime(date);
	}
}
