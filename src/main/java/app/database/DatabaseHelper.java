/*
 * Creates, upgrades and opens the app's SQLite database through SQLiteOpenHelper. onCreate builds
 * every table from the CREATE strings held in fields. onUpgrade brings an older file forward:
 * files below version 68 are first rebuilt table by table, and then they and newer files pass
 * through a chain of version-gated steps that add tables and columns and rewrite data. onOpen
 * calls seedDefaults on each open, which inserts default tax rates and payment methods only when
 * none exist. migrateFile prepares an external database file for a later upgrade, and the private
 * tax-rate helpers load and match historic rates for the version 93 data migration.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.PriceItem;

import app.db.mgr.DbHolder;
import app.db.mgr.EntityMgrUtil;
import app.db.mgr.TaxRateDao;

import app.util.EntityCache;
import app.util.FormatUtil;
import app.util.LogUtil;
import app.util.AppPreferences;

import net.alrirex.tapbiz.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Schema version handed to SQLiteOpenHelper. Raising it makes the helper call onUpgrade on
	 * existing files, so each raise needs a new block gated on oldVersion below the new value,
	 * added after the last block in onUpgrade. The CREATE strings used by onCreate must already
	 * contain the columns that block adds, because new installs never run onUpgrade.
	 */
	private static final int DATABASE_VERSION = 101;
	/**
	 * Tag for every log line from this class, the static helpers included.
	 */
	private static final String LOG_TAG = "DatabaseHelpler";

	/**
	 * Kept so onOpen can pass it to seedDefaults and onUpgrade can read localized names for
	 * migrated tax rates.
	 */
	private Context context; // for get context

	// constructor
	public DatabaseHelper(Context context) {
		// Opens or creates the file named alrirex.db in the app's database directory. The factory
		// argument is null, so default cursors are used.
		super(context, "alrirex.db", null, DATABASE_VERSION);
		this.context = context; // for get context
	}

	// create table sql for each table
	private String createCustomerSql = "CREATE TABLE CUSTOMER( "
			+ "\t\t  _ID INTEGER PRIMARY KEY AUTOINCREMENT, " + "\t\t  NAME TEXT, "
			+ "\t\t  PHONE TEXT, " + "\t\t  PHONE2 TEXT, " + "\t\t  EMAIL TEXT, "
			+ " WHATSAPP_FLG TEXT, LINE_FLG TEXT,"
			+ "\t\t  MEMO TEXT, " + " "
			+ "\t\t  ALERT TEXT, " + "\t\t  BIRTHDAY TEXT, "
			+ "\t\t  ADDRESS TEXT, "
			+ "         GENDER_CODE TEXT, "
			+ "\t\t  ALIAS_NAME TEXT,"
			+ "\t\t  ZIP_CODE TEXT,"
			+ "\t\t  REFERRAL_CUSTOMER_ID INTEGER, CURRENT_POINT INTEGER, LIFETIME_POINT INTEGER, LAST_POINT_ACQUIRE_DATE TEXT, REGISTER_TSTAMP TEXT, "
			+ "\t\t  UPDATE_TSTAMP TEXT, DELETE_TSTAMP TEXT " + ") ";

	/**
	 * STYLIST declares _ID as a table-level primary key instead of INTEGER PRIMARY KEY
	 * AUTOINCREMENT. Older files receive the fourteen per-day START and END columns from the
	 * version 76 step.
	 */
	private String createStylistSql = "CREATE TABLE STYLIST("
			+ "\t\t_ID INTEGER, " 
			+ "\t\tNAME TEXT,"
			+ "\t\tVIEW_ORDER INTEGER, " 
			+ "\t\t  MON_FLG TEXT,"
			+ "\t\t  TUE_FLG TEXT,"
			+ "\t\t  WED_FLG TEXT,"
			+ "\t\t  THU_FLG TEXT,"
			+ "\t\t  FRI_FLG TEXT,"
			+ "\t\t  SAT_FLG TEXT,"
			+ "\t\t  SUN_FLG TEXT, "
			+ "MON_START TEXT, MON_END TEXT, "
			+ "TUE_START TEXT, TUE_END TEXT, " 
			+ "WED_START TEXT, WED_END TEXT, "
			+ "THU_START TEXT, THU_END TEXT, "
			+ "FRI_START TEXT, FRI_END TEXT, "
			+ "SAT_START TEXT, SAT_END TEXT, "
			+ "SUN_START TEXT, SUN_END TEXT,"
			+ "\t\tREGISTER_TSTAMP TEXT," 
			+ "\t\tUPDATE_TSTAMP TEXT," 
			+ "\t\tDELETE_TSTAMP TEXT," 
			+ "\t\tPRIMARY KEY(_ID))";

	/**
	 * Each row is tied to a stylist by STYLIST_ID and holds three rate columns and two threshold
	 * columns. Both onCreate and the version 83 step create it from this string.
	 */
	private String createStylistCommissionSql = "CREATE TABLE STYLIST_COMMISSION ("
			+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "STYLIST_ID INTEGER,"
			+ "PRIMARY_RATE_1 REAL,"
			+ "PRIMARY_RATE_2 REAL,"
			+ "PRIMARY_RATE_3 REAL,"
			+ "RATE_CHANGE_THRESHOLD_1 REAL,"
			+ "RATE_CHANGE_THRESHOLD_2 REAL,"
			+ "END_DATE TEXT,"
			+ "REGISTER_TSTAMP TEXT,"
			+ "UPDATE_TSTAMP TEXT,"
			+ "DELETE_TSTAMP TEXT)";

	/**
	 * New installs get all these columns at once. Older files gain them across several steps:
	 * BREAK_OFFSET and BREAK_LENGTH at 77, ONLINE_BOOKING_FLG at 79, NON_NAMED_FLG at 87,
	 * CALENDAR_EVENT_IDENTIFIER at 91, TAX_RATE at 93, the refund columns at 96, and the tip
	 * columns at 101.
	 */
	private String createBookingSql = " CREATE TABLE BOOKING ("
			+ "\t\t  _ID INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "\t\t  STYLIST_ID INTEGER,"
			+ "\t\t  CUSTOMER_ID INTEGER,"
			+ "\t\t  START_DATETIME TEXT,"
			+ "\t\t  END_DATETIME TEXT,"
			+ "\t\t  NEW_CUSTOMER_FLG TEXT, "
			+ "\t\t  NON_NAMED_FLG TEXT, "
			+ "\t\t  ONLINE_BOOKING_FLG TEXT, "
			+ "\t\t  FEE REAL, "
			+ "\t\t  FEE_REFUND REAL, "
			+ " TAX_RATE REAL, "
			+ "        DISCOUNT REAL, "
			+ "         TIP REAL, "
			+ "         TIP_REFUND REAL, "
			+ "\t\t  TIP_TYPE INTEGER,"
			+ "\t\t  TIP_SETTLE_DATETIME TEXT,"
			+ "\t\t  PAYMENT_ID INTEGER,"
			+ "\t\t  MEMO TEXT,"
			+ "\t\t  PHOTO1 TEXT, "
			+ "\t\t  PHOTO2 TEXT, "
			+ "\t\t  PHOTO3 TEXT, "
			+ "\t\t  DRAWING1 TEXT, "
			+ "\t\t  DRAWING2 TEXT, "
			+ "\t\t  SERVICE_COMPLETE_FLG TEXT, "
			+ "\t\t  MASTER_BOOKING_ID INTEGER,"
			+ "\t\t  SMS_SENT_DATETIME TEXT,"
			+ "\t\t  EMAIL_SENT_DATETIME TEXT, "
			+ "\t\t  BREAK_OFFSET REAL,"
			+ "\t\t  BREAK_LENGTH REAL,"
			+ "\t\t  CALENDAR_EVENT_IDENTIFIER TEXT, "
			+ "\t\t  REGISTER_TSTAMP TEXT,"
			+ "\t\t  UPDATE_TSTAMP TEXT"
			+ "\t\t)";

	/**
	 * Like STYLIST, this table keys on _ID through a PRIMARY KEY clause. Apart from the pre-68
	 * rebuild, no upgrade step touches it.
	 */
	private String createCatalogPhotoSql = "  CREATE TABLE CATALOG_PHOTO("
			+ "  _ID INTEGER," 
			+ "  VIEW_ORDER INTEGER," 
			+ "  PHOTO1 TEXT," 
			+ "  PHOTO2 TEXT," 
			+ "  PHOTO3 TEXT," 
			+ "  MEMO TEXT, " +
			"  MENS_FLG TEXT," +
			"  LADIES_FLG TEXT," +
			"  SHORT_FLG TEXT," +
			"  MEDIUM_FLG TEXT," +
			"  LONG_FLG TEXT," +
			"  PERMANENT_FLG TEXT," +
			"  STRAIGHT_FLG TEXT," +
			"  COLOR_FLG TEXT," +
			"  EASY_STYLING_FLG TEXT," +
			"  WEDDING_FLG TEXT," +
			"  REGISTER_TSTAMP TEXT," +
			"  UPDATE_TSTAMP TEXT," +
			"  DELETE_TSTAMP TEXT," +
			"  PRIMARY KEY(_ID)\t)";

	/**
	 * TAX_RATE_ID receives ids from TaxRateDao.insert during the version 93 step, and TAX_FREE_FLG
	 * decides there whether a row gets the goods default id or the tax-free id. The version 94
	 * step fills rows where both columns are NULL.
	 */
	private String createGoodsMasterSql = " CREATE TABLE GOODS_MASTER (" +
			" _ID INTEGER PRIMARY KEY AUTOINCREMENT," +
			" VIEW_ORDER INTEGER," +
			" BARCODE TEXT," +
			" NAME TEXT," +
			" PRICE REAL," +
			" TAX_RATE_ID INTEGER," +
			" GST REAL," +
			" TAX_FREE_FLG TEXT," +
			" STOCK INTEGER," +
			" REPLENISH_POINT INTEGER," +
			" MEMO TEXT," +
			" CATEGORY_ID INTEGER," +
			" PHOTO_FLG TEXT," +
			" PHOTO_FILE TEXT," +
			" COMMISSION_RATE REAL," +
			" LOYALTY_POINT INTEGER," +
			" FAVORITE_FLG INTEGER," +
			" UPDATE_TSTAMP TEXT," +
			" REGISTER_TSTAMP TEXT, " +
			" DELETE_TSTAMP TEXT)";

	private String createGoodsCategorySql = " CREATE TABLE GOODS_CATEGORY (" +
			" _ID INTEGER PRIMARY KEY AUTOINCREMENT," +
			" CATEGORY_NAME TEXT, " +
			" VIEW_ORDER INTEGER, " +
			" REGISTER_TSTAMP TEXT," +
			" UPDATE_TSTAMP TEXT," +
			" DELETE_TSTAMP TEXT)";

	/**
	 * TAX_RATE stores the rate value itself for each sale, not an id. The version 93 step fills it
	 * from the sale's payment date, and the version 94 step sets it to 0 for goods flagged
	 * tax-free.
	 */
	private String createGoodsSaleSql = " CREATE TABLE GOODS_SALE (" +
			" _ID INTEGER PRIMARY KEY AUTOINCREMENT," +
			" GOODS_ID INTEGER," +
			" QUANTITY INTEGER," +
			" QUANTITY_REFUND INTEGER," +
			" SALES REAL, " +
			" SALES_REFUND REAL, " +
			" TAX_RATE REAL," +
			" DISCOUNT REAL," +
			" PAYMENT_ID INTEGER," +
			" UPDATE_TSTAMP TEXT," +
			" REGISTER_TSTAMP  TEXT )";

	/**
	 * The version 97 step derives PRICE and TAX_RATE from NET and GST. The version 91 step fills
	 * RECEIPT_FILE from RECEIPT_FLG.
	 */
	private String createExpenseSql = " CREATE TABLE EXPENSE (" +
			" _ID INTEGER PRIMARY KEY AUTOINCREMENT," +
			" CATEGORY_ID INTEGER," +
			" PRICE REAL," +
			" TAX_RATE REAL," +
			" NET REAL," +
			" GST REAL," +
			" PAYMENT_DATE TEXT," +
			" MEMO TEXT," +
			" SUPPLIER TEXT," +
			" RECEIPT_FLG TEXT," +
			" RECEIPT_FILE TEXT," +
			" UPDATE_TSTAMP TEXT," +
			" REGISTER_TSTAMP TEXT )";

	/**
	 * Same shape as GOODS_CATEGORY and SERVICE_MENU_CATEGORY: a name, a view order and the three
	 * timestamps.
	 */
	private String createExpenseCategorySql = " CREATE TABLE EXPENSE_CATEGORY (" +
			" _ID INTEGER PRIMARY KEY AUTOINCREMENT," +
			" CATEGORY_NAME TEXT, " +
			" VIEW_ORDER INTEGER, " +
			" REGISTER_TSTAMP TEXT," +
			" UPDATE_TSTAMP TEXT," +
			" DELETE_TSTAMP TEXT)";

	/**
	 * For files at version 60 or below, the pre-68 rebuild back-fills CUSTOMER_ID from the
	 * payment's bookings. The version 90 step adds the invoice columns.
	 */
	private String createPaymentSql = " CREATE TABLE PAYMENT (" +
			" _ID INTEGER PRIMARY KEY AUTOINCREMENT," +
			" PAYMENT_DATETIME TEXT," +
			" REFUND_DATETIME TEXT," +
			" PAYMENT_TYPE_CODE TEXT," +
			" PAYMENT_TYPE_CODE_2 TEXT," +
			" SALES_FOR_PAYMENT_2 REAL," +
			" CUSTOMER_ID INTEGER," +
			" CUSTOMER_NAME TEXT, " +
			" STYLIST_ID INTEGER," +
			" PAYMENT_NO INTEGER, " +
			" MEMO TEXT," +
			" INVOICE_FLG TEXT, " +
			" INVOICE_ISSUE_DATE TEXT, " +
			" INVOICE_DUE_DATE TEXT, " +
			" UPDATE_TSTAMP TEXT," +
			" REGISTER_TSTAMP TEXT )";

	/**
	 * seedDefaults writes five rows with fixed _ID values 10 to 14 when this table has no rows at
	 * all.
	 */
	private String createPaymentMethodSql = " CREATE TABLE PAYMENT_METHOD (" +
			" _ID INTEGER PRIMARY KEY AUTOINCREMENT," +
			" VIEW_ORDER INTEGER," +
			" NAME TEXT," +
			" SURCHARGE REAL," +
			" PROCESS_TYPE_CODE TEXT, " +
			" UPDATE_TSTAMP TEXT," +
			" REGISTER_TSTAMP TEXT, " +
			" DELETE_TSTAMP TEXT)";

	private String createLicenseSql = " CREATE TABLE LICENSE (" +
			" _ID INTEGER PRIMARY KEY AUTOINCREMENT," +
			" START_DATE TEXT," +
			" END_DATE TEXT," +
			" REGISTER_TSTAMP TEXT )";

	/**
	 * There is no _ID column. Each row pairs one BOOKING_ID with one SERVICE_MENU_MASTER_ID, so
	 * nothing here limits how many rows a booking has.
	 */
	private String createServiceMenuSql = " CREATE TABLE SERVICE_MENU (" +
			" BOOKING_ID INTEGER," +
			" SERVICE_MENU_MASTER_ID INTEGER," +
			" REGISTER_TSTAMP TEXT )";

	/**
	 * The version 86 step and migrateFile both rewrite GENDER_CODE values in this table onto the
	 * codes 10, 11 and 12.
	 */
	private String createServiceMenuMasterSql = " CREATE TABLE SERVICE_MENU_MASTER (" +
			" _ID INTEGER PRIMARY KEY AUTOINCREMENT," +
			" MENU TEXT," +
			" PRICE REAL," +
			" TAX_TYPE_CODE INTEGER," +
			" ICON TEXT," +
			" ICON_COLOR INTEGER," +
			" GENDER_CODE TEXT," +
			" VIEW_ORDER INTEGER, " +
			" CATEGORY_ID INTEGER, " +
			" DEFAULT_LENGTH REAL, " +
			" SHOW_SHORTCUT_FLG TEXT, " +
			" FAVORITE_FLG TEXT," +
			" UPDATE_TSTAMP TEXT," +
			" REGISTER_TSTAMP TEXT, " +
			" DELETE_TSTAMP TEXT )";

	private String createServiceMenuCategorySql = " CREATE TABLE SERVICE_MENU_CATEGORY ("
			+ " _ID INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ " CATEGORY_NAME TEXT, "
			+ " VIEW_ORDER INTEGER, "
			+ " REGISTER_TSTAMP TEXT,"
			+ " UPDATE_TSTAMP TEXT,"
			+ " DELETE_TSTAMP TEXT)";

	/**
	 * This table holds the rate history read by loadTaxRates. A NULL END_DATE marks the current
	 * rate of a TAX_TYPE, and ended rows carry the END_DATE at which they stopped applying.
	 */
	private String createTaxRateSql = " CREATE TABLE TAX_RATE (" +
			" _ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
			" TAX_RATE REAL," +
			" END_DATE TEXT," +
			" TAX_TYPE TEXT," +
			" UPDATE_TSTAMP TEXT," +
			" REGISTER_TSTAMP TEXT  " +
			")";

	/**
	 * Both onCreate and the version 93 step create it from this string.
	 */
	private String createTaxRate2Sql = " CREATE TABLE TAX_RATE_2 (" +
			" _ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
			" VIEW_ORDER INTEGER, " +
			" NAME TEXT," +
			" RATE REAL," +
			" SERVICE_DEFAULT_FLG TEXT," +
			" GOODS_DEFAULT_FLG TEXT," +
			" REGISTER_TSTAMP TEXT," +
			" UPDATE_TSTAMP TEXT," +
			" DELETE_TSTAMP TEXT " +
			")";

	/**
	 * New installs still get this table. For upgraded files, the version 85 step copies its first
	 * row into AppPreferences and then drops it.
	 */
	private String createReceiptSql = " CREATE TABLE RECEIPT ( SALON_NAME_1 TEXT,  SALON_NAME_2 TEXT,  TEL_NO TEXT, BUSINESS_NO TEXT )";

	/**
	 * Older files gain GENDER_CODE, DESEXED_FLG, VET and BREED at version 72 and DECEASED_DATE at
	 * 88.
	 */
	private String createPetSql = " CREATE TABLE PET ( " +
			"_ID INTEGER PRIMARY KEY AUTOINCREMENT,  " +
			"CUSTOMER_ID INTEGER, " +
			"NAME TEXT, " +
			"BIRTHDAY TEXT, " +
			"DECEASED_DATE TEXT, " +
			"PET_TYPE TEXT, " +
			"PET_TYPE_DETAIL TEXT,  " +
			"BREED TEXT,  " +
			"GENDER_CODE TEXT, " +
			"DESEXED_FLG TEXT, " +
			"VET TEXT, " +
			"MEMO TEXT, " +
			"UPDATE_TSTAMP TEXT, " +
			"REGISTER_TSTAMP TEXT  " +
			")";

	/**
	 * Each row links one PET_ID to one BOOKING_ID.
	 */
	private String createServicedPetSql = " CREATE TABLE SERVICED_PET ( " +
			"_ID INTEGER PRIMARY KEY AUTOINCREMENT,  " +
			"PET_ID INTEGER, " +
			"BOOKING_ID INTEGER, " +
			"UPDATE_TSTAMP TEXT, " +
			"REGISTER_TSTAMP TEXT  " +
			")";

	private String createHairColorSql = " CREATE TABLE HAIR_COLOR ( " +
			"_ID INTEGER PRIMARY KEY AUTOINCREMENT,  " +
			"BOOKING_ID INTEGER, " +
			"COLOR TEXT, " +
			"TONE TEXT, " +
			"RATIO REAL, " +
			"UPDATE_TSTAMP TEXT, " +
			"REGISTER_TSTAMP TEXT  " +
			")";

	private String createGiftVoucherMasterSql = " CREATE TABLE GIFT_VOUCHER_MASTER ( " +
			"_ID INTEGER PRIMARY KEY AUTOINCREMENT,  " +
			"VIEW_ORDER INTEGER,  " +
			"NAME TEXT, " +
			"PRICE REAL, " +
			"VALUE REAL, " +
			"VALID_DAYS INTEGER, " +
			"UPDATE_TSTAMP TEXT, " +
			"REGISTER_TSTAMP TEXT,  " +
			"DELETE_TSTAMP TEXT " +
			")";

	private String createGiftVoucherSql = " CREATE TABLE GIFT_VOUCHER ( " +
			"_ID INTEGER PRIMARY KEY AUTOINCREMENT,  " +
			"GIFT_VOUCHER_MASTER_ID INTEGER, " +
			"PAYMENT_ID INTEGER, " +
			"OWNER_CUSTOMER_ID INTEGER, " +
			"SALES REAL, " +
			"DISCOUNT REAL, " +
			"UPDATE_TSTAMP TEXT, " +
			"REGISTER_TSTAMP TEXT  " +
			")";

	private String createGiftVoucherRedeemSql = " CREATE TABLE GIFT_VOUCHER_REDEEM ( " +
			"_ID INTEGER PRIMARY KEY AUTOINCREMENT,  " +
			"GIFT_VOUCHER_ID INTEGER, " +
			"REDEEM_VALUE REAL, " +
			"PAYMENT_ID INTEGER, " +
			"UPDATE_TSTAMP TEXT, " +
			"REGISTER_TSTAMP TEXT  " +
			")";

	/**
	 * SERVICE_MENU_IDS is a single TEXT column, not a link table. Both onCreate and the version 79
	 * step create the table.
	 */
	private String createOnlineBookingSql = " CREATE TABLE ONLINE_BOOKING ( " +
			"_ID INTEGER PRIMARY KEY AUTOINCREMENT,  " +
			"BOOKING_ID INTEGER, " +
			"NAME TEXT, " +
			"EMAIL TEXT, " +
			"PHONE TEXT, " +
			"BOOKING_DATETIME TEXT, " +
			"REQUEST_DATETIME TEXT, " +
			"STYLIST_ID INTEGER, " +
			"SERVICE_MENU_IDS TEXT, " +
			"MEMO TEXT,  " +
			"UPDATE_TSTAMP TEXT, " +
			"REGISTER_TSTAMP TEXT  " +
			")";

	/**
	 * There is no _ID column; each row holds a STYLIST_ID and an OFF_DATE. Both onCreate and the
	 * version 82 step create it.
	 */
	private String createDayOffSql = " CREATE TABLE DAY_OFF ( " +
			"STYLIST_ID INTEGER, " +
			"OFF_DATE TEXT, " +
			"REGISTER_TSTAMP TEXT  " +
			")";

	private String createPetVaccinationSql = " CREATE TABLE PET_VACCINATION ( " +
			"_ID INTEGER PRIMARY KEY AUTOINCREMENT,  " +
			"CUSTOMER_ID INTEGER,  " +
			"PET_ID INTEGER,  " +
			"VACCINATION TEXT, " +
			"APPLY_DATE TEXT, " +
			"EXPIRY_DATE TEXT, " +
			"MEMO TEXT, " +
			"REGISTER_TSTAMP TEXT, " +
			"UPDATE_TSTAMP TEXT, " +
			"DELETE_TSTAMP TEXT " +
			")";

	/**
	 * Both onCreate and the version 98 step create it. That step also adds the customer point
	 * columns and GOODS_MASTER.LOYALTY_POINT.
	 */
	private final String createLoyaltyRewardSql = " CREATE TABLE LOYALTY_REWARD ( "
			+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT,  "
			+ "CUSTOMER_ID INTEGER,  "
			+ "POINT INTEGER,  "
			+ "PAYMENT_ID INTEGER,  "
			+ "GOODS_ID INTEGER,  "
			+ "DISCOUNT_RATE REAL,  "
			+ "DISCOUNT_VALUE REAL,  "
			+ "ACQUIRE_DATE TEXT, "
			+ "REDEEM_DATE TEXT, "
			+ "UPDATE_TSTAMP TEXT, "
			+ "REGISTER_TSTAMP TEXT"
			+ ") ";

	/**
	 * The DATE column's declared type is DATE, which SQLite's affinity rules map to NUMERIC
	 * affinity rather than TEXT.
	 */
	private final String createDashboardSql = " CREATE TABLE DASHBOARD ( "
			+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT,  "
			+ "DATE DATE,  "
			+ "MEMO TEXT, "
			+ "REGISTER_TSTAMP TEXT, "
			+ "UPDATE_TSTAMP TEXT "
			+ ")";

	// add table creation statement
	@Override
	public void onCreate(SQLiteDatabase database) {
		// Runs when SQLiteOpenHelper creates a new file, and is also called directly by the pre-68
		// rebuild in onUpgrade. There the old tables have already been renamed to temp_ names, so
		// these CREATE statements do not clash with them.
		LogUtil.logInfo(LOG_TAG, "onCreate");
		// SQLiteOpenHelper already wraps onCreate in its own transaction, so this one nests inside
		// it, and inside the rebuild's transaction during an upgrade. If any of the thirty
		// statements throws, the success mark is never set, and endTransaction rolls back every
		// table created so far.
		database.beginTransaction();
		try {
			database.execSQL(createCustomerSql);
			database.execSQL(createStylistSql);
			database.execSQL(createCatalogPhotoSql);
			database.execSQL(createBookingSql);
			database.execSQL(createGoodsMasterSql);
			database.execSQL(createGoodsCategorySql);
			database.execSQL(createGoodsSaleSql);
			database.execSQL(createExpenseSql);
			database.execSQL(createPaymentSql);
			database.execSQL(createPaymentMethodSql);
			database.execSQL(createExpenseCategorySql);
			database.execSQL(createLicenseSql);
			database.execSQL(createServiceMenuSql);
			database.execSQL(createServiceMenuMasterSql);
			database.execSQL(createTaxRateSql);
			database.execSQL(createReceiptSql);
			database.execSQL(createPetSql);
			database.execSQL(createServicedPetSql);
			database.execSQL(createHairColorSql);
			database.execSQL(createGiftVoucherMasterSql);
			database.execSQL(createGiftVoucherSql);
			database.execSQL(createGiftVoucherRedeemSql);
			database.execSQL(createServiceMenuCategorySql);
			database.execSQL(createOnlineBookingSql);
			database.execSQL(createDayOffSql);
			database.execSQL(createStylistCommissionSql);
			database.execSQL(createTaxRate2Sql);
			database.execSQL(createPetVaccinationSql);
			database.execSQL(createLoyaltyRewardSql);
			database.execSQL(createDashboardSql);

			database.setTransactionSuccessful();
			LogUtil.logDebug(LOG_TAG, "Database Created.");
		}
		finally {
			database.endTransaction();
		}
	}

	@Override
	public void onOpen(SQLiteDatabase database) {
		// super.onOpen runs first, then the journal mode is set and seedDefaults runs. Because
		// seeding happens on every open, not only after create or upgrade, each of its inserts is
		// guarded by an emptiness check.
		super.onOpen(database);
		LogUtil.logDebug(LOG_TAG, "onOpen");

		// On API level P (28) and later, write-ahead logging is switched off for this connection,
		// leaving SQLite in a non-WAL journal mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			database.disableWriteAheadLogging();
		}

		// initialize
		seedDefaults(database, context);
		LogUtil.logDebug(LOG_TAG, "Database opened. ");
	}

	// seeds default tax rates and payment methods when missing
	public static void seedDefaults(SQLiteDatabase database, Context context) {
		// country no
		String country = context.getResources().getConfiguration().locale.getCountry();
		// The country comes from the resources' configured locale, so the seeded default rate
		// follows the device's region setting rather than any stored data.
		LogUtil.logDebugFormat(LOG_TAG, "country code : %s", country);
		// DbHolder is pointed at this connection before the TaxRateDao calls below.
		DbHolder.setDatabase(database);

		// initial tax rates if no tax rate data
		if (TaxRateDao.findAll(true).size() < 1) {
			// The rate starts at 10.0 and keeps it when the country is null or appears in none of
			// the groups. Example: "SE" matches "HR|SE|DK|NO" and gives 25.0, while "US" matches
			// nothing and stays at 10.0. This whole block runs only when TaxRateDao.findAll(true)
			// returns an empty list.
			double tax = 10.0;
			if (country != null) {
				// matches() tests the whole string, so "HR|SE" is an exact choice among codes, not
				// a substring search.
				if (country.matches("HU")) {
					tax = 27.0;
				}
				else if (country.matches("HR|SE|DK|NO")) {
					tax = 25.0;
				}
				else if (country.matches("IS|GR|FI")) {
					tax = 24.0;
				}
				else if (country.matches("IE|PL|PT")) {
					tax = 23.0;
				}
				else if (country.matches("IT|SI|UY")) {
					tax = 22.0;
				}
				else if (country.matches("NL|ES|CZ|BE|LV|LT|AR")) {
					tax = 21.0;
				}
				else if (country.matches("AL|AM|GB|FR|AT|UA|UZ|TJ|SK|EE|BG|MC|BY|MA")) {
					tax = 20.0;
				}
				else if (country.matches("CY|DE|RO|CO|CL")) {
					tax = 19.0;
				}
				else if (country.matches("TR|AZ|GE|RU")) {
					tax = 18.0;
				}
				else if (country.matches("BR|PE|CN|IL")) {
					tax = 17.0;
				}
				else if (country.matches("MX|PK|JO")) {
					tax = 16.0;
				}
				else if (country.matches("LK|BD|HN|NZ")) {
					tax = 15.0;
				}
				else if (country.matches("ZA")) {
					tax = 14.0;
				}
				else if (country.matches("EG|BO|CR")) {
					tax = 13.0;
				}
				else if (country.matches("IN")) {
					tax = 12.5;
				}
				else if (country.matches("PH")) {
					tax = 12.0;
				}
				else if (country.matches("FJ")) {
					tax = 9.0;
				}
				else if (country.matches("JP")) {
					tax = 8.0;
				}
				else if (country.matches("CH")) {
					tax = 7.7;
				}
				else if (country.matches("SG|TH")) {
					tax = 7.0;
				}
				else if (country.matches("MY")) {
					tax = 6.0;
				}
				else if (country.matches("TW|CA")) {
					tax = 5.0;
				}
			}

			// Two rows are inserted. The first is the regional rate, named after the tax_rate
			// string plus " 1" and marked as the default for both goods and services. The second
			// is a 0% tax-free rate that is the default for neither.
			PriceItem taxRate = new PriceItem();
			taxRate.setName(String.format("%s 1", context.getString(R.string.tax_rate)));
			taxRate.setRate(tax);
			taxRate.setGoodsDefaultFlg(true);
			taxRate.setServiceDefaultFlg(true);
			TaxRateDao.insert(taxRate);

			PriceItem taxFree = new PriceItem();
			taxFree.setName(context.getString(R.string.tax_free));
			taxFree.setRate(0d);
			taxFree.setGoodsDefaultFlg(false);
			taxFree.setServiceDefaultFlg(false);
			TaxRateDao.insert(taxFree);
		}

		// check existence of initial data for payment
		database.beginTransaction();
		// The emptiness check and the five inserts share one transaction, so either all default
		// payment methods are written or none are. The cursor is closed in the finally block
		// before the transaction ends.
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("Select * from payment_method", null);
			// Only a table with no rows is seeded. If every payment method row has been removed,
			// the five defaults are inserted again on the next open.
			if(cursor.getCount() < 1) { // no data
				// The bound values are the _ID (10 to 14), the localized name, and the view order
				// (1 to 5). The names use the language active when seeding runs.
				database.execSQL(insertPaymentMethodSql, new String[]{"10", context.getString(R.string.cash), "1"});
				database.execSQL(insertPaymentMethodSql, new String[]{"11", context.getString(R.string.visa_master), "2"});
				database.execSQL(insertPaymentMethodSql, new String[]{"12", context.getString(R.string.amex_jcb_diners), "3"});
				database.execSQL(insertPaymentMethodSql, new String[]{"13", context.getString(R.string.bank_card), "4"});
				database.execSQL(insertPaymentMethodSql, new String[]{"14", context.getString(R.string.cheque), "5"});
				LogUtil.logDebug(LOG_TAG, "initial data for payment_method created\u3000: " + cursor.getCount());
			}
			database.setTransactionSuccessful();
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
			database.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		LogUtil.logDebug(LOG_TAG, String.format("onUpgrade: oldVersion=%d,newVersion=%d", oldVersion, newVersion));
		// DbHolder is pointed at the upgrading connection before any step runs. The steps at 93
		// and 94 call TaxRateDao and EntityCache instead of using this database argument.
		DbHolder.setDatabase(database);
		
		// Versions before 68 are rebuilt rather than altered step by step. Each table is renamed,
		// recreated from the current schema, and only the columns present in both old and new
		// tables are copied back. The later steps then still move the copied data.
		if (oldVersion < 68) {
			// Tables not in this list, such as DAY_OFF, ONLINE_BOOKING, STYLIST_COMMISSION or
			// TAX_RATE_2, are created empty by onCreate during the rebuild, and no data is copied
			// into them.
			String[] tables = { "CUSTOMER","BOOKING","CATALOG_PHOTO","STYLIST","GOODS_MASTER", "GOODS_SALE", "EXPENSE", "PAYMENT",
					"EXPENSE_CATEGORY", "LICENSE", "SERVICE_MENU", "SERVICE_MENU_MASTER", "TAX_RATE","RECEIPT","PAYMENT_METHOD", "PET", "SERVICED_PET",
					"GOODS_CATEGORY","HAIR_COLOR", "GIFT_VOUCHER_MASTER","GIFT_VOUCHER","GIFT_VOUCHER_REDEEM"};

			// rename old tables, create new ones and copy the common columns
			database.beginTransaction();
			try {
				for (String table : tables) {
					// Each rename has its own try block, so a table missing from an old file only
					// logs a warning, and the loop continues with the next table.
					try {
						LogUtil.logDebug(LOG_TAG, "backup old table " + table);
						database.execSQL("ALTER TABLE " + table + " RENAME TO temp_" + table);
					}
					catch (Exception ex) {
						LogUtil.logWarning(LOG_TAG, table + "\n" + ex.getMessage());
					}
				}

				LogUtil.logDebug(LOG_TAG, "create new tables");
				// This call is only possible because every listed table now carries the temp_
				// prefix. The transaction that onCreate opens nests inside the one started above.
				onCreate(database);

				for (String table : tables) {
					try {
						// Example: if temp_CUSTOMER has _ID, NAME and FAX, and the new CUSTOMER
						// has no FAX, retainAll leaves _ID and NAME. The copy then runs INSERT
						// INTO CUSTOMER (_ID,NAME) SELECT _ID,NAME from temp_CUSTOMER, and columns
						// the old table lacked stay NULL. If the temp table does not exist, the
						// column query throws and the catch below logs it.
						List<String> columns = getTableColumns(database, "temp_" + table);
						columns.retainAll(getTableColumns(database, table));
						LogUtil.logDebug(LOG_TAG, "copying old table data to new table : " + table);
						String columnList = joinColumns(columns, ",");
						database.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_%s", table, columnList, columnList, table));
						// The temp table is dropped only after its copy succeeds. When a table's
						// copy throws, the warning is logged and its temp_ table remains in the
						// file.
						database.execSQL("DROP TABLE temp_" + table);
					}
					catch (Exception ex) {
						LogUtil.logWarning(LOG_TAG, table + "\n" + ex.getMessage());
					}
				}
				// The rename, create and copy work commits as one unit. The tax split and payment
				// back-fill that follow run outside this transaction.
				database.setTransactionSuccessful();
			}
			finally {
				database.endTransaction();
			}

			// split untyped tax rates into one row per tax type
			String insertTaxRateSql = "INSERT INTO TAX_RATE(TAX_RATE,END_DATE, TAX_TYPE, UPDATE_TSTAMP,REGISTER_TSTAMP) VALUES (?,?,?, datetime('now', 'localtime'), datetime('now', 'localtime'))";
			// Each TAX_RATE row with a NULL TAX_TYPE becomes three rows with the same rate and end
			// date, typed "0", "1" and "2", and the untyped originals are then deleted. Example:
			// one untyped 10.0 row yields three 10.0 rows. Step 93 reads type "0" for a rate
			// shared by goods and services, "1" for services and "2" for goods.
			Cursor cursor = database.rawQuery("SELECT TAX_RATE, END_DATE from TAX_RATE where TAX_TYPE IS NULL", null);
			LogUtil.logDebug(LOG_TAG, "null type count :" + cursor.getCount());
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				String rate = cursor.getString(cursor.getColumnIndex("TAX_RATE"));
				String endDate = cursor.getString(cursor.getColumnIndex("END_DATE"));
				LogUtil.logDebug(LOG_TAG, "rate : " + rate + " endDate : " + endDate);
				database.execSQL(insertTaxRateSql, new String[]{rate, endDate, "0"});
				database.execSQL(insertTaxRateSql, new String[]{rate, endDate, "1"});
				database.execSQL(insertTaxRateSql, new String[]{rate, endDate, "2"});
				cursor.moveToNext();
			}
			cursor.close();
			database.execSQL("DELETE from TAX_RATE where TAX_TYPE IS NULL");

			if (oldVersion <= 60) {
				// set customer of payment from its bookings
				try {
					// Each payment gets the largest CUSTOMER_ID among its bookings, grouped by
					// PAYMENT_ID. All pairs are collected and the cursor is closed before any
					// update runs. Each Integer pair is bound in order, customer id then payment
					// id, to match the two placeholders. A failure is printed, not rethrown, so
					// the upgrade continues.
					Cursor paymentCursor = database.rawQuery("select max(customer_id),  payment_id from booking where payment_id is not null group by payment_id", null);
					List<Integer[]> customerPayments = new ArrayList<Integer[]>();
					while (paymentCursor.moveToNext()) {
						customerPayments.add(new Integer[]{paymentCursor.getInt(0), paymentCursor.getInt(1)});
						LogUtil.logDebug(LOG_TAG, "found cust_id " + paymentCursor.getInt(0) + " pay id : " + paymentCursor.getInt(1));
					}
					paymentCursor.close();
					for (Integer[] customerPayment : customerPayments) {
						database.execSQL("update payment set customer_id = ? where _id = ?", customerPayment);
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		// The blocks below are cumulative: a file at version 90 runs every block from 91 through
		// 101 in order. A rebuilt pre-68 file runs them all, and ALTERs for columns the rebuild
		// already created fail inside runSafely and are only logged.
		if (oldVersion < newVersion) {

			// android
			if (oldVersion < 69) {
				LogUtil.logDebug(LOG_TAG, "old ver < 69");

				LogUtil.logDebug(LOG_TAG, "adding zipCode on customer,,,");
				runSafely(database, "ALTER TABLE CUSTOMER ADD COLUMN ZIP_CODE TEXT");

				LogUtil.logDebug(LOG_TAG, "creating service_menu_category table,,,");
				// Reusing the onCreate string gives an upgraded file the same definition as a new
				// one. If the table already exists, the failure is logged by runSafely.
				runSafely(database, createServiceMenuCategorySql);


				LogUtil.logDebug(LOG_TAG, "add category_id on service_menu_master,,,");
				runSafely(database, "ALTER TABLE SERVICE_MENU_MASTER ADD COLUMN CATEGORY_ID INTEGER");
			}

			if (oldVersion < 70) {
				LogUtil.logDebug(LOG_TAG, "old ver < 70");

				LogUtil.logDebug(LOG_TAG, "adding replenishPoint on goodsMaster,,,");
				runSafely(database, "ALTER TABLE GOODS_MASTER ADD COLUMN REPLENISH_POINT INTEGER");
			}

			if (oldVersion < 71) {
				LogUtil.logDebug(LOG_TAG, "old ver < 71");

				LogUtil.logDebug(LOG_TAG, "adding default_length, show_shortcut_flg on service menu master,,");
				runSafely(database, "ALTER TABLE SERVICE_MENU_MASTER ADD COLUMN DEFAULT_LENGTH REAL");
				// In SQLite, ALTER TABLE ... ADD without the COLUMN keyword is the same statement
				// as ADD COLUMN.
				runSafely(database, "ALTER TABLE SERVICE_MENU_MASTER ADD SHOW_SHORTCUT_FLG TEXT");
			}

			if (oldVersion < 72) {
				LogUtil.logDebug(LOG_TAG, "old ver < 72");

				LogUtil.logDebug(LOG_TAG, "adding phone2 on customer, several fields on pet,,");
				runSafely(database, "ALTER TABLE CUSTOMER ADD PHONE2 TEXT");
				runSafely(database, "ALTER TABLE PET ADD GENDER_CODE TEXT");
				runSafely(database, "ALTER TABLE PET ADD DESEXED_FLG TEXT");
				runSafely(database, "ALTER TABLE PET ADD VET TEXT");
				runSafely(database, "ALTER TABLE PET ADD BREED TEXT");
			}
			if (oldVersion < 73) {
				LogUtil.logDebug(LOG_TAG, "old ver < 73");

				LogUtil.logDebug(LOG_TAG, "adding process_type_code on payment_method ,,,");
				runSafely(database, "ALTER TABLE PAYMENT_METHOD ADD PROCESS_TYPE_CODE TEXT");

			}
			if (oldVersion < 74) {
				LogUtil.logDebug(LOG_TAG, "old ver < 74");

				LogUtil.logDebug(LOG_TAG, "adding non_taxable_flg on goods_master ,,,");
				LogUtil.logDebug(LOG_TAG, "adding payment_type_2, sales_for_payment_2 on payment ,,,");
				runSafely(database, "ALTER TABLE GOODS_MASTER ADD TAX_FREE_FLG TEXT");
				runSafely(database, "ALTER TABLE PAYMENT ADD PAYMENT_TYPE_CODE_2 TEXT");
				runSafely(database, "ALTER TABLE PAYMENT ADD SALES_FOR_PAYMENT_2 REAL");
			}
			if (oldVersion < 75) {
				LogUtil.logDebug(LOG_TAG, "old ver < 75");

				LogUtil.logDebug(LOG_TAG, "adding referral_customer_id on customer ,,,");
				runSafely(database, "ALTER TABLE CUSTOMER ADD REFERRAL_CUSTOMER_ID INTEGER");

			}
			if (oldVersion < 76) {
				LogUtil.logDebug(LOG_TAG, "old ver < 76");

				LogUtil.logDebug(LOG_TAG, "adding by day of week start end time on stylist ,,,");
				String days [] =  {"MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN"};
				// Adds fourteen columns, one START and one END for each of the seven day prefixes.
				for (int i = 0; i < 7; i++) {
					runSafely(database, "ALTER TABLE STYLIST ADD " + days[i] +"_START TEXT");
					runSafely(database, "ALTER TABLE STYLIST ADD " + days[i] + "_END TEXT");
				}

			}
			if (oldVersion < 77) {
				LogUtil.logDebug(LOG_TAG, "old ver < 77");

				LogUtil.logDebug(LOG_TAG, "adding processing time on booking");
				runSafely(database, "ALTER TABLE BOOKING ADD BREAK_OFFSET REAL");
				runSafely(database, "ALTER TABLE BOOKING ADD BREAK_LENGTH REAL");
			}
			if (oldVersion < 78) {
				LogUtil.logDebug(LOG_TAG, "old ver < 78");
				LogUtil.logDebug(LOG_TAG, "adding photo_flg on goods_master");
				runSafely(database, "ALTER TABLE GOODS_MASTER ADD PHOTO_FLG TEXT");
			}
			if (oldVersion < 79) {
				LogUtil.logDebug(LOG_TAG, "old ver < 79");

				LogUtil.logDebug(LOG_TAG, "creating online_booking table");
				runSafely(database, createOnlineBookingSql);
				LogUtil.logDebug(LOG_TAG, "add online_booking_flg to booking");
				runSafely(database, "ALTER TABLE BOOKING ADD ONLINE_BOOKING_FLG TEXT");

			}
			if (oldVersion < 80) {
				LogUtil.logDebug(LOG_TAG, "old ver < 80");
				LogUtil.logDebug(LOG_TAG, "adding receipt_flg on expense");
				runSafely(database, "ALTER TABLE EXPENSE ADD RECEIPT_FLG TEXT");
			}
			if (oldVersion < 81) {
				LogUtil.logDebug(LOG_TAG, "old ver < 81");
				LogUtil.logDebug(LOG_TAG, "adding alert on customer");
				runSafely(database, "ALTER TABLE CUSTOMER ADD ALERT TEXT");
			}
			if (oldVersion < 82) {
				LogUtil.logDebug(LOG_TAG, "old ver < 82");

				LogUtil.logDebug(LOG_TAG, "adding day_off table");
				runSafely(database, createDayOffSql);

			}
			if (oldVersion < 83) {
				LogUtil.logDebug(LOG_TAG, "old ver < 83");

				LogUtil.logDebug(LOG_TAG, "adding commission related table/columns");
				runSafely(database, createStylistCommissionSql);
				runSafely(database, "ALTER TABLE GOODS_MASTER ADD COMMISSION_RATE REAL");
				runSafely(database, "ALTER TABLE PAYMENT ADD STYLIST_ID INTEGER");
			}
			
			if (oldVersion < 84) {
				LogUtil.logDebug(LOG_TAG, "old ver < 84");

				LogUtil.logDebug(LOG_TAG, "adding icon_color on service_menu_master");
				runSafely(database, "ALTER TABLE SERVICE_MENU_MASTER ADD ICON_COLOR INTEGER");
			}
			
			if (oldVersion < 85) {
				LogUtil.logDebug(LOG_TAG, "old ver < 85");

				try {
					LogUtil.logDebug(LOG_TAG, "migrating receipt to preference");
					String query = "SELECT SALON_NAME_1, SALON_NAME_2, TEL_NO, BUSINESS_NO FROM RECEIPT";
					LogUtil.logDebug(LOG_TAG, query);
					Cursor cursor = database.rawQuery(query, null);
					// Only the first RECEIPT row is copied. BUSINESS_NO is stored as the receipt's
					// other-info preference.
					if (cursor.moveToFirst()) {
						AppPreferences.setReceiptSalonName1(cursor.getString(cursor.getColumnIndex("SALON_NAME_1")));
						AppPreferences.setReceiptSalonName2(cursor.getString(cursor.getColumnIndex("SALON_NAME_2")));
						AppPreferences.setReceiptTelNo(cursor.getString(cursor.getColumnIndex("TEL_NO")));
						AppPreferences.setReceiptOtherInfo(cursor.getString(cursor.getColumnIndex("BUSINESS_NO")));
					}
					cursor.close();
				}
				catch(Exception ex) {
					LogUtil.logDebugFormat(LOG_TAG, "error on reading RECEIPT table --> iOS data, OK. %s", ex.getMessage());
				}
				// The drop runs whether or not the read above succeeded, and IF EXISTS keeps it
				// from failing when the table is absent.
				String query = "DROP TABLE IF EXISTS RECEIPT";
				LogUtil.logDebug(LOG_TAG, query);
				runSafely(database, query);

			}
			if (oldVersion < 86) {
				LogUtil.logDebug(LOG_TAG, "old ver < 86");
				LogUtil.logDebug(LOG_TAG, "changing genderCode for customer/pet/serviceMenu to matching Android and iOS");
				// Old codes map onto 10, 11 and 12, with different sources for each table.
				// Example: in CUSTOMER, 0 becomes 11, 1 becomes 12, and both 2 and 3 become 10. No
				// target code is also a source code, so each row is rewritten at most once
				// whatever the order of the statements.
				String [] queries =
						{
								"UPDATE CUSTOMER SET GENDER_CODE = '11' WHERE GENDER_CODE = '0'",
								"UPDATE CUSTOMER SET GENDER_CODE = '12' WHERE GENDER_CODE = '1'",
								"UPDATE CUSTOMER SET GENDER_CODE = '10' WHERE GENDER_CODE = '2'",
								"UPDATE PET SET GENDER_CODE = '11' WHERE GENDER_CODE = '0'",
								"UPDATE PET SET GENDER_CODE = '12' WHERE GENDER_CODE = '1'",
								"UPDATE PET SET GENDER_CODE = '10' WHERE GENDER_CODE = '2'",
								"UPDATE SERVICE_MENU_MASTER SET GENDER_CODE = '11' WHERE GENDER_CODE = '3'",
								"UPDATE SERVICE_MENU_MASTER SET GENDER_CODE = '12' WHERE GENDER_CODE = '4'",
								"UPDATE SERVICE_MENU_MASTER SET GENDER_CODE = '10' WHERE GENDER_CODE = '2'",
								"UPDATE CUSTOMER SET GENDER_CODE = '10' WHERE GENDER_CODE = '3'",
								"UPDATE PET SET GENDER_CODE = '10' WHERE GENDER_CODE = '3'",
								"UPDATE SERVICE_MENU_MASTER SET GENDER_CODE = '11' WHERE GENDER_CODE = '1'",
								"UPDATE SERVICE_MENU_MASTER SET GENDER_CODE = '10' WHERE GENDER_CODE = '0'",
						};
				for (String query : queries) {
					runSafely(database, query);
				}
			}
			if (oldVersion < 87) {
				LogUtil.logDebug(LOG_TAG, "old ver < 87");
				LogUtil.logDebug(LOG_TAG, "adding non_named_flg on booking");
				runSafely(database, "ALTER TABLE BOOKING ADD NON_NAMED_FLG TEXT");
			}
			if (oldVersion < 88) {
				LogUtil.logDebug(LOG_TAG, "old ver < 88");
				LogUtil.logDebug(LOG_TAG, "adding deceased_date on pet");
				runSafely(database, "ALTER TABLE PET ADD DECEASED_DATE TEXT");
			}
			if (oldVersion < 89) {
				LogUtil.logDebug(LOG_TAG, "old ver < 89");
				LogUtil.logDebug(LOG_TAG, "whatsapp line flg");
				runSafely(database, "ALTER TABLE CUSTOMER ADD WHATSAPP_FLG TEXT");
				runSafely(database, "ALTER TABLE CUSTOMER ADD LINE_FLG TEXT");

			}
			if (oldVersion < 90) {
				LogUtil.logDebug(LOG_TAG, "old ver < 90");
				LogUtil.logDebug(LOG_TAG, "add invoice");
				runSafely(database, "ALTER TABLE PAYMENT ADD INVOICE_FLG TEXT");
				runSafely(database, "ALTER TABLE PAYMENT ADD INVOICE_DUE_DATE TEXT");
				runSafely(database, "ALTER TABLE PAYMENT ADD INVOICE_ISSUE_DATE TEXT");
			}
			if (oldVersion < 91) {
				LogUtil.logDebug(LOG_TAG, "old ver < 91");
				LogUtil.logDebug(LOG_TAG, "backup/restore ver2");

				String [] tables = {"GOODS_MASTER", "EXPENSE"};
				String [] colPrefix = {"PHOTO", "RECEIPT"};
				// The two arrays are paired by index: GOODS_MASTER gets PHOTO_FILE from PHOTO_FLG,
				// and EXPENSE gets RECEIPT_FILE from RECEIPT_FLG.
				for(int i = 0; i < 2; i++ ) {
					String table = tables[i];
					String prefix = colPrefix[i];
					String addColumnSql = "ALTER TABLE " + table + " ADD " + prefix +"_FILE TEXT";
					runSafely(database, addColumnSql);
					// set file name of rows having the flag
					Cursor goodsMasterCursor = database.query(table, new String[]{"_ID"},
							prefix + "_FLG = 1", null, null, null, null);
					// Each row whose flag equals 1 gets a file name built from its id; for
					// example, _ID 7 becomes "7.jpg". Rows whose flag is not 1 keep a NULL file
					// name.
					goodsMasterCursor.moveToFirst();
					while (goodsMasterCursor.isAfterLast() == false) {
						// file name is id.jpg
						String id = Integer.toString(goodsMasterCursor.getInt(0));
						String photoFile = id + ".jpg";
						LogUtil.logDebugFormat(LOG_TAG, "migrating %s %s", table, photoFile);
						database.execSQL("UPDATE " + table + " set "+ prefix +"_FILE = ? WHERE _ID = ? ", new String[]{photoFile, id});
						goodsMasterCursor.moveToNext();
					}
					goodsMasterCursor.close();
				}
				
				runSafely(database, "ALTER TABLE BOOKING ADD CALENDAR_EVENT_IDENTIFIER TEXT");
			}
			
			if (oldVersion < 92) {
				LogUtil.logDebug(LOG_TAG, "old ver < 92");
				LogUtil.logDebug(LOG_TAG, "delete_tstamp on customer");
				runSafely(database, "ALTER TABLE CUSTOMER ADD DELETE_TSTAMP TEXT");
			}
			if (oldVersion < 93) {

				LogUtil.logDebug(LOG_TAG, "old ver < 93");
				LogUtil.logDebug(LOG_TAG, "create tax_rate_2");
				runSafely(database, createTaxRate2Sql);

				LogUtil.logDebug(LOG_TAG, "flexible tax rate : add tax_rate_id on goods_master");
				runSafely(database, "ALTER TABLE GOODS_MASTER ADD TAX_RATE_ID INTEGER");

				// This stays 0 if no rate is loaded for goods, and every taxable goods row is then
				// updated to TAX_RATE_ID 0 below.
				int goodsDefaultTaxRateId = 0;
				// When goods and services share one rate, the type "0" history is copied once, and
				// its first entry becomes the default for both. Otherwise, type "1" becomes the
				// service rates and type "2" the goods rates, each with its own first-entry
				// default.
				if (AppPreferences.isSameTaxRateForGoodsAndService()) {
    				// loadTaxRates returns the current rate first, followed by ended rates newest
    				// first. Index 0 therefore becomes the default, and each later entry is stored
    				// with its end date as DELETE_TSTAMP. If a type has no current rate, its
    				// newest ended rate sits at index 0 and becomes the default.
    				List<TaxRate> taxRates = loadTaxRates("0", database);
    				for (int i = 0; i < taxRates.size(); i++) {
						TaxRate taxRate = taxRates.get(i);
						double rate = (taxRate == null) ? 0d : taxRate.getTaxRate();

						PriceItem rateItem = new PriceItem();
						// Names are the localized label plus the 1-based position, so the third
						// entry ends in " 3".
						rateItem.setName(String.format("%s %d",
								context.getString(R.string.tax_rate), i + 1));
						rateItem.setRate(rate);
    					if (i == 0) {
    						rateItem.setServiceDefaultFlg(true);
    						rateItem.setGoodsDefaultFlg(true);
						}
    					else {
    						rateItem.setDeleteTstamp(taxRate.getEndDate());
						}
    					TaxRateDao.insert(rateItem);
						if (i == 0) {
							// The first inserted rate's id is the goods default that the
							// GOODS_MASTER update applies after the loops.
							goodsDefaultTaxRateId = rateItem.getId();
						}
					}
				}
				else {
					// service -> tax_rate_2, goods -> tax_rate_2
    				List<TaxRate> serviceRates = loadTaxRates("1", database);
    				// Service rates set only the service default flag and never change
    				// goodsDefaultTaxRateId.
    				for (int i = 0; i < serviceRates.size(); i++) {
						TaxRate taxRate = serviceRates.get(i);
						double rate = (taxRate == null) ? 0d : taxRate.getTaxRate();

						PriceItem rateItem = new PriceItem();
						rateItem.setName(String.format("%s %d",
								context.getString(R.string.service), i + 1));
						rateItem.setRate(rate);
    					if (i == 0) {
    						rateItem.setServiceDefaultFlg(true);
						}
    					else {
    						rateItem.setDeleteTstamp(taxRate.getEndDate());
						}
    					TaxRateDao.insert(rateItem);
					}

    				List<TaxRate> goodsRates = loadTaxRates("2", database);
    				for (int i = 0; i < goodsRates.size(); i++) {
						TaxRate taxRate = goodsRates.get(i);
						double rate = (taxRate == null) ? 0d : taxRate.getTaxRate();

						PriceItem rateItem = new PriceItem();
						rateItem.setName(String.format("%s %d",
								context.getString(R.string.goods), i + 1));
						rateItem.setRate(rate);
    					if (i == 0) {
    						rateItem.setGoodsDefaultFlg(true);
						}
    					else {
    						rateItem.setDeleteTstamp(taxRate.getEndDate());
						}
    					TaxRateDao.insert(rateItem);
						// In this branch the goods default comes from the type "2" history, not
						// from the service rates.
						if (i == 0) {
							goodsDefaultTaxRateId = rateItem.getId();
						}
					}
				}
				// In SQL, TAX_FREE_FLG != 1 evaluates to NULL, not true, when the flag is NULL, so
				// goods with no flag keep a NULL TAX_RATE_ID here. The version 94 step later gives
				// those rows the goods default.
				database.execSQL("UPDATE GOODS_MASTER SET TAX_RATE_ID = ? WHERE TAX_FREE_FLG != 1", new String[]{Integer.toString(goodsDefaultTaxRateId)});
				// add tax free item = 0
				PriceItem taxFree = new PriceItem();
				taxFree.setName(context.getString(R.string.tax_free));
				taxFree.setRate(0d);
				// The tax-free rate is inserted in both branches, and the int returned by
				// TaxRateDao.insert becomes the TAX_RATE_ID of goods flagged tax-free.
				database.execSQL("UPDATE GOODS_MASTER SET TAX_RATE_ID = ? WHERE TAX_FREE_FLG = 1", new String[]{Integer.toString(TaxRateDao.insert(taxFree))});
				
				LogUtil.logDebug(LOG_TAG, "add tax_rate on booking and goods_sale");
				// These columns store a rate value for each sale. The queries below fill them
				// according to the date of the sale's payment.
				runSafely(database, "ALTER TABLE BOOKING ADD TAX_RATE REAL");
				runSafely(database, "ALTER TABLE GOODS_SALE ADD TAX_RATE REAL");

				// Joins each goods sale to its payment. The sale date is PAYMENT_DATETIME, or
				// INVOICE_ISSUE_DATE when the first parses to null. Sales with neither date are
				// logged and keep a NULL TAX_RATE.
				String queryGoods = "SELECT GOODS_SALE._ID, PAYMENT_DATETIME,  INVOICE_ISSUE_DATE FROM GOODS_SALE, PAYMENT WHERE GOODS_SALE.PAYMENT_ID = PAYMENT._ID";
				Cursor cursor = database.rawQuery(queryGoods, null);
				Map<Integer, Date> goodsSaleMap = new HashMap<Integer, Date>();
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) { 
					int _id = cursor.getInt(0);
					Date date = EntityMgrUtil.parseDateTime(cursor.getString(1));
					if (date == null) { // if no payment date, invoice issue date
						date = EntityMgrUtil.parseDate(cursor.getString(2));
					}
					if (date != null) {
						goodsSaleMap.put(_id, date);
					}
					else {
						LogUtil.logDebugFormat(LOG_TAG, "unexpected migration data %d", _id);
					}
					cursor.moveToNext();
				}
				cursor.close();
				// The goods history is type "0" when goods and services share a rate, and type "2"
				// otherwise. findRateForDate then picks the rate in force on each sale's date.
				List<TaxRate> taxRates = loadTaxRates(AppPreferences.isSameTaxRateForGoodsAndService()? "0" : "2", database);
				for (Map.Entry<Integer, Date> entry : goodsSaleMap.entrySet()) {
					database.execSQL("UPDATE GOODS_SALE SET TAX_RATE = ? WHERE _ID = ?", new String[]{findRateForDate(entry.getValue(), taxRates).toString(), Integer.toString(entry.getKey())});
				}
				LogUtil.logDebugFormat(LOG_TAG, "goods sale %d record migrated", goodsSaleMap.size());
				
				// Repeats the goods lookup for bookings with a payment, using type "0" or, for
				// separate rates, the service history of type "1".
				String queryServiceMenu = "SELECT BOOKING._ID, PAYMENT_DATETIME,  INVOICE_ISSUE_DATE FROM BOOKING, PAYMENT WHERE BOOKING.PAYMENT_ID = PAYMENT._ID AND PAYMENT_ID IS NOT NULL";
				Cursor cursor2 = database.rawQuery(queryServiceMenu, null);
				Map<Integer, Date> serviceSaleMap = new HashMap<Integer, Date>();
				cursor2.moveToFirst();
				while (cursor2.isAfterLast() == false) { 
					int _id = cursor2.getInt(0);
					Date date = EntityMgrUtil.parseDateTime(cursor2.getString(1));
					if (date == null) { // if no payment date, invoice issue date
						date = EntityMgrUtil.parseDate(cursor2.getString(2));
					}
					if (date != null) {
						serviceSaleMap.put(_id, date);
					}
					else {
						LogUtil.logDebugFormat(LOG_TAG, "unexpected migration data %d", _id);
					}
					cursor2.moveToNext();
				}
				cursor2.close();
				List<TaxRate> taxRates2 = loadTaxRates(AppPreferences.isSameTaxRateForGoodsAndService()? "0" : "1", database);
				for (Map.Entry<Integer, Date> entry : serviceSaleMap.entrySet()) {
					database.execSQL("UPDATE BOOKING SET TAX_RATE = ? WHERE _ID = ?", new String[]{findRateForDate(entry.getValue(), taxRates2).toString(), Integer.toString(entry.getKey())});
				}
				LogUtil.logDebugFormat(LOG_TAG, "service sale %d record migrated", serviceSaleMap.size());

			}
			if (oldVersion < 94) {
				LogUtil.logDebug(LOG_TAG, "old ver < 94");
				// zero tax rate on sales of tax free goods
				String queryTemplate = "SELECT GOODS_SALE._ID FROM GOODS_SALE, GOODS_MASTER WHERE GOODS_MASTER._ID = GOODS_SALE.GOODS_ID AND %s = 1";
				Cursor cursor = database.rawQuery(String.format(queryTemplate, "TAX_FREE_FLG"), null);
				List<Integer> idList = new ArrayList<Integer>();
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					idList.add(cursor.getInt(0));
					cursor.moveToNext();
				}
				cursor.close();
				for (int id : idList) {
					database.execSQL("UPDATE GOODS_SALE SET TAX_RATE = 0 WHERE _ID = ?", new String[]{Integer.toString(id)});
				}

				LogUtil.logDebugFormat(LOG_TAG, "taxFree goods sales migrated : %d", idList.size());

				// update tax_rate_id in goods master where tax_free_flg is null
				EntityCache.loadTaxRates();
				// EntityCache.loadTaxRates runs before getGoodsDefaultTaxRate is read. Only goods
				// with both TAX_FREE_FLG and TAX_RATE_ID NULL are updated, which covers the rows
				// the version 93 update could not match.
				database.execSQL("UPDATE GOODS_MASTER SET TAX_RATE_ID = ? WHERE TAX_FREE_FLG IS NULL AND TAX_RATE_ID IS NULL", new String[] {Integer.toString(EntityCache.getGoodsDefaultTaxRate().getId())});
			}

			if (oldVersion < 95) {
				LogUtil.logDebug(LOG_TAG, "old ver < 95. Add Pet_Vaccination");
				// A rebuilt database already has the table.
				runSafely(database, createPetVaccinationSql);
			}

			if (oldVersion < 96) {
				LogUtil.logDebug(LOG_TAG, "old ver < 96 Refund");
				// Adds the refund columns on BOOKING and GOODS_SALE, plus REFUND_DATETIME on
				// PAYMENT.
				runSafely(database, "ALTER TABLE BOOKING ADD FEE_REFUND REAL");
				runSafely(database, "ALTER TABLE BOOKING ADD TIP_REFUND REAL");
				runSafely(database, "ALTER TABLE GOODS_SALE ADD SALES_REFUND REAL");
				runSafely(database, "ALTER TABLE GOODS_SALE ADD QUANTITY_REFUND INTEGER");
				runSafely(database, "ALTER TABLE PAYMENT ADD REFUND_DATETIME TEXT");
			}

			if (oldVersion < 97) {
				LogUtil.logDebug(LOG_TAG, "old ver < 97 Expense -> Price with tax rate");
				runSafely(database, "ALTER TABLE EXPENSE ADD PRICE REAL");
				runSafely(database, "ALTER TABLE EXPENSE ADD TAX_RATE REAL");
				// PRICE becomes NET + GST, and TAX_RATE becomes GST as a percentage of NET.
				// Example: NET 100 and GST 10 give PRICE 110 and TAX_RATE 10. A NET of 0 gives a
				// rate of 0 instead of dividing by zero.
				String query = "SELECT _ID, NET, GST FROM EXPENSE";
				Cursor cursor = database.rawQuery(query, null);
				cursor.moveToFirst();
				while(cursor.isAfterLast() == false){
					int id = cursor.getInt(0);
					double net = cursor.getDouble(1);
					double gst = cursor.getDouble(2);
					database.execSQL("UPDATE EXPENSE SET PRICE = ?, TAX_RATE = ? WHERE _ID = ? ", new Object[]{ net + gst, (net == 0d ? 0d : gst*100/net), id});
					cursor.moveToNext();
				}
				cursor.close();

			}

			if (oldVersion < 98) {
				LogUtil.logDebug(LOG_TAG, "old ver < 98 LOYALTY_POINT");
				// Creates the reward table from the shared string and adds the point columns on
				// goods and customers.
				runSafely(database, createLoyaltyRewardSql);
				runSafely(database, "ALTER TABLE GOODS_MASTER ADD LOYALTY_POINT INTEGER");
				runSafely(database, "ALTER TABLE CUSTOMER ADD CURRENT_POINT INTEGER");
				runSafely(database, "ALTER TABLE CUSTOMER ADD LIFETIME_POINT INTEGER");
				runSafely(database, "ALTER TABLE CUSTOMER ADD LAST_POINT_ACQUIRE_DATE TEXT");
			}

			if (oldVersion < 99) {
				LogUtil.logDebug(LOG_TAG, "old ver < 99 FAVORITE GS");
				runSafely(database, "ALTER TABLE GOODS_MASTER ADD FAVORITE_FLG TEXT");
				runSafely(database, "ALTER TABLE SERVICE_MENU_MASTER ADD FAVORITE_FLG TEXT");
			}

			if (oldVersion < 100) {
				LogUtil.logDebug(LOG_TAG, "old ver < 100 DASHBOARD");
				runSafely(database, createDashboardSql);
			}

			if (oldVersion < 101) {
				LogUtil.logDebug(LOG_TAG, "old ver < 101 tip tracking");
				runSafely(database, "ALTER TABLE BOOKING ADD TIP_TYPE INTEGER");
				runSafely(database, "ALTER TABLE BOOKING ADD TIP_SETTLE_DATETIME TEXT");
			}
		}
	}

	/**
	 * Runs one statement and turns any SQLiteException, such as a duplicate column or an existing
	 * table, into a debug log. This lets each upgrade step run on files that already have some of
	 * its changes. Exceptions of other types still propagate to the caller.
	 */
	private static void runSafely(SQLiteDatabase database, String query) {
		try {
			database.execSQL(query);
		}
		catch(SQLiteException ex){
			LogUtil.logDebug(LOG_TAG, ex.getMessage());
		}
	}
	
	public static void migrateFile(File file) throws IOException {
        // Opens the given file directly and read-write, outside this helper's own connection, and
        // closes it at the end. openDatabase throws if the file cannot be opened, before anything
        // is changed.
        String targetDatabasePath = file.getPath();

        // Open target database 
        SQLiteDatabase targetDatabase = SQLiteDatabase.openDatabase(
        		targetDatabasePath, null, SQLiteDatabase.OPEN_READWRITE);
        
        LogUtil.logDebugFormat(LOG_TAG, "current db version : tmp db version  %d", targetDatabase.getVersion());
        
        // A file whose stored version is below 28 is stamped as 68. If SQLiteOpenHelper later
        // opens it, onUpgrade starts from 68, skipping the pre-68 rebuild and running every step
        // from 69 on.
        if (targetDatabase.getVersion() < 28) {
        	targetDatabase.setVersion(68);
        }

        // create android meta data if not exists
        targetDatabase.execSQL("CREATE TABLE IF NOT EXISTS android_metadata (locale TEXT)");
        
        // android_metadata is the table in which Android's SQLiteDatabase keeps the database
        // locale. When it has no rows, one row with the current default locale is inserted.
        String metaQuery = "SELECT * FROM android_metadata";
        Cursor cursor = targetDatabase.rawQuery(metaQuery, null);
        LogUtil.logDebugFormat(LOG_TAG, "android_metadata row count %d", cursor.getCount());
        
        if (cursor.getCount() < 1) {
        	targetDatabase.execSQL("INSERT INTO android_metadata (locale) VALUES(?)", new Object[]{Locale.getDefault().toString()});
        	LogUtil.logDebugFormat(LOG_TAG, "no data in android_metadata, set loacle %s", Locale.getDefault().toString());
        }
        cursor.close();
        
        LogUtil.logDebugFormat(LOG_TAG, "current db version : tmp db version  %d", targetDatabase.getVersion());
        
        // remap gender codes
       String[] gstUpdateQueries = {
        		"UPDATE CUSTOMER SET GENDER_CODE = '11' WHERE GENDER_CODE = '1'",
        		"UPDATE CUSTOMER SET GENDER_CODE = '12' WHERE GENDER_CODE = '2'",
        		"UPDATE CUSTOMER SET GENDER_CODE = '10' WHERE GENDER_CODE = '3'",
        		"UPDATE PET SET GENDER_CODE = '11' WHERE GENDER_CODE = '1'",
        		"UPDATE PET SET GENDER_CODE = '12' WHERE GENDER_CODE = '2'",
        		"UPDATE PET SET GENDER_CODE = '10' WHERE GENDER_CODE = '3'",
        		"UPDATE SERVICE_MENU_MASTER SET GENDER_CODE = '11' WHERE GENDER_CODE = '1'",
        		"UPDATE SERVICE_MENU_MASTER SET GENDER_CODE = '12' WHERE GENDER_CODE = '2'",
        		"UPDATE SERVICE_MENU_MASTER SET GENDER_CODE = '10' WHERE GENDER_CODE = '0'",
        };

        // Codes 1, 2 and 3 map to 11, 12 and 10, except in SERVICE_MENU_MASTER, where 0 maps to 10
        // instead of 3. The new codes 10 to 12 match none of the sources of the version 86 step,
        // so that step, which still runs for a file stamped 68, leaves them alone.
        for (String query : gstUpdateQueries) {
        	runSafely(targetDatabase, query);
		}

        // Close target database 
        targetDatabase.close();        
	}

	// initial payment method insert
	private static final String insertPaymentMethodSql = "INSERT INTO PAYMENT_METHOD('_ID','NAME','VIEW_ORDER','UPDATE_TSTAMP','REGISTER_TSTAMP') values(?, ? , ? , datetime('now', 'localtime'),datetime('now', 'localtime'))";

	// Tax Rate 対応
	private static final String selectTaxRateSql = "SELECT _ID, TAX_RATE, TAX_TYPE, END_DATE, UPDATE_TSTAMP, REGISTER_TSTAMP FROM TAX_RATE";

	// table data holder
	// tax rate-table data
	private static class TaxRate extends BaseEntity {
		/**
		 * Holds one row of the legacy TAX_RATE table as the migration helpers load it. The _ID and
		 * timestamps are stored through BaseEntity's setters.
		 */
		private static final long serialVersionUID = -1554330805657507235L;
		private Date endDate; // null for current rate
		private String taxType;
		private Double taxRate;

		public Date getEndDate() {
			return endDate;
		}

		public void setEndDate(Date endDate) {
			this.endDate = endDate;
		}

		public void setTaxType(String taxType) {
			this.taxType = taxType;
		}

		public Double getTaxRate() {
			return taxRate;
		}

		public void setTaxRate(Double taxRate) {
			this.taxRate = taxRate;
		}
	}

	// builds a tax rate from the current cursor row
	private static TaxRate fromCursor(Cursor c) {
		// Columns are looked up by name, so the column order in selectTaxRateSql does not matter.
		// Each value is read as a string and parsed by FormatUtil or EntityMgrUtil.
		TaxRate taxRate = new TaxRate();
		taxRate.setId(FormatUtil.parseInteger(c.getString(c.getColumnIndex("_ID"))));
		taxRate.setTaxRate(EntityMgrUtil.parseDouble(c.getString(c.getColumnIndex("TAX_RATE"))));
		taxRate.setEndDate(EntityMgrUtil.parseDate(c.getString(c.getColumnIndex("END_DATE"))));
		taxRate.setTaxType(c.getString(c.getColumnIndex("TAX_TYPE")));
		taxRate.setRegisterTstamp(EntityMgrUtil.parseTstamp(c.getString(c.getColumnIndex("REGISTER_TSTAMP"))));
		taxRate.setUpdateTstamp(EntityMgrUtil.parseTstamp(c.getString(c.getColumnIndex("UPDATE_TSTAMP"))));

		return taxRate;
	}

	private static List<String> getTableColumns(SQLiteDatabase database, String table) {
		// table 指定時にcolumnを取得するだけのsql
		Cursor c = null;
		List<String> columns = null;
		try {
			// SELECT * with LIMIT 1 fetches at most one row, and only the cursor's column names
			// are used; they are present even when the table has no rows. A missing table makes
			// rawQuery throw, and the rebuild's catch logs that.
			c = database.rawQuery("SELECT * FROM " + table + " LIMIT 1", null);
			// queryからcolumn名の取得
			if (c != null) {
				// The names are copied into an ArrayList because Arrays.asList returns a
				// fixed-size list, and the caller's retainAll must remove entries.
				columns = new ArrayList<String>(Arrays.asList(c.getColumnNames()));
			}
		}
		finally {
			if (c != null) {
				c.close();
			}
		}
		return columns;
	}

	private static Double findRateForDate(Date date, List<TaxRate> rates) {
		// Callers pass at least one rate, ordered newest first as loadTaxRates returns them. A
		// null date is replaced by the current time, so it gets the rate in force now. A single
		// rate is returned for any date.
		if (date == null) {
			date = new GregorianCalendar().getTime();
		}

		// if one, use it
		if (rates.size() == 1) {
			return rates.get(0).getTaxRate();
		}

		// find rate based on end date
		for (int i = 1; i < rates.size(); ++i) {
			Date _endDate = rates.get(i).getEndDate();
			// For each ended rate at index i, startDate is its END_DATE plus 86,399,999 ms, and a
			// date after that gets the newer rate at index i - 1. Example with [10 current, 8
			// ended at E]: a date later than E + 86,399,999 ms returns 10. Any other date passes
			// no boundary and falls through to the oldest rate, 8.
			Date startDate = new Date(_endDate.getTime() + (1000 * 60 * 60 * 24) - 1);
			if (date.after(startDate) == true) {
				return rates.get(i - 1).getTaxRate();
			}
		}
		return rates.get(rates.size() - 1).getTaxRate();
	}

	private static String joinColumns(List<String> columns, String delimiter) {
		// Example: [_ID, NAME] with "," gives "_ID,NAME"; the delimiter goes only between names.
		StringBuilder buffer = new StringBuilder();
		int size = columns.size();
		for (int i = 0; i < size; i++) {
			if (i != 0) {
				buffer.append(delimiter);
			}

			buffer.append(columns.get(i));
		}
		return buffer.toString();
	}

	private static List<TaxRate> loadTaxRates(String type, SQLiteDatabase database) {
		// Builds a newest-first history for one TAX_TYPE: ended rates sorted by END_DATE
		// descending, with the current rate, if any, inserted at index 0. Example: a current rate
		// of 10 and ended rates of 8 and 5, where 8 ended later, give [10, 8, 5]. Both
		// findRateForDate and the version 93 step rely on this order.
		String query = selectTaxRateSql + " where TAX_TYPE = ? AND END_DATE is not null order by END_DATE desc";
		Cursor cursor = EntityMgrUtil.queryWithArg(query, type, database, LOG_TAG);
		List<TaxRate> prevRates = new ArrayList<TaxRate>();
		for (cursor.moveToFirst(); cursor.isAfterLast() == false; cursor.moveToNext()) {
			prevRates.add(fromCursor(cursor));
		}
		cursor.close();

		TaxRate currentRate = loadCurrentTaxRate(type, database);
		if (currentRate != null) {
			prevRates.add(0, currentRate);
		}
		return prevRates;
	}

	private static TaxRate loadCurrentTaxRate(String type, SQLiteDatabase database) {
		// Matches rows of the type whose END_DATE is NULL. When several match, only the first row
		// the cursor returns is used; when none match, the result is null.
		String query = selectTaxRateSql + " where TAX_TYPE = ? and END_DATE is null";
		Cursor cursor = EntityMgrUtil.queryWithArg(query, type, database, LOG_TAG);
		// The cursor is closed on this early return as well.
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		cursor.moveToFirst();
		TaxRate taxRate = fromCursor(cursor);
		cursor.close();
		return taxRate;
	}
	
	public static int getDatabaseVersion() {
    	// Returns the same version constant that the constructor passes to SQLiteOpenHelper.
    	return DATABASE_VERSION;
    }

}
