/*
 * Checks the data-collection consent dialog raised from the home screen, and what approving it
 * switches on. consentShown returns the newest dialog only when it is new and still showing, and
 * checks its message. crashlyticsHolds searches the given context's files directory for files
 * named from "event" that contain a text. One test approves consent, applies the default settings,
 * and waits for a logged exception to reach Crashlytics. The other cancels twice, then checks that
 * asking again waits past fourteen days and stops once consent is approved.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import au.com.alrirex.AppTestRunner;
import au.com.alrirex.Drive;
import au.com.alrirex.activity.MenuActivity;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.stream.Stream;
import net.alrirex.tapbiz.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class DataCollectionConsentTest {

	private static Dialog consentShown(Context c, Dialog before) {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dialog seen before, or one already dismissed, means no new consent request, so null is
		// returned.
		if (d == before || !d.isShowing()) return null;
		assertEquals(c.getString(R.string.msg_data_collection_consent),
				((TextView) d.findViewById(android.R.id.message)).getText().toString());
		return d;
	}

	private static boolean crashlyticsHolds(Context c, String text) throws IOException {
		// The stream from Files.walk holds open directory handles, so it is closed by
		// try-with-resources.
		try (Stream<Path> files = Files.walk(c.getFilesDir().toPath())) {
			return files.filter(p -> p.getFileName().toString().startsWith("event")).anyMatch(p -> {
				// A file that cannot be read counts as a miss instead of ending the whole search.
				try { return new String(Files.readAllBytes(p)).contains(text); } catch (IOException e) { return false; }
			});
		}
	}

	@Test
	public void firstStartAsksConsentApprovalTurnsOnAnalyticsAndCrashReportsReachCrashlytics() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		MenuActivity home = Drive.home();
		// a release build: Crashlytics collects from the start, as BaseApplication sets it (in the context it
		// was made with: FirebaseApp outlives the application of an earlier test in the same JVM)
		Context crashlytics = FirebaseApp.getInstance().getApplicationContext();
		assertTrue(crashlytics.getSharedPreferences("com.google.firebase.crashlytics", Context.MODE_PRIVATE)
				.getBoolean("firebase_crashlytics_collection_enabled", false));
		// the analytics SDK waits for the consent
		assertFalse(FacebookSdk.getAutoInitEnabled());
		((AlertDialog) consentShown(c, null)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The approval is handled through the looper, so the preference is checked only after
		// settling.
		Drive.settle();
		assertTrue(AppPreferences.isDataCollectionApproved());

		// the next start finds the approval and applies the analytics settings (BaseApplication.onCreate)
		SystemUtil.applyDefaultSettings();
		assertTrue(FacebookSdk.getAutoInitEnabled() && FacebookSdk.getAutoLogAppEventsEnabled()
				&& FacebookSdk.getAdvertiserIDCollectionEnabled() && FacebookSdk.isFullyInitialized());

		LogUtil.logException(new IllegalStateException("diagnostic-x"));
		// Crashlytics writes its report in the background, so this polls up to 600 times at 50 ms
		// each, about 30 seconds, before the final assertion.
		for (int i = 0; i < 600 && !crashlyticsHolds(crashlytics, "diagnostic-x"); i++) Thread.sleep(50);
		assertTrue(crashlyticsHolds(crashlytics, "diagnostic-x"));
	}

	@Test
	public void aRefusedConsentIsAskedAgainOnlyAfterFourteenDaysAndNeverOnceApproved() {
		Context c = RuntimeEnvironment.getApplication();
		MenuActivity home = Drive.home();
		Dialog first = consentShown(c, null);
		first.cancel();
		SystemUtil.showExpiryReminder(home);
		Dialog second = consentShown(c, first);
		second.cancel();
		// Cancelling records the ask date as now; within a minute allows for the test's own run
		// time.
		assertTrue(new Date().getTime() - AppPreferences.getLastDataCollectionAskDate().getTime() < 60_000);

		SystemUtil.showExpiryReminder(home);
		assertNull(consentShown(c, second));
		// Moves the ask date 15 days back, past the fourteen-day wait, so the next reminder asks
		// again.
		AppPreferences.setLastDataCollectionAskDate(new Date(System.currentTimeMillis() - 15L * 24 * 3600 * 1000));
		SystemUtil.showExpiryReminder(home);
		Dialog third = consentShown(c, second);
		((AlertDialog) third).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Drive.settle();

		// Even after the same back-dating, an approved consent is never asked for again.
		AppPreferences.setLastDataCollectionAskDate(new Date(System.currentTimeMillis() - 15L * 24 * 3600 * 1000));
		SystemUtil.showExpiryReminder(home);
		assertNull(consentShown(c, third));
	}
}
