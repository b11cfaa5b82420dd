/*
 * Shows and edits the pets of the customer held by CustomerInfoActivity, with a spinner to pick a
 * pet and a form below it. Picking a pet in the spinner sets selectedPet and copies it into the
 * form through loadSelectedPet. The new-pet button sets registering, which decides whether save
 * inserts or updates and whether cancel goes back to the list or reloads the pet. Each save,
 * delete or cancel ends by calling refreshPetList, which rebuilds the spinner adapter and shows or
 * hides the form layouts. The date pickers call back into onDatePicked so the age labels track the
 * two date fields.
 */
package au.com.alrirex.activity.customer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.BookingPet;
import au.com.alrirex.db.entity.Pet;

import app.db.mgr.PetDao;
import app.db.mgr.ServicedPetMgr;
import app.ui.AlertDialogBuilder;
import app.ui.DatePickerUtil;
import app.ui2.BaseFragment;
import app.icon.IconMap;
import app.util.FormatUtil;
import app.util.LogUtil;

import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.alrirex.tapbiz.R;

public class PetInfoFragment extends BaseFragment implements DatePickerUtil.OnDatePickedListener {

  /**
   * Owning activity, set in onCreateView; its customerEntity is read for the customer id and is
   * null while the customer is still unsaved.
   */
  CustomerInfoActivity customerActivity;

  private EditText nameEdit;
  private EditText memoEdit;
  private EditText birthdayEdit;
  private EditText deceasedDateEdit;
  private EditText petTypeDetailEdit;
  private MaterialButtonToggleGroup petTypeToggle;
  private Button vaccinationHistoryButton;
  private EditText breedEdit;
  private EditText vetEdit;
  private SwitchCompat desexedSwitch;

  private MaterialButtonToggleGroup genderToggle;

  private Button deleteButton;
  private Button saveButton;
  private Button cancelButton;

  private Spinner petSpinner;
  private LinearLayout editLayout;
  private LinearLayout buttonLayout;
  private View selectExistingLayout;
  /**
   * Pet shown in the form: set by the spinner, replaced by a new Pet when a registration is saved,
   * and cleared by resetForm.
   */
  private Pet selectedPet;

  /**
   * True between pressing the new-pet button and saving or cancelling; while it is set, save
   * inserts instead of updating and the delete button stays hidden.
   */
  private boolean registering = false;

  /**
   * Empties every field and sets the toggles back to dog and unknown gender, so an insert saved
   * without changes gets pet type "1" and gender "10".
   */
  private void resetForm() {
    selectedPet = null;
    nameEdit.setText(null);
    memoEdit.setText(null);
    birthdayEdit.setText(null);
    deceasedDateEdit.setText(null);
    petTypeDetailEdit.setText(null);
    petTypeToggle.check(R.id.radio_button_dog);
    breedEdit.setText(null);
    vetEdit.setText(null);
    desexedSwitch.setChecked(false);
    genderToggle.check(R.id.radio_button_unknown);
    updateAgeDisplay();
  }

  /**
   * Asks for confirmation first, then checks for BookingPet records of the pet before it deletes
   * anything.
   */
  View.OnClickListener deleteListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // check if serviced records exists
      AlertDialogBuilder dialog = new AlertDialogBuilder(customerActivity);
      dialog.setTitle(R.string.confirmation);
      dialog.setMessage(R.string.msg_confirm_delete);
      dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Serviced records of this pet; if there are any, a second warning is shown, and the pet
          // is deleted only once that warning is also accepted.
          List<BookingPet> list = ServicedPetMgr.findByPet(selectedPet.getId());
          if (list.size() != 0) {
            AlertDialogBuilder dialog2 = new AlertDialogBuilder(customerActivity);
            dialog2.setTitle(R.string.warning);
            dialog2.setMessage(R.string.msg_confirm_delete_pet_with_serviced_record);
            dialog2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Deletes the pet and then each of its serviced records, so no BookingPet row is
                // left pointing at the removed pet.
                PetDao.deletePet(selectedPet);
                for (BookingPet sp : list) {
                  ServicedPetMgr.deleteServicedPet(sp);
                }
                Toast.makeText(customerActivity, R.string.msg_deleted, Toast.LENGTH_SHORT).show();
                refreshPetList();
              }
            });
            dialog2.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {}
            });
            dialog2.setCancelable(true);
            dialog2.create().show();
          } else {
            // No serviced records exist, so only the pet row is deleted.
            PetDao.deletePet(selectedPet);
            Toast.makeText(customerActivity, R.string.msg_deleted, Toast.LENGTH_SHORT).show();
            refreshPetList();
          }
        }
      });

      dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {}
      });
      dialog.create().show();
    }
  };

  /**
   * Cancelling a registration shows the delete button again and rebuilds the list; cancelling an
   * edit only reloads the stored pet and drops the typed changes.
   */
  View.OnClickListener cancelListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (registering == true) {
        deleteButton.setVisibility(View.VISIBLE);
        refreshPetList();
        registering = false;
      } else {
        // selectedPet is not changed by typing, since the form is copied into it only on save, so
        // this puts the last saved values back.
        loadSelectedPet();
      }
    }
  };

  /**
   * Checks that a name is given, copies the form into selectedPet (a new Pet when registering),
   * then inserts or updates it and rebuilds the spinner.
   */
  View.OnClickListener saveListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      LogUtil.logInfo("PetFragment", "Register/Update Button Cliked");

      // check mandatory field
      if (FormatUtil.isEmptyEditText(nameEdit)) {
        // The name is the only required field; on failure nothing is written and selectedPet stays
        // as it was.
        showMessage(getString(R.string.msg_mandate_common, getString(R.string.name)));
        return;
      }

      // A fresh entity is used for a registration so the pet currently loaded is not overwritten.
      if (registering == true) {
        // create new
        selectedPet = new Pet();
      }

      // get form value
      selectedPet.setCustomerId(customerActivity.customerEntity.getId());

      selectedPet.setName(nameEdit.getText().toString());
      selectedPet.setMemo(memoEdit.getText().toString());
      // An empty birthday is stored as null rather than parsed.
      if (FormatUtil.isEmptyEditText(birthdayEdit)) {
        selectedPet.setBirthday(null);
      } else {
        Date birthday = FormatUtil.parseDate(birthdayEdit.getText().toString());
        selectedPet.setBirthday(birthday);
      }

      Date deceasedDate = FormatUtil.parseDate(deceasedDateEdit.getText().toString());
      selectedPet.setDeceasedDate(deceasedDate);

      selectedPet.setPetTypeDetail(petTypeDetailEdit.getText().toString());

      // Pet type codes: dog gives "1", cat gives "2", anything else "0"; loadSelectedPet reads the
      // same codes back.
      if (petTypeToggle.getCheckedButtonId() == R.id.radio_button_dog) {
        selectedPet.setPetType("1");
      } else if (petTypeToggle.getCheckedButtonId() == R.id.radio_button_cat) {
        selectedPet.setPetType("2");
      } else {
        selectedPet.setPetType("0");
      }

      selectedPet.setBreed(breedEdit.getText().toString());
      selectedPet.setVet(vetEdit.getText().toString());

      // Gender codes: female gives "11", male gives "12", and unknown or no choice gives "10".
      if (genderToggle.getCheckedButtonId() == R.id.radio_button_female) {
        selectedPet.setGenderCode("11");
      } else if (genderToggle.getCheckedButtonId() == R.id.radio_button_male) {
        selectedPet.setGenderCode("12");
      } else {
        selectedPet.setGenderCode("10");
      }
      selectedPet.setDesexedFlg(desexedSwitch.isChecked());



      // update db

      // enable delete button
      deleteButton.setVisibility(View.VISIBLE);

      if (registering == true) {
        // insert into pet
        PetDao.insertPet(selectedPet);
        Toast.makeText(customerActivity, R.string.msg_saved, Toast.LENGTH_SHORT).show();

        // Registration is finished here; the list is then rebuilt and its last entry selected,
        // where the new pet is expected to appear.
        registering = false;

        // refresh screen
        refreshPetList();

        // select created pet
        petSpinner.setSelection(petSpinner.getAdapter().getCount() - 1);

      } else {
        // update existing data
        PetDao.updatePet(selectedPet);
        // The update path keeps the current spinner position so the same pet stays selected after
        // the adapter is replaced.
        Toast.makeText(getActivity(), R.string.msg_saved, Toast.LENGTH_SHORT).show();

        // refresh spinner
        int bkPos = petSpinner.getSelectedItemPosition();
        // A new adapter is built from the database, so the spinner label shows the updated pet.
        refreshPetList();
        // Putting the old position back selects the same pet again, and its listener reloads the
        // form from the saved values.
        petSpinner.setSelection(bkPos);
      }
    }
  };

  /**
   * Builds a new spinner adapter from the customer's pets and shows the selector, form and buttons
   * only when at least one pet exists.
   */
  private void refreshPetList() {
    // get customer id from activity
    BaseEntity customer = customerActivity.customerEntity;
    List<Pet> data;
    // A customer that is not saved yet has no id, so an empty list is used and every pet layout
    // stays hidden.
    if (customer == null) {
      // for new customer
      data = new ArrayList<Pet>();
    } else {
      data = PetDao.listAllPetsByCustomer(customer.getId());
    }

    ArrayAdapter<Pet> adapter = new ArrayAdapter<Pet>(customerActivity, R.layout.spinner_textview, data);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    petSpinner.setAdapter(adapter);

    LogUtil.logDebug("PetFragment", "refresh()" + data.size());
    // With no pets the edit, button and selector layouts are all hidden; the new-pet button is how
    // the form becomes visible.
    if (data.size() == 0) {
      // no pet data
      editLayout.setVisibility(View.GONE);
      buttonLayout.setVisibility(View.GONE);
      selectExistingLayout.setVisibility(View.GONE);
    } else {
      // select existing data exists
      selectExistingLayout.setVisibility(View.VISIBLE);

      LogUtil.logDebug("PetFragment", "refresh() : adjusting button");
      editLayout.setVisibility(View.VISIBLE);
      buttonLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Fills one of the two age labels from the text of the date fields, not from selectedPet, so
   * unsaved edits are shown at once.
   */
  private void updateAgeDisplay() {
    TextView ageView = rootView.findViewById(R.id.age);
    TextView deceasedAgeView = rootView.findViewById(R.id.deceasedAge);

    // calculate age
    if (FormatUtil.isEmptyEditText(birthdayEdit)) {
      // birthday not set
      ageView.setText(null);
      deceasedAgeView.setText(null);
    } else {
      // set calculated age
      Date birthday = FormatUtil.parseDate(birthdayEdit.getText().toString());
      // No deceased date: age runs from the birthday to today in the age label. With a deceased
      // date the age label is cleared and the deceased label shows the age at that date; a pet
      // born in a given year and deceased three years later shows a three-year age there.
      if (FormatUtil.isEmptyEditText(deceasedDateEdit)) {
        // deceased not set, calculate from current date
        ageView.setText(FormatUtil.formatAge(birthday, new Date(), getActivity()));
        deceasedAgeView.setText(null);
      } else {
        // set deceased
        ageView.setText(null);
        deceasedAgeView.setText(FormatUtil.formatAge(birthday, FormatUtil.parseDate(deceasedDateEdit.getText().toString()), getActivity()));
      }
    }
  }

  /**
   * Copies selectedPet into every form field and enables the vaccination history button; with no
   * pet the button is disabled and the form is left as it is.
   */
  private void loadSelectedPet() {
    if (selectedPet == null) {
      vaccinationHistoryButton.setEnabled(false);
      return;
    }

    vaccinationHistoryButton.setEnabled(true);
    editLayout.setVisibility(View.VISIBLE);

    nameEdit.setText(selectedPet.getName());
    memoEdit.setText(selectedPet.getMemo());

    // A null birthday is shown as an empty field, which updateAgeDisplay treats as "no age".
    if (selectedPet.getBirthday() == null) {
      birthdayEdit.setText("");
    } else {
      birthdayEdit.setText(FormatUtil.formatDateOnly(selectedPet.getBirthday()));
    }

    deceasedDateEdit.setText(FormatUtil.formatDateOnly(selectedPet.getDeceasedDate()));

    petTypeDetailEdit.setText(selectedPet.getPetTypeDetail());

    LogUtil.logDebugFormat("PetFragment", "pet type : %s", selectedPet.getPetType());
    // Codes other than "1" and "2", including null, show as "others".
    if ("1".equals(selectedPet.getPetType())) {
      petTypeToggle.check(R.id.radio_button_dog);
    } else if ("2".equals(selectedPet.getPetType())) {
      petTypeToggle.check(R.id.radio_button_cat);
    } else {
      petTypeToggle.check(R.id.radio_button_others);
    }

    breedEdit.setText(selectedPet.getBreed());
    vetEdit.setText(selectedPet.getVet());
    desexedSwitch.setChecked(selectedPet.isDesexedFlg());

    // Codes other than "11" and "12", including null, show as unknown gender.
    if ("11".equals(selectedPet.getGenderCode())) {
      genderToggle.check(R.id.radio_button_female);
    } else if ("12".equals(selectedPet.getGenderCode())) {
      genderToggle.check(R.id.radio_button_male);
    } else {
      genderToggle.check(R.id.radio_button_unknown);
    }

    updateAgeDisplay();
  }

  /**
   * Inflates the layout and binds the views, sets up the listeners, and ends by loading the pet
   * list. The spinner listener is set before vaccinationHistoryButton is bound, but it does not
   * run until the list is loaded at the end.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    LogUtil.logDebug("PetFragment", "onCreateView");
    rootView = inflater.inflate(R.layout.pet_info, container, false);
    customerActivity = (CustomerInfoActivity) this.getActivity();

    editLayout = rootView.findViewById(R.id.edit_layout);
    buttonLayout = rootView.findViewById(R.id.button_layout);

    // On tablets the button bar gets a cyan background.
    if (BaseApplication.tablet) {
      // background color cyan[900]
      buttonLayout.setBackgroundColor(getResources().getColor(R.color.cyan_900));
    }

    // spinner
    petSpinner = rootView.findViewById(R.id.pet_spinner);
    petSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The selected adapter item becomes selectedPet, and the form is refilled from it.
        selectedPet = (Pet) parent.getAdapter().getItem(position);
        loadSelectedPet();
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
      }
    });

    // edit fields
    nameEdit = rootView.findViewById(R.id.name);
    memoEdit = rootView.findViewById(R.id.memo);
    petTypeToggle = rootView.findViewById(R.id.radio_group_pet_type);
    birthdayEdit = rootView.findViewById(R.id.birthday);
    deceasedDateEdit = rootView.findViewById(R.id.deceasedDate);
    petTypeDetailEdit = rootView.findViewById(R.id.pet_type_detail);
    selectExistingLayout = rootView.findViewById(R.id.select_exisiting_pet_layout);
    genderToggle = rootView.findViewById(R.id.radio_group_gender);
    desexedSwitch = rootView.findViewById(R.id.desexed_flg);
    breedEdit = rootView.findViewById(R.id.breed);
    vetEdit = rootView.findViewById(R.id.vet);

    // set icon
    Button femaleButton = rootView.findViewById(R.id.radio_button_female);
    // The gender buttons show icon glyphs taken from IconMap, drawn with the icon typeface.
    femaleButton.setTypeface(FormatUtil.getIconTypeface());
    femaleButton.setText(IconMap.getIcons().get("fa-venus"));
    Button maleButton = rootView.findViewById(R.id.radio_button_male);
    maleButton.setTypeface(FormatUtil.getIconTypeface());
    maleButton.setText(IconMap.getIcons().get("fa-mars"));
    Button unKnownButton = rootView.findViewById(R.id.radio_button_unknown);
    unKnownButton.setTypeface(FormatUtil.getIconTypeface());
    unKnownButton.setText(IconMap.getIcons().get("fa-question"));

    // setup date picker
    DatePickerUtil.setupDatePickerWithFlag(birthdayEdit, this, true);
    // Both date fields report picks to this fragment so onDatePicked can recompute the age labels.
    DatePickerUtil.setupDatePickerWithFlag(deceasedDateEdit, this, true);

    // add listener to buttons
    saveButton = rootView.findViewById(R.id.button_save);
    cancelButton = rootView.findViewById(R.id.button_cancel);
    deleteButton = rootView.findViewById(R.id.button_delete);

    saveButton.setOnClickListener(saveListener);
    cancelButton.setOnClickListener(cancelListener);
    deleteButton.setOnClickListener(deleteListener);

    Button newPetButton = rootView.findViewById(R.id.button_register);
    newPetButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A pet needs a customer id, so registration is refused until the customer details are
        // saved.
        if (customerActivity.customerEntity == null) {
          final String message = PetInfoFragment.this.getString(R.string.msg_mandate_register_common, PetInfoFragment.this.getString(R.string.customer_detail));
          PetInfoFragment.this.showMessage(message);
          return;
        }

        // change flags
        registering = true;

        // clear form
        PetInfoFragment.this.resetForm();

        // disable vaccination history button
        vaccinationHistoryButton.setEnabled(false);

        // hide existing pet selector
        selectExistingLayout.setVisibility(View.GONE);

        // set visibility
        editLayout.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);
      }
    });

    // Passes the selected pet to PetVaccinationActivity in the intent extra "pet"; the button is
    // only enabled when loadSelectedPet has a pet.
    vaccinationHistoryButton = rootView.findViewById(R.id.vaccination_history);
    vaccinationHistoryButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // go to vaccination history
        Intent intent = new Intent(getActivity(), PetVaccinationActivity.class);
        intent.putExtra("pet", selectedPet);
        startActivity(intent);
      }
    });

    // Fills the spinner; when it has pets, the spinner's selection listener loads one into the
    // form.
    refreshPetList();

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Date picker callback, so the age labels change as soon as a date is picked.
   */
  @Override
  public void onDatePicked() {
    updateAgeDisplay();
  }
}
