package au.com.alrirex.activity.catalog;

import androidx.fragment.app.FragmentActivity;

import permissions.dispatcher.PermissionUtils;

/**
 * Wraps the storage read permission for the photo fragment under request code 0. If the permission
 * is already held, requestPhotoPermission goes straight to the picker; otherwise it asks. The
 * fragment's permission callback then passes the result to onPermissionResult, which opens the
 * picker only when every permission was granted.
 */
final class CatalogPhotoPermissions {

    private static final String[] PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE"};

    static void onPermissionResult(CatalogPhotoImageFragment fragment, int requestCode, int[] grantResults) {
        if (requestCode != 0) {
            return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
            fragment.onPickRequested();
        } else {
            fragment.showPermissionDenied();
        }
    }

    static void requestPhotoPermission(CatalogPhotoImageFragment fragment) {
        FragmentActivity activity = fragment.requireActivity();
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSIONS)) {
            fragment.onPickRequested();
            return;
        }
        fragment.requestPermissions(PERMISSIONS, 0);
    }
}
