/*
 * Checks VersionChecker's weekly due rule through the last-check date in AppPreferences, and
 * checkAppVersion's answer to server_info.properties served by a local WebServiceServer. baseUrl
 * points the app at a port by writing the base URL preference; the second test ends by pointing it
 * at a port just closed, so the server cannot be reached.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import au.com.alrirex.AppTestRunner;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import server.WebServiceServer;

/** The weekly due rule and the answers to the server's must and recommend versions. */
@RunWith(AppTestRunner.class)
public class VersionCheckerTest {

    static void baseUrl(int port) {
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_alrirex", Context.MODE_MULTI_PROCESS)
                .edit().putString("web.service.base.url", "http://localhost:" + port + "/").commit();
    }

    @Test
    public void dueOnlyAfterMoreThanSevenDays() {
        // No stored date counts as due.
        AppPreferences.setLastVersionCheckDate(null);
        assertTrue(VersionChecker.isCheckDue());
        // Six days since the last check is not due and eight is, matching a rule of more than
        // seven days.
        AppPreferences.setLastVersionCheckDate(new Date(System.currentTimeMillis() - 6L * 24 * 60 * 60 * 1000));
        assertFalse(VersionChecker.isCheckDue());
        AppPreferences.setLastVersionCheckDate(new Date(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000));
        assertTrue(VersionChecker.isCheckDue());
    }

    @Test
    public void mustVersionAboveTheAppAsksAgainUnsetOrUnreachableIsNormal() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Path dir = Paths.get("target/version-test/web" + System.nanoTime()).toAbsolutePath();
        WebServiceServer web = new WebServiceServer(0, dir);
        baseUrl(web.port());
        // A must version above the app's own gives 2 and leaves the last-check date unset, so the
        // check is due again.
        Files.write(dir.resolve("server_info.properties"), "must_version=100000000\nrecommend_version=0\n".getBytes());
        assertEquals(2, VersionChecker.checkAppVersion(c));
        assertNull(AppPreferences.getLastVersionCheckDate());
        Files.write(dir.resolve("server_info.properties"), "must_version=0\nrecommend_version=0\n".getBytes());
        // Both versions 0 give 0, the normal answer.
        assertEquals(0, VersionChecker.checkAppVersion(c));
        web.stop();
        int closed;
        // Opening and closing a ServerSocket on port 0 leaves a port with nothing listening; an
        // unreachable server also gives 0 and records the check date.
        try (ServerSocket s = new ServerSocket(0)) { closed = s.getLocalPort(); }
        baseUrl(closed);
        assertEquals(0, VersionChecker.checkAppVersion(c));
        assertNotNull(AppPreferences.getLastVersionCheckDate());
    }
}
