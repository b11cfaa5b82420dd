/*
 * Robolectric tests for the receipt printer settings, with printers reported through
 * Discovery.addDevice and permissions granted on the shadow application. They check four things: a
 * printer reported twice gives one row; tapping the saved printer again clears the stored target;
 * picking the generic type clears the target, stores type 1, hides the model section and lists
 * paired devices by address; and discovery results appear only after the permission result
 * arrives.
 */
package app.booking;

import static au.com.alrirex.Flow.click;
import static au.com.alrirex.Flow.idle;
import static au.com.alrirex.activity.admin.ReceiptJobsTest.receiptSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

import app.util.AppPreferences;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.admin.ReceiptActivity;
import net.alrirex.tapbiz.R;

/** The rules the printer setting rests on: one row per printer, one saved target, the printer type and the permission gate. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiptSettingFragmentTest {

    /**
     * A single printer target shared by the tests in this class and visible to the rest of the
     * package.
     */
    static final String PRINTER = "BT:00:01:90:AA:BB:CC";

    /**
     * Grants runtime permissions on the shadow application, so later permission checks in the app
     * see them as held.
     */
    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    static ListView printers(ReceiptActivity screen) {
        return screen.findViewById(R.id.printer_table);
    }

    @Test
    public void aPrinterReportedTwiceIsOneRowAndTappingTheSavedOneAgainClearsIt() throws Exception {
        // All four permissions are granted before the screen opens, so the list can fill without
        // the permission step that the last test exercises.
        grant(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        ReceiptActivity screen = receiptSettings();
        Discovery.addDevice(new DeviceInfo(1, "TM-m30", PRINTER));
        // The same target is reported twice and must still collapse into a single row.
        Discovery.addDevice(new DeviceInfo(1, "TM-m30", PRINTER));
        idle();
        assertEquals(1, printers(screen).getAdapter().getCount());

        shadowOf(printers(screen)).performItemClick(0);
        assertEquals(PRINTER, AppPreferences.getReceiptPrinterTarget());
        // A second tap on the row that is already saved clears the target to null instead of
        // keeping it.
        shadowOf(printers(screen)).performItemClick(0);
        assertNull(AppPreferences.getReceiptPrinterTarget());
    }

    @Test
    public void genericTypeDropsTheEpsonTargetAndListsBondedDevicesByAddress() throws Exception {
        grant(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice paired = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(paired).setName("Pocket printer");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(paired));
        // A target saved beforehand lets the test see that choosing the generic type drops it.
        AppPreferences.setReceiptPrinterTarget(PRINTER);
        ReceiptActivity screen = receiptSettings();

        click(screen, R.id.radio_generic);
        assertNull(AppPreferences.getReceiptPrinterTarget());
        // The generic choice is expected to store printer type 1.
        assertEquals(1, AppPreferences.getReceiptPrinterType());
        assertEquals(View.GONE, screen.findViewById(R.id.model_layout).getVisibility());
        View row = printers(screen).getAdapter().getView(0, null, printers(screen));
        // The row's second text line shows the bonded device's address, not its name.
        assertEquals("00:11:22:33:44:55", ((TextView) row.findViewById(com.fenvevo.identity.R.id.text2)).getText().toString());
    }

    @Test
    public void discoveryWaitsForThePermissions() throws Exception {
        // Discovery is stopped and a device is queued before the screen opens with no permission
        // granted. An empty list therefore shows the screen has not picked the device up yet.
        Discovery.stop();
        Discovery.addDevice(new DeviceInfo(1, "TM-m30", PRINTER));
        ReceiptActivity screen = receiptSettings();
        assertEquals(0, printers(screen).getAdapter().getCount());

        grant(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ReceiptSettingFragment) {
                // The fragment's permission callback is called by hand with request code 10 and
                // four grants, as the system would after the user accepts. The names array holds
                // four nulls.
                fragment.onRequestPermissionsResult(10, new String[4], new int[] {PackageManager.PERMISSION_GRANTED,
                        PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            }
        }
        idle();
        assertEquals(1, printers(screen).getAdapter().getCount());
    }
}
