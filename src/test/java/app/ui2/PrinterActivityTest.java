/*
 * Checks what the receipt screen's print and drawer buttons need before they act. With no salon
 * name, print reports that the template is missing; once a name is set, both buttons ask for a
 * printer to be selected and nothing is logged under the Printer tag. With printer type 1 and a
 * Bluetooth address set, the first print only requests permissions. After they are granted and the
 * result is passed back, print writes a receipt that is logged under DeviceConnection, and the
 * drawer button logs an openDrawer line.
 */
package app.ui2;

import static au.com.alrirex.Flow.click;
import static au.com.alrirex.activity.admin.ReceiptJobsTest.receiptSettings;
import static au.com.alrirex.activity.checkout.CheckOutActivityTest.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import app.util.AppPreferences;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.admin.ReceiptActivity;
import au.com.alrirex.activity.admin.ReceiptJobsTest;
import net.alrirex.tapbiz.R;

/** The rules printing a payment rests on: what printing needs first, and the generic Bluetooth printer behind its permissions. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterActivityTest {

    @Test
    public void printingNeedsATemplateNameAndThenAPrinter() throws Exception {
        ReceiptActivity screen = receiptSettings();
        click(screen, R.id.button_receipt_print);
        // The salon name is the template's required part, so the first click stops at the template
        // check.
        assertEquals("Register Template first.", dialogMessage());

        AppPreferences.setReceiptSalonName1("Hair Place");
        click(screen, R.id.button_receipt_print);
        assertEquals("Select Printer.", dialogMessage());
        click(screen, R.id.button_drawer_open);
        assertEquals("Select Printer.", dialogMessage());
        // Neither refused action reaches the printer log.
        assertTrue(ShadowLog.getLogsForTag("Printer").isEmpty());
    }

    @Test
    public void theGenericPrinterAsksForBluetoothThenPrintsAndOpensTheDrawer() throws Exception {
        AppPreferences.setReceiptSalonName1("Hair Place");
        AppPreferences.setReceiptPrinterType(1);
        AppPreferences.setReceiptPrinterTarget("00:11:22:33:44:55");
        ReceiptActivity screen = receiptSettings();
        click(screen, R.id.button_receipt_print);
        // The request code must match the 7 that is passed back to onRequestPermissionsResult
        // below.
        assertEquals(7, shadowOf(screen).getLastRequestedPermission().requestCode);
        // No connection is attempted before the permission result arrives.
        assertTrue(ShadowLog.getLogsForTag("DeviceConnection").isEmpty());

        String[] bluetooth = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        // Robolectric does not answer permission requests by itself, so the permissions are
        // granted in the shadow and the result callback is called by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(bluetooth);
        screen.onRequestPermissionsResult(7, bluetooth, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        click(screen, R.id.button_receipt_print);
        String printed = ReceiptJobsTest.printed("DeviceConnection");
        // The printed text doubles as the failure message, so a mismatch shows the whole receipt.
        assertTrue(printed, printed.startsWith("Hair Place") && printed.contains("Payment                   105.00"));

        click(screen, R.id.button_drawer_open);
        // Only the newest DeviceConnection line is checked, and it begins with the printer address
        // that was set above.
        assertEquals("00:11:22:33:44:55 openDrawer TWO 25 250", ShadowLog.getLogsForTag("DeviceConnection").get(ShadowLog.getLogsForTag("DeviceConnection").size() - 1).msg);
    }
}
