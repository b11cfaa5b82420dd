/*
 * Takes a saved booking through to its confirmation mail. The test starts the mail server from
 * MailStandIn and opens the schedule, then stores a Gmail account, a subject and a body template
 * in AppPreferences. It saves the third demo booking unchanged and follows each screen the app
 * opens. On the send screen it signs in an account, presses the mail button and reads the first
 * message from MailStandIn's outbox.
 */
package au.com.alrirex.activity.schedule;

import static au.com.alrirex.activity.schedule.AppStart.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.ui2.MessageTemplate;
import app.util.AppPreferences;
import au.com.alrirex.AppFlow;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.Drive;
import au.com.alrirex.MailStandIn;
import net.alrirex.tapbiz.R;
import server.GmailServer;

/** The saved booking's confirmation goes out by mail through the Gmail replacement. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfirmationMailTest {

    @Test
    public void confirmationIsBuiltFromTheTemplateAndMailed() throws Exception {
        GmailServer gmail = MailStandIn.gmail();
        ScheduleActivity schedule = schedule();
        AppPreferences.setGmailAccount("salon@mail.example");
        AppPreferences.setConfirmationMessageTitle("Booking confirmed");
        // The preferences are stored before the booking screen and the send screen are built.
        AppPreferences.putTemplateConfirmationOthersBody("Dear " + MessageTemplate.CUSTOMER_PLACEHOLDER + ", see you with " + MessageTemplate.STYLIST_PLACEHOLDER);
        doubleTap(cell(schedule, "Demo Customer 3"));
        AppointmentActivity appointment = follow(schedule, AppointmentActivity.class);
        click(appointment, R.id.button_save);
        ConfirmationMessageSendActivity send = follow(appointment, ConfirmationMessageSendActivity.class);
        MailStandIn.googleAccount(send, "salon@mail.example", "token-1");

        click(send, R.id.emailSend);
        // The outbox is read only after waitFor sees the send screen finishing, which the test
        // takes as the end of the send.
        Drive.settle();
        AppFlow.waitFor(send::isFinishing);
        String mail = MailStandIn.outbox().get(0);
        assertTrue(mail.contains("To: customer3@demo.example"));
        assertTrue(mail.contains("Subject: Booking confirmed"));
        // Both placeholders in the stored body are replaced, by the booking's customer name and by
        // its stylist's name.
        assertTrue(mail.contains("Dear Demo Customer 3, see you with Olivia"));
        assertTrue(send.isFinishing());
        gmail.stop();
    }
}
