/*
 * Guards ExpenseEditActivity's camera and gallery actions with runtime permissions. Each request
 * method acts at once when the permission is already held; otherwise it asks with request code 2
 * for the camera or 3 for storage. The activity must pass its permission result to
 * handlePermissionResult, which then runs the matching action or warning.
 */
package au.com.alrirex.activity.account;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class ReceiptPhotoHelper {

	private static final String[] cameraPermissions = { Manifest.permission.CAMERA };
	private static final String[] storagePermissions = { Manifest.permission.READ_EXTERNAL_STORAGE };

	static void requestCameraPermission(ExpenseEditActivity activity) {
		if (PermissionUtils.hasSelfPermissions(activity, cameraPermissions)) {
			activity.captureImage();
		} else {
			// Code 2 must match the camera case in handlePermissionResult.
			ActivityCompat.requestPermissions(activity, cameraPermissions, 2);
		}
	}

	static void requestStoragePermission(ExpenseEditActivity activity) {
		if (PermissionUtils.hasSelfPermissions(activity, storagePermissions)) {
			activity.openGallery();
		} else {
			// Code 3 must match the storage case in handlePermissionResult.
			ActivityCompat.requestPermissions(activity, storagePermissions, 3);
		}
	}

	/**
	 * Codes other than 2 and 3 are ignored, so any other permission requests in the activity must
	 * use different codes.
	 */
	static void handlePermissionResult(ExpenseEditActivity activity, int requestCode, int[] grantResults) {
		switch (requestCode) {
		case 2:
			if (PermissionUtils.verifyPermissions(grantResults)) {
				activity.captureImage();
			} else {
				activity.warnCameraPermission();
			}
			break;
		case 3:
			if (PermissionUtils.verifyPermissions(grantResults)) {
				activity.openGallery();
			} else {
				activity.warnStoragePermission();
			}
			break;
		default:
			break;
		}
	}
}
