/*
 * Exercises backup, restore, multi-device sync and CSV import end to end through the Dropbox SDK,
 * pointed at a LocalDropbox server whose folder the tests read and write through list and file.
 * One server serves the whole class: the first @Before creates it, every test points the app at
 * it, quiet() runs after each test, and the server stops after the class. The static helpers open
 * screens from a fresh home and hub while keeping their ActivityController, link Dropbox through a
 * pause and resume around the login, and find list and message dialogs. Results are awaited with
 * waitFor on dialogs, toasts, preferences or server files, because the work finishes after the
 * click returns.
 */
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
import app.db.mgr.GoodsMasterMgr;
import app.dropbox.DropboxManager;
import app.util.AppPreferences;
import au.com.alrirex.AppFlow;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.Drive;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.Goods;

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
import org.robolectric.shadows.ShadowToast;

/** Backup, sync and import through the real Dropbox SDK against the Dropbox replacement. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackupSyncJobsTest {
    static LocalDropbox dropbox;

    @org.junit.After
    public void waitForTransfers() {
        LocalDropbox.quiet();
    }

    @AfterClass
    public static void stopServer() {
        // Null when no test ran its @Before.
        if (dropbox != null) dropbox.stop();
    }

    @Before
    public void pointAtServer() throws Exception {
        // started in the first test, so the server's TLS comes from the same security providers as the SDK's
        if (dropbox == null) dropbox = new LocalDropbox();
        // Called for every test, not only the one that created the server.
        dropbox.use();
    }

    /** Opens the screen the activity started last, keeping its controller for pause and resume. */
    static <T extends Activity> ActivityController<T> follow(Activity from) {
        // Robolectric removes the intent from its queue here, so each started screen can be
        // followed once; when nothing was started the intent is null and this fails.
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
            // Building with the started intent gives the new screen the same extras the app
            // passed.
            ActivityController<T> c = Robolectric.buildActivity(cls, next).setup();
            Drive.settle();
            return c;
        } catch (ClassNotFoundException e) {
            // A class name that cannot be loaded becomes a test failure rather than a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    static <T extends Activity> ActivityController<T> fromSettings(int key) {
        // Each call builds a new home and a new hub, so screens opened this way share neither.
        AdminPreferenceActivity hub = AppFlow.settings(AppFlow.home());
        AppFlow.entry(hub, key).performClick();
        Drive.settle();
        return follow(hub);
    }

    /** Flips the screen's Dropbox switch on, lets Dropbox's login allow access, and comes back to the screen. */
    static void link(ActivityController<? extends Activity> screen) {
        // Clicking the switch starts the SDK's AuthActivity, which is checked before the login is
        // allowed.
        screen.get().findViewById(R.id.switch_dropbox_link).performClick();
        Intent login = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), login.getComponent().getClassName());
        LocalDropbox.loginAllowed();
        // The screen picks up the finished login only when it resumes, as it would on returning
        // from the login page.
        screen.pause().resume();
        Drive.settle();
        assertTrue(DropboxManager.isLinked());
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog d) {
        // Unlike AdminJobsTest.message, a null dialog throws here.
        TextView t = d.findViewById(android.R.id.message);
        return t == null ? null : t.getText().toString();
    }

    static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        Drive.settle();
    }

    /** Ticks rows of the list dialog (ListDialogFragment) showing now and presses its OK. */
    static void checkRows(int... positions) {
        // Acts on the latest dialog only, so the list dialog must be the newest one.
        AlertDialog d = dialog();
        ListView list = listIn(d.getWindow().getDecorView());
        for (int p : positions) {
            // Each row view is built from the adapter and clicked with its position as the id;
            // with no positions given, the dialog is accepted as it opened.
            list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
        }
        press(d, DialogInterface.BUTTON_POSITIVE);
    }

    static ListView listIn(android.view.View v) {
        // Depth-first search of the view tree that returns the first ListView found, or null when
        // there is none.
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
        waitForMessage(a, res, null);
    }

    static void waitForMessage(Activity a, int res, String message) {
        // An explicit message wins over the resource, so callers pass 0 as res when they format
        // the text themselves.
        String text = message != null ? message : a.getString(res);
        // The instanceof check keeps a progress dialog from failing the cast while the job is
        // still running.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && text.equals(message(dialog())));
    }

    @Test
    public void backUpListRestoreDeleteAndSettings() throws Exception {
        ActivityController<BackupRestoreActivity> c = fromSettings(R.string.backup_restore);
        BackupRestoreActivity screen = c.get();
        // Backup now stays disabled until Dropbox is linked.
        assertFalse(screen.findViewById(R.id.online_backup_now).isEnabled());
        link(c);
        // The account email appears once the server has answered the linked client.
        waitFor(() -> "dropbox-user@localhost".equals(((TextView) screen.findViewById(R.id.db_email)).getText().toString()));
        assertTrue(screen.findViewById(R.id.online_backup_now).isEnabled());

        int customers = CustomerMgr.count();
        screen.findViewById(R.id.online_backup_now).performClick();
        waitForMessage(screen, R.string.completed);
        String[] backups = dropbox.list("");
        assertEquals(1, backups.length);
        // One file lands in the server root, named bu_, then a date, an underscore, six digits and
        // "a.zip".
        assertTrue(backups[0], backups[0].matches("bu_\\d{4}-\\d\\d-\\d\\d_\\d{6}a\\.zip"));

        // A customer added after the backup must disappear when that backup is restored.
        Drive.customer("Added After Backup", "11");
        assertEquals(customers + 1, CustomerMgr.count());
        screen.findViewById(R.id.button_restore_from_auto_backup_file).performClick();
        Drive.settle();
        AlertDialog pick = dialog();
        ListView rows = pick.getListView();
        // The picker row shows the file name followed by " (".
        assertTrue(((TextView) rows.getAdapter().getView(0, null, rows)).getText().toString().startsWith(backups[0] + " ("));
        press(pick, DialogInterface.BUTTON_POSITIVE);
        // Accepting the picked file first brings a restore warning, which must also be accepted.
        assertEquals(screen.getString(R.string.msg_restore_warning), message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForMessage(screen, R.string.msg_restore_completed);
        assertEquals(customers, CustomerMgr.count());

        CompoundButton auto = screen.findViewById(R.id.switch_automatic_backup);
        auto.performClick();
        assertTrue(AppPreferences.isAutoBackupEnabled());
        // The interval spinner's second entry is stored as 7.
        Drive.pick((Spinner) screen.findViewById(R.id.auto_backup_interval), screen.getResources().getStringArray(R.array.auto_backup_interval)[1]);
        assertEquals(7, AppPreferences.getAutoBackupInterval());
        screen.findViewById(R.id.cb_auto_backup_wifi_only).performClick();
        assertTrue(AppPreferences.isAutoBackupWifiOnly());

        screen.findViewById(R.id.button_delete_online_backup_file).performClick();
        Drive.settle();
        // Row 0 is the only backup, so deleting it empties the server root.
        checkRows(0);
        waitFor(() -> dropbox.list("").length == 0);

        screen.findViewById(R.id.switch_dropbox_link).performClick();
        Drive.settle();
        assertFalse(DropboxManager.isLinked());
        // Unlinking also turns auto backup off, in both the switch and the preference.
        assertFalse(auto.isChecked());
        assertFalse(AppPreferences.isAutoBackupEnabled());
    }

    /** The data sync screen with sync on, Dropbox linked and the device's data uploaded to /sync_v2. */
    static ActivityController<DataSyncActivity> syncedScreen() {
        ActivityController<DataSyncActivity> c = fromSettings(R.string.data_sync);
        DataSyncActivity screen = c.get();
        // Sync is switched on first, then Dropbox is linked, then the device name is saved, so the
        // upload that follows records that name.
        screen.findViewById(R.id.switch_data_sync_enable).performClick();
        assertTrue(AppPreferences.isUseMultiDeviceSync());
        link(c);
        ((TextView) screen.findViewById(R.id.device_name)).setText("Front desk");
        screen.findViewById(R.id.update_device_name).performClick();
        assertEquals("Front desk", AppPreferences.getDeviceNameForSync());
        screen.findViewById(R.id.upload_current_data).performClick();
        // Uploading asks for confirmation first.
        assertEquals(screen.getString(R.string.msg_confirm_upload_for_sync), message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        String done = screen.getString(R.string.msg_success_to_synchronize_data);
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        // Settles the screen's refresh after the success toast before the screen is handed back.
        Drive.settle();
        return c;
    }

    @Test
    public void syncUploadDownloadIntervalClearAndNewerVersion() throws Exception {
        ActivityController<DataSyncActivity> c = syncedScreen();
        DataSyncActivity screen = c.get();
        String[] online = dropbox.list("sync_v2");
        // sync_v2 holds the data zip, which ends in "a.zip", followed by sync.properties.
        assertEquals(2, online.length);
        assertTrue(online[0], online[0].endsWith("a.zip"));
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(dropbox.file("sync_v2/" + online[0]).toFile())) {
            // The zip carries the database, the preferences XML and a JSON copy of the
            // preferences, compared by their sorted names.
            assertEquals("[alrirex.db, pref_alrirex.xml, preference.json]",
                    zip.stream().map(e -> e.getName()).sorted().collect(java.util.stream.Collectors.toList()).toString());
        }
        assertEquals("sync.properties", online[1]);
        // The uploaded-by label shows the device name saved in syncedScreen.
        assertEquals("Front desk", ((TextView) screen.findViewById(R.id.uploaded_by)).getText().toString());
        assertTrue(screen.findViewById(R.id.sync_with_online_data).isEnabled());

        int customers = CustomerMgr.count();
        Thread.sleep(1100); // a later change: the database file's time counts in whole seconds here
        Drive.customer("Added After Upload", "11");
        // Pause and resume make the screen read the local and online times again.
        c.pause().resume();
        Drive.settle();
        waitFor(() -> screen.findViewById(R.id.sync_with_online_data).isEnabled());
        // Reset so the wait below cannot match the success toast left over from the upload.
        ShadowToast.reset();
        screen.findViewById(R.id.sync_with_online_data).performClick();
        // Local data is newer, so downloading asks first; accepting drops the added customer and
        // keeps the device name.
        assertEquals(screen.getString(R.string.msg_local_data_newer_than_online_for_download), message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        String done = screen.getString(R.string.msg_success_to_synchronize_data);
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(customers, CustomerMgr.count());
        assertEquals("Front desk", AppPreferences.getDeviceNameForSync());

        Drive.pick((Spinner) screen.findViewById(R.id.spinner_upload_interval), "15");
        // The spinner's "15" is stored as 15 minutes.
        assertEquals(15, AppPreferences.getAutoDataUploadIntervalMins());

        screen.findViewById(R.id.clear_online_data).performClick();
        assertEquals(screen.getString(R.string.msg_clear_online_data_for_synchronize), message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Clearing asks for confirmation and then empties sync_v2.
        waitFor(() -> dropbox.list("sync_v2").length == 0);

        // another device running a newer version uploads
        java.nio.file.Files.createDirectories(dropbox.file("sync_v2"));
        // A sync.properties that names a higher app version, written straight into the server
        // folder.
        java.nio.file.Files.write(dropbox.file("sync_v2/sync.properties"),
                ("db_tstamp=" + System.currentTimeMillis() + "\ndevice_name=Tablet\napp_version=0.0.2\n").getBytes());
        screen.findViewById(R.id.refresh).performClick();
        Drive.settle();
        // Refreshing enables the update button and disables sync while the online copy comes from
        // a newer version.
        waitFor(() -> screen.findViewById(R.id.app_update).isEnabled());
        assertFalse(screen.findViewById(R.id.sync_with_online_data).isEnabled());
        screen.findViewById(R.id.app_update).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        // The update intent names the app's package.
        assertTrue(store.getDataString(), store.getDataString().contains(screen.getString(R.string.package_name)));
    }

    @Test
    public void homeShowsSyncWhenTheOnlineCopyIsNewer() throws Exception {
        syncedScreen();
        MenuActivity home = AppFlow.home();
        Drive.settle();
        // Right after the upload the online copy is not newer, so home hides its sync button.
        assertEquals(android.view.View.GONE, home.findViewById(R.id.sync).getVisibility());
        // another device uploads later data
        java.nio.file.Files.write(dropbox.file("sync_v2/sync.properties"),
                ("db_tstamp=" + (System.currentTimeMillis() + 60_000) + "\ndevice_name=Tablet\napp_version=0.0.1\n").getBytes());
        // A new home is built because the first one checked before the later timestamp was
        // written.
        ActivityController<MenuActivity> again = Robolectric.buildActivity(MenuActivity.class, home.getIntent()).setup();
        waitFor(() -> again.get().findViewById(R.id.sync).getVisibility() == android.view.View.VISIBLE);
        again.get().findViewById(R.id.sync).performClick();
        // The sync button opens the data sync screen.
        assertEquals(DataSyncActivity.class.getName(), shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The first shown dialog whose message is the given text. */
    static AlertDialog shown(String text) {
        // Looks through every dialog shown so far, not only the latest, and fails the test when
        // none that is still showing has this message.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && text.equals(message((AlertDialog) d))) return (AlertDialog) d;
        }
        throw new AssertionError("no dialog " + text);
    }

    static MenuActivity homeAgain() {
        // A launcher intent, as used when the app icon is tapped; each call builds a new home
        // activity.
        MenuActivity home = Robolectric.buildActivity(MenuActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(
                        org.robolectric.RuntimeEnvironment.getApplication(), MenuActivity.class)).setup().get();
        Drive.settle();
        return home;
    }

    @Test
    public void reminderLeadsToAutoBackupWhichRunsOnHomeResume() throws Exception {
        // The first home run seeds data, and the second launch is the one that shows the backup
        // reminder.
        AppFlow.home();
        MenuActivity home = homeAgain();
        // The expected text comes from the same HTML resource with "N/A" filled in, converted to
        // plain text as the dialog shows it.
        String remind = android.text.Html.fromHtml(home.getString(R.string.msg_backup_remind, "N/A")).toString();
        press(shown(remind), DialogInterface.BUTTON_POSITIVE);
        ActivityController<BackupRestoreActivity> c = follow(home);
        BackupRestoreActivity screen = c.get();
        link(c);
        screen.findViewById(R.id.switch_automatic_backup).performClick();
        // Turning auto backup on also ticks the notify-on-completion box.
        assertTrue(((CompoundButton) screen.findViewById(R.id.cb_notify_auto_backup_complete)).isChecked());
        assertTrue(AppPreferences.isAutoBackupEnabled());

        // A further home launch runs the automatic backup, which sets the last-time preference and
        // writes a bu_ file.
        homeAgain();
        waitFor(() -> AppPreferences.getAutoBackupDropboxLastTime() != null);
        assertTrue(dropbox.list("")[0].matches("bu_.*a\\.zip"));
        android.app.NotificationManager nm = home.getSystemService(android.app.NotificationManager.class);
        // Completion posts exactly one notification, titled as an auto-backup completion.
        waitFor(() -> shadowOf(nm).size() == 1);
        assertEquals(home.getString(R.string.noti_title_auto_backup_complete),
                shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentTitle().toString());
        // Waits for BaseApplication.isSessionRecent to turn false before the test ends.
        waitFor(() -> !au.com.alrirex.BaseApplication.isSessionRecent());
    }

    @Test
    public void updateAsksToLinkDropboxAgainWhenBackupIsOn() {
        AppFlow.home();
        // what an older version left: its version number and auto backup on, with no Dropbox credential
        AppPreferences.setVersionHistoryChecked(278);
        AppPreferences.setAutoBackupEnabled(true);
        MenuActivity home = homeAgain();
        // Home shows the expired-authentication dialog, and its OK opens the backup screen.
        press(shown(home.getString(R.string.msg_expired_authentication)), DialogInterface.BUTTON_POSITIVE);
        assertEquals(BackupRestoreActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Picks a file in the CSV list the import button opened, then confirms the records it loaded. */
    static void importCsv(DataImportActivity screen, int button, int row, int records) {
        screen.findViewById(button).performClick();
        Drive.settle();
        AlertDialog files = dialog();
        // The row index picks which server file to import.
        files.getListView().performItemClick(null, row, row);
        press(files, DialogInterface.BUTTON_POSITIVE);
        // Two confirmations: the loaded count first, then the registered count after OK.
        waitForMessage(screen, 0, screen.getString(R.string.msg_x_data_loaded, records));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForMessage(screen, 0, screen.getString(R.string.msg_x_data_registered, records));
    }

    @Test
    public void importCsvFromDropboxAndContactsThenExportGoods() throws Exception {
        ActivityController<DataImportActivity> c = fromSettings(R.string.data_import);
        DataImportActivity screen = c.get();
        // The customer CSV sample starts with demo user 1's name, followed by an empty nickname, M
        // and an email.
        assertTrue(((TextView) screen.findViewById(R.id.cust_csv_sample)).getText().toString()
                .startsWith(screen.getString(R.string.demo_user_1) + ", , M, user1@sample.example"));
        // Import stays disabled until Dropbox is linked.
        assertFalse(screen.findViewById(R.id.button_customer_data_import).isEnabled());
        link(c);
        assertTrue(screen.findViewById(R.id.button_customer_data_import).isEnabled());
        java.nio.file.Files.write(dropbox.file("customers.csv"),
                "Ann Import, Annie, F, ann@example.com, 0400 000 001, 15-02, 2000, \"1 Main St, Sydney\", VIP\n".getBytes());
        java.nio.file.Files.write(dropbox.file("goods.csv"), "Imported Wax, 555, 12.5, 20, 5, 10.0, 25.0, memo, Styling\n".getBytes());

        // The rows used assume the picker lists customers.csv at row 0 and goods.csv at row 1.
        importCsv(screen, R.id.button_customer_data_import, 0, 1);
        Customer ann = CustomerMgr.searchDefault(null).stream().filter(x -> "Ann Import".equals(x.getName())).findFirst().get();
        // The F gender is stored as code "11", and the quoted address keeps its inner comma.
        assertEquals("11", ann.getGenderCode());
        assertEquals("1 Main St, Sydney", ann.getAddress());

        importCsv(screen, R.id.button_goods_data_import, 1, 1);
        Goods wax = GoodsMasterMgr.findByBarcode("555");
        assertEquals("Imported Wax", wax.getName());
        // The goods row's category and tax rate are built from its text fields.
        assertEquals("Styling", wax.getCategory().getName());
        assertEquals(10.0, wax.getTaxRate().getRate(), 0.001);

        ContactsProviderStandIn.install();
        // Contacts can only be read with READ_CONTACTS granted.
        shadowOf(screen.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        screen.findViewById(R.id.button_import_from_contact_list).performClick();
        Drive.settle();
        // Accepting the contact list as it opens loads two contacts.
        checkRows();
        waitForMessage(screen, 0, screen.getString(R.string.msg_x_data_loaded, 2));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForMessage(screen, 0, screen.getString(R.string.msg_x_data_registered, 2));
        Customer mia = CustomerMgr.searchDefault(null).stream().filter(x -> "Mia Contact".equals(x.getName())).findFirst().get();
        assertEquals("mia@example.com", mia.getEmail());
        // The contact's address parts are joined with ", ".
        assertEquals("1 Main St, Sydney, NSW", mia.getAddress());

        screen.findViewById(R.id.goods_data_export).performClick();
        Drive.settle();
        // The export is shared as text whose goods line begins with name, barcode and price
        // without spaces.
        assertTrue(Drive.sharedText(screen).contains("Imported Wax,555,12.5"));
    }

    @Test
    public void goodsFileExportedHereImportsWithoutItsHeaderRow() throws Exception {
        ActivityController<DataImportActivity> c = fromSettings(R.string.data_import);
        DataImportActivity screen = c.get();
        link(c);
        screen.findViewById(R.id.goods_data_export).performClick();
        Drive.settle();
        // The exported text, header row included, goes back to the server as goods.csv.
        java.nio.file.Files.write(dropbox.file("goods.csv"), Drive.sharedText(screen).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        int goods = GoodsMasterMgr.findAllIncludingDeleted().size();
        // Every goods record loads again, and none is named after the header's name column title.
        importCsv(screen, R.id.button_goods_data_import, 0, goods);
        assertFalse(GoodsMasterMgr.findAllIncludingDeleted().stream().anyMatch(g -> screen.getString(R.string.name).equals(g.getName())));
    }

    @Test
    public void photosGoUpWithBackupComeBackWithRestoreAndLoadLazily() throws Exception {
        ActivityController<BackupRestoreActivity> c = fromSettings(R.string.backup_restore);
        BackupRestoreActivity screen = c.get();
        Goods goods = GoodsMasterMgr.findAll().get(0);
        goods.setPhotoFile("wax.jpg");
        GoodsMasterMgr.update(goods);
        java.io.File photo = new java.io.File(app.util.AppConstants.GOODS_DIR, "wax.jpg");
        // A 40x40 JPEG, written under the name the first goods row now points to.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        link(c);
        screen.findViewById(R.id.online_backup_now).performClick();
        waitForMessage(screen, R.string.completed);
        // The backup also uploads the goods photo under images/goods.
        assertTrue(java.nio.file.Files.exists(dropbox.file("images/goods/wax.jpg")));

        photo.delete();
        // A file no goods row names, which the restore is expected to remove.
        java.io.File stray = new java.io.File(app.util.AppConstants.GOODS_DIR, "stray.jpg");
        java.nio.file.Files.write(stray.toPath(), new byte[] {1});
        screen.findViewById(R.id.button_restore_from_auto_backup_file).performClick();
        Drive.settle();
        // Picks the first backup and accepts the restore warning.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForMessage(screen, R.string.msg_restore_completed);
        // Restore brings the photo back and removes the unnamed file.
        waitFor(() -> photo.exists() && !stray.exists());

        photo.delete();
        Activity list = AppFlow.open(AppFlow.settings(AppFlow.home()), R.string.goods_management);
        ListView rows = listIn(list.getWindow().getDecorView());
        // Building every row view of the goods list is what asks for the missing photo.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) rows.getAdapter().getView(i, null, rows);
        Drive.settle();
        // The photo is fetched after the rows are built, so the test polls until it exists.
        waitFor(photo::exists);
    }

    @Test
    public void autoUploadSendsNewerLocalData() throws Exception {
        DataSyncActivity screen = syncedScreen().get();
        // Turns auto upload on before one pass is run by hand.
        screen.findViewById(R.id.switch_auto_upload_enable).performClick();
        assertTrue(AppPreferences.isAutoDataUploadEnabled());
        int customers = CustomerMgr.count();
        Thread.sleep(1100); // a later change: the database file's time counts in whole seconds here
        Drive.customer("Added Before The Tick", "12");
        // tick() runs one upload pass, and the finally cancels the app's auto upload even when the
        // pass fails.
        try {
            au.com.alrirex.AutoUploadRulesTest.tick();
        } finally {
            ((au.com.alrirex.BaseApplication) screen.getApplication()).cancelAutoUpload();
        }
        String online = new String(java.nio.file.Files.readAllBytes(dropbox.file("sync_v2/sync.properties")));
        // The online properties must count the customer added before the pass.
        assertTrue(online, online.contains("cust_record_count=" + (customers + 1) + "\n"));
    }

    @Test
    public void olderBackupIsMigratedOnRestore() throws Exception {
        ActivityController<BackupRestoreActivity> c = fromSettings(R.string.backup_restore);
        BackupRestoreActivity screen = c.get();
        // a backup of an older version without the preferences copy: version 99, before DASHBOARD and the tip
        // columns, old gender codes and no android_metadata
        java.io.File old = new java.io.File(screen.getCacheDir(), "alrirex.db");
        // Starts from a copy of the current database and reshapes it to look like an older backup.
        java.nio.file.Files.copy(new java.io.File(app.util.AppConstants.DATABASE_FILE).toPath(), old.toPath());
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(old.getPath(), null,
                android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("DROP TABLE DASHBOARD");
        db.execSQL("ALTER TABLE BOOKING DROP COLUMN TIP_TYPE");
        db.execSQL("UPDATE CUSTOMER SET GENDER_CODE = '2'");
        db.execSQL("DELETE FROM android_metadata");
        // Version 99 is what the restore must upgrade from.
        db.setVersion(99);
        db.close();
        java.io.File zip = new java.io.File(screen.getCacheDir(), "bu_2020-01-31_093005i.zip");
        app.util.FileUtil.zipFiles(new java.io.File[] {old}, screen.getCacheDir().getPath(), zip.getName(), false);
        // The zip is placed on the server before linking, so the restore picker lists it.
        java.nio.file.Files.copy(zip.toPath(), dropbox.file(zip.getName()));
        link(c);

        screen.findViewById(R.id.button_restore_from_auto_backup_file).performClick();
        Drive.settle();
        // Picks the first backup and accepts the restore warning.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForMessage(screen, R.string.msg_restore_completed);
        android.database.sqlite.SQLiteDatabase now = app.db.mgr.DbHolder.database;
        // After the restore the live database reports version 101.
        assertEquals(101, now.getVersion());
        // the tip column and DASHBOARD are back (a missing one fails the query)
        try (android.database.Cursor tip = now.rawQuery("SELECT TIP_TYPE FROM BOOKING", null);
             android.database.Cursor dash = now.rawQuery("SELECT * FROM DASHBOARD", null);
             android.database.Cursor male = now.rawQuery("SELECT DISTINCT GENDER_CODE FROM CUSTOMER", null)) {
            assertTrue(male.moveToFirst());
            // Every old gender code "2" becomes "12", so one distinct value is left.
            assertEquals("12", male.getString(0));
            assertEquals(1, male.getCount());
        }
    }

    @Test
    public void contactListOpenWhenTheScreenTurnsClosesAndOpensAgain() throws Exception {
        ActivityController<DataImportActivity> c = fromSettings(R.string.data_import);
        ContactsProviderStandIn.install();
        shadowOf(c.get().getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        c.get().findViewById(R.id.button_import_from_contact_list).performClick();
        Drive.settle();
        // Recreates the activity while the contact list dialog is open.
        c.recreate();
        Drive.settle();
        // A second click must show the list again and load the same two contacts.
        c.get().findViewById(R.id.button_import_from_contact_list).performClick();
        Drive.settle();
        checkRows();
        waitForMessage(c.get(), 0, c.get().getString(R.string.msg_x_data_loaded, 2));
    }

    @Test
    public void wifiOnlyAutoBackupWaitsForWifi() throws Exception {
        AppFlow.home();
        // A token is stored directly instead of going through the login screen.
        AppPreferences.setDropboxAccessToken("local-token");
        AppPreferences.setAutoBackupEnabled(true);
        AppPreferences.setAutoBackupWifiOnly(true);
        // With wifi-only on and no wifi connected, this launch must not upload.
        homeAgain();
        // A short fixed wait, since an absence of uploads cannot be polled for.
        Thread.sleep(300);
        assertEquals(0, dropbox.list("").length);
        android.net.ConnectivityManager cm = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        // Marks a wifi network as connected in the shadow connectivity manager.
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        // The next launch sees wifi and uploads exactly one backup.
        homeAgain();
        waitFor(() -> AppPreferences.getAutoBackupDropboxLastTime() != null);
        assertEquals(1, dropbox.list("").length);
        waitFor(() -> !au.com.alrirex.BaseApplication.isSessionRecent());
    }
}
