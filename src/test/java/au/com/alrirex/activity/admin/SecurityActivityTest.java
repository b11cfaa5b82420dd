/*
 * Drives SecurityActivity's password change through one helper that fills the three fields,
 * presses save and returns the message of the latest dialog. The stored password starts as "0000",
 * and every refused attempt leaves it unchanged. Pressing forgot without a mail account shows a
 * message that mentions email.
 */
package au.com.alrirex.activity.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import app.util.AppPreferences;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.LicenceJobsTest;
import net.alrirex.tapbiz.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The password change refuses a wrong current password, a differing confirmation and a wrong length; forgot needs a mail account. */
@RunWith(AppTestRunner.class)
public class SecurityActivityTest {

    /**
     * The dialog is found and read through LicenceJobsTest's latest and message helpers.
     */
    static String save(SecurityActivity a, String current, String next, String confirm) {
        ((EditText) a.findViewById(R.id.current_password)).setText(current);
        ((EditText) a.findViewById(R.id.new_password)).setText(next);
        ((EditText) a.findViewById(R.id.new_password_confirm)).setText(confirm);
        a.findViewById(R.id.button_save).performClick();
        return LicenceJobsTest.message(LicenceJobsTest.latest());
    }

    @Test
    public void passwordChangeRefusals() {
        SecurityActivity a = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        // "1111" does not match the stored "0000". A confirmation that differs, "1234" against
        // "1235", is refused next, and then the five-character "12345" fails the length rule.
        assertEquals(a.getString(R.string.msg_password_wrong), save(a, "1111", "1234", "1234"));
        assertEquals(a.getString(R.string.msg_different_confirmation_password), save(a, "0000", "1234", "1235"));
        assertEquals(a.getString(R.string.msg_password_validation), save(a, "0000", "12345", "12345"));
        // None of the refused attempts changed the stored password.
        assertEquals("0000", AppPreferences.getAdminPassword());
    }

    @Test
    public void forgotWithoutMailAccountAsksForTheSetup() {
        SecurityActivity a = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        a.findViewById(R.id.button_forgot).performClick();
        assertTrue(LicenceJobsTest.message(LicenceJobsTest.latest()).contains(a.getString(R.string.email)));
    }
}
