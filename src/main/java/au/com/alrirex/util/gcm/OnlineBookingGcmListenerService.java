/*
 * Handles incoming push data for online booking. A payload with a "message" value becomes a PIN
 * notification. A payload with a stylist id becomes a Booking2, which is saved through
 * OnlineBookingMgr and announced with a booking notification. The static pendingCount is shared
 * across calls: showBookingNotification raises it before buildMessageText reads it, and
 * NotificationDeleteReceiver sets it back to zero when the booking notification is dismissed. A
 * token refresh re-registers the device only when an online booking account name is stored.
 */
package au.com.alrirex.util.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import au.com.alrirex.activity.admin.OnlineBookingActivity;
import au.com.alrirex.db.entity.WeeklySchedule;
import au.com.alrirex.db.entity.Booking2;

import app.db.mgr.StylistDao;
import app.db.mgr.OnlineBookingMgr;

import app.util.AppConstants;
import app.util.EntityCache;
import app.util.FormatUtil;
import app.util.LogUtil;
import app.util.OnlineBookingUtil;
import app.util.AppPreferences;
import app.util.SystemUtil;
import app.util.DateFormatter;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import net.alrirex.tapbiz.R;

/**
 * Receives push messages for online booking.
 * If the data has a "message" entry, it is shown as a PIN notification, otherwise the data is stored as an online booking.
 */
public class OnlineBookingGcmListenerService extends FirebaseMessagingService {
    /**
     * Shared by every parse; the expected text is the date and time joined by one space:
     * four-digit year, two-digit month and day, then 24-hour hour and minute.
     */
    private static final DateFormatter dateFormat = new DateFormatter("yyyy-MM-dd HH:mm", Locale.US);
    /**
     * Counts booking notifications posted since the last dismissal; it is static, so it lives for
     * the process and NotificationDeleteReceiver can reset it.
     */
    private static int pendingCount = 0;

    /**
     * With pendingCount above 1 only the count summary is returned; otherwise the text is the
     * name, a space and the formatted booking date and time, plus the stylist label when
     * applicable.
     */
    private String buildMessageText(Booking2 booking) {
        StringBuffer sb = new StringBuffer();

        if(pendingCount > 1) {
            // When more than 1 bookings are pending, summary instead of details.
            sb.append(getString(R.string.msg_received_x_online_booking, pendingCount));
            return sb.toString();
        }
        sb.append(booking.getName());
        sb.append(" ");
        sb.append(FormatUtil.formatDateAndTime(booking.getBookingDateTime()));

        // The stylist part is added only when EntityCache holds more than one stylist; walk-ins
        // get the non_named string instead of a lookup.
        if(EntityCache.getStylists().size() > 1) {
            sb.append(" ");
            if(booking.isWalkIn()) {
                sb.append(getString(R.string.non_named));
            } else {
                WeeklySchedule s = StylistDao.findById(booking.getStylistId());
                // With no matching stylist nothing is appended, so the text ends with the space
                // added above.
                if (s != null) {
                    sb.append(s.getName());
                }
            }
        }
        return sb.toString();
    }

    /**
     * Returns null for null input or for text the formatter rejects; a failure is logged together
     * with the default locale's language, country and variant.
     */
    static Date parseDate(String str) {
        if(str == null){
            return null;
        }

        Date date = null;
        try{
            date = dateFormat.parse(str);
        } catch(ParseException pe){
            LogUtil.logInfo("OnlineBkGcmListenerSvc", "Parse fail " + pe.getMessage());
            LogUtil.logException(pe);
            LogUtil.logDebugOrReport("OnlineBkGcmListenerSvc", pe.getMessage() + " lang:" + Locale.getDefault().getLanguage() + " country:" + Locale.getDefault().getCountry() + " variant:" + Locale.getDefault().getVariant());
        }
        return date;
    }

    /**
     * pendingCount is raised before the text is built, so the first booking after a dismissal
     * shows details (count 1) and a second one shows the summary (count 2).
     */
    private void showBookingNotification(Booking2 booking) {
        ++pendingCount;
        // Set action when notification is swiped
        Intent onDismissIntent = new Intent("net.alrirex.NOTIFICATION_DELETED");
        // From API 31 (S) a PendingIntent must declare mutability, so FLAG_IMMUTABLE is used
        // there; older versions pass no flags.
        PendingIntent deletePendingIntent
                = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.getBroadcast(getApplicationContext(),
                        0,
                        onDismissIntent,
                        PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.getBroadcast(getApplicationContext(),
                        0,
                        onDismissIntent,
                        0);

        Intent intent = new Intent(this, OnlineBookingActivity.class);
        intent.putExtra("fromNotification", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);


        String channelId = AppConstants.NOTIFICATION_CHANNEL_ID;
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder noti = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.paper_plane)
                .setColor(getResources().getColor(R.color.cyan_400))
                .setContentTitle(String.format("%s [%s]", getString(R.string.online_booking), getString(R.string.app_name)))
                .setContentText(buildMessageText(booking))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(deletePendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26 (O); creating a channel again with an existing id does
        // not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);

            // Configure the settings of Notification Channel as you want
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The fixed id makes each booking notification replace the previous one, so only one is
        // shown and its text carries the count.
        notificationManager.notify(888, noti.build());
    }

    /**
     * Sets no content or delete intent, so dismissing a PIN notification leaves pendingCount
     * unchanged.
     */
    private void showPinNotification(String message) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        final String channelId = AppConstants.NOTIFICATION_CHANNEL_ID;
        NotificationCompat.Builder noti = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.paper_plane)
                .setColor(getResources().getColor(R.color.cyan_400))
                .setContentTitle(getString(R.string.pin))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);

            // Configure the settings of Notification Channel as you want
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Uses a different id from the booking notification, so the two never replace each other;
        // each new PIN replaces the last PIN.
        notificationManager.notify(0, noti.build());
    }

    /**
     * A message without "message" or "stylist_id" is dropped after logging.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        String messageBody = data.get("message");
        LogUtil.logDebug("OnlineBkGcmListenerSvc", "Message received: " + (messageBody != null));

        if(messageBody != null){
            showPinNotification(messageBody);
        }else{
            String stylistIdStr = data.get("stylist_id");
            if(stylistIdStr == null){
                return;
            }
            String name = data.get("name");
            String tel = data.get("tel");
            String email = data.get("email");
            String serviceMenuIds = data.get("service_menu_ids");
            String memo = data.get("memo");

            String dateStr = data.get("date");
            String timeStr = data.get("time");
            LogUtil.logDebugFormat("OnlineBkGcmListenerSvc", "date : %s  time : %s : data : %s", dateStr, timeStr, data.toString());

            //format input string
            if(serviceMenuIds != null){
                // Turns a JSON-style list into plain comma-separated ids, e.g. ["3","7"] becomes
                // 3,7.
                serviceMenuIds = serviceMenuIds.replace("\"","").replace("[","").replace("]","");
            }
            // Throws NumberFormatException if stylist_id is not an integer string, so nothing is
            // saved or shown for that message.
            Integer stylistId = new Integer(stylistIdStr);
            // If date or time is missing, the joined text contains "null", parsing fails and
            // datetime is null.
            Date datetime = parseDate(dateStr+" "+timeStr);
            LogUtil.logDebugFormat("OnlineBkGcmListenerSvc", "datetime : %s",  FormatUtil.formatDateAndTime(datetime));

            // datetime reaches the booking only through applyServiceMenus; no other setter here
            // receives it. The booking is inserted before the notification is posted, so it stays
            // stored even if posting fails.
            Booking2 ob = new Booking2();
            ob.setName(name);
            ob.setStylistId(stylistId);
            ob.setEmail(email);
            ob.setPhone(tel);
            ob.setMemo(memo);
            ob.setRequestDateTime(parseDate(data.get("request_datetime")));
            LogUtil.logDebugFormat("OnlineBkGcmListenerSvc", "request datetime : %s", data.get("request_datetime"));

            // apply service menu settings.
            ob.applyServiceMenus(serviceMenuIds, datetime);

            // save to DB.
            OnlineBookingMgr.insert(ob);

            // show notification
            showBookingNotification(ob);
        }
    }

    /**
     * Without a stored account name only a log entry is written; otherwise the new token, the
     * account name and the Android id are sent with the literal "existing".
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        LogUtil.logDebug("OnlineBkGcmListenerSvc", "token refresh");

        String email = AppPreferences.getOnlineBookingAccountName();
        if(FormatUtil.isEmpty(email)){
            LogUtil.logDebug("OnlineBkGcmListenerSvc", "online booking account not exists");
        }else{
            OnlineBookingUtil.connectDeviceWithPin(token, email, SystemUtil.getAndroidId(this), "existing");
        }
    }

    public static void resetPendingCount() {
        pendingCount = 0;
    }

}
