/*
 * Robolectric tests for the receipt template page, reached through
 * ReceiptJobsTest.receiptSettings. They check that saving needs the first salon name and that
 * sharing before a saved template only warns. They check that mail without a configured account
 * leads to MailSettingActivity, while an invoice mail goes out through a chooser. They also check
 * that the invoice test type disables printing and that sharing to the chat app puts the text in a
 * URL query.
 */
package app.booking;

import static au.com.alrirex.Flow.click;
import static au.com.alrirex.Flow.idle;
import static au.com.alrirex.activity.admin.ReceiptJobsTest.installApp;
import static au.com.alrirex.activity.admin.ReceiptJobsTest.receiptSettings;
import static au.com.alrirex.activity.admin.ReceiptJobsTest.setText;
import static au.com.alrirex.activity.checkout.CheckOutActivityTest.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.util.AppPreferences;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.admin.MailSettingActivity;
import au.com.alrirex.activity.admin.ReceiptActivity;
import net.alrirex.tapbiz.R;

/** The rules the receipt template rests on: the saved template gates sending; the test type picks receipt or invoice. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiptTemplateFragmentTest {

    /** The receipt screen, past the printer page's request for permissions. */
    static ReceiptActivity template() throws InterruptedException {
        // Without this clear, the first getNextStartedActivity would return the intent launched on
        // opening, and the null and class-name checks below would read the wrong intent.
        ReceiptActivity screen = receiptSettings();
        shadowOf(screen).clearNextStartedActivities();
        return screen;
    }

    @Test
    public void aNameIsNeededToSaveAndAnUnsavedOneSendsNothing() throws Exception {
        ReceiptActivity screen = template();
        // Saving with an empty first salon name must be refused with this message.
        click(screen, R.id.button_save);
        assertEquals("Salon name 1 is required.", dialogMessage());

        setText(screen, R.id.salon_name_1, "Hair Place");
        // The chat app is installed so its button can act. The warning must still appear, because
        // the name typed above has not been saved.
        installApp("jp.naver.line.android");
        click(screen, R.id.line);
        assertEquals("Register Template first.", dialogMessage());
        assertNull(shadowOf(screen).getNextStartedActivity());
        click(screen, R.id.button_reset);
        // Reset empties the typed name again.
        assertEquals("", ((TextView) screen.findViewById(R.id.salon_name_1)).getText().toString());
    }

    @Test
    public void mailWithoutAGmailAccountOpensMailSettingsAndAnInvoiceGoesToTheMailChooser() throws Exception {
        // Storing the salon name directly counts as a saved template, so sending gets past the
        // template check.
        AppPreferences.setReceiptSalonName1("Hair Place");
        ReceiptActivity screen = template();
        setText(screen, R.id.email, "client@mail.example");
        click(screen, R.id.send_email);
        assertEquals(screen.getString(R.string.msg_set_gmail_account), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MailSettingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        AppPreferences.setGmailAccount("owner@mail.example");
        click(screen, R.id.test_invoice);
        click(screen, R.id.send_email);
        // The started intent is a chooser whose EXTRA_INTENT holds the mail intent. Its subject
        // joins the document type and the salon name.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Invoice - Hair Place", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Invoice id : I00001"));
    }

    @Test
    public void theInvoiceTypeTurnsPrintingOffAndLineGetsTheTextInItsUrl() throws Exception {
        AppPreferences.setReceiptSalonName1("Hair Place");
        ReceiptActivity screen = template();
        click(screen, R.id.test_invoice);
        // Invoices cannot be printed, so the print button stays disabled until the receipt type is
        // picked again.
        assertFalse(screen.findViewById(R.id.button_receipt_print).isEnabled());
        click(screen, R.id.test_receipt);
        assertTrue(screen.findViewById(R.id.button_receipt_print).isEnabled());

        installApp("jp.naver.line.android");
        click(screen, R.id.line);
        // The share opens a URL on the chat service's host. Its text query parameter starts with
        // the salon name followed by a line break.
        Uri share = shadowOf(screen).getNextStartedActivity().getData();
        assertEquals("line.me", share.getHost());
        assertTrue(share.getQueryParameter("text").startsWith("Hair Place\n"));
    }
}
