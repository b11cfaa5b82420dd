package app.db.mgr;

import android.database.Cursor;

import au.com.alrirex.db.entity.Booking;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Bookings that were paid with a tip, for the tip review.
 */
public class TipRepository extends DbHolder {

	private static final String TAG = "TipRepository";

	/**
	 * Tipped bookings paid in the term, oldest payment first. A null bound leaves that end of the
	 * term open.
	 */
	public static List<Booking> queryTips(Date start, Date end) {
		StringBuilder sql = new StringBuilder(BookingMgr.JOINER_QUERY).append(" WHERE TIP > 0 AND PAYMENT_DATETIME IS NOT NULL");
		List<String> args = new ArrayList<>();
		if (start != null) {
			sql.append(" AND PAYMENT_DATETIME >= ?");
			args.add(EntityMgrUtil.formatDate(start) + " 00:00");
		}
		if (end != null) {
			sql.append(" AND PAYMENT_DATETIME <= ?");
			args.add(EntityMgrUtil.formatDate(end) + " 23:59");
		}
		sql.append(" GROUP BY BOOKING._ID ORDER BY PAYMENT_DATETIME");
		Cursor c = EntityMgrUtil.queryWithArgs(sql.toString(), args, database, TAG);
		List<Booking> list = new ArrayList<>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			list.add(BookingMgr.createFromCursor(c));
		}
		c.close();
		return list;
	}
}
