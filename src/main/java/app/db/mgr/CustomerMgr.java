/*
 * Maps customer rows of a SQLite database to Customer entities and back, using the connection
 * inherited from DbHolder. Most reads start from one shared select list that joins each customer
 * to its bookings and its referring customer. Each caller then appends FROM, the joins, WHERE and
 * GROUP BY customer._id, so visit date and visit count come out as per-customer aggregates.
 * register and update bind entity fields by position into prebuilt statements. search builds
 * optional filters, an optional pet join and a sort order at run time. Every query built on the
 * shared select skips rows whose NAME is null.
 */
package app.db.mgr;

import android.database.Cursor;

import app.util.AppPreferences;
import app.util.LogUtil;
import app.util.FormatUtil;
import app.util.PackageUtil;
import au.com.alrirex.db.entity.Customer;

import java.util.ArrayList;
import java.util.List;

public class CustomerMgr extends DbHolder {
	private static final String className = "CustomerMgr";

	/**
	 * These point column names feed the select list, the insert, the update and fromCursor, so one
	 * rename here reaches all four.
	 */
	private static String currentPointColumn = "CURRENT_POINT";
	private static String lifetimePointColumn = "LIFETIME_POINT";
	private static String lastPointAcquireDateColumn = "LAST_POINT_ACQUIRE_DATE";

	private static final String selectCustomerSql;
	private static String insertCustomerSql;
	private static String updateCustomerSql;

	static {
		// Stops just before FROM. Callers must append FROM CUSTOMER, the left joins to booking and
		// to customer aliased referral_customer, and GROUP BY customer._id, because the aggregates
		// and REFERRAL_CUSTOMER_NAME depend on them. VISIT_COUNT counts distinct booking ids, so
		// extra joined rows such as pets don't inflate it. A customer with no bookings gets 0 and
		// a null LATEST_VISIT_DATE.
		selectCustomerSql =
			" select CUSTOMER._id AS CUSTOMER_ID, CUSTOMER.NAME, CUSTOMER.GENDER_CODE, CUSTOMER.PHONE, CUSTOMER.PHONE2," +
			" max(start_datetime) as LATEST_VISIT_DATE, count(distinct(booking._id)) as VISIT_COUNT,max(PHOTO1) as LATEST_PHOTO" +
			",CUSTOMER.EMAIL, CUSTOMER.WHATSAPP_FLG,CUSTOMER.LINE_FLG" +
			",CUSTOMER.memo as MEMO, CUSTOMER.ALERT, CUSTOMER.BIRTHDAY, CUSTOMER.ADDRESS, CUSTOMER.ALIAS_NAME, CUSTOMER.ZIP_CODE, CUSTOMER.REFERRAL_CUSTOMER_ID" +
			"," +
			"CUSTOMER."+currentPointColumn + ","+
			"CUSTOMER."+lifetimePointColumn + ","+
			"CUSTOMER."+lastPointAcquireDateColumn +
			"," +
			"REFERRAL_CUSTOMER.NAME AS REFERRAL_CUSTOMER_NAME," +
			"CUSTOMER.register_tstamp as CUSTOMER_REGISTER_TSTAMP," +
			" CUSTOMER.update_tstamp as CUSTOMER_UPDATE_TSTAMP," +
			"CUSTOMER.DELETE_TSTAMP as CUSTOMER_DELETE_TSTAMP " ;

		// The 18 placeholders bind _ID, then the fourteen columns from NAME to
		// REFERRAL_CUSTOMER_ID, then the three point columns, in that order. SQLite fills both
		// timestamps with local time, and DELETE_TSTAMP is left unset.
		insertCustomerSql = "insert into customer ( " +
				"_ID, " +
				"NAME , " +
				"GENDER_CODE, " +
				"PHONE, " +
				"PHONE2, " +
				"EMAIL , " +
				"WHATSAPP_FLG, " +
				"LINE_FLG, " +
				" MEMO , " +
				"ALERT, " +
				"BIRTHDAY, " +
				"ADDRESS, " +
				"ALIAS_NAME, " +
				"ZIP_CODE, " +
				"REFERRAL_CUSTOMER_ID, " +
				FormatUtil.join(new String[] {currentPointColumn, lifetimePointColumn, lastPointAcquireDateColumn} ,",") + ", " +
				"UPDATE_TSTAMP, " +
				"REGISTER_TSTAMP) " +
				" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?, " +
				"datetime('now', 'localtime')," +
				"datetime('now', 'localtime'))";

		// Binds 19 values: the same fourteen profile and three point columns as the insert, then
		// DELETE_TSTAMP, then _id. REGISTER_TSTAMP is never changed, and UPDATE_TSTAMP is reset to
		// local now.
		updateCustomerSql = "update customer set " +
				"name=?, " +
				" gender_code= ?, " +
				"phone=?," +
				" phone2=?," +
				" email=?," +
				" WHATSAPP_FLG = ?, " +
				"LINE_FLG = ?, " +
				" memo=?, " +
				"ALERT = ?," +
				" birthday=?," +
				" address=?," +
				" alias_name=?," +
				" ZIP_CODE = ?," +
				" REFERRAL_CUSTOMER_ID = ?," +

				currentPointColumn + " = ?," +
				lifetimePointColumn + " = ?," +
				lastPointAcquireDateColumn + " = ?," +

				" update_tstamp= datetime('now', 'localtime'), " +
				"DELETE_TSTAMP = ? where " +
				"_id = ?";
	}

	/**
	 * Looks up columns by name, so the cursor must come from the shared select list with its
	 * aliases, such as CUSTOMER_ID, MEMO, REFERRAL_CUSTOMER_NAME and the CUSTOMER_* timestamps.
	 * Each flag becomes true when EntityMgrUtil.isNonZero accepts its text.
	 */
	private static Customer fromCursor(Cursor cursor) {
		Customer customer = new Customer();
		customer.setId(new Integer(cursor.getInt(cursor.getColumnIndex("CUSTOMER_ID"))));
		customer.setName(cursor.getString(cursor.getColumnIndex("NAME")));
		customer.setPhoneNumber(cursor.getString(cursor.getColumnIndex("PHONE")));
		customer.setPhoneNumber2(cursor.getString(cursor.getColumnIndex("PHONE2")));
		customer.setGenderCode(cursor.getString(cursor.getColumnIndex("GENDER_CODE")));
		customer.setLatestVisitDate(EntityMgrUtil.parseDate(cursor.getString(cursor.getColumnIndex("LATEST_VISIT_DATE"))));
		customer.setLatestPhoto(cursor.getString(cursor.getColumnIndex("LATEST_PHOTO")));
		customer.setVisitCount(cursor.getInt(cursor.getColumnIndex("VISIT_COUNT")));
		customer.setEmail(cursor.getString(cursor.getColumnIndex("EMAIL")));
		customer.setWhatsappFlg(EntityMgrUtil.isNonZero(cursor.getString(cursor.getColumnIndex("WHATSAPP_FLG"))));
		customer.setLineFlg(EntityMgrUtil.isNonZero(cursor.getString(cursor.getColumnIndex("LINE_FLG"))));
		customer.setMemo(cursor.getString(cursor.getColumnIndex("MEMO")));
		customer.setAlert(cursor.getString(cursor.getColumnIndex("ALERT")));
		customer.setBirthday(EntityMgrUtil.parseMonthDay(cursor.getString(cursor.getColumnIndex("BIRTHDAY"))));
		customer.setAddress(cursor.getString(cursor.getColumnIndex("ADDRESS")));
		customer.setAliasName(cursor.getString(cursor.getColumnIndex("ALIAS_NAME")));
		customer.setZipCode(cursor.getString(cursor.getColumnIndex("ZIP_CODE")));
		customer.setReferralCustomerId(FormatUtil.parseInteger(cursor.getString(cursor.getColumnIndex("REFERRAL_CUSTOMER_ID"))));
		customer.setReferralCustomerName(cursor.getString(cursor.getColumnIndex("REFERRAL_CUSTOMER_NAME")));

		// point
		customer.setCurrentPoint(cursor.getInt(cursor.getColumnIndex(currentPointColumn)));
		customer.setLifetimePoint(cursor.getInt(cursor.getColumnIndex(lifetimePointColumn)));
		customer.setLastPointAcquireDate(EntityMgrUtil.parseDate(cursor.getString(cursor.getColumnIndex(lastPointAcquireDateColumn))));

		customer.setRegisterTstamp(EntityMgrUtil.parseTstamp(cursor.getString(cursor.getColumnIndex("CUSTOMER_REGISTER_TSTAMP"))));
		customer.setUpdateTstamp(EntityMgrUtil.parseTstamp((cursor.getString(cursor.getColumnIndex("CUSTOMER_UPDATE_TSTAMP")))));
		customer.setDeleteTstamp(EntityMgrUtil.parseTstamp((cursor.getString(cursor.getColumnIndex("CUSTOMER_DELETE_TSTAMP")))));
		return customer;
	}

	/**
	 * Removes the row outright, whereas update only sets DELETE_TSTAMP so that search filters the
	 * row out. Rows whose referral id points at this customer are left unchanged.
	 */
	public static void delete(Customer customer) {
		database.execSQL("delete from customer where _id = ?",
				new String[] {customer.getId().toString()});
		LogUtil.logDebug(className, "Customer deleted record ID : " + customer.getId());
	}

	/**
	 * Takes the largest existing _id plus one, so ids 1, 2 and 7 give 8. Gaps left by deletes are
	 * not reused.
	 */
	public static Integer nextId() {
		Cursor c = database.rawQuery("select max(_id) from customer", null);
		if (c.getCount() == 0) {
			return new Integer(1);
		}
		c.moveToFirst();
		Integer nextId = new Integer(c.getInt(0) + 1);
		c.close();
		LogUtil.logDebug(className, "next id : " + nextId);
		return nextId;
	}

	/**
	 * Overwrites any id already on the entity with nextId() before inserting. It returns the same
	 * object so callers can read the new id, and binds a null referral id as SQL NULL.
	 */
	public static Customer register(Customer customer) {
		LogUtil.logDebug(className, "customer register");

		customer.setId(CustomerMgr.nextId());
		database.execSQL(
				CustomerMgr.insertCustomerSql,
				new String[]{customer.getId().toString(),
						customer.getName(),
						customer.getGenderCode(),
						customer.getPhoneNumber(),
						customer.getPhoneNumber2(),
						customer.getEmail(),
						EntityMgrUtil.toFlag(customer.isWhatsappFlg()),
						EntityMgrUtil.toFlag(customer.isLineFlg()),
						customer.getMemo(),
						customer.getAlert(),
						EntityMgrUtil.formatMonthDay(customer.getBirthday()),
						customer.getAddress(),
						customer.getAliasName(),
						customer.getZipCode(),
						(customer.getReferralCustomerId() == null)? null : customer.getReferralCustomerId().toString(),
						FormatUtil.integerToString(customer.getCurrentPoint()),
						FormatUtil.integerToString(customer.getLifetimePoint()),
						EntityMgrUtil.formatDate(customer.getLastPointAcquireDate())
				});
		LogUtil.logDebug(className, "customer registered : " + customer.getId() + " " + customer.getName());

		return customer;
	}

	/**
	 * Returns null for a null id, or when no row with a non-null NAME has that id. Grouping by _id
	 * yields at most one row.
	 */
	public static Customer findById(Integer id) {
		LogUtil.logInfo(className, "search| id:" + id);

		if(id == null) {
			return null;
		}
		// id -10 stands for the placeholder customer of temporary sales
		if(id.intValue() == -10) {
			// Built in memory, so no row with id -10 needs to exist.
			return new Customer(-10);
		}
		Cursor c = EntityMgrUtil.queryWithArg(CustomerMgr.selectCustomerSql +
						" FROM CUSTOMER " +
						" left outer join booking " +
						" on customer._id = booking.customer_id " +
						" left outer join customer referral_customer " +
						" on customer.referral_customer_id = referral_customer._id " +
						" WHERE CUSTOMER.NAME is not null " +
						" and " +
						" customer._id = ? " +
						" group by customer._id "
				, id.toString(), database, "CustomerMgr");
		// The finally block closes the cursor on both the found and not-found paths, even if
		// fromCursor throws.
		try {
			if (c.moveToFirst()) {
				return fromCursor(c);
			}
			return null;
		} finally {
			if(c != null) {
				c.close();
			}
		}
	}

	/**
	 * Runs two queries and concatenates the results: first customers with PHONE set, flagged as
	 * phone-1 matches, then customers with PHONE2 set, flagged as phone-2 matches. A customer with
	 * both numbers appears twice, and each half is sorted separately.
	 */
	public static List<Customer> listPhoneContacts() {
		String sql = CustomerMgr.selectCustomerSql + " FROM CUSTOMER " +
				" left outer join booking " +
				" on customer._id = booking.customer_id " +
				" left outer join customer referral_customer " +
				" on customer.referral_customer_id = referral_customer._id " +
				" WHERE CUSTOMER.NAME is not null " +
				" and CUSTOMER.PHONE is not null ";

		String orderBy = "";
		// For ja, the CASE sorts '' as 2 and both NULL and text as 1, then ALIAS_NAME IS NULL ASC
		// puts text before NULL. The order is therefore non-empty aliases sorted by alias, then
		// null aliases, then empty aliases, with ties broken by upper-cased name.
		if (AppPreferences.getLanguageCode().equals("ja")) {
			orderBy = orderBy + " CASE WHEN CUSTOMER.ALIAS_NAME = '' THEN 2 ELSE 1 END, CUSTOMER.ALIAS_NAME IS NULL ASC, CUSTOMER.ALIAS_NAME ASC, ";
		}
		orderBy = orderBy + " UPPER(CUSTOMER.NAME) ASC ";

		sql = sql + "group by customer._id order by " + orderBy;

		Cursor c = database.rawQuery(sql, null);
		List<Customer> customerList = new ArrayList<Customer>();

		// search with phone 1
		c.moveToFirst();
		while(!c.isAfterLast()) {
			Customer customer = CustomerMgr.fromCursor(c);
			customer.setPhone1SearchFlg(true);
			customerList.add(customer);
			c.moveToNext();
		}

		LogUtil.logDebugFormat(className, "phone list count %d %d", customerList.size(), c.getCount());
		c.close();

		// search with phone 2
		sql = CustomerMgr.selectCustomerSql + " FROM CUSTOMER " +
				" left outer join booking " +
				" on customer._id = booking.customer_id " +
				" left outer join customer referral_customer " +
				" on customer.referral_customer_id = referral_customer._id " +
				" WHERE CUSTOMER.NAME is not null " +
				" and CUSTOMER.PHONE2 is not null ";

		sql = sql + "group by customer._id  order by " + orderBy;

		c = database.rawQuery(sql, null);
		c.moveToFirst();
		while(!c.isAfterLast()) {
			Customer customer = CustomerMgr.fromCursor(c);
			customer.setPhone2SearchFlg(true);
			customerList.add(customer);
			c.moveToNext();
		}
		c.close();

		LogUtil.logDebugFormat(className, "phone list count %d", customerList.size());

		return customerList;
	}

	/**
	 * Filters are joined with AND, and each text filter is a substring match, so name "ann"
	 * matches "Joanne" in any case. A non-null id on the condition replaces all other filters. A
	 * sortMode outside 0 to 2 adds no ORDER BY.
	 */
	public static List<Customer> search(Customer condition, int sortMode) {

		if(condition == null) {
			condition = new Customer();
		}

		String name = condition.getName();
		String aliasName = condition.getAliasName();
		String phone = condition.getPhoneNumber();
		String memo = condition.getMemo();
		String birthday = condition.getBirthday() != null? EntityMgrUtil.formatMonthDay(condition.getBirthday()) : null;
		String customerId = condition.getId() != null? condition.getId().toString() : null;

		LogUtil.logInfo(className, "search| name:" + name + " phone:" + phone);

		StringBuffer conditionSql = new StringBuffer();
		List<String> argList = new ArrayList<String>();

		if(!FormatUtil.isEmpty(name)) {
			conditionSql.append(" and " +
					"UPPER(CUSTOMER.NAME) like UPPER(?) ");
			argList.add("%" + name + "%");
		}

		if(!FormatUtil.isEmpty(aliasName)) {
			conditionSql.append(" and " +
					"UPPER(CUSTOMER.ALIAS_NAME) like UPPER(?) ");
			argList.add("%" + aliasName + "%");
		}

		// Strips hyphens, parentheses and spaces from the stored numbers only, so a stored "(02)
		// 9876-5432" becomes "0298765432" and matches the input "98765". The OR over PHONE and
		// PHONE2 is wrapped in parentheses so it stays inside the preceding AND chain.
		if(!FormatUtil.isEmpty(phone)) {
			conditionSql.append(" and ( " +
					"REPLACE(REPLACE(REPLACE(REPLACE(CUSTOMER.phone, '-', ''), '(', ''), ')', ''), ' ', '') "
					+ " like ? ");
			conditionSql.append(" OR REPLACE(REPLACE(REPLACE(REPLACE(CUSTOMER.phone2"
					+ ", '-', ''), '(', ''), ')', ''), ' ', '') "
					+ " like ? ) ");

			// Added twice because each side of the OR has its own placeholder, which keeps argList
			// in step with the ? order.
			argList.add("%" + phone + "%");
			argList.add("%" + phone + "%");
		}

		if(!FormatUtil.isEmpty(memo)) {
			conditionSql.append(" and CUSTOMER.MEMO like ? ");
			argList.add("%" + memo + "%");
		}

		if(!FormatUtil.isEmpty(birthday)) {
			conditionSql.append(" and CUSTOMER.birthday = ? ");
			argList.add(birthday);
		}

		// search with pet name
		String petName = condition.getPetNameForSearch();
		if(!FormatUtil.isEmpty(petName)) {
			conditionSql.append(" and pet.name like ? ");
			argList.add("%" + petName + "%");
		}

		// search with breed
		String breed = condition.getBreedForSearch();
		if(!FormatUtil.isEmpty(breed)) {
			conditionSql.append(" and pet.breed like ? ");
			argList.add("%" + breed + "%");
		}

		// select only records not deleted
		if(condition.getDeleteTstamp() == null) {
			LogUtil.logDebug(className, "delete tsampt is null");
			conditionSql.append(" AND CUSTOMER_DELETE_TSTAMP IS NULL ");
		}

		// select with customerId
		if(!FormatUtil.isEmpty(customerId)) {
			// Resetting the buffer and clearing argList discards every earlier filter and
			// argument, including the not-deleted one, so a lookup by id also finds deleted
			// customers. This block must stay after those filters to take effect.
			conditionSql = new StringBuffer(" and customer._id = ? ");
			argList.clear();
			argList.add(customerId);
		}

		// order by (0: name, 1: register order, 2: latest visit)
		StringBuffer orderBy = new StringBuffer();

		if(sortMode == 0) {
			if (AppPreferences.getLanguageCode().equals("ja")) {
				orderBy.append("CASE WHEN CUSTOMER.ALIAS_NAME = '' THEN 2 ELSE 1 END, CUSTOMER.ALIAS_NAME IS NULL ASC, CUSTOMER.ALIAS_NAME ASC, ");
			}
			orderBy.append(" UPPER(CUSTOMER.NAME) ASC ");
		} else if(sortMode == 1) {
			orderBy.append(" CUSTOMER._ID ASC ");
		} else if(sortMode == 2) {
			orderBy.append(" LATEST_VISIT_DATE DESC ");
		}

		// SQL execution
		boolean showPetList = PackageUtil.isTapGroomApp();
		String petInfoList = "";
		String joinPetTable = "";
		// PET_INFO lists each distinct pet as its name plus the breed in parentheses, such as "Max
		// (Poodle)", or just the name when the breed is null or empty. group_concat separates the
		// entries with commas.
		if(showPetList) {
			// pet list
			petInfoList = petInfoList + ", " +
			"group_concat(" +
			"distinct(" +
			"pet.name" +
			" || " +
			"case when breed is null OR breed = '' " +
					"then '' " +
					"else ' (' || breed || ')' " +
					" end)) " +
			"AS PET_INFO ";

			// By operator precedence this reads as (no pet name and no breed) or an id lookup. In
			// that case a left join to pets with no deceased date keeps customers who have no
			// pets. Otherwise the comma join plus the appended condition keeps only customers with
			// a matching pet, and PET_INFO lists only those pets.
			if(FormatUtil.isEmpty(petName) && FormatUtil.isEmpty(breed) || !FormatUtil.isEmpty(customerId)) {
				// show all pets if no condition or select for one customer
				joinPetTable = joinPetTable +
						" left outer join pet" +
						" on customer._id = pet.customer_id" +
						" and " + PetDao.deceasedDateColumn + " IS NULL ";
			} else {
				// show only matching pet if search condition is specified
				conditionSql.append(" and pet.customer_id" +
						" = customer._id ");
				joinPetTable = joinPetTable + ", pet ";
			}

		}
		// PET_INFO must follow the select list before FROM, and the pet join must come before
		// WHERE, because conditionSql may reference pet.
		String sql = CustomerMgr.selectCustomerSql + petInfoList +
				" FROM CUSTOMER " +
				" left outer join booking " +
				" on customer._id = booking.customer_id " +
				" left outer join customer referral_customer " +
				" on customer.referral_customer_id = referral_customer._id " +
				joinPetTable +
				" WHERE CUSTOMER.NAME is not null " +
				conditionSql.toString();

		sql = sql + " group by customer._id ";
		if(orderBy.length() != 0) {
			sql = sql + " order by " + orderBy;
		}
		Cursor c = EntityMgrUtil.queryWithArgs(sql, argList, database, "CustomerMgr");

		List<Customer> customerList = new ArrayList<Customer>();
		c.moveToFirst();
		LogUtil.logDebugFormat(className, "result count : %d", c.getCount());
		while(!c.isAfterLast()) {
			Customer customer = CustomerMgr.fromCursor(c);
			// PET_INFO exists only when the same check built it above; its text is stored in
			// petNameForSearch.
			if(PackageUtil.isTapGroomApp()) {
				customer.setPetNameForSearch(c.getString(c.getColumnIndex("PET_INFO")));
			}

			customerList.add(customer);
			c.moveToNext();
		}
		c.close();
		return customerList;
	}

	public static List<Customer> listByReferralId(Integer referralCustomerId) {
		List<Customer> customerList = new ArrayList<Customer>();

		if(referralCustomerId == null) {
			return customerList;
		}

		Cursor c = EntityMgrUtil.query(CustomerMgr.selectCustomerSql +
						" FROM CUSTOMER " +
						" left outer join booking " +
						" on customer._id = booking.customer_id " +
						" left outer join customer referral_customer " +
						" on customer.referral_customer_id = referral_customer._id " +
						" WHERE CUSTOMER.NAME is not null " +
						" and CUSTOMER.REFERRAL_CUSTOMER_ID = ? " +
						"group by customer._id"
				,new String[] {referralCustomerId.toString() }, database, "CustomerMgr");

		c.moveToFirst();
		while (!c.isAfterLast()) {
			Customer customer = CustomerMgr.fromCursor(c);
			customerList.add(customer);
			c.moveToNext();
		}
		c.close();
		return customerList;
	}

	/**
	 * Finds customers who referred at least one other customer and have no referrer themselves.
	 * The self-join yields one row per referral, so grouping collapses them to one row per
	 * referrer. Only id, name and gender code are filled in.
	 */
	public static List<Customer> listReferrers() {
		String sql = " select cust1._id, cust1.name, cust1.gender_code from customer cust1, customer cust2 " +
				" where cust1._id = cust2.referral_customer_id " +
				" and cust1.referral_customer_id is null " +
				" group by cust1._id";

		Cursor c = database.rawQuery(sql,null);

		List<Customer> list = new ArrayList<Customer>();
		c.moveToFirst();
		while(!c.isAfterLast()) {
			Customer customer = new Customer();
			customer.setId(new Integer(c.getInt(c.getColumnIndex("_ID"))));
			customer.setName(c.getString(c.getColumnIndex("NAME")));
			customer.setGenderCode(c.getString(c.getColumnIndex("GENDER_CODE")));
			list.add(customer);
			c.moveToNext();
		}
		c.close();
		return list;
	}

	/**
	 * Writes every editable column from the entity, so any field left null becomes NULL in the
	 * row. Setting a delete timestamp hides the customer from search, and clearing it shows them
	 * again. getId() must be non-null.
	 */
	public static void update(Customer customer) {
		database.execSQL(
				CustomerMgr.updateCustomerSql,
				new String[]{customer.getName(),
						customer.getGenderCode(),
						customer.getPhoneNumber(),
						customer.getPhoneNumber2(),
						customer.getEmail(),
						EntityMgrUtil.toFlag(customer.isWhatsappFlg()),
						EntityMgrUtil.toFlag(customer.isLineFlg()),
						customer.getMemo(),
						customer.getAlert(),
						EntityMgrUtil.formatMonthDay(customer.getBirthday()),
						customer.getAddress(),
						customer.getAliasName(),
						customer.getZipCode(),

						(customer.getReferralCustomerId() == null)? null : customer.getReferralCustomerId().toString(),

						FormatUtil.integerToString(customer.getCurrentPoint()),
						FormatUtil.integerToString(customer.getLifetimePoint()),
						EntityMgrUtil.formatDate(customer.getLastPointAcquireDate()),

						EntityMgrUtil.formatTstamp(customer.getDeleteTstamp()),
						customer.getId().toString()});
		LogUtil.logDebug(className, "customer updated : " + customer.getId() + " " + customer.getName());
	}

	public static int count() {
		return EntityMgrUtil.countRows("CUSTOMER", database);
	}

	public static List<Customer> searchDefault(Customer condition) {
		return search(condition, 0);
	}

}
