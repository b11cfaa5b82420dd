package au.com.alrirex.activity.admin;

import static au.com.alrirex.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.db.mgr.CustomerMgr;
import app.dropbox.DropboxManager;
import app.util.AppPreferences;
import au.com.alrirex.AppFlow;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.Drive;
import au.com.alrirex.activity.MenuActivity;

import com.dropbox.core.android.AuthActivity;

import net.alrirex.tapbiz.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs B1-B9: backup, sync and import through the real Dropbox SDK against the Dropbox replacement. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackupSyncJobsTest {
    static LocalDropbox dropbox;

    @AfterClass
    public static void stopServer() {
        if (dropbox != null) dropbox.stop();
    }

    @Before
    public void pointAtServer() throws Exception {
        // started in the first test, so the server's TLS comes from the same security providers as the SDK's
        if (dropbox == null) dropbox = new LocalDropbox("backup-jobs");
        dropbox.use();
    }

    /** Opens the screen the activity started last, keeping its controller for pause and resume. */
    static <T extends Activity> ActivityController<T> follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
            ActivityController<T> c = Robolectric.buildActivity(cls, next).setup();
            Drive.settle();
            return c;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static <T extends Activity> ActivityController<T> fromSettings(int key) {
        AdminPreferenceActivity hub = AppFlow.settings(AppFlow.home());
        AppFlow.entry(hub, key).performClick();
        Drive.settle();
        return follow(hub);
    }

    /** Flips the screen's Dropbox switch on, lets Dropbox's login allow access, and comes back to the screen. */
    static void link(ActivityController<? extends Activity> screen) {
        screen.get().findViewById(R.id.switch_dropbox_link).performClick();
        Intent login = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), login.getComponent().getClassName());
        LocalDropbox.loginAllowed();
        screen.pause().resume();
        Drive.settle();
        assertTrue(DropboxManager.isLinked());
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog d) {
        TextView t = d.findViewById(android.R.id.message);
        return t == null ? null : t.getText().toString();
    }

    static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        Drive.settle();
    }

    /** Ticks rows of the list dialog (ListDialogFragment) showing now and presses its OK. */
    static void checkRows(int... positions) {
        AlertDialog d = dialog();
        ListView list = listIn(d.getWindow().getDecorView());
        for (int p : positions) {
            list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
        }
        press(d, DialogInterface.BUTTON_POSITIVE);
    }

    static ListView listIn(android.view.View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView found = listIn(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static void waitForMessage(Activity a, int res) {
        String text = a.getString(res);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && text.equals(message(dialog())));
    }

    @Test
    public void b1BackUpListRestoreDeleteAndSettings() throws Exception {
        ActivityController<BackupRestoreActivity> c = fromSettings(R.string.backup_restore);
        BackupRestoreActivity screen = c.get();
        assertFalse(screen.findViewById(R.id.online_backup_now).isEnabled());
        link(c);
        waitFor(() -> "dropbox-user@localhost".equals(((TextView) screen.findViewById(R.id.db_email)).getText().toString()));
        assertTrue(screen.findViewById(R.id.online_backup_now).isEnabled());

        int customers = CustomerMgr.count();
        screen.findViewById(R.id.online_backup_now).performClick();
        waitForMessage(screen, R.string.completed);
        String[] backups = dropbox.list("");
        assertEquals(1, backups.length);
        assertTrue(backups[0], backups[0].matches("bu_\\d{4}-\\d\\d-\\d\\d_\\d{6}a\\.zip"));

        Drive.customer("Added After Backup", "11");
        assertEquals(customers + 1, CustomerMgr.count());
        screen.findViewById(R.id.button_restore_from_auto_backup_file).performClick();
        Drive.settle();
        AlertDialog pick = dialog();
        ListView rows = pick.getListView();
        assertTrue(((TextView) rows.getAdapter().getView(0, null, rows)).getText().toString().startsWith(backups[0] + " ("));
        press(pick, DialogInterface.BUTTON_POSITIVE);
        assertEquals(screen.getString(R.string.msg_restore_warning), message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForMessage(screen, R.string.msg_restore_completed);
        assertEquals(customers, CustomerMgr.count());

        CompoundButton auto = screen.findViewById(R.id.switch_automatic_backup);
        auto.performClick();
        assertTrue(AppPreferences.isAutoBackupEnabled());
        Drive.pick((Spinner) screen.findViewById(R.id.auto_backup_interval), screen.getResources().getStringArray(R.array.auto_backup_interval)[1]);
        assertEquals(7, AppPreferences.getAutoBackupInterval());
        screen.findViewById(R.id.cb_auto_backup_wifi_only).performClick();
        assertTrue(AppPreferences.isAutoBackupWifiOnly());

        screen.findViewById(R.id.button_delete_online_backup_file).performClick();
        Drive.settle();
        checkRows(0);
        waitFor(() -> dropbox.list("").length == 0);

        screen.findViewById(R.id.switch_dropbox_link).performClick();
        Drive.settle();
        assertFalse(DropboxManager.isLinked());
        assertFalse(auto.isChecked());
        assertFalse(AppPreferences.isAutoBackupEnabled());
    }
}
