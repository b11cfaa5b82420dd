/*
 * Exercises the reminder alarm receiver across its modes. Each test prepares tomorrow's booking
 * and the templates, and where needed a Gmail account and a credit balance, then schedules the
 * alarm. It fires the alarm through the shadow AlarmManager and inspects the single posted
 * notification, the outbox, the credit balance and the booking's reminder stamp. The tests that
 * send start the Gmail and web service servers from MailStandIn first and stop them at the end.
 */
package au.com.alrirex.util;

import static au.com.alrirex.Drive.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import app.db.mgr.BookingMgr;
import app.db.mgr.CustomerMgr;
import app.ui2.MessageTemplate;
import app.util.AppPreferences;
import app.util.CreditService;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.MailStandIn;
import au.com.alrirex.activity.marketing.ReminderSendActivity;
import au.com.alrirex.db.entity.Booking;
import net.alrirex.tapbiz.R;
import server.GmailServer;
import server.WebServiceServer;

/** The daily alarm sends tomorrow's reminders as its mode says, posts the notification and sets the next alarm. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoBookingReminderReceiverTest {
    /**
     * Shared application context used for system services and string lookups in every test.
     */
    static final Application APP = RuntimeEnvironment.getApplication();

    /** Tomorrow's booking of customer 1 (mail and phone), the templates and the mail account. */
    static Booking tomorrow() {
        home();
        AppPreferences.setGmailAccount("salon@mail.example");
        AppPreferences.putTemplateReminderSubject("Your booking");
        // Both bodies carry the customer placeholder, which is how the mail test finds the
        // customer's name in the outbox.
        AppPreferences.putTemplateReminderSmsBody("Hi " + MessageTemplate.CUSTOMER_PLACEHOLDER);
        AppPreferences.putTemplateReminderEmailBody("Dear " + MessageTemplate.CUSTOMER_PLACEHOLDER);
        // The target offset and the booking's day argument are both 1, and the tests expect
        // exactly this booking to be picked up.
        AppPreferences.setAutoReminderTargetBookingOffset(1);
        return booking(CustomerMgr.findById(1), 0, day(1, 10, 0), 60, null);
    }

    /**
     * Each call stores a new account name made unique by nanoTime, so every call starts from a
     * fresh account. A positive count is bought through CreditService and must succeed, while 0
     * leaves the account empty. The method returns the name as read back from preferences.
     */
    static String creditAccount(int credits) {
        AppPreferences.setFirebaseAccount("auto" + System.nanoTime() + "@mail.example");
        if (credits > 0) assertTrue(CreditService.transferCredit(credits, "purchase-" + System.nanoTime(), "sms.300", "order-1"));
        return AppPreferences.getFirebaseAccount();
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) APP.getSystemService(Context.ALARM_SERVICE));
    }

    /** Fires the alarm the app set and waits for the notification it posts. */
    static Notification fire() {
        NotificationManager nm = (NotificationManager) APP.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fires the next alarm held by the shadow manager, so scheduleAlarm must have been called
        // first.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        // Settles up to 200 times until a notification appears, to allow for work that finishes
        // after fireAlarm returns. After that, exactly one notification must exist.
        for (int i = 0; i < 200 && shadowOf(nm).getAllNotifications().isEmpty(); i++) settle();
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        return shadowOf(nm).getAllNotifications().get(0);
    }

    static String text(Notification n) {
        // Reads the notification's body text; a notification without a text extra throws here.
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void fullAutoSendsMailAndSmsStampsTheBookingAndNotifies() throws Exception {
        GmailServer gmail = MailStandIn.gmail();
        WebServiceServer web = MailStandIn.webService();
        Booking booking = tomorrow();
        MailStandIn.googleAccount(APP, "salon@mail.example", "token-1");
        creditAccount(5);
        // In this test, the mode is expected to send both mail and SMS without user action.
        AppPreferences.setAutoReminderMode(2);
        AutoBookingReminderReceiver.scheduleAlarm(APP);

        Notification n = fire();
        assertEquals(APP.getString(R.string.msg_reminder_sent_to_customers, 1), text(n));
        assertEquals(ReminderSendActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(MailStandIn.outbox().get(0).contains("Dear Demo Customer 1"));
        // One SMS to one customer takes the balance from the 5 bought credits down to 4.
        assertEquals(4, CreditService.getBalance());
        assertNotNull(BookingMgr.getBookingById(booking.getId()).getReminderSentDateTime());
        // the next day's alarm is set
        assertNotNull(alarms().peekNextScheduledAlarm());
        web.stop();
        gmail.stop();
    }

    @Test
    public void tooFewCreditsSendNoSmsAndTheNotificationSaysOnlyMailWent() throws Exception {
        GmailServer gmail = MailStandIn.gmail();
        WebServiceServer web = MailStandIn.webService();
        tomorrow();
        MailStandIn.googleAccount(APP, "salon@mail.example", "token-1");
        creditAccount(0);
        AppPreferences.setAutoReminderMode(2);
        AutoBookingReminderReceiver.scheduleAlarm(APP);

        // With no credits, the notification text joins the insufficient-credit message and the
        // email-only message with one space, and the outbox still holds the single mail.
        assertEquals(APP.getString(R.string.msg_failed_to_send_sms_insufficient_credit) + " "
                + APP.getString(R.string.msg_only_email_was_sent_to_x_customers), text(fire()));
        assertEquals(1, MailStandIn.outbox().size());
        web.stop();
        gmail.stop();
    }

    @Test
    public void semiAutoWithoutAMailAccountOnlyTellsItIsTimeToSend() {
        Booking booking = tomorrow();
        // Clearing the Gmail account that tomorrow() set leaves nothing to send mail from.
        AppPreferences.setGmailAccount(null);
        AppPreferences.setAutoReminderMode(1);
        AutoBookingReminderReceiver.scheduleAlarm(APP);

        Notification n = fire();
        assertEquals(APP.getString(R.string.time_to_send_reminder), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The text starts with the count, 1 for the one booking, and the booking stays unstamped
        // because nothing was sent.
        assertTrue(text(n).startsWith("1 "));
        assertNull(BookingMgr.getBookingById(booking.getId()).getReminderSentDateTime());
    }
}
