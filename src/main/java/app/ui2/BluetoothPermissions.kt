/*
 * Extension functions that tie the DeviceConnection setup for PrinterActivity to the Bluetooth
 * scan and connect permissions. requestBluetoothPermissions either asks for those permissions with
 * request code 7 or connects at once, and onBluetoothPermissionResult handles the answer. Both
 * paths end in connectDevice, so the device connection can be set after the call that started the
 * request has already returned.
 */
package app.ui2

import android.Manifest
import permissions.dispatcher.PermissionUtils
import androidx.core.app.ActivityCompat

// Bluetooth permission arrays
private val bluetoothPermissions = arrayOf(
    Manifest.permission.BLUETOOTH_SCAN,
    Manifest.permission.BLUETOOTH_CONNECT
)

private val legacyBluetoothPermissions = arrayOf(
    Manifest.permission.BLUETOOTH_SCAN,
    Manifest.permission.BLUETOOTH_CONNECT
)

/**
 * Extension function to request Bluetooth permissions and connect device.
 * Use this in any Activity that extends PrinterActivity.
 */
fun PrinterActivity.requestBluetoothPermissions() {
    if (!PermissionUtils.hasSelfPermissions(this, *bluetoothPermissions)) {
        // request code 7 is answered in onBluetoothPermissionResult
        ActivityCompat.requestPermissions(this, bluetoothPermissions, 7)
    } else {
        connectDevice()
    }
}

/**
 * Extension function to handle permission results for Bluetooth.
 * Call this from onRequestPermissionsResult in PrinterActivity.
 */
fun PrinterActivity.onBluetoothPermissionResult(requestCode: Int, grantResults: IntArray) {
    // Results for other request codes are ignored, so the activity's other permission requests
    // pass through unchanged.
    when (requestCode) {
        7 -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                connectDevice()
            }
        }

        8 -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                showPermissionDenied()
            }
        }
    }
}
