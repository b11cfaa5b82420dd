/*
 * Tests the vaccination screen of a pet: adding, editing and deleting entries, and the required
 * vaccination name. The screen holds an edit fragment and a list fragment, both found through
 * FreshInstall.fragment. Each change is checked in PetVaccinationDao and in the list's adapter.
 * One test reaches the screen from the demo pet tab; the other builds it directly with a "pet"
 * intent extra.
 */
package au.com.alrirex.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;


import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.db.mgr.PetDao;
import app.db.mgr.PetVaccinationDao;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.Pet;
import au.com.alrirex.db.entity.Vaccination;
import net.alrirex.tapbiz.R;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PetVaccinationActivityTest {

	@Test
	public void addsAVaccinationToThePet() {
		PetInfoFragment pets = PetInfoFragmentTest.petTab();
		CustomerInfoActivity info = pets.customerActivity;
		View tab = pets.getView();
		// Opening from the pet tab's vaccination history button hands the screen the tab's current
		// pet, the demo pet Max.
		PetVaccinationActivity vaccinations = FreshInstall.open(info, tab.findViewById(R.id.vaccination_history), PetVaccinationActivity.class);
		assertEquals("Max", vaccinations.pet.getName());

		View edit = FreshInstall.fragment(vaccinations.getSupportFragmentManager(), PetVaccinationEditFragment.class).getView();
		((EditText) edit.findViewById(R.id.vaccination)).setText("Rabies");
		edit.findViewById(R.id.button_add).performClick();
		FreshInstall.idle();

		// The pet has no earlier vaccinations, so the new entry is the first one listed.
		Vaccination saved = PetVaccinationDao.listVaccinationsByPet(vaccinations.pet.getId()).get(0);
		assertEquals("Rabies", saved.getVaccination());
		ListView list = FreshInstall.fragment(vaccinations.getSupportFragmentManager(), PetVaccinationListFragment.class).getView().findViewById(R.id.vaccination_history);
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void editsAndDeletesAVaccinationAndNeedsItsName() {
		BaseApplication.packageName = "net.tapgroom";
		Customer anna = CustomerSearchActivityTest.register("Anna Smith", null, null, null, null, null);
		Pet rex = new Pet();
		rex.setName("Rex");
		rex.setCustomerId(anna.getId());
		PetDao.insertPet(rex);
		// Reloaded from the list so the pet carries its stored id into the vaccination and the
		// intent extra.
		rex = PetDao.listAllPetsByCustomer(anna.getId()).get(0);
		Vaccination shot = new Vaccination();
		shot.setPetId(rex.getId());
		shot.setCustomerId(anna.getId());
		shot.setVaccination("Rabies");
		shot.setApplyDate(new Date());
		PetVaccinationDao.insertVaccination(shot);
		PetVaccinationActivity vaccinations = Robolectric.buildActivity(PetVaccinationActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PetVaccinationActivity.class).putExtra("pet", rex)).setup().get();
		FreshInstall.idle();
		View edit = FreshInstall.fragment(vaccinations.getSupportFragmentManager(), PetVaccinationEditFragment.class).getView();
		ListView list = FreshInstall.fragment(vaccinations.getSupportFragmentManager(), PetVaccinationListFragment.class).getView().findViewById(R.id.vaccination_history);

		// The form starts empty, so Add gets a mandatory-field message naming the vaccination, and
		// no entry is stored.
		edit.findViewById(R.id.button_add).performClick();
		FreshInstall.idle();
		assertEquals(vaccinations.getString(R.string.msg_mandate_common, vaccinations.getString(R.string.vaccination)), FreshInstall.dialogMessage());

		// Clicking a list row loads that entry into the edit form.
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		FreshInstall.idle();
		assertEquals("Rabies", ((EditText) edit.findViewById(R.id.vaccination)).getText().toString());
		((EditText) edit.findViewById(R.id.memo)).setText("booster due");
		// Save updates the loaded entry in place: the memo changes and the count stays at 1.
		edit.findViewById(R.id.button_save).performClick();
		FreshInstall.idle();
		assertEquals("booster due", PetVaccinationDao.listVaccinationsByPet(rex.getId()).get(0).getMemo());
		assertEquals(1, PetVaccinationDao.listVaccinationsByPet(rex.getId()).size());

		// Delete needs the row loaded again and a confirmation. Afterwards both the database and
		// the list adapter are empty.
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		FreshInstall.idle();
		edit.findViewById(R.id.button_delete).performClick();
		FreshInstall.idle();
		FreshInstall.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(PetVaccinationDao.listVaccinationsByPet(rex.getId()).isEmpty());
		assertEquals(0, list.getAdapter().getCount());
	}
}
