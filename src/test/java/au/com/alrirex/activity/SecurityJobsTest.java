/*
 * Exercises the security settings screen and the password prompt behind the stats tile. The first
 * test saves a new admin password, turns on stats protection and switches the auth method;
 * switching to none asks for the password first. It then taps forgot and waits for the mail file
 * the local web server writes. The second test sets a single password on stats and checks that a
 * wrong entry leaves them closed while the right one opens them. Both point the web-service URL at
 * a fresh local server through LicenceJobsTest.setting.
 */
package au.com.alrirex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import app.util.AppConstants;
import app.util.AppPreferences;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.admin.SecurityActivity;
import au.com.alrirex.activity.stats.StatsPreferenceActivity;
import com.google.android.material.button.MaterialButtonToggleGroup;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;
import net.alrirex.tapbiz.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import server.WebServiceServer;

/** The security settings and the password gate, tried as the user does. */
@RunWith(AppTestRunner.class)
public class SecurityJobsTest {

    static void type(SecurityActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Fills the password field of the latest AppCompat dialog, taps the given button and runs the
     * main looper so the click's effects land. It throws if the latest dialog is not an AppCompat
     * AlertDialog.
     */
    static void answer(String password, int button) {
        AlertDialog d = LicenceJobsTest.latest();
        ((EditText) d.findViewById(R.id.password)).setText(password);
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void securitySettingsChangePasswordMethodAreasAndForgot() throws Exception {
        Path dir = Paths.get("target/security-test/web" + System.nanoTime()).toAbsolutePath();
        WebServiceServer web = new WebServiceServer(0, dir);
        LicenceJobsTest.setting("web.service.base.url", "http://localhost:" + web.port() + "/");
        AppPreferences.setGmailAccount("owner@example.com");
        SecurityActivity a = Robolectric.buildActivity(SecurityActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SecurityActivity.class)).setup().get();
        // The save succeeds with "0000" as the current password, so that is the admin password of
        // a fresh install in this setup.
        type(a, R.id.current_password, "0000");
        type(a, R.id.new_password, "1234");
        type(a, R.id.new_password_confirm, "1234");
        a.findViewById(R.id.button_save).performClick();
        assertEquals("1234", AppPreferences.getAdminPassword());
        assertEquals(a.getString(R.string.msg_saved), ShadowToast.getTextOfLatestToast());

        ((CheckBox) a.findViewById(R.id.cb_stats)).setChecked(true);
        assertTrue(AppPreferences.isStatisticsPasswordProtected());

        MaterialButtonToggleGroup group = a.findViewById(R.id.auth_method_type_segment);
        // The toggle group's children are picked by the mode constants used as indexes, and
        // checking one stores that mode at once.
        group.check(group.getChildAt(AppConstants.MODE_SINGLE).getId());
        assertEquals(AppConstants.MODE_SINGLE, AppPreferences.getSecurityAuthMethod());
        // Switching to none first opens a password dialog; the mode only changes after the dialog
        // is answered with the right password.
        group.check(group.getChildAt(AppConstants.MODE_NONE).getId());
        answer("1234", DialogInterface.BUTTON_POSITIVE);
        assertEquals(AppConstants.MODE_NONE, AppPreferences.getSecurityAuthMethod());

        a.findViewById(R.id.button_forgot).performClick();
        String mail = null;
        // Polls up to 200 times at 50 ms for the first file under sms/mail. A read error gives
        // null, so the polling simply goes on.
        for (int i = 0; i < 200 && mail == null; i++) {
            Thread.sleep(50);
            if (Files.isDirectory(dir.resolve("sms/mail")))
                try (Stream<Path> s = Files.list(dir.resolve("sms/mail"))) {
                    mail = s.findFirst().map(p -> { try { return new String(Files.readAllBytes(p)); } catch (Exception e) { return null; } }).orElse(null);
                }
        }
        web.stop();
        // The mail must be addressed to the account set above and must contain the new password
        // "1234".
        assertTrue(mail, mail.contains("To: owner@example.com") && mail.contains("1234"));
    }

    @Test
    public void wrongPasswordKeepsStatsClosedRightOneOpensIt() throws Exception {
        WebServiceServer web = new WebServiceServer(0, Paths.get("target/security-test/web" + System.nanoTime()).toAbsolutePath());
        LicenceJobsTest.setting("web.service.base.url", "http://localhost:" + web.port() + "/");
        AppPreferences.setStatisticsPasswordProtected(true);
        AppPreferences.setSecurityAuthMethod(AppConstants.MODE_SINGLE);
        MenuActivity home = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Moves the clock past the one-second window in which home ignores taps, so the stats tap
        // is handled.
        android.os.SystemClock.sleep(1100);
        home.findViewById(R.id.menu_stats).performClick();
        answer("9999", DialogInterface.BUTTON_POSITIVE);
        // A wrong password starts nothing and leaves the wrong-password message in the latest
        // dialog.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(LicenceJobsTest.message(LicenceJobsTest.latest())
                .contains(home.getString(R.string.msg_password_wrong)));
        // The clock is moved again so the second tap is not dropped as too soon after the first.
        android.os.SystemClock.sleep(1100);
        home.findViewById(R.id.menu_stats).performClick();
        answer("0000", DialogInterface.BUTTON_POSITIVE);
        web.stop();
        assertEquals(StatsPreferenceActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
