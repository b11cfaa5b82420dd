/*
 * A ContentProvider for tests that answers calendar content URIs from an in-memory SQLite
 * database. The database holds Calendars and Events tables and an Instances view over Events. The
 * first path segment picks the table, and a second segment on calendars or events restricts the
 * call to that _id. Instances URIs carry a begin and an end that become an overlap filter. Tests
 * register it with install, add calendars with addCalendar and read stored events back with
 * events.
 */
package app.booking2;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.List;

import org.robolectric.Robolectric;

/**
 * Stand-in for Android's calendar provider (CalendarContract, authority com.android.calendar), for tests:
 * calendars, events and the instances of events within a time window, kept in an in-memory database.
 */
public class CalendarProviderStandIn extends ContentProvider {
    /**
     * Set in onCreate, so install must run before any query, insert or helper call.
     */
    private SQLiteDatabase db;

    /** Registers the stand-in under the calendar authority, as a device with a calendar app has it. */
    public static CalendarProviderStandIn install() {
        ProviderInfo info = new ProviderInfo();
        info.authority = CalendarContract.AUTHORITY;
        // Robolectric creates the provider, calls onCreate and registers it for the calendar
        // authority, so the app's ContentResolver calls reach it.
        return Robolectric.buildContentProvider(CalendarProviderStandIn.class).create(info).get();
    }

    @Override
    public boolean onCreate() {
        // A null path gives a database that lives in memory only.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT, ownerAccount TEXT)");
        db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT,"
                + " dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, allDay INTEGER DEFAULT 0)");
        // Instances mirrors Events, renaming _id to event_id and dtstart and dtend to begin and
        // end, so each event appears as exactly one instance.
        db.execSQL("CREATE VIEW Instances AS SELECT Events.*, _id AS event_id, dtstart AS begin, dtend AS end FROM Events");
        return true;
    }

    /** A calendar of the device's account, named as the user named it; returns its id. */
    public long addCalendar(String name) {
        ContentValues v = new ContentValues();
        v.put("calendar_displayName", name);
        // Every calendar gets the same owner account.
        v.put("ownerAccount", "owner@calendar.example");
        return db.insert("Calendars", null, v);
    }

    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        // Any first segment other than calendars or events, including instances, maps to the
        // Instances view.
        return path.get(0).equals("calendars") ? "Calendars" : path.get(0).equals("events") ? "Events" : "Instances";
    }

    private static String byId(Uri uri, String selection) {
        List<String> path = uri.getPathSegments();
        // For example, events/7 adds _id = 7 to any given selection. Instances paths never get
        // this filter, and a non-numeric id throws NumberFormatException.
        if (path.size() == 2 && !path.get(0).equals("instances")) {
            String id = "_id = " + Long.parseLong(path.get(1));
            return selection == null ? id : "(" + selection + ") AND " + id;
        }
        return selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.get(0).equals("instances")) {
            // instances/when/<begin>/<end>: the events that overlap the window
            String window = "begin < " + Long.parseLong(path.get(3)) + " AND end > " + Long.parseLong(path.get(2));
            selection = selection == null ? window : "(" + selection + ") AND " + window;
        }
        return db.query(table(uri), projection, byId(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Returns the given URI with the new row id appended. A failed insert returns -1, which is
        // appended as it is.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, byId(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), byId(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The events of the calendar, as "title start-end" in start order. */
    public List<String> events(long calendarId) {
        List<String> events = new java.util.ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT title, dtstart, dtend FROM Events WHERE calendar_id = ? ORDER BY dtstart",
                new String[] {Long.toString(calendarId)})) {
            while (c.moveToNext()) {
                // Each line joins the title with the start and end in milliseconds, for example
                // title 1000-2000.
                events.add(c.getString(0) + " " + c.getLong(1) + "-" + c.getLong(2));
            }
        }
        return events;
    }
}
