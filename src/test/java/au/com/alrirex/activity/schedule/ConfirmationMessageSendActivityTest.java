/*
 * Runs the confirmation screen's input checks one after another on a single screen. It tries an
 * empty mail address, a malformed one, an empty phone number, and the WhatsApp button when that
 * app is not installed, and reads each result from the latest dialog's texts. The screen is
 * reached as in the mail test, by saving the third demo booking unchanged from the schedule.
 * Cancel then finishes the screen.
 */
package au.com.alrirex.activity.schedule;

import static au.com.alrirex.activity.schedule.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.util.AppPreferences;
import au.com.alrirex.AppTestRunner;
import net.alrirex.tapbiz.R;

/** The checks of the confirmation screen before anything is handed over. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfirmationMessageSendActivityTest {

    @Test
    public void addressAndNumberAreCheckedAndAMissingMessengerIsOfferedForInstall() throws Exception {
        ScheduleActivity schedule = schedule();
        // A Gmail account is set so the mail button reaches the address checks; without one it
        // starts the mail setup, as ScheduleJobsTest shows.
        AppPreferences.setGmailAccount("salon@mail.example");
        doubleTap(cell(schedule, "Demo Customer 3"));
        AppointmentActivity booking = follow(schedule, AppointmentActivity.class);
        click(booking, R.id.button_save);
        ConfirmationMessageSendActivity send = follow(booking, ConfirmationMessageSendActivity.class);

        type(send, R.id.email, "");
        click(send, R.id.emailSend);
        assertTrue(dialogTexts().contains(send.getString(R.string.msg_mandate_common, send.getString(R.string.email))));
        type(send, R.id.email, "customer3.demo.example");
        click(send, R.id.emailSend);
        assertTrue(dialogTexts().contains(send.getString(R.string.msg_not_valid_common, send.getString(R.string.email))));
        type(send, R.id.phone, "");
        click(send, R.id.smsSend);
        assertTrue(dialogTexts().contains(send.getString(R.string.msg_mandate_common, send.getString(R.string.tel_no))));
        click(send, R.id.whatsapp);
        assertTrue(dialogTexts().contains(send.getString(R.string.msg_app_is_not_installed, "Whatsapp")));
        // None of the failed checks, the messenger one included, has started another screen.
        assertNull(shadowOf(send).getNextStartedActivity());

        click(send, R.id.button_cancel);
        assertTrue(send.isFinishing());
    }
}
