/*
 * Checks how MessageTemplate.buildMessage builds confirmations for the demo bookings that
 * AppStart.home() sets up. The first test covers which stored body each message type uses, and
 * when SMS falls back to the other body. The second fills every placeholder from a booking, with
 * and without repeat dates, and from a booking that lacks a name and services. The template bodies
 * are written to AppPreferences before each build, and the expected dates and times are built with
 * FormatUtil so they follow whatever formats are current.
 */
package app.ui2;

import static app.ui2.MessageTemplate.MessageType.OthersConfirmation;
import static app.ui2.MessageTemplate.MessageType.SmsConfirmation;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import app.db.mgr.BookingMgr;
import app.util.AppPreferences;
import app.util.FormatUtil;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.schedule.AppStart;
import au.com.alrirex.db.entity.Booking;
import net.alrirex.tapbiz.R;

/** How a confirmation is built from the templates. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageTemplateTest {

    @Test
    public void mailUsesTheOtherTemplateAndSmsItsOwnUnlessItIsEmpty() throws Exception {
        AppStart.home();
        Context c = RuntimeEnvironment.getApplication();
        Booking booking = BookingMgr.getBookingById(1);
        // Each body starts with its own prefix, so the result shows which template was used.
        AppPreferences.putTemplateConfirmationSmsBody("sms " + MessageTemplate.CUSTOMER_PLACEHOLDER);
        AppPreferences.putTemplateConfirmationOthersBody("mail " + MessageTemplate.CUSTOMER_PLACEHOLDER);

        assertEquals("sms Demo Customer 1", MessageTemplate.buildMessage(booking, null, SmsConfirmation, c));
        assertEquals("mail Demo Customer 1", MessageTemplate.buildMessage(booking, null, OthersConfirmation, c));
        AppPreferences.putTemplateConfirmationSmsBody("");
        // Once the SMS body is empty, an SMS confirmation uses the body of the other template.
        assertEquals("mail Demo Customer 1", MessageTemplate.buildMessage(booking, null, SmsConfirmation, c));
    }

    @Test
    public void placeholdersTakeTheBookingWithItsRepeatsAndBlanksForWhatItLacks() throws Exception {
        AppStart.home();
        Context c = RuntimeEnvironment.getApplication();
        // All six placeholders are joined by "|", so each field of the result can be checked in
        // its own place.
        AppPreferences.putTemplateConfirmationSmsBody(String.join("|", MessageTemplate.CUSTOMER_PLACEHOLDER, MessageTemplate.DATE_PLACEHOLDER,
                MessageTemplate.TIME_PLACEHOLDER, MessageTemplate.STYLIST_PLACEHOLDER, MessageTemplate.SERVICE_MENU_PLACEHOLDER, MessageTemplate.PET_PLACEHOLDER));
        Booking booking = BookingMgr.getBookingById(2);
        Calendar next = Calendar.getInstance();
        next.setTime(booking.getStartDateTime());
        // A second date one week later stands for a repeat; when both dates are passed, the date
        // field lists both short weekdays, separated by ", ".
        next.add(Calendar.WEEK_OF_YEAR, 1);
        ArrayList<Date> dates = new ArrayList<>(Arrays.asList(booking.getStartDateTime(), next.getTime()));
        String day = FormatUtil.formatWeekdayShort(dates.get(0)), time = FormatUtil.formatTime(booking.getStartDateTime());
        String na = c.getString(R.string.not_available);

        // The stylist here is Emma, the services show getServiceMenuText(true), and the pet field,
        // which this booking lacks, shows not_available.
        assertEquals("Demo Customer 2|" + day + ", " + FormatUtil.formatWeekdayShort(dates.get(1)) + "|" + time + "|Emma|"
                + booking.getServiceMenuText(true) + "|" + na, MessageTemplate.buildMessage(booking, dates, SmsConfirmation, c));
        // a booking for no one in particular and without services
        booking.setNonNamedFlg(true);
        booking.setServiceMenuList(new ArrayList<>());
        // With the flag set the stylist field is empty while the customer name stays, the emptied
        // service list gives not_available, and null dates leave only the booking's own day.
        assertEquals("Demo Customer 2|" + day + "|" + time + "||" + na + "|" + na, MessageTemplate.buildMessage(booking, null, SmsConfirmation, c));
    }
}
