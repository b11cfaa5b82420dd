/*
 * Covers the receipt settings screen reached from the admin preferences: saving the header text,
 * test-sending a receipt by SMS, WhatsApp and Gmail, discovering and configuring a printer,
 * printing a sale and opening the cash drawer. The helpers are public and static so other tests
 * can reuse them. Printing is checked through the log lines written under a tag: printed joins the
 * text payloads of those lines, and the drawer test reads the raw first line. ShadowLog is cleared
 * between the print and the drawer command so that the drawer pulse is the first "Printer" entry.
 */
package au.com.alrirex.activity.admin;

import static au.com.alrirex.Flow.allowRequested;
import static au.com.alrirex.Flow.click;
import static au.com.alrirex.Flow.follow;
import static au.com.alrirex.Flow.home;
import static au.com.alrirex.Flow.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.AppPreferences;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.activity.checkout.CheckoutJobsTest;
import au.com.alrirex.activity.checkout.ReceiptSendActivity;
import net.alrirex.tapbiz.R;

/** The receipt template and printer screen from Settings, and printing a payment. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiptJobsTest {

    /**
     * The path is home, then the admin menu, then the AdminPreferenceActivity fragment, then the
     * receipt_invoice preference. The idle runs that preference click before the started
     * ReceiptActivity is followed.
     */
    public static ReceiptActivity receiptSettings() throws InterruptedException {
        MenuActivity menu = home();
        click(menu, R.id.menu_admin);
        AdminPreferenceActivity admin = follow(menu, AdminPreferenceActivity.class);
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) admin.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        settings.findPreference(admin.getString(R.string.receipt_invoice)).performClick();
        idle();
        return follow(admin, ReceiptActivity.class);
    }

    /** The text commands the printer stand-in wrote to its log, one string. */
    public static String printed(String tag) {
        // Only the part after " text " is kept, which is the marker's 6 characters skipped. For
        // example, "X text Total\n" adds "Total\n". Lines without the marker, such as the drawer
        // pulse, add nothing. An unknown tag gives "".
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            int at = item.msg.indexOf(" text ");
            if (at >= 0) {
                text.append(item.msg.substring(at + 6));
            }
        }
        return text.toString();
    }

    /**
     * The view looked up by id is cast to TextView, so the id must name a text view on the screen.
     */
    public static void setText(ReceiptActivity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    @Test
    public void templateIsSavedAndTestReceiptSentBySmsWhatsAppAndMail() throws Exception {
        ReceiptActivity screen = receiptSettings();
        setText(screen, R.id.salon_name_1, "Hair Place");
        setText(screen, R.id.tel, "555 0100");
        click(screen, R.id.button_save);
        // The save writes straight through to AppPreferences, so the values can be read back
        // without reopening the screen.
        assertEquals("Hair Place", AppPreferences.getReceiptSalonName1());
        assertEquals("555 0100", AppPreferences.getReceiptTelNo());

        click(screen, R.id.test_receipt);
        setText(screen, R.id.phone, "0400 111 222");
        click(screen, R.id.smsSend);
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals("smsto:0400111222", sms.getDataString());
        // The saved salon name and phone become the first lines of the SMS body, each ending in a
        // newline.
        assertTrue(sms.getStringExtra("sms_body").contains("Hair Place\n555 0100\n"));

        // WhatsApp has to resolve as an installed app before its button is pressed, which is why
        // installApp runs first.
        installApp("com.whatsapp");
        click(screen, R.id.test_invoice);
        click(screen, R.id.whatsapp);
        Intent whatsApp = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertTrue(whatsApp.getStringExtra(Intent.EXTRA_TEXT).contains(screen.getString(R.string.payment_information)));

        // The mail goes out through the Gmail API in the background: held here at the hand-over.
        List<Runnable> background = new ArrayList<>();
        // AsyncTask work goes into the list instead of running, so the mail task stays queued. The
        // assertions below can then see exactly one task and the progress dialog still open.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        AppPreferences.setGmailAccount("owner@mail.example");
        click(screen, R.id.test_receipt);
        setText(screen, R.id.email, "owner@mail.example");
        click(screen, R.id.send_email);
        assertEquals(1, background.size());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The address typed for the test mail is remembered as the last reminder test email.
        assertEquals("owner@mail.example", AppPreferences.getLastReminderTestEmail());
    }

    /**
     * Registers a launcher activity named packageName + ".Main", with MAIN, LAUNCHER and DEFAULT,
     * in the package manager. The activity has to be added before the intent filter can be
     * attached to it.
     */
    public static void installApp(String packageName) throws Exception {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void discoveredPrinterModelLanguageAndWidthAreStored() throws Exception {
        // The device is added before the screen opens, so it is already there when the screen runs
        // its discovery.
        Discovery.addDevice(new DeviceInfo(1, "TM-m30", "BT:00:01:90:AA:BB:CC"));
        ReceiptActivity screen = receiptSettings();
        ListView printers = screen.findViewById(R.id.printer_table);
        // The printer list stays empty until the storage permission is granted. allowRequested
        // grants it, and discovery then fills in the one device.
        assertEquals(0, printers.getAdapter().getCount());
        assertTrue(Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        allowRequested(screen);
        assertEquals(1, printers.getAdapter().getCount());

        shadowOf(printers).performItemClick(0);
        ((Spinner) screen.findViewById(R.id.model)).setSelection(12);
        ((Spinner) screen.findViewById(R.id.language)).setSelection(1);
        click(screen, R.id.radio_80mm);
        assertEquals("BT:00:01:90:AA:BB:CC", AppPreferences.getReceiptPrinterTarget());
        // Model spinner position 12 is stored as model code 19, so the spinner positions do not
        // match the stored codes. The language position and the 80mm radio button are stored as 1.
        assertEquals(19, AppPreferences.getReceiptPrinterModelCode());
        assertEquals(1, AppPreferences.getReceiptPrinterLanguageCode());
        assertEquals(1, AppPreferences.getReceiptPaperWidthCode());
    }

    @Test
    public void paymentIsPrintedAsPaidAndDrawerOpens() throws Exception {
        AppPreferences.setReceiptSalonName1("Hair Place");
        // Printer type 0 and this target send the print to the log read below under the tag
        // "Printer".
        AppPreferences.setReceiptPrinterType(0);
        AppPreferences.setReceiptPrinterTarget("BT:00:01:90:AA:BB:CC");
        ReceiptSendActivity receipt = follow(CheckoutJobsTest.sale(), ReceiptSendActivity.class);
        click(receipt, R.id.button_receipt_print);
        String printed = printed("Printer");
        // (?s) lets .* cross newlines. Total 20.00 plus 10% tax of 2.00 gives a payment of 22.00,
        // and cash of 50.00 less 22.00 leaves change of 28.00. The first argument puts the printed
        // text into a failure message.
        assertTrue(printed, printed.contains("Shampoo\n")
                && printed.matches("(?s).*Total +20\\.00\n.*Tax\\(10%\\) +2\\.00\n.*Payment +22\\.00\n.*Cash +50\\.00\n.*Change +28\\.00\n.*"));

        // Clearing the log makes the drawer command the first entry read below.
        ShadowLog.clear();
        ReceiptActivity screen = receiptSettings();
        click(screen, R.id.button_drawer_open);
        // The drawer is opened by a pulse command to the stored printer target.
        assertEquals("BT:00:01:90:AA:BB:CC pulse 0 0", ShadowLog.getLogsForTag("Printer").get(0).msg);
    }
}
