/*
 * Drives the mail settings screen reached from home through settings. A Google account with a
 * token is prepared, and the sign-in click starts an account chooser whose result is fed back by
 * hand. The test waits for the token to be stored, checks the account in preferences and on
 * screen, then unticks both cc boxes and clears the account.
 */
package au.com.alrirex.activity.admin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.util.AppPreferences;
import au.com.alrirex.AppFlow;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.MailStandIn;
import net.alrirex.tapbiz.R;

/** The mail account is chosen, its token fetched and stored, the cc flags set, and all cleared. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MailSettingActivityTest {

    @Test
    public void chosenAccountGetsItsTokenCcFlagsAreKeptAndClearRemovesBoth() {
        MailSettingActivity mail = AppFlow.open(AppFlow.settings(AppFlow.home()), R.string.email);
        // The token given here is the value the wait below expects to find in preferences.
        MailStandIn.googleAccount(mail, "salon@mail.example", "token-1");
        AppFlow.click(mail.getWindow().getDecorView(), R.id.sign_in_with_google);
        // The chooser does not run under Robolectric. The intent it was started with is taken and
        // answered with RESULT_OK and the account name and type extras.
        Intent chooser = shadowOf(mail).getNextStartedActivityForResult().intent;
        shadowOf(mail).receiveResult(chooser, Activity.RESULT_OK, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, "salon@mail.example").putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
        // The token is stored after an asynchronous fetch, so the account checks come only after
        // it appears.
        AppFlow.waitFor(() -> "token-1".equals(AppPreferences.getGmailOauthToken()));
        assertEquals("salon@mail.example", AppPreferences.getGmailAccount());
        assertEquals("salon@mail.example", ((TextView) mail.findViewById(R.id.account)).getText().toString());

        AppFlow.click(mail.getWindow().getDecorView(), R.id.reminder_cc_myself);
        AppFlow.click(mail.getWindow().getDecorView(), R.id.confirmation_cc_myself);
        // both are ticked at first: the user unticks them
        assertFalse(AppPreferences.isReminderCcMyself());
        assertFalse(AppPreferences.isConfirmationCcMyself());

        AppFlow.click(mail.getWindow().getDecorView(), R.id.clear_account);
        assertNull(AppPreferences.getGmailAccount());
        assertNull(AppPreferences.getGmailOauthToken());
        // After clearing, the label holds an empty string rather than the old name.
        assertEquals("", ((TextView) mail.findViewById(R.id.account)).getText().toString());
    }
}
