/*
 * Sets up the app's process-wide static state when the process starts: storage paths, fonts,
 * screen metrics, the debug flag and the open database, all read by other classes through public
 * static fields. onCreate also brings stored preferences and message templates up to date, keyed
 * on the version number last recorded in AppPreferences. It then starts two background jobs: a
 * Timer that uploads the local database when it is newer than the remote copy, and a scheduled
 * executor that pushes booking changes to the online booking account. The order in onCreate
 * matters: migrateSettings initialises AppPreferences before anything else reads it, and the
 * database is opened before the template migration and the schedulers run.
 */
package au.com.alrirex;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import au.com.alrirex.util.AutoBookingReminderReceiver;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvevo.identity.R;
import com.fenvevo.merchant.reader.api.SumUpState;

import app.util.FormatUtil;
import app.util.SubscriptionUtil;
import app.util.SystemUtil;
import app.util.AppConstants;
import app.util.EntityCache;
import app.util.DataSyncExecutor;
import app.util.BackupHeader;
import app.util.LogUtil;
import app.util.NetworkUtil;
import app.util.OnlineBookingUtil;
import app.util.PackageUtil;
import app.util.AppPreferences;

import app.dropbox.DropboxManager;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.ArrayUtils;

import app.ui2.MessageTemplate;

import app.db.mgr.BookingMgr;
import app.db.mgr.CustomerMgr;
import app.db.mgr.DbHolder;
import app.db.mgr.EntityMgrUtil;

import app.database.DatabaseHelper;

import sdk.SumUpClient;

import notification.NotificationHelper;

/**
 * 
 * BaseApplication Base Application class of this app
 * 
 * 
 */
public class BaseApplication extends Application {
	/**
	 * Filled in by onCreate with the app's private data directory and "export"/"backup" folders
	 * under the cache directory; these are null until onCreate has run.
	 */
	public static String appDataPath;
	public static String exportPath;
	public static String backupPath;

	// fonts
	public static Typeface georgiaFont;
	/**
	 * Each font falls back to Typeface.DEFAULT when its asset fails to load, so none of them is
	 * null after onCreate.
	 */
	public static Typeface typewriterFont;
	public static Typeface courierFont;

	/** base pixel size, scaled by screen density */
	public static int pixelSize;

	/**
	 * Density factor from DisplayMetrics, for example 2.0 on a 320 dpi screen; onCreate sets
	 * pixelSize to 200 * density on tablets and 100 * density otherwise, giving 400 or 200 at
	 * density 2.
	 */
	public static float density;
	/**
	 * Set by configureScreenMetrics; it also decides which base size pixelSize uses.
	 */
	public static boolean tablet;

	// flag indicating export is in progress
	public static boolean exporting = false;
	/**
	 * The auto-upload task skips a run while exporting or importing is true; nothing in this class
	 * sets either flag to true.
	 */
	public static boolean importing = false;

	// instance
	private static Application instance;

	// package name
	public static String packageName;

	// cached bitmaps
	public static Bitmap logoBitmap;
	public static Bitmap placeholderBitmap;

	// reference to auto data upload timer;
	Timer autoUploadTimer;

	// reference to schedule booking reflect
	ScheduledFuture bookingReflectFuture;

	// debuggable
	public static boolean debuggable = false;

	public static int screenHeight = 0;
	public static int screenWidth = 0;

	/**
	 * 0 means no session is recorded; any other value is the millisecond time stored by
	 * setSessionStart(true).
	 */
	private static long sessionStart;


	/**
	 * create necessary files for this apps
	 * 
	 */
	private void createDataDirectories() {
		// Each folder is created only when it is missing. Only the base folder's mkdirs result is
		// logged; the other results are ignored.
		LogUtil.logDebug(CLASS_NAME, "creating directory to use");

		File sdCard = new File(AppConstants.FILES_DIR);
		File photoDir = new File(AppConstants.CUSTOMER_DIR);
		File catalogDir = new File(AppConstants.CATALOG_DIR);
		File drawingDir = new File(AppConstants.DRAWING_DIR);
		File goodsDir = new File(AppConstants.GOODS_DIR);
		File expenseDir = new File(AppConstants.EXPENSE_DIR);

		// create data path
		if (!sdCard.exists()) {
			LogUtil.logDebug(CLASS_NAME, "creating app data base folder... : " + sdCard.getPath());
			LogUtil.logDebug(CLASS_NAME, new Boolean(sdCard.mkdirs()).toString());
		}

		// create photo path
		if (!photoDir.exists()) {
			LogUtil.logDebug(CLASS_NAME, "creating photo save folder... : " + photoDir.getPath());
			photoDir.mkdirs();
		}

		// create catalog dir
		if (!catalogDir.exists()) {
			catalogDir.mkdirs();
		}

		// create drawing dir
		if (!drawingDir.exists()) {
			// mkdir creates only the last path element, so the drawing, goods and expense folders
			// need their parent to exist already, unlike the three folders above, which use
			// mkdirs.
			drawingDir.mkdir();
		}

		// create goods photo dir
		if (!goodsDir.exists()) {
			goodsDir.mkdir();
		}

		// create expense photo dir
		if (!expenseDir.exists()) {
			expenseDir.mkdir();
		}

	}

	/*
	 * for debug check
	 */
	public static boolean isDebuggable(Context context) {
		// onCreate stores this result in the static debuggable field, which turns off crash
		// collection, prints stack traces and shortens the reflect interval.
		PackageManager pm = context.getPackageManager();
		ApplicationInfo appInfo = null;
		try {
			appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
			// The mask test is true only when the manifest marks the app debuggable; a missing
			// package falls to the catch and counts as not debuggable.
			return (((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (PackageManager.NameNotFoundException e) {
			/* debuggable variable will remain false */
			return false;
		}
	}


	/*
	 * determine screen metrics
	 */
	private void configureScreenMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);

		// screen detection
		density = metrics.density;

		LogUtil.logDebugFormat(CLASS_NAME, "isTablet test %f %f %b", metrics.heightPixels / density, metrics.widthPixels / density, getResources().getBoolean(R.bool.isTablet));
		// The shorter side is measured in dp. For example, 1200x1920 px at density 2 is 600x960
		// dp, and 600 > 599 makes it a tablet; 1080x1920 px at density 3 is 360 dp, so that screen
		// is a tablet only if the isTablet resource is true.
		tablet = Math.min(metrics.heightPixels / density, metrics.widthPixels / density) > 599 || getResources().getBoolean(R.bool.isTablet);

		LogUtil.logDebug(CLASS_NAME, "density : " + metrics.density + " densityDpi : " + metrics.densityDpi + " height pixels:" + metrics.heightPixels
				+ " widthPixels : " + metrics.widthPixels + " xdpi : " + metrics.xdpi + " ydpi : " + metrics.ydpi + display.getRotation() + " rotation :" + display.getRotation());
		LogUtil.logDebug(CLASS_NAME, "width dpi : " + metrics.widthPixels / density + " height dpi : " + metrics.heightPixels / density);
		LogUtil.logDebug(CLASS_NAME, "isTablet() " + tablet);
	}


	/*
	 * run migration for settings
	 */
	public void migrateSettings() {
		// Must run before any other AppPreferences call, which is why onCreate calls
		// migrateSettings ahead of every other preference read.
		AppPreferences.init((Application) this);

		String languageCode = Locale.getDefault().getLanguage();

		/*
		 * versions below 226 -> store language code
		 */
		if (AppPreferences.getVersionHistoryChecked() != 0 && AppPreferences.getVersionHistoryChecked() < 226) {
			AppPreferences.setLanguageCode(languageCode);
		}
		/*
		 * versions below 251 -> copy open/close time to every day of the week
		 */
		if (AppPreferences.getVersionHistoryChecked() != 0 && AppPreferences.getVersionHistoryChecked() < 251) {
			// Calendar.SUNDAY to Calendar.SATURDAY covers all seven days, so the single old
			// open/close time is copied to each weekday.
			for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
				if (AppPreferences.hasPref("open.time")) {
					AppPreferences.setOpenTimesFromDay(AppPreferences.parseTime(AppPreferences.getStringPref("open.time")), i);
				}
				if (AppPreferences.hasPref("close.time")) {
					AppPreferences.setCloseTimesFromDay(AppPreferences.parseTime(AppPreferences.getStringPref("close.time")), i);
				}
			}

		}
		/*
		 * first run -> set initial tax settings
		 */
		if (AppPreferences.getVersionHistoryChecked() == 0) {
			String country = Locale.getDefault().getCountry();
			// Prices default to tax-exclusive only when the device country is US or CA; any other
			// country, for example GB, defaults to tax-inclusive.
			boolean tax = !ArrayUtils.contains(new String[] {"US", "CA"}, country);
			LogUtil.logDebugFormat(CLASS_NAME, "setting default tax incl/excl : %s incl? %b", country, tax);
			AppPreferences.setTaxInclusive(tax);
			// confirmation message -> as default setting
			AppPreferences.setSendConfirmationMessage(true);
		}
	}

	/**
	 * migrate message templates
	 */
	void migrateMessageTemplates() {
		// Applies only to upgrades from versions below 422; first runs (stored version 0) keep the
		// default templates.
		if (AppPreferences.getVersionHistoryChecked() != 0 && AppPreferences.getVersionHistoryChecked() < 422) {
			/*
			 * ver < 422 : message template migration
			 */
			LogUtil.logDebug(CLASS_NAME, "ver < 422 : message template migration");
			// Shared body for both templates: client, date and time lines, a stylist line only
			// when more than one stylist is cached, then the service line, each ending in a
			// newline.
			StringBuffer basic = new StringBuffer();
			basic.append(getString(net.alrirex.tapbiz.R.string.client)).append(" : ").append(MessageTemplate.CUSTOMER_PLACEHOLDER);
			if (AppPreferences.getLanguageCode().equals("ja")) {
				// add honorific
				basic.append(" 様");
			}

				// Adds the pet placeholder in brackets after the client only when
				// PackageUtil.isTapGroomApp is true.
				if (PackageUtil.isTapGroomApp()) {
					basic.append("(").append(MessageTemplate.PET_PLACEHOLDER).append(")");
				}
			

			basic.append("\n").append(getString(net.alrirex.tapbiz.R.string.date)).append(" : ").append(MessageTemplate.DATE_PLACEHOLDER);

			basic.append("\n").append(getString(net.alrirex.tapbiz.R.string.time)).append(" : ").append(MessageTemplate.TIME_PLACEHOLDER);

			basic.append("\n");

			// The stylist line is added only when more than one stylist is cached.
			if (EntityCache.getStylists().size() > 1) {
				basic.append(getString(net.alrirex.tapbiz.R.string.stylist)).append(" : ").append(MessageTemplate.STYLIST_PLACEHOLDER);
				basic.append("\n");
			}
			basic.append(getString(net.alrirex.tapbiz.R.string.service)).append(" : ").append(MessageTemplate.SERVICE_MENU_PLACEHOLDER);
			basic.append("\n");


			/*
			 * construct reminder template
			 */
			if (!FormatUtil.isEmpty(AppPreferences.getReminderHeader()) || !FormatUtil.isEmpty(AppPreferences.getReminderFooter())) {
				StringBuffer sb = new StringBuffer();
				if (!FormatUtil.isEmpty(AppPreferences.getReminderHeader())) {
					sb.append(AppPreferences.getReminderHeader()).append("\n");
				}
				sb.append(basic);
				if (!FormatUtil.isEmpty(AppPreferences.getReminderFooter())) {
					sb.append(AppPreferences.getReminderFooter()).append("\n");
				}
				/*
				 * object replacement char
				 */
				if (FormatUtil.containsObjectReplacementChar(sb.toString())) {
					LogUtil.logDebugOrReport(CLASS_NAME, String.format("reminder migration -> object replacement char exists : %s", sb.toString()));
				} else {
					AppPreferences.putTemplateReminderEmailBody(sb.toString());
					AppPreferences.putTemplateReminderSmsBody(sb.toString());
				}
			}
			/*
			 * construct confirmation message template
			 */
			if (!FormatUtil.isEmpty(AppPreferences.getConfirmationMessageHeader()) || !FormatUtil.isEmpty(AppPreferences.getConfirmationMessageFooter())) {
				// Same construction as the reminder above, but from the confirmation header and
				// footer, and stored as the "others" and SMS confirmation bodies.
				StringBuffer sb = new StringBuffer();
				if (!FormatUtil.isEmpty(AppPreferences.getConfirmationMessageHeader())) {
					sb.append(AppPreferences.getConfirmationMessageHeader()).append("\n");
				}
				sb.append(basic);
				if (!FormatUtil.isEmpty(AppPreferences.getConfirmationMessageFooter())) {
					sb.append(AppPreferences.getConfirmationMessageFooter()).append("\n");
				}
				/*
				 * object replacement char
				 */
				if (FormatUtil.containsObjectReplacementChar(sb.toString())) {
					LogUtil.logDebugOrReport(CLASS_NAME, String.format("conf migration -> object replacement char exists : %s", sb.toString()));
				} else {
					AppPreferences.putTemplateConfirmationOthersBody(sb.toString());
					AppPreferences.putTemplateConfirmationSmsBody(sb.toString());
				}
			}
		}
		/*
		 * migrating user settings
		 */
		if (AppPreferences.getVersionHistoryChecked() != 0 && AppPreferences.getVersionHistoryChecked() < 428) {
			// auth method default -> none when pwd is 0000, password when other than 0000
			AppPreferences.setSecurityAuthMethod(("0000".equals(AppPreferences.getAdminPassword()) ? AppConstants.MODE_NONE : AppConstants.MODE_SINGLE));
		}
		// Upgrades from versions below 430 copy the getStoredSecDate value into the Ed date
		// setting.
		if (AppPreferences.getVersionHistoryChecked() != 0 && AppPreferences.getVersionHistoryChecked() < 430) {
			// storing update date for expiry date settings
			AppPreferences.setStoredEdDate(AppPreferences.getStoredSecDate());
		}

		// A bare epos address gets a "TCP:" prefix when the connection type is 0 and "BT:" for any
		// other type, with printer type 0. An empty address or one already starting with BT or TCP
		// falls to the else branch, which copies the general receipt printer address unchanged
		// with type 1, but only if that address is non-empty.
		if (AppPreferences.getVersionHistoryChecked() != 0 && AppPreferences.getVersionHistoryChecked() < 597) {
			// migrating epos printer settings to general thermal printer settings
			// get address (TCP:address or address or @) and move to new setting
			String address = AppPreferences.getReceiptEposPrinterAddress();
			if (!FormatUtil.isEmpty(address) && !address.startsWith("BT") && !address.startsWith("TCP")) {
				if (AppPreferences.getReceiptPrinterConnectionType() == 0) {
					AppPreferences.setReceiptPrinterTarget("TCP:" + address);
				}
				else {
					AppPreferences.setReceiptPrinterTarget("BT:" + address);
				}
				AppPreferences.setReceiptPrinterType(0);
			} else if (!FormatUtil.isEmpty(AppPreferences.getReceiptPrinterAddress())) {
				AppPreferences.setReceiptPrinterTarget(AppPreferences.getReceiptPrinterAddress());
				AppPreferences.setReceiptPrinterType(1);
			}
		}
	}


	/**
	 * cancel data auto upload timer if any
	 * 
	 */
	public void cancelAutoUpload() {
		// Timer.cancel only stops future runs, and a cancelled Timer cannot be rescheduled; the
		// field still points to it until scheduleAutoUpload assigns a new Timer.
		LogUtil.logDebug(CLASS_NAME, "canceling auto data upload");
		if (autoUploadTimer != null) {
			autoUploadTimer.cancel();
		}
	}

	/**
	 * cancel schedule booking reflect if any
	 * 
	 */
	public void cancelBookingReflect() {
		LogUtil.logDebug(CLASS_NAME, "canceling online booking schedule reflect");
		// Passing false lets a reflect run that is already in progress finish without being
		// interrupted.
		if (bookingReflectFuture != null && !bookingReflectFuture.isCancelled()) {
			bookingReflectFuture.cancel(false);
		}
	}

	/**
	 * schedule auto upload if applicable
	 *
	 */
	public void scheduleAutoUpload() {
		// cancel timer if active
		cancelAutoUpload();
		LogUtil.logDebugFormat(CLASS_NAME, "multiDeviceSync %b  autoUpload %b", AppPreferences.isUseMultiDeviceSync(), AppPreferences.isAutoDataUploadEnabled());
		// multi device sync and auto upload must be enabled to apply the timer
		if (AppPreferences.isUseMultiDeviceSync() && AppPreferences.isAutoDataUploadEnabled()) {
			try {
				LogUtil.logDebugFormat(CLASS_NAME, "starting the timer : interval : %d", AppPreferences.getAutoDataUploadIntervalMins());
				// The package info is captured by the task: versionCode for logging and
				// versionName for the upload. If this call throws, the outer catch skips
				// scheduling entirely.
				PackageInfo ai = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
				// A daemon Timer, so its thread does not keep the process from exiting.
				autoUploadTimer = new Timer(true);
				// Minutes to milliseconds, for example 30 gives 1,800,000. The first run happens
				// one interval after scheduling and then repeats every interval.
				long interval = AppPreferences.getAutoDataUploadIntervalMins() * 60 * 1000;
				autoUploadTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// compare the local db timestamp with the last upload time
						long localSize = new File(AppConstants.DATABASE_FILE).lastModified();
						// The preferences are checked again on each run because they can change
						// after the timer starts. localSize holds the database file's modification
						// time, not its size, and it must be later than the last upload time.
						if (AppPreferences.isUseMultiDeviceSync() && AppPreferences.isAutoDataUploadEnabled()
								// local db tstamp be more recent that when the last update happened
								&& localSize > AppPreferences.getAutoDataUploadLastTime() &&
								NetworkUtil.isNetworkAvailable(BaseApplication.this) && !BaseApplication.exporting && !BaseApplication.importing && DropboxManager.isLinked()) {
							BackupHeader backupHeader = DataSyncExecutor.loadRemoteProperties();
							// With no remote header, all values stay 0, so the timestamp and count
							// checks pass and the decision rests on isOnlineDataImportable with
							// version 0.
							long onlineModifiedDate = 0;
							int onlineRecordCount = 0;
							int onlineBookingCount = 0;
							int onlineDbVer = 0;
							boolean onlinePreRelease = false;
							if (backupHeader != null) {
								onlineRecordCount = backupHeader.getCustRecordCount();
								onlineBookingCount = backupHeader.getBookingRecordCount();
								onlineDbVer = backupHeader.getAppVersionCode();
								onlineModifiedDate = backupHeader.getDbTimestamp();
								onlinePreRelease = backupHeader.isSecondsTimestamp();
								LogUtil.logDebugFormat(CLASS_NAME, "DB : local:%d online:%d  Ver local:%d online:%d", localSize, onlineModifiedDate, ai.versionCode, onlineDbVer);
							}
							// local db -> modified more recently than the online db, importable online db version, record count differences <= 20
							if (localSize > onlineModifiedDate &&
									DataSyncExecutor.isOnlineDataImportable(getApplicationContext(), onlinePreRelease, onlineDbVer) &&
									onlineRecordCount - CustomerMgr.count() <= 20 &&
									onlineBookingCount - BookingMgr.getCount() <= 20) {
								// Upload runs only if the local file is newer than the remote
								// timestamp, the remote version is importable, and the remote copy
								// holds at most 20 more customers and 20 more bookings than local.
								// For example, remote 130 against local 105 customers gives 25 and
								// blocks the upload, while a negative difference always passes.
								// Failures are caught so the Timer thread is not stopped by an
								// uncaught exception.
								try {
									// upload data
									DataSyncExecutor.runUploadSync(AppPreferences.getDeviceNameForSync(), ai.versionName);

								} catch (Exception e) {
									LogUtil.logDebugOrReport(CLASS_NAME, "auto upload failed : " + e);
								}
							} else {
								LogUtil.logDebug(CLASS_NAME, "auto upload not executed");
							}
						}
					}
				}, interval, interval);

			} catch (Exception e) {
				// If scheduling fails, no upload timer exists; the stack trace is printed only in
				// debug builds.
				if (debuggable) e.printStackTrace();
			}
		}
	}

	/**
	 * run the scheduler to reflect booking/blockslots to online booking
	 * 
	 */
	public void scheduleBookingReflect() {
		// cancel timer if active
		cancelBookingReflect();
		LogUtil.logDebugFormat(CLASS_NAME, "reflectScheduleToOnlineBooking? %b", AppPreferences.isOnlineBookingReflected());
		// reflecting must be enabled and an online booking account set
		if (AppPreferences.isOnlineBookingReflected() && !FormatUtil.isEmpty(AppPreferences.getOnlineBookingAccountName())) {
			try {
				// Each call creates a new three-thread pool. The first run is immediate, then it
				// repeats every 15 minutes, or every 2 in debug builds.
				bookingReflectFuture = Executors.newScheduledThreadPool(3)
						.scheduleAtFixedRate(new Runnable() {

							@Override
							public void run() {
								// getUpdateStats returns the latest booking update time at index 0
								// and the record count at index 1.
								Object[] params = BookingMgr.getUpdateStats();
								Date lastUpdated = (Date) params[0];
								int recordCount = (int) params[1];
								Date lastModified = AppPreferences.getOnlineBookingLastReflectTime();
								LogUtil.logDebugFormat(CLASS_NAME, "reflect schedule to online booking : run ? lastRcdCnt:dbRcdCnt -> %d:%d lastTstamp:dbTstamp -> %s:%s",
										AppPreferences.getOnlineBookingLastReflectCount(), recordCount,
										EntityMgrUtil.formatTstamp(AppPreferences.getOnlineBookingLastReflectTime()), EntityMgrUtil.formatTstamp(lastUpdated));
								// Requires a subscription or debug mode, plus a network
								// connection, plus a change since the last reflect. A change is
								// either a different record count (for example 50 to 49 after a
								// deletion, even with no newer timestamp) or an update time later
								// than the last reflect time, or no reflect recorded yet.
								if ((SubscriptionUtil.isSubscribed() || debuggable) && // subscriber or debug mode
										(recordCount != AppPreferences.getOnlineBookingLastReflectCount() || // records count changed (if same -> modified
												((lastModified == null && lastUpdated != null) || ((lastModified != null && lastUpdated != null) && lastUpdated.after(lastModified))))
										&& NetworkUtil.isNetworkAvailable(BaseApplication.this)) {


									LogUtil.logDebug(CLASS_NAME, "reflecting the data,,,");
									/*
									 * 1. sync data with online booking service 2. update latest sync date/counts
									 */
									try {
										OnlineBookingUtil.syncBlockSlots(AppPreferences.getOnlineBookingAccountName());
										// The time and count are saved only after syncBlockSlots
										// returns. A failed sync leaves them unchanged, so the
										// next run tries again.
										AppPreferences.setOnlineBookingLastReflectTime(lastUpdated);
										AppPreferences.setOnlineBookingLastReflectCount(recordCount);
									} catch (Exception e) {
										LogUtil.logDebugOrReport(CLASS_NAME, "online booking reflect failed : " + e);
									}

								}

								else {
									LogUtil.logDebug(CLASS_NAME, "no need to reflect");
								}
							}
						}, 0, (debuggable ? 2 : 15), TimeUnit.MINUTES);


			} catch (Exception e) {
				if (debuggable) e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// application instance
		instance = this;

		// debuggable ?
		debuggable = isDebuggable(this);

		LogUtil.logDebug("BaseApplication", "onCreate");

		// disable crash report when debuggable
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(!debuggable);

		packageName = getPackageName();

		// storing data path in memory
		appDataPath = getApplicationInfo().dataDir;
		LogUtil.logDebugFormat(CLASS_NAME, "APP_BASE_PATH : %s", appDataPath);
		exportPath = this.getCacheDir() + "/export";
		backupPath = this.getCacheDir() + "/backup";

		// load fonts
		try {
			georgiaFont = Typeface.createFromAsset(getAssets(), "georgia.ttf");
		} catch (Exception e) {
			e.printStackTrace();
			georgiaFont = Typeface.DEFAULT;
		}
		try {
			typewriterFont = Typeface.createFromAsset(getAssets(), "american_typewriter_regular.ttf");
		} catch (Exception e) {
			e.printStackTrace();
			typewriterFont = Typeface.DEFAULT;
		}


		try {
			courierFont = Typeface.createFromAsset(getAssets(), "courier.ttf");
		} catch (Exception e) {
			e.printStackTrace();
			courierFont = Typeface.DEFAULT;
		}

		// Must run before the other AppPreferences reads below, because it performs
		// AppPreferences.init.
		migrateSettings();


		/*
		 * init crashlytics when data collection is approved
		 */
		if (AppPreferences.isDataCollectionApproved()) {
			LogUtil.logDebug(CLASS_NAME, "data collection allowed. Initializing crashlytics");
			SystemUtil.applyDefaultSettings();
		}

		// initialize sdk instance
		if(AppPreferences.isSocketMobileCaptureEnabled()) {
			SumUpClient.with(getApplicationContext())
					.setDebug(false)
					.initialize();
		}
		// loading db resource
		DatabaseHelper helper = new DatabaseHelper(this);
		// The database is opened before migrateMessageTemplates and before the schedulers, whose
		// tasks query CustomerMgr and BookingMgr.
		DbHolder.setDatabase(helper.getWritableDatabase());
		LogUtil.logDebugFormat(CLASS_NAME, "db path : %s", DbHolder.database.getPath());

		migrateMessageTemplates();

		createDataDirectories();

		configureScreenMetrics();

		// Depends on configureScreenMetrics having set tablet and density just above.
		if (tablet) {
			pixelSize = (int) (200 * density);
		} else {
			pixelSize = (int) (100 * density);
		}

		/*
		 * schedule auto upload
		 */
		scheduleAutoUpload();

		/*
		 * schedule reflect
		 */
		scheduleBookingReflect();

		/*
		 * schedule auto reminder alarm when an auto reminder mode is set
		 */
		if (!PackageUtil.isTapPosOrTrial() && (AppPreferences.getAutoReminderMode() == 2 || AppPreferences.getAutoReminderMode() == 1)) {
			// The reminder alarm is scheduled only when the auto reminder mode is 1 or 2 and
			// PackageUtil.isTapPosOrTrial is false.
			AutoBookingReminderReceiver.scheduleAlarm(this);
		}
		// SumUp
		SumUpState.init(this);

		NotificationHelper.initialize(this, true);
	}

	@Override
	public void onTerminate() {
		// Android calls onTerminate only in emulated process environments, so closing the database
		// here does not run on a real device when the process is killed.
		super.onTerminate();

		// close database
		DbHolder.close();
	}

	/**
	 * Returns null before onCreate runs; getAppContext would then throw a NullPointerException.
	 */
	public static Application getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return getInstance().getApplicationContext();
	}

	private static final String CLASS_NAME = "BaseApplication";

    public static boolean isSessionRecent()
	{
		// A session counts as recent for 24 hours (86,400,000 ms) after it starts. A session
		// started 23 hours ago is recent, one started 25 hours ago is not, and 0 never is.
		return sessionStart != 0 && 24 * 60 * 60 * 1000 + sessionStart >= System.currentTimeMillis();
	}

	public static void setSessionStart(boolean used)
	{
		// true records the current time as the session start; false clears it back to 0, so
		// isSessionRecent returns false.
		if(used)
		{
			sessionStart = System.currentTimeMillis();
		} else
		{

			sessionStart = 0;
		}
	}

}
