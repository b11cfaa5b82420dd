/*
 * Date and time helpers, plus a once-a-day check of the device clock against a network time
 * server. shouldCheckSystemTime gates the check: it is skipped for subscribed users, when no
 * network is available, or when the stored date of the last passing check falls on today's date.
 * checkSystemTime runs SystemTimeCheckTask, and because that is an inner class it needs a
 * SystemTimeUtil instance. doInBackground computes the server time and stores today's date only
 * when the device clock is within fourteen days of it. When it is not, onPostExecute on the UI
 * thread shows a dialog that cannot be cancelled.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;

import app.ui.AlertDialogBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import net.alrirex.tapbiz.R;

public class SystemTimeUtil {

	/**
	 * Reads the package's first install time in epoch milliseconds; any exception while looking up
	 * the package info returns 0 instead of propagating.
	 */
	public static long getAppFirstInstallTime(Context context) {
		try {
			long appFirstInstall = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
			LogUtil.logDebug("SystemTimeUtil", "appFirstInstall : " + FormatUtil.formatDateAndTime(new Date(appFirstInstall)));
			return appFirstInstall;
		}
		catch(Exception e) {
			return 0L;
		}
	}


	// return 0 - 23.xx, 2.5 (two and half hr) -> 2 + (30/60)
	public static float getHourOfDay(Date inputDate) {
		// Converts the local hour and minute into fractional hours and drops seconds, so 14:45
		// gives 14 + 45/60 = 14.75; the float cast keeps the minute division from truncating to
		// zero.
		Calendar cal = Calendar.getInstance();
		cal.setTime(inputDate);
		int intHour = cal.get(Calendar.HOUR_OF_DAY);
		int intMin = cal.get(Calendar.MINUTE);
		float floatHour = intHour + (float)intMin/60;
		return floatHour;
	}
	
	public static boolean isSameHourMinute(Date inputDate1, Date inputDate2) {
		// Both dates are formatted as zero-padded 24-hour HH:mm in the default time zone, so only
		// the time of day is compared; the calendar date and the seconds are ignored.
		DateFormat formatTime = new SimpleDateFormat("HH:mm",Locale.US);
		if(formatTime.format(inputDate1).compareTo(formatTime.format(inputDate2)) == 0) {
			return true;
		}
		return false;
	}
	
	public static boolean isSameDay(Date date1, Date date2) {
		if(date1 == null || date2 == null) {
			return false;
		}
		// Year and day-of-year are compared in the default time zone, so 23:59 and 00:01 on
		// consecutive days count as different days.
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(date1);
		cal2.setTime(date2);
		return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
				cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
	}
	
	// check if it was checked today
	private static boolean isCheckedToday() {

		// A null stored date means no passing check has been recorded yet, so a check is due.
		if(AppPreferences.getLastSystemDateCheckDate() == null) {
			return false;
		}

		Calendar today = new GregorianCalendar();
		Calendar lastDate = new GregorianCalendar();
		lastDate.setTime(AppPreferences.getLastSystemDateCheckDate());
		if((today.get(Calendar.YEAR) == lastDate.get(Calendar.YEAR)) &&
				(today.get(Calendar.MONTH) == lastDate.get(Calendar.MONTH)) &&
				(today.get(Calendar.DATE) == lastDate.get(Calendar.DATE))
				) {
			LogUtil.logDebug("SystemTimeUtil", "already checked today : " + today.getTime());
			return true;
		}
		return false;
	}

	public static boolean shouldCheckSystemTime(Context context) {

		// Any one of the three conditions skips the check; isCheckedToday is only evaluated for an
		// unsubscribed user with a network.
		if(SubscriptionUtil.isSubscribed() || !NetworkUtil.isNetworkAvailable(context) || isCheckedToday()) {
			LogUtil.logDebug("SystemTimeUtil", "no need to check system time ");
			return false;
		}

		return true;
	}

	public static boolean isAfterWithMillis(Date inputDate1, Date inputDate2) {
		// Only the time of day down to the millisecond is compared; the fixed-width zero-padded
		// fields make string order match time order, and the calendar date is ignored.
		DateFormat formatTime = new SimpleDateFormat("HH:mm:ss.SSS",Locale.US);
		if(formatTime.format(inputDate1).compareTo(formatTime.format(inputDate2)) > 0) {
			return true;
		}
		return false;
	}
	
	// return positive values for future, negative values for previous
	public static int minutesBetween(Date date1, Date date2) {
		if(date1 == null || date2 == null) {
			return 0;
		}

		// Integer division truncates toward zero, so +90 seconds gives 1 and -90 seconds gives -1.
		int minutes = (int) ((date2.getTime() - date1.getTime()) / 60 / 1000);
		return minutes;
	}

	// check system time against an NTP server
	public void checkSystemTime(Context context) {

		// The context given here is later cast to Activity by the dialog buttons, so it has to be
		// an Activity for them to work.
		new SystemTimeCheckTask(context).execute();
	}

	public class SystemTimeCheckTask extends AsyncTask<Void, Void, Boolean> {
		Context context;
		/**
		 * Server time estimate, written on the background thread and read in onPostExecute for the
		 * dialog text.
		 */
		long ntpTimeMillis;

		public SystemTimeCheckTask(Context context) {
			this.context = context;
		}

		/**
		 * Queries the host stored in preferences with a 10000 ms timeout. It returns true only
		 * when the clock is off; a failed request or a zero time returns false without storing a
		 * date, so the check runs again on a later call.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {

			SntpClient ntpClient = new SntpClient();
			String tsServer = AppPreferences.getNtpHost();

			if(ntpClient.requestTime(tsServer, 10000)) {

				// Adds the time that has passed since the server response to the server time,
				// using the monotonic elapsed clock so changes to the device clock don't skew the
				// estimate.
				ntpTimeMillis = ntpClient
						.getNtpTime() + SystemClock.elapsedRealtime() - ntpClient.getSyncElapsedRealtime();

				// A zero estimate is treated like a failed request.
				if(ntpTimeMillis == 0) {
					return false;
				}

				// more than two weeks difference
				if(Math.abs(new Date().getTime() - ntpTimeMillis) > (1000 * 60 * 60 * 24) * 14){
					// date is not correct
					return true;
				}
				else {
					// Reached only when the difference is at most 1000*60*60*24*14 = 1,209,600,000
					// ms, which still fits in int arithmetic. Storing today's date makes
					// isCheckedToday skip further checks until the date changes.
					AppPreferences.setLastSystemDateCheckDate(new Date());
					return false;
				}
			}
			else {
				// failed to connect to server
				return false;
			}
		}

		/**
		 * Returns early for a null context or a correct date; otherwise both dialog buttons finish
		 * the activity, and the positive one first opens the system date settings.
		 */
		@Override
		protected void onPostExecute(final Boolean dateNotCorrect) {
			// do not show error
			if((context == null) || (dateNotCorrect == false)){
				return;
			}
			// show ask dialog
			if(dateNotCorrect) {

				AlertDialogBuilder builder = new AlertDialogBuilder(context);

				String currentDate = FormatUtil.formatDateOnly(new Date(ntpTimeMillis));
				String deviceDate = FormatUtil.formatDateOnly(new Date());
				LogUtil.logDebug("SystemTimeCheckTask","current : " + currentDate + " device : " + deviceDate);
				builder
						.setMessage(context.getString(R.string.msg_system_date_not_correct,context.getString(R.string.app_name), deviceDate, 
								currentDate))
						.setTitle(R.string.information)
						.setPositiveButton(R.string.update,new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent date = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
								// FLAG_ACTIVITY_NO_HISTORY keeps the settings screen out of the
								// back stack once the user leaves it.
								date.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								context.startActivity(date);

								// exit this app
								((Activity) context).finish();
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								((Activity)context).finish();
							}
						});
				builder.setCancelable(false);
				builder.create().show();
			}
		}
	}

}
