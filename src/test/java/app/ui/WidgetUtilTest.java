/*
 * Each test drives WidgetUtil.checkSecurity on a fresh SecurityActivity and reads the outcome from
 * calls. The record callback writes "ok " there on success and "no " on failure, so an empty
 * string means neither callback fired.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import androidx.appcompat.app.AlertDialog;
import app.util.AppConstants;
import app.util.AppPreferences;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.admin.SecurityActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** checkSecurity: cancel refuses, no fingerprint falls back to the password, a fingerprint goes to the framework. */
@RunWith(AppTestRunner.class)
public class WidgetUtilTest {
    /**
     * Holds one entry per callback, in call order; a single refusal leaves "no ".
     */
    final StringBuilder calls = new StringBuilder();
    final AuthCallback record = new AuthCallback() {
        @Override public void onSuccess() { calls.append("ok "); }
        @Override public void onFailure() { calls.append("no "); }
    };

    /**
     * setup() takes the activity through create, start and resume before checkSecurity uses it.
     */
    SecurityActivity activity() {
        return Robolectric.buildActivity(SecurityActivity.class).setup().get();
    }

    @Test
    public void passwordDialogCancelRefuses() {
        // MODE_SINGLE asks for the password in a dialog; the dialog's negative button refuses.
        AppPreferences.setSecurityAuthMethod(AppConstants.MODE_SINGLE);
        WidgetUtil.checkSecurity(record, activity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the main looper so that work posted by the click reaches the callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no ", calls.toString());
    }

    @Test
    public void fingerprintWithoutPermissionFallsBackToPassword() {
        // Built before the mode is set, and no USE_FINGERPRINT permission has been granted in this
        // test.
        SecurityActivity a = activity();
        AppPreferences.setSecurityAuthMethod(AppConstants.MODE_MULTI);
        WidgetUtil.checkSecurity(record, a);
        // The refusal arrives at once, without idling the looper, and the stored method falls back
        // to MODE_SINGLE.
        assertEquals("no ", calls.toString());
        assertEquals(AppConstants.MODE_SINGLE, AppPreferences.getSecurityAuthMethod());
    }

    @Test
    public void enrolledFingerprintHandsOnToBiometricPrompt() {
        // Grants the permission, detected hardware and one enrolled fingerprint, so checkSecurity
        // goes on to the biometric prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        FingerprintManager fm = RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class);
        org.robolectric.shadows.ShadowFingerprintManager shadow = org.robolectric.shadow.api.Shadow.extract(fm);
        shadow.setIsHardwareDetected(true);
        shadow.setDefaultFingerprints(1);
        AppPreferences.setSecurityAuthMethod(AppConstants.MODE_MULTI);
        SecurityActivity a = activity();
        WidgetUtil.checkSecurity(record, a);
        shadowOf(Looper.getMainLooper()).idle();
        // BiometricPrompt adds its fragment under this tag; no callback has fired, because no
        // authentication took place.
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment"));
        assertEquals("", calls.toString());
    }
}
