/*
 * Registers the app's single notification channel under AppConstants.NOTIFICATION_CHANNEL_ID,
 * titled with the app name, at default importance, with a green light and vibration chosen by the
 * caller.
 */
package notification;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import app.util.AppConstants;

import net.alrirex.tapbiz.R;

public class NotificationHelper {

    /**
     * Creates the app's notification channel (Android O and later), the one the backup and online
     * booking notifications post to.
     */
    public static void initialize(Application application, boolean vibrate) {
        // Notification channels exist only from API 26, so on older releases this method registers
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(AppConstants.NOTIFICATION_CHANNEL_ID,
                    application.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(vibrate);
            ((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }
}
