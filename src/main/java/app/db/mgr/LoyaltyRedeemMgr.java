/*
 * Maps rows of the LOYALTY_REWARD table to LoyaltyReward objects and back, through the static
 * database handle inherited from DbHolder. Reads use selectSql, which left-joins GOODS_MASTER so
 * each reward also carries a goods name, and fromCursor turns each row into an entity. Writes use
 * toValues, which builds the column map that both insert and update pass on. findByCustomer
 * assembles its conditions from the redeemed flag, the configured expiry period and a
 * RedeemFilter, then returns the rewards newest first.
 */
package app.db.mgr;

import android.content.ContentValues;
import android.database.Cursor;

import au.com.alrirex.db.entity.LoyaltyReward;
import app.util.AppPreferences;
import app.util.FormatUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LoyaltyRedeemMgr extends DbHolder{

	private static final String TAG = "LoyaltyRedeemMgr";
	
	/**
	 * The string ends with a space so callers can append a where clause directly. _ID is qualified
	 * with LOYALTY_REWARD because the joined GOODS_MASTER also has an _ID.
	 */
	private static final String selectSql =
		"SELECT " +
			FormatUtil.join(
					new String[] {
						"LOYALTY_REWARD._ID", 
						"POINT",
						"CUSTOMER_ID",
						"PAYMENT_ID",
						"GOODS_ID",
						"GOODS_MASTER.NAME AS GOODS_NAME",
						"DISCOUNT_RATE",
						"DISCOUNT_VALUE",
						"ACQUIRE_DATE",
						"REDEEM_DATE",
						"LOYALTY_REWARD.UPDATE_TSTAMP",
						"LOYALTY_REWARD.REGISTER_TSTAMP",
					}, ", ") +
			" FROM " + 
				"LOYALTY_REWARD" +
			" LEFT OUTER JOIN GOODS_MASTER ON GOODS_ID = GOODS_MASTER._ID" +
			" ";
	
	/**
	 * When no GOODS_MASTER row matches, the left outer join still returns the reward, and
	 * GOODS_NAME is null. Only _ID is read with getInt; the optional references, discounts and
	 * dates are read as strings and then parsed.
	 */
	private static LoyaltyReward fromCursor(Cursor cursor) {
		LoyaltyReward reward = new LoyaltyReward();
		reward.setId(cursor.getInt(cursor.getColumnIndex("_ID")));
		reward.setPoint(FormatUtil.parseInteger(cursor.getString(cursor.getColumnIndex("POINT"))));
		
		reward.setCustomerId(FormatUtil.parseInteger(cursor.getString(cursor.getColumnIndex("CUSTOMER_ID"))));
		reward.setPaymentId(FormatUtil.parseInteger(cursor.getString(cursor.getColumnIndex("PAYMENT_ID"))));
		reward.setGoodsId(FormatUtil.parseInteger(cursor.getString(cursor.getColumnIndex("GOODS_ID"))));
		reward.setGoodsName(cursor.getString(cursor.getColumnIndex("GOODS_NAME")));

		reward.setDiscountRate(FormatUtil.parseDouble(cursor.getString(cursor.getColumnIndex("DISCOUNT_RATE"))));
		reward.setDiscountValue(FormatUtil.parseDouble(cursor.getString(cursor.getColumnIndex("DISCOUNT_VALUE"))));

		reward.setAcquireDate(EntityMgrUtil.parseDate(cursor.getString(cursor.getColumnIndex("ACQUIRE_DATE"))));
		reward.setRedeemDate(EntityMgrUtil.parseDate(cursor.getString(cursor.getColumnIndex("REDEEM_DATE"))));
		
		reward.setRegisterTstamp(EntityMgrUtil.parseTstamp(cursor.getString(cursor.getColumnIndex("REGISTER_TSTAMP"))));
		reward.setUpdateTstamp(EntityMgrUtil.parseTstamp(cursor.getString(cursor.getColumnIndex("UPDATE_TSTAMP"))));
		return reward;
	}

	/**
	 * GOODS_NAME is left out because it comes from the joined table and is not a LOYALTY_REWARD
	 * column. _ID is included, so update writes the entity's own id back to its row.
	 */
	private static ContentValues toValues(LoyaltyReward entity){
		ContentValues values = new ContentValues();
		values.put("_ID", 		 		entity.getId());
		values.put("POINT", 		    entity.getPoint());
		
		values.put("CUSTOMER_ID", 		entity.getCustomerId());
		values.put("PAYMENT_ID", 		entity.getPaymentId());
		values.put("GOODS_ID", 		    entity.getGoodsId());
		values.put("DISCOUNT_RATE", 	entity.getDiscountRate());
		values.put("DISCOUNT_VALUE", 	entity.getDiscountValue());

		values.put("REDEEM_DATE", 		EntityMgrUtil.formatDate(entity.getRedeemDate()));
		values.put("ACQUIRE_DATE", 		EntityMgrUtil.formatDate(entity.getAcquireDate()));
		values.put("UPDATE_TSTAMP", 	EntityMgrUtil.formatTstamp(entity.getUpdateTstamp()));
		values.put("REGISTER_TSTAMP",   EntityMgrUtil.formatTstamp(entity.getRegisterTstamp()));
		return values;

	}
	
	public static void insert(LoyaltyReward reward) {
		// The row id returned by insertRow is narrowed to int and stored on the entity, so the
		// same object can then be passed to update, which matches rows on that id.
		long id = EntityMgrUtil.insertRow(toValues(reward),"LOYALTY_REWARD" , database, TAG);
		reward.setId((int)id);
	}

	/**
	 * The clauses are added in a fixed order: customer match, then the unredeemed conditions, then
	 * the kind filter, then ordering. The ordering must come last because it follows all the
	 * conditions in SQL. RedeemFilter.ALL adds no condition.
	 */
	public static List<LoyaltyReward> findByCustomer(Integer customerId, boolean unredeemed, RedeemFilter filter) {
		String sql = selectSql + " where CUSTOMER_ID = ? ";
		if(unredeemed){
			// An expiry setting of zero or less skips the cutoff below, so every unredeemed reward
			// is returned whatever its age.
			sql += " AND REDEEM_DATE IS NULL ";
			// filter by expiry date
			if(AppPreferences.getLoyaltyPointExpiry() > 0){
				Calendar cal = Calendar.getInstance();
				// With an expiry of 6, the cutoff is now minus six months, formatted by
				// formatDate. The test is strictly greater-than, so a reward whose acquire date
				// formats to exactly the cutoff string is excluded.
				cal.add(Calendar.MONTH, AppPreferences.getLoyaltyPointExpiry() * -1);
				sql += " AND ACQUIRE_DATE > \"" + EntityMgrUtil.formatDate(cal.getTime()) + "\" ";
			}
		}
		// filter by discount or item
		if(filter == RedeemFilter.Discount){
			// A reward counts as a discount when either the rate or the value is set. Item instead
			// requires a goods reference.
			sql += " AND ( DISCOUNT_RATE IS NOT NULL OR DISCOUNT_VALUE IS NOT NULL ) ";
		} else if(filter == RedeemFilter.Item) {
			sql += " AND GOODS_ID IS NOT NULL ";
		}
		// When two rewards share an ACQUIRE_DATE, the one with the higher _ID comes first.
		sql += " ORDER BY ACQUIRE_DATE DESC " + "," + "LOYALTY_REWARD._ID DESC ";
		// customerId is the only value given, matching the single ? placeholder in the assembled
		// SQL.
		Cursor cursor = EntityMgrUtil.queryById(sql,customerId, database, TAG);
		List<LoyaltyReward> rewardList = new ArrayList<LoyaltyReward>();
		// On an empty result, isAfterLast is already true, so the loop never runs and an empty
		// list is returned.
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			LoyaltyReward e = fromCursor(cursor);
			rewardList.add(e);
			cursor.moveToNext();
		}
		cursor.close();
		return rewardList;
	}
	
	public static List<LoyaltyReward> findAllByCustomer(Integer customerId){
		// Returns redeemed and unredeemed rewards of every kind, with no expiry cutoff applied.
		return findByCustomer(customerId, false, RedeemFilter.ALL);
	}
	
	public static void update(LoyaltyReward entity){
		// Overwrites every column from toValues on the row whose _ID equals the entity's id.
		EntityMgrUtil.updateRowsById(toValues(entity),"LOYALTY_REWARD", "_ID = ?",entity.getId(),  database, TAG);
	}

	// kind of reward to select
	public static enum RedeemFilter {
		Discount, Item, ALL;
	}

}
