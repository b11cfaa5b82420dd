/*
 * Checks that a DateFormatter with the pattern "yyyy/MM/dd HH:mm" and the US locale formats a
 * fixed date and parses the text back into the same Date.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Locale;
import org.junit.Test;

public class DateFormatterTest {
    @Test
    public void formatsAndParsesBackTheSameDay() throws Exception {
        DateFormatter f = new DateFormatter("yyyy/MM/dd HH:mm", Locale.US);
        Calendar c = Calendar.getInstance();
        // Clearing zeroes the seconds and milliseconds, which the minute-level pattern cannot
        // carry, so the parsed Date can equal the original.
        c.clear();
        c.set(2026, Calendar.MARCH, 7, 14, 30);
        String text = f.format(c.getTime());
        assertEquals("2026/03/07 14:30", text);
        assertEquals(c.getTime(), f.parse(text));
    }
}
