/*
 * Stores and reads the vaccination records of pets in the PET_VACCINATION table, using the static
 * database from DbHolder. cursorToVaccination turns selectQuery rows into Vaccination entities,
 * and toContentValues maps them back for inserts and updates through EntityMgrUtil.
 * listVaccinationNames gathers the distinct names already recorded. Each write logs the name and
 * the date-only apply date.
 */
package app.db.mgr;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import app.util.LogUtil;
import app.util.FormatUtil;
import au.com.alrirex.db.entity.Vaccination;

public class PetVaccinationDao extends DbHolder{
    /**
     * Callers append a where clause directly after the final " FROM PET_VACCINATION " text.
     */
    private static String selectQuery = "SELECT  _ID, "
            + " CUSTOMER_ID , "
            + " PET_ID , "
            + " VACCINATION , "
            + "APPLY_DATE , "
            + "EXPIRY_DATE , "
            + "MEMO , "
            + "REGISTER_TSTAMP , "
            + "UPDATE_TSTAMP , "
            + "DELETE_TSTAMP "
            + " FROM PET_VACCINATION ";
    private static final String TAG = "PetVaccinationMgr";

    public static List<String> listVaccinationNames() {
        // GROUP BY yields one entry per distinct non-null name, so "Rabies" stored on three rows
        // appears once; the ascending sort uses SQLite's default comparison of the stored text.
        String query = "SELECT VACCINATION FROM PET_VACCINATION"
                + " WHERE VACCINATION IS NOT NULL"
                + " GROUP BY VACCINATION"
                + " ORDER BY VACCINATION ASC";
        // The query has no placeholders, so the argument array is empty.
        Cursor cursor = EntityMgrUtil.query(query, new String[]{}, database, TAG);
        List<String> vaccinationList = new ArrayList<String>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // VACCINATION is the only selected column, so it is read from index 0.
            vaccinationList.add(cursor.getString(0));
            cursor.moveToNext();
        }

        cursor.close();
        return vaccinationList;
    }

    public static Vaccination cursorToVaccination(Cursor cursor) {
        Vaccination vaccination = new Vaccination();
        // _ID is read with getInt, while the other id columns are read as strings and parsed with
        // FormatUtil.parseInteger.
        vaccination.setId(cursor.getInt(cursor.getColumnIndex("_ID")));
        vaccination.setCustomerId(FormatUtil.parseInteger(cursor.getString(cursor.getColumnIndex("CUSTOMER_ID"))));
        vaccination.setPetId(FormatUtil.parseInteger(cursor.getString(cursor.getColumnIndex("PET_ID"))));
        vaccination.setVaccination(cursor.getString(cursor.getColumnIndex("VACCINATION")));
        vaccination.setApplyDate(EntityMgrUtil.parseDate(cursor.getString(cursor.getColumnIndex("APPLY_DATE"))));
        vaccination.setExpiryDate(EntityMgrUtil.parseDate(cursor.getString(cursor.getColumnIndex("EXPIRY_DATE"))));
        vaccination.setMemo(cursor.getString(cursor.getColumnIndex("MEMO")));
        vaccination.setRegisterTstamp(EntityMgrUtil.parseTstamp(cursor.getString(cursor.getColumnIndex("REGISTER_TSTAMP"))));
        vaccination.setUpdateTstamp(EntityMgrUtil.parseTstamp(cursor.getString(cursor.getColumnIndex("UPDATE_TSTAMP"))));
        return vaccination;
    }

    /**
     * DELETE_TSTAMP is not put in this map, even though selectQuery selects it.
     */
    private static ContentValues toContentValues(Vaccination vaccination) {
        ContentValues values = new ContentValues();
        values.put("_ID", vaccination.getId());
        values.put("CUSTOMER_ID", vaccination.getCustomerId());
        values.put("PET_ID", vaccination.getPetId());
        values.put("VACCINATION", vaccination.getVaccination());
        values.put("APPLY_DATE", EntityMgrUtil.formatDate(vaccination.getApplyDate()));
        values.put("EXPIRY_DATE", EntityMgrUtil.formatDate(vaccination.getExpiryDate()));
        values.put("MEMO", vaccination.getMemo());
        values.put("UPDATE_TSTAMP", EntityMgrUtil.formatTstamp(vaccination.getUpdateTstamp()));
        values.put("REGISTER_TSTAMP", EntityMgrUtil.formatTstamp(vaccination.getRegisterTstamp()));
        return values;
    }

    public static void deleteVaccination(Vaccination vaccination) {
        // Removes the row outright, keyed by its id, whatever DELETE_TSTAMP holds.
        database.execSQL("DELETE from PET_VACCINATION where _ID = ? ", new String[]{vaccination.getId().toString()});
        LogUtil.logDebugFormat(TAG, "Pet Vaccination Deleted : %s %s", vaccination.getVaccination(), FormatUtil.formatDateOnly(vaccination.getApplyDate()));
    }

    public static void insertVaccination(Vaccination vaccination) {
        EntityMgrUtil.insertRow(toContentValues(vaccination), "PET_VACCINATION", database, TAG);
        LogUtil.logDebugFormat(TAG, "Pet Vaccination inserted : %s %s", vaccination.getVaccination(), FormatUtil.formatDateOnly(vaccination.getApplyDate()));
    }

    public static List<Vaccination> listVaccinationsByPet(Integer petId) {
        String query;
        Cursor cursor;
        // Newest first by APPLY_DATE; SQLite compares the stored values, which are the strings
        // written by EntityMgrUtil.formatDate. There is no DELETE_TSTAMP filter.
        query = selectQuery + " where PET_ID = ? ORDER BY APPLY_DATE DESC ";
        cursor = EntityMgrUtil.queryById(query, petId, database, TAG);

        List<Vaccination> vaccinationList = new ArrayList<Vaccination>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Vaccination vaccination = cursorToVaccination(cursor);
            vaccinationList.add(vaccination);
            cursor.moveToNext();
        }

        cursor.close();
        return vaccinationList;
    }

    public static void updateVaccination(Vaccination vaccination) {
        // Writes every mapped column to the row whose _id equals the vaccination's id.
        EntityMgrUtil.updateRowsById(toContentValues(vaccination), "PET_VACCINATION", "_id = ?", vaccination.getId(), database, TAG);
        LogUtil.logDebugFormat(TAG, "Pet Vaccination updated : %s %s", vaccination.getVaccination(), FormatUtil.formatDateOnly(vaccination.getApplyDate()));
    }
}
