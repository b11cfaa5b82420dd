/*
 * Mirrors bookings to and from the Android calendar provider, where each stylist's calendar is
 * found by a display name equal to the stylist's name. Events written here carry a description
 * marker holding the booking id. findEventId searches for that marker so updateEvent and
 * deleteEvent can reach the matching event. getBookingsForDay reads a day's other events back as
 * pseudo-bookings and skips marked ones so the app's own entries are not listed twice. Every
 * public method first checks calendar permission and returns an empty or zero result without it.
 */
package app.booking2;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;

import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Pet;
import au.com.alrirex.db.entity.WeeklySchedule;

import app.util.EntityCache;
import app.util.FormatUtil;
import app.util.PackageUtil;
import app.util.LogUtil;
import app.util.PetSelectionUtil;
import app.util.SystemUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class GoogleCalendarUtil {

	private static final Uri calendarUri = Calendars.CONTENT_URI;
	private static final Uri eventUri = Events.CONTENT_URI;
	private static final Uri instanceUri = Instances.CONTENT_URI;

	private static final String calendarNameColumn = Calendars.CALENDAR_DISPLAY_NAME;
	private static final String idColumn = Calendars._ID;
	private static final String ownerAccountColumn = Calendars.OWNER_ACCOUNT;
	private static final String allDayColumn = Events.ALL_DAY;
	private static final String descriptionColumn = Events.DESCRIPTION;
	private static final String titleColumn = Events.TITLE;
	private static final String beginColumn = Instances.BEGIN;
	private static final String endColumn = Instances.END;
	private static final String eventIdColumn = Instances.EVENT_ID;
	private static final String calendarIdColumn = Events.CALENDAR_ID;
	private static final String dtstartColumn = Events.DTSTART;
	private static final String dtendColumn = Events.DTEND;
	private static final String eventTimezoneColumn = Events.EVENT_TIMEZONE;

	ContentResolver resolver;
	Context context;

	public GoogleCalendarUtil(Context context) {
		this.context = context;
		this.resolver = context.getContentResolver();
	}

	/**
	 * Title is the customer name, or "name : pets" when the installed-app check passes and the
	 * booking has pets. A booking without a customer, or with an empty title, falls back to its
	 * memo.
	 */
	private ContentValues buildEventValues(String calendarId, Booking booking){
		ContentValues values = new ContentValues();
		values.put(calendarIdColumn, calendarId);
		String title = null;
		if (booking.getCustomer() != null) {
			List<Pet> pets = PetSelectionUtil.getBookingPets(booking);
			if (PackageUtil.isTapGroomApp() && pets.size() > 0) {
				title = String.format("%s : %s", booking.getCustomer().getName(), PetSelectionUtil.joinPetNames(pets));
			} else {
				title = booking.getCustomer().getName();
			}
		}
		if (FormatUtil.isEmpty(title)) {
			title = booking.getMemo();
		}
		values.put(titleColumn, title);
		// This marker is the only link between an event and its booking: findEventId matches it
		// with LIKE, and getBookingsForDay skips any event containing its prefix.
		values.put(descriptionColumn, "#alrirex " + booking.getId() + "#");
		values.put(dtstartColumn, booking.getStartDateTime().getTime());
		values.put(dtendColumn, booking.getEndDateTime().getTime());
		LogUtil.logDebug("GoogleCalendarUtil", "eventTimezone : " + TimeZone.getDefault().getID());
		// Start and end are stored as epoch millis, so the zone id only tells the provider how to
		// display them.
		values.put(eventTimezoneColumn, TimeZone.getDefault().getID());

		return values;
	}

	/**
	 * Uses the first calendar whose display name exactly equals the trimmed stylist name. It
	 * returns null when none matches or the provider returns no cursor, which makes insertEvent
	 * and updateEvent give up.
	 */
	private String findCalendarId(WeeklySchedule stylist) {
		String calendarId = null;

		Cursor cur = resolver.query(calendarUri,  new String[] { idColumn }, calendarNameColumn + " = ? " , new String[] {stylist.getName().trim()}, null);
		try {
			if (cur != null && cur.moveToNext()) {
				calendarId = cur.getString(0); // id
				LogUtil.logDebug("GoogleCalendarUtil", "stylist : " + stylist.getName());
			} else {
				LogUtil.logDebugFormat("GoogleCalendarUtil", "Calendar not found for : %s", stylist.getName());
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return calendarId;
	}

	/**
	 * Returns the id of the first timed event whose description contains this booking's marker, or
	 * null when there is none or permission is missing.
	 */
	private Long findEventId(Booking booking) {
		if (!SystemUtil.hasCalendarPermission(context)) {
			return null;
		}

		Long eventId = null;

		// The instance search window runs from three months before the booking start to three
		// months after: the same Calendar is moved back 3, then forward 6. For a 15 May start the
		// window is 15 Feb to 15 Aug, and an event outside it is not found.
		Calendar start = new GregorianCalendar();
		start.setTime(booking.getStartDateTime());
		start.add(Calendar.MONTH, -3);
		long startMillis = start.getTimeInMillis();

		start.add(Calendar.MONTH, 6);
		long endMillis = start.getTimeInMillis();

		Uri.Builder builder = instanceUri.buildUpon();
		ContentUris.appendId(builder, startMillis);
		ContentUris.appendId(builder, endMillis);
		LogUtil.logDebug("GoogleCalendarUtil", builder.build().getPath());
		// The closing # in the pattern keeps booking 1 from matching an event for booking 12,
		// because "#... 12#" does not contain "1#" right after the tag and space. All-day events
		// are excluded.
		Cursor cur = resolver.query(builder.build(),  new String[] { eventIdColumn, descriptionColumn },
				allDayColumn + " = 0 and " + descriptionColumn + " like '%#alrirex " + booking.getId() + "#%'", null, null);
		try {
			if (cur != null && cur.moveToNext()) {
				eventId = cur.getLong(0);
				LogUtil.logDebug("GoogleCalendarUtil", "event id : " + eventId + " description : " + cur.getString(1));
			} else {
				LogUtil.logDebug("GoogleCalendarUtil", "event id not found for booking : " + booking.getId());
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return eventId;
	}

	/**
	 * Runs one calendar lookup per cached stylist and collects those with no calendar of the same
	 * name.
	 */
	public List<WeeklySchedule> getStylistsWithoutCalendar() {
		List<WeeklySchedule> stylists = new ArrayList<WeeklySchedule>();
		if (!SystemUtil.hasCalendarPermission(context)) {
			return stylists;
		}

		for (WeeklySchedule stylist : EntityCache.getStylists()) {
			if (findCalendarId(stylist) == null) {
				stylists.add(stylist);
			}
		}

		return stylists;
	}

	/**
	 * Returns the provider's deleted-row count, which is 0 when no marked event is found in the
	 * six-month window.
	 */
	public int deleteEvent(Booking booking) {
		if (!SystemUtil.hasCalendarPermission(context)) {
			return 0;
		}

		int result = 0;
		Long eventId = findEventId(booking);

		if (eventId != null) {
			result = resolver.delete(ContentUris.withAppendedId(eventUri, eventId), null, null);
			LogUtil.logDebug("GoogleCalendarUtil", "Event deleted " + result);
		} else {
			LogUtil.logDebug("GoogleCalendarUtil", "No event to delete");
		}

		return result;
	}

	/**
	 * Lists the day's timed events from every calendar not named after another stylist. This
	 * covers the given stylist's calendar and any unrelated calendars, as pseudo-bookings that are
	 * not stored.
	 */
	public List<Booking> getBookingsForDay(Calendar date, String stylistName) {
		if (!SystemUtil.hasCalendarPermission(context)) {
			return new ArrayList<Booking>();
		}

		// Mutates the caller's Calendar: it leaves set to 23:59:59.000 of the same day, which is
		// why getBookingsForDate passes a fresh copy.
		date.set(Calendar.HOUR_OF_DAY, 0);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MILLISECOND, 0);
		LogUtil.logDebug("GoogleCalendarUtil", "start : " + date.getTime().toString());
		long startMillis = date.getTimeInMillis();

		date.set(Calendar.HOUR_OF_DAY, 23);
		date.set(Calendar.MINUTE, 59);
		date.set(Calendar.SECOND, 59);
		date.set(Calendar.MILLISECOND, 0);
		LogUtil.logDebug("GoogleCalendarUtil", "end : " + date.getTime().toString());
		long endMillis = date.getTimeInMillis();

		// If stylistName matches no cached stylist, every stylist's name lands in this exclusion
		// list, so only calendars not named after any stylist are read.
		List<String> stylistNames = new ArrayList<String>();
		for (WeeklySchedule stylist : EntityCache.getStylists()) {
			if (!stylist.getName().equals(stylistName)) {
				stylistNames.add(stylist.getName());
			}
		}

		String selection = null;
		String[] selectionArgs = null;
		if (stylistNames.size() > 0) {
			// exclude calendars named after the other stylists, one placeholder per name
			selectionArgs = stylistNames.toArray(new String[0]);
			StringBuilder placeholders = new StringBuilder();
			for (int idx = 0; idx < selectionArgs.length; idx++) {
				placeholders.append(idx == 0 ? "?" : ",?");
			}
			selection = calendarNameColumn + " not in (" + placeholders + ")";
			LogUtil.logDebugFormat("GoogleCalendarUtil", "not in arg : %s", FormatUtil.join(stylistNames, ","));
		}

		// A null cursor means the provider is unavailable, and an empty list is returned.
		Cursor calendarCur = resolver.query(calendarUri,  new String[] { idColumn, calendarNameColumn, ownerAccountColumn}, selection, selectionArgs, null);

		List<Booking> bookings = new ArrayList<Booking>();
		if (calendarCur == null) {
			LogUtil.logDebug("GoogleCalendarUtil", "Calendar not supported");
			return bookings;
		}

		try {
			while (calendarCur.moveToNext()) {
				String calendarId = calendarCur.getString(0);
				LogUtil.logDebug("GoogleCalendarUtil", "Id: " + calendarId + " Display Name: " + calendarCur.getString(1));
				Uri.Builder builder = instanceUri.buildUpon();
				LogUtil.logDebugFormat("GoogleCalendarUtil", "event search url : %s", instanceUri.toString());
				ContentUris.appendId(builder, startMillis);
				ContentUris.appendId(builder, endMillis);
				String cond = calendarIdColumn + " = ? and " + allDayColumn + " = 0 ";
				String[] args = new String[] {calendarId};
				String order = beginColumn + " ASC";
				LogUtil.logDebugFormat("GoogleCalendarUtil", "selection %s args %s", cond, args.toString());
				// A null projection returns all instance columns, and the getColumnIndex lookups
				// below depend on that.
				Cursor eventCur = resolver.query(builder.build(),  null, cond, args, order);
				if (eventCur != null) {
					try {
						LogUtil.logDebug("GoogleCalendarUtil", "event count : " + eventCur.getCount());

						while (eventCur.moveToNext()) {
							String description = eventCur.getString(eventCur.getColumnIndex(descriptionColumn));
							LogUtil.logDebugFormat("GoogleCalendarUtil", "description : %s", description);
							// Events carrying the marker were written by insertEvent or
							// updateEvent and already exist as real bookings.
							if (description != null && description.contains("#alrirex ")) {
								// event added by this app, skip
								continue;
							}
							String title = eventCur.getString(eventCur.getColumnIndex(titleColumn));
							long startDate = eventCur.getLong(eventCur.getColumnIndex(beginColumn));
							long endDate = eventCur.getLong(eventCur.getColumnIndex(endColumn));
							long googleEventId = eventCur.getLong(eventCur.getColumnIndex(eventIdColumn));

							//this event may starts/ends outside of selected day, check its boundary using startMillis/endMillis
							Calendar start = new GregorianCalendar();
							start.setTimeInMillis(startDate);
							start.set(Calendar.SECOND, 0);
							start.set(Calendar.MILLISECOND, 0);
							if (start.getTime().before(new Date(startMillis))) {
								start.setTimeInMillis(startMillis);
							}

							Calendar end = new GregorianCalendar();
							end.setTimeInMillis(endDate);
							end.set(Calendar.SECOND, 0);
							end.set(Calendar.MILLISECOND, 0);
							if (end.getTime().after(new Date(endMillis))) {
								end.setTimeInMillis(endMillis);
							}

							// adjust to 15 minutes boundary
							int m = start.get(Calendar.MINUTE) % 15;
							start.add(Calendar.MINUTE, (m < 8) ? -m : 15 - m);

							m = end.get(Calendar.MINUTE) % 15;
							end.add(Calendar.MINUTE, (m < 8) ? -m : 15 - m);

							// The pseudo-booking carries only times, the event title as its memo,
							// and the event id; no stylist or customer is set.
							Booking evt = new Booking();
							evt.setStartDateTime(start.getTime());
							evt.setEndDateTime(end.getTime());
							evt.setMemo(title);
							evt.setGoogleCalendarEvent(true);
							evt.setGoogleCalendarEventId(googleEventId);

							bookings.add(evt);
						}
					} finally {
						eventCur.close();
					}
				}
			}
		} finally {
			calendarCur.close();
		}

		return bookings;
	}

	/**
	 * Wraps the Date in a new Calendar so the caller's value is not changed by getBookingsForDay's
	 * mutation.
	 */
	public List<Booking> getBookingsForDate(Date date, String stylistName) {
		if (!SystemUtil.hasCalendarPermission(context)) {
			return new ArrayList<Booking>();
		}
		Calendar day = new GregorianCalendar();
		day.setTime(date);
		return getBookingsForDay(day, stylistName);
	}

	/**
	 * Returns false when permission is missing or the stylist has no matching calendar. Otherwise
	 * it returns true once the insert is issued, whatever URI the provider returns.
	 */
	public boolean insertEvent(Booking booking) {
		if (!SystemUtil.hasCalendarPermission(context)) {
			return false;
		}

		String calendarId = findCalendarId(booking.getStylist());
		if (calendarId == null) {
			return false;
		}
		ContentValues values = buildEventValues(calendarId, booking);
		Uri uri = resolver.insert(eventUri, values);
		LogUtil.logDebug("GoogleCalendarUtil", "insert URI : " + uri);

		return true;
	}

	public int updateEvent(Booking booking) {
		if (!SystemUtil.hasCalendarPermission(context)) {
			return 0;
		}

		// The calendar id written comes from the booking's current stylist. A booking whose marked
		// event is not found within the search window updates nothing and returns 0.
		String calendarId = findCalendarId(booking.getStylist());
		if (calendarId == null) {
			return 0;
		}
		ContentValues values = buildEventValues(calendarId, booking);
		Long eventId = findEventId(booking);

		int result = 0;
		if (eventId != null) {
			result = resolver.update(ContentUris.withAppendedId(eventUri, eventId), values, null, null);
			LogUtil.logDebug("GoogleCalendarUtil", "Event updated " + result);
		} else {
			LogUtil.logDebug("GoogleCalendarUtil", "No event to update");
		}
		return result;
	}
}
