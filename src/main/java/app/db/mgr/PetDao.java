/*
 * Reads and writes pet rows in the PET table through the shared static database that DbHolder
 * provides. cursorToPet and toContentValues are the two halves of the row mapping: every read
 * builds Pets from selectQuery rows, and inserts and updates write the values map. Deletes run raw
 * SQL keyed by pet id or by customer id. Each write logs the pet or customer name under TAG.
 */
package app.db.mgr;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import app.util.LogUtil;
import app.util.FormatUtil;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.Pet;

/**
 * Pet Manager
 *
 */
public class PetDao extends DbHolder {
    /**
     * The one place the deceased column is named: the select list, both mapping methods and the
     * living-pets filter all use it, so renaming it here keeps all of them in step.
     */
    static String deceasedDateColumn = "DECEASED_DATE";
    /**
     * Callers append their own where and order clauses, so the text ends in a space; every column
     * that cursorToPet reads must appear in this list.
     */
    public static String selectQuery = "SELECT _ID, CUSTOMER_ID, NAME, BIRTHDAY, "
            + deceasedDateColumn
            + ",PET_TYPE, PET_TYPE_DETAIL, GENDER_CODE, DESEXED_FLG, BREED, VET, MEMO,"
            + "UPDATE_TSTAMP, REGISTER_TSTAMP FROM PET ";

    private static final String TAG = "PetMgr";

    /**
     * Looks up each column by name, so the column order in selectQuery does not matter; ids are
     * read as strings and parsed, dates and timestamps go through EntityMgrUtil, and DESEXED_FLG
     * becomes a boolean through EntityMgrUtil.isNonZero.
     */
    public static Pet cursorToPet(Cursor cursor) {
        Pet pet = new Pet();
        pet.setId(FormatUtil.parseInteger(cursor.getString(cursor.getColumnIndex("_ID"))));
        pet.setCustomerId(FormatUtil.parseInteger(cursor.getString(cursor.getColumnIndex("CUSTOMER_ID"))));
        pet.setName(cursor.getString(cursor.getColumnIndex("NAME")));
        pet.setBirthday(EntityMgrUtil.parseDate(cursor.getString(cursor.getColumnIndex("BIRTHDAY"))));
        pet.setDeceasedDate(EntityMgrUtil.parseDate(cursor.getString(cursor.getColumnIndex(deceasedDateColumn))));
        pet.setPetType(cursor.getString(cursor.getColumnIndex("PET_TYPE")));
        pet.setPetTypeDetail(cursor.getString(cursor.getColumnIndex("PET_TYPE_DETAIL")));
        pet.setVet(cursor.getString(cursor.getColumnIndex("VET")));
        pet.setGenderCode(cursor.getString(cursor.getColumnIndex("GENDER_CODE")));
        pet.setDesexedFlg(EntityMgrUtil.isNonZero(cursor.getString(cursor.getColumnIndex("DESEXED_FLG"))));
        pet.setBreed(cursor.getString(cursor.getColumnIndex("BREED")));
        pet.setMemo(cursor.getString(cursor.getColumnIndex("MEMO")));
        pet.setRegisterTstamp(EntityMgrUtil.parseTstamp(cursor.getString(cursor.getColumnIndex("REGISTER_TSTAMP"))));
        pet.setUpdateTstamp(EntityMgrUtil.parseTstamp(cursor.getString(cursor.getColumnIndex("UPDATE_TSTAMP"))));
        return pet;
    }

    /**
     * Uses the same column names that cursorToPet reads, so a new column must be added to both
     * methods and to selectQuery; _ID is put as well, so an update writes the same id back.
     */
    private static ContentValues toContentValues(Pet pet) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_ID", pet.getId());
        contentValues.put("CUSTOMER_ID", pet.getCustomerId());
        contentValues.put("NAME", pet.getName());
        contentValues.put("BIRTHDAY", EntityMgrUtil.formatDate(pet.getBirthday()));
        contentValues.put(deceasedDateColumn, EntityMgrUtil.formatDate(pet.getDeceasedDate()));
        contentValues.put("PET_TYPE", pet.getPetType());
        contentValues.put("PET_TYPE_DETAIL", pet.getPetTypeDetail());
        contentValues.put("MEMO", pet.getMemo());
        contentValues.put("BREED", pet.getBreed());
        contentValues.put("GENDER_CODE", pet.getGenderCode());
        contentValues.put("VET", pet.getVet());
        contentValues.put("DESEXED_FLG", EntityMgrUtil.toFlag(pet.isDesexedFlg()));
        contentValues.put("UPDATE_TSTAMP", EntityMgrUtil.formatTstamp(pet.getUpdateTstamp()));
        contentValues.put("REGISTER_TSTAMP", EntityMgrUtil.formatTstamp(pet.getRegisterTstamp()));
        return contentValues;
    }

    public static void deletePet(Pet pet) {
        // Only the PET row is removed here; nothing is deleted from PET_VACCINATION by this
        // statement.
        database.execSQL("DELETE from PET where _ID = ? ", new String[]{pet.getId().toString()});
        LogUtil.logDebug(TAG, "Pet deleted : " + pet.getName());
    }

    public static void deletePetsByCustomer(Customer customer) {
        // Removes every pet of the customer in one statement, deceased pets included.
        database.execSQL("DELETE from PET where CUSTOMER_ID = ? ", new String[]{customer.getId().toString()});
        LogUtil.logDebug(TAG, "Pet deleted for customer : " + customer.getName());
    }

    public static void insertPet(Pet pet) {
        EntityMgrUtil.insertRow(toContentValues(pet), "PET", database, TAG);
        LogUtil.logDebug(TAG, "Pet registered : " + pet.getName());
    }

    public static Pet findPetById(Integer id) {
        String query = selectQuery + " where _id = ? ";
        Cursor cursor = null;
        try {
            // The id is passed as a bound argument to the " where _id = ? " clause appended above.
            cursor = EntityMgrUtil.queryById(query, id, database, TAG);
            // On no match moveToFirst is false, the method falls through to return null, and the
            // finally block still closes the cursor; on a match it closes the cursor after the
            // return value has been built.
            if (cursor.moveToFirst()) {
                Pet pet = cursorToPet(cursor);
                return pet;
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * With excludeDeceased true, only rows whose DECEASED_DATE IS NULL are kept; for example, a
     * pet with a stored deceased date is returned only when the flag is false. Rows come back in
     * ascending _id order.
     */
    public static List<Pet> listPetsByCustomer(Integer customerId, boolean excludeDeceased) {
        String query = null;
        if (excludeDeceased) {
            query = selectQuery + " where customer_id = ? " + " AND " + deceasedDateColumn + " IS NULL " + " order by _id asc";
        } else {
            query = selectQuery + " where customer_id = ? " + " order by _id asc";
        }

        LogUtil.logDebug(TAG, query);
        Cursor cursor = EntityMgrUtil.queryById(query, customerId, database, TAG);
        List<Pet> petList = new ArrayList<Pet>();
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop never
        // runs and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Pet pet = cursorToPet(cursor);
            petList.add(pet);
            cursor.moveToNext();
        }

        cursor.close();
        return petList;
    }

    public static void updatePet(Pet pet) {
        // Overwrites every mapped column of the row whose _id equals the pet's id, timestamps
        // included, so the stored UPDATE_TSTAMP is whatever the entity holds.
        EntityMgrUtil.updateRowsById(toContentValues(pet), "PET", "_id = ?", pet.getId(), database, TAG);
        LogUtil.logDebug(TAG, "Pet updated : " + pet.getName());
    }

    public static List<Pet> listAllPetsByCustomer(Integer customerId) {
        // Passes false, so deceased pets are included.
        return listPetsByCustomer(customerId, false);
    }
}
