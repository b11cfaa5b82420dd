/*
 * A broadcast receiver that runs a daily booking-reminder job. scheduleAlarm arms a one-time alarm
 * clock at the configured hour and minute. Each firing of onReceive loads the bookings on the day
 * that lies a configured number of days ahead, splits them into email and SMS lists, arms the next
 * day's alarm and starts sending. Emails go out on one thread per booking, and the last thread to
 * finish posts back to the receiving thread to start SMS sending or show the notification. SMS
 * messages go out as one JSON batch after a credit check, and then showNotification reports the
 * result; the instance fields carry one run's lists between these threads and callbacks.
 */
package au.com.alrirex.util;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import au.com.alrirex.activity.marketing.ReminderSendActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.WeeklySchedule;

import app.db.mgr.BookingMgr;
import app.ui2.MessageTemplate;
import app.util.CreditService;
import app.util.LogUtil;
import app.util.FormatUtil;
import app.util.LabelLookup;
import app.util.MailSender;
import app.util.PackageUtil;
import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.SystemTimeUtil;
import app.util.SystemUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import net.alrirex.tapbiz.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// auto reminder mode: 0 off, 1 email only, 2 email and text
public class AutoBookingReminderReceiver extends BroadcastReceiver {

    private static final String TAG = "AutoBookingReminderReceiver";

    /**
     * All bookings on the target day; showNotification reads its size and the first booking's
     * start time, so it must be non-empty whenever a notification is shown.
     */
    List<Booking> bookings;
    List<Booking> emailBookings;
    List<Booking> smsBookings;
    List<Booking> sentEmailBookings;
    List<Booking> sentSmsBookings;
    Context context;
    /**
     * Counts finished email threads, failed ones included, under a lock on this instance; it is
     * compared with emailBookings.size() to detect the last thread.
     */
    int processedEmailCount = 0;

    /**
     * The cancel matches the scheduled alarm because createAlarmIntent rebuilds an equal
     * PendingIntent (same component, action and request code 0).
     */
    public static void cancelAlarm(Context context) {
        PendingIntent pendingIntent = createAlarmIntent(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * smsFailure carries sendSms's insufficient-credit flag; a batch that fails with enough credit
     * arrives here as false with sentSmsBookings emptied.
     */
    private void showNotification(boolean smsFailure) {
        LogUtil.logDebugFormat(TAG, "finalize email %d", sentEmailBookings.size());
        // Show notification
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(context, ReminderSendActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Callers only get here with at least one booking: mode 1 checks bookings.size() > 0 or
        // has a non-empty email subset, and mode 2 returns early when both lists are empty.
        intent.putExtra("date", bookings.get(0).getStartDateTime());
        int flags;
        // From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE replaces
        // FLAG_ONE_SHOT there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT;
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);
        String channelId = AppConstants.NOTIFICATION_CHANNEL_ID;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(),
                channelId);
        builder.setAutoCancel(true);
        // In mode 1 the notification prompts the user to send reminders by hand for all bookings
        // that day, with an extra line only when some emails already went out automatically.
        if (AppPreferences.getAutoReminderMode() == 1) {
            builder.setTicker(context.getString(R.string.time_to_send_reminder));
            builder.setContentTitle(context.getString(R.string.time_to_send_reminder));
            builder.setContentText(String.format(context.getString(R.string.x_bookings_on_y),
                    bookings.size(), FormatUtil.formatDateOnly(bookings.get(0).getStartDateTime())));
            if (sentEmailBookings != null && sentEmailBookings.size() > 0) {
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(String.format(context.getString(R.string.auto_reminder_additional_info), sentEmailBookings.size())));
            }
        } else if (AppPreferences.getAutoReminderMode() == 2) {
            // Starting from the SMS list and adding only email bookings not already present counts
            // a customer reached both ways once; for example, 3 SMS and 2 emails with one overlap
            // give 4, provided Booking equality matches the same booking.
            List<Booking> finalizedSentList = new ArrayList<>();
            finalizedSentList.addAll(sentSmsBookings);
            for (Booking b : sentEmailBookings) {
                if (!finalizedSentList.contains(b)) {
                    finalizedSentList.add(b);
                }
            }
            LogUtil.logDebugFormat(TAG, "merged size : %d", finalizedSentList.size());
            builder.setTicker(context.getString(R.string.auto_reminder_sent));
            builder.setContentTitle(context.getString(R.string.auto_reminder_sent));

            String msg;

            if (!smsFailure) {
                msg = context.getString(R.string.msg_reminder_sent_to_customers, finalizedSentList.size());
            } else {
                msg = context.getString(R.string.msg_failed_to_send_sms_insufficient_credit);
                if (sentEmailBookings.size() > 0) {
                    msg += (" " + context.getString(R.string.msg_only_email_was_sent_to_x_customers));
                }
            }
            builder.setContentText(msg);
        }
        builder.setSmallIcon(R.drawable.logo_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_icon));
        builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels are required from Android 8; creating an existing channel again
        // does not reset the importance the user chose.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }
        // The fixed id 1 makes each run's notification replace the previous one.
        notificationManager.notify(1, builder.build());
    }

    private static PendingIntent createAlarmIntent(Context context) {
        Intent alarmIntent = new Intent(context, AutoBookingReminderReceiver.class);
        alarmIntent.setAction("net.alrirex.intent.action.ALARM");
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    /**
     * Each booking gets its own thread, so sends finish in any order; the Handler is created on
     * the calling thread, so the final callback runs there rather than on a worker thread.
     */
    private void sendEmails() {
        // send emails
        processedEmailCount = 0;
        String senderEmail = AppPreferences.getGmailAccount();
        for (Booking booking : emailBookings) {
            String receiverEmail = booking.getCustomer().getEmail();
            Handler handler = new Handler();
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // send email
                        MailSender sender = new MailSender(context);
                        String message = MessageTemplate.buildBookingMessage(booking, MessageTemplate.MessageType.OthersReminder, context);
                        String cc = AppPreferences.isReminderCcMyself() ? senderEmail : null;
                        // The CC goes to the sender's own Gmail account only when the user asked
                        // to copy themselves.
                        sender.sendMail(AppPreferences.getTemplateReminderSubject(), message, senderEmail, receiverEmail, cc);

                        // update reminded booking and save it
                        booking.setReminderSentDateTime(new Date());
                        booking.setServiceMenuList(null);
                        BookingMgr.updateBooking(booking);
                        // Several worker threads append to the same ArrayList, so the add is
                        // serialized.
                        synchronized (AutoBookingReminderReceiver.this) {
                            sentEmailBookings.add(booking);
                        }
                        LogUtil.logDebugFormat(TAG, "email sent to %s", receiverEmail);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Counting in finally keeps the completion check working when a send
                        // throws; with 3 bookings of which one fails, the count still reaches 3.
                        int processed;
                        synchronized (AutoBookingReminderReceiver.this) {
                            processed = ++processedEmailCount;
                        }
                        LogUtil.logDebugFormat(TAG, "processed email count %d", processed);
                        // Increments are serialized, so exactly one thread sees the count equal
                        // the list size and triggers the next step.
                        if (processed == emailBookings.size()) {
                            LogUtil.logDebug(TAG, "all email processed");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.logDebugFormat(TAG, "sms sending list size : %d", smsBookings.size());
                                    // smsBookings can only be non-empty in mode 2, so in mode 1
                                    // this always leads to the email-only notification.
                                    if (smsBookings.size() > 0) {
                                        sendSms();
                                    } else {
                                        showEmailOnlyNotification();
                                    }
                                }
                            });
                        }
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Builds the whole batch on the calling thread and adds each booking to sentSmsBookings before
     * knowing the outcome; the list is cleared below if the batch does not go out.
     */
    private void sendSms() {
        JSONArray msgToSend = new JSONArray();
        for (Booking booking : smsBookings) {
            String toPhone = FormatUtil.stripPhoneNumber(booking.getCustomer().getPhoneNumber());
            // A number without a leading plus gets the configured country code prefixed, for
            // example a local number becomes the code followed by the digits.
            if (!toPhone.startsWith("+")) {
                toPhone = SystemUtil.getCountryCode(AppPreferences.getSmsCountryCode()) + toPhone;
            }
            String msg = MessageTemplate.buildBookingMessage(booking, MessageTemplate.MessageType.SmsReminder, context);
            try {
                JSONObject msgObj = new JSONObject();
                msgObj.put("phone", toPhone);
                msgObj.put("message", msg);
                msgToSend.put(msgObj);
                sentSmsBookings.add(booking);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {
            public void run() {
                int balance = CreditService.getBalance();
                LogUtil.logDebugFormat(TAG, "balance %d length %d", balance, msgToSend.length());
                boolean insufficientCredit = false;
                // The balance is compared with the message count; with balance 4 and 5 messages
                // nothing is sent, and the short-circuit below skips CreditService.sendSms
                // entirely.
                if (balance < msgToSend.length()) {
                    insufficientCredit = true;
                }
                if (insufficientCredit || !CreditService.sendSms(msgToSend)) {
                    // failed to send messages.
                    sentSmsBookings.clear();
                } else {
                    // message set to send to message broker. updating
                    for (Booking b : sentSmsBookings) {
                        b.setReminderSentDateTime(new Date());
                        b.setServiceMenuList(null);
                        BookingMgr.updateBooking(b);
                    }
                }
                // Inner classes need an effectively final copy of the flag.
                boolean insufficientCreditFinal = insufficientCredit;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNotification(insufficientCreditFinal);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Returns without scheduling or cancelling when reminders are off or when
     * PackageUtil.isTapPosOrTrial() is true.
     */
    public static void scheduleAlarm(Context context) {
        if (AppPreferences.getAutoReminderMode() == 0) {
            return; // setting is off
        }

        if (PackageUtil.isTapPosOrTrial()) {
            return;
        }

        // Cancelling first means repeated calls leave a single pending alarm.
        cancelAlarm(context); // cancel existing one


        PendingIntent pendingIntent = createAlarmIntent(context);

        // set next task
        long targetTime;
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, AppPreferences.getAutoReminderSendTime());
        calendar.set(Calendar.MINUTE, AppPreferences.getAutoReminderSendMinutes());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        targetTime = calendar.getTimeInMillis();
        long now = System.currentTimeMillis();
        LogUtil.logDebugFormat(TAG, "target %d now %d", targetTime, now);
        // With send time 9:30, a call at 10:00 moves the alarm to tomorrow 9:30, while a call at
        // 8:00 keeps today 9:30; an exactly equal time stays today.
        if (targetTime < now) {
            LogUtil.logDebug(TAG, "will execute tomorrow");
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            targetTime = calendar.getTimeInMillis();
        }
        LogUtil.logDebugFormat(TAG, "next auto reminder time : %s", FormatUtil.formatDateAndTime(new Date(targetTime)));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // setAlarmClock fires at the exact time even in idle mode, and the same broadcast
        // PendingIntent doubles as the alarm's show intent.
        AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(targetTime, pendingIntent);
        alarmManager.setAlarmClock(info, pendingIntent);
    }

    /**
     * Runs on each alarm firing; the lists are rebuilt on every run, so nothing carries over
     * between runs.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // check setting
        this.context = context;
        LogUtil.logDebug(TAG, "intent received");
        // Labels are loaded before any message template is built, since the receiver can start
        // without the app running.
        if (!LabelLookup.isLoaded()) {
            LabelLookup.initLabels(context);
        }
        if (AppPreferences.getAutoReminderMode() == 0) {
            return;
        }

        // find bookings on the target day that were not reminded today
        Calendar targetDay = Calendar.getInstance();
        // An offset of 1, for example, targets tomorrow's bookings.
        int offset = AppPreferences.getAutoReminderTargetBookingOffset();
        targetDay.add(Calendar.DAY_OF_MONTH, offset);
        LogUtil.logDebugFormat(TAG, "reminder target date : %s", FormatUtil.formatDateOnly(targetDay.getTime()));
        emailBookings = new ArrayList<>();
        sentEmailBookings = new ArrayList<>();
        smsBookings = new ArrayList<>();
        sentSmsBookings = new ArrayList<>();
        bookings = BookingMgr.findByStylistAndDate(targetDay.getTime(), new WeeklySchedule());
        for (Booking b : bookings) {
            LogUtil.logDebugFormat(TAG, "%s %s %s %s", b.getCustomer(),
                    FormatUtil.formatDateAndTime(b.getStartDateTime()),
                    b.getCustomer().getEmail(), b.getCustomer().getPhoneNumber());
            String customerEmail = b.getCustomer().getEmail();
            // Email is chosen in both modes whenever a Gmail account is set and the customer has
            // an address, unless a reminder was already sent today.
            if (AppPreferences.getGmailAccount() != null && !FormatUtil.isEmpty(customerEmail)) {
                if (!SystemTimeUtil.isSameDay(new Date(), b.getReminderSentDateTime())) {
                    this.emailBookings.add(b);
                }
            }
            // SMS needs mode 2, a Firebase account, a phone number that is still non-empty after
            // stripping, and no reminder sent today.
            if (AppPreferences.getAutoReminderMode() == 2 && !FormatUtil.isEmpty(AppPreferences.getFirebaseAccount())
                    && !FormatUtil.isEmpty(FormatUtil.stripPhoneNumber(b.getCustomer().getPhoneNumber()))
                    && !SystemTimeUtil.isSameDay(new Date(), b.getReminderSentDateTime())) {
                smsBookings.add(b);
            }
        }
        LogUtil.logDebugFormat(TAG, "emailList:%d smsList:%d", emailBookings.size(), smsBookings.size());

        // set next alarm
        scheduleAlarm(context);

        // send email
        if (AppPreferences.getAutoReminderMode() == 1) {
            // When every email was already sent today but bookings exist, the notification is
            // still shown so the user is prompted.
            if (emailBookings.size() != 0) {
                sendEmails();
            } else {
                if (bookings.size() > 0) {
                    showEmailOnlyNotification();
                }
            }
        } else if (AppPreferences.getAutoReminderMode() == 2) {
            // In mode 2 an empty run shows no notification at all.
            if (emailBookings.size() == 0 && smsBookings.size() == 0) {
                return; // nothing to proceed
            }
            // Emails go first and sendEmails chains into sendSms when they finish; with no emails
            // the SMS batch starts directly.
            if (emailBookings.size() > 0) {
                sendEmails();
            } else {
                sendSms();
            }
        }
    }

    /**
     * Passes false because this path has no SMS attempt whose credit could fail.
     */
    private void showEmailOnlyNotification() {
        showNotification(false);
    }

}
