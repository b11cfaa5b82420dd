/*
 * Wraps one SimpleDateFormat, which is not thread-safe, so that format and parse are synchronized
 * on the instance and one formatter can be shared across threads.
 */
package app.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// thread safe date format
public class DateFormatter {
    private DateFormat formatter;

    public DateFormatter(String pattern) {
        // Uses the default locale.
        formatter = new SimpleDateFormat(pattern);
    }

    public DateFormatter(String pattern, Locale locale) {
        formatter = new SimpleDateFormat(pattern, locale);
    }

    public synchronized String format(Date date) {
        return formatter.format(date);
    }

    public synchronized Date parse(String dateStr) throws ParseException {
        return formatter.parse(dateStr);
    }
}
