/*
 * Robolectric tests of the customer screen's summary, history, goods and voucher tabs, run against
 * the app database. Each test first stores bookings and checkouts through the manager classes,
 * then opens CustomerInfoActivity and switches its ViewPager between pages. It reads each page's
 * fragment through FreshInstall.fragment, calling FreshInstall.idle after every page switch before
 * that lookup. The checks cover formatted summary text, adapter counts and the intents that a tap
 * on a history row starts. pastVisitWithSales builds a fixed chain of records for the first test,
 * while the second test creates its own customer with bookings in the past and in the future.
 */
package au.com.alrirex.activity.customer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.db.mgr.BookingMgr;
import app.db.mgr.GiftVoucherMasterMgr;
import app.db.mgr.GiftVoucherRedeemMgr;
import app.db.mgr.GoodsMasterMgr;
import app.db.mgr.PaymentRepository;
import app.util.FormatUtil;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.activity.schedule.ScheduleActivity;
import au.com.alrirex.activity.service.ServiceRecordActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Checkout;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.GiftVoucherMaster;
import au.com.alrirex.db.entity.GiftVoucherRedeem;
import au.com.alrirex.db.entity.GiftVoucherSale;
import au.com.alrirex.db.entity.SaleItem;
import net.alrirex.tapbiz.R;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomerHistoryTest {

	/**
	 * One day in milliseconds (24 × 60 × 60 × 1000), used to move dates by whole days.
	 */
	private static final long DAY = 86400000L;

	/** A visit ten days ago, checked out with a shampoo and a voucher the customer later redeemed in part. */
	private static Booking pastVisitWithSales() {
		// Takes the stylist and times from the first booking BookingMgr returns for customer 1, so
		// customer 1 must already have at least one booking or get(0) throws.
		Booking demo = BookingMgr.findByCustomer(1, false).get(0);
		Booking visit = new Booking();
		visit.setCustomerId(1);
		visit.setStylistId2(demo.getStylistId2());
		// Start and end both move back ten days, so the visit keeps its length and lies in the
		// past.
		visit.setStartDateTime(new Date(demo.getStartDateTime().getTime() - 10 * DAY));
		visit.setEndDateTime(new Date(demo.getEndDateTime().getTime() - 10 * DAY));
		// These amounts feed the summary assertions: 50 service plus 5 tip, plus the 20 shampoo
		// below, gives the expected $75.00.
		visit.setFee(50d);
		visit.setTip(5d);
		visit.setServiceCompleteFlg(true);
		BookingMgr.insertBooking(visit);

		GiftVoucherMaster master = new GiftVoucherMaster();
		master.setName("Gift 100");
		master.setPrice(100d);
		master.setValue(100d);
		master.setValidDays(365);
		GiftVoucherMasterMgr.insert(master);
		GiftVoucherSale voucher = new GiftVoucherSale();
		// The sale points at the first master that getAll(true) returns, not at the local object
		// inserted just above.
		voucher.setGiftVoucherMaster(GiftVoucherMasterMgr.getAll(true).get(0));
		voucher.setOwnerCustomerId(1);
		voucher.setSales(100d);
		SaleItem shampoo = new SaleItem();
		// Uses the id of the first goods record, so the database must already hold at least one
		// goods row.
		shampoo.setGoodsId(GoodsMasterMgr.findAllIncludingDeleted().get(0).getId());
		shampoo.setQuantity(1);
		shampoo.setPrice(20d);
		Checkout sale = new Checkout();
		sale.setCustomerId(1);
		sale.setPaymentDateTime(visit.getEndDateTime());
		sale.setServiceSaleList(Collections.singletonList(visit));
		sale.setGoodsSaleList(Collections.singletonList(shampoo));
		sale.setVoucherSaleList(Collections.singletonList(voucher));
		PaymentRepository.insert(sale);

		// A second, empty checkout one day later whose only purpose is to carry the voucher
		// redemption; its id is read only after insert.
		Checkout later = new Checkout();
		later.setCustomerId(1);
		later.setPaymentDateTime(new Date(visit.getEndDateTime().getTime() + DAY));
		later.setServiceSaleList(Collections.emptyList());
		later.setGoodsSaleList(Collections.emptyList());
		later.setVoucherSaleList(Collections.emptyList());
		PaymentRepository.insert(later);
		GiftVoucherRedeem redeem = new GiftVoucherRedeem();
		// Finds the voucher sold above through its owner, customer 1, taking the first match.
		redeem.setGiftVoucherId(app.db.mgr.GiftVoucherMgr.findByOwnerCustomerId(1).get(0).getId());
		redeem.setPaymentId(later.getId());
		// Redeems 30 of the voucher's 100, a partial redemption that the voucher tab shows as one
		// group with one child.
		redeem.setRedeemValue(30d);
		GiftVoucherRedeemMgr.insert(redeem);
		return visit;
	}

	/**
	 * Throws ClassCastException if the id is not a TextView and NullPointerException if the view
	 * is not found.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void showsSummaryHistoryGoodsAndVouchers() {
		MenuActivity home = FreshInstall.home();
		// The records are stored after the home screen exists and before the customer screen
		// opens, so the screen loads them.
		Booking visit = pastVisitWithSales();
		CustomerInfoActivity info = FreshInstall.customer(home, 1);

		View summary = FreshInstall.fragment(info.getSupportFragmentManager(), CustomerSummaryFragment.class).getView();
		// The $100 voucher sale is not part of this total: 50 + 20 + 5 = 75.
		assertEquals("$75.00", text(summary, R.id.total_sale));
		assertEquals("$50.00", text(summary, R.id.service_sale));
		assertEquals("$20.00", text(summary, R.id.goods_sale));
		assertEquals("$5.00", text(summary, R.id.tip));

		ViewPager pager = info.findViewById(R.id.view_pager_main);
		// As used here, page 3 is the purchased goods tab, page 4 the redeemed vouchers tab and
		// page 1 the history tab.
		pager.setCurrentItem(3);
		FreshInstall.idle();
		ListView goods = FreshInstall.fragment(info.getSupportFragmentManager(), PurchasedGoodsFragment.class).purchasedGoodsList;
		assertEquals(1, goods.getAdapter().getCount());
		pager.setCurrentItem(4);
		FreshInstall.idle();
		ExpandableListView vouchers = FreshInstall.fragment(info.getSupportFragmentManager(), RedeemedGiftVoucherFragment.class).redeemList;
		assertEquals(1, vouchers.getExpandableListAdapter().getGroupCount());
		assertEquals(1, vouchers.getExpandableListAdapter().getChildrenCount(0));

		pager.setCurrentItem(1);
		FreshInstall.idle();
		ExpandableListView history = FreshInstall.fragment(info.getSupportFragmentManager(), CustomerHistoryFragment.class).getView().findViewById(R.id.booking_list);
		assertEquals(1, history.getExpandableListAdapter().getChildrenCount(1));
		// getPackedPositionForChild followed by getFlatListPosition turns group 1, child 0 into
		// the flat position that performItemClick needs.
		history.performItemClick(null, history.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		// peekNextStartedActivity leaves the intent queued; the only id in "treatmentRecordList"
		// must be the past visit's.
		assertArrayEquals(new int[] { visit.getId() }, shadowOf(info).peekNextStartedActivity().getIntArrayExtra("treatmentRecordList"));
		assertFalse(FreshInstall.open(info, ServiceRecordActivity.class).isFinishing());
	}

	@Test
	public void summaryCountsPastVisitsAndHistoryOpensTheNextBooking() {
		Customer anna = CustomerSearchActivityTest.register("Anna Smith", null, null, null, null, null);
		long now = System.currentTimeMillis();
		// Bookings at 40 days ago, 10 days ago and 5 days ahead, each one hour long.
		Booking first = booking(anna.getId(), new Date(now - 40 * DAY));
		booking(anna.getId(), new Date(now - 10 * DAY));
		Booking next = booking(anna.getId(), new Date(now + 5 * DAY));
		CustomerInfoActivity info = CustomerInfoActivityTest.openInfo(anna);

		View summary = FreshInstall.fragment(info.getSupportFragmentManager(), CustomerSummaryFragment.class).getView();
		// Only the two past bookings count as visits; the future one does not.
		assertEquals("2", text(summary, R.id.visit_count));
		// Only the start of the text is checked: the first visit's date followed by a newline.
		assertTrue(text(summary, R.id.first_Visit).startsWith(FormatUtil.formatDateOnly(first.getStartDateTime()) + "\n"));
		Locale locale = info.getResources().getConfiguration().locale;
		// The two past visits are 30 days apart, and the expected text is the range from now to 30
		// days on, formatted in the activity's locale.
		assertEquals(FormatUtil.formatDateRange(new Date(now), new Date(now + 30 * DAY), locale), text(summary, R.id.visit_interval));
		assertEquals(FormatUtil.formatDateOnly(next.getStartDateTime()), text(summary, R.id.next_booking_date));

		((ViewPager) info.findViewById(R.id.view_pager_main)).setCurrentItem(1);
		FreshInstall.idle();
		ExpandableListView history = FreshInstall.fragment(info.getSupportFragmentManager(), CustomerHistoryFragment.class).getView().findViewById(R.id.booking_list);
		// Group 2 of the history list holds two rows.
		assertEquals(2, history.getExpandableListAdapter().getChildrenCount(2));
		history.performItemClick(null, history.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		// getNextStartedActivity removes the intent from the queue, unlike the peek in the first
		// test.
		Intent open = shadowOf(info).getNextStartedActivity();
		assertEquals(ScheduleActivity.class.getName(), open.getComponent().getClassName());
		// The tapped row in group 0 opens the schedule with the future booking, matched by id.
		assertEquals(next.getId(), ((Booking) open.getSerializableExtra("booking")).getId());
	}

	/**
	 * Stores a one-hour (3600000 ms) booking with no stylist; the caller reads the id from the
	 * returned object.
	 */
	private static Booking booking(int customerId, Date start) {
		Booking b = new Booking();
		b.setCustomerId(customerId);
		b.setStartDateTime(start);
		b.setEndDateTime(new Date(start.getTime() + 3600000));
		BookingMgr.insertBooking(b);
		return b;
	}
}
