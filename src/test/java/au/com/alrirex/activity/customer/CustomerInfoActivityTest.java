/*
 * Robolectric tests of CustomerInfoActivity's basic-info form and its actions. These cover
 * registering, editing and hiding a customer, the validation dialogs, a delete that also removes
 * bookings, payments and pets, rebooking into ScheduleActivity, the call, mail and map intents,
 * and choosing a referral. Tests either reach the screen from the home menu through FreshInstall
 * or build it directly with openInfo. They then act on the CustomerBasicInfoFragment view that
 * form returns. The checks read database state back through the manager classes, along with the
 * intents, toasts, dialogs and result codes that Robolectric shadows record.
 */
package au.com.alrirex.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;


import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.db.mgr.BookingMgr;
import app.db.mgr.CustomerMgr;
import app.db.mgr.PaymentRepository;
import app.db.mgr.PetDao;
import app.db.mgr.ServicedPetMgr;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.activity.schedule.BookingCell;
import au.com.alrirex.activity.schedule.ScheduleActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.BookingPet;
import au.com.alrirex.db.entity.Checkout;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.Pet;
import net.alrirex.tapbiz.R;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomerInfoActivityTest {

	/** The customer screen as a row of the customer list opens it. */
	static CustomerInfoActivity openInfo(Customer customer) {
		// The customer travels as the serializable "customerEntity" extra, the same key the search
		// screen returns in pick mode.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerInfoActivity.class)
				.putExtra("customerEntity", customer).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// setup() takes the activity through create, start and resume; the idle call that follows
		// gives pending work a chance to run before the caller reads any views.
		CustomerInfoActivity info = Robolectric.buildActivity(CustomerInfoActivity.class, intent).setup().get();
		FreshInstall.idle();
		return info;
	}

	static View form(CustomerInfoActivity info) {
		// Every form test looks up its fields and buttons under this fragment's root view.
		return FreshInstall.fragment(info.getSupportFragmentManager(), CustomerBasicInfoFragment.class).getView();
	}


	/**
	 * Stores a one-hour booking for stylist 1 starting at the given time.
	 */
	private static Booking booking(int customerId, Date start) {
		Booking b = new Booking();
		b.setCustomerId(customerId);
		b.setStylistId2(1);
		b.setStartDateTime(start);
		b.setEndDateTime(new Date(start.getTime() + 3600000));
		BookingMgr.insertBooking(b);
		return b;
	}

	/**
	 * Adds views depth-first, parent before children, including the root itself.
	 */
	private static void collect(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
		}
	}

	@Test
	public void registersANewCustomer() {
		MenuActivity home = FreshInstall.home();
		CustomerSearchActivity search = FreshInstall.open(home, home.findViewById(R.id.menu_customer), CustomerSearchActivity.class);
		// Follows the real path from the menu tile through the customer list to its new-customer
		// button.
		CustomerInfoActivity info = FreshInstall.open(search, search.findViewById(R.id.button_new_customer), CustomerInfoActivity.class);
		View form = form(info);
		((EditText) form.findViewById(R.id.name)).setText("Zoe Tester");
		((EditText) form.findViewById(R.id.phone)).setText("0400 111 222");
		form.findViewById(R.id.button_save).performClick();

		assertEquals(info.getString(R.string.msg_saved), ShadowToast.getTextOfLatestToast());
		// The fresh install lists three demo customers, so the first new customer is expected to
		// get id 4.
		Customer saved = CustomerMgr.findById(4);
		assertEquals("Zoe Tester", saved.getName());
		assertEquals("0400 111 222", saved.getPhoneNumber());
	}

	@Test
	public void rebooksFromTheLatestBooking() {
		MenuActivity home = FreshInstall.home();
		Booking latest = BookingMgr.findByCustomer(1, false).get(0);
		// Adds an older booking 30 days earlier so the rebook must use the latest one; the L keeps
		// 30 × 86400000 = 2,592,000,000 from overflowing int.
		booking(1, new Date(latest.getStartDateTime().getTime() - 30L * 86400000));

		CustomerInfoActivity info = FreshInstall.customer(home, 1);
		info.bookingButton.performClick();
		Intent rebook = shadowOf(info).peekNextStartedActivity();
		assertTrue(rebook.getBooleanExtra("rebookFlg", false));
		// The rebook intent names the latest booking's id under "intent.rebook.base".
		assertEquals((int) latest.getId(), rebook.getIntExtra("intent.rebook.base", 0));

		ScheduleActivity schedule = FreshInstall.open(info, ScheduleActivity.class);
		List<View> views = new ArrayList<>();
		// Collects the whole schedule view tree to find the cell created from the rebook.
		collect(schedule.getWindow().getDecorView(), views);
		BookingCell cell = null;
		for (View v : views) {
			// The last cell whose rebookBookingId equals the latest booking's id wins; if none
			// matches, cell stays null and the next line throws.
			if (v instanceof BookingCell && latest.getId().equals(((BookingCell) v).getOriginalBooking().getRebookBookingId())) cell = (BookingCell) v;
		}
		assertEquals(Integer.valueOf(1), cell.getOriginalBooking().getCustomerId());
	}

	@Test
	public void rebookOfACustomerWithoutBookingsPassesTheCustomer() {
		Customer anna = CustomerSearchActivityTest.register("Anna Smith", null, null, null, null, null);
		CustomerInfoActivity info = openInfo(anna);
		info.bookingButton.performClick();
		Intent rebook = shadowOf(info).getNextStartedActivity();
		// With no booking to copy, the base extra is -2 and the customer itself is passed instead.
		assertEquals(-2, rebook.getIntExtra("intent.rebook.base", 0));
		assertEquals("Anna Smith", ((Customer) rebook.getSerializableExtra("customerEntity")).getName());
	}

	@Test
	public void editsAndHidesACustomer() {
		Customer anna = CustomerSearchActivityTest.register("Anna Smith", null, null, null, null, null);
		CustomerInfoActivity info = openInfo(anna);
		View form = form(info);
		((EditText) form.findViewById(R.id.name)).setText("Anna Jones");
		// Ticking hidden and saving sets deleteTstamp but keeps the row, so count() still returns
		// 1.
		form.findViewById(R.id.hidden).performClick();
		form.findViewById(R.id.button_save).performClick();

		Customer saved = CustomerMgr.findById(anna.getId());
		assertEquals("Anna Jones", saved.getName());
		assertTrue(saved.getDeleteTstamp() != null);
		assertEquals(1, CustomerMgr.count());
	}

	@Test
	public void refusesToSaveWithoutANameOrWithABadEmail() {
		// Built with no extras, the form starts empty, as it does for a new customer.
		CustomerInfoActivity info = Robolectric.buildActivity(CustomerInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CustomerInfoActivity.class)).setup().get();
		FreshInstall.idle();
		View form = form(info);
		form.findViewById(R.id.button_save).performClick();
		// A blank name is rejected with the mandatory-field dialog before the email is checked.
		assertEquals(info.getString(R.string.msg_mandate_common, info.getString(R.string.name)), FreshInstall.dialogMessage());

		((EditText) form.findViewById(R.id.name)).setText("Zoe");
		((EditText) form.findViewById(R.id.email)).setText("zoe@");
		form.findViewById(R.id.button_save).performClick();
		// "zoe@" fails email validation, and count() of 0 shows that neither attempt stored a row.
		assertEquals(info.getString(R.string.msg_not_valid_common, info.getString(R.string.email)), FreshInstall.dialogMessage());
		assertEquals(0, CustomerMgr.count());
	}

	@Test
	public void deleteRemovesTheBookingsPaymentsAndPets() {
		// The pet records in this test are created with BaseApplication.packageName set to the
		// grooming package.
		BaseApplication.packageName = "net.tapgroom";
		Customer anna = CustomerSearchActivityTest.register("Anna Smith", null, null, null, null, null);
		Booking visit = booking(anna.getId(), new Date());
		Pet rex = new Pet();
		rex.setName("Rex");
		rex.setCustomerId(anna.getId());
		PetDao.insertPet(rex);
		BookingPet serviced = new BookingPet();
		serviced.setBooking(visit);
		// Links the booking to the pet as read back from PetDao rather than to the local object.
		serviced.setPet(PetDao.listAllPetsByCustomer(anna.getId()).get(0));
		ServicedPetMgr.insert(serviced);
		Checkout sale = new Checkout();
		sale.setCustomerId(anna.getId());
		sale.setPaymentDateTime(new Date());
		sale.setServiceSaleList(Collections.singletonList(visit));
		sale.setGoodsSaleList(Collections.emptyList());
		sale.setVoucherSaleList(Collections.emptyList());
		PaymentRepository.insert(sale);

		CustomerInfoActivity info = openInfo(anna);
		form(info).findViewById(R.id.button_delete).performClick();
		FreshInstall.idle();
		// The delete runs only after the confirm dialog's positive button is pressed.
		FreshInstall.press(DialogInterface.BUTTON_POSITIVE);

		assertNull(CustomerMgr.findById(anna.getId()));
		assertTrue(BookingMgr.findByCustomer(anna.getId(), false).isEmpty());
		// Searches payments from the epoch up to now, a span that covers the checkout made above.
		assertTrue(PaymentRepository.findPayments(new Date(0), new Date(), anna.getId(), false).isEmpty());
		assertTrue(PetDao.listAllPetsByCustomer(anna.getId()).isEmpty());
		assertTrue(ServicedPetMgr.findByBooking(visit.getId()).isEmpty());
		// After deleting, the activity finishes with DELETE_RESULT.
		assertEquals(CustomerBasicInfoFragment.DELETE_RESULT, shadowOf(info).getResultCode());
		assertTrue(info.isFinishing());
	}

	@Test
	public void callMailAndMapStartTheirApps() {
		Customer anna = CustomerSearchActivityTest.register("Anna Smith", null, "0400 111 222", null, null, null);
		anna.setEmail("anna@example.com");
		anna.setAddress("1 Main Street");
		// Email and address are not register parameters, so they are set and saved afterwards.
		CustomerMgr.update(anna);
		IntentFilter dialer = new IntentFilter(Intent.ACTION_DIAL);
		dialer.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(new ComponentName("dialer", "Dialer"));
		// Registers a dummy activity for ACTION_DIAL so the phone button finds a handler.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(new ComponentName("dialer", "Dialer"), dialer);
		CustomerInfoActivity info = openInfo(anna);
		View form = form(info);

		form.findViewById(R.id.button_phone).performClick();
		// The started intent wraps the real one in EXTRA_INTENT, so the assertions read the inner
		// intent.
		Intent dial = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel", dial.getData().getScheme());
		assertEquals("0400 111 222", dial.getData().getSchemeSpecificPart());

		form.findViewById(R.id.button_email).performClick();
		Intent mail = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("anna@example.com", mail.getData().getSchemeSpecificPart());

		// With no geo handler registered yet, the map button shows a dialog, and confirming it
		// opens the Play Store page for Maps.
		form.findViewById(R.id.button_map_view).performClick();
		FreshInstall.idle();
		FreshInstall.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("https://play.google.com/store/apps/details?id=com.google.android.apps.maps", shadowOf(info).getNextStartedActivity().getDataString());

		IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
		geo.addDataScheme("geo");
		geo.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(new ComponentName("maps", "Maps"));
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(new ComponentName("maps", "Maps"), geo);
		// Once a geo handler exists, the same button starts ACTION_VIEW directly, with the address
		// URL-encoded (spaces become %20).
		form.findViewById(R.id.button_map_view).performClick();
		Intent map = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:0,0?q=1%20Main%20Street", map.getDataString());
	}

	@Test
	public void referralPickedFromTheCustomerListIsSaved() {
		Customer anna = CustomerSearchActivityTest.register("Anna Smith", null, null, null, null, null);
		Customer bob = CustomerSearchActivityTest.register("Bob Jones", null, null, null, null, null);
		CustomerInfoActivity info = openInfo(anna);
		View form = form(info);
		form.findViewById(R.id.referral_select).performClick();
		Intent pick = shadowOf(info).getNextStartedActivity();
		// The referral picker reuses the customer list in pick mode.
		assertTrue(pick.getBooleanExtra("fromBookingFlg", false));
		// Result code 0 matches what the search screen sets when it returns a pick (see
		// pickModeReturnsTheChosenCustomerToTheBooking).
		shadowOf(info).receiveResult(pick, 0, new Intent().putExtra("customerEntity", bob));
		FreshInstall.idle();
		assertEquals("Bob Jones", ((EditText) form.findViewById(R.id.referral)).getText().toString());
		form.findViewById(R.id.button_save).performClick();

		// Saving stores the chosen customer's id, not the name shown in the field.
		assertEquals(bob.getId(), CustomerMgr.findById(anna.getId()).getReferralCustomerId());
	}
}
