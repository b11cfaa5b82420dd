/*
 * Checks the password gate in front of the statistics menu. With an admin password set and
 * statistics protection on, a wrong entry starts nothing and shows the wrong-password message. The
 * right entry opens the statistics preference menu, whose three entries each start their own
 * screen.
 */
package au.com.alrirex.activity.stats;

import static au.com.alrirex.Drive.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import app.util.AppConstants;
import app.util.AppPreferences;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.MenuActivity;
import net.alrirex.tapbiz.R;

@RunWith(AppTestRunner.class)
public class StatsPreferenceActivityTest {

    /**
     * Types into the password field of the newest dialog and presses its positive button. It then
     * settles, so any activity start or follow-up dialog has happened before the caller asserts.
     */
    private static void enterPassword(String password) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void protectedStatisticsMenuAsksThePasswordThenOpensEachScreen() {
        MenuActivity home = home();
        // as the security settings leave it when the statistics menu is protected
        AppPreferences.setAdminPassword("1234");
        AppPreferences.setSecurityAuthMethod(AppConstants.MODE_SINGLE);
        AppPreferences.setStatisticsPasswordProtected(true);

        click(home.findViewById(R.id.menu_stats));
        enterPassword("9999");
        // No activity was queued from the home screen, so the wrong password kept the menu closed;
        // the message is then read from the newest dialog.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.msg_password_wrong),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        click(home.findViewById(R.id.menu_stats));
        enterPassword("1234");
        StatsPreferenceActivity menu = follow(home);
        // The same fragment serves all three clicks below, and each follow takes the next activity
        // started from the menu.
        PreferenceFragmentCompat entries = (PreferenceFragmentCompat) menu.getSupportFragmentManager().getFragments().get(0);

        clickPreference(entries, menu.getString(R.string.sales_data_graph));
        assertEquals(StatsActivity.class, follow(menu).getClass());
        clickPreference(entries, menu.getString(R.string.business_analysis));
        assertEquals(BusinessAnalysisActivity.class, follow(menu).getClass());
        clickPreference(entries, menu.getString(R.string.customer_analysis));
        assertEquals(CustomerAnalysisActivity.class, follow(menu).getClass());
    }
}
