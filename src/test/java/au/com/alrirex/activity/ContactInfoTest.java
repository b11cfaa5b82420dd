/*
 * Goes from the home screen into the info dialog and checks that sending diagnostics first asks
 * for data-collection consent. It refuses the first-start question, refuses again from the send
 * button, then accepts and inspects the mail intent inside the share chooser and the backup zip
 * the app's FileProvider points to. A last send must open the chooser directly.
 */
package au.com.alrirex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.util.AppPreferences;
import app.util.FileUtil;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.Drive;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import net.alrirex.tapbiz.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactInfoTest {

	/**
	 * Clicks a button of the newest dialog, then settles so work the button starts in the
	 * background is done before the next assertion.
	 */
	private static void press(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		Drive.settle();
	}

	@Test
	public void diagnosticsAreMailedOnlyAfterConsentWithAFreshBackupZip() throws Exception {
		MenuActivity home = Drive.home();
		press(DialogInterface.BUTTON_NEGATIVE); // the first start's consent question, refused
		Drive.click(home.findViewById(R.id.menu_info));
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("https://www.tapbiz.example/privacy.php",
				((TextView) info.findViewById(R.id.privacy_policy_link)).getText().toString());

		// no consent yet: the question comes first, and refusing it sends nothing
		info.findViewById(R.id.send_diagnostic_info).performClick();
		Drive.settle();
		assertEquals(home.getString(R.string.msg_data_collection_consent), ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(android.R.id.message)).getText().toString());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(home).getNextStartedActivity());
		// Refusing also leaves the stored approval off, so the next send must ask again.
		assertFalse(AppPreferences.isDataCollectionApproved());

		info.findViewById(R.id.send_diagnostic_info).performClick();
		Drive.settle();
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppPreferences.isDataCollectionApproved());
		// Robolectric's getNextStartedActivity removes the intent it returns, so the chooser from
		// this approval is not seen again at the last assertion.
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("info@sampleco.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Package : net.alrirex.tapbiz\n"));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Android Version : 35\n"));
		Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("net.alrirex.tapbiz.file.provider", zip.getAuthority());
		Set<String> entries = new HashSet<>();
		// the provider's own file (read from disk: FileProvider caches its roots across the tests of one JVM)
		assertEquals("/cache/backup/" + zip.getLastPathSegment(), zip.getPath());
		// Opened by the URI's last segment in the backup directory, which the path check above
		// ties to cache/backup.
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(new File(FileUtil.getBackupDir(), zip.getLastPathSegment())))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null; ) entries.add(e.getName());
		}
		// The entry set goes into the failure message, so a missing database or preference file
		// shows what the zip held.
		assertTrue(entries.toString(), entries.contains("alrirex.db") && entries.contains("preference.json"));

		// once approved, the next send goes straight to the mail app
		info.findViewById(R.id.send_diagnostic_info).performClick();
		Drive.settle();
		// This chooser can only come from the second send, since the first was already taken from
		// the queue.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
	}
}
