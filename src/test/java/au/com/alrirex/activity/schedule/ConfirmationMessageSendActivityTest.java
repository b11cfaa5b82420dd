package au.com.alrirex.activity.schedule;

import static au.com.alrirex.activity.schedule.AppStart.cell;
import static au.com.alrirex.activity.schedule.AppStart.doubleTap;
import static au.com.alrirex.activity.schedule.AppStart.follow;
import static au.com.alrirex.activity.schedule.AppStart.idle;
import static au.com.alrirex.activity.schedule.AppStart.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import app.util.AppPreferences;
import au.com.alrirex.AppTestRunner;
import net.alrirex.tapbiz.R;

/** The checks of the confirmation screen before anything is handed over. */
@RunWith(AppTestRunner.class)
public class ConfirmationMessageSendActivityTest {

    private static String shown() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }

    @Test
    public void addressAndNumberAreCheckedAndAMissingMessengerIsOfferedForInstall() throws Exception {
        ScheduleActivity schedule = AppStart.schedule();
        AppPreferences.setStoredGa2("salon@mail.example");
        doubleTap(cell(schedule, "Demo Customer 3"));
        AppointmentActivity booking = follow(schedule, AppointmentActivity.class);
        booking.findViewById(R.id.button_save).performClick();
        ConfirmationMessageSendActivity send = follow(booking, ConfirmationMessageSendActivity.class);
        TextView email = send.findViewById(R.id.email);

        email.setText("");
        send.findViewById(R.id.emailSend).performClick();
        idle();
        assertTrue(shown().contains(send.getString(R.string.msg_mandate_common, send.getString(R.string.email))));
        email.setText("customer3.demo.example");
        send.findViewById(R.id.emailSend).performClick();
        idle();
        assertTrue(shown().contains(send.getString(R.string.msg_not_valid_common, send.getString(R.string.email))));

        ((TextView) send.findViewById(R.id.phone)).setText("");
        send.findViewById(R.id.smsSend).performClick();
        idle();
        assertTrue(shown().contains(send.getString(R.string.msg_mandate_common, send.getString(R.string.tel_no))));

        send.findViewById(R.id.whatsapp).performClick();
        idle();
        assertTrue(shown(), shown().contains(send.getString(R.string.msg_app_is_not_installed, "Whatsapp")));
        assertNull(shadowOf(send).getNextStartedActivity());
        assertFalse(send.isFinishing());

        send.findViewById(R.id.button_cancel).performClick();
        assertTrue(send.isFinishing());
    }
}
