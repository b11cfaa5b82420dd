/*
 * Checks calendar read and write permissions for the schedule screen. When both are already held
 * it reloads the schedule at once; otherwise it asks the user with request code 12, and the
 * outcome is handed to handlePermissionResult.
 */
package au.com.alrirex.activity.schedule;

import android.Manifest;

import androidx.core.app.ActivityCompat;

/**
 * Google Calendar 権限要求と許可結果の後続処理。
 */
final class CalendarPermissions {

    private static final String[] CALENDAR_PERMISSIONS = new String[]{
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
    };

    static void requestCalendarPermission(ScheduleActivity activity) {
        // 権限が既に許可されているか確認
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, CALENDAR_PERMISSIONS)) {
            activity.reloadSchedule();
        } else {
            ActivityCompat.requestPermissions(activity, CALENDAR_PERMISSIONS, 12);
        }
    }

    static void handlePermissionResult(ScheduleActivity activity, int reqCd, int[] grantedPermissions) {
        // Results for other request codes are ignored. Refusing any one of the permissions unticks
        // the Google Calendar option instead of reloading.
        if (reqCd != 12) {
            return;
        }
        // 全ての権限が許可されたか確認
        if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantedPermissions)) {
            activity.reloadSchedule();
        } else {
            activity.uncheckGoogleCalendar();
        }
    }
}
