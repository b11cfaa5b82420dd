/*
 * Builds a sales report over a date range and prints it. loadData totals sales, tax, tips, voucher
 * redemptions, and goods, services and vouchers sold from collected checkouts. It splits these
 * into pie-chart buckets per payment method, stylist, tip, service menu and goods item. It then
 * buckets bookings by customer gender code and visit type, drops zero buckets, and totals
 * uncollected checkouts as invoices. The results sit in fields for the two page fragments
 * registered in setupContent, and the print menu joins screenshots of both fragments into one
 * titled bitmap.
 */
package au.com.alrirex.activity.report;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Menu;
import android.view.MenuItem;

import app.db.mgr.BookingMgr;
import app.db.mgr.GoodsMasterMgr;
import app.db.mgr.PaymentMethodMgr;
import app.db.mgr.PaymentRepository;
import app.db.mgr.ServiceMenuDao;
import app.db.mgr.StylistDao;
import app.model.PieItem;
import androidx.print.PrintHelper;
import app.util.FormatUtil;
import app.util.LabelLookup;
import app.util.LogUtil;

import au.com.alrirex.activity.TermDataActivity;
import au.com.alrirex.db.entity.BookingServiceMenu;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Checkout;
import au.com.alrirex.db.entity.GiftVoucherSale;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.PaymentMethod;
import au.com.alrirex.db.entity.SaleItem;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.db.entity.WeeklySchedule;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.alrirex.tapbiz.R;

public class SalesReportActivity extends TermDataActivity {

	/**
	 * The invoice fields total the checkouts returned as uncollected; the sale fields below total
	 * the collected ones.
	 */
	double totalInvoice;
	double serviceInvoice;
	double voucherInvoice;
	double voucherSale;
	double goodsInvoice;

	double serviceSale;

	double goodsSale;
	double tax;
	double tip;
	double totalSale;
	double voucherRedeem;

	// screen
	List<PieItem> paymentTypeSalesItemList;
	/**
	 * Each element is a three-item array per stylist: index 0 holds named-booking fees, index 1
	 * fees of bookings with the non-named flag, and index 2 the stylist total, which also carries
	 * the label.
	 */
	List<PieItem[]> stylistSaleItemList;
	List<PieItem> tipSalesItemList;
	List<PieItem> serviceSalesItemList;
	List<PieItem> goodsSalesItemList;
	List<PieItem> genderCountItemList;
	List<PieItem> customerTypeItemList;
	/**
	 * Holds two fixed items, kennel and pet hotel fees followed by their tips, and is not filtered
	 * for zeros.
	 */
	List<PieItem> kennelSalesItemList;

	/**
	 * Removes items in place through the iterator, so the list must be modifiable; only values of
	 * exactly 0 are removed, and negative ones stay.
	 */
	static void removeZeroRows(List<PieItem> items) {
		Iterator<PieItem> it = items.iterator();
		while (it.hasNext()) {
			PieItem i = it.next();
			if (i.getValue() == 0) {
				it.remove();
			}
		}
	}

	static void removeZeroArrayRows(List<PieItem[]> items) {
		Iterator<PieItem[]> it = items.iterator();
		while (it.hasNext()) {
			PieItem[] i = it.next();
			// Only the total at index 2 decides, so a stylist with only non-named fees is kept.
			if (i[2].getValue() == 0) {
				it.remove();
			}
		}
	}

	@Override
	protected void onBeforeSetup() {
		noTitleBar = true;
	}

	@Override
	protected void setupContent() {
		setTitle(R.string.sales_report);
		setTermLayout(R.layout.sales_report);
		applyTermPreset(PresetTerm.TODAY);
		setupPages(new SalesReportSalesFragment(), new SalesReportInfoFragment(), R.id.sales_report_sales_layout, R.id.sales_report_info_layout, getString(R.string.sale), getString(R.string.data));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean b = super.onCreateOptionsMenu(menu);
		// The print item is made visible only where the system supports printing.
		if(PrintHelper.systemSupportsPrint()) {
			menu.findItem(R.id.menu_print).setVisible(true);
		}
		return b;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_print) {
			PrintHelper mPrintHelper = new PrintHelper(this);
			mPrintHelper.setOrientation(1);
			mPrintHelper.setScaleMode(2);
			mPrintHelper.setColorMode(1);

			Bitmap b1 = ((SalesReportSalesFragment) summaryFragment).getScreenshot();
			Bitmap b2 = ((SalesReportInfoFragment) detailFragment).getScreenshot();

			// Places the two screenshots side by side, e.g. widths 600 and 500 give 600+500+30+50
			// = 1180 pixels, with the second image starting at x 630. The height adds 300 above
			// the taller image, leaving room for the title at y 150 with the images starting at y
			// 200.
			int width = b1.getWidth() + b2.getWidth() + 30 + 50; // 30 is margin between two images
			int height = Math.max(b1.getHeight(), b2.getHeight()) + 100 + 200;
			Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(b);
			Paint p = new Paint();
			p.setColor(Color.BLACK);
			p.setTextSize(40);

			String start = FormatUtil.formatDateOnly(startDate);
			String end = FormatUtil.formatDateOnly(endDate);
			String term;
			// A one-day range shows a single date instead of "start - end".
			if (start.equals(end)) { // same date
				term = start;
			}
			 else {
				term = String.format("%s - %s", start, end);
			}
			canvas.drawText(String.format("%s : %s", getString(R.string.sales_report), term), 20, 150, p);
			canvas.drawBitmap(b1, 0, 200, p);
			canvas.drawBitmap(b2, b1.getWidth()+30, 200, p);

			// The job name drops spaces and turns hyphens into underscores, so "A - B" becomes
			// "A_B".
			mPrintHelper.printBitmap("Sales_Report_" + term.replace(" ","").replace("-", "_"), b);
			return true;
		}
		return super.onOptionsItemSelected(item);
    }

	@Override
	protected void loadData(Date start, Date end) {
		// check already loaded
		if (startDate != null && endDate != null && startDate.equals(start) && endDate.equals(end)) {
			LogUtil.logDebug(logTag, "no need to refreshData");
			return;
		}
		LogUtil.logDebugFormat(logTag, "refreshData %s - %s", FormatUtil.formatDateOnly(start), FormatUtil.formatDateOnly(end));

		// initialise variables
		totalSale = 0;
		tax = 0;
		tip = 0;
		voucherRedeem = 0;
		goodsSale = 0;
		serviceSale = 0;
		voucherSale = 0;
		totalInvoice = 0;
		goodsInvoice = 0;
		serviceInvoice = 0;
		voucherInvoice = 0;

		// summary pie chart variables
		Map<String, PieItem> pmSummary = new LinkedHashMap<>();
		// Buckets are keyed by the id as a string, to match the payment type codes on checkouts,
		// and include deleted methods; LinkedHashMap keeps the query order for the charts.
		for (PaymentMethod pm : PaymentMethodMgr.findAllIncludingDeleted()) {
			PieItem item = new PieItem();
			item.setLabel(pm.getName());
			pmSummary.put(pm.getId().toString(), item);
		}

		Map<Integer, PieItem[]> stylistSummary = new LinkedHashMap<>();
		Map<Integer, PieItem> tipSummary = new LinkedHashMap<>();
		for (WeeklySchedule ws : StylistDao.findAll()) {
			PieItem[] items = new PieItem[] {new PieItem(), new PieItem(), new PieItem()};
			items[2].setLabel(ws.getName());
			stylistSummary.put(ws.getId(), items);

			PieItem item = new PieItem();
			item.setLabel(ws.getName());
			tipSummary.put(ws.getId(), item);
		}

		Map<Integer, PieItem> categorySummary = new LinkedHashMap<>();
		for (ServiceMenuMaster sm : ServiceMenuDao.listAllServiceMenus()) {
			PieItem item = new PieItem();
			String label = sm.getName();
			// Gender codes 11 and 12 get the ladies and mens suffixes, so menus with the same name
			// stay distinct in the chart.
			if ("11".equals(sm.getGenderCode())) {
				label = String.format("%s - %s", label, getString(R.string.ladies));
			}
			else if ("12".equals(sm.getGenderCode())) {
				label = String.format("%s - %s", label, getString(R.string.mens));
			}
			item.setLabel(label);
			categorySummary.put(sm.getId(), item);
		}

		Map<Integer, PieItem> goodsSummary = new LinkedHashMap<>();
		for (Goods g : GoodsMasterMgr.findAllIncludingDeleted()) {
			PieItem item = new PieItem();
			item.setLabel(g.getName());
			goodsSummary.put(g.getId(), item);
		}

		Map<String, PieItem> customerSummary = new LinkedHashMap<>();
		// This order fixes the chart order; code 10 is the fallback for bookings whose customer
		// code has no bucket.
		String[] customerTypeList = new String[] {"11", "12", "10"};
		for (String s : customerTypeList) {
			PieItem item = new PieItem();
			if ("10".equals(s)) {
				item.setLabel(getString(R.string.unknown));
			}
			else {
				item.setLabel(LabelLookup.labelForCode(s));
			}
			customerSummary.put(s, item);
		}

		Map<Integer, PieItem> visitSummary = new LinkedHashMap<>();
		// Keys 0, 1 and 2 are walk-in, new and repeat, and the booking loop below looks them up by
		// these numbers.
		for (int i = 0; i < 3; i++) {
			PieItem item = new PieItem();
			switch (i) {
				case 0: item.setLabel(getString(R.string.walk_in)); break;
				case 1: item.setLabel(getString(R.string.new_customer)); break;
				default: item.setLabel(getString(R.string.repeat_customer)); break;
			}
			visitSummary.put(new Integer(i), item);
		}

		List<Checkout> checkoutList = PaymentRepository.findPayments(start, end, null, true);
		// Rebuilt on each load so that totals do not carry over between ranges.
		kennelSalesItemList = new ArrayList<>();
		PieItem dogItems = new PieItem();
		dogItems.setLabel(getString(R.string.kennel_pet_hotel));
		kennelSalesItemList.add(dogItems);

		PieItem tipItems = new PieItem();
		tipItems.setLabel(getString(R.string.tip));
		kennelSalesItemList.add(tipItems);

		for (Checkout c : checkoutList) {
			// A null tax, gross sales or tip counts as 0.
			double dPaid = c.getTaxTotal()==null?0:c.getTaxTotal();
			double dCharged = c.calcGrossSales()==null?0:c.calcGrossSales();
			double dCredit = c.getSumBookingTip()==null?0:c.getSumBookingTip();

			totalSale += dCharged;
			tax += dPaid;
			tip += dCredit;
			voucherRedeem += c.getSumVoucherRedeem();

			if (c.getPaymentTypeCode2() != null && c.getSalesForPayment2() != 0) {
				pmSummary.get(c.getPaymentTypeCode2()).addValue(c.getSalesForPayment2());
			}
			if (c.getPaymentTypeCode() != null) {
				// The first payment method gets what remains after the second payment and voucher
				// redemptions, e.g. a charge of 100 with a second payment of 30 and vouchers of 10
				// leaves 60.
				double first = dCharged - c.getSalesForPayment2() - c.calcVoucherRedeemTotal();
				pmSummary.get(c.getPaymentTypeCode()).addValue(first);
			}

			for (Booking booking : c.getServiceSaleList()) {
				// add service if fee is not 0 (service + product)
				double fee = (booking.getFee()==null) ? 0 : booking.getFee();
				// Zero-fee bookings stay out of the service, stylist, tip and menu totals, but can
				// still reach the kennel items below.
				if (fee != 0 ) {
					serviceSale += fee;
					// Fees go to the stylist keyed by getStylistId2; a booking with no matching
					// bucket is logged and left out of the stylist chart.
					PieItem[] items = stylistSummary.get(booking.getStylistId2());
					if (items != null) {
						if (!booking.isNonNamedFlg()) {
							items[0].addValue(fee);
						}
						else {
							items[1].addValue(fee);
						}
						items[2].addValue(fee);
					}
					else {
						LogUtil.logDebugOrReport(logTag, "salesItemList null with stylistId " + booking.getStylist());
					}

					PieItem tipItem = tipSummary.get(booking.getStylistId2());
					if (tipItem != null) {
						tipItem.addValue(booking.getTip());
					}

					// split fee among service menus by their price
					if (booking.getServiceMenuList() != null && booking.getServiceMenuList().size() > 0) {
						double totalFee = 0;
						for (BookingServiceMenu sm: booking.getServiceMenuList()) {
							totalFee += sm.getServiceMenuMaster().getPrice();
						}
						for (BookingServiceMenu sm: booking.getServiceMenuList()) {
							PieItem item = categorySummary.get(sm.getServiceMenuMasterId());
							// Splits the fee in proportion to menu list prices, e.g. prices 40 and
							// 60 with fee 80 give 32 and 48; a zero price total splits the fee
							// evenly.
							double share = (totalFee != 0) ? (sm.getServiceMenuMaster().getPrice() * fee) / totalFee
									: fee / booking.getServiceMenuList().size();
							item.addValue(share);
						}
					}
				}

				// sold at kennel and pet hotel
				if (booking.isUnassignedStylist()) {
					dogItems.addValue(booking.getFee());
					tipItems.addValue(booking.getTip());
				}

			}
			for (SaleItem s : c.getGoodsSaleList()) {
				if (s.getSales() != null) {
					// Goods buckets get both the sales amount and the quantity; goodsSale counts
					// only items whose sales are non-null.
					goodsSummary.get(s.getGoodsId()).addSale(s.getSales(), s.getQuantity());
					goodsSale += s.getSales();
				}
			}
			for (GiftVoucherSale v : c.getVoucherSaleList()) {
				if (v.getSales() != null) {
					voucherSale += v.getSales();
				}
			}
		}

		// The customer charts use bookings ending in the range rather than the checkouts above, so
		// they follow booking end dates rather than payment dates.
		for (Booking b : BookingMgr.findByEndDate(start, end)) {
			if (b.getCustomer() != null) {
				PieItem item = null;
				if (b.getCustomer().getGenderCode() != null) {
					item = customerSummary.get(b.getCustomer().getGenderCode());
				}
				// A null or unmatched gender code falls back to the unknown bucket; bookings with
				// no customer skip the gender chart but still count for visit type.
				if (item == null) {
					item = customerSummary.get("10"); // unknown
				}
				item.addValue(b.getFee());
			}
			// The new-customer flag is checked first, so a new booking with customer id -10 counts
			// as new, not walk-in.
			if (b.isNewCustomerFlg()) {
				PieItem item = visitSummary.get(1);
				item.addValue(b.getFee());
			}
			else if (b.getCustomerId().intValue() == -10) {
				PieItem item = visitSummary.get(0);
				item.addValue(b.getFee());
			}
			else {
				PieItem item = visitSummary.get(2);
				item.addValue(b.getFee());
			}
		}

		// The lists are copies of the map values, so removing zero rows leaves the maps as they
		// are.
		paymentTypeSalesItemList = new ArrayList<>(pmSummary.values());
		stylistSaleItemList = new ArrayList<PieItem[]>(stylistSummary.values());
		tipSalesItemList = new ArrayList<PieItem>(tipSummary.values());
		serviceSalesItemList = new ArrayList<PieItem>(categorySummary.values());
		goodsSalesItemList = new ArrayList<PieItem>(goodsSummary.values());
		genderCountItemList = new ArrayList<PieItem>(customerSummary.values());
		customerTypeItemList = new ArrayList<PieItem>(visitSummary.values());

		// remove items if not sold
		removeZeroRows(paymentTypeSalesItemList);
		removeZeroArrayRows(stylistSaleItemList);
		removeZeroRows(tipSalesItemList);
		removeZeroRows(serviceSalesItemList);
		removeZeroRows(goodsSalesItemList);
		removeZeroRows(genderCountItemList);
		removeZeroRows(customerTypeItemList);

		// calculate uncollected orders
		for (Checkout c : PaymentRepository.findUncollectedCheckouts(start, end, true)) {
			// Invoices use calcTotal, whereas collected sales use calcGrossSales.
			double dOrders = (c.calcTotal()==null)?0:c.calcTotal();
			totalInvoice += dOrders;
			for (Booking booking : c.getServiceSaleList()) {
				// add service if fee is not 0 (service + product)
				double fee = (booking.getFee()==null) ? 0 : booking.getFee();
				if (fee != 0 ) {
					serviceInvoice += fee;
				}
			}
			for (SaleItem s : c.getGoodsSaleList()) {
				if (s.getSales() != null) {
					goodsInvoice += s.getSales();
				}
			}
			for (GiftVoucherSale v : c.getVoucherSaleList()) {
				if (v.getSales() != null) {
					voucherInvoice += v.getSales();
				}
			}
		}

		// Recorded last, so the guard at the top matches only a load that finished.
		startDate = start;
		endDate = end;

		LogUtil.logDebug(logTag, "refreshData end");
	}

}
