/*
 * Lets the user view, create, edit and delete one customer's basic details. On view creation it
 * takes the customer from the host CustomerInfoActivity, or makes a new one with the next id, and
 * fills each widget from it. When the activity was started from an online booking, the booking's
 * name, phone and email are copied into the customer first. Save checks the input, copies the
 * widgets back into the entity, then registers or updates it. After a register it stores the
 * customer in the activity's customerEntity field so other fragments can read it. Delete asks for
 * confirmation, then removes the customer together with its bookings, payments and, in the
 * grooming app, its pets.
 */
package au.com.alrirex.activity.customer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import au.com.alrirex.activity.schedule.ScheduleActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.Booking2;

import app.db.mgr.BookingMgr;
import app.db.mgr.CustomerMgr;
import app.db.mgr.PaymentRepository;
import app.db.mgr.PetDao;
import app.db.mgr.ServicedPetMgr;

import app.ui.AlertDialogBuilder;
import app.ui.DatePickerHelper;
import app.ui.WidgetUtil;
import app.ui2.BaseFragment;

import app.util.LogUtil;
import app.util.FormatUtil;
import app.util.FontAwesomeDrawable;
import app.util.PackageUtil;
import app.util.SystemUtil;

import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.Date;
import java.util.List;

import net.alrirex.tapbiz.R;

public class CustomerBasicInfoFragment extends BaseFragment {

	/**
	 * Result code the host activity receives after a deletion, so the caller can tell a deletion
	 * apart from other results; it is not final.
	 */
	static int DELETE_RESULT = 100;

	/* other activity */
	private CustomerInfoActivity customerInfoActivity;

	/* entity data */
	private Customer customer;
	/**
	 * Set when the activity supplied no customer and cleared after the first successful save, so
	 * later saves update the record instead of registering it again.
	 */
	private boolean isNewCustomer = false;
	/**
	 * Taken from the activity's fromBooking flag; it hides the delete button and makes cancel
	 * return the customer with RESULT_CANCELED.
	 */
	private boolean readOnly;

	/* UI resources */
	private EditText nameInput, aliasNameInput;
	private EditText phoneInput, phone2Input;
	private CheckBox whatsappCheckBox;
	private CheckBox lineCheckBox;
	private EditText emailInput;
	private EditText addressInput, zipCodeInput;
	private EditText memoInput;
	private EditText alertInput;
	private EditText birthdayInput;
	private EditText referralInput;
	/**
	 * Id of the chosen referral customer, or null for none; it reaches the entity only when the
	 * user saves.
	 */
	private Integer referralId;

	private Button cancelButton;
	private Button deleteButton;
	private Button phoneButton, phone2Button, emailButton, mapViewButton;

	private MaterialButtonToggleGroup genderGroup;
	private MaterialButtonToggleGroup statusGroup;

	/* state */
	private boolean referralChanged;
	/**
	 * When set, registering a new customer opens ScheduleActivity with this activity's extras
	 * instead of returning a result to the caller.
	 */
	private boolean fromOnlineBooking;

	/**
	 * Bookings are fetched before the customer is deleted because the same list later drives
	 * serviced-pet cleanup. Deletion runs in this order: customer, bookings, payments, then pets
	 * and serviced pets in the grooming app only.
	 */
	public static void deleteCustomer(Customer customer) {
		List<Booking> bookingList = BookingMgr.findByCustomer(customer.getId(), false);

		/* delete customer & booking */
		CustomerMgr.delete(customer);
		// The bulk booking delete is skipped when the earlier lookup returned no bookings.
		if (bookingList.size() > 0) {
			BookingMgr.deleteByCustomer(customer);
		}

		PaymentRepository.deletePaymentsByCustomer(customer.getId());

		/* delete pet & serviced pet (pet app only) */
		if (PackageUtil.isTapGroomApp()) {
			PetDao.deletePetsByCustomer(customer);
			if (bookingList.size() > 0) {
				for (Booking booking: bookingList) {
					// Serviced pets are deleted one booking at a time, using the list read before
					// the bookings themselves were removed.
					ServicedPetMgr.deleteByBooking(booking);
				}
			}
		}
	}

	/**
	 * Request code 1 is the referral picker started by the referral_select button. A null intent
	 * leaves the referral unchanged. The result code is not checked. Setting referralChanged makes
	 * the next onResume skip updateButtons once.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
			case 1:
				if (intent != null) {
					referralChanged = true;
					Customer referral = (Customer) intent.getSerializableExtra("customerEntity");
					referralInput.setText(referral.getName());
					referralId = referral.getId();
				}
				break;
		}
	}

	/**
	 * Reads the customer and the read-only flag from the host activity, fills every widget and
	 * attaches the click listeners. The cancel button's listener is set later, in updateButtons.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.logDebug("CustomerBasicInfoFragment", "onCreateView");
		rootView = inflater.inflate(R.layout.customer_info_basic_fragment, container, false);

		// The cast requires the host to be CustomerInfoActivity; any other host throws
		// ClassCastException here.
		customerInfoActivity = (CustomerInfoActivity) getActivity();

		customer = customerInfoActivity.customerEntity;
		readOnly = customerInfoActivity.fromBooking;

		if (customer == null) {
			isNewCustomer = true;
			customer = new Customer();
			// The id is assigned up front so the customer_id label can show it before anything is
			// saved; register later stores the customer under this id.
			customer.setId(CustomerMgr.nextId()); // set key for register
			LogUtil.logDebug("CustomerBasicInfoFragment", "register new customer");
		}
		LogUtil.logDebug("CustomerBasicInfoFragment", customer.getId() + ":" + customer.getName());

		/* get from booking online */
		Intent intent = getActivity().getIntent();
		// The prefill below also overwrites the name, phone and email of an existing customer,
		// before the fields are filled from the entity.
		fromOnlineBooking = intent.getBooleanExtra("fromOnlineBooking", false);
		if (fromOnlineBooking) {
			Booking2 booking = (Booking2) intent.getSerializableExtra("onlineBooking");
			customer.setName(booking.getName());
			customer.setPhoneNumber(booking.getPhone());
			customer.setEmail(booking.getEmail());
		}

		/* init resources */
		((TextView) rootView.findViewById(R.id.customer_id)).setText(customer.getId().toString());
		nameInput = (EditText) rootView.findViewById(R.id.name);
		nameInput.setText(customer.getName());
		phoneInput = (EditText) rootView.findViewById(R.id.phone);
		phoneInput.setText(customer.getPhoneNumber());
		phone2Input = (EditText) rootView.findViewById(R.id.phone2);
		phone2Input.setText(customer.getPhoneNumber2());
		emailInput = (EditText) rootView.findViewById(R.id.email);
		emailInput.setText(customer.getEmail());
		whatsappCheckBox = (CheckBox) rootView.findViewById(R.id.whatsapp);

		whatsappCheckBox.setChecked(customer.isWhatsappFlg());
		lineCheckBox = (CheckBox) rootView.findViewById(R.id.line);
		lineCheckBox.setChecked(customer.isLineFlg());

		addressInput = (EditText) rootView.findViewById(R.id.address);
		addressInput.setText(customer.getAddress());

		memoInput = (EditText) rootView.findViewById(R.id.memo);
		memoInput.setText(customer.getMemo());

		alertInput = (EditText) rootView.findViewById(com.fenvevo.identity.R.id.alert);
		alertInput.setText(customer.getAlert());
		genderGroup = (MaterialButtonToggleGroup) rootView.findViewById(R.id.radio_group_gender);

		aliasNameInput = (EditText) rootView.findViewById(R.id.alias_name);
		aliasNameInput.setText(customer.getAliasName());

		zipCodeInput = (EditText) rootView.findViewById(R.id.zip_code);
		zipCodeInput.setText(customer.getZipCode());

		referralInput = (EditText) rootView.findViewById(R.id.referral);
		referralInput.setText(customer.getReferralCustomerName());
		referralId = customer.getReferralCustomerId();
		// With keyboard input disabled, the referral can only change through the select and clear
		// buttons.
		referralInput.setInputType(InputType.TYPE_NULL); // disable input by keyboard

		/* phone/wahtsapp header */
		((TextView) rootView.findViewById(R.id.phone_1_label))
				.setText(String.format("%s (%s)", getString(R.string.phone), getString(R.string.mobile)));

		/* referral */
		((Button) rootView.findViewById(R.id.referral_select)).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				Intent intent = new Intent(getActivity(), CustomerSearchActivity.class);
				intent.putExtra("fromBookingFlg", true);
				// Request code 1 is what onActivityResult matches on.
				startActivityForResult(intent, 1);
			}
		});
		((Button) rootView.findViewById(R.id.referral_clear)).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				referralInput.setText("");
				// This only clears local state; the stored referral is removed when the user next
				// saves.
				referralId = null;
			}
		});
		((Button) rootView.findViewById(R.id.referral_map)).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				Intent intent = new Intent(getActivity(), ReferralMapActivity.class);
				intent.putExtra("customerEntity", customer);
				startActivity(intent);
			}
		});

		/* set initial gender */
		if ("11".equals(customer.getGenderCode())) {
			// Gender code "11" checks female and "12" (next branch) checks male. Any other code
			// leaves both unchecked, and save then keeps the stored code.
			genderGroup.check(R.id.radio_button_female);
		} else if ("12".equals(customer.getGenderCode())) {
			genderGroup.check(R.id.radio_button_male);
		}

		/* set birthday */
		birthdayInput = (EditText) rootView.findViewById(R.id.birthday);
		// The birthday is shown through FormatUtil.formatDate, and save reads the same text back
		// with parseDate, so the two formats must agree.
		birthdayInput.setText(FormatUtil.formatDate(customer.getBirthday(), false));
		DatePickerHelper pickerHelper = new DatePickerHelper();
		pickerHelper.attach(birthdayInput);
		LogUtil.logDebug("CustomerBasicInfoFragment", "birthday: "+customer.getBirthday());

		/* set initial status */
		statusGroup = (MaterialButtonToggleGroup) rootView.findViewById(R.id.status_segment);
		// A non-null delete timestamp marks a hidden customer, so the status toggle is derived
		// from it.
		if (customer.getDeleteTstamp() != null) {
			statusGroup.check(R.id.hidden);
		} else {
			statusGroup.check(R.id.active);
		}

		Button saveButton = (Button) rootView.findViewById(R.id.button_save);
		cancelButton = (Button) rootView.findViewById(R.id.button_cancel);
		deleteButton = (Button) rootView.findViewById(R.id.button_delete);
		saveButton.setOnClickListener(saveClickListener);
		deleteButton.setOnClickListener(deleteClickListener);

		{
			phoneButton = (Button) rootView.findViewById(R.id.button_phone);
			phoneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dials the text currently in the field, not the value stored on the customer.
					WidgetUtil.dialNumber(getActivity(), phoneInput.getText().toString());
				}
			});
		}
		{
			phone2Button = (Button) rootView.findViewById(R.id.button_phone2);
			phone2Button.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					WidgetUtil.dialNumber(getActivity(), phone2Input.getText().toString());
				}
			});
		}
		{
			emailButton = (Button) rootView.findViewById(R.id.button_email);
			emailButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {	// send email
					// An empty field returns before any intent is built; the getActivity check
					// covers a fragment that is no longer attached.
					if (FormatUtil.isEmptyEditText(emailInput)) return;
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailInput.getText().toString(), null));
					if (getActivity() == null) return;
					getActivity().startActivity(Intent.createChooser(intent, ""));
				}
			});
		}
		{
			mapViewButton = (Button) rootView.findViewById(R.id.button_map_view);
			mapViewButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					// The address is encoded and appended to the query.
					String mapUrl = "geo:0,0?q=" + Uri.encode(addressInput.getText().toString());
					// A geo URI with 0,0 coordinates and a q query asks the map app to search for
					// the address text; for example "1 Main St" becomes q=1%20Main%20St.
					Uri gmmIntentUri = Uri.parse(mapUrl);
					// Create a view intent for the address
					Intent mapIntent = new Intent(Intent.ACTION_VIEW);
					mapIntent.setData(gmmIntentUri);
					// Attempt to start an activity that can handle the Intent
					if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
						startActivity(mapIntent);
					} else {
						// if map is not installed
						AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity());
						// Shown when no installed app can handle the geo intent; its positive
						// button opens the Play Store page for Google Maps.
						alertDialogBuilder.setTitle(R.string.error);
						alertDialogBuilder.setMessage(R.string.msg_map_app_not_installed);
						alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialogInterface, int i) {
								// nothing to do
							}
						});
						alertDialogBuilder.setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialogInterface, int i) {
								SystemUtil.openPlayStore(getActivity(), "com.google.android.apps.maps");
							}
						});
						alertDialogBuilder.setCancelable(true);
						alertDialogBuilder.show();
					}
				}
			});
		}

		return rootView;
	}

	/**
	 * Returning from the referral picker consumes the referralChanged flag and skips one refresh.
	 * Every other resume, including the first, calls updateButtons, which also installs the cancel
	 * listener.
	 */
	@Override
	public void onResume() {
		super.onResume();

		/* if referral changed, do nothing */
		if (referralChanged) {
			referralChanged = false;
			return;
		}

		updateButtons();
	}

	/**
	 * Button enabled states reflect the field text at the time of the call, so typing into an
	 * empty field does not enable its button until the next call. The cancel listener is replaced
	 * on every call.
	 */
	private void updateButtons() {
		/* update cancel button */
		if (isNewCustomer) {
			cancelButton.setText(R.string.cancel);
			FontAwesomeDrawable.addTopIcon(cancelButton, "fa-times", false, true);
		} else {
			cancelButton.setText(R.string.return_str);
			FontAwesomeDrawable.addTopIcon(cancelButton, "fa-undo", false, true);
		}

		/* update delete button */
		deleteButton.setVisibility(readOnly || isNewCustomer ? View.GONE : View.VISIBLE);

		/* update button status(gray out) */
		emailButton.setEnabled(!FormatUtil.isEmptyEditText(emailInput));
		phoneButton.setEnabled(!FormatUtil.isEmptyEditText(phoneInput));
		phone2Button.setEnabled(!FormatUtil.isEmptyEditText(phone2Input));
		mapViewButton.setEnabled(!FormatUtil.isEmptyEditText(addressInput));

		/* update cancel button */
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				/* set intent for original intent */
				if (readOnly) {
					// In read-only mode the activity's own starting intent is returned with the
					// customer attached and RESULT_CANCELED, so the booking screen gets the entity
					// back.
					Intent intent = getActivity().getIntent();
					intent.putExtra("customerEntity", customer);
					getActivity().setResult(Activity.RESULT_CANCELED, intent);
				}
				customerInfoActivity.finish();
			}
		});
	}

	/**
	 * Shows a confirmation naming the customer. OK deletes everything through deleteCustomer, sets
	 * DELETE_RESULT and finishes the activity; cancel does nothing.
	 */
	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			// confirmation
			AlertDialogBuilder adb = new AlertDialogBuilder(customerInfoActivity);
			adb.setTitle(R.string.confirmation);
			adb.setMessage(getString(R.string.msg_delete_customer, customer.getName()));

			adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					deleteCustomer(customer);
					Toast.makeText(customerInfoActivity, R.string.msg_deleted, Toast.LENGTH_SHORT).show();
					customerInfoActivity.setResult(CustomerBasicInfoFragment.DELETE_RESULT);
					customerInfoActivity.finish();
				}
			});
			adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					// do nothing
				}
			});
			adb.create().show();
		}
	};

	/**
	 * Name is checked first, then email, but only when one was entered. Either failure shows a
	 * message and returns before the entity is touched.
	 */
	private View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			LogUtil.logInfo("CustomerBasicInfoFragment", "Register/Update Button Cliked");
			// check mandate field
			if (FormatUtil.isEmptyEditText(nameInput)) {
				showMessage(getString(R.string.msg_mandate_common, getString(R.string.name)));
				return;
			}
			if (!FormatUtil.isEmptyEditText(emailInput) && ! FormatUtil.isValidEmail(emailInput.getText().toString())) {
				showMessage(getString(R.string.msg_not_valid_common, getString(R.string.email)));
				return;
			}

			// set entity data
			customer.setName(nameInput.getText().toString());
			customer.setAliasName(aliasNameInput.getText().toString());
			customer.setPhoneNumber(phoneInput.getText().toString());
			customer.setPhoneNumber2(phone2Input.getText().toString());
			customer.setEmail(emailInput.getText().toString());
			customer.setWhatsappFlg(whatsappCheckBox.isChecked());
			customer.setLineFlg(lineCheckBox.isChecked());
			customer.setAddress(addressInput.getText().toString());
			customer.setMemo(memoInput.getText().toString());
			customer.setAlert(alertInput.getText().toString());
			customer.setBirthday(FormatUtil.parseDate(birthdayInput.getText().toString()));
			customer.setZipCode(zipCodeInput.getText().toString());
			customer.setReferralCustomerId(referralId);

			/* hidden customers get a delete timestamp */
			if (statusGroup.getCheckedButtonId() == R.id.hidden) {
				// Saving a hidden customer stamps the current time on every save, refreshing any
				// earlier timestamp; choosing active clears it.
				customer.setDeleteTstamp(new Date());
			} else {
				customer.setDeleteTstamp(null);
			}

			// If neither gender button is checked, the existing gender code is kept.
			if (genderGroup.getCheckedButtonId() == R.id.radio_button_female) {
				customer.setGenderCode("11");
			} else if (genderGroup.getCheckedButtonId() == R.id.radio_button_male) {
				customer.setGenderCode("12");
			}

			// save to db
			if (isNewCustomer) {
				/* register */
				CustomerMgr.register(customer);
				Toast.makeText(customerInfoActivity, R.string.msg_saved, Toast.LENGTH_SHORT).show();

				// Cleared right after register so that a second tap on save updates the record
				// instead of registering it again.
				isNewCustomer = false;

				// For an online booking, the new customer plus all extras of this activity's
				// intent go to ScheduleActivity so booking can continue. Otherwise the customer is
				// returned to the caller as RESULT_FIRST_USER.
				if (fromOnlineBooking) {
					Intent intent = new Intent(getActivity(), ScheduleActivity.class);
					intent.putExtra("customerEntity", customer);
					/* add extra values from booking online screen */
					Bundle bundle = getActivity().getIntent().getExtras();
					if (bundle != null) {
						intent.putExtras(bundle);
					}
					startActivity(intent);
				} else {
					/* put customer entity for return value */
					customerInfoActivity.setResult(Activity.RESULT_FIRST_USER, new Intent().putExtra("customerEntity", customer));
				}

				/* update button */
				deleteButton.setVisibility(View.VISIBLE);
				// Once the record exists, deleting and booking become available. Fragments that
				// later read the activity's customerEntity will then see the saved customer.
				customerInfoActivity.bookingButton.setVisibility(View.VISIBLE);

				/* set flag */
				isNewCustomer = false;

				/* put customer entity to activity for fragment sharing */
				customerInfoActivity.customerEntity = customer;

				// Switches cancel to its return label and recomputes the enabled states for the
				// saved values.
				updateButtons();
			} else {
				/* update */
				CustomerMgr.update(customer);
				// Writes the same entity object back; the id assigned at creation is unchanged.
				Toast.makeText(getActivity(), R.string.msg_saved, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
