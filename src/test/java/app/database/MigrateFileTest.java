/*
 * Checks how DatabaseHelper brings an old database file forward. file builds a throwaway SQLite
 * file in the app cache whose CUSTOMER and SERVICE_MENU_MASTER tables each hold gender codes 0 to
 * 3, and stamps it with a chosen version. column reads the first column of a query back as one
 * string, which keeps the assertions short. The tests run migrateFile on such files and reopen
 * them to check the version, the remapped codes and the android_metadata row. The last test runs
 * onUpgrade from 67 on a schema it builds by hand.
 */
package app.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.mgr.DbHolder;

import au.com.alrirex.AppTestRunner;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** DatabaseHelper.migrateFile prepares a restored or synced database file of an older version. */
@RunWith(AppTestRunner.class)
public class MigrateFileTest {

    /**
     * The file is opened with NO_LOCALIZED_COLLATORS, so Android creates no android_metadata table
     * here, and any row found there later came from migrateFile. Rows are inserted as 0, 1, 2, 3,
     * so rowid order matches that list.
     */
    static File file(String name, int version) {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getPath(), null,
                SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        db.execSQL("CREATE TABLE CUSTOMER (GENDER_CODE TEXT)");
        db.execSQL("CREATE TABLE SERVICE_MENU_MASTER (GENDER_CODE TEXT)");
        for (String code : new String[] {"0", "1", "2", "3"}) {
            db.execSQL("INSERT INTO CUSTOMER VALUES (?)", new Object[] {code});
            db.execSQL("INSERT INTO SERVICE_MENU_MASTER VALUES (?)", new Object[] {code});
        }
        // The version tests compare against the user_version stamped here.
        db.setVersion(version);
        db.close();
        return f;
    }

    /**
     * Joins the first column of every row with single spaces and trims the trailing one, so rows
     * "0" and "11" give "0 11" and no rows give an empty string.
     */
    static String column(SQLiteDatabase db, String sql) {
        StringBuilder out = new StringBuilder();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) out.append(c.getString(0)).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void filesBelowVersion28AreStampedAs68AndLaterOnesKeepTheirVersion() throws Exception {
        // 27 is below 28, so it should come back as 68; 50 is above 28 and must stay 50.
        File old = file("old.db", 27);
        File later = file("later.db", 50);
        DatabaseHelper.migrateFile(old);
        DatabaseHelper.migrateFile(later);
        assertEquals(68, SQLiteDatabase.openDatabase(old.getPath(), null, SQLiteDatabase.OPEN_READONLY).getVersion());
        assertEquals(50, SQLiteDatabase.openDatabase(later.getPath(), null, SQLiteDatabase.OPEN_READONLY).getVersion());
    }

    @Test
    public void genderCodesAreRemappedAndTheLocaleRowIsAddedOnce() throws Exception {
        File f = file("codes.db", 60);
        // Runs twice on purpose: the second pass must not remap codes that are already remapped,
        // and must not add a second metadata row.
        DatabaseHelper.migrateFile(f);
        DatabaseHelper.migrateFile(f);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        // Traced from the inserted 0 1 2 3: in CUSTOMER, 1 becomes 11, 2 becomes 12, 3 becomes 10
        // and 0 stays; in SERVICE_MENU_MASTER, 0 becomes 10, 1 becomes 11, 2 becomes 12 and 3
        // stays.
        assertEquals("0 11 12 10", column(db, "SELECT GENDER_CODE FROM CUSTOMER ORDER BY rowid"));
        assertEquals("10 11 12 3", column(db, "SELECT GENDER_CODE FROM SERVICE_MENU_MASTER ORDER BY rowid"));
        assertEquals("1", column(db, "SELECT COUNT(*) FROM android_metadata"));
        db.close();
    }

    @Test
    public void aDatabaseBelowVersion68IsRebuiltAndItsDataMovedByTheLaterSteps() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v67.db");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.CREATE_IF_NECESSARY);
        db.execSQL("CREATE TABLE CUSTOMER (_ID INTEGER PRIMARY KEY, NAME TEXT, GENDER_CODE TEXT)");
        db.execSQL("CREATE TABLE EXPENSE (_ID INTEGER PRIMARY KEY, NET REAL, GST REAL)");
        db.execSQL("CREATE TABLE TAX_RATE (_ID INTEGER PRIMARY KEY, TAX_RATE REAL, END_DATE TEXT, TAX_TYPE TEXT, UPDATE_TSTAMP TEXT, REGISTER_TSTAMP TEXT)");
        db.execSQL("INSERT INTO CUSTOMER (NAME, GENDER_CODE) VALUES ('Ann', '1')");
        db.execSQL("INSERT INTO EXPENSE (NET, GST) VALUES (100, 10)");
        db.execSQL("INSERT INTO TAX_RATE (TAX_RATE) VALUES (10)");
        // Kept here and put back in the finally block, so DbHolder points at the same database
        // after the test even when onUpgrade throws.
        SQLiteDatabase app = DbHolder.database;
        try {
            new DatabaseHelper(RuntimeEnvironment.getApplication()).onUpgrade(db, 67, 101);
        } finally {
            DbHolder.setDatabase(app);
        }
        // Gender code 1 comes out as 12 after the upgrade, as in the CUSTOMER remap above.
        assertEquals("Ann 12", column(db, "SELECT NAME || ' ' || GENDER_CODE FROM CUSTOMER"));
        // EXPENSE gains a PRICE of 110.0 from NET 100 plus GST 10, along with a TAX_RATE of 10.0.
        assertEquals("110.0 10.0", column(db, "SELECT PRICE || ' ' || TAX_RATE FROM EXPENSE"));
        // The old TAX_RATE row with rate 10 must reappear in TAX_RATE_2 as a positive rate with no
        // DELETE_TSTAMP.
        assertEquals("10", column(db, "SELECT DISTINCT RATE FROM TAX_RATE_2 WHERE DELETE_TSTAMP IS NULL AND RATE > 0"));
        db.close();
    }
}
