/*
 * Gates the two printer-listing routes of ReceiptSettingFragment behind runtime permissions. Each
 * request method either calls the fragment's listing method directly when the permissions are
 * held, or asks for them with a request code. handlePermissionResult later matches that code to
 * finish the same work, with code 9 used for paired Bluetooth devices and code 10 for network
 * discovery.
 */
package app.booking;

import android.Manifest;

import androidx.fragment.app.FragmentActivity;

import permissions.dispatcher.PermissionUtils;

final class ReceiptPrinterPermissions {
  private static final String[] bluetoothPermissions = new String[] {
      Manifest.permission.BLUETOOTH_SCAN,
      Manifest.permission.BLUETOOTH_CONNECT
  };

  private static final String[] discoveryPermissions = new String[] {
      Manifest.permission.BLUETOOTH_SCAN,
      Manifest.permission.BLUETOOTH_CONNECT,
      Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.ACCESS_FINE_LOCATION
  };

  private static final String[] legacyDiscoveryPermissions = new String[] {
      Manifest.permission.BLUETOOTH_SCAN,
      Manifest.permission.BLUETOOTH_CONNECT,
      Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.ACCESS_FINE_LOCATION
  };

  /**
   * Code 9 must match its case in handlePermissionResult.
   */
  static void requestBondedDevices(ReceiptSettingFragment fragment) {
    FragmentActivity activity = fragment.requireActivity();
    if (PermissionUtils.hasSelfPermissions(activity, bluetoothPermissions)) {
      fragment.loadBondedDevices();
    } else {
      fragment.requestPermissions(bluetoothPermissions, 9);
    }
  }

  static void requestNetworkDiscovery(ReceiptSettingFragment fragment) {
    FragmentActivity activity = fragment.requireActivity();
    if (PermissionUtils.hasSelfPermissions(activity, discoveryPermissions)) {
      fragment.startDiscovery();
    } else {
      fragment.requestPermissions(discoveryPermissions, 10);
    }
  }

  /**
   * Called from the fragment's onRequestPermissionsResult. When PermissionUtils.verifyPermissions rejects
   * the results nothing happens, so the list stays empty.
   */
  static void handlePermissionResult(ReceiptSettingFragment fragment, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case 9:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          fragment.loadBondedDevices();
        }
        break;
      case 10:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          fragment.startDiscovery();
        }
        break;
      case 11:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          fragment.showPermissionDenied();
        }
        break;
    }
  }
}
