/*
 * Routes logging by BaseApplication.debuggable: debug builds write to logcat, while release builds
 * send logException and logDebugOrReport output to Firebase Crashlytics and drop every other
 * level.
 */
package app.util;

import android.util.Log;

import au.com.alrirex.BaseApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class LogUtil {
	public static final void logException(Exception e) {
		if (BaseApplication.debuggable) e.printStackTrace();
		else {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
	public static final void logDebugOrReport(String tag, String msg) {
		if (BaseApplication.debuggable) {
			logDebug(tag, msg);
		} else {
			FirebaseCrashlytics.getInstance().log(msg);
		}
	}
	/**
	 * A null message is logged as "(null)".
	 */
	public static final void logDebug(String tag, String msg) { if (BaseApplication.debuggable) Log.d(tag, (msg == null ? "(null)" : msg)); }
	/**
	 * The string is formatted only in debuggable builds, so release builds do no formatting work.
	 */
	public static final void logDebugFormat(String tag, String format, Object... args) { if (BaseApplication.debuggable) Log.d(tag, String.format(format, args)); }
	public static final void logError(String tag, String msg) {	if(BaseApplication.debuggable) Log.e(tag, msg); }
	public static final void logInfo(String tag, String msg) { if(BaseApplication.debuggable) Log.i(tag, msg); }
	public static final void logWarning(String tag, String msg) { if(BaseApplication.debuggable) Log.w(tag, msg);	}
	public static final void logWarningWithThrowable(String tag, Throwable t) { if(BaseApplication.debuggable)	Log.w(tag, t); }
}
