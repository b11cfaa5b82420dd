package app.ui2;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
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
public class MessageTemplateTest {
    private static final String ALL = MessageTemplate.CUSTOMER_PLACEHOLDER + "|" + MessageTemplate.DATE_PLACEHOLDER + "|"
            + MessageTemplate.TIME_PLACEHOLDER + "|" + MessageTemplate.STYLIST_PLACEHOLDER + "|"
            + MessageTemplate.SERVICE_MENU_PLACEHOLDER + "|" + MessageTemplate.PET_PLACEHOLDER;

    @Test
    public void mailUsesTheOtherTemplateAndSmsItsOwnUnlessItIsEmpty() throws Exception {
        AppStart.home();
        Context c = RuntimeEnvironment.getApplication();
        Booking booking = BookingMgr.getBookingById(1);
        AppPreferences.putTemplateConfirmationSmsBody("sms " + MessageTemplate.CUSTOMER_PLACEHOLDER);
        AppPreferences.putTemplateConfirmationOthersBody("mail " + MessageTemplate.CUSTOMER_PLACEHOLDER);

        assertEquals("sms Demo Customer 1", MessageTemplate.buildMessage(booking, null, MessageTemplate.MessageType.SmsConfirmation, c));
        assertEquals("mail Demo Customer 1", MessageTemplate.buildMessage(booking, null, MessageTemplate.MessageType.OthersConfirmation, c));
        AppPreferences.putTemplateConfirmationSmsBody("");
        assertEquals("mail Demo Customer 1", MessageTemplate.buildMessage(booking, null, MessageTemplate.MessageType.SmsConfirmation, c));
    }

    @Test
    public void placeholdersTakeTheBookingWithItsRepeatsAndBlanksForWhatItLacks() throws Exception {
        AppStart.home();
        Context c = RuntimeEnvironment.getApplication();
        AppPreferences.putTemplateConfirmationSmsBody(ALL);
        Booking booking = BookingMgr.getBookingById(2);
        Calendar next = Calendar.getInstance();
        next.setTime(booking.getStartDateTime());
        next.add(Calendar.WEEK_OF_YEAR, 1);
        ArrayList<Date> dates = new ArrayList<>(Arrays.asList(booking.getStartDateTime(), next.getTime()));
        String na = c.getString(R.string.not_available);

        assertEquals("Demo Customer 2|" + FormatUtil.formatWeekdayShort(dates.get(0)) + ", " + FormatUtil.formatWeekdayShort(dates.get(1))
                + "|" + FormatUtil.formatTime(booking.getStartDateTime()) + "|Emma|" + booking.getServiceMenuText(true) + "|" + na,
                MessageTemplate.buildMessage(booking, dates, MessageTemplate.MessageType.SmsConfirmation, c));

        // a booking for no one in particular and without services
        booking.setNonNamedFlg(true);
        booking.setServiceMenuList(new ArrayList<>());
        assertEquals("Demo Customer 2|" + FormatUtil.formatWeekdayShort(dates.get(0)) + "|" + FormatUtil.formatTime(booking.getStartDateTime())
                + "||" + na + "|" + na, MessageTemplate.buildMessage(booking, null, MessageTemplate.MessageType.SmsConfirmation, c));
    }
}
