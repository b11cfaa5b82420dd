/*
 * Checks that once accounting is protected, the menu's accounting tile asks for the admin password
 * and starts the accounting settings screen only after the right one is entered. Each attempt goes
 * through tapAccounting: it waits out the tap delay, clicks the tile, types into the newest dialog
 * and presses its positive button. The test sets the protection first, then tries a wrong
 * password, checks that nothing started, and then tries the right one.
 */
package app.ui2;

import static au.com.alrirex.activity.account.AccountingJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.util.AppConstants;
import app.util.AppPreferences;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.activity.account.AccountPreferenceActivity;

import java.time.Duration;

import net.alrirex.tapbiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The accounting tile asks for the admin password when accounting is protected. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuFragmentAccountingGateTest {

    static AlertDialog tapAccounting(MenuActivity menu, String password) {
        // Idles two seconds of looper time first, so the second attempt in a test is not dropped
        // as a tap too close to the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        menu.findViewById(R.id.menu_accounting).performClick();
        idle();
        // The gate is taken to be the newest dialog, so this relies on the click having opened
        // one; without it the cast or the lookup below fails.
        AlertDialog gate = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) gate.findViewById(R.id.password)).setText(password);
        gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return gate;
    }

    @Test
    public void protectedAccountingOpensOnlyWithThePassword() throws Exception {
        MenuActivity menu = home();
        // a password other than the default 0000 protects accounting
        AppPreferences.setAdminPassword("2468");
        // Both the non-default password and the single auth mode are set before the check, and the
        // assertion confirms that together they count as protected.
        AppPreferences.setSecurityAuthMethod(AppConstants.MODE_SINGLE);
        assertTrue(AppPreferences.isAccountingPasswordProtected());

        tapAccounting(menu, "1111");
        // A wrong password must start no activity at all.
        assertNull(shadowOf(menu).getNextStartedActivity());
        tapAccounting(menu, "2468");
        follow(menu, AccountPreferenceActivity.class);
    }
}
