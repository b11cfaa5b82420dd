/*
 * Checks two BackupUtil rules through preferences. isAutoBackupDue is false while auto backup is
 * off, and true when it is on and has never run or its interval has passed: with a 7-day interval,
 * a run 6 days ago is not due and one 8 days ago is. The backup reminder shows only with auto
 * backup off, and only when both the last reminder and the last auto backup lie more than fourteen
 * days back (13 days shows nothing, 15 does). A call made right after a shown reminder shows
 * nothing.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import au.com.alrirex.AppFlow;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.MenuActivity;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** When automatic backup is due, and when the backup reminder shows. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackupUtilRulesTest {

    /**
     * Counts whole days back from now and keeps the time of day, so 6 and 8 days fall on either
     * side of a 7-day interval.
     */
    static Date daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -days);
        return c.getTime();
    }

    @Test
    public void autoBackupIsDueWhenOnAndNeverRunOrTheIntervalHasPassed() {
        AppPreferences.setAutoBackupEnabled(false);
        assertFalse(BackupUtil.isAutoBackupDue());
        AppPreferences.setAutoBackupEnabled(true);
        AppPreferences.setAutoBackupDropboxLastTime(null);
        assertTrue(BackupUtil.isAutoBackupDue());
        AppPreferences.setAutoBackupInterval(7);
        AppPreferences.setAutoBackupDropboxLastTime(daysAgo(6));
        assertFalse(BackupUtil.isAutoBackupDue());
        AppPreferences.setAutoBackupDropboxLastTime(daysAgo(8));
        assertTrue(BackupUtil.isAutoBackupDue());
    }

    static int remindersAfter(MenuActivity home) {
        // Shown dialogs pile up across calls, so the count is the growth over a single
        // showBackupReminder call.
        int before = ShadowDialog.getShownDialogs().size();
        BackupUtil.showBackupReminder(home);
        // The looper has to run so that a dialog the call posts is shown before counting.
        AppFlow.idle();
        return ShadowDialog.getShownDialogs().size() - before;
    }

    @Test
    public void reminderComesWithoutAutoBackupFourteenDaysAfterTheLastReminderAndBackup() {
        MenuActivity home = AppFlow.home();
        AppPreferences.setAutoBackupEnabled(true);
        assertEquals(0, remindersAfter(home));
        AppPreferences.setAutoBackupEnabled(false);
        AppPreferences.setLastBackupRemindDate(daysAgo(13));
        assertEquals(0, remindersAfter(home));
        AppPreferences.setLastBackupRemindDate(daysAgo(15));
        AppPreferences.setAutoBackupDropboxLastTime(daysAgo(13));
        assertEquals(0, remindersAfter(home));
        AppPreferences.setAutoBackupDropboxLastTime(daysAgo(15));
        assertEquals(1, remindersAfter(home));
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // The reminder that was just shown stops an immediate second one.
        assertEquals(0, remindersAfter(home));
    }
}
