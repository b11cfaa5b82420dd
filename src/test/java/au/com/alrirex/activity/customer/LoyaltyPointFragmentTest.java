/*
 * Tests the loyalty tab of the customer screen and the static LoyaltyPointFragment.adjustPoints
 * behind it. The checks cover balances, stored rewards and redemption. The first test goes through
 * the fresh-install demo data and the tab's dialogs. The others register their own customer and
 * goods, call adjustPoints directly and read the results back through the database managers.
 */
package au.com.alrirex.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.db.mgr.CustomerMgr;
import app.db.mgr.GoodsMasterMgr;
import app.db.mgr.LoyaltyRedeemMgr;
import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.EntityCache;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.LoyaltyReward;
import net.alrirex.tapbiz.R;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoyaltyPointFragmentTest {

	/** Loyalty program on: a 10 % discount for every 100 points. */
	static void discountProgram() {
		// These preferences stay set for the rest of the test. A test that wants goods rewards
		// must change the reward type after calling this method, because this line resets it.
		AppPreferences.setUseLoyaltyProgram(true);
		AppPreferences.setLoyaltyRewardType(AppConstants.FILTER_OFF);
		AppPreferences.setLoyaltyDiscountReqPoint(100);
		AppPreferences.setLoyaltyDiscountType(AppConstants.GRID_OFF);
		AppPreferences.setLoyaltyDiscountAmount(10f);
	}


	@Test
	public void adjustsPointsAndRedeemsTheReward() {
		discountProgram();
		// Row 0 of the search list is a section header, so row 1 is the first demo customer. The
		// asserts below show that this customer starts with no points.
		CustomerInfoActivity info = FreshInstall.customer(FreshInstall.home(), 1);
		((ViewPager) info.findViewById(R.id.view_pager_main)).setCurrentItem(2);
		FreshInstall.idle();
		View tab = FreshInstall.fragment(info.getSupportFragmentManager(), LoyaltyPointFragment.class).getView();

		tab.findViewById(R.id.adjust_point).performClick();
		FreshInstall.idle();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.point)).setText("120");
		FreshInstall.press(DialogInterface.BUTTON_POSITIVE);

		// 120 points under the 100-point rule earn one reward and leave 20 current, while the
		// lifetime total keeps the full 120.
		assertEquals("20", ((TextView) tab.findViewById(R.id.current_point)).getText().toString());
		assertEquals("120", ((TextView) tab.findViewById(R.id.lifetime_point)).getText().toString());
		Customer stored = CustomerMgr.findById(1);
		assertEquals(20, (int) stored.getCurrentPoint());
		ListView history = tab.findViewById(R.id.reward_history);
		assertEquals(1, history.getAdapter().getCount());

		View row = history.getAdapter().getView(0, null, history);
		row.findViewById(R.id.mark_as_redeemed).performClick();
		FreshInstall.idle();
		// Declining the redemption prompt brings up the reward message dialog fragment instead of
		// redeeming.
		FreshInstall.press(DialogInterface.BUTTON_NEGATIVE);
		assertNotNull(info.getSupportFragmentManager().findFragmentByTag("rewardMessageSendFragment"));

		row.findViewById(R.id.mark_as_redeemed).performClick();
		FreshInstall.idle();
		FreshInstall.press(DialogInterface.BUTTON_POSITIVE);
		assertNotNull(LoyaltyRedeemMgr.findAllByCustomer(1).get(0).getRedeemDate());
	}

	/**
	 * Registers a customer, writes the given balances and reads the row back, so callers get what
	 * the database holds.
	 */
	private static Customer customerWith(int current, int lifetime) {
		Customer c = CustomerSearchActivityTest.register("Anna Smith", null, null, null, null, null);
		c.setCurrentPoint(current);
		c.setLifetimePoint(lifetime);
		CustomerMgr.update(c);
		return CustomerMgr.findById(c.getId());
	}

	/**
	 * Stores goods with 10 in stock and the default tax rate. It then looks them up by name to
	 * return the stored entity with its id. With duplicate names the first one listed wins, and it
	 * returns null if no name matches.
	 */
	private static Goods goods(String name, int points) {
		Goods g = new Goods();
		g.setName(name);
		g.setPrice(10d);
		g.setStock(10);
		g.setLoyaltyPoint(points);
		g.setTaxRateId(EntityCache.getGoodsDefaultTaxRate().getId());
		GoodsMasterMgr.insert(g);
		for (Goods stored : GoodsMasterMgr.findAllIncludingDeleted()) {
			if (stored.getName().equals(name)) return stored;
		}
		return null;
	}

	@Test
	public void discountRewardsComeForEachFullBlockOfPoints() {
		discountProgram();
		Customer anna = customerWith(50, 50);
		// 50 + 170 = 220 points hold two full blocks of 100. That gives two rewards and leaves 20
		// current, while lifetime rises from 50 to 220.
		assertEquals(2, LoyaltyPointFragment.adjustPoints(anna, 170).size());

		Customer stored = CustomerMgr.findById(anna.getId());
		assertEquals(20, stored.getCurrentPoint());
		assertEquals(220, stored.getLifetimePoint());
		List<LoyaltyReward> rewards = LoyaltyRedeemMgr.findAllByCustomer(anna.getId());
		assertEquals(2, rewards.size());
		assertEquals(Double.valueOf(10), rewards.get(0).getDiscountRate());
		assertEquals(Integer.valueOf(100), rewards.get(0).getPoint());
	}

	@Test
	public void goodsRewardsComeForEachTierCrossed() {
		discountProgram();
		AppPreferences.setLoyaltyRewardType(AppConstants.FILTER_ON);
		Goods wax = goods("Wax", 10);
		Goods spa = goods("Spa", 30);
		Customer anna = customerWith(5, 5);
		// The customer starts at 5 points and gets 60 more. Four rewards are expected, the first
		// for Wax (10 points) and the second for Spa (30 points). The current balance ends back at
		// 5 and lifetime reaches 65.
		List<LoyaltyReward> rewards = LoyaltyPointFragment.adjustPoints(anna, 60);
		assertEquals(4, rewards.size());
		assertEquals(wax.getId(), rewards.get(0).getGoodsId());
		assertEquals(spa.getId(), rewards.get(1).getGoodsId());
		assertEquals(5, CustomerMgr.findById(anna.getId()).getCurrentPoint());
		assertEquals(65, CustomerMgr.findById(anna.getId()).getLifetimePoint());
	}

	@Test
	public void removingPointsStopsAtZeroAndNothingIsDoneForZero() {
		discountProgram();
		Customer anna = customerWith(20, 120);
		assertNull(LoyaltyPointFragment.adjustPoints(anna, 0));
		// 20 - 50 would go negative, so the current balance stops at 0. Lifetime drops the full
		// 50, from 120 to 70, and no reward is made.
		LoyaltyPointFragment.adjustPoints(anna, -50);

		Customer stored = CustomerMgr.findById(anna.getId());
		assertEquals(0, stored.getCurrentPoint());
		assertEquals(70, stored.getLifetimePoint());
		assertEquals(0, LoyaltyRedeemMgr.findAllByCustomer(anna.getId()).size());
	}

	@Test
	public void redeemingAGoodsRewardTakesItFromStockAndRevertingPutsItBack() {
		discountProgram();
		AppPreferences.setLoyaltyRewardType(AppConstants.FILTER_ON);
		Goods wax = goods("Wax", 10);
		Customer anna = customerWith(0, 0);
		LoyaltyPointFragment.adjustPoints(anna, 10);
		CustomerInfoActivity info = CustomerInfoActivityTest.openInfo(anna);
		LoyaltyPointFragment.RewardHistoryAdapter history = new LoyaltyPointFragment.RewardHistoryAdapter(info, anna);
		View row = history.getView(0, null, new ListView(info));
		assertEquals("Wax", ((TextView) row.findViewById(R.id.item_name)).getText().toString());

		row.findViewById(R.id.mark_as_redeemed).performClick();
		FreshInstall.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Integer.valueOf(9), GoodsMasterMgr.findById(wax.getId()).getStock());
		assertNotNull(LoyaltyRedeemMgr.findAllByCustomer(anna.getId()).get(0).getRedeemDate());

		// A second click on the redeemed row reverts it: one Wax goes back to stock (9 to 10) and
		// the redeem date is cleared.
		row.findViewById(R.id.mark_as_redeemed).performClick();
		FreshInstall.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Integer.valueOf(10), GoodsMasterMgr.findById(wax.getId()).getStock());
		assertNull(LoyaltyRedeemMgr.findAllByCustomer(anna.getId()).get(0).getRedeemDate());
	}
}
