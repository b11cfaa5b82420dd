/*
 * Builds and reads the text header stored with a backup. serialize() writes key=value lines for
 * the database timestamp, device name, app version and the current customer and booking counts,
 * and the Properties constructor reads the same keys back for the getters. The first constructor
 * fills only name, version and timestamp, so its counts and version code stay 0.
 */
package app.util;

import app.db.mgr.BookingMgr;
import app.db.mgr.CustomerMgr;

import au.com.alrirex.BaseApplication;

import com.dropbox.core.DbxException;

import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

public class BackupHeader {

	private long dbTimestamp;
    private boolean secondsTimestamp;
    private String deviceName;
	private String appVersion;
	/**
	 * The dotted version with its dots removed, e.g. "4.6.2" becomes 462; it is set only when a
	 * header is parsed.
	 */
	private int appVersionCode;  // for comparison
	private int bookingRecordCount, custRecordCount;

	public BackupHeader(String appVersion, String deviceName, long timestamp) {
		this.deviceName = deviceName;
		this.appVersion = appVersion;
		this.dbTimestamp = timestamp;
	}

	/**
	 * The counts are read from CustomerMgr and BookingMgr at call time, not from this object's
	 * count fields. Each line ends in a newline so the text can be loaded back with
	 * Properties.load.
	 */
	public String serialize() throws DbxException, IOException {
		// store header info
		StringBuilder sb = new StringBuilder();
		sb.append(String.format(Locale.ENGLISH, "%s=%d", "db_tstamp", dbTimestamp)).append("\n");
		sb.append(String.format("%s=%s", "device_name", deviceName)).append("\n");
		sb.append(String.format(Locale.ENGLISH, "%s=%s", "app_version", appVersion)).append("\n");
		// record count
        sb.append(String.format(Locale.ENGLISH, "%s=%d", "cust_record_count", CustomerMgr.count())).append("\n");
        sb.append(String.format(Locale.ENGLISH, "%s=%d", "booking_record_count", BookingMgr.getCount())).append("\n");
		return sb.toString();
	}

    // deserialize from the stored header properties
    public BackupHeader(Properties info) {
        // A null Properties leaves every field at its default (0, null, false).
        if (info == null) return;
        try {
            // timstamp is double in string
            dbTimestamp = Double.valueOf(info.getProperty("db_tstamp")).longValue();

            // timestamp <= 999999999999L is in seconds -> convert to milliseconds
            if (dbTimestamp <= 999999999999L) {
                // Example: 1500000000 is taken as seconds and becomes 1500000000000 ms, and the
                // flag records that the stored value was in seconds.
                dbTimestamp = dbTimestamp * 1000L;
                secondsTimestamp = true;
            }
            appVersion = info.getProperty("app_version");
            appVersionCode = Integer.parseInt(appVersion.replace(".", "")); // return 4.6.2 -> 462
            // A missing count key reads as 0.
            custRecordCount = info.getProperty("cust_record_count") == null ? 0
                    : Integer.valueOf(info.getProperty("cust_record_count"));
            bookingRecordCount = info.getProperty("booking_record_count") == null ? 0
                    : Integer.valueOf(info.getProperty("booking_record_count"));
            deviceName = info.getProperty("device_name");
        } catch (NumberFormatException e) {
            // After a malformed number, fields parsed before the failure keep their values and the
            // rest stay at their defaults.
            if (BaseApplication.debuggable) e.printStackTrace();
        }
    }

    public int getBookingRecordCount() {
        return bookingRecordCount;
    }

    public int getCustRecordCount() {
        return custRecordCount;
    }

    public long getDbTimestamp() {
        return dbTimestamp;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

	public String getAppVersion() {
		return appVersion;
	}

    public boolean isSecondsTimestamp() { return secondsTimestamp; }
}
