package au.com.alrirex.activity.admin;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 Handles contacts permission in a backwards compatible manner.
 */
final class ContactsPermissions {

    // Identifies the permissions request
    private static final int REQUEST_CONTACTS_PERMISSIONS = 1;

    // Contacts permissions required to access the contact list
    private static final String[] CONTACTS_PERMISSIONS = { Manifest.permission.READ_CONTACTS };

    /**
     Imports contacts if the {@link Manifest.permission#READ_CONTACTS} permission is granted.
     Otherwise, the permission is requested directly.
     */
    static void requestContactsPermission(final DataImportActivity activity) {
        // If the permission is already held, contacts are imported straight away; otherwise only a
        // request is made, and the import waits for onContactsPermissionResult.
        if (PermissionUtils.hasSelfPermissions(activity, CONTACTS_PERMISSIONS)) {
            // must have CONTACTS permissions
            activity.importContacts();
        } else {
            // Contacts permissions have not been granted yet. Request them directly.
            ActivityCompat.requestPermissions(activity,
                    CONTACTS_PERMISSIONS, REQUEST_CONTACTS_PERMISSIONS);
        }

    }

    /**
     Called when a permission request has been completed.
     @param requestCode int: The request code passed in
     requestPermissions(android.app.Activity, String[], int)
     @param grantResults int: The grant results for the permission, either
     PackageManager.PERMISSION_GRANTED
     or PackageManager.PERMISSION_DENIED.
     */
    static void onContactsPermissionResult(DataImportActivity activity, int requestCode,
            int[] grantResults) {

        // Results for other request codes are ignored, so the activity can pass every permission
        // result through here.
        if (requestCode != REQUEST_CONTACTS_PERMISSIONS) {
            return;
        }

        // Contacts are imported only when every requested permission was granted.
        if (PermissionUtils.verifyPermissions(grantResults)) {
            // Contact permissions have been granted, import contacts.
            activity.importContacts();
        } else {
            // Contact permissions were NOT granted.
            activity.showPermissionDenied();
        }
    }
}
