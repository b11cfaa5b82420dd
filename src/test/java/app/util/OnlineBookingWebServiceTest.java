/*
 * Exercises online booking end to end against a local WebServiceServer, which keeps each account
 * as a properties file under a temporary directory. Each test first calls subscribedAccount to
 * point the app's base URL at that server, write the "mysalon" account file and store a
 * subscription. The setup-screen tests then call setupScreen so Firebase yields a known token, and
 * drive buttons and dialogs through AppStart. Outcomes are checked by reading the account file
 * back, polling with waitForText or AppFlow.waitFor because they arrive after the triggering call
 * returns. The shared web field lets stopServer shut the server after every test.
 */
package app.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.CheckBox;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import au.com.alrirex.AppFlow;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.admin.OnlineBookingActivity;
import au.com.alrirex.activity.admin.SchedulePreferenceActivity;
import au.com.alrirex.activity.schedule.AppStart;
import au.com.alrirex.util.gcm.OnlineBookingGcmListenerService;
import net.alrirex.tapbiz.R;
import server.WebServiceServer;

/**
 * Online booking against the web-service replacement: the page setup's account steps, the token
 * refresh, the periodic reflection of booked slots and the master refresh.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineBookingWebServiceTest {

    /**
     * Null until subscribedAccount runs, which is why stopServer checks it before stopping.
     */
    private WebServiceServer web;

    /** Points the app at a web-service replacement holding the account "mysalon", in the paid state. */
    private Path subscribedAccount() throws Exception {
        // A fresh temporary directory per call keeps account files written in one test out of the
        // next.
        Path dir = Files.createTempDirectory("online");
        // Port 0 lets the server choose a free port, read back through web.port() to build the
        // base URL.
        web = new WebServiceServer(0, dir);
        // The app takes its web-service base URL from this preference, so writing it before any
        // request sends the app's calls to the local server; commit writes synchronously, so the
        // value is in place before the next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_alrirex", Context.MODE_MULTI_PROCESS)
                .edit().putString("web.service.base.url", "http://localhost:" + web.port() + "/").commit();
        // Account files live at booking/<name>.properties, and the tests seed and check the
        // server's view of a page by reading and rewriting this one.
        Path account = Files.createDirectories(dir.resolve("booking")).resolve("mysalon.properties");
        // Device dev1 is already linked with token t, so the page belongs to another device before
        // this one arrives.
        Files.writeString(account, "token.dev1=t\n");
        // the paid state, set by the test alone (the licence server replacement always refuses)
        long day = 86400000L;
        // A start 60 days back, an expiry 30 days ahead, a payment counter of 1 and renewal on:
        // the same inputs SubscriptionUtilTest.state(30, 1, true) would store.
        AppPreferences.setStoredSpd(new Date(System.currentTimeMillis() - 60 * day));
        AppPreferences.setStoredEdDate(new Date(System.currentTimeMillis() + 30 * day));
        AppPreferences.setStoredPsCounter(1);
        AppPreferences.setIrFlag(true);
        AppPreferences.setOnlineBookingAccountName("mysalon");
        // This device's ANDROID_ID is dev2, and the assertions expect its token under the key
        // token.dev2.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev2");
        return account;
    }

    /**
     * An IOException while reading fails the test at once rather than being retried, and
     * AppFlow.waitFor fails with "timed out" after 1200 rounds of at least 25 ms each.
     */
    private static void waitForText(Path file, String text) throws InterruptedException {
        AppFlow.waitFor(() -> {
            try {
                return Files.readString(file).contains(text);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Runs after every test, so no server carries over into the next one.
     */
    @After
    public void stopServer() {
        if (web != null) {
            web.stop();
        }
    }

    @Test
    public void bookedSlotsAreReflectedWhenSubscribedAndBookingsChanged() throws Exception {
        // Opening home waits for the seeded demo data before the account and schedule are set up.
        AppFlow.home();
        Path account = subscribedAccount();
        // With reflection on and a last count of -1, which no count of booked slots can equal, the
        // first reflect run sees a change and uploads.
        AppPreferences.setOnlineBookingReflected(true);
        AppPreferences.setOnlineBookingLastReflectCount(-1);

        BaseApplication application = (BaseApplication) RuntimeEnvironment.getApplication();
        // Starts the periodic reflection; the test waits for block_slot_data in the account file,
        // then for the stored count to equal element 1 of BookingMgr's update stats.
        application.scheduleBookingReflect();
        waitForText(account, "block_slot_data");
        int booked = (int) app.db.mgr.BookingMgr.getUpdateStats()[1];
        AppFlow.waitFor(() -> AppPreferences.getOnlineBookingLastReflectCount() == booked);
        // Cancels before the final check so the schedule does not keep running into later tests.
        application.cancelBookingReflect();
        // "[[" right after the key shows the slots were written as a list of lists, not as an
        // empty value.
        assertTrue(Files.readString(account).contains("block_slot_data=[["));
    }

    @Test
    public void masterIsRefreshedWhenTheBusinessHoursChange() throws Exception {
        // Opens schedule preferences from home before the account is set up, so the hours change
        // below is the only step left to trigger the upload.
        SchedulePreferenceActivity prefs = AppStart.schedulePreferences(AppStart.home());
        Path account = subscribedAccount();
        // the salon details the page setup stores
        AppPreferences.setOnlineBookingSalonName("My Salon");
        AppPreferences.setOnlineBookingSalonTel("0123");
        AppPreferences.setOnlineBookingSalonEmail("salon@example.com");

        // Opening the business-hours dialog and unticking Monday is the change; the test expects
        // it to push master_data, including interval_mins, to the account.
        AppStart.click(prefs, R.id.business_day_hour);
        Dialog hours = AppStart.dialog();
        ((CheckBox) hours.findViewById(R.id.mon)).setChecked(false);
        waitForText(account, "master_data");
        assertTrue(Files.readString(account).contains("interval_mins"));
    }

    /**
     * The page setup screen as a device with Play services shows it: Robolectric has none, so the app keeps
     * Create and Connect off and the test presses them; Firebase has already handed this device a token. Firebase
     * keeps its app and token store in static fields, bound to an earlier test's application unless let go.
     */
    private static OnlineBookingActivity setupScreen() throws Exception {
        // Drops earlier FirebaseApp instances and nulls FirebaseMessaging's static store by
        // reflection, so the app initialised next builds its store from this test's application.
        FirebaseApp.clearInstancesForTest();
        Field store = FirebaseMessaging.class.getDeclaredField("store");
        store.setAccessible(true);
        store.set(null, null);
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        // The record holds tok-1 with the current time as its timestamp; the assertions below
        // expect tok-1 as this device's token.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|100000000000|*", "{\"token\":\"tok-1\",\"appVersion\":\"1\",\"timestamp\":" + System.currentTimeMillis() + "}")
                .commit();
        // Goes home, opens the settings hub with the cog and taps the online booking entry to
        // reach the setup screen.
        return AppFlow.open(AppFlow.settings(AppFlow.home()), R.string.online_booking);
    }

    /**
     * Polls until AppStart.dialogTexts() contains text.
     */
    private static void waitForDialog(String text) {
        AppFlow.waitFor(() -> AppStart.dialogTexts().contains(text));
    }

    /**
     * After Connect, the account file holds pin=<digits>; right=false appends a 0, so a PIN of
     * 4821 is typed as 48210.
     */
    private static void connectByPin(OnlineBookingActivity screen, Path account, boolean right) throws Exception {
        AppStart.click(screen, R.id.button_connect);
        waitForDialog(screen.getString(R.string.pin));
        // (?s) lets .* cross newlines, so the whole file is replaced by the captured digits:
        // "token.dev1=t\npin=4821\n" becomes "4821"; with no pin= line the text is left unchanged.
        String pin = Files.readString(account).replaceAll("(?s).*pin=(\\d+).*", "$1");
        // The first EditText in the PIN dialog's window receives the PIN.
        AppStart.find(AppStart.dialog().getWindow().getDecorView(), EditText.class).get(0).setText(right ? pin : pin + "0");
        AppStart.press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void createRenameConnectByPinUploadReflectReviewAndDelete() throws Exception {
        Path account = subscribedAccount();
        // The directory holding every account file, so files for new names can be checked beside
        // mysalon.
        Path booking = account.getParent();
        // Clearing the name opens the screen unlinked, like a device with no page yet.
        AppPreferences.setOnlineBookingAccountName(null);
        OnlineBookingActivity screen = setupScreen();

        AppStart.type(screen, R.id.user_name, "newsalon");
        AppStart.click(screen, R.id.button_create);
        AppStart.press(DialogInterface.BUTTON_POSITIVE);                    // consent to data collection
        waitForDialog(screen.getString(R.string.msg_online_booking_web_setup_complete));
        assertEquals("newsalon", AppPreferences.getOnlineBookingAccountName());
        // A newly created page carries this device's token and the master data sent on creation.
        String created = Files.readString(booking.resolve("newsalon.properties"));
        assertTrue(created.contains("token.dev2=tok-1") && created.contains("master_data"));

        AppStart.type(screen, R.id.user_name, "renamed");                   // a new address for the same page
        AppStart.click(screen, R.id.button_create);
        AppStart.press(DialogInterface.BUTTON_POSITIVE);
        AppFlow.waitFor(() -> "renamed".equals(AppPreferences.getOnlineBookingAccountName()));
        // Renaming moves the page, so the file under the old name is expected to be gone.
        assertFalse(Files.exists(booking.resolve("newsalon.properties")));

        AppStart.type(screen, R.id.user_name, "mysalon");                   // another salon's page: link by PIN
        // Rewrites mysalon with dev1's token and a salon name, so a successful link shows up as
        // "My Salon" on the screen.
        Files.writeString(account, "token.dev1=t\nsalon_name=My Salon\n");
        connectByPin(screen, account, true);
        AppFlow.waitFor(() -> "mysalon".equals(AppPreferences.getOnlineBookingAccountName()));
        // Runs pending main-thread work so the salon name field is filled before it is read.
        AppStart.idle();
        assertEquals("My Salon", AppStart.text(screen, R.id.salon_name));
        assertTrue(Files.readString(account).contains("token.dev2=tok-1"));

        AppStart.click(screen, R.id.data_upload);
        AppFlow.waitFor(() -> screen.getString(R.string.msg_data_uploaded).equals(ShadowToast.getTextOfLatestToast()));
        AppStart.click(screen, R.id.reflect_now);
        // Reflect now is expected to send both the master data and the booked slots.
        AppFlow.waitFor(() -> screen.getString(R.string.completed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Files.readString(account).contains("master_data") && Files.readString(account).contains("block_slot_data"));
        AppStart.click(screen, R.id.review);
        // Review starts a viewer whose path is /booking/<name> of the linked page.
        assertEquals("/booking/mysalon", shadowOf(screen).getNextStartedActivity().getData().getPath());

        AppStart.click(screen, R.id.delete);
        AppStart.press(DialogInterface.BUTTON_POSITIVE);
        AppFlow.waitFor(() -> screen.getString(R.string.msg_deleted).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AppPreferences.getOnlineBookingAccountName());
        assertFalse(Files.readString(account).contains("token.dev2"));     // the other device keeps the page
        // With no linked account, upload is disabled again.
        assertFalse(screen.findViewById(R.id.data_upload).isEnabled());
    }

    @Test
    public void aTakenNameAnUnknownPageAndAWrongPinAreRefused() throws Exception {
        Path account = subscribedAccount();
        AppPreferences.setOnlineBookingAccountName(null);
        // Data collection is already approved, so Create runs without the consent dialog the other
        // test confirms.
        AppPreferences.setDataCollectionApproved(true);
        OnlineBookingActivity screen = setupScreen();

        // Mixed-case "MySalon" is refused with a message naming "mysalon", the existing account.
        AppStart.type(screen, R.id.user_name, "MySalon");
        AppStart.click(screen, R.id.button_create);
        waitForDialog(screen.getString(R.string.msg_selected_path_taken, "mysalon"));
        AppStart.type(screen, R.id.user_name, "nosuch");
        AppStart.click(screen, R.id.button_connect);
        // The expected message carries the full address of the unknown page.
        waitForDialog(screen.getString(R.string.msg_url_not_registered, "http://booking.example/booking/nosuch"));
        AppStart.type(screen, R.id.user_name, "mysalon");
        connectByPin(screen, account, false);
        waitForDialog(screen.getString(R.string.msg_password_wrong));
        assertNull(AppPreferences.getOnlineBookingAccountName());
        // Strips lines starting with # and the pin line, so the rest must be dev1's token alone:
        // no refused step may link this device or change the account.
        assertEquals("token.dev1=t", Files.readString(account).replaceAll("(?m)^(#.*|pin=.*)\n", "").trim());
    }

    @Test
    public void aNewTokenRelinksThisDevice() throws Exception {
        Path account = subscribedAccount();
        // dev2 starts linked with an old token.
        Files.writeString(account, "token.dev1=t\ntoken.dev2=old\n");
        // The service's onNewToken is expected to replace dev2's entry in the linked account's
        // file with the new token.
        Robolectric.buildService(OnlineBookingGcmListenerService.class).create().get().onNewToken("tok-2");
        assertTrue(Files.readString(account).contains("token.dev2=tok-2"));
    }
}
