/*
 * Drives the home screen under Robolectric through the licence, device-clock, app-version and
 * flavour paths. A local web-service server and a local NTP server are started fresh for each
 * test, and their addresses are written into the app's shared preferences. Each test first sets up
 * state: stored purchase dates, a server_info file, an NTP time offset or the package name. It
 * then builds the home activity and polls the main looper for the dialog or banner that should
 * follow. The static helpers latest, message and setting are also used by the security tests.
 */
package au.com.alrirex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import app.db.mgr.CatalogPhotoMgr;
import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.SubscriptionUtil;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.admin.LicenseActivity;
import au.com.alrirex.activity.catalog.CatalogPhotoDetailActivity;
import au.com.alrirex.activity.catalog.CatalogPhotoListActivity;
import au.com.alrirex.db.entity.HairStyle;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.function.BooleanSupplier;
import net.alrirex.tapbiz.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import server.NtpServer;
import server.WebServiceServer;

/** The licence, clock, version and flavour cases, tried from home against the server replacements. */
@RunWith(AppTestRunner.class)
public class LicenceJobsTest {
    /**
     * Returns the dialog Robolectric recorded last, but only when it is an AppCompat AlertDialog.
     * A platform dialog, or no dialog at all, gives null, so callers must check before using it.
     */
    public static AlertDialog latest() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog ? (AlertDialog) d : null;
    }

    /**
     * A dialog with no message view yields the empty string instead of null, so a contains check
     * simply fails rather than throwing.
     */
    public static String message(AlertDialog d) {
        android.widget.TextView m = d.findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    /**
     * Root folder under which each test makes its own web directory.
     */
    static final Path DIR = Paths.get("target/licence-test").toAbsolutePath();
    /**
     * Kept as a long so products such as 60 * DAY (5,184,000,000 ms) are computed in long
     * arithmetic and do not overflow an int.
     */
    static final long DAY = 24L * 60 * 60 * 1000;
    WebServiceServer web;
    Path webDir;
    NtpServer ntp;

    /**
     * Writes into the "pref_alrirex" preferences file. commit writes synchronously, so the value
     * is already there when the activity under test reads it.
     */
    public static void setting(String key, String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_alrirex", Context.MODE_MULTI_PROCESS)
                .edit().putString(key, value).commit();
    }

    /**
     * Tries up to 200 times with 50 ms sleeps, about ten seconds in all. After each sleep it runs
     * the main-looper tasks that background work has posted. It returns quietly on timeout, so
     * callers assert the condition afterwards.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * True only when an AppCompat dialog exists and its message contains the text.
     */
    static boolean latestSays(String text) {
        AlertDialog d = latest();
        return d != null && message(d).contains(text);
    }

    @Before
    public void servers() throws Exception {
        // The nanoTime suffix gives each test an empty directory, so files written by an earlier
        // test are never served.
        webDir = DIR.resolve("web" + System.nanoTime());
        // Port 0 makes the server take any free port, which is read back through port() for the
        // URL.
        web = new WebServiceServer(0, webDir);
        setting("web.service.base.url", "http://localhost:" + web.port() + "/");
        ntp = new NtpServer(0, 0);
        // The NTP setting carries host and port together, as "localhost:<port>".
        setting("ntp.host", "localhost:" + ntp.port());
    }

    @After
    public void stop() {
        // Both servers are stopped after every test so their ports and threads do not carry into
        // the next one.
        web.stop();
        ntp.stop();
    }

    /**
     * Writes must_version and recommend_version lines into the served directory. The version test
     * expects home to fetch this file and react to it.
     */
    void writeVersions(String must, String recommend) throws Exception {
        Files.write(webDir.resolve("server_info.properties"), ("must_version=" + must + "\nrecommend_version=" + recommend + "\n").getBytes());
    }

    /**
     * No intent is passed, and setup runs the activity through create, start and resume before
     * returning it.
     */
    static MenuActivity home() {
        return Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    /** A former subscriber whose subscription ran out: purchase stored, expiry passed. */
    static void storeLapsedPurchase() {
        // A purchase date 60 days back and an end date 30 days back leave the stored subscription
        // already over.
        AppPreferences.setStoredSpd(new Date(System.currentTimeMillis() - 60 * DAY));
        AppPreferences.setStoredEdDate(new Date(System.currentTimeMillis() - 30 * DAY));
        AppPreferences.setStoredSpt("token-0123456789012345678901234567890123");
        AppPreferences.setStoredPid(AppConstants.SUBSCRIPTION_FILE);
        AppPreferences.setIrFlag(false);
    }

    @Test
    public void licenceScreenShowsUnpaidAndSaysTheStoreIsMissing() throws Exception {
        // Taps the banner, opens the licence screen it starts and checks the unpaid state. The
        // checks are: "not purchased" status, empty order id, a dialog naming the missing store,
        // and disabled subscribe and refresh buttons. A restore tap must then end in the error
        // dialog.
        MenuActivity home = home();
        home.findViewById(R.id.license_expire_soon).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LicenseActivity.class.getName(), next.getComponent().getClassName());
        LicenseActivity licence = Robolectric.buildActivity(LicenseActivity.class, next).setup().get();
        // Runs the tasks the licence screen posted during setup before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(licence.getString(R.string.not_purchased), ((TextView) licence.findViewById(R.id.auto_renewable_status)).getText().toString());
        assertEquals("", ((TextView) licence.findViewById(R.id.sub_order_id)).getText().toString());
        assertTrue(latestSays("Play Store"));
        assertFalse(licence.findViewById(R.id.button_subscribe).isEnabled());
        assertFalse(licence.findViewById(R.id.refresh_status_button).isEnabled());
        licence.findViewById(R.id.button_restore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(latestSays(licence.getString(R.string.error)));
    }

    @Test
    public void dailyCheckRefusedClearsTheStoredPurchase() throws Exception {
        // With a lapsed purchase stored, starting home must end with the purchase cleared, the
        // stored token included. waitFor is needed because the clearing is not done by the time
        // setup returns.
        storeLapsedPurchase();
        home();
        waitFor(() -> !SubscriptionUtil.isPurchased());
        assertFalse(SubscriptionUtil.isPurchased());
        assertEquals(null, AppPreferences.getStoredSpt());
    }

    @Test
    public void bannerShowsThePausedState() throws Exception {
        // End date one day past, counter 1, flag set and a date ten days ahead: with this state
        // the home banner must contain the "paused" text.
        AppPreferences.setStoredSpd(new Date(System.currentTimeMillis() - 60 * DAY));
        AppPreferences.setStoredEdDate(new Date(System.currentTimeMillis() - DAY));
        AppPreferences.setStoredPsCounter(1);
        AppPreferences.setIrFlag(true);
        AppPreferences.setStoredArdDate(new Date(System.currentTimeMillis() + 10 * DAY));
        MenuActivity home = home();
        String banner = ((TextView) home.findViewById(R.id.license_expire_soon)).getText().toString();
        assertTrue(banner, banner.contains(home.getString(R.string.paused)));
    }

    @Test
    public void catalogPhotoStopsAtTheTrialLimit() throws Exception {
        MenuActivity home = home();
        // The first tap on new opens the detail screen. Once the catalog holds pageLimit rows, the
        // same tap must start nothing and show a dialog whose neutral button leads to the licence
        // screen.
        home.findViewById(R.id.menu_catalog).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        CatalogPhotoListActivity list = Robolectric.buildActivity(CatalogPhotoListActivity.class, next).setup().get();
        list.findViewById(R.id.button_regist_new).performClick();
        assertEquals(CatalogPhotoDetailActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        while (CatalogPhotoMgr.count() < AppConstants.pageLimit) CatalogPhotoMgr.insert(new HairStyle());
        // The loop above has filled the catalog up to pageLimit, so this tap is the refused one.
        list.findViewById(R.id.button_regist_new).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = latest();
        assertEquals(null, shadowOf(list).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LicenseActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deviceClockOffByAMonthShowsTheBlockingDialog() throws Exception {
        // Server time is 30 days ahead of the device. The blocking dialog must show the server's
        // date, formatted by FormatUtil as the app does, and its negative button must finish home.
        ntp.offsetMillis = 30 * DAY;
        MenuActivity home = home();
        String serverDate = app.util.FormatUtil.formatDateOnly(new Date(System.currentTimeMillis() + 30 * DAY));
        waitFor(() -> latestSays(serverDate));
        AlertDialog dialog = latest();
        assertTrue(latestSays(serverDate));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void versionBelowTheMustVersionFinishesHome() throws Exception {
        // A must version of 100000000 lies above any installed version code, while recommend 0
        // never triggers, so only the forced-update path can apply.
        writeVersions("100000000", "0");
        MenuActivity home = home();
        String update = home.getString(R.string.msg_update_app, home.getString(R.string.app_name));
        waitFor(() -> latestSays(update));
        AlertDialog dialog = latest();
        assertTrue(latestSays(update));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void posFlavourShowsTheMenuPageOnly() {
        // The package name is static and read when home is built, so it must be set first. With
        // this value the pager holds a single page and the tab strip is hidden.
        BaseApplication.packageName = "net.tappos";
        MenuActivity home = home();
        assertEquals(1, ((ViewPager) home.findViewById(R.id.view_pager_main)).getAdapter().getCount());
        assertEquals(View.GONE, home.findViewById(R.id.pager_tab_strip).getVisibility());
    }
}
