/*
 * Checks behaviour the app's screens share, through two of them: a help link opening a browser
 * intent, the app's language setting winning over the device locale, and an options menu that
 * opens settings and hides the entry for the screen showing it.
 */
package au.com.alrirex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import app.util.AppPreferences;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.admin.AdminPreferenceActivity;
import au.com.alrirex.activity.admin.SchedulePreferenceActivity;
import au.com.alrirex.activity.customer.CustomerSearchActivity;
import net.alrirex.tapbiz.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class BaseActivityJobsTest {

	@Test
	public void helpLinkOpensTheArticleInTheBrowser() {
		SchedulePreferenceActivity a = Robolectric.buildActivity(SchedulePreferenceActivity.class).setup().get();
		a.findViewById(R.id.no_name_help).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://help.example/hc/articles/360000884253", i.getDataString());
	}

	@Test
	public void appLanguageOverridesTheDeviceLanguage() {
		// Set before the activity is built, because the assertion reads the configuration of the
		// activity created afterwards.
		AppPreferences.setLanguageCode("ja");
		SchedulePreferenceActivity a = Robolectric.buildActivity(SchedulePreferenceActivity.class).setup().get();
		assertEquals("ja", a.getResources().getConfiguration().getLocales().get(0).getLanguage());
	}

	@Test
	public void optionMenuOpensSettingsAndHidesTheOwnScreensEntry() {
		CustomerSearchActivity a = Robolectric.buildActivity(CustomerSearchActivity.class).setup().get();
		// Runs queued main-looper work so the options menu is in place before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Menu menu = shadowOf(a).getOptionsMenu();
		// The customer entry belongs to this screen and is hidden; the schedule entry, for another
		// screen, stays visible.
		assertFalse(menu.findItem(R.id.menu_customer).isVisible());
		assertTrue(menu.findItem(R.id.menu_schedule).isVisible());
		shadowOf(a).clickMenuItem(R.id.menu_setting);
		assertEquals(AdminPreferenceActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
