/*
 * Robolectric tests of CustomerSearchActivity's customer list. They cover letter headers, each
 * search target in the spinner, birthday search through a date picker, pet and breed search in the
 * grooming package, sorting by column header, bulk delete and deactivate, and pick mode. Customers
 * are stored through register and the screen is built with openSearch. The list is never read just
 * once: each check polls with FreshInstall.waitFor until names gives exactly the expected string,
 * letter headers and order included.
 */
package au.com.alrirex.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;


import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.db.mgr.BookingMgr;
import app.db.mgr.CustomerMgr;
import app.db.mgr.PetDao;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.Pet;
import net.alrirex.tapbiz.R;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomerSearchActivityTest {

	/**
	 * Returns whatever CustomerMgr.register returns; callers use it for the stored customer's id.
	 */
	static Customer register(String name, String alias, String phone, String phone2, String memo, Date birthday) {
		Customer c = new Customer();
		c.setName(name);
		c.setAliasName(alias);
		c.setPhoneNumber(phone);
		c.setPhoneNumber2(phone2);
		c.setMemo(memo);
		c.setBirthday(birthday);
		return CustomerMgr.register(c);
	}

	/** Anna (id 1), Bob (id 2) and Ben (id 3). */
	private static void threeCustomers() {
		// The deprecated Date constructor counts years from 1900 and months from zero.
		register("Anna Smith", "annie", "(03) 555-1234", null, "likes tea", new Date(90, 2, 7));
		register("Bob Jones", null, "0400 999 888", "02 5551 000", "coffee", new Date(85, 6, 1));
		// The lowercase name shows that headers and order ignore case: "ben Brown" sits under B,
		// ahead of "Bob Jones".
		register("ben Brown", null, null, null, null, null);
	}

	/** The customer list as the Customer tile opens it, or with the given extras. */
	private static CustomerSearchActivity openSearch(Intent extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerSearchActivity.class).putExtras(extras);
		// openSearch waits for at least one row, so at least one customer must already exist.
		CustomerSearchActivity search = Robolectric.buildActivity(CustomerSearchActivity.class, intent).setup().get();
		ListView list = search.findViewById(R.id.customer_search_list);
		FreshInstall.waitFor(() -> list.getAdapter().getCount() > 0);
		return search;
	}

	private static String names(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Letter header rows are Customer items too, and their name is the letter itself,
			// which is why names yields strings like "A|Anna Smith|".
			b.append(((Customer) list.getAdapter().getItem(i)).getName()).append('|');
		}
		return b.toString();
	}

	/** Types into the search box under the chosen target and waits for the list to show the expected names. */
	private static void search(CustomerSearchActivity search, int target, String text, String expected) {
		((Spinner) search.findViewById(R.id.search_target)).setSelection(target);
		// The target is selected and idled before the text is set, so the search runs under the
		// new target.
		FreshInstall.idle();
		((EditText) search.findViewById(R.id.search_text)).setText(text);
		ListView list = search.findViewById(R.id.customer_search_list);
		FreshInstall.waitFor(() -> expected.equals(names(list)));
	}

	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// A real down and up touch at (1,1), because in birthday mode touching the field opens a
		// date picker.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		FreshInstall.idle();
	}


	@Test
	public void listsSearchesAndOpensNewCustomer() {
		MenuActivity home = FreshInstall.home();
		CustomerSearchActivity search = FreshInstall.open(home, home.findViewById(R.id.menu_customer), CustomerSearchActivity.class);
		ListView list = search.findViewById(R.id.customer_search_list);
		FreshInstall.waitFor(() -> list.getAdapter().getCount() > 0);
		// A fresh install lists its three demo customers under a single "D" header.
		assertEquals("D|Demo Customer 1|Demo Customer 2|Demo Customer 3|", names(list));

		((EditText) search.findViewById(R.id.search_text)).setText("mer 2");
		// "mer 2" matches part of the name, leaving one customer and its header.
		FreshInstall.waitFor(() -> names(list).equals("D|Demo Customer 2|"));

		CustomerInfoActivity info = FreshInstall.open(search, search.findViewById(R.id.button_new_customer), CustomerInfoActivity.class);
		// The new-customer button opens the info screen with no customer.
		assertNull(info.customerEntity);
	}

	@Test
	public void searchesByEachField() {
		threeCustomers();
		CustomerSearchActivity search = openSearch(new Intent());
		assertEquals("A|Anna Smith|B|ben Brown|Bob Jones|", names((ListView) search.findViewById(R.id.customer_search_list)));

		// As used here, target 0 is name, 1 alias, 2 phone, 4 memo and 5 id, and matching ignores
		// case ("JON" finds Bob Jones, "TEA" finds "likes tea").
		search(search, 0, "JON", "B|Bob Jones|");
		search(search, 1, "anni", "A|Anna Smith|");
		// "5551" finds Bob's second phone and also Anna's "(03) 555-1234", whose digits only run
		// together once punctuation is ignored.
		search(search, 2, "5551", "A|Anna Smith|B|Bob Jones|");
		search(search, 4, "TEA", "A|Anna Smith|");
		search(search, 5, "3", "B|ben Brown|");

		// In birthday mode empty text lists everyone, and the date comes from the picker rather
		// than from typing.
		search(search, 3, "", "A|Anna Smith|B|ben Brown|Bob Jones|");
		tap(search.findViewById(R.id.search_text));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picked day and month equal Bob's birthday while the year differs, and Bob alone is
		// listed.
		picker.updateDate(2001, 6, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ListView list = search.findViewById(R.id.customer_search_list);
		FreshInstall.waitFor(() -> names(list).equals("B|Bob Jones|"));
	}

	@Test
	public void searchesByPetOrBreedInTheGroomingFlavour() {
		BaseApplication.packageName = "net.tapgroom";
		threeCustomers();
		Pet rex = new Pet();
		rex.setName("Rex");
		rex.setBreed("Poodle");
		rex.setCustomerId(2);
		PetDao.insertPet(rex);
		CustomerSearchActivity search = openSearch(new Intent());
		// With the grooming package, target 5 searches breed ("pood" finds Bob's Poodle) and id
		// moves to target 6 ("1" finds Anna).
		search(search, 5, "pood", "B|Bob Jones|");
		search(search, 6, "1", "A|Anna Smith|");
	}

	@Test
	public void sortsByTheTappedHeaderAndReversesOnTheNextTap() {
		threeCustomers();
		CustomerSearchActivity search = openSearch(new Intent());
		ListView list = search.findViewById(R.id.customer_search_list);
		search.findViewById(R.id.header_phone).performClick();
		// Sorting by phone drops the letter headers: ben, who has no phone, comes first, then
		// Anna's "(03)…", then Bob's "0400…".
		FreshInstall.waitFor(() -> names(list).equals("ben Brown|Anna Smith|Bob Jones|"));
		search.findViewById(R.id.header_phone).performClick();
		FreshInstall.waitFor(() -> names(list).equals("Bob Jones|Anna Smith|ben Brown|"));
		search.findViewById(R.id.header_name).performClick();
		// Tapping the name header now gives descending order with the headers back: B before A,
		// and Bob before ben.
		FreshInstall.waitFor(() -> names(list).equals("B|Bob Jones|ben Brown|A|Anna Smith|"));
	}

	@Test
	public void bulkDeletesAndDeactivatesAndShowsInactiveOnRequest() {
		threeCustomers();
		Booking visit = new Booking();
		visit.setCustomerId(2);
		visit.setStartDateTime(new Date());
		visit.setEndDateTime(new Date());
		// Gives Bob a booking so the bulk delete can be checked to remove it too.
		BookingMgr.insertBooking(visit);
		CustomerSearchActivity search = openSearch(new Intent());
		ListView list = search.findViewById(R.id.customer_search_list);

		search.findViewById(R.id.bulk_delete).performClick();
		search.findViewById(R.id.delete).performClick();
		FreshInstall.idle();
		// Delete with nothing ticked only shows the "select a customer" dialog.
		assertEquals(search.getString(R.string.msg_common_select, search.getString(R.string.customer)),
				FreshInstall.dialogMessage());

		// Position 4 is Bob: rows are 0 "A", 1 Anna, 2 "B", 3 ben, 4 Bob.
		View bob = list.getAdapter().getView(4, null, list);
		((CheckBox) bob.findViewById(R.id.cb_delete)).setChecked(true);
		search.findViewById(R.id.delete).performClick();
		FreshInstall.idle();
		// The confirmation text includes the number of ticked customers.
		assertEquals("Delete the 1 selected customers?", FreshInstall.dialogMessage());
		FreshInstall.press(DialogInterface.BUTTON_POSITIVE);
		assertNull(CustomerMgr.findById(2));
		assertTrue(BookingMgr.findByCustomer(2, false).isEmpty());
		FreshInstall.waitFor(() -> names(list).equals("A|Anna Smith|B|ben Brown|"));

		search.findViewById(R.id.bulk_delete).performClick();
		// Select-all ticks both remaining customers before deactivating them.
		search.findViewById(R.id.select_unselect).performClick();
		search.findViewById(R.id.inactivate).performClick();
		FreshInstall.idle();
		FreshInstall.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(CustomerMgr.findById(1).getDeleteTstamp() != null);
		// Deactivated customers drop out of the default list, which becomes empty.
		FreshInstall.waitFor(() -> list.getAdapter().getCount() == 0);
		((CheckBox) search.findViewById(R.id.checkbox_show_deactivated)).setChecked(true);
		// Ticking the show-deactivated box brings both back.
		FreshInstall.waitFor(() -> names(list).equals("A|Anna Smith|B|ben Brown|"));
	}

	@Test
	public void pickModeReturnsTheChosenCustomerToTheBooking() {
		threeCustomers();
		CustomerSearchActivity search = openSearch(new Intent().putExtra("fromBookingFlg", true));
		// Pick mode hides the new-customer button and shows a cancel button.
		assertEquals(View.GONE, search.findViewById(R.id.button_new_customer).getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.cancel_button).getVisibility());
		ListView list = search.findViewById(R.id.customer_search_list);
		// Row 4 is Bob, as in the bulk delete test.
		list.performItemClick(null, 4, list.getAdapter().getItemId(4));

		assertTrue(search.isFinishing());
		// The pick finishes the screen with result code 0 and returns the chosen customer as
		// "customerEntity".
		assertEquals(0, shadowOf(search).getResultCode());
		assertEquals("Bob Jones", ((Customer) shadowOf(search).getResultIntent().getSerializableExtra("customerEntity")).getName());
	}
}
