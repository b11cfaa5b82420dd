/*
 * Checks the rules under which the auto-upload timer replaces the sync header on the local server.
 * Each case writes a header describing the online copy into sync_v2, runs one tick of the app's
 * own timer task, and compares the header before and after. One server is created lazily for the
 * whole class, pointed at before every test, quietened after each, and stopped after the last. The
 * cases differ only in the header's timestamp, app version and customer count, measured against
 * the local database file and customer table.
 */
package au.com.alrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.db.mgr.CustomerMgr;
import app.util.AppConstants;
import app.util.AppPreferences;
import au.com.alrirex.activity.admin.LocalDropbox;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.TimerTask;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The auto-upload timer's decision (BaseApplication.scheduleAutoUpload) against the Dropbox replacement. */
@RunWith(AppTestRunner.class)
public class AutoUploadRulesTest {
    /**
     * Static so every test of the class shares one server; only stopServer stops it.
     */
    static LocalDropbox dropbox;

    @Before
    public void pointAtServer() throws Exception {
        // Built on the first test only; later tests reuse the running server and just point the
        // app at it again.
        if (dropbox == null) dropbox = new LocalDropbox();
        dropbox.use();
    }

    @org.junit.After
    public void waitForTransfers() {
        LocalDropbox.quiet();
    }

    @AfterClass
    public static void stopServer() {
        if (dropbox != null) dropbox.stop();
    }

    /**
     * One tick of the timer scheduleAutoUpload set (its task, run now instead of after the interval). The
     * task is the app's own anonymous TimerTask, made with what it captures: the application and its package info.
     */
    public static void tick() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        Field timer = BaseApplication.class.getDeclaredField("autoUploadTimer");
        timer.setAccessible(true);
        // Fails here when scheduleAutoUpload was not called, since the task below could be built
        // and run without any timer.
        assertNotNull("no timer scheduled", timer.get(app));
        // Javac names the first anonymous class of BaseApplication "$1", and its constructor takes
        // the outer instance first, then each captured value, here the package info.
        Constructor<?> task = Class.forName(BaseApplication.class.getName() + "$1").getDeclaredConstructor(BaseApplication.class, PackageInfo.class);
        task.setAccessible(true);
        ((TimerTask) task.newInstance(app, app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_META_DATA))).run();
        // Polls until isSessionRecent() reports false before returning, so the header checks after
        // a tick read what the task left behind.
        AppFlow.waitFor(() -> !BaseApplication.isSessionRecent());
    }

    static String online() throws Exception {
        return new String(Files.readAllBytes(dropbox.file("sync_v2/sync.properties")));
    }

    static void onlineHeader(long dbTime, String version, int customers) throws Exception {
        Files.createDirectories(dropbox.file("sync_v2"));
        // The header is built to match the fields read back by the asserts: db_tstamp is set
        // relative to the local database file's modification time.
        Files.write(dropbox.file("sync_v2/sync.properties"), ("db_tstamp=" + dbTime + "\ndevice_name=Tablet\napp_version=" + version
                + "\ncust_record_count=" + customers + "\nbooking_record_count=0\n").getBytes());
    }

    @Test
    public void uploadsOnlyWhenLocalIsNewerImportableAndNotFarBehindInCounts() throws Exception {
        AppPreferences.setUseMultiDeviceSync(true);
        AppPreferences.setAutoDataUploadEnabled(true);
        AppPreferences.setDropboxAccessToken("local-token");
        ((BaseApplication) RuntimeEnvironment.getApplication()).scheduleAutoUpload();
        // Headers at local - 1000 claim an online copy one second older than the local file; local
        // + 1000 claims one a second newer.
        long local = new File(AppConstants.DATABASE_FILE).lastModified();
        int customers = CustomerMgr.count();
        try {
            onlineHeader(local - 1000, "0.0.1", customers + 21);   // the online copy has 21 more customers
            String before = online();
            tick();
            assertEquals(before, online());

            onlineHeader(local - 1000, "0.0.2", customers);        // uploaded by a newer version
            before = online();
            tick();
            assertEquals(before, online());

            onlineHeader(local + 1000, "0.0.1", customers);        // the online copy is newer
            before = online();
            tick();
            assertEquals(before, online());

            onlineHeader(local - 1000, "0.0.1", customers + 20);   // 20 more online is still allowed
            tick();
            // The upload rewrote the header with the local file's timestamp.
            assertEquals(true, online().contains("db_tstamp=" + local + "\n"));

            // The previous tick already uploaded, so with the header gone a further tick finds
            // nothing newer locally and writes no new one.
            Files.delete(dropbox.file("sync_v2/sync.properties"));  // uploaded already: nothing newer locally
            tick();
            assertEquals(false, Files.exists(dropbox.file("sync_v2/sync.properties")));
        } finally {
            ((BaseApplication) RuntimeEnvironment.getApplication()).cancelAutoUpload();
        }
    }
}
