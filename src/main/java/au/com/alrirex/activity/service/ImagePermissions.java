/*
 * Gates the fragment's camera and gallery actions behind runtime permissions. Each request method
 * runs the fragment's action at once when the permission is already held, and otherwise asks for
 * it with request code 14 for storage or 15 for camera. The fragment hands the system's answer
 * back to handlePermissionResult, which runs the same action when every requested permission was
 * granted.
 */
package au.com.alrirex.activity.service;

import android.Manifest;

import androidx.fragment.app.FragmentActivity;

import permissions.dispatcher.PermissionUtils;

final class ImagePermissions {

    private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final String[] CAMERA_PERMISSIONS  = {Manifest.permission.CAMERA};

    /**
     * A denied storage request does nothing, while a denied camera request shows a message. Codes
     * other than 14 and 15 match no case and are ignored.
     */
    static void handlePermissionResult(ServiceRecordImageFragment fragment, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 14: // storage access
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.pickPhotoAfterPermission();
                }
                break;
            case 15: // camera
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.launchCamera();
                } else {
                    fragment.showPermissionDenied();
                }
                break;
        }
    }

    static void requestStoragePermission(ServiceRecordImageFragment fragment) {
        FragmentActivity activity = fragment.requireActivity();
        if (PermissionUtils.hasSelfPermissions(activity, STORAGE_PERMISSIONS)) {
            fragment.pickPhotoAfterPermission();
        } else {
            fragment.requestPermissions(STORAGE_PERMISSIONS, 14);
        }
    }

    static void requestCameraPermission(ServiceRecordImageFragment fragment) {
        FragmentActivity activity = fragment.requireActivity();
        if (PermissionUtils.hasSelfPermissions(activity, CAMERA_PERMISSIONS)) {
            fragment.launchCamera();
        } else {
            fragment.requestPermissions(CAMERA_PERMISSIONS, 15);
        }
    }
}
