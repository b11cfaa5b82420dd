/*
 * Tests the referral map, which lays the referral tree out as cells inside referralTree, marks a
 * selected node and opens customer details. cell finds a cell by name and tap touches it. referred
 * and openMap build referral chains and open the map on one customer. Checks cover layout margins,
 * background fill colours, the name search drop-down and the intents started.
 */
package au.com.alrirex.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import android.widget.FrameLayout;
import android.widget.ListPopupWindow;


import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import app.db.mgr.CustomerMgr;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.db.entity.Customer;
import net.alrirex.tapbiz.R;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReferralMapActivityTest {

	static ReferralCellView cell(ReferralMapActivity map, String name) {
		// Every child of referralTree is cast to ReferralCellView. The first cell with the name is
		// returned, or null if none has it.
		for (int i = 0; i < map.referralTree.getChildCount(); i++) {
			ReferralCellView c = (ReferralCellView) map.referralTree.getChildAt(i);
			if (c.getCustomer().getName().equals(name)) return c;
		}
		return null;
	}

	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, make a tap. The 500 ms idle lets posted
		// click handling run.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		FreshInstall.idle(Duration.ofMillis(500));
	}

	@Test
	public void drawsTheTreeFindsAndOpensACustomer() {
		CustomerInfoActivity info = FreshInstall.customer(FreshInstall.home(), 1);
		View basic = FreshInstall.fragment(info.getSupportFragmentManager(), CustomerBasicInfoFragment.class).getView();
		ReferralMapActivity map = FreshInstall.open(info, basic.findViewById(R.id.referral_map), ReferralMapActivity.class);

		assertEquals(3, map.referralTree.getChildCount());
		assertEquals("Demo Customer 1", map.selectedNode.getCustomer().getName());

		map.nameSearch.requestFocus();
		// The first text change leads to an adapter being set, waited for below. The second entry
		// runs again with that adapter in place, so the drop-down holds the match.
		map.nameSearch.setText("Demo Customer 3");
		FreshInstall.waitFor(() -> map.nameSearch.getAdapter() != null);
		map.nameSearch.setText("Demo Customer 3");
		FreshInstall.idle();
		// The drop-down is read from the private mPopup field so its first item can be clicked.
		ListPopupWindow dropDown = ReflectionHelpers.getField(map.nameSearch, "mPopup");
		shadowOf(map).setCurrentFocus(map.nameSearch); // Robolectric's activity reports no focus of its own
		dropDown.performItemClick(0);
		FreshInstall.idle();
		assertEquals("Demo Customer 3", map.selectedNode.getCustomer().getName());

		tap(cell(map, "Demo Customer 2"));
		Intent open = shadowOf(map).getNextStartedActivity();
		assertEquals(CustomerInfoActivity.class.getName(), open.getComponent().getClassName());
		// A tapped cell opens that customer's info screen with the customer in the customerEntity
		// extra.
		assertEquals("Demo Customer 2", ((Customer) open.getSerializableExtra("customerEntity")).getName());
	}

	private static Customer referred(String name, Customer by) {
		Customer c = CustomerSearchActivityTest.register(name, null, null, null, null, null);
		if (by != null) {
			c.setReferralCustomerId(by.getId());
			CustomerMgr.update(c);
		}
		return c;
	}

	private static ReferralMapActivity openMap(Customer base) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReferralMapActivity.class).putExtra("customerEntity", base);
		ReferralMapActivity map = Robolectric.buildActivity(ReferralMapActivity.class, intent).setup().get();
		FreshInstall.idle();
		return map;
	}

	/**
	 * Reads the fill as the default colour of the cell's GradientDrawable background.
	 */
	private static int fill(ReferralCellView cell) {
		return ((GradientDrawable) cell.getBackground()).getColor().getDefaultColor();
	}

	@Test
	public void laysChainsOutRowByRowAndColoursCellsOneByOne() {
		Customer a = referred("Ann", null);
		Customer b = referred("Bea", a);
		referred("Cid", b);
		referred("Dan", a);
		Customer e = referred("Eve", null);
		for (int i = 0; i < 5; i++) referred("Kid " + i, e);
		// The tree here: Ann referred Bea and Dan, Bea referred Cid, and Eve referred five others.
		// Opened on Bea, the expected layout has Ann, Bea and Cid on one row from left to right.
		// Dan sits in Bea's column on a lower row, and Eve's tree starts lower still at Ann's left
		// edge.
		ReferralMapActivity map = openMap(b);

		FrameLayout.LayoutParams ann = (FrameLayout.LayoutParams) cell(map, "Ann").getLayoutParams();
		FrameLayout.LayoutParams bea = (FrameLayout.LayoutParams) cell(map, "Bea").getLayoutParams();
		FrameLayout.LayoutParams cid = (FrameLayout.LayoutParams) cell(map, "Cid").getLayoutParams();
		FrameLayout.LayoutParams dan = (FrameLayout.LayoutParams) cell(map, "Dan").getLayoutParams();
		FrameLayout.LayoutParams eve = (FrameLayout.LayoutParams) cell(map, "Eve").getLayoutParams();
		assertEquals(ann.topMargin, bea.topMargin);
		assertEquals(ann.topMargin, cid.topMargin);
		assertTrue(ann.leftMargin < bea.leftMargin && bea.leftMargin < cid.leftMargin);
		assertEquals(bea.leftMargin, dan.leftMargin);
		assertTrue(dan.topMargin > ann.topMargin && eve.topMargin > dan.topMargin);
		assertEquals(ann.leftMargin, eve.leftMargin);

		assertEquals("Bea", map.selectedNode.getCustomer().getName());
		assertEquals(Color.WHITE, fill(cell(map, "Ann")));
		assertTrue(fill(cell(map, "Eve")) != Color.WHITE && fill(cell(map, "Eve")) != fill(cell(map, "Bea")));
		// This draw has no assertion; it only has to finish without throwing.
		Bitmap drawn = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
		map.referralTree.draw(new Canvas(drawn));
	}

	@Test
	public void aCustomerOutsideAnyReferralIsOfferedTheirDetails() {
		referred("Bea", referred("Ann", null));
		Customer zoe = referred("Zoe", null);
		// This customer has no referrer and referred no one, so the map shows a not-found dialog.
		// Its negative button opens the customer's details.
		ReferralMapActivity map = openMap(zoe);
		assertEquals(map.getString(R.string.msg_not_found_common, "Zoe"), FreshInstall.dialogMessage());
		FreshInstall.press(DialogInterface.BUTTON_NEGATIVE);
		Intent open = shadowOf(map).getNextStartedActivity();
		assertEquals(CustomerInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(zoe.getId(), ((Customer) open.getSerializableExtra("customerEntity")).getId());
	}
}
