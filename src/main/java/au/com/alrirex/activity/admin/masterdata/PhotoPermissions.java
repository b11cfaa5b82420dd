/*
 * Guards the photo actions of GoodsMasterEditFragment behind runtime permissions. Each request
 * method runs the fragment's action at once if the permission is already held; otherwise it asks
 * for it with a fixed request code. onPermissionResult then maps grant or denial for that code
 * back to the fragment.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.Manifest;

import androidx.fragment.app.FragmentActivity;

import permissions.dispatcher.PermissionUtils;

final class PhotoPermissions {
    private static final String[] STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private static final String[] CAMERA_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA
    };

    // request codes: 4 = camera, 5 = storage
    static void onPermissionResult(GoodsMasterEditFragment fragment, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 5:
                // verifyPermissions checks that each requested permission in the result was
                // granted.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.onStoragePermissionGranted();
                } else {
                    fragment.showStoragePermissionDenied();
                }
                break;
            case 4:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.launchCamera();
                } else {
                    fragment.showCameraPermissionDenied();
                }
                break;
            // Any other request code is ignored.
            default:
                // no-op
        }
    }

    static void requestCameraPermission(GoodsMasterEditFragment fragment) {
        final FragmentActivity activity = fragment.requireActivity();

        if (PermissionUtils.hasSelfPermissions(activity, CAMERA_PERMISSIONS)) {
            fragment.launchCamera();
        } else {
            // Code 4 must match the camera case in onPermissionResult, or a grant would be
            // ignored.
            fragment.requestPermissions(CAMERA_PERMISSIONS, 4);
        }
    }

    static void requestStoragePermission(GoodsMasterEditFragment fragment) {
        final FragmentActivity activity = fragment.requireActivity();

        if (PermissionUtils.hasSelfPermissions(activity, STORAGE_PERMISSIONS)) {
            fragment.onStoragePermissionGranted();
        } else {
            // Code 5 must match the storage case in onPermissionResult.
            fragment.requestPermissions(STORAGE_PERMISSIONS, 5);
        }
    }
}
