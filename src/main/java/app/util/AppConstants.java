/*
 * Holds the app's shared constants: storage paths under the app data folder, the subscription file
 * name chosen by app type, paging and image settings, currency code lists, the web server host,
 * path and scheme, and 0/1 mode and flag values. The static fields and both static blocks run
 * once, when the class is first used, and read BaseApplication.appDataPath and
 * BaseApplication.debuggable at that moment, so both must be set before anything touches these
 * constants.
 */
package app.util;

import au.com.alrirex.BaseApplication;

public class AppConstants {

    // application local database folder
    public static final String DATABASE_DIR = BaseApplication.appDataPath + "/databases/";
    /**
     * DataSyncExecutor reads this file's last-modified time to stamp each upload.
     */
    public static final String DATABASE_FILE = DATABASE_DIR + "alrirex.db";
    // shared preferenece folder
    public static final String PREFS_DIR = BaseApplication.appDataPath + "/shared_prefs/";
    // app local files - pictures
    public static final String FILES_DIR = BaseApplication.appDataPath + "/files/";
    public static final String CUSTOMER_DIR = FILES_DIR + "/customer";
    public static final String CATALOG_DIR = FILES_DIR + "/catalog";
    public static final String DRAWING_DIR = FILES_DIR + "/drawing";
    public static final String GOODS_DIR = FILES_DIR + "/goods";
    public static final String EXPENSE_DIR = FILES_DIR + "/expense";

    public static String placeholderPin = "9999";
    public static String defaultPassword = "xxxx";
    // subscription name, depends on the app type
    public static final String SUBSCRIPTION_FILE = PackageUtil.isTapPosTrialApp() ? "subscription.tappos" : "subscription.15.aud";

    /**
     * Mutable statics set only by the static block below: 100 rows per page when debuggable, 50
     * otherwise, and image quality 80.
     */
    public static int pageLimit;
    public static int imageQuality;
    static {
        if (BaseApplication.debuggable)
            pageLimit = 100;
        else
            pageLimit = 50;
        imageQuality = 80;
    }

    // iso currency code
    public static final String[] CURRENCY_CODES_ALL = new String[] {"AUD", "BRL", "CAD", "CHF", "CZK", "DKK", "EUR", "GBP", "HKD", "HUF", "ILS", "JPY", "MXN", "MYR", "NOK", "NZD", "PHP", "PLN", "SEK", "SGD", "THB", "TED", "USD"};
    public static final String[] CURRENCY_CODES_EUROPE = new String[] {"EUR", "GBP", "BGN", "BRL", "CHF", "CLP", "DKK", "HUF", "NOK", "PLN", "RON", "SEK", "USD"};
    public static final String[] CURRENCY_CODES_MAIN = new String[] {"USD", "CAD", "AUD", "GBP", "EUR", "JPY"};

    // server host name
    public static String SERVER_HOST;
    public static String SERVER_PATH;
    public static String SERVER_SCHEME;
    static {
        // Debuggable builds use plain http to a local host at the root path; release builds use
        // https with the service path.
        if (BaseApplication.debuggable) {
            SERVER_HOST = "192.168.0.100";
            SERVER_PATH = "/";
            SERVER_SCHEME = "http";
        } else {
            SERVER_HOST = "www.service.example";
            SERVER_PATH = "/technologies/websvc/";
            SERVER_SCHEME = "https";
        }
    }

    public static String NOTIFICATION_CHANNEL_ID = "alrirex_default_notification_channel";

    // common mode and on / off flags
    public static int MODE_NONE = 0;
    public static int MODE_SINGLE = 1;
    public static int MODE_MULTI = 2;

    public static int OPTION_OFF = 0;
    public static int OPTION_ON = 1;

    public static int FILTER_OFF = 0;
    public static int FILTER_ON = 1;

    public static int GRID_OFF = 0;
    public static int GRID_ON = 1;

    public static int LOCK_OFF = 0;
    public static int LOCK_ON = 1;

    public static int TAX_OFF = 0;
    public static int TAX_ON = 1;
    public static int PRINT_OFF = 0;
    public static int PRINT_ON = 1;
}
