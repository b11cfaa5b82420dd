/*
 * Checks LicenseActivity's refresh against a local web service. A purchase date, token and product
 * id are stored first, so the screen opens showing the cancelled status. After the refresh click,
 * the test waits for the purchase flag and the label to change, then checks the label and that the
 * latest message contains the error text.
 */
package au.com.alrirex.activity.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import app.util.AppPreferences;
import app.util.SubscriptionUtil;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.LicenceJobsTest;
import java.nio.file.Paths;
import java.util.Date;
import net.alrirex.tapbiz.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import server.WebServiceServer;

/** Refresh with a stored token asks the licence server; its refusal shows an error and clears the state. */
@RunWith(AppTestRunner.class)
public class LicenseActivityTest {

    @Test
    public void refreshRefusedShowsErrorAndNotPurchased() throws Exception {
        // Port 0 lets the system pick a free port, which port() then gives for the base URL; the
        // nanoTime suffix gives each run its own folder.
        WebServiceServer web = new WebServiceServer(0, Paths.get("target/licence-test/web" + System.nanoTime()).toAbsolutePath());
        LicenceJobsTest.setting("web.service.base.url", "http://localhost:" + web.port() + "/");
        // 60 days back is 60 × 24 × 60 × 60 × 1000 = 5,184,000,000 ms. The L keeps the product a
        // long, because it is past int's limit of about 2.1 billion.
        AppPreferences.setStoredSpd(new Date(System.currentTimeMillis() - 60L * 24 * 60 * 60 * 1000));
        AppPreferences.setStoredSpt("token-0123456789012345678901234567890123");
        AppPreferences.setStoredPid("subscription.15.aud");
        LicenseActivity a = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        assertEquals(a.getString(R.string.cancelled), ((TextView) a.findViewById(R.id.auto_renewable_status)).getText().toString());
        a.findViewById(R.id.refresh_status_button).performClick();
        // The click's result arrives later, so both conditions are polled rather than checked
        // right away.
        LicenceJobsTest.waitFor(() -> !SubscriptionUtil.isPurchased()
                && a.getString(R.string.not_purchased).equals(((TextView) a.findViewById(R.id.auto_renewable_status)).getText().toString()));
        web.stop();
        assertEquals(a.getString(R.string.not_purchased), ((TextView) a.findViewById(R.id.auto_renewable_status)).getText().toString());
        assertTrue(LicenceJobsTest.message(LicenceJobsTest.latest()).contains(a.getString(R.string.error)));
    }
}
