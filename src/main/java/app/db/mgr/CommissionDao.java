/*
 * Loads commission lines, either goods sales or booking fees, for an inclusive date range and
 * groups them by stylist. Both public methods call queryCommissions. It picks one SQL body,
 * appends the date bounds and the shared ORDER BY, maps rows through fromCursor and fills each
 * item's running total. The map keeps stylists in first-row order, which follows
 * STYLIST.VIEW_ORDER.
 */
package app.db.mgr;

import android.database.Cursor;

import au.com.alrirex.db.entity.SalesItem;

import app.util.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommissionDao extends BaseDao {

	/**
	 * Keeps only products with a positive COMMISSION_RATE, and ends inside the WHERE clause so
	 * date conditions can be appended with AND.
	 */
	private static String goodsQuery = 
			"SELECT " + 
			" STYLIST._ID AS STYLIST_ID, STYLIST.NAME AS STYLIST_NAME, STYLIST.VIEW_ORDER, GOODS_SALE.SALES AS SALES, PAYMENT_DATETIME, GOODS_MASTER.NAME AS ITEM_NAME, PAYMENT._ID AS PAYMENT_ID, QUANTITY, COMMISSION_RATE " + 
			" FROM GOODS_SALE, STYLIST, GOODS_MASTER, PAYMENT " +
			" WHERE GOODS_SALE.GOODS_ID = GOODS_MASTER._ID AND " + 
			" GOODS_SALE.PAYMENT_ID = PAYMENT._ID AND " +
			" PAYMENT.STYLIST_ID = STYLIST._ID AND " +
			" GOODS_MASTER.COMMISSION_RATE > 0 ";
	
	/**
	 * Uses the booking FEE as SALES and the customer name as ITEM_NAME. The outer join keeps
	 * bookings without a customer, whose ITEM_NAME is then null.
	 */
	private static String serviceQuery =
			"SELECT " + 
			" STYLIST._ID AS STYLIST_ID, STYLIST.NAME AS STYLIST_NAME, STYLIST.VIEW_ORDER, FEE AS SALES, PAYMENT_DATETIME, CUSTOMER.NAME AS ITEM_NAME, PAYMENT._ID AS PAYMENT_ID " + 
			" FROM  STYLIST, PAYMENT, " + 
			"       BOOKING LEFT OUTER JOIN CUSTOMER ON CUSTOMER._ID = BOOKING.CUSTOMER_ID " +
		    " WHERE BOOKING.PAYMENT_ID = PAYMENT._ID AND " + 
		    " BOOKING.STYLIST_ID = STYLIST._ID  ";
		    
	private static String orderClause = " ORDER BY STYLIST.VIEW_ORDER, PAYMENT_DATETIME ";
			    
	private static SalesItem fromCursor(Cursor c) {
		SalesItem item = new SalesItem();
		item.setStylistId(c.getInt(c.getColumnIndex("STYLIST_ID")));
		item.setStylistName(c.getString(c.getColumnIndex("STYLIST_NAME")));
		item.setViewOrder(c.getInt(c.getColumnIndex("VIEW_ORDER")));
		item.setSales(c.getDouble(c.getColumnIndex("SALES")));
		item.setPaymentDateTime(EntityMgrUtil.parseDateTime(c.getString(c.getColumnIndex("PAYMENT_DATETIME"))));
		item.setItemName(c.getString(c.getColumnIndex("ITEM_NAME")));
		item.setPaymentId(c.getInt(c.getColumnIndex("PAYMENT_ID")));
		
		// may not exist depending on query mode
		int qtyColumn = c.getColumnIndex("QUANTITY");
		// getColumnIndex returns -1 for a missing column, so service rows skip this setter.
		if (qtyColumn > 0) {
			item.setQty(c.getInt(qtyColumn));
		}
		
		int commissionRateColumn = c.getColumnIndex("COMMISSION_RATE");
		if (commissionRateColumn > 0) {
			item.setCommissionRate(c.getDouble(commissionRateColumn));
		}
		return item;
	}
	
	enum CommissionMode {
		MODE_SERVICE,
		MODE_GOODS
	};
	
	// to query GOODS commission or SERVICE
	private static Map<Integer, List<SalesItem>> queryCommissions(Date start, Date end, CommissionMode mode) {
		// prepare query
		String baseQuery =	mode == CommissionMode.MODE_SERVICE ? serviceQuery : goodsQuery;
		// Dates are compared as text from 00:00 on the start day to 23:59 on the end day, so
		// formatDate must match the stored PAYMENT_DATETIME format.
		String query = baseQuery + " AND PAYMENT_DATETIME >= '" + 
				EntityMgrUtil.formatDate(start) + " 00:00'" + 
				"  AND PAYMENT_DATETIME <= '" + 
				EntityMgrUtil.formatDate(end) + " 23:59' " + orderClause;
		Map<Integer, List<SalesItem>> modelList = new LinkedHashMap<Integer, List<SalesItem>>();
		LogUtil.logDebug("CommissionMgr", query);
		Cursor c = database.rawQuery(query, null);
		LogUtil.logDebug("CommissionMgr", "query end.");
		// On an empty result the cursor is already after the last row, so the loop is skipped and
		// an empty map is returned.
		c.moveToFirst();
		int lastMonth = -1; // running sales restart each month and for each stylist
		Integer lastStylistId = -1;
		Double sales = 0D;
		Calendar calendar = Calendar.getInstance();
		while (!c.isAfterLast()) {
			SalesItem item = fromCursor(c);
			calendar.setTime(item.getPaymentDateTime());
			// Year and month are compared together, so the same month in different years with the
			// same stylist also resets the total.
			if ((calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH) != lastMonth ) || (!lastStylistId.equals(item.getStylistId()))) {
				sales = 0D;
			}

			List<SalesItem> items = modelList.get(item.getStylistId());
			if (items == null) {
				items = new ArrayList<SalesItem>();
				modelList.put(item.getStylistId(), items);
			}
			// immediateSales is the stylist's monthly total before this item. Rows of 100 and 50
			// in one month, then 30 in the next, get 0, 100 and 0.
			item.setImmediateSales(sales);
			items.add(item);
			sales += item.getSales();
			lastStylistId = item.getStylistId();
			// The key year*12 plus the zero-based month gives each calendar month its own value.
			lastMonth = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);

			c.moveToNext();
		}
		c.close();
		LogUtil.logDebug("CommissionMgr", "return result.");
		return modelList;
	}
	
	public static Map<Integer, List<SalesItem>> goodsCommissions(Date start, Date end) {
		return queryCommissions(start, end, CommissionMode.MODE_GOODS);
	}
	
	public static Map<Integer, List<SalesItem>> serviceCommissions(Date start, Date end) {
		return queryCommissions(start, end, CommissionMode.MODE_SERVICE);
	}

}
