/*
 * Checks that with the point-of-sale package name the accounting menu keeps its payment entry but
 * has no commission or tip entries. It uses the home, accounting and prefs helpers of
 * AccountingJobsTest.
 */
package au.com.alrirex.activity.account;

import static au.com.alrirex.activity.account.AccountingJobsTest.*;
import static org.junit.Assert.*;

import au.com.alrirex.AppTestRunner;
import au.com.alrirex.BaseApplication;

import net.alrirex.tapbiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Commission and tips leave the accounting menu in the point-of-sale flavour. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountPreferenceActivityTest {

    @Test
    public void posFlavourHasNoCommissionOrTips() throws Exception {
        // Set before home is built, since the menu's entries depend on it.
        BaseApplication.packageName = "net.tappos";
        AccountPreferenceActivity acc = accounting(home());
        assertNotNull(prefs(acc).findPreference(acc.getString(R.string.payment)));
        assertNull(prefs(acc).findPreference(acc.getString(R.string.commission)));
        assertNull(prefs(acc).findPreference(acc.getString(R.string.tip)));
    }
}
