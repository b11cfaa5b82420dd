/*
 * Robolectric tests that start a local replacement for each outside service: the web service,
 * Dropbox, Gmail and an NTP responder. Each test writes the replacement's address into the app's
 * shared preferences, calls the app class that talks to that service, and asserts on what comes
 * back. The replacements keep their files under DIR, and a test can write to them beforehand or
 * read what they stored afterwards. Each test starts its server before the app call and stops it
 * once the call has returned.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Looper;
import app.dropbox.DropboxClient;
import app.dropbox.DropboxManager;
import app.util.AppPreferences;
import app.util.CreditService;
import app.util.MailSender;
import app.util.SubscriptionCheckTask;
import app.util.SubscriptionUtil;
import app.util.SystemTimeUtil;
import app.util.VersionChecker;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.db.entity.SubscriptionStatus;
import com.dropbox.core.v2.files.FileMetadata;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Each server replacement answers the app's own code, pointed at it by the app's settings. */
@RunWith(AppTestRunner.class)
public class ServerReplacementsTest {
    /**
     * Root of the replacements' on-disk state, resolved against the working directory. Each server
     * gets its own subfolder (web, dropbox, gmail), and tests reach into them directly, for
     * example web/server_info.properties and gmail/outbox.
     */
    static final Path DIR = Paths.get("target/servers-test").toAbsolutePath();

    /**
     * Writes to the same preferences file the app reads its settings from. It uses commit, which
     * writes synchronously, so the value is stored before the app code under test reads it.
     */
    static void setting(String key, String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_alrirex", Context.MODE_MULTI_PROCESS)
                .edit().putString(key, value).commit();
    }

    /**
     * The server is created with port 0, and the URL is built from port(), so it always names the
     * port the server actually holds. The trailing slash makes the value a base URL.
     */
    static WebServiceServer webService() throws Exception {
        WebServiceServer web = new WebServiceServer(0, DIR.resolve("web"));
        setting("web.service.base.url", "http://localhost:" + web.port() + "/");
        return web;
    }

    @Test
    public void licenceServerRefusesAndTheStateStaysUnpaid() throws Exception {
        WebServiceServer web = webService();
        // A one-element array, because the lambda can only capture effectively final locals but
        // still has to hand the status back to the test.
        final SubscriptionStatus[] got = new SubscriptionStatus[1];
        SubscriptionCheckTask task = new SubscriptionCheckTask(RuntimeEnvironment.getApplication(),
                (status, purchased, purchase) -> got[0] = status);
        task.startSync(true);
        // Waits up to 20 seconds for the background check. The main looper is then idled, so work
        // the task posted to the main thread runs before got[0] is read.
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        web.stop();
        assertEquals("4", got[0].getCode());
        assertFalse(SubscriptionUtil.isSubscribed());
    }

    @Test
    public void versionCheckReadsTheServersVersions() throws Exception {
        WebServiceServer web = webService();
        // Written after the server has started, so this test relies on the server reading the file
        // when the version request arrives. With must_version 0 and recommend_version 7, the check
        // is expected to return 1.
        Files.write(DIR.resolve("web/server_info.properties"), "must_version=0\nrecommend_version=7\n".getBytes());
        int answer = VersionChecker.checkAppVersion(RuntimeEnvironment.getApplication());
        web.stop();
        assertEquals(1, answer);
    }

    @Test
    public void smsSendDebitsTheCreditBalance() throws Exception {
        WebServiceServer web = webService();
        // A new account name on each run (nanoTime suffix) keeps balances and history stored under
        // DIR by earlier runs from leaking into these counts.
        AppPreferences.setFirebaseAccount("owner" + System.nanoTime() + "@example.com");
        assertTrue(CreditService.transferCredit(3, "purchase-1", "sms.credit.3", "order-1"));
        assertEquals(3, CreditService.getBalance());
        JSONArray messages = new JSONArray().put(new JSONObject().put("phone", "+61400000000").put("message", "See you at 10"));
        assertTrue(CreditService.sendSms(messages));
        // Sending one message takes one credit: the balance goes from 3 to 2.
        assertEquals(2, CreditService.getBalance());
        assertEquals(3, CreditService.getHistory(new Date()).size());
        web.stop();
    }

    @Test
    public void dropboxUploadThenListFindsTheFile() throws Exception {
        // Fixed at 443, unlike the other servers, because the dropbox.host setting below holds
        // bare host names with no port, so the SDK's HTTPS requests go to the default port.
        DropboxServer dropbox = new DropboxServer(443, DIR.resolve("dropbox"));
        // the SDK trusts only the certificates in its own resource: put the replacement's there
        Path trust = Paths.get("target/test-classes/com/dropbox/core/trusted-certs.raw");
        // The test-classes folder may not have this package path yet. REPLACE_EXISTING overwrites
        // a copy left by an earlier run.
        Files.createDirectories(trust.getParent());
        Files.copy(DIR.resolve("dropbox/tls/com/dropbox/core/trusted-certs.raw"), trust, StandardCopyOption.REPLACE_EXISTING);
        // All four of the SDK's host roles point at localhost, so API, content and the other
        // requests all reach the single replacement server.
        setting("dropbox.host", "{\"api\":\"localhost\",\"content\":\"localhost\",\"web\":\"localhost\",\"notify\":\"localhost\"}");
        AppPreferences.setDropboxAccessToken("local-token");
        // Called after both the host setting and the token are in place, so the client returned by
        // getClient below is expected to use them.
        DropboxClient.refresh();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "backup-test.txt");
        Files.write(file.toPath(), "data".getBytes());
        DropboxManager.uploadFile(file, "/backup", DropboxClient.getClient());
        List<FileMetadata> files = DropboxManager.listFiles("/backup/", DropboxClient.getClient());
        dropbox.stop();
        assertEquals("backup-test.txt", files.get(0).getName());
    }

    @Test
    public void mailSenderPutsTheMessageInTheOutbox() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        GmailServer gmail = new GmailServer(0, DIR.resolve("gmail"));
        setting("gmail.root.url", "http://localhost:" + gmail.port() + "/");
        AppPreferences.setGmailAccount("owner@example.com");
        AccountManager am = AccountManager.get(c);
        Account account = new Account("owner@example.com", "com.google");
        shadowOf(am).addAccount(account);
        am.setAuthToken(account, "oauth2:https://www.googleapis.com/auth/gmail.send", "token-1");
        new MailSender(c).sendMail("Reminder", "See you", "owner@example.com", "client@example.com", null);
        gmail.stop();
        assertEquals("token-1", AppPreferences.getGmailOauthToken());
        // try-with-resources closes the directory stream. The first .eml file in the outbox is
        // taken as the sent message.
        try (Stream<Path> s = Files.list(DIR.resolve("gmail/outbox"))) {
            String eml = new String(Files.readAllBytes(s.filter(p -> p.toString().endsWith(".eml")).findFirst().get()));
            assertTrue(eml.contains("Subject: Reminder"));
        }
    }

    @Test
    public void clockCheckReadsTheRespondersTime() throws Exception {
        // The responder's offset is 30 days: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms. That
        // exceeds int's maximum of 2,147,483,647, so the leading 30L keeps the product from
        // overflowing.
        NtpServer ntp = new NtpServer(0, 30L * 24 * 60 * 60 * 1000);
        setting("ntp.host", "localhost:" + ntp.port());
        // SystemTimeCheckTask is a non-static inner class, so each instance needs an enclosing
        // SystemTimeUtil.
        SystemTimeUtil.SystemTimeCheckTask wrong = new SystemTimeUtil().new SystemTimeCheckTask(RuntimeEnvironment.getApplication());
        wrong.execute();
        assertTrue(wrong.get(20, TimeUnit.SECONDS));
        // The offset is a public field, so the same running responder now reports the real time,
        // and the second check is expected to find the clock correct.
        ntp.offsetMillis = 0;
        SystemTimeUtil.SystemTimeCheckTask right = new SystemTimeUtil().new SystemTimeCheckTask(RuntimeEnvironment.getApplication());
        right.execute();
        assertFalse(right.get(20, TimeUnit.SECONDS));
        // Checks that the time check also recorded the date of the last system time check in the
        // preferences.
        assertNotNull(AppPreferences.getLastSystemDateCheckDate());
        ntp.stop();
    }
}
