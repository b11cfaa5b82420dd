/*
 * Checks SystemUtil's and WidgetUtil's sharing helpers on a plain Robolectric activity, reading
 * the intents they start from the activity's shadow. install() registers a launcher activity for a
 * package in the shadow package manager, which is how a test makes an app appear installed;
 * start() builds a fresh activity before each test.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import app.ui.WidgetUtil;
import au.com.alrirex.AppTestRunner;
import java.io.File;
import java.io.FileWriter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(AppTestRunner.class)
public class SystemUtilSharingTest {
	private Activity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Adds pkg.Main with a MAIN filter in the LAUNCHER and DEFAULT categories, unless a component
	 * of that name is already present.
	 */
	private void install(String pkg) {
		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(main, f);
	}

	@Test
	public void smsGoesToTheNumberWithTheBody() {
		assertTrue(SystemUtil.sendSmsWithResult(activity, "0412", "hi", true));
		// sendSmsWithResult's intent is read from the activities started for a result.
		Intent i = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_SENDTO, i.getAction());
		assertEquals(Uri.parse("smsto:0412"), i.getData());
		assertEquals("hi", i.getStringExtra("sms_body"));
	}

	@Test
	public void whatsAppMissingOffersInstallOneAppGoesDirectBothGiveAChooser() {
		// With WhatsApp absent the share returns false and shows a dialog, which appears once the
		// main looper runs.
		assertFalse(SystemUtil.shareVia(activity, "hello", SystemUtil.ShareTarget.WHATSAPP));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(ShadowAlertDialog.getLatestDialog());

		install("com.whatsapp");
		// With one WhatsApp package present the intent goes straight to it.
		assertTrue(SystemUtil.shareVia(activity, "hello", SystemUtil.ShareTarget.WHATSAPP));
		Intent direct = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.whatsapp", direct.getPackage());
		assertEquals("hello", direct.getStringExtra(Intent.EXTRA_TEXT));

		install("com.whatsapp.w4b");
		// With both packages present a chooser is started, seeded with one intent for each.
		assertTrue(SystemUtil.shareVia(activity, "hello", SystemUtil.ShareTarget.WHATSAPP));
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(2, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
	}

	@Test
	public void lineSharesAnEncodedUrlAndOtherTargetsRefuse() {
		install("jp.naver.line.android");
		assertTrue(SystemUtil.shareVia(activity, "a b&c", SystemUtil.ShareTarget.LINE));
		// The text is URL-encoded into the share link: the space becomes "+" and "&" becomes
		// "%26".
		assertEquals("https://line.me/R/share?text=a+b%26c",
				shadowOf(activity).getNextStartedActivityForResult().intent.getDataString());
		// PAYPAL is refused as a share target and returns false.
		assertFalse(SystemUtil.shareVia(activity, "x", SystemUtil.ShareTarget.PAYPAL));
	}

	@Test
	public void playStoreFallsBackToTheWebPage() {
		// No app here handles the store link, so the web page for the package is opened.
		SystemUtil.openPlayStore(activity, "net.example");
		assertEquals("https://play.google.com/store/apps/details?id=net.example",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void fileShareUsesTheFileProviderAndDialUsesTel() throws Exception {
		// FileProvider keeps its roots in a static cache, filled under an earlier test's data dir
		java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
		File f = new File(activity.getCacheDir(), "r.txt");
		try (FileWriter w = new FileWriter(f)) { w.write("x"); }
		WidgetUtil.shareFile(activity, f);
		// shareFile starts a chooser; the send intent inside its EXTRA_INTENT carries the file as
		// a content URI under the file provider's cache root.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("content://net.alrirex.tapbiz.file.provider/cache/r.txt",
				send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

		// Registers a resolver for ACTION_DIAL before dialing; the started chooser wraps a tel:
		// intent.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL), new android.content.pm.ResolveInfo());
		WidgetUtil.dialNumber(activity, "0412");
		Intent dial = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("tel:0412", dial.getDataString());
	}
}
