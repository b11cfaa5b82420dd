package au.com.alrirex.activity.admin;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * Requests read and write calendar access for SchedulePreferenceActivity and routes the outcome
 * back to it.
 */
final class CalendarPermissions {

    // Identifies the permissions request
    private static final int REQUEST_CALENDAR_PERMISSIONS = 13;

    // Calendar permissions required
    private static final String[] CALENDAR_PERMISSIONS = {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
    };

    /**
     Verifies the calendar sync if the calendar permissions are granted.
     Otherwise, the permissions are requested directly.
     */
    static void requestCalendarPermission(final SchedulePreferenceActivity activity) {
        // Both calendar permissions must be held before the sync is checked.
        if (PermissionUtils.hasSelfPermissions(activity, CALENDAR_PERMISSIONS)) {
            // must have CALENDAR permissions
            activity.verifyCalendarSync();
        } else {
            ActivityCompat.requestPermissions(activity, CALENDAR_PERMISSIONS,
                    REQUEST_CALENDAR_PERMISSIONS);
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
    static void onCalendarPermissionResult(SchedulePreferenceActivity activity, int requestCode,
            int[] grantResults) {
        // Results for other request codes are ignored, so the activity can pass every permission
        // result through here.
        if (requestCode != REQUEST_CALENDAR_PERMISSIONS) {
            return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
            // Calendar permissions have been granted.
            activity.verifyCalendarSync();
        } else {
            //Permission Not Granted

            //if denied permission, check can show asking again?
            if(!PermissionUtils.shouldShowRequestPermissionRationale(activity, CALENDAR_PERMISSIONS)) {
                // After a denial, no rationale to show means the user chose not to be asked again,
                // so a plain re-request would go unanswered.
                activity.onNeverAskAgain();
            } else {
                activity.showPermissionDenied();
            }
        }
    }
}
