/*
 * Editor for one pet's vaccination records inside PetVaccinationActivity. The pet being worked on
 * is not held here but in the activity's pet field, which the list fragment also reads, so
 * choosing another pet in the spinner changes both views. The common master-data base class calls
 * the layout, setup, populate, save and delete hooks, and targetEntity holds the record being
 * edited. After each save the autocomplete list of vaccination names is reloaded.
 */
package au.com.alrirex.activity.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.db.mgr.PetDao;
import app.db.mgr.PetVaccinationDao;
import app.ui.DatePickerUtil;
import app.util.FormatUtil;

import au.com.alrirex.activity.admin.masterdata.MasterDataEditCommonFragment;
import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.Pet;
import au.com.alrirex.db.entity.Vaccination;

import java.util.Date;
import java.util.List;

import net.alrirex.tapbiz.R;

public class PetVaccinationEditFragment extends MasterDataEditCommonFragment {

  private EditText applyDateEdit;
  private EditText expiryDateEdit;
  private AutoCompleteTextView vaccinationInput;
  private EditText memoEdit;

  private Spinner petSpinner;

  /**
   * Reads the pet from the hosting activity; this fragment only works inside
   * PetVaccinationActivity.
   */
  private Pet getSelectedPet() {
    return ((PetVaccinationActivity) getActivity()).pet;
  }

  /**
   * Writes the chosen pet back to the activity so the list fragment loads vaccinations for the
   * same pet.
   */
  private void setSelectedPet(Pet pet) {
    ((PetVaccinationActivity) getActivity()).pet = pet;
  }

  @Override
  protected boolean canDelete() {
    return true;
  }

  @Override
  protected void inflateLayout(LayoutInflater inflater, ViewGroup container) {
    rootView = inflater.inflate(R.layout.pet_vaccination_edit, container, false);
  }

  @Override
  protected void setupViews(Bundle savedInstanceState) {
    readOnly = true;

    // edit fields
    applyDateEdit = rootView.findViewById(R.id.apply_date);
    expiryDateEdit = rootView.findViewById(R.id.expiry_date);
    vaccinationInput = rootView.findViewById(R.id.vaccination);
    memoEdit = rootView.findViewById(R.id.memo);

    // setup date picker
    DatePickerUtil.setupDatePicker(applyDateEdit);
    DatePickerUtil.setupDatePickerWithFlag(expiryDateEdit, null, true);

    // spinner
    petSpinner = rootView.findViewById(R.id.pet_spinner);
    // The spinner offers every pet of the same customer, not just the one passed in.
    final List<Pet> pets = PetDao.listAllPetsByCustomer(getSelectedPet().getCustomerId());
    final ArrayAdapter<Pet> petAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_textview, pets);
    petAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    petSpinner.setAdapter(petAdapter);

    // select proper pet
    for (Pet p : pets) {
      // Ids are compared with equals, so the pet from the intent is matched against fresh DAO
      // objects by id rather than by reference.
      if (p.getId().equals(getSelectedPet().getId())) {
        petSpinner.setSelection(pets.indexOf(p));
        break;
      }
    }

    petSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Switching pets replaces the activity's pet and resets the editor to work on that pet.
        setSelectedPet(pets.get(position));
        resetEditor();
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
      }
    });

    // autocomplete field
    List<String> vaccinationNames = PetVaccinationDao.listVaccinationNames();
    // Suggestions come from the vaccination names already stored, which keeps the spelling of
    // repeated entries consistent.
    vaccinationAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, vaccinationNames);
    vaccinationInput.setAdapter(vaccinationAdapter);
    clearFields();
  }

  @Override
  protected void clearFields() {
    // A new record starts with today as the apply date and the other fields empty.
    applyDateEdit.setText(FormatUtil.formatDateOnly(new Date()));
    expiryDateEdit.setText(null);
    vaccinationInput.setText(null);
    memoEdit.setText(null);
  }

  @Override
  protected void save(boolean createNew) {
    // When editing, the loaded record is changed in place; createNew swaps it for a new entity
    // before any field is copied.
    Vaccination vaccination = (Vaccination) targetEntity;

    // mandate check
    if (FormatUtil.isEmptyEditText(vaccinationInput)) {
      // The vaccination name is required; an empty name returns before anything is stored.
      showMessage(getString(R.string.msg_mandate_common, getString(R.string.vaccination)));
      return;
    }

    if (createNew) {
      vaccination = new Vaccination();
    }
    // Both the pet id and the customer id come from the activity's current pet.
    vaccination.setPetId(getSelectedPet().getId());
    vaccination.setCustomerId(getSelectedPet().getCustomerId());
    vaccination.setVaccination(vaccinationInput.getText().toString());
    vaccination.setApplyDate(FormatUtil.parseDate(applyDateEdit.getText().toString()));
    vaccination.setExpiryDate(FormatUtil.parseDate(expiryDateEdit.getText().toString()));
    vaccination.setMemo(memoEdit.getText().toString());

    if (createNew) {
      PetVaccinationDao.insertVaccination(vaccination);
    } else {
      PetVaccinationDao.updateVaccination(vaccination);
    }
    Toast.makeText(getActivity(), R.string.msg_saved, Toast.LENGTH_SHORT).show();

    // supplement auto completion list
    vaccinationAdapter.clear();
    vaccinationAdapter.addAll(PetVaccinationDao.listVaccinationNames());
    vaccinationAdapter.notifyDataSetChanged();

    resetEditor();
  }

  @Override
  protected void saveEntity() {
    // Writes targetEntity as it is, without reading the form fields.
    PetVaccinationDao.updateVaccination((Vaccination) targetEntity);
  }

  @Override
  protected void deleteEntity() {
    PetVaccinationDao.deleteVaccination((Vaccination) targetEntity);
  }

  @Override
  protected void populateFields(BaseEntity record) {
    Vaccination vaccination = (Vaccination) record;

    applyDateEdit.setText(FormatUtil.formatDateOnly(vaccination.getApplyDate()));
    expiryDateEdit.setText(FormatUtil.formatDateOnly(vaccination.getExpiryDate()));
    vaccinationInput.setText(vaccination.getVaccination());
    memoEdit.setText(vaccination.getMemo());
  }

  /**
   * Shared between setupViews and save, so save can refresh the suggestions that setupViews
   * installed.
   */
  ArrayAdapter<String> vaccinationAdapter;
}
