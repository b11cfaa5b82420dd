/*
 * Checks that showRateDialog, with no subscription stored in AppPreferences, opens no dialog and
 * leaves the review ask count at 0.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import au.com.alrirex.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class SystemUtilRateTest {
	@Test
	public void unpaidInstallIsNeverAskedToRate() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		SystemUtil.showRateDialog(a);
		// Runs posted main-thread work so a dialog shown later would still be caught.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertEquals(0, AppPreferences.getReviewAskCount());
	}
}
