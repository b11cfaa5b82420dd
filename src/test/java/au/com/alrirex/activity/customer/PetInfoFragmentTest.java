/*
 * Tests the pet tab of the customer screen in the grooming flavour: saving, the age display and
 * deleting. Each test sets BaseApplication.packageName before building an activity. It then either
 * uses the fresh-install demo customer (petTab, which PetVaccinationActivityTest also uses) or
 * opens the screen for its own customer and pets (petTabOf). Results are checked in the tab's
 * views and through PetDao and ServicedPetMgr.
 */
package au.com.alrirex.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.db.mgr.BookingMgr;
import app.db.mgr.PetDao;
import app.db.mgr.ServicedPetMgr;
import app.util.FormatUtil;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.BookingPet;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.Pet;
import net.alrirex.tapbiz.R;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PetInfoFragmentTest {

	/** The Pet tab of the first demo customer in the grooming flavour. */
	static PetInfoFragment petTab() {
		// Set before home() builds anything, so the whole launch runs under this package name.
		// home() waits for the demo pet only when the grooming check holds.
		BaseApplication.packageName = "net.tapgroom";
		CustomerInfoActivity info = FreshInstall.customer(FreshInstall.home(), 1);
		((ViewPager) info.findViewById(R.id.view_pager_main)).setCurrentItem(1);
		FreshInstall.idle();
		return FreshInstall.fragment(info.getSupportFragmentManager(), PetInfoFragment.class);
	}

	@Test
	public void registersAPetAndShowsItsAge() {
		View tab = petTab().getView();
		Spinner pets = tab.findViewById(R.id.pet_spinner);
		assertEquals("Max", ((EditText) tab.findViewById(R.id.name)).getText().toString());

		tab.findViewById(R.id.button_register).performClick();
		((EditText) tab.findViewById(R.id.name)).setText("Rex");
		// The birthday goes back 3 years, 2 months and 5 days, so the age label is expected to
		// start with 3 years and contain 2 months.
		Calendar born = Calendar.getInstance();
		born.add(Calendar.YEAR, -3);
		born.add(Calendar.MONTH, -2);
		born.add(Calendar.DAY_OF_MONTH, -5);
		((EditText) tab.findViewById(R.id.birthday)).setText(FormatUtil.formatDateOnly(born.getTime()));
		tab.findViewById(R.id.button_save).performClick();
		FreshInstall.idle();

		List<Pet> saved = PetDao.listAllPetsByCustomer(1);
		// The demo customer already has two pets, so the new pet is listed third, at index 2, and
		// the spinner moves to it.
		assertEquals("Rex", saved.get(2).getName());
		assertTrue(FormatUtil.isSameDay(born.getTime(), saved.get(2).getBirthday()));
		assertEquals(2, pets.getSelectedItemPosition());
		assertEquals("Rex", ((EditText) tab.findViewById(R.id.name)).getText().toString());
		String age = ((TextView) tab.findViewById(R.id.age)).getText().toString();
		assertTrue(age, age.startsWith("3" + tab.getContext().getString(R.string.age_year)) && age.contains("2" + tab.getContext().getString(R.string.age_month)));
	}

	/**
	 * Returns the last pet listed for the owner, taken to be the one just inserted, so the caller
	 * gets its stored id.
	 */
	private static Pet pet(Customer owner, String name, Date birthday) {
		Pet p = new Pet();
		p.setName(name);
		p.setCustomerId(owner.getId());
		p.setBirthday(birthday);
		PetDao.insertPet(p);
		List<Pet> pets = PetDao.listAllPetsByCustomer(owner.getId());
		return pets.get(pets.size() - 1);
	}

	private static View petTabOf(Customer owner) {
		BaseApplication.packageName = "net.tapgroom";
		CustomerInfoActivity info = CustomerInfoActivityTest.openInfo(owner);
		((ViewPager) info.findViewById(R.id.view_pager_main)).setCurrentItem(1);
		FreshInstall.idle();
		return FreshInstall.fragment(info.getSupportFragmentManager(), PetInfoFragment.class).getView();
	}


	@Test
	public void editsAPetAndShowsItsAgeAtDeath() {
		Customer anna = CustomerSearchActivityTest.register("Anna Smith", null, null, null, null, null);
		// The Date constructor counts years from 1900 and months from 0. This birth date and the
		// deceased date set below therefore lie ten years and six months apart.
		Pet rex = pet(anna, "Rex", new Date(110, 0, 1));
		View tab = petTabOf(anna);
		((EditText) tab.findViewById(R.id.breed)).setText("Poodle");
		((EditText) tab.findViewById(R.id.deceasedDate)).setText(FormatUtil.formatDateOnly(new Date(120, 6, 1)));
		tab.findViewById(R.id.button_save).performClick();
		FreshInstall.idle();

		Pet saved = PetDao.findPetById(rex.getId());
		assertEquals("Poodle", saved.getBreed());
		assertTrue(FormatUtil.isSameDay(new Date(120, 6, 1), saved.getDeceasedDate()));
		// Once a deceased date is stored, the live age is blank and the age at death shows ten
		// years and six months.
		assertEquals("", ((TextView) tab.findViewById(R.id.age)).getText().toString());
		String atDeath = ((TextView) tab.findViewById(R.id.deceasedAge)).getText().toString();
		assertTrue(atDeath, atDeath.startsWith("10" + tab.getContext().getString(R.string.age_year)) && atDeath.contains("6" + tab.getContext().getString(R.string.age_month)));
	}

	@Test
	public void deletingAServicedPetWarnsAndRemovesItsRecords() {
		Customer anna = CustomerSearchActivityTest.register("Anna Smith", null, null, null, null, null);
		// Only this first pet gets a booking record, so only deleting it should bring the
		// serviced-record warning.
		Pet rex = pet(anna, "Rex", null);
		pet(anna, "Tom", null);
		Booking visit = new Booking();
		visit.setCustomerId(anna.getId());
		visit.setStartDateTime(new Date());
		visit.setEndDateTime(new Date());
		BookingMgr.insertBooking(visit);
		BookingPet serviced = new BookingPet();
		serviced.setBooking(visit);
		serviced.setPet(rex);
		ServicedPetMgr.insert(serviced);
		View tab = petTabOf(anna);
		Spinner pets = tab.findViewById(R.id.pet_spinner);

		// Position 1 holds the pet with no serviced record. One confirmation removes it, leaving
		// one pet.
		pets.setSelection(1);
		FreshInstall.idle();
		tab.findViewById(R.id.button_delete).performClick();
		FreshInstall.idle();
		FreshInstall.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, PetDao.listAllPetsByCustomer(anna.getId()).size());

		// The remaining pet has a booking record. After the first confirmation a second dialog
		// gives the warning, and confirming it removes the pet and its serviced records and hides
		// the edit form.
		tab.findViewById(R.id.button_delete).performClick();
		FreshInstall.idle();
		FreshInstall.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(tab.getContext().getString(R.string.msg_confirm_delete_pet_with_serviced_record), FreshInstall.dialogMessage());
		FreshInstall.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(PetDao.listAllPetsByCustomer(anna.getId()).isEmpty());
		assertTrue(ServicedPetMgr.findByBooking(visit.getId()).isEmpty());
		assertEquals(View.GONE, tab.findViewById(R.id.edit_layout).getVisibility());
	}

	@Test
	public void aPetNeedsASavedCustomer() {
		BaseApplication.packageName = "net.tapgroom";
		// The intent carries no customer, so the screen has no saved customer. Registering a pet
		// is refused with a prompt to save the customer details first.
		CustomerInfoActivity info = Robolectric.buildActivity(CustomerInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CustomerInfoActivity.class)).setup().get();
		((ViewPager) info.findViewById(R.id.view_pager_main)).setCurrentItem(1);
		FreshInstall.idle();
		View tab = FreshInstall.fragment(info.getSupportFragmentManager(), PetInfoFragment.class).getView();
		tab.findViewById(R.id.button_register).performClick();
		FreshInstall.idle();
		assertEquals(info.getString(R.string.msg_mandate_register_common, info.getString(R.string.customer_detail)), FreshInstall.dialogMessage());
		assertEquals(View.GONE, tab.findViewById(R.id.edit_layout).getVisibility());
	}
}
