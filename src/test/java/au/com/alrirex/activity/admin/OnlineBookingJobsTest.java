/*
 * Opens the online booking screen from Settings, checks its two pager titles and the help link,
 * then tries to connect an account. Before an account exists its upload and delete actions are
 * disabled, and a connect attempt ends in the licence-needed dialog.
 */
package au.com.alrirex.activity.admin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import au.com.alrirex.AppFlow;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.schedule.AppStart;
import net.alrirex.tapbiz.R;

/** The online booking screen and the licence gate in front of its account setup. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineBookingJobsTest {

    @Test
    public void screenHasSetupAndRequestTabsHelpAndTheSetupNeedsALicence() {
        // The screen is reached by tapping the Settings entry labelled with the online_booking
        // string.
        OnlineBookingActivity screen = AppFlow.open(AppFlow.settings(AppFlow.home()), R.string.online_booking);
        ViewPager pager = screen.findViewById(R.id.view_pager_main);
        // Page 0 is the setting page and page 1 is the booking request list.
        assertEquals(screen.getString(R.string.setting), pager.getAdapter().getPageTitle(0));
        assertEquals(screen.getString(R.string.booking_request_list), pager.getAdapter().getPageTitle(1));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help));
        Intent help = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // Help opens an ACTION_VIEW intent whose host is help.example.
        assertEquals("help.example", help.getData().getHost());

        // no account yet: its actions are off; an unpaid install is told it needs a licence
        assertFalse(screen.findViewById(R.id.data_upload).isEnabled());
        assertFalse(screen.findViewById(R.id.delete).isEnabled());
        ((TextView) screen.findViewById(R.id.user_name)).setText("mysalon");
        screen.findViewById(R.id.button_connect).performClick();
        // The idle lets the connect click run to the point where its dialog is shown, and
        // AppStart.dialogTexts then collects the text of that dialog.
        AppFlow.idle();
        assertTrue(AppStart.dialogTexts().contains(screen.getString(R.string.msg_license_needed)));
    }
}
