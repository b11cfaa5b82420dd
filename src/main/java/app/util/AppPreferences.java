/*
 * Keeps the app's settings in two SharedPreferences stores and exposes them through static typed
 * getters and setters, covering schedule display and colours, message templates, receipts,
 * loyalty, backup and opening hours. init must run first, because every accessor uses the static
 * prefs, subPrefs and backupManager fields that it assigns. Writes to the main store go through
 * the put*AndNotify helpers, which apply the change and then tell BackupManager that data changed.
 * Writes to the second store are applied directly with no backup notice, and several of its values
 * pass through FormatUtil encryption. Dates and times are kept as strings in three fixed Locale.US
 * patterns. importSettingsFromJson and exportPreferencesToFile move the main store to and from
 * JSON.
 */
package app.util;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

import au.com.alrirex.BaseApplication;

import app.db.mgr.EntityMgrUtil;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FileUtils;

import com.google.api.services.gmail.Gmail;

import net.alrirex.tapbiz.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every member is static, so all callers in the process share one pair of
 * stores and the same backup manager.
 */
public class AppPreferences {
	/**
	 * Main store, opened by init in multi-process mode; every put*AndNotify helper writes here,
	 * and getAllPrefs, clearAll and exportPreferencesToFile cover only this store.
	 */
	private static SharedPreferences prefs;
	/**
	 * Second store, opened in private mode for the encrypted and internal values; its writes go
	 * straight through its own editor without notifying backupManager, and it is left out of
	 * export, import and clearAll.
	 */
	private static SharedPreferences subPrefs;
	/**
	 * Created in init; each put*AndNotify call ends with dataChanged on it so the platform
	 * schedules a backup of the changed settings.
	 */
	private static BackupManager backupManager;

	/**
	 * Public and not final, and read at call time as the default for the booking colour and the
	 * six cell colours, so reassigning it changes what every unset one of those keys returns.
	 */
	public static int defaultCellColor = Color.rgb(0,0,255);

	/**
	 * Stored dates use this pattern; changing it would make existing stored values fail to parse,
	 * and parseDate turns such a mismatch into null.
	 */
	private final static DateFormatter dateFormat = new DateFormatter("yyyy-MM-dd", Locale.US);
	/**
	 * Opening and closing times are stored as 24-hour HH:mm strings, and the day getters parse
	 * their defaults such as 10:00 and 17:00 through this same formatter.
	 */
	private final static DateFormatter timeFormat = new DateFormatter("HH:mm", Locale.US);
	/**
	 * Written by formatDateTime; parseDateTimeOrDate falls back to dateFormat when a stored value
	 * holds only the date part.
	 */
	private final static DateFormatter dateTimeFormat = new DateFormatter("yyyy-MM-dd HH:mm", Locale.US);

	/**
	 * Starts from Monday and walks to Sunday, replacing the current value only when
	 * SystemTimeUtil.isAfterWithMillis reports the next day's time as after it, so a tie keeps the
	 * earlier day. Closed flags are not consulted. With Monday to Saturday at 17:00 and Sunday at
	 * 20:00 the result is 20:00. A winning getter is called twice, re-reading and re-parsing its
	 * string.
	 */
	public static Date getLatestCloseTime() {
		Date dt = getMonCloseTime();
		if(SystemTimeUtil.isAfterWithMillis(getTueCloseTime(), dt)) dt =  getTueCloseTime();
		if(SystemTimeUtil.isAfterWithMillis(getWedCloseTime(), dt)) dt =  getWedCloseTime();
		if(SystemTimeUtil.isAfterWithMillis(getThuCloseTime(), dt)) dt =  getThuCloseTime();
		if(SystemTimeUtil.isAfterWithMillis(getFriCloseTime(), dt)) dt =  getFriCloseTime();
		if(SystemTimeUtil.isAfterWithMillis(getSatCloseTime(), dt)) dt =  getSatCloseTime();
		if(SystemTimeUtil.isAfterWithMillis(getSunCloseTime(), dt)) dt =  getSunCloseTime();
		return dt;
	}
	
	/**
	 * Same scan as getLatestCloseTime but over opening times, so it yields the latest opening of
	 * the week, not the earliest; with Saturday at 11:30 and every other day at 10:00 it returns
	 * 11:30.
	 */
	public static Date getLatestOpenTime() {
		Date dt = getMonOpenTime();
		if(SystemTimeUtil.isAfterWithMillis(getTueOpenTime(), dt)) dt =  getTueOpenTime();
		if(SystemTimeUtil.isAfterWithMillis(getWedOpenTime(), dt)) dt =  getWedOpenTime();
		if(SystemTimeUtil.isAfterWithMillis(getThuOpenTime(), dt)) dt =  getThuOpenTime();
		if(SystemTimeUtil.isAfterWithMillis(getFriOpenTime(), dt)) dt =  getFriOpenTime();
		if(SystemTimeUtil.isAfterWithMillis(getSatOpenTime(), dt)) dt =  getSatOpenTime();
		if(SystemTimeUtil.isAfterWithMillis(getSunOpenTime(), dt)) dt =  getSunOpenTime();
		return dt;
	}

	/********
	 * getter setter
	 *******/
	// schedule
	public static boolean isShowNonNamedStylist() {
		// Key strings here are the persistent contract for saved data: renaming any key in this
		// class leaves values already stored under the old name unread, and the getter falls back
		// to its default.
		return prefs.getBoolean("show.non.named.stylist", false);
	}

	public static void setShowNonNamedStylist(boolean bol) {
		putBooleanAndNotify("show.non.named.stylist", bol);
	}

	public static int getScheduleCellSmId1() {
		// -1 is returned when nothing was stored for this slot; all six slot getters share that
		// sentinel.
		return prefs.getInt("schedule.cell.sm.id.1", -1);
	}

	public static void setScheduleCellSmId1(int id) {
		putIntAndNotify("schedule.cell.sm.id.1", id);
	}

	public static int getScheduleCellSmId2() {
		return prefs.getInt("schedule.cell.sm.id.2", -1);
	}

	public static void setScheduleCellSmId2(int id) {
		putIntAndNotify("schedule.cell.sm.id.2", id);
	}

	public static int getScheduleCellSmId3() {
		return prefs.getInt("schedule.cell.sm.id.3", -1);
	}

	public static void setScheduleCellSmId3(int id) {
		putIntAndNotify("schedule.cell.sm.id.3", id);
	}

	public static int getScheduleCellSmId4() {
		return prefs.getInt("schedule.cell.sm.id.4", -1);
	}

	public static void setScheduleCellSmId4(int id) {
		putIntAndNotify("schedule.cell.sm.id.4", id);
	}

	public static int getScheduleCellSmId5() {
		return prefs.getInt("schedule.cell.sm.id.5", -1);
	}

	public static void setScheduleCellSmId5(int id) {
		putIntAndNotify("schedule.cell.sm.id.5", id);
	}

	public static int getScheduleCellSmId6() {
		return prefs.getInt("schedule.cell.sm.id.6", -1);
	}

	public static void setScheduleCellSmId6(int id) {
		putIntAndNotify("schedule.cell.sm.id.6", id);
	}

	public static boolean isShowTextOnBookingCell() {
		return prefs.getBoolean("show.text.on.booking.cell.flg", false);
	}

	public static void setShowTextOnBookingCell(boolean bol) {
		putBooleanAndNotify("show.text.on.booking.cell.flg", bol);
	}

	public static boolean isSyncGoogleCalendar() {
		return prefs.getBoolean("sync.google.calendar.flg", false);
	}

	public static void setSyncGoogleCalendar(boolean bol) {
		putBooleanAndNotify("sync.google.calendar.flg", bol);
	}

	public static boolean isGoogleCalendarEventShown() {
		return prefs.getBoolean("show.google.calendar.event.flg", false);
	}

	public static void setShowGoogleCalendarEvent(boolean bol) {
		putBooleanAndNotify("show.google.calendar.event.flg", bol);
	}

	public static int getStylistColumnNumberProgress() {
		// Its default of -1 differs from getScheduleLastDayColumnNumProgress, which falls back to
		// 3 when unset.
		return prefs.getInt("schedule.last.stylist.column.number.progress", -1);
	}

	public static void setScheduleLastStylistColumnNumProgress(int columnNum) {
		putIntAndNotify("schedule.last.stylist.column.number.progress", columnNum);
	}

	public static int getScheduleLastDayColumnNumProgress() {
		return prefs.getInt("schedule.last.day.column.number.progress", 3);
	}

	public static void setScheduleLastDayColumnNumProgress(int columnNum) {
		putIntAndNotify("schedule.last.day.column.number.progress", columnNum);
	}

	public static int getScheduleVerticalZoomProgress() {
		return prefs.getInt("schedule_vertical_zoom_progress", 10);
	}

	public static void setScheduleVerticalZoomProgress(int zoomProgress) {
		putIntAndNotify("schedule_vertical_zoom_progress", zoomProgress);
	}

	public static int getLastSelectedStylistId() {
		// Returns 0 when no stylist id has been stored yet.
		return prefs.getInt("schedule.last.selected.stylist.id", 0);
	}

	public static void setLastSelectedStylistId(int stylistId) {
		putIntAndNotify("schedule.last.selected.stylist.id", stylistId);
	}

	public static int getTimeInterval() {
		// Returns 15 when unset; setTimeInterval stores whatever it is given, with no range check.
		return prefs.getInt("schedule.time.interval", 15);
	}

	public static void setTimeInterval(int interval) {
		putIntAndNotify("schedule.time.interval", interval);
	}

	public static boolean isUseMultiDeviceSync() {
		return prefs.getBoolean("use.multi.device.sync", false);
	}

	public static void setUseMultiDeviceSync(boolean bol) {
		putBooleanAndNotify("use.multi.device.sync", bol);
	}

	public static boolean isUseKennel() {
		return prefs.getBoolean("use.kennel.flg", false);
	}

	public static void setUseKennel(boolean bol) {
		putBooleanAndNotify("use.kennel.flg", bol);
	}

	public static boolean isScheduleInstructionShown() {
		return prefs.getBoolean("schedule.instruction.showed.flg", false);
	}
	
	public static void setScheduleInstructionShown(boolean bol) {
		putBooleanAndNotify("schedule.instruction.showed.flg", bol);
	}
	
	public static int getScheduleColorBooking() {
		// Falls back to defaultCellColor as it stands at call time, not as it was when the value
		// was saved.
		return prefs.getInt("schedule.color.booking", defaultCellColor);
	}
	
	public static int getScheduleColorBookingOverlap1() {
		// 0, 255, 127
		return prefs.getInt("schedule.color.booking.overlap.1", Color.rgb(0, 255, 127));
	}

	public static int getScheduleColorBookingOverlap2() {
		// 124, 252, 0
		return prefs.getInt("schedule.color.booking.overlap.2", Color.rgb(124, 252, 0));
	}

	public static int getScheduleColorBookingOverlap3() {
		// 107, 89, 204
		return prefs.getInt("schedule.color.booking.overlap.3", Color.rgb(107, 89, 204));
	}

	public static int getScheduleColorBookingOverlap4() {
		// cyan = #00FFFF = 0, 255, 255
		return prefs.getInt("schedule.color.booking.overlap.4", Color.rgb(0, 255, 255));
	}

	public static int getScheduleColorGeneralAppointment() {
		// Yellow = #FFFF00 = 255, 255, 0
		return prefs.getInt("schedule.color.general.appointment", Color.rgb(255, 255, 0));
	}
	
	public static int getScheduleColorGoogleCalendar() {
		// #663300 = 102, 51, 0
		return prefs.getInt("schedule.color.google.calendar", Color.rgb(102,51,0));
	}
	
	public static int getScheduleColorWalkIn() {
		// #E87415 = 232, 116, 21
		return prefs.getInt("schedule.color.walk.in", Color.rgb(232,116,21));
	}

	public static int getScheduleColorKennelCheckIn() {
		// #00CC00 = 0, 204, 0
		return prefs.getInt("schedule.color.kennel.check.in", Color.rgb(0, 204, 0));
	}

	public static int getScheduleColorKennelCheckOut() {
		// #FF007F = 255, 0, 127
		return prefs.getInt("schedule.color.kennel.check.out", Color.rgb(255, 0, 127));
	}

	public static int getScheduleCellSmColor1() {
		// The six cell colours all share defaultCellColor as their default, so they look identical
		// until each one is set on its own.
		return prefs.getInt("schedule.cell.sm.color.1", defaultCellColor);
	}

	public static void setScheduleCellSmColor1(int color) {
		putIntAndNotify("schedule.cell.sm.color.1", color);
	}

	public static int getScheduleCellSmColor2() {
		return prefs.getInt("schedule.cell.sm.color.2", defaultCellColor);
	}

	public static void setScheduleCellSmColor2(int color) {
		putIntAndNotify("schedule.cell.sm.color.2", color);
	}

	public static int getScheduleCellSmColor3() {
		return prefs.getInt("schedule.cell.sm.color.3", defaultCellColor);
	}

	public static void setScheduleCellSmColor3(int color) {
		putIntAndNotify("schedule.cell.sm.color.3", color);
	}

	public static int getScheduleCellSmColor4() {
		return prefs.getInt("schedule.cell.sm.color.4", defaultCellColor);
	}

	public static void setScheduleCellSmColor4(int color) {
		putIntAndNotify("schedule.cell.sm.color.4", color);
	}

	public static int getScheduleCellSmColor5() {
		return prefs.getInt("schedule.cell.sm.color.5", defaultCellColor);
	}

	public static void setScheduleCellSmColor5(int color) {
		putIntAndNotify("schedule.cell.sm.color.5", color);
	}

	public static int getScheduleCellSmColor6() {
		return prefs.getInt("schedule.cell.sm.color.6", defaultCellColor);
	}

	public static void setScheduleCellSmColor6(int color) {
		putIntAndNotify("schedule.cell.sm.color.6", color);
	}

	public static void setScheduleColorBooking(int color) {
		putIntAndNotify("schedule.color.booking", color);
	}
	
	public static void setScheduleColorBookingOverlap1(int color) {
		putIntAndNotify("schedule.color.booking.overlap.1", color);
	}

	public static void setScheduleColorBookingOverlap2(int color) {
		putIntAndNotify("schedule.color.booking.overlap.2", color);
	}

	public static void setScheduleColorBookingOverlap3(int color) {
		putIntAndNotify("schedule.color.booking.overlap.3", color);
	}

	public static void setScheduleColorBookingOverlap4(int color) {
		putIntAndNotify("schedule.color.booking.overlap.4", color);
	}

	public static void setScheduleColorGeneralAppointment(int color) {
		putIntAndNotify("schedule.color.general.appointment", color);
	}
	
	public static void setScheduleColorGoogleCalendar(int color) {
		putIntAndNotify("schedule.color.google.calendar", color);
	}
	
	public static void setScheduleColorWalkIn(int color) {
		putIntAndNotify("schedule.color.walk.in", color);
	}

	public static void setScheduleColorKennelCheckIn(int color) {
		putIntAndNotify("schedule.color.kennel.check.in", color);
	}

	public static void setScheduleColorKennelCheckOut(int color) {
		putIntAndNotify("schedule.color.kennel.check.out", color);
	}

	public static void removeColorSettings() {
		// Removes every colour key with one editor and a single apply, so each colour getter
		// returns its built-in default afterwards; unlike the setters, this sends no backup
		// notification.
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("schedule.color.booking");
		editor.remove("schedule.color.booking.overlap.1");
		editor.remove("schedule.color.booking.overlap.2");
		editor.remove("schedule.color.booking.overlap.3");
		editor.remove("schedule.color.booking.overlap.4");
		editor.remove("schedule.color.general.appointment");
		editor.remove("schedule.color.google.calendar");
		editor.remove("schedule.color.walk.in");
		editor.remove("schedule.color.kennel.check.in");
		editor.remove("schedule.color.kennel.check.out");
		editor.remove("schedule.cell.sm.color.1");
		editor.remove("schedule.cell.sm.color.2");
		editor.remove("schedule.cell.sm.color.3");
		editor.remove("schedule.cell.sm.color.4");
		editor.remove("schedule.cell.sm.color.5");
		editor.remove("schedule.cell.sm.color.6");
		editor.apply();
	}
	
	public static int getCalendarStartDayOfWeek() {
		// Stores a Calendar day constant and returns Calendar.MONDAY when unset.
		return prefs.getInt("calendar.start.day.of.week", Calendar.MONDAY);
	}

	public static void setCalendarStartDayOfWeek(int day) {
		putIntAndNotify("calendar.start.day.of.week", day);
	}

	public static int getExcessStylistLastPage() {
		return prefs.getInt("schedule.last.page.num.for.excess.stylist", 0);
	}

	public static void setScheduleLastExcessStylistPage(int pageNum) {
		putIntAndNotify("schedule.last.page.num.for.excess.stylist", pageNum);
	}

	public static String getConfirmationMessageTitle() {
		// The default is looked up in the app's string resources on each call, so it follows the
		// current language until a title is stored.
		return prefs.getString("confirmation.message.title", getStringResource(R.string.booking_confirmation));
	}

	public static void setConfirmationMessageTitle(String title) {
		putStringAndNotify("confirmation.message.title", title);
	}

	public static String getConfirmationMessageHeader() {
		// Header and footer return null when never stored.
		return prefs.getString("confirmation.message.header", null);
	}

	public static String getConfirmationMessageFooter() {
		return prefs.getString("confirmation.message.footer", null);
	}

	public static boolean isReminderCcMyself() {
		// The copy-to-self flags for reminders, confirmations, receipts and loyalty rewards all
		// default to true.
		return prefs.getBoolean("reminder.cc.myself", true);
	}

	public static void setReminderCcMyself(boolean cc) {
		putBooleanAndNotify("reminder.cc.myself", cc);
	}

	public static boolean isConfirmationCcMyself() {
		return prefs.getBoolean("confirmation.cc.myself", true);
	}

	public static void setConfirmationCcMyself(boolean cc) {
		putBooleanAndNotify("confirmation.cc.myself", cc);
	}

	public static boolean isSendConfirmationMessage() {
		return prefs.getBoolean("send.confirmation.message", false);
	}

	public static void setSendConfirmationMessage(boolean send) {
		putBooleanAndNotify("send.confirmation.message", send);
	}

	/** Store date in encrypted */
	public static void setStoredArdDate(Date date) {
		// Formats to yyyy-MM-dd before encrypting, so any time of day is dropped; getStoredArdDate
		// reads it back through getDecryptedString with sub set to true.
		subPrefs.edit().putString("ard", FormatUtil.encryptWithNewCipher(formatDate(date))).apply();
	}

	/** Retrieve a stored date (auto decrypted) */
	public static Date getStoredArdDate() {
		// Returns null whenever getDecryptedString yields null, because parseDate passes null
		// straight through.
		return parseDate(getDecryptedString("ard", true));
	}

	public static void setStoredPid(String str) {
		// Stored encrypted in subPrefs; getStoredPid decrypts it and rewrites a legacy-format
		// value in the current format on first read.
		subPrefs.edit().putString("pid", FormatUtil.encryptWithNewCipher(str)).apply();
	}

	public static String getStoredPid() {
		return getDecryptedString("pid", true);
	}

	public static void setStoredSoid(String str) {
		subPrefs.edit().putString("soid", FormatUtil.encryptWithNewCipher(str)).apply();
	}

	/** Retrieve a stored string (auto decrypted) */
	public static String getStoredSoid() {
		return getDecryptedString("soid", true);
	}

	public static void setSirFlag(boolean bol) {
		// Plain boolean in subPrefs, neither encrypted nor announced to backupManager.
		subPrefs.edit().putBoolean("sir", bol).apply();
	}

	public static boolean isSirFlag() {
		return subPrefs.getBoolean("sir", false);
	}

	public static void setStoredCrCounter(int cnt) {
		// Counter stored unencrypted in subPrefs; getCrCounter returns -1 when it was never set.
		subPrefs.edit().putInt("cr", cnt).apply();
	}

	public static int getCrCounter() {
		return subPrefs.getInt("cr", -1);
	}

	public static void setIrFlag(boolean bol) {
		subPrefs.edit().putBoolean("ir", bol).apply();
	}

	public static boolean isIrFlag() {
		return subPrefs.getBoolean("ir", false);
	}

	public static void setStoredPsCounter(int cnt) {
		// Stored unencrypted in subPrefs; getPsCounter returns -1 when unset, like getCrCounter.
		subPrefs.edit().putInt("ps", cnt).apply();
	}

	public static int getPsCounter() {
		return subPrefs.getInt("ps", -1);
	}

	/** Store date in encrypted */
	public static void setStoredSpd(Date date) {
		// Date only, encrypted into subPrefs, in the same way as setStoredArdDate.
		subPrefs.edit().putString("spd", FormatUtil.encryptWithNewCipher(formatDate(date))).apply();
	}

	/** Retrieve a stored date (auto decrypted) */
	public static Date getStoredSpd() {
		return parseDate(getDecryptedString("spd", true));
	}

	/** Store string in encrypted */
	public static void setStoredSpt(String str) {
		subPrefs.edit().putString("spt", FormatUtil.encryptWithNewCipher(str)).apply();
	}

	/** Retrieve a stored string (auto decrypted) */
	public static String getStoredSpt() {
		return getDecryptedString("spt", true);
	}

	/** Retrieve a stored date (auto decrypted) */
	public static Date getStoredSecDate() {
		// Reads the encrypted secd entry of subPrefs through the same decrypt-and-migrate path as
		// the other stored dates.
		return parseDate(getDecryptedString("secd", true));
	}

	/** Store date in encrypted */
	public static void setStoredSvcd(Date date) {
		subPrefs.edit().putString("svcd", FormatUtil.encryptWithNewCipher(formatDate(date))).apply();
	}

	/** Retrieve a stored date (auto decrypted) */
	public static Date getStoredSvcd() {
		return parseDate(getDecryptedString("svcd", true));
	}

	/** Store date in encrypted */
	public static void setStoredEdDate(Date date) {
		// Unlike the other encrypted dates, this keeps hours and minutes via formatDateTime; the
		// getter uses parseDateTimeOrDate, so a value saved as a date only still reads.
		subPrefs.edit().putString("ed", FormatUtil.encryptWithNewCipher(formatDateTime(date))).apply();
	}

	/** Retrieve a stored date (auto decrypted) */
	public static Date getStoredEdDate() {
		return parseDateTimeOrDate(getDecryptedString("ed", true));
	}

	public static boolean isServiceDefaultFavorite() {
		return prefs.getBoolean("service.default.favorite", false);
	}

	public static void setServiceDefaultFavorite(boolean flg) {
		putBooleanAndNotify("service.default.favorite", flg);
	}

	public static boolean isGoodsDefaultFavorite() {
		return prefs.getBoolean("goods.default.favorite", false);
	}

	public static void setGoodsDefaultFavorite(boolean flg) {
		putBooleanAndNotify("goods.default.favorite", flg);
	}

	public static String getCatalogTag1() {
		// Each catalog tag defaults to its own string resource, looked up fresh on every call
		// until a value is stored; importSettingsFromJson fills these keys from catalog.category.*
		// entries.
		return prefs.getString("catalog.tag.1", getStringResource(R.string.catalog_category_1));
	}

	public static void setCatalogTag1(String tag) {
		putStringAndNotify("catalog.tag.1", tag);
	}

	public static String getCatalogTag2() {
		return prefs.getString("catalog.tag.2", getStringResource(R.string.catalog_category_2));
	}

	public static void setCatalogTag2(String tag) {
		putStringAndNotify("catalog.tag.2", tag);
	}

	public static String getCatalogTag3() {
		return prefs.getString("catalog.tag.3", getStringResource(R.string.catalog_category_3));
	}

	public static void setCatalogTag3(String tag) {
		putStringAndNotify("catalog.tag.3", tag);
	}

	public static String getCatalogTag11() {
		return prefs.getString("catalog.tag.1.1", getStringResource(R.string.catalog_category_1_1));
	}

	public static void setCatalogTag11(String tag) {
		putStringAndNotify("catalog.tag.1.1", tag);
	}

	public static String getCatalogTag12() {
		return prefs.getString("catalog.tag.1.2", getStringResource(R.string.catalog_category_1_2));
	}

	public static void setCatalogTag12(String tag) {
		putStringAndNotify("catalog.tag.1.2", tag);
	}

	public static String getCatalogTag21() {
		return prefs.getString("catalog.tag.2.1", getStringResource(R.string.catalog_category_2_1));
	}

	public static void setCatalogTag21(String tag) {
		putStringAndNotify("catalog.tag.2.1", tag);
	}

	public static String getCatalogTag22() {
		return prefs.getString("catalog.tag.2.2", getStringResource(R.string.catalog_category_2_2));
	}

	public static void setCatalogTag22(String tag) {
		putStringAndNotify("catalog.tag.2.2", tag);
	}

	public static String getCatalogTag23() {
		return prefs.getString("catalog.tag.2.3", getStringResource(R.string.catalog_category_2_3));
	}

	public static void setCatalogTag23(String tag) {
		putStringAndNotify("catalog.tag.2.3", tag);
	}

	public static String getCatalogTag31() {
		return prefs.getString("catalog.tag.3.1", getStringResource(R.string.catalog_category_3_1));
	}

	public static void setCatalogTag31(String tag) {
		putStringAndNotify("catalog.tag.3.1", tag);
	}

	public static String getCatalogTag32() {
		return prefs.getString("catalog.tag.3.2", getStringResource(R.string.catalog_category_3_2));
	}

	public static void setCatalogTag32(String tag) {
		putStringAndNotify("catalog.tag.3.2", tag);
	}

	public static String getCatalogTag33() {
		return prefs.getString("catalog.tag.3.3", getStringResource(R.string.catalog_category_3_3));
	}

	public static void setCatalogTag33(String tag) {
		putStringAndNotify("catalog.tag.3.3", tag);
	}

	public static String getCatalogTag34() {
		return prefs.getString("catalog.tag.3.4", getStringResource(R.string.catalog_category_3_4));
	}

	public static void setCatalogTag34(String tag) {
		putStringAndNotify("catalog.tag.3.4", tag);
	}

	public static String getCatalogTag35() {
		return prefs.getString("catalog.tag.3.5", getStringResource(R.string.catalog_category_3_5));
	}

	public static void setCatalogTag35(String tag) {
		putStringAndNotify("catalog.tag.3.5", tag);
	}

	public static boolean isTaxInclusive() {
		// Tax is treated as inclusive when the flag was never stored.
		return prefs.getBoolean("tax.inclusive.flg", true);
	}

	public static void setTaxInclusive(boolean bol) {
		putBooleanAndNotify("tax.inclusive.flg", bol);
	}

	public static boolean isSameTaxRateForGoodsAndService() {
		// Defaults to true and can be written by importSettingsFromJson from
		// key.same.tax.rate.for.goods.service.flg.
		return prefs.getBoolean("same.taxrate.goods.service.flg", true);
	}
	
	public static String getCurrencySymbol() {
		// Currency.getInstance(Locale) throws IllegalArgumentException when the locale's country
		// has no currency, for example a locale with a language only, so USD is used instead. The
		// derived symbol is just the default; a stored currency.symbol value always wins.
		Currency currency;
		try {
			currency = Currency.getInstance(Locale.getDefault());
		} catch (IllegalArgumentException e) {
			currency = Currency.getInstance("USD");
		}
		LogUtil.logDebugFormat("Preference", "defaultLocale %s defaultCurrency %s", Locale.getDefault().getDisplayName(), currency.getCurrencyCode());
		String currencySymbol = currency.getSymbol() != null ? currency.getSymbol() : "$";
		return prefs.getString("currency.symbol", currencySymbol);
	}

	public static void setCurrencySymbol(String currency) {
		putStringAndNotify("currency.symbol", currency);
	}

	public static String getPriceRoundoffCode() {
		String defaultCode;
		String locale = Locale.getDefault().getLanguage();
		// The languages ja, zh and ko default to code "0" and every other language to "2"; a
		// stored code overrides either.
		if ("ja".equals(locale) || "zh".equals(locale) || "ko".equals(locale)) {
			defaultCode = "0";
		} else {
			defaultCode = "2";
		}
		return prefs.getString("price.roundoff.code", defaultCode);
	}

	public static void setPriceRoundoffCode(String code) {
		putStringAndNotify("price.roundoff.code", code);
	}

	public static String getDateFormatCode() {
		String defaultCode;
		String locale = Locale.getDefault().getLanguage();
		// Language is checked before country, so a Japanese locale set in Canada still gets "0";
		// en_US or fr_CA gets "2", and en_GB gets "1".
		if ("ja".equals(locale) || "zh".equals(locale) || "ko".equals(locale)) {
			defaultCode = "0";
		} else if ("US".equals(Locale.getDefault().getCountry()) || "CA".equals(Locale.getDefault().getCountry())) {
			defaultCode = "2";
		} else {
			defaultCode = "1";
		}
		return prefs.getString("date.format.code", defaultCode);
	}

	public static void setDateFormatCode(String code) {
		putStringAndNotify("date.format.code", code);
	}

	public static String getTimeFormatCode() {
		return prefs.getString("time.format.code", "1");
	}

	public static void setTimeFormatCode(String code) {
		putStringAndNotify("time.format.code", code);
	}

	public static int getReviewAskCount() {
		return prefs.getInt("review.ask.count", 0);
	}

	public static void setReviewAskCount(int cnt) {
		putIntAndNotify("review.ask.count", cnt);
	}

	public static Date getLastReviewAskDate() {
		return parseDateTimeOrDate(prefs.getString("last.review.ask.date", null));
	}

	public static void setLastReviewAskDate(Date dt) {
		putStringAndNotify("last.review.ask.date", formatDateTime(dt));
	}

	public static boolean isReviewOut() {
		return prefs.getBoolean("review.out.out", false);
	}

	public static void setReviewOut(boolean bol) {
		putBooleanAndNotify("review.out.out", bol);
	}

	public static Date getLastSystemDateCheckDate() {
		return parseDate(prefs.getString("last.system.date.check.date", null));
	}

	public static void setLastSystemDateCheckDate(Date dt) {
		putStringAndNotify("last.system.date.check.date", formatDate(dt));
	}

	public static Date getLastVersionCheckDate() {
		return parseDate(prefs.getString("last.version.check.date", null));
	}

	public static void setLastVersionCheckDate(Date dt) {
		putStringAndNotify("last.version.check.date", formatDate(dt));
	}

	public static Date getLastDataCollectionAskDate() {
		return parseDateTimeOrDate(prefs.getString("last.data.collection.ask.date", null));
	}

	public static void setLastDataCollectionAskDate(Date dt) {
		putStringAndNotify("last.data.collection.ask.date", formatDateTime(dt));
	}

	public static int getVersionHistoryChecked() {
		return prefs.getInt("version.history.checked", 0);
	}

	public static void setVersionHistoryChecked(int cnt) {
		putIntAndNotify("version.history.checked", cnt);
	}

	public static boolean isDataCollectionApproved() {
		return prefs.getBoolean("data.collection.approved", false);
	}

	public static void setDataCollectionApproved(boolean bol) {
		putBooleanAndNotify("data.collection.approved", bol);
	}

	public static String getSmsCountryCode() {
		String defaultCountryCode;
		String country = Locale.getDefault().getCountry();
		// An empty country, as in a locale with only a language, falls back to US.
		if (!FormatUtil.isEmpty(country)) {
			defaultCountryCode = country;
		} else {
			defaultCountryCode = "US";
		}
		return prefs.getString("sms.counrty.code", defaultCountryCode);
	}

	public static void setSmsCountryCode(String countryCode) {
		putStringAndNotify("sms.counrty.code", countryCode);
	}

	public static String getPaypalCurrencyCode() {
		Currency currency;
		try {
			currency = Currency.getInstance(Locale.getDefault());
		} catch (IllegalArgumentException e) {
			currency = Currency.getInstance("USD");
		}
		LogUtil.logDebugFormat("Preference", "defaultLocale %s defaultCurrency %s", Locale.getDefault().getDisplayName(), currency.getCurrencyCode());

		// The locale's currency becomes the default only when its code appears in
		// AppConstants.CURRENCY_CODES_ALL; any code absent from that array leaves the default at
		// USD.
		String defaultCode = "USD";
		String currencySymbol = currency.getSymbol() != null ? currency.getSymbol() : "$";
		for (int i = 0; i < AppConstants.CURRENCY_CODES_ALL.length; i++) {
			if (AppConstants.CURRENCY_CODES_ALL[i].equals(currency.getCurrencyCode())) {
				defaultCode = currency.getCurrencyCode();
				break;
			}
		}

		return prefs.getString("paypal.currency.code", defaultCode);
	}

	public static void setPaypalCurrencyCode(String code) {
		putStringAndNotify("paypal.currency.code", code);
	}

	public static boolean isTipEnabled() {
		boolean defaultFlg;
		// Tips default off when the language is ja or PackageUtil.isTapPosOrTrial() returns true,
		// and on otherwise; a stored flag overrides both.
		if ("ja".equals(Locale.getDefault().getLanguage()) || PackageUtil.isTapPosOrTrial()) {
			defaultFlg = false;
		} else {
			defaultFlg = true;
		}
		return prefs.getBoolean("tip.enable.flg", defaultFlg);
	}

	public static void setTipEnabled(boolean flg) {
		putBooleanAndNotify("tip.enable.flg", flg);
	}

	public static boolean isOnlineBookingReflected() {
		return prefs.getBoolean("online.booking.reflect.booking.status", false);
	}

	public static void setOnlineBookingReflected(boolean flg) {
		putBooleanAndNotify("online.booking.reflect.booking.status", flg);
	}

	public static String getOnlineBookingAccountName() {
		return prefs.getString("online.booking.account.name", null);
	}

	public static void setOnlineBookingAccountName(String str) {
		putStringAndNotify("online.booking.account.name", str);
	}

	public static String getOnlineBookingSalonName() {
		return prefs.getString("online.booking.salon.name", null);
	}

	public static void setOnlineBookingSalonName(String str) {
		putStringAndNotify("online.booking.salon.name", str);
	}

	public static String getOnlineBookingSalonEmail() {
		return prefs.getString("online.booking.salon.email", null);
	}

	public static void setOnlineBookingSalonEmail(String str) {
		putStringAndNotify("online.booking.salon.email", str);
	}

	public static String getOnlineBookingSalonTel() {
		return prefs.getString("online.booking.salon.tel", null);
	}

	public static void setOnlineBookingSalonTel(String str) {
		putStringAndNotify("online.booking.salon.tel", str);
	}

	public static Date getOnlineBookingLastReflectTime() {
		// Uses EntityMgrUtil's timestamp format rather than this class's formatters, so setter and
		// getter must stay paired through EntityMgrUtil.
		return EntityMgrUtil.parseTstamp(prefs.getString("online.booking.last.reflect.booking.tstamp", null));
	}

	public static void setOnlineBookingLastReflectTime(Date tstamp) {
		putStringAndNotify("online.booking.last.reflect.booking.tstamp", EntityMgrUtil.formatTstamp(tstamp));
	}

	public static int getOnlineBookingLastReflectCount() {
		return prefs.getInt("online.booking.last.reflect.booking.count", 0);
	}

	public static void setOnlineBookingLastReflectCount(int cnt) {
		putIntAndNotify("online.booking.last.reflect.booking.count", cnt);
	}

	public static String getDeviceNameForSync() {
		// The default joins Build.MANUFACTURER and Build.MODEL with one space.
		return prefs.getString("device.name.for.sync", Build.MANUFACTURER + " " + Build.MODEL);
	}

	public static void setDeviceNameForSync(String deviceName) {
		putStringAndNotify("device.name.for.sync", deviceName);
	}

	public static int getLastCatalogListColumnNum() {
		// The default column count is 4 when BaseApplication.tablet is set and 3 otherwise.
		return prefs.getInt("last.catalog.list.column.num", BaseApplication.tablet ? 4 : 3);
	}

	public static void setLastCatalogListColumnNum(int num) {
		putIntAndNotify("last.catalog.list.column.num", num);
	}

	public static String getReminderHeader() {
		return prefs.getString("template.reminder.header", null);
	}

	public static String getReminderFooter() {
		return prefs.getString("template.reminder.footer", null);
	}

	public static boolean isReceiptCcMyself() {
		return prefs.getBoolean("receipt.cc.myself", true);
	}

	public static void setReceiptCcMyself(boolean cc) {
		putBooleanAndNotify("receipt.cc.myself", cc);
	}

	public static boolean isLoyaltyRewardCcMyself() {
		return prefs.getBoolean("loyalty.reward.cc.myself", true);
	}

	public static boolean isAccountingPasswordProtected() {
		// The default is derived from the admin password: true when getAdminPassword returns
		// anything other than its own unset default, false otherwise. Once this flag is stored,
		// later password changes no longer affect it.
		return prefs.getBoolean("password.protect.accounting.flg", !"0000".equals(getAdminPassword()));
	}

	public static void setAccountingPasswordProtected(boolean bol) {
		putBooleanAndNotify("password.protect.accounting.flg", bol);
	}

	public static boolean isMarketingPasswordProtected() {
		return prefs.getBoolean("password.protect.marketing.flg", false);
	}

	public static void setMarketingPasswordProtected(boolean bol) {
		putBooleanAndNotify("password.protect.marketing.flg", bol);
	}

	public static boolean isStatisticsPasswordProtected() {
		return prefs.getBoolean("password.protect.statistics.flg", false);
	}

	public static void setStatisticsPasswordProtected(boolean bol) {
		putBooleanAndNotify("password.protect.statistics.flg", bol);
	}

	public static boolean isReportPasswordProtected() {
		return prefs.getBoolean("password.protect.report.flg", false);
	}

	public static void setReportPasswordProtected(boolean bol) {
		putBooleanAndNotify("password.protect.report.flg", bol);
	}

	public static boolean isGoodsPasswordProtected() {
		return prefs.getBoolean("password.protect.goods.flg", false);
	}

	public static void setGoodsPasswordProtected(boolean bol) {
		putBooleanAndNotify("password.protect.goods.flg", bol);
	}

	public static String getAdminPassword() {
		// isAccountingPasswordProtected compares against this same literal default, so the two
		// must change together.
		return prefs.getString("admin.password", "0000");
	}

	public static void setAdminPassword(String password) {
		putStringAndNotify("admin.password", password);
	}

	public static int getSecurityAuthMethod() {
		// Returns 0 when no method was stored.
		return prefs.getInt("security.auth.method", 0);
	}

	public static void setSecurityAuthMethod(int method) {
		putIntAndNotify("security.auth.method", method);
	}

	public static String getTemplateReminderSubject() {
		return prefs.getString("template.reminder.title", getStringResource(R.string.reminder_subject));
	}

	public static void putTemplateReminderSubject(String str) {
		putStringAndNotify("template.reminder.title", str);
	}

	public static String getTemplateReminderEmailBody() {
		return prefs.getString("template.reminder.others.body.1", getStringResource(R.string.default_reminder_template));
	}

	public static void putTemplateReminderEmailBody(String str) {
		putStringAndNotify("template.reminder.others.body.1", str);
	}

	public static String getTemplateReminderSmsBody() {
		return prefs.getString("template.reminder.sms.body.1", getStringResource(R.string.default_reminder_template));
	}

	public static void putTemplateReminderSmsBody(String str) {
		// text holding the object replacement character is not stored
		if (str.contains("\ufffc")) {
			// Returns before writing, so the previously stored template and the backup state stay
			// as they were.
			return;
		}
		putStringAndNotify("template.reminder.sms.body.1", str);
	}

	public static String getTemplateConfirmationOthersBody() {
		return prefs.getString("template.confirmation.others.body.1", getStringResource(R.string.default_confirmation_template));
	}

	public static void putTemplateConfirmationOthersBody(String str) {
		putStringAndNotify("template.confirmation.others.body.1", str);
	}

	public static String getTemplateConfirmationSmsBody() {
		return prefs.getString("template.confirmation.sms.body.1", getStringResource(R.string.default_confirmation_template));
	}

	public static void putTemplateConfirmationSmsBody(String str) {
		putStringAndNotify("template.confirmation.sms.body.1", str);
	}

	public static String getTemplateLoyaltyRewardTitle() {
		// The default title gets " [name]" appended when receipt salon name 1 is non-empty; a
		// salon name X gives the resource title followed by " [X]". The name is read from the
		// store twice.
		String defaultTitle = getStringResource(R.string.loyalty_program);
		if (!FormatUtil.isEmpty(getReceiptSalonName1())) {
			defaultTitle += " [" + getReceiptSalonName1() + "]";
		}
		return prefs.getString("template.loyalty.reward.title", defaultTitle);
	}

	public static void putTemplateLoyaltyRewardTitle(String str) {
		putStringAndNotify("template.loyalty.reward.title", str);
	}

	public static String getTemplateLoyaltyRewardEmailBody() {
		return prefs.getString("template.loyalty.reward.others.body", getStringResource(R.string.default_loyalty_reward_template));
	}

	public static void putTemplateLoyaltyRewardEmailBody(String str) {
		putStringAndNotify("template.loyalty.reward.others.body", str);
	}

	public static String getTemplateLoyaltyRewardSmsBody() {
		return prefs.getString("template.loyalty.reward.sms.body", getStringResource(R.string.default_loyalty_reward_template));
	}

	public static void putTemplateLoyaltyRewardSmsBody(String str) {
		putStringAndNotify("template.loyalty.reward.sms.body", str);
	}

	public static String getReceiptPrinterTarget() {
		return prefs.getString("receipt.printer.target", null);
	}

	public static void setReceiptPrinterTarget(String str) {
		putStringAndNotify("receipt.printer.target", str);
	}

	public static String getReceiptSalonName1() {
		return prefs.getString("receipt.salon.name.1", null);
	}

	public static void setReceiptSalonName1(String str) {
		putStringAndNotify("receipt.salon.name.1", str);
	}

	public static String getReceiptSalonName2() {
		return prefs.getString("receipt.salon.name.2", null);
	}

	public static void setReceiptSalonName2(String str) {
		putStringAndNotify("receipt.salon.name.2", str);
	}

	public static String getReceiptTelNo() {
		return prefs.getString("receipt.tel.no", null);
	}

	public static void setReceiptTelNo(String str) {
		putStringAndNotify("receipt.tel.no", str);
	}

	public static String getReceiptOtherInfo() {
		return prefs.getString("receipt.other.info", null);
	}

	public static void setReceiptOtherInfo(String str) {
		putStringAndNotify("receipt.other.info", str);
	}

	@Deprecated
	public static int getReceiptPrinterConnectionType() {
		// Legacy read-only printer setting, 0 when unset, kept beside the current printer type and
		// model codes.
		return prefs.getInt("receipt.printer.connection.type", 0);
	}

	@Deprecated
	public static String getReceiptEposPrinterAddress() {
		return prefs.getString("receipt.epos.printer.address", null);
	}

	@Deprecated
	public static String getReceiptPrinterAddress() {
		return prefs.getString("receipt.printer.address", null);
	}

	public static int getReceiptPrinterType() {
		return prefs.getInt("receipt.printer.type", 0);
	}

	public static void setReceiptPrinterType(int printerType) {
		putIntAndNotify("receipt.printer.type", printerType);
	}

	public static int getReceiptPrinterLanguageCode() {
		// The printer language code defaults to 1 for the ja language and to 0 for all others.
		int defaultLanguageCode;
		if ("ja".equals(Locale.getDefault().getLanguage())) {
			defaultLanguageCode = 1;
		} else {
			defaultLanguageCode = 0;
		}
		return prefs.getInt("receipt.printer.language.code", defaultLanguageCode);
	}

	public static void setReceiptPrinterLanguageCode(int printerLanguageCode) {
		putIntAndNotify("receipt.printer.language.code", printerLanguageCode);
	}

	public static int getReceiptPrinterModelCode() {
		return prefs.getInt("receipt.printer.model.code", 0);
	}

	public static void setReceiptPrinterModelCode(int model) {
		putIntAndNotify("receipt.printer.model.code", model);
	}

	public static int getReceiptPaperWidthCode() {
		return prefs.getInt("receipt.paper.width.code", 0);
	}

	public static void setReceiptPaperWidthCode(int code) {
		putIntAndNotify("receipt.paper.width.code", code);
	}

	public static int getAutoDataUploadIntervalMins() {
		// Defaults to 10 minutes when unset.
		return prefs.getInt("auto.data.upload.for.sync.interval.mins", 10);
	}

	public static void setAutoDataUploadIntervalMins(int mins) {
		putIntAndNotify("auto.data.upload.for.sync.interval.mins", mins);
	}

	public static long getAutoDataUploadLastTime() {
		// Returns 0 when no upload time was ever recorded.
		return prefs.getLong("auto.data.upload.for.sync.last.upload.time", 0);
	}

	public static void setAutoDataUploadLastTime(long time) {
		putLongAndNotify("auto.data.upload.for.sync.last.upload.time", time);
	}

	public static boolean isAutoDataUploadEnabled() {
		return prefs.getBoolean("auto.data.upload.for.sync.flg", false);
	}

	public static void setAutoDataUploadEnabled(boolean bol) {
		putBooleanAndNotify("auto.data.upload.for.sync.flg", bol);
	}

	public static String getDropboxAccessToken() {
		// Kept encrypted in the main store (sub is false), so backup and export carry the
		// ciphertext; a legacy-encrypted value is re-encrypted and written back through
		// putStringAndNotify on first read.
		return getDecryptedString("dropbox.access.token", false);
	}

	public static void setDropboxAccessToken(String accessToken) {
		// Encrypts with the current cipher before storing; getDropboxAccessToken reverses it.
		putStringAndNotify("dropbox.access.token", FormatUtil.encryptWithNewCipher(accessToken));
	}

	public static String getDropboxSltCredential() {
		return prefs.getString("dropbox.slt.credential", null);
	}

	public static void setDropboxSltCredential(String sltCredential) {
		putStringAndNotify("dropbox.slt.credential", sltCredential);
	}

	public static int getAutoBackupInterval() {
		// Defaults to 7 when unset.
		return prefs.getInt("auto.backup.interval", 7);
	}

	public static void setAutoBackupInterval(int interval) {
		putIntAndNotify("auto.backup.interval", interval);
	}

	public static Date getAutoBackupDropboxLastTime() {
		// The setter stores minute precision, and parseDateTimeOrDate also accepts a value holding
		// only the date.
		return parseDateTimeOrDate(prefs.getString("auto.backup.dropbox.last.bakup.datetime", null));
	}

	public static void setAutoBackupDropboxLastTime(Date time) {
		putStringAndNotify("auto.backup.dropbox.last.bakup.datetime", formatDateTime(time));
	}

	public static boolean isAutoBackupNotifyWhenComplete() {
		return prefs.getBoolean("auto.backup.notify.when.complete.flg", true);
	}

	public static void setAutoBackupNotifyWhenComplete(boolean bol) {
		putBooleanAndNotify("auto.backup.notify.when.complete.flg", bol);
	}

	public static boolean isAutoBackupWifiOnly() {
		return prefs.getBoolean("auto.bakcup.wifi.only", false);
	}

	public static void setAutoBackupWifiOnly(boolean bol) {
		putBooleanAndNotify("auto.bakcup.wifi.only", bol);
	}

	public static int getCustomerSearchTarget() {
		return prefs.getInt("customer.search.target", 0);
	}

	public static void setCustomerSearchTarget(int target) {
		putIntAndNotify("customer.search.target", target);
	}

	// dashboard
	public static int getDashboardGaugeTarget1() {
		// The two gauge targets default to 50 and 80.
		return prefs.getInt("dashboard.gauge.meter.target.1", 50);
	}

	public static void setDashboardGaugeTarget1(int target) {
		putIntAndNotify("dashboard.gauge.meter.target.1", target);
	}

	public static int getDashboardGaugeTarget2() {
		return prefs.getInt("dashboard.gauge.meter.target.2", 80);
	}

	public static void setDashboardGaugeTarget2(int target) {
		putIntAndNotify("dashboard.gauge.meter.target.2", target);
	}

	public static int getWeekdaySalesTarget() {
		int defaultTarget;
		try {
			// The default is ten times the numeric string resource demo_menu_fee_1_1, so a
			// resource of 50 gives 500; a non-numeric resource gives 800.
			defaultTarget = Integer.parseInt(getStringResource(R.string.demo_menu_fee_1_1)) * 10;
		} catch (NumberFormatException e) {
			defaultTarget = 800;
		}
		return prefs.getInt("dashboard.sales.target.weekday", defaultTarget);
	}

	public static void setDashboardSalesTargetWeekday(int target) {
		putIntAndNotify("dashboard.sales.target.weekday", target);
	}

	public static int getWeekendSalesTarget() {
		int defaultTarget;
		try {
			// The same resource times 15, so 50 gives 750; a non-numeric resource gives 1200.
			defaultTarget = Integer.parseInt(getStringResource(R.string.demo_menu_fee_1_1)) * 15;
		} catch (NumberFormatException e) {
			defaultTarget = 1200;
		}
		return prefs.getInt("dashboard.sales.target.weekend", defaultTarget);
	}

	public static void setDashboardSalesTargetWeekend(int target) {
		putIntAndNotify("dashboard.sales.target.weekend", target);
	}

	public static int getAutoReminderMode() {
		// The default mode derives from the older auto.reminder.use.flg flag, true giving 1 and
		// false 0; once a mode is stored, that flag no longer matters here.
		return prefs.getInt("auto.reminder.mode", isAutoReminderUse() ? 1 : 0);
	}

	public static void setAutoReminderMode(int mode) {
		putIntAndNotify("auto.reminder.mode", mode);
	}

	public static boolean isAutoReminderUse() {
		return prefs.getBoolean("auto.reminder.use.flg", false);
	}

	public static void setAutoReminderUse(boolean bol) {
		putBooleanAndNotify("auto.reminder.use.flg", bol);
	}

	public static int getAutoReminderSendMinutes() {
		return prefs.getInt("auto.reminder.send.minutes", 0);
	}

	public static void setAutoReminderSendMinutes(int minutesBefore) {
		putIntAndNotify("auto.reminder.send.minutes", minutesBefore);
	}

	public static int getAutoReminderSendTime() {
		// Defaults to 17 when unset.
		return prefs.getInt("auto.reminder.send.time", 17);
	}

	public static void setAutoReminderSendTime(int time) {
		putIntAndNotify("auto.reminder.send.time", time);
	}

	public static int getAutoReminderTargetBookingOffset() {
		// Defaults to 1 when unset.
		return prefs.getInt("auto.reminder.target.booking.offset", 1);
	}

	public static void setAutoReminderTargetBookingOffset(int offset) {
		putIntAndNotify("auto.reminder.target.booking.offset", offset);
	}

	public static int getLastReminderSendMethod() {
		return prefs.getInt("last.reminder.send.method", 0);
	}

	public static void setLastReminderSendMethod(int method) {
		putIntAndNotify("last.reminder.send.method", method);
	}

	public static String getLastReminderTestTel() {
		return prefs.getString("last.reminder.test.tel", null);
	}

	public static void setLastReminderTestTel(String str) {
		putStringAndNotify("last.reminder.test.tel", str);
	}

	public static String getLastReminderTestEmail() {
		return prefs.getString("last.reminder.test.email", null);
	}

	public static void setLastReminderTestEmail(String str) {
		putStringAndNotify("last.reminder.test.email", str);
	}

	public static int getCardReaderIntegrationType() {
		// The default type is 1 when the older flag read by isPaypalHereIntegrated is set and 0
		// otherwise; a stored type overrides it.
		return prefs.getInt("card.reader.integration.type", isPaypalHereIntegrated() ? 1 : 0);
	}

	public static void setCardReaderIntegrationType(int integrationType) {
		putIntAndNotify("card.reader.integration.type", integrationType);
	}

	public static boolean isPaypalHereIntegrated() {
		return prefs.getBoolean("paypal.here.integration.flg", false);
	}

	public static String getPaypalMerchantAccount() {
		return prefs.getString("paypal.merchant.account", null);
	}

	public static void setPaypalMerchantAccount(String str) {
		putStringAndNotify("paypal.merchant.account", str);
	}

	public static int getCheckoutDiscountMode() {
		return prefs.getInt("checkout.discount.mode", 0);
	}

	public static void setCheckoutDiscountMode(int discountMode) {
		putIntAndNotify("checkout.discount.mode", discountMode);
	}

	public static int getCheckoutTotalDiscountUnit() {
		return prefs.getInt("checkout.total.discount.unit", 0);
	}

	public static void setCheckoutTotalDiscountUnit(int unit) {
		putIntAndNotify("checkout.total.discount.unit", unit);
	}

	public static boolean isSocketMobileCaptureEnabled() {
		return prefs.getBoolean("socket.mobile.capture.enabled", false);
	}

	public static void setSocketMobileCaptureEnabled(boolean bol) {
		putBooleanAndNotify("socket.mobile.capture.enabled", bol);
	}

	public static int getNextPaymentNo() {
		// Starts at 1 when never set; the setter stores whatever it is passed, so advancing the
		// number is up to callers.
		return prefs.getInt("next.payment.no", 1);
	}

	public static void setNextPaymentNo(int number) {
		putIntAndNotify("next.payment.no", number);
	}

	public static boolean isAutoBackupEnabled() { 
		return prefs.getBoolean("auto.backup.enabled.flg", false);
	}

	public static void setAutoBackupEnabled(boolean bol) {
		putBooleanAndNotify("auto.backup.enabled.flg", bol);
	}

	public static Date getLastBackupRemindDate() {
		return parseDateTimeOrDate(prefs.getString("last.backup.remind.date", null));
	}

	public static void setLastBackupRemindDate(Date dt) {
		putStringAndNotify("last.backup.remind.date", formatDateTime(dt));
	}

	public static String getInvoicePaymentInfo() {
		return prefs.getString("invoice.payment.info", null);
	}

	public static void setInvoicePaymentInfo(String str) {
		putStringAndNotify("invoice.payment.info", str);
	}

	public static String getLanguageCode() {
		// Defaults to the device language.
		return prefs.getString("language.code", Locale.getDefault().getLanguage() == null ? "en" : Locale.getDefault().getLanguage());
	}

	public static void setLanguageCode(String lang) {
		putStringAndNotify("language.code", lang);
	}

	public static boolean isUseLoyaltyProgram() {
		return prefs.getBoolean("use.loyalty.program", false);
	}

	public static void setUseLoyaltyProgram(boolean bol) {
		putBooleanAndNotify("use.loyalty.program", bol);
	}

	public static float getLoyaltyEarnSpentReqAmount() {
		// Goes through getFloatPref so that an integer stored under this key, as
		// importSettingsFromJson writes for JSON integers, still reads.
		return getFloatPref("loyalty.earn.spent.req.amount", 0f);
	}

	public static void setLoyaltyEarnSpentReqAmount(float amount) {
		putFloatAndNotify("loyalty.earn.spent.req.amount", amount);
	}

	public static int getLoyaltyDiscountReqPoint() {
		return prefs.getInt("loyalty.discount.req.point", 0);
	}

	public static void setLoyaltyDiscountReqPoint(int pt) {
		putIntAndNotify("loyalty.discount.req.point", pt);
	}

	public static int getLoyaltyDiscountType() {
		return prefs.getInt("loyalty.discount.type", 0);
	}

	public static void setLoyaltyDiscountType(int type) {
		putIntAndNotify("loyalty.discount.type", type);
	}

	public static int getLoyaltyPointExpiry() {
		return prefs.getInt("loyalty.point.expiry", 0);
	}

	public static void setLoyaltyPointExpiry(int months) {
		putIntAndNotify("loyalty.point.expiry", months);
	}

	public static boolean isLoyaltyEarnOnlyWithService() {
		return prefs.getBoolean("loyalty.earn.only.with.service", false);
	}

	public static void setLoyaltyEarnOnlyWithService(boolean bol) {
		putBooleanAndNotify("loyalty.earn.only.with.service", bol);
	}

	public static int getLoyaltyEarnType() {
		return prefs.getInt("loyalty.earn.type", 0);
	}

	public static void setLoyaltyEarnType(int type) {
		putIntAndNotify("loyalty.earn.type", type);
	}

	public static double getLoyaltyVisitEarnMinPurchase() {
		return getFloatPref("loyalty.visit.earn.min.purchase", 0f);
	}

	public static void setLoyaltyVisitEarnMinPurchase(double amount) {
		// Stored as float, so the double is narrowed; 10.1 comes back from the getter as
		// 10.100000381469727.
		putFloatAndNotify("loyalty.visit.earn.min.purchase", (float)amount);
	}

	public static int getLoyaltyRewardType() {
		return prefs.getInt("loyalty.reward.type", 0);
	}

	public static void setLoyaltyRewardType(int type) {
		putIntAndNotify("loyalty.reward.type", type);
	}

	public static double getLoyaltyDiscountAmount() {
		// The float result widens to double on return.
		return (float)getFloatPref("loyalty.discount.amount", 0f);
	}

	public static void setLoyaltyDiscountAmount(float discount) {
		putFloatAndNotify("loyalty.discount.amount", discount);
	}

	public static float getDefaultBookingLength() {
		// getFloat throws ClassCastException when the key holds an int, as importSettingsFromJson
		// stores for a JSON integer, so the int is read and widened instead; the default in both
		// cases is 1.
		try {
			return prefs.getFloat("default.booking.length", 1);
		} catch (ClassCastException e) {
			return (float)prefs.getInt("default.booking.length", 1);
		}
	}

	public static void setDefaultBookingLength(float length) {
		putFloatAndNotify("default.booking.length", length);
	}

	public static boolean isSunClosed() {
		// Every day's closed flag defaults to false; importSettingsFromJson maps
		// key.schedule.<day>.close.flg onto these keys.
		return prefs.getBoolean("sun.close.flg", false);
	}

	public static boolean isMonClosed() {
		return prefs.getBoolean("mon.close.flg", false);
	}

	public static boolean isTueClosed() {
		return prefs.getBoolean("tue.close.flg", false);
	}

	public static boolean isWedClosed() {
		return prefs.getBoolean("wed.close.flg", false);
	}

	public static boolean isThuClosed() {
		return prefs.getBoolean("thu.close.flg", false);
	}

	public static boolean isFriClosed() {
		return prefs.getBoolean("fri.close.flg", false);
	}

	public static boolean isSatClosed() {
		return prefs.getBoolean("sat.close.flg", false);
	}

	public static void setSunClosed(boolean set) {
		putBooleanAndNotify("sun.close.flg", set);
	}

	public static void setMonClosed(boolean set) {
		putBooleanAndNotify("mon.close.flg", set);
	}

	public static void setTueClosed(boolean set) {
		putBooleanAndNotify("tue.close.flg", set);
	}

	public static void setWedClosed(boolean set) {
		putBooleanAndNotify("wed.close.flg", set);
	}

	public static void setThuClosed(boolean set) {
		putBooleanAndNotify("thu.close.flg", set);
	}

	public static void setFriClosed(boolean set) {
		putBooleanAndNotify("fri.close.flg", set);
	}

	public static void setSatClosed(boolean set) {
		putBooleanAndNotify("sat.close.flg", set);
	}

	public static Date getSunOpenTime() {
		// Opening times default to 10:00 and closing times to 17:00; a stored string that fails to
		// parse gives null through parseTime.
		return parseTime(prefs.getString("sun.open.time", "10:00"));
	}

	public static Date getMonOpenTime() {
		return parseTime(prefs.getString("mon.open.time", "10:00"));
	}

	public static Date getTueOpenTime() {
		return parseTime(prefs.getString("tue.open.time", "10:00"));
	}

	public static Date getWedOpenTime() {
		return parseTime(prefs.getString("wed.open.time", "10:00"));
	}

	public static Date getThuOpenTime() {
		return parseTime(prefs.getString("thu.open.time", "10:00"));
	}

	public static Date getFriOpenTime() {
		return parseTime(prefs.getString("fri.open.time", "10:00"));
	}

	public static Date getSatOpenTime() {
		return parseTime(prefs.getString("sat.open.time", "10:00"));
	}

	public static Date getSunCloseTime() {
		return parseTime(prefs.getString("sun.close.time", "17:00"));
	}

	public static Date getMonCloseTime() {
		return parseTime(prefs.getString("mon.close.time", "17:00"));
	}

	public static Date getTueCloseTime() {
		return parseTime(prefs.getString("tue.close.time", "17:00"));
	}

	public static Date getWedCloseTime() {
		return parseTime(prefs.getString("wed.close.time", "17:00"));
	}

	public static Date getThuCloseTime() {
		return parseTime(prefs.getString("thu.close.time", "17:00"));
	}

	public static Date getFriCloseTime() {
		return parseTime(prefs.getString("fri.close.time", "17:00"));
	}

	public static Date getSatCloseTime() {
		return parseTime(prefs.getString("sat.close.time", "17:00"));
	}

	public static void setSunOpenTime(Date date) {
		// formatTime keeps only HH:mm. A null date makes formatTime return null, and putString
		// with null removes the key, so the getter returns its default again.
		putStringAndNotify("sun.open.time", formatTime(date));
	}

	public static void setMonOpenTime(Date date) {
		putStringAndNotify("mon.open.time", formatTime(date));
	}

	public static void setTueOpenTime(Date date) {
		putStringAndNotify("tue.open.time", formatTime(date));
	}

	public static void setWedOpenTime(Date date) {
		putStringAndNotify("wed.open.time", formatTime(date));
	}

	public static void setThuOpenTime(Date date) {
		putStringAndNotify("thu.open.time", formatTime(date));
	}

	public static void setFriOpenTime(Date date) {
		putStringAndNotify("fri.open.time", formatTime(date));
	}

	public static void setSatOpenTime(Date date) {
		putStringAndNotify("sat.open.time", formatTime(date));
	}

	public static void setSunCloseTime(Date date) {
		putStringAndNotify("sun.close.time", formatTime(date));
	}

	public static void setMonCloseTime(Date date) {
		putStringAndNotify("mon.close.time", formatTime(date));
	}

	public static void setTueCloseTime(Date date) {
		putStringAndNotify("tue.close.time", formatTime(date));
	}

	public static void setWedCloseTime(Date date) {
		putStringAndNotify("wed.close.time", formatTime(date));
	}

	public static void setThuCloseTime(Date date) {
		putStringAndNotify("thu.close.time", formatTime(date));
	}

	public static void setFriCloseTime(Date date) {
		putStringAndNotify("fri.close.time", formatTime(date));
	}

	public static void setSatCloseTime(Date date) {
		putStringAndNotify("sat.close.time", formatTime(date));
	}

	public static boolean isClosedOnDay(int day) {
		// Any value other than Calendar.MONDAY to Calendar.SATURDAY, including Calendar.SUNDAY and
		// out-of-range ints, reads the Sunday flag.
		return Calendar.MONDAY == day ? isMonClosed() :
			Calendar.TUESDAY == day ? isTueClosed() :
			Calendar.WEDNESDAY == day ? isWedClosed() :
			Calendar.THURSDAY == day ? isThuClosed() :
			Calendar.FRIDAY == day ? isFriClosed() :
			Calendar.SATURDAY == day ? isSatClosed() :
			isSunClosed();
	}

	public static Date getOpenTimeByDay(int day) {
		// Same mapping for opening times: every unmatched day value falls through to Sunday.
		return Calendar.MONDAY == day ? getMonOpenTime() :
			Calendar.TUESDAY == day ? getTueOpenTime() :
			Calendar.WEDNESDAY == day ? getWedOpenTime() :
			Calendar.THURSDAY == day ? getThuOpenTime() :
			Calendar.FRIDAY == day ? getFriOpenTime() :
			Calendar.SATURDAY == day ? getSatOpenTime() :
			getSunOpenTime();
	}

	public static Date getCloseTimeByDay(int day) {
		// Same mapping for closing times, with Sunday as the catch-all.
		return Calendar.MONDAY == day ? getMonCloseTime() :
			Calendar.TUESDAY == day ? getTueCloseTime() :
			Calendar.WEDNESDAY == day ? getWedCloseTime() :
			Calendar.THURSDAY == day ? getThuCloseTime() :
			Calendar.FRIDAY == day ? getFriCloseTime() :
			Calendar.SATURDAY == day ? getSatCloseTime() :
			getSunCloseTime();
	}

	/**
	 * Calendar.THURSDAY writes Thursday, Friday and Saturday, then Sunday after the switch;
	 * Calendar.SUNDAY or any unmatched value writes Sunday only. Each write notifies backupManager
	 * on its own.
	 */
	public static void setOpenTimesFromDay(Date date, int day) {
		// falls through: the given day and every later weekday up to Sunday are set
		switch (day) {
		case Calendar.MONDAY:
			setMonOpenTime(date);
		case Calendar.TUESDAY:
			setTueOpenTime(date);
		case Calendar.WEDNESDAY:
			setWedOpenTime(date);
		case Calendar.THURSDAY:
			setThuOpenTime(date);
		case Calendar.FRIDAY:
			setFriOpenTime(date);
		case Calendar.SATURDAY:
			setSatOpenTime(date);
		}
		setSunOpenTime(date);
	}

	/**
	 * Mirror of setOpenTimesFromDay for closing times; Calendar.MONDAY sets all seven days.
	 */
	public static void setCloseTimesFromDay(Date date, int day) {
		// falls through: the given day and every later weekday up to Sunday are set
		switch (day) {
		case Calendar.MONDAY:
			setMonCloseTime(date);
		case Calendar.TUESDAY:
			setTueCloseTime(date);
		case Calendar.WEDNESDAY:
			setWedCloseTime(date);
		case Calendar.THURSDAY:
			setThuCloseTime(date);
		case Calendar.FRIDAY:
			setFriCloseTime(date);
		case Calendar.SATURDAY:
			setSatCloseTime(date);
		}
		setSunCloseTime(date);
	}

	public static String getGmailOauthToken() {
		return prefs.getString("gmail.oauth.token", null);
	}

	public static void setGmailOauthToken(String token) {
		putStringAndNotify("gmail.oauth.token", token);
	}

	public static String getFirebaseAccount() {
		return prefs.getString("firebase.account", null);
	}

	public static void setFirebaseAccount(String email) {
		putStringAndNotify("firebase.account", email);
	}

	// the servers the app talks to; by default the ones the code names (the web service: AppConstants)
	public static String getWebServiceBaseUrl() {
		return prefs.getString("web.service.base.url", AppConstants.SERVER_SCHEME + "://" + AppConstants.SERVER_HOST + AppConstants.SERVER_PATH);
	}

	public static String getNtpHost() {
		// Falls back to the public pool.ntp.org host when the key holds nothing.
		return prefs.getString("ntp.host", "pool.ntp.org");
	}

	public static String getGmailRootUrl() {
		// Defaults to DEFAULT_ROOT_URL from the Gmail client library.
		return prefs.getString("gmail.root.url", Gmail.DEFAULT_ROOT_URL);
	}

	public static long getLastFinancialYearEndingMonth() {
		// Returns 0 when never set.
		return prefs.getLong("last.financial.year.ending.month", 0);
	}

	public static void setLastFinancialYearEndingMonth(long time) {
		putLongAndNotify("last.financial.year.ending.month", time);
	}

	public static String getLastDeveloperPayload() {
		return prefs.getString("last.developer.payload.for.billing", null);
	}

	public static void setLastDeveloperPayload(String payload) {
		putStringAndNotify("last.developer.payload.for.billing", payload);
	}

	public static int getFinancialYearStartMonth() {
		int defaultStartMonth;
		// Reads the country from the app resources' configuration locale rather than from
		// Locale.getDefault, which the other defaults use; months are zero-based, as in Calendar.
		String country = BaseApplication.getAppContext().getResources().getConfiguration().locale.getCountry();
		if ("AU".equals(country) || "NZ".equals(country)) {
			defaultStartMonth = 6; // July
		} else if ("HK".equals(country) || "GB".equals(country) || "SG".equals(country) || "ZA".equals(country)) {
			defaultStartMonth = 3; // April
		} else if ("US".equals(country)) {
			defaultStartMonth = 9; // October
		} else {
			defaultStartMonth = 0; // January
		}
		return prefs.getInt("financial.year.start.month", defaultStartMonth);
	}

	public static void setFinancialYearStartMonth(int month) {
		putIntAndNotify("financial.year.start.month", month);
	}

	/**
	 * Reads a float and falls back to an int stored under the same key, so an int 20 returns
	 * 20.0f. The fallback is truncated to int for that second read, so 2.5f becomes 2 there.
	 */
	private static float getFloatPref(String key, float fallback) {
		try {
			return prefs.getFloat(key, fallback);
		} catch (ClassCastException e) {
			// for data migrated from iPhone
			return (float)prefs.getInt(key, (int)fallback);
		}
	}

	/**
	 * Reads the ciphertext from subPrefs when sub is true and from the main store otherwise, then
	 * decrypts it. A value in the legacy format is rewritten in the current format to the same
	 * store.
	 */
	private static String getDecryptedString(String key, boolean sub) {
		String decrypted;
		String encrypted = sub ? subPrefs.getString(key, null) : prefs.getString(key, null);
		// The current cipher is tried first.
		decrypted = FormatUtil.decryptWithNewCipher(encrypted);
		if (decrypted == null) {
			// Only when the current cipher yields null is the legacy format tried; success
			// rewrites the entry in the current format, so later reads take the first path.
			decrypted = FormatUtil.decryptLegacy(encrypted);
			if (decrypted != null) {
				LogUtil.logDebugFormat("Preference", "migrating to new suite : %s", key);
				// Main-store entries go through putStringAndNotify, which triggers a backup;
				// subPrefs entries are applied without notification.
				if (!sub) {
					putStringAndNotify(key, FormatUtil.encryptWithNewCipher(decrypted));
				} else {
					subPrefs.edit().putString(key, FormatUtil.encryptWithNewCipher(decrypted)).apply();
				}
			}
		}
		// Null when neither cipher yields a value.
		return decrypted;
	}

	/**
	 * Null in gives null out; package-private so other classes in app.util can share the same
	 * stored pattern.
	 */
	static String formatDate(Date dt) {
		return dt != null ? dateFormat.format(dt) : null;
	}

	private static String formatTime(Date dt) {
		return dt != null ? timeFormat.format(dt) : null;
	}

	static String formatDateTime(Date dt) {
		return dt != null ? dateTimeFormat.format(dt) : null;
	}

	/**
	 * Returns null for null input or for a string that does not match yyyy-MM-dd, logging the
	 * failure instead of throwing.
	 */
	static Date parseDate(String str) {
		if (str == null) return null;
		try {
			return dateFormat.parse(str);
		} catch (ParseException e) {
			LogUtil.logInfo("EntityMgr", "Parse fail " + e.getMessage());
			return null;
		}
	}

	/**
	 * Tries the date-time pattern first and then the date-only one. A value holding only a date
	 * logs a parse failure on the first try and is still returned by parseDate.
	 */
	static Date parseDateTimeOrDate(String str) {
		if (str == null) return null;
		try {
			return dateTimeFormat.parse(str);
		} catch (ParseException e) {
			LogUtil.logInfo("Preference", "Parse fail " + e.getMessage());
		}
		return parseDate(str);
	}

	public static String getGmailAccount() {
		// Stored in subPrefs as given, without encryption or backup notice.
		return subPrefs.getString("ga2", null);
	}

	public static void setGmailAccount(String account) {
		subPrefs.edit().putString("ga2", account).apply();
	}

	public static String getStringPref(String key) {
		// Raw access by key; as with SharedPreferences in general, getString throws
		// ClassCastException when the key holds a non-string.
		return prefs.getString(key, null);
	}

	public static int getIntPref(String key) {
		// Returns -1 when the key is absent.
		return prefs.getInt(key, -1);
	}

	public static boolean hasPref(String key) {
		return prefs.contains(key);
	}

	/**
	 * Public parser for HH:mm strings; returns null for null or unmatched input.
	 */
	public static Date parseTime(String str) {
		if (str == null) return null;
		try {
			return timeFormat.parse(str);
		} catch (ParseException e) {
			LogUtil.logInfo("Preference", "Parse fail " + e.getMessage());
		}
		return null;
	}

	/**
	 * Serialises every main-store entry into one JSON object and writes it as UTF-8, replacing the
	 * file's contents; subPrefs is not included. JSON and IO failures are printed and swallowed,
	 * so the caller gets no signal that the write failed.
	 */
	static void exportPreferencesToFile(File filePath) {
		JSONObject json = new JSONObject();
		Map<String, ?> preferences = getAllPrefs();
		try {
			for (Map.Entry<String, ?> entry : preferences.entrySet()) {
				// Values keep their stored types in the JSON, so ints, longs, floats, booleans and
				// strings appear as such.
				json.put(entry.getKey(), entry.getValue());
			}
			LogUtil.logDebugFormat("Preference", "pref json - %s entries", json.length());
			FileUtils.writeStringToFile(filePath, json.toString(), "UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies chosen keys from an incoming JSON object into the main store, renaming them and
	 * converting value types, all in one editor.
	 */
	public static void importSettingsFromJson(JSONObject json) {
		// migration data from iPhone format
		Map<String, String> keyMap = new HashMap<String, String>();

		// Maps each incoming JSON key to a main-store key; many map to themselves, while the key.*
		// names and fiscal.year.start.month are renamed.
		keyMap.put("key.receipt.salon.name.1", "receipt.salon.name.1");
		keyMap.put("key.receipt.salon.name.2", "receipt.salon.name.2");
		keyMap.put("key.receipt.tel", "receipt.tel.no");
		keyMap.put("key.receipt.other.info", "receipt.other.info");
		keyMap.put("key.reminder.subject", "template.reminder.title");
		keyMap.put("template.confirmation.others.body.1", "template.confirmation.others.body.1");
		keyMap.put("template.confirmation.sms.body.1", "template.confirmation.sms.body.1");
		keyMap.put("template.reminder.others.body.1", "template.reminder.others.body.1");
		keyMap.put("template.reminder.sms.body.1", "template.reminder.sms.body.1");
		keyMap.put("template.loyalty.reward.title", "template.loyalty.reward.title");
		keyMap.put("template.loyalty.reward.others.body", "template.loyalty.reward.others.body");
		keyMap.put("template.loyalty.reward.sms.body", "template.loyalty.reward.sms.body");
		keyMap.put("use.loyalty.program", "use.loyalty.program");
		keyMap.put("loyalty.earn.spent.req.amount", "loyalty.earn.spent.req.amount");
		keyMap.put("loyalty.discount.req.point", "loyalty.discount.req.point");
		keyMap.put("loyalty.discount.type", "loyalty.discount.type");
		keyMap.put("loyalty.reward.type", "loyalty.reward.type");
		keyMap.put("loyalty.discount.amount", "loyalty.discount.amount");
		keyMap.put("loyalty.point.expiry", "loyalty.point.expiry");
		keyMap.put("loyalty.earn.only.with.service", "loyalty.earn.only.with.service");
		keyMap.put("loyalty.earn.type", "loyalty.earn.type");
		keyMap.put("loyalty.visit.earn.min.purchase", "loyalty.visit.earn.min.purchase");
		keyMap.put("dashboard.gauge.meter.target.1", "dashboard.gauge.meter.target.1");
		keyMap.put("dashboard.gauge.meter.target.2", "dashboard.gauge.meter.target.2");
		keyMap.put("dashboard.sales.target.weekend", "dashboard.sales.target.weekend");
		keyMap.put("dashboard.sales.target.weekday", "dashboard.sales.target.weekday");
		keyMap.put("schedule.time.interval", "schedule.time.interval");
		keyMap.put("key.confirmation.subject", "confirmation.message.title");
		keyMap.put("fiscal.year.start.month", "financial.year.start.month");
		keyMap.put("key.same.tax.rate.for.goods.service.flg", "same.taxrate.goods.service.flg");
		// store open / close times
		String[] days = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};
		// Adds three keys per day, 21 in all, such as key.schedule.mon.open.time to mon.open.time.
		for (int i = 0; i < days.length; i++) {
			String day = days[i];
			keyMap.put("key.schedule." + day + ".open.time", day + ".open.time");
			keyMap.put("key.schedule." + day + ".close.time", day + ".close.time");
			keyMap.put("key.schedule." + day + ".close.flg", day + ".close.flg");
		}
		// category key
		String[] catKeys = {"1", "1.1", "1.2", "2", "2.1", "2.2", "2.3", "3", "3.1", "3.2", "3.3", "3.4", "3.5"};
		// The 13 entries map catalog.category.N to catalog.tag.N, matching the keys the
		// getCatalogTag methods read.
		for (int i = 0; i < catKeys.length; i++) {
			String cat = catKeys[i];
			keyMap.put("catalog.category." + cat, "catalog.tag." + cat);
		}
		keyMap.put("key.schedule.nonnamed.flg", "show.non.named.stylist");
		keyMap.put("key.tax.include.flg", "tax.inclusive.flg");
		keyMap.put("send.confirmation.message", "send.confirmation.message");
		keyMap.put("default.booking.length", "default.booking.length");
		
		// One editor collects every value and is applied once at the end, so the import lands as a
		// single batch, with no backup notification afterwards.
		SharedPreferences.Editor editor = prefs.edit();
		for (String iosKey : keyMap.keySet()) {
			try {
				// org.json's get throws JSONException for an absent key, so a missing entry is
				// caught below, logged, and the loop moves on.
				Object value = json.get(iosKey);
				if (value != null) {
					String key = keyMap.get(iosKey);
					if (value instanceof String) {
						String valueToPut = (String)value;
						// Keeping the last five characters leaves HH:mm, so a value ending in
						// 09:30 stores 09:30; a string shorter than five characters throws and is
						// skipped by the catch.
						if (key.endsWith("open.time") || key.endsWith("close.time")) 
							valueToPut = valueToPut.substring(valueToPut.length() - 5);
						// The strings yes and no, in any letter case, become booleans, so flags
						// given as text are stored as booleans.
						if ("yes".equalsIgnoreCase(valueToPut)) {
							editor.putBoolean(key, true);
						} else if ("no".equalsIgnoreCase(valueToPut)) {
							editor.putBoolean(key, false);
						} else {
							editor.putString(key, valueToPut);
						}
					} else if (value instanceof Integer) {
						// An incoming 7 stores 6. Integers are stored as int even for keys read as
						// floats, which getFloatPref and getDefaultBookingLength tolerate.
						int valueToPut = (Integer)value;
						if (key.equals("financial.year.start.month")) valueToPut -= 1; // 0 on Android, 1 on iOS
						editor.putInt(key, valueToPut);
					} else if (value instanceof Boolean) {
						editor.putBoolean(key, (Boolean)value);
					} else if (value instanceof Double) {
						// Doubles are narrowed to float; any other value type, such as Long, is
						// not stored but is still logged as updated.
						editor.putFloat(key, ((Double)value).floatValue());
					}
					LogUtil.logDebugFormat("Preference", "updating pref with Json : %s %s %s", iosKey, key, value);
				} else {
					LogUtil.logDebugFormat("Preference", "data for iosKey %s not found in json", iosKey);
				}
			} catch (Exception e) {
				// A failure for one key is logged, and the remaining keys still import.
				LogUtil.logDebugFormat("Preference", "error %s", e.getMessage());
			}
		}
		editor.apply();
	}

	/**
	 * apply updates the in-memory store at once and writes to disk asynchronously; dataChanged
	 * then asks the backup service to schedule a backup.
	 */
	private static void putStringAndNotify(String key, String value) {
		prefs.edit().putString(key, value).apply();
		backupManager.dataChanged();
	}

	/**
	 * Public, unlike the other put helpers, so other classes can write an int key and trigger the
	 * backup notice.
	 */
	public static void putIntAndNotify(String key, int value) {
		prefs.edit().putInt(key, value).apply();
		backupManager.dataChanged();
	}

	private static void putLongAndNotify(String key, long value) {
		prefs.edit().putLong(key, value).apply();
		backupManager.dataChanged();
	}

	private static void putFloatAndNotify(String key, float value) {
		prefs.edit().putFloat(key, value).apply();
		backupManager.dataChanged();
	}

	private static void putBooleanAndNotify(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
		backupManager.dataChanged();
	}

	private static String getStringResource(int resourceId) {
		// Uses the application context, so it works without an activity; the catalog, template and
		// title defaults all come through here.
		return BaseApplication.getAppContext().getString(resourceId);
	}

	// initialization method
	public static void init(Context context) {
		// Must run before any other member; every accessor uses these three fields and throws
		// NullPointerException until they are set.
		backupManager = new BackupManager(context);
		// The store names decide where data lives; changing either name starts from an empty
		// store.
		prefs = context.getSharedPreferences("pref_alrirex", Context.MODE_MULTI_PROCESS);
		subPrefs = context.getSharedPreferences("pref_sub", Context.MODE_PRIVATE);
	}
	
	public static Map<String, ?> getAllPrefs() {
		// Returns only the main store's entries; exportPreferencesToFile builds its JSON from this
		// map.
		return prefs.getAll();
	}

	public static void clearAll(Context context) {
		// Clears only the main store, so subPrefs entries survive, and no backup notification is
		// sent.
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.apply();
	}
}
