/*
 * Stores reusable message templates, each with a type, name, subject, body and on/off switches for
 * reminder, confirmation, loyalty and the SMS, email and messaging channels. Every public method
 * runs CREATE_SQL first, so the table exists whichever method is called first. Reads go through
 * find, which maps each row to a template. Writes go through toContentValues, which stores the
 * type as its enum ordinal and each switch through toFlag; reads turn the switches back with
 * isNonZero.
 */
package app.db.mgr;

import android.content.ContentValues;
import android.database.Cursor;

import au.com.alrirex.db.entity.MessageTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Data access for MESSAGE_TEMPLATE rows. DatabaseHelper creates no table for these templates, so
 * this class creates it on first use.
 */
public class MessageTemplateRepository extends DbHolder {

	private static final String TAG = "MessageTemplateRepository";

	/**
	 * IF NOT EXISTS makes each repeated run a no-op once the table exists. A column changed here
	 * does not alter a table that was created earlier.
	 */
	private static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS MESSAGE_TEMPLATE ("
			+ " _ID INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ " TEMPLATE_TYPE INTEGER,"
			+ " NAME TEXT,"
			+ " SUBJECT TEXT,"
			+ " BODY TEXT,"
			+ " REMINDER_FLG TEXT,"
			+ " CONFIRMATION_FLG TEXT,"
			+ " LOYALTY_FLG TEXT,"
			+ " SMS_FLG TEXT,"
			+ " EMAIL_FLG TEXT,"
			+ " MESSAGING_FLG TEXT,"
			+ " REGISTER_TSTAMP TEXT,"
			+ " UPDATE_TSTAMP TEXT)";

	private static final String SELECT_SQL = "SELECT _ID, TEMPLATE_TYPE, NAME, SUBJECT, BODY, REMINDER_FLG, CONFIRMATION_FLG, LOYALTY_FLG,"
			+ " SMS_FLG, EMAIL_FLG, MESSAGING_FLG, REGISTER_TSTAMP, UPDATE_TSTAMP FROM MESSAGE_TEMPLATE ";

	private static List<MessageTemplate> find(String condition, String arg) {
		// Creating the table before the query means the first read on a new database returns an
		// empty list instead of failing on a missing table.
		database.execSQL(CREATE_SQL);
		// Exactly one argument is bound, so every condition passed to find must have a single
		// placeholder.
		Cursor c = EntityMgrUtil.queryWithArgs(SELECT_SQL + condition, Arrays.asList(arg), database, TAG);
		List<MessageTemplate> list = new ArrayList<>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			MessageTemplate template = new MessageTemplate();
			template.setId(c.getInt(c.getColumnIndex("_ID")));
			// TEMPLATE_TYPE holds an ordinal, which fromInt maps back to the type.
			template.setType(MessageTemplate.MessageTemplateType.Companion.fromInt(c.getInt(c.getColumnIndex("TEMPLATE_TYPE"))));
			template.setName(c.getString(c.getColumnIndex("NAME")));
			template.setSubject(c.getString(c.getColumnIndex("SUBJECT")));
			template.setBody(c.getString(c.getColumnIndex("BODY")));
			template.setReminder(EntityMgrUtil.isNonZero(c.getString(c.getColumnIndex("REMINDER_FLG"))));
			template.setConfirmation(EntityMgrUtil.isNonZero(c.getString(c.getColumnIndex("CONFIRMATION_FLG"))));
			template.setLoyalty(EntityMgrUtil.isNonZero(c.getString(c.getColumnIndex("LOYALTY_FLG"))));
			template.setSms(EntityMgrUtil.isNonZero(c.getString(c.getColumnIndex("SMS_FLG"))));
			template.setEmail(EntityMgrUtil.isNonZero(c.getString(c.getColumnIndex("EMAIL_FLG"))));
			template.setMessaging(EntityMgrUtil.isNonZero(c.getString(c.getColumnIndex("MESSAGING_FLG"))));
			template.setRegisterTstamp(EntityMgrUtil.parseTstamp(c.getString(c.getColumnIndex("REGISTER_TSTAMP"))));
			template.setUpdateTstamp(EntityMgrUtil.parseTstamp(c.getString(c.getColumnIndex("UPDATE_TSTAMP"))));
			list.add(template);
		}
		c.close();
		return list;
	}

	// null when no template has the id
	public static MessageTemplate getById(Integer id) {
		List<MessageTemplate> list = find("WHERE _ID = ?", id.toString());
		return list.isEmpty() ? null : list.get(0);
	}

	// the templates of one type, oldest first
	public static List<MessageTemplate> getAll(MessageTemplate.MessageTemplateType type) {
		// The ordinal is bound as a string; the INTEGER affinity of TEMPLATE_TYPE lets it match
		// the stored number, so "2" matches 2.
		return find("WHERE TEMPLATE_TYPE = ? ORDER BY _ID", Integer.toString(type.ordinal()));
	}

	private static ContentValues toContentValues(MessageTemplate template) {
		ContentValues cv = new ContentValues();
		// Storing the ordinal ties saved rows to the order of the enum constants; reordering the
		// constants would change the type each saved template reads as.
		cv.put("TEMPLATE_TYPE", template.getType().ordinal());
		cv.put("NAME", template.getName());
		cv.put("SUBJECT", template.getSubject());
		cv.put("BODY", template.getBody());
		cv.put("REMINDER_FLG", EntityMgrUtil.toFlag(template.isReminder()));
		cv.put("CONFIRMATION_FLG", EntityMgrUtil.toFlag(template.isConfirmation()));
		cv.put("LOYALTY_FLG", EntityMgrUtil.toFlag(template.isLoyalty()));
		cv.put("SMS_FLG", EntityMgrUtil.toFlag(template.isSms()));
		cv.put("EMAIL_FLG", EntityMgrUtil.toFlag(template.isEmail()));
		cv.put("MESSAGING_FLG", EntityMgrUtil.toFlag(template.isMessaging()));
		// Neither _ID nor the timestamps are put here, so update leaves the id as it is and insert
		// lets the database assign it.
		return cv;
	}

	// the new template gets its id
	public static void insert(MessageTemplate template) {
		database.execSQL(CREATE_SQL);
		// The id is set only when insertRow returns a positive value; otherwise the template keeps
		// the id it already had.
		if (EntityMgrUtil.insertRow(toContentValues(template), "MESSAGE_TEMPLATE", database, TAG) > 0) {
			template.setId(EntityMgrUtil.getLastId("MESSAGE_TEMPLATE", database, TAG));
		}
	}

	public static void update(MessageTemplate template) {
		database.execSQL(CREATE_SQL);
		EntityMgrUtil.updateRowsById(toContentValues(template), "MESSAGE_TEMPLATE", "_ID = ?", template.getId(), database, TAG);
	}

	public static void delete(MessageTemplate template) {
		database.execSQL(CREATE_SQL);
		// Removes the row outright rather than marking it deleted; the template must have an id.
		database.execSQL("DELETE FROM MESSAGE_TEMPLATE WHERE _ID = ?", new String[] { template.getId().toString() });
	}
}
