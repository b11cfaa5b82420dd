/*
 * A booking edit screen that loads a booking into a form, lets the user change customer, services,
 * pets, break and kennel dates, and writes the result back to the database. onCreateView wires the
 * widgets and starts two background queries that fill the customer autocomplete lists. onResume
 * calls populateForm, which fills the form from the booking, unless onActivityResult has just
 * asked for that to be skipped. saveBooking calls applyFormToBooking to copy the widgets into the
 * booking, then inserts or updates it. It then either opens the confirmation-message screen or
 * finishes the activity. The booking, customer, selectedMenuIds, selectedPets, breakHours and
 * formChanged are shared by all these paths, and every edit sets formChanged.
 */
package app.booking2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.customer.CustomerInfoActivity;
import au.com.alrirex.activity.customer.CustomerSearchActivity;
import au.com.alrirex.activity.schedule.ConfirmationMessageSendActivity;
import au.com.alrirex.activity.service.ServiceMenuSelectFragment;
import au.com.alrirex.activity.service.ServiceRecordActivity;
import au.com.alrirex.db.entity.BookingServiceMenu;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.BookingPet;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.Booking2;
import au.com.alrirex.db.entity.Pet;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.db.entity.WeeklySchedule;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;

import net.alrirex.tapbiz.R;

import app.db.mgr.BookingMgr;
import app.db.mgr.CustomerMgr;
import app.db.mgr.OnlineBookingMgr;
import app.db.mgr.PetDao;
import app.db.mgr.ServicedPetMgr;
import app.ui.AlertDialogBuilder;
import app.ui.DatePickerUtil;
import app.ui.ListDialogFragment;
import app.ui.WidgetUtil;
import app.util.AppPreferences;
import app.util.LogUtil;
import app.util.EntityCache;
import app.util.FormatUtil;
import app.util.PackageUtil;
import app.util.PetSelectionUtil;
import app.util.SystemTimeUtil;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Acts as its own listener for the date pickers, the service menu dialog and the pet picker, so
 * those callbacks write straight into this fragment's state.
 */
public class BookingFragment2 extends BookingFragment implements DatePickerUtil.OnDatePickedListener, ServiceMenuSelectFragment.ServiceMenuListener, ListDialogFragment.ListSelectionListener {

	/**
	 * Used for debug logging and also as the fragment-manager tag when the service menu dialog is
	 * shown.
	 */
	private static final String TAG = "BookingFragment";

	/**
	 * Read from the host intent extra "fromCheckoutFlg". When true, delete, service record and
	 * repeat are hidden, no confirmation message is sent, and the saved booking is returned as the
	 * activity result.
	 */
	private boolean fromCheckout = false;

	private MaterialAutoCompleteTextView phoneInput;
	private MaterialAutoCompleteTextView nameInput;
	/**
	 * The chosen customer. While it is null, saveBooking refuses to save. For walk-ins and special
	 * bookings it holds a Customer built with id -10, and applyFormToBooking copies it into the
	 * booking.
	 */
	private Customer customer;
	private Button viewCustomerButton;
	private Button selectServiceButton;
	private CheckBox breakCheckBox;
	private LinearLayout serviceLayout;
	private LinearLayout breakContent;
	private TextView breakStartTime;
	private TextView breakLength;
	private Button phoneButton;

	private CheckBox newCustomerCheckBox;
	private CheckBox namedCheckBox;

	/**
	 * Holds the current customer's pets, reloaded on every tap of the pet field. onItemsSelected
	 * indexes into it by picker position, so it must be the same list the picker was shown.
	 */
	private List<Pet> petList;
	/**
	 * Filled by the background thread in onCreateView and used only as the contents of the phone
	 * and name autocomplete adapters.
	 */
	private List<Customer> customerNameList;
	private List<Customer> customerPhoneList;
	/**
	 * Set by selectCustomer, the rebook setup, populateForm and onItemsSelected, then passed to
	 * PetSelectionUtil.savePets on save. selectCustomer(null) sets it to null.
	 */
	private List<Pet> selectedPets = new ArrayList<Pet>();
	/**
	 * Break length in hours. It is written by the interval picker callback and by populateForm's
	 * default, and applyFormToBooking may shrink it when it does not fit inside the booking.
	 */
	private double breakHours;

	private EditText petInput;
	private TextWatcher memoWatcher;



	// flag to check activity return from other page. refresh when return
	private boolean needsRefresh = true;
	/**
	 * Service menu master ids chosen for this booking. It is handed to ServiceMenuSelectFragment,
	 * and onConfirm and applyFormToBooking read it to work out the end time and build the
	 * booking's service list.
	 */
	private List<Integer> selectedMenuIds = new ArrayList<>();

	

	@Override
	public void onAttach(final Context hostActivity) {
		LogUtil.logDebug(TAG, "onAttach called");
		super.onAttach(hostActivity);
	}

	/**
	 * The inherited rootView, booking, spinner and buttons are used as soon as super.onCreateView
	 * returns, so that call has to stay first.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// A special booking keeps the customer object it already carries instead of one picked on
		// this screen.
		if (booking.isSpecialBooking()) {
			customer = booking.getCustomer();
		}
		LogUtil.logDebug(TAG, "stylist id " + booking.getStylist().getId());

		fromCheckout = activity.getIntent().getBooleanExtra("fromCheckoutFlg", false);

		breakStartTime = rootView.findViewById(R.id.break_start_time);
		breakLength = rootView.findViewById(R.id.break_length);
		kennelCheckInDate = rootView.findViewById(R.id.kennel_check_in_date);
		kennelCheckInTime = rootView.findViewById(R.id.kennel_check_in_time);
		kennelCheckOutDate = rootView.findViewById(R.id.kennel_check_out_date);
		kennelCheckOutTime = rootView.findViewById(R.id.kennel_check_out_time);

		breakContent = rootView.findViewById(R.id.break_content);
		breakCheckBox = rootView.findViewById(R.id.break_cb);
		// INVISIBLE rather than GONE, so the break row keeps its space and the layout does not
		// jump when the box is toggled.
		breakCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					breakContent.setVisibility(View.VISIBLE);
				} else {
					breakContent.setVisibility(View.INVISIBLE);
				}

			}
		});

		// Dropdown width in pixels: 90% of the screen width, capped at 300 dp. For example, a
		// width of 1080 px at density 3 gives min(972, 900) = 900 px.
		int dd = (int) Math.min(0.9 * BaseApplication.screenWidth, 300 * BaseApplication.density);


		phoneInput = rootView.findViewById(R.id.phone);
		// The Handler is created here on the UI thread, so the posted Runnable builds the adapter
		// back on that thread while the customer query runs on a worker thread.
		final Handler phoneHandler = new Handler();
		Thread phoneThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// all customer for access
				LogUtil.logDebug(TAG, "query all phone for quick search");
				customerPhoneList = CustomerMgr.listPhoneContacts();
				phoneHandler.post(new Runnable() {

					@Override
					public void run() {
						// create autocomplete list
						LogUtil.logDebug(TAG, "create arrayAdapter for phoneSearch");
						// The fragment may have been detached before the query finished; with no
						// activity, the adapter is not built and the case is only logged.
						if (getActivity() != null) {
							ArrayAdapter<Customer> adapter = new ArrayAdapter<>(getActivity(),
									android.R.layout.simple_dropdown_item_1line, customerPhoneList);
							if (phoneInput != null) {
								phoneInput.setAdapter(adapter);
								// A threshold of 1 makes suggestions appear after the first typed
								// character.
								phoneInput.setThreshold(1);
								phoneInput.setDropDownWidth(dd);
								LogUtil.logDebug(TAG, "autocomp adapter size " + adapter.getCount());
								phoneInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
										LogUtil.logDebug(TAG, "item selected " + position + " count : "
												+ parent.getCount());
										// Picking a suggestion goes through selectCustomer, the
										// same path used when a customer comes back from the
										// search screen.
										selectCustomer((Customer) parent.getItemAtPosition(position));
									}
								});
							}
						} else {
							LogUtil.logDebugOrReport(TAG, "getActivity null for autocompletetextview");
						}
					}
				});
			}
		});
		phoneThread.start();

		nameInput = rootView.findViewById(R.id.name);
		// Same pattern as the phone list: query on a worker thread, then build the adapter on the
		// UI thread through the Handler.
		final Handler nameHandler = new Handler();
		Thread nameThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// all customer for access
				LogUtil.logDebug(TAG, "query all names for quick search");
				customerNameList = CustomerMgr.searchDefault(null);
				nameHandler.post(new Runnable() {

					@Override
					public void run() {
						// create autocomplete list
						LogUtil.logDebug(TAG, "create arrayAdapter for allCustomer");
						if (getActivity() != null) {
							ArrayAdapter<Customer> adapter = new ArrayAdapter<>(getActivity(),
									android.R.layout.simple_dropdown_item_1line, customerNameList);
							if (nameInput != null) {
								nameInput.setAdapter(adapter);
								nameInput.setThreshold(1);
								nameInput.setDropDownWidth(dd);
								LogUtil.logDebug(TAG, "autocomp adapter size " + adapter.getCount());
								nameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
										LogUtil.logDebug(TAG, "item selected " + position + " count : "
												+ parent.getCount());
										selectCustomer((Customer) parent.getItemAtPosition(position));
									}
								});
							}
						} else {
							LogUtil.logDebugOrReport(TAG, "getActivity null for autocompletetextview");
						}
					}
				});
			}
		});
		nameThread.start();

		// clear walkin value when type to search
		nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				LogUtil.logDebugFormat(TAG, "focus changed %b %s", hasFocus, nameInput.getText());
				// On focus, the walk-in placeholder text is cleared so the user can type a search.
				// When focus leaves, the field goes back to the selected customer's name, so
				// half-typed text is discarded unless a suggestion was picked.
				if (hasFocus && getString(R.string.walk_in).equals(nameInput.getText().toString())) {
					nameInput.setText("");
				} else if (!hasFocus && customer != null) {
					nameInput.setText(customer.getName());
				}
			}
		});

		newCustomerCheckBox = rootView.findViewById(R.id.cb_new_customer);
		namedCheckBox = rootView.findViewById(R.id.cb_named);
		Button identifyButton = rootView.findViewById(R.id.button_identify);
		viewCustomerButton = rootView.findViewById(R.id.button_view_customer);
		Button registerButton = rootView.findViewById(R.id.button_regist_new_customer);
		serviceLayout = rootView.findViewById(R.id.service_layout);

		// The stylist list is reloaded only while the service is not yet complete.
		if (!booking.isServiceCompleteFlg()) {
			stylistSpinner.refreshWithSpecialItems();
		}
		stylistSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				WeeklySchedule stylist = (WeeklySchedule) stylistSpinner.getItemAtPosition(position);
				// The named checkbox only makes sense for a real stylist, so it is hidden when the
				// selected stylist has a null id.
				namedCheckBox.setVisibility(stylist.getId() == null ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});


		// All three date fields report to onDatePicked, which only marks the form changed; the
		// dates themselves are read later through getSelectedCalendars.
		DatePickerUtil.setupDatePickerWithRange(startDateView,this, false, false, true);
		DatePickerUtil.setupDatePickerWithRange(kennelCheckInDate,this, false, false, true);
		DatePickerUtil.setupDatePickerWithRange(kennelCheckOutDate,this, false, false, true);
		kennelCheckInTime.setOnClickListener(timeClickListener);
		kennelCheckOutTime.setOnClickListener(timeClickListener);
		breakStartTime.setOnClickListener(timeClickListener);

		// The picker reads and writes breakHours through this callback, converting between the
		// double field and the float the interface uses.
		WidgetUtil.setupTimeIntervalPicker(breakLength, false, getString(R.string.str_break),new WidgetUtil.DurationCallback() {
			@Override
			public void setDuration(float hours) {
				breakHours = hours;
			}

			@Override
			public float getDuration() {
				return (float) breakHours;
			}
		});

		selectServiceButton = rootView.findViewById(R.id.select_service);
		identifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CustomerSearchActivity.class);
				intent.putExtra("fromBookingFlg", true);
				// Request code 0; the chosen customer comes back in onActivityResult under
				// "customerEntity".
				startActivityForResult(intent, 0);
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveBooking();
			}
		});

		selectServiceButton.setOnClickListener(serviceClickListener);
		serviceLayout.setOnClickListener(serviceClickListener);

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion is refused while a service record or a payment is attached to the
				// booking.
				if (booking.isServiceCompleteFlg()) {
					showMessage(getString(R.string.msg_can_not_delete_parent_record_as_child_record_exists,
							getString(R.string.booking), getString(R.string.service_record)));
					return;
				}

				if (booking.getPaymentId() != null) {
					showMessage(getString(R.string.msg_can_not_delete_parent_record_as_child_record_exists,
							getString(R.string.booking), getString(R.string.payment)));
					return;
				}

				LogUtil.logDebug(TAG, "delete : master id " + booking.getMasterBookingId());
				// A booking without a master id is a single booking and gets a simple confirm
				// dialog. A repeated booking is offered "only this" or "all".
				if (booking.getMasterBookingId() == null) {
					AlertDialogBuilder ad = new AlertDialogBuilder(getActivity());
					ad.setTitle(R.string.confirmation);
					ad.setMessage(getString(R.string.msg_confirm_delete));
					ad.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The database delete runs before the calendar delete and before the
							// activity finishes, so the calendar entry is removed only for a
							// booking that is already gone from the database.
							BookingMgr.deleteBooking(booking);
							if (AppPreferences.isSyncGoogleCalendar()) {
								googleCalendarUtil.deleteEvent(booking);
							}
							Toast.makeText(getActivity(), R.string.msg_deleted, Toast.LENGTH_SHORT).show();
							if (getActivity() != null) {
								getActivity().finish();
							}
						}
					});
					ad.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// do nothing
						}
					});
					ad.show();
				} else {
					// case repeated booking
					// ask repeat to delete
					LogUtil.logDebug(TAG,"deleting repeat booking : master id " + booking.getMasterBookingId());
					AlertDialogBuilder ad = new AlertDialogBuilder(getActivity());
					ad.setTitle(R.string.confirmation);
					ad.setMessage(R.string.msg_delete_repeat_booking);
					ad.setNegativeButton(R.string.only_this_booking, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							BookingMgr.deleteBooking(booking);
							Toast.makeText(getActivity(), R.string.msg_deleted, Toast.LENGTH_SHORT).show();
							if (AppPreferences.isSyncGoogleCalendar()) {
								googleCalendarUtil.deleteEvent(booking);
							}
							if (getActivity() != null) {
								getActivity().finish();
							}
						}
					});
					ad.setPositiveButton(R.string.all, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// delete children that are not done and not paid
							List<Booking> fl = BookingMgr.findByMasterBookingId(booking.getMasterBookingId());
							for (Booking fb : fl) {
								if (!fb.isServiceCompleteFlg() && fb.getPaymentId() == null) {
									BookingMgr.deleteBooking(fb);
									if (AppPreferences.isSyncGoogleCalendar()) {
										googleCalendarUtil.deleteEvent(fb);
									}
								}
							}
							Toast.makeText(getActivity(), R.string.msg_deleted, Toast.LENGTH_SHORT).show();
							if (getActivity() != null) {
								getActivity().finish();
							}
						}
					});
					ad.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// do nothing
						}
					});
					ad.create().show();

				}
			}
		});

		viewCustomerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CustomerInfoActivity.class);
				// Uses request code 0, so the customer edited there comes back through
				// selectCustomer and replaces the current one.
				intent.putExtra("customerEntity", customer);
				intent.putExtra("fromBooking", true);
				// start activity to use onActivityResult
				startActivityForResult(intent, 0);
			}
		});

		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No customer extra is passed, so the screen opens empty for registration. A
				// result code of 1 then ticks the new-customer box in onActivityResult.
				Intent intent = new Intent(getActivity(), CustomerInfoActivity.class);
				// start activity to use onActivityResult
				startActivityForResult(intent, 0);
			}
		});

		serviceRecordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A service record needs a stylist, so the button stops here when the booking has
				// none.
				if (booking.getStylistId() == null) {
					showMessage(getString(R.string.msg_common_select, getString(R.string.stylist)));
					return;
				}
				LogUtil.logDebugFormat(TAG, "changed ? %b", formChanged);
				// With unsaved edits, the user can save first, continue without saving, or cancel.
				if (formChanged) {
					AlertDialogBuilder ad = new AlertDialogBuilder(getActivity());
					ad.setMessage(R.string.msg_booking_edited_need_save);
					ad.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							saveBooking();
							if (!formChanged) {
								openServiceRecord();
							}
						}
					});
					ad.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							openServiceRecord();
						}
					});
					ad.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					ad.create().show();
				} else {
					openServiceRecord();
				}
			}
		});

		// The pet field and kennel behaviour exist only in the grooming app build.
		if (PackageUtil.isTapGroomApp()) {
			rootView.findViewById(R.id.pet_layout).setVisibility(View.VISIBLE);
			petInput = rootView.findViewById(R.id.pet);
			// TYPE_NULL keeps the soft keyboard closed, so the field behaves like a button that
			// opens the pet picker.
			petInput.setInputType(InputType.TYPE_NULL);
			petInput.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// -10 is the walk-in customer
					if (customer == null || customer.getId().intValue() == -10) {
						v.setSelected(false);
						return;
					}

					// Reloaded on every tap so that the picker positions later given to
					// onItemsSelected match this exact list.
					petList = PetDao.listPetsByCustomer(customer.getId(), true);
					if (petList.size() == 0) {
						AlertDialogBuilder ad = new AlertDialogBuilder(getActivity());
						ad.setTitle(R.string.error);
						ad.setMessage(getString(R.string.msg_no_pet_registered));
						ad.setPositiveButton(R.string.register, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(getActivity(), CustomerInfoActivity.class);
								intent.putExtra("customerEntity", customer);
								intent.putExtra("openPet", true);
								intent.putExtra("fromBooking", true);
								// start activity to use onActivityResult
								startActivityForResult(intent, 0);
							}
						});
						ad.setNegativeButton(R.string.cancel, null);
						Dialog d = ad.create();
						// The dialog is shown only while the activity is not finishing, so it is
						// never attached to a closing window.
						if (!getActivity().isFinishing()) {
							d.show();
						}
						return;
					}
					PetSelectionUtil.showPetPicker(getActivity(), BookingFragment2.this, petList, selectedPets, booking);
				}
			});
			// end date for kennel is the next day
			if (booking.isUnassignedStylist() && booking.getId() == null && !booking.isRebooked()) {
				// Only for a new kennel booking that is not a rebook; the checkout is moved to the
				// same time the next day, for example Mon 10:00 in, Tue 10:00 out.
				Calendar cal = new GregorianCalendar();
				cal.setTime(booking.getStartDateTime());
				cal.add(Calendar.DAY_OF_YEAR, 1);
				booking.setEndDateTime(cal.getTime());
			}
		}

		// A rebook copies the previous booking's customer, services and break settings into the
		// new booking; the pets and kennel length are handled below.
		if (rebookBooking != null) {
			LogUtil.logDebug(TAG,"setting for rebook");
			booking.setCustomer(rebookBooking.getCustomer());
			booking.setCustomerId(rebookBooking.getCustomerId());
			booking.setServiceMenuList(rebookBooking.getServiceMenuList());
			LogUtil.logDebugFormat(TAG, "kennel to kennel ? %b %b",
					rebookBooking.isUnassignedStylist(), booking.isUnassignedStylist());
			booking.setBreakLength(rebookBooking.getBreakLength());
			booking.setBreakOffset(rebookBooking.getBreakOffset());
			if (PackageUtil.isTapGroomApp()) {
				selectedPets = new ArrayList<>();
				// The pets come from the ones serviced in the previous booking, so selectCustomer
				// does not reload them for rebooked bookings.
				for (BookingPet bp : ServicedPetMgr.findByBooking(rebookBooking.getId())) {
					selectedPets.add(bp.getPet());
				}
				petInput.setText(PetSelectionUtil.joinPetNamesWithBreed(selectedPets));
				if (booking.isUnassignedStylist()) {
					// set checkout time 1 day after check in
					long duration = 24 * 60 * 60 * 1000; // default 1 day
					// A kennel rebooked from a kennel keeps the earlier stay's length. For
					// example, a 3-day stay gives 259,200,000 ms, added to the new check-in.
					if (rebookBooking.isUnassignedStylist()) {
						// use booking duration
						duration = rebookBooking.getEndDateTime().getTime() - rebookBooking.getStartDateTime().getTime();
					}
					Calendar cal = Calendar.getInstance();
					cal.setTime(booking.getStartDateTime());
					cal.add(Calendar.MILLISECOND, (int) duration);
					booking.setEndDateTime(cal.getTime());
					LogUtil.logDebugFormat(TAG, "checkout time : %s",FormatUtil.formatDateOnly(booking.getEndDateTime()));
				}
			}
		}

		phoneButton = rootView.findViewById(R.id.button_phone);
		phoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes whatever text is currently in the phone field to the phone action dialog.
				WidgetUtil.showPhoneActionDialog(getActivity(),phoneInput.getText().toString());
			}
		});

		rootView.findViewById(R.id.button_add_walk_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shown only for a new walk-in reached from checkout. The form is applied and the
				// booking returned as the result, without being saved here.
				if (!applyFormToBooking()) {
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("booking", booking);
				if (getActivity() != null) {
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				}
			}
		});
		// Online and rebooked bookings arrive with a customer, which is selected now so the name,
		// phone, pets and alert memo are filled in.
		if (booking.isOnlineBookingFlg() ||
				booking.isRebooked()) {
			selectCustomer(booking.getCustomer());
		}

		return rootView;
	}

	/**
	 * Makes c the current customer and pushes it into the booking and the name, phone, pet and
	 * view-customer widgets; null clears them. It always sets formChanged, even for null.
	 */
	private void selectCustomer(Customer c) {
		LogUtil.logDebug(TAG, "customer selected");
		customer = c;
		if (c != null) {
			booking.setCustomer(c);
			nameInput.setText(c.getName());
			phoneInput.setText(c.getPhoneNumber());
			phoneButton.setEnabled(!FormatUtil.isEmptyEditText(phoneInput));
			newCustomerCheckBox.setChecked(false);
			if (PackageUtil.isTapGroomApp() && !booking.isRebooked()) {
				selectedPets = PetDao.listPetsByCustomer(c.getId(), true);
				petInput.setText(PetSelectionUtil.joinPetNamesWithBreed(selectedPets));
			}
			viewCustomerButton.setEnabled(true);
			viewCustomerButton.setVisibility(View.VISIBLE);
			// A customer alert is put in front of any existing memo. For example, the alert
			// "Allergic" and the memo "Bring towel" give "Allergic\nBring towel".
			if (!FormatUtil.isEmpty(c.getAlert())) {
				if (!FormatUtil.isEmptyEditText(memoInput)) {
					String memoString = c.getAlert() + "\n" + memoInput.getText();
					memoInput.setText(memoString);
				} else {
					memoInput.setText(c.getAlert());
				}
			}
		} else {
			nameInput.setText(null);
			phoneInput.setText(null);
			phoneButton.setEnabled(false);
			newCustomerCheckBox.setChecked(false);
			if (PackageUtil.isTapGroomApp()) {
				selectedPets = null;
				petInput.setText(null);
			}
			viewCustomerButton.setVisibility(View.GONE);
		}

		formChanged = true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.logDebug(TAG, "DEBUG : request/result " + requestCode + " " + resultCode + " " + data);
		// 0: customer search/info, 2: confirmation message
		if (requestCode == 0) {
			if (data != null) {
				Customer c = (Customer) data.getSerializableExtra("customerEntity");
				selectCustomer(c);
			}
			// A result code of 1 from the customer screen marks the booking as a new customer.
			if (resultCode == 1) {
				newCustomerCheckBox.setChecked(true);
			}
			// An existing booking is read again, since the other screen may have changed or
			// deleted it. If it is unchanged, needsRefresh is cleared so onResume does not run
			// populateForm, which would reload the customer and undo the selection just made.
			if (booking.getId() != null) {
				Booking b = BookingMgr.getBookingById(booking.getId());
				if (b == null) {
					// may have deleted
					requireActivity().finish();
					return;
				}
				if (!booking.getUpdateTstamp().equals(b.getUpdateTstamp())) {
					// if there is no difference, no refresh
					booking = b;
				} else {
					needsRefresh = false;
				}
			} else {
				// A new booking has nothing stored to reload, and populateForm would reset it to
				// walk-in, so the refresh is skipped to keep the chosen customer.
				needsRefresh = false;
			}
		} else if (requestCode == 2) {
			// Whatever the result code, returning from the confirmation screen means the booking
			// was already saved, so the screen closes.
			if (getActivity() != null) {
				Toast.makeText(getActivity(), R.string.msg_saved, Toast.LENGTH_SHORT).show();
				getActivity().finish();
			}
		}
	}

	/**
	 * Fills every widget from the booking. A new booking gets defaults and a customer chosen by
	 * how it was created, while an existing booking is reloaded from the database first.
	 */
	private void populateForm() {
		if (!booking.isUnassignedStylist()) {
			startTimeView.setText(FormatUtil.formatTime(booking.getStartDateTime()));
			endTimeView.setText(FormatUtil.formatTime(booking.getEndDateTime()));
			startDateView.setText(FormatUtil.formatDateWithWeekday(booking.getStartDateTime()));
		} else {
			kennelCheckInTime.setText(FormatUtil.formatTime(booking.getStartDateTime()));
			kennelCheckOutTime.setText(FormatUtil.formatTime(booking.getEndDateTime()));
			kennelCheckInDate.setText(FormatUtil.formatDateWithWeekday(booking.getStartDateTime()));
			kennelCheckOutDate.setText(FormatUtil.formatDateWithWeekday(booking.getEndDateTime()));
		}
		stylistSpinner.selectStylist(booking.getStylist());
		// break
		breakHours = booking.getBreakLength() == null || booking.getBreakLength() <= 0
				? AppPreferences.getTimeInterval() / (float) 60 : booking.getBreakLength();
		// With no stored break, it defaults to one time interval in hours. For example, an
		// interval of 15 gives 0.25 h, shown as 15 minutes.
		breakLength.setText(FormatUtil.formatMinutes(Math.round((float) breakHours * 60),getResources().getConfiguration().locale));
		// Break start is the booking start plus the offset in hours, or one time interval when no
		// offset is stored. For example, a 9:00 start with offset 1.5 gives 10:30.
		Calendar breakStart = Calendar.getInstance();
		breakStart.setTime(booking.getStartDateTime());
		if (booking.getBreakOffset() == null) {
			breakStart.add(Calendar.MINUTE,AppPreferences.getTimeInterval());
		} else {

			breakStart.add(Calendar.MINUTE,Math.round(booking.getBreakOffset().floatValue()*60));
			LogUtil.logDebugFormat(TAG, "breakoffset %f %d", booking.getBreakOffset(),
					Math.round(booking.getBreakOffset().floatValue()*60));
		}
		breakStartTime.setText(FormatUtil.formatTime(breakStart.getTime()));
		// A new booking shows repeat and service selection and hides delete and service record,
		// since there is nothing stored to delete or record against.
		if (booking.getId() == null) {
			// case new booking
			rootView.findViewById(R.id.repeat_parent).setVisibility(View.VISIBLE);
			serviceRecordButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			selectServiceButton.setVisibility(View.VISIBLE);
			LogUtil.logDebugFormat(TAG, "customer check %b %b %b", booking.isOnlineBookingFlg(),
					booking.isRebooked(), booking.isRebookingMarked());
			// Rebooking-marked bookings keep their own customer, online and rebooked ones load
			// services, memo and customer from their data, and all others start as walk-ins.
			if (booking.isRebookingMarked()) {
				customer = booking.getCustomer();
			} else if (booking.isOnlineBookingFlg() || booking.isRebooked()) {
				// online/rebook booking

				selectedMenuIds = new ArrayList<>();
				if (booking.getServiceMenuList() != null) {
					for (BookingServiceMenu m : booking.getServiceMenuList()) {
						LogUtil.logDebugFormat(TAG, "adding preselected menu : %d", m.getServiceMenuMasterId());
						selectedMenuIds.add(m.getServiceMenuMasterId());
					}
				}
				memoInput.setText(booking.getMemo());
				LogUtil.logDebugFormat(TAG,"rebook booking id %d ",booking.getRebookBookingId());
				customer = CustomerMgr.findById(booking.getCustomerId());
			} else {
				viewCustomerButton.setVisibility(View.GONE);
				// walk-in customer
				customer = new Customer(-10);
			}
			// The named box starts checked only for a non-kennel booking with a stylist that has
			// an id, and when EntityCache.getStylists() holds more than one entry.
			namedCheckBox.setChecked(!booking.isUnassignedStylist() && booking.getStylist().getId() != null &&
					EntityCache.getStylists().size() > 1);
		} else {
			// case to edit exisitng booking
			booking = BookingMgr.getBookingById(booking.getId());
			// The booking is replaced by its database copy; if that copy no longer exists, the
			// screen closes and nothing else is filled.
			if (booking == null) {
				if (getActivity() != null) {
					getActivity().finish();
				}
				return;
			}
			LogUtil.logDebugFormat(TAG, "customer id : %s %b", booking.getCustomerId(), customer == null);
			// A special booking shows as a walk-in, while any other booking loads its customer by
			// id.
			if (!booking.isSpecialBooking()) {
				customer =  CustomerMgr.findById(booking.getCustomerId());
			} else {
				// walk-in customer
				customer = new Customer(-10);
			}
			newCustomerCheckBox.setChecked(booking.isNewCustomerFlg());
			// Stored inverted: a checked box means nonNamedFlg is false, the same mapping
			// applyFormToBooking writes back.
			namedCheckBox.setChecked(!booking.isNonNamedFlg());

			selectedMenuIds = new ArrayList<>();
			for (BookingServiceMenu m : booking.getServiceMenuList()) {
				selectedMenuIds.add(m.getServiceMenuMasterId());
			}

			phoneInput.setText(customer.getPhoneNumber());
			phoneButton.setEnabled(!FormatUtil.isEmptyEditText(phoneInput));
			memoInput.setText(booking.getMemo());
			viewCustomerButton.setVisibility(View.VISIBLE);
			nameInput.clearFocus();

			deleteButton.setVisibility(View.VISIBLE);
			serviceRecordButton.setVisibility(View.VISIBLE);

			if (PackageUtil.isTapGroomApp()) {
				selectedPets = PetSelectionUtil.getBookingPets(booking);
				petInput.setText(PetSelectionUtil.joinPetNamesWithBreed(selectedPets));
			}
		}
		// The break box is ticked exactly when an offset is stored, and applyFormToBooking clears
		// the offset when the box is off.
		breakCheckBox.setChecked(booking.getBreakOffset() != null);
		breakContent.setVisibility(booking.getBreakOffset() != null ? View.VISIBLE : View.INVISIBLE);
		refreshServiceSummary();
		// Walk-ins show the localised walk-in text, which the name field's focus listener clears
		// when the user starts typing.
		nameInput.setText(customer.isWalkIn() ?
				getString(R.string.walk_in) : customer.getName());
		LogUtil.logDebugFormat(TAG,"cust name : %s",nameInput.getText());

		// When reached from checkout, a new walk-in only gets the add-walk-in button. Other
		// bookings stay editable but lose delete and service record, and repeat is always hidden.
		if (fromCheckout) {
			// case from check out. Cannot delete/service record
			// walk-in should require input. others should show with edit option
			if (customer.isWalkIn() && booking.getId() == null) {
				rootView.findViewById(R.id.customer_layout).setVisibility(View.GONE);
				rootView.findViewById(R.id.pet_layout).setVisibility(View.GONE);
				rootView.findViewById(R.id.button_save).setVisibility(View.GONE);
				rootView.findViewById(R.id.button_add_walk_in).setVisibility(View.VISIBLE);
			} else {
				rootView.findViewById(R.id.button_delete).setVisibility(View.GONE);
				rootView.findViewById(R.id.button_service_record).setVisibility(View.GONE);
			}
			rootView.findViewById(R.id.repeat_parent).setVisibility(View.GONE);
		}
		if (booking.isSpecialBooking()) {
			// disable edit
			viewCustomerButton.setEnabled(false);
		}
		// Kennel bookings swap the time row for check-in and check-out fields and hide repeat and
		// break.
		if (booking.isUnassignedStylist()) {
			rootView.findViewById(R.id.appointment_time_layout).setVisibility(View.GONE);
			kennelLayout.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.repeat_parent).setVisibility(View.GONE);
			rootView.findViewById(R.id.break_parent).setVisibility(View.GONE);
		} else {
			kennelLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		LogUtil.logDebug(TAG, "on Resume : refresh? " + needsRefresh);

		// Focus is cleared before populating so the name focus listener does not rewrite the text
		// that populateForm is about to set.
		nameInput.clearFocus();
		memoInput.removeTextChangedListener(memoWatcher);

		// needsRefresh is cleared only by onActivityResult. It is reset here so that the next
		// resume repopulates again.
		if (needsRefresh) {
			populateForm();
		} else {
			needsRefresh = true;
		}

		super.onResume();
		// Any memo edit marks the form changed, which drives the save prompt before opening the
		// service record.
		memoWatcher = new TextWatcher() {

			CharSequence previousText = null;

			@Override
			public void afterTextChanged(Editable editable) {
				LogUtil.logDebug(TAG, "memo edit");
				formChanged = true;
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
				previousText = charSequence;
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				if (charSequence != null && charSequence.equals(previousText)) {
					// no change
				}
			}
		};
		memoInput.addTextChangedListener(memoWatcher);

	}

	/**
	 * Saves only after the host activity's trial-limit check passes and a customer is set. It
	 * updates or inserts the booking, syncs the calendar and pets, then either hands over to the
	 * confirmation screen or finishes.
	 */
	private void saveBooking() {
		LogUtil.logDebug(TAG, "saveButton clicked");

		if (getActivity() != null && ((BaseActivity) getActivity()).checkTrialLimit(2)) {
			if (customer == null) {
				showMessage(getString(R.string.msg_common_select, getString(R.string.customer)));
				return;
			}
			// set new values
			if (!applyFormToBooking()) {
				return;
			}

			// The list starts with this booking's start in epoch milliseconds; repeat dates are
			// appended and the whole list goes to the confirmation screen.
			ArrayList<Long> dateList = new ArrayList<Long>();
			dateList.add(booking.getStartDateTime().getTime());

			// save
			if (booking.getId() != null) {
						// Existing booking: update, calendar update, and pets saved with the
						// update flag true.
						BookingMgr.updateBooking(booking);
				if (AppPreferences.isSyncGoogleCalendar()) {
					googleCalendarUtil.updateEvent(booking);
				}
				if (PackageUtil.isTapGroomApp()) {
					// update serviced pet
					PetSelectionUtil.savePets(selectedPets, booking, true);
				}
			} else {
				LogUtil.logDebug(TAG, "saveButton clicked inserting,,,");
				// The new id is stored on the booking before the online-booking link and the pet
				// save, both of which need it.
				Integer id = BookingMgr.insertBooking(booking);
				booking.setId(id);
				// when online booking, set booking id
				if (booking.isOnlineBookingFlg()) {
					// The online booking record that started this screen is pointed at the newly
					// inserted booking.
					Booking2 ob = (Booking2) getActivity().getIntent().getSerializableExtra("onlineBooking");
					if (ob != null) {
						ob.setBookingId(booking.getId());
						OnlineBookingMgr.update(ob);
					}
				}
				if (PackageUtil.isTapGroomApp()) {
					PetSelectionUtil.savePets(selectedPets, booking, false);
				}
				if (AppPreferences.isSyncGoogleCalendar()) {
					googleCalendarUtil.insertEvent(booking);
				}
			}
			// repeated booking setup
			if (repeatCheckBox.isChecked()) {
				dateList.addAll(getRepeatDates());
			}

			// A confirmation message is offered only when the preference is on and the booking is
			// not special, not completed and not from checkout. In that case the activity finishes
			// later, in onActivityResult request 2.
			if (AppPreferences.isSendConfirmationMessage() &&
					!booking.isSpecialBooking() &&
					!booking.isServiceCompleteFlg() && !fromCheckout) {
				sendConfirmation(dateList);
			} else {
				// The checkout screen gets the saved booking back as the RESULT_OK data.
				if (fromCheckout) {
					Intent intent = new Intent();
					intent.putExtra("booking",booking);
					if (getActivity() != null) {
						getActivity().setResult(Activity.RESULT_OK,intent);
					}
				}
				Toast.makeText(getActivity(), R.string.msg_saved, Toast.LENGTH_SHORT).show();
				getActivity().finish();
			}
			formChanged = false;
		}
	}

	/**
	 * Copies times, stylist, memo, customer, services, flags and break from the widgets into the
	 * booking. When start equals end it shows a message and returns false, leaving the booking as
	 * it was.
	 */
	private boolean applyFormToBooking() {
		// value setup
		Calendar[] cal = getSelectedCalendars();

		// duration 0 is not accepted
		if (cal[0].equals(cal[1])) {
			showMessageRes(R.string.msg_start_end_same);
			return false;
		}
		booking.setStartDateTime(cal[0].getTime());
		booking.setEndDateTime(cal[1].getTime());
		WeeklySchedule stylist;
		// Kennel bookings get a pseudo stylist with id -11 instead of the spinner's choice.
		if (!booking.isUnassignedStylist()) {
			stylist = stylistSpinner.getSelectedItem();
		} else {
			// kennel pseudo stylist
			stylist = new WeeklySchedule();
			stylist.setId(-11);
			stylist.setName(getString(R.string.kennel));
		}
		booking.setStylistId2(stylist.getId());
		booking.setStylist(stylist);
		booking.setMemo(memoInput.getText().toString());
		booking.setCustomerId(customer.getId());
		booking.setCustomer(customer);
		List<BookingServiceMenu> menuList = new ArrayList<>();
		// The service list is rebuilt from the ids each time. Ids missing from EntityCache are
		// skipped, and for a new booking the booking id set here is still null.
		for (Integer mid : selectedMenuIds) {
			BookingServiceMenu bm = new BookingServiceMenu();
			ServiceMenuMaster m = EntityCache.findServiceMenuById(mid);
			if (m == null) continue;
			bm.setServiceMenuMaster(m);
			bm.setServiceMenuName(bm.getServiceMenuMaster().getMenu());
			bm.setBookingId(booking.getId());
			bm.setServiceMenuMasterId(mid);
			menuList.add(bm);
			LogUtil.logDebug(TAG, "menu checked id : " + bm.getServiceMenuMasterId());
		}
		booking.setServiceMenuList(menuList);
		booking.setNewCustomerFlg(newCustomerCheckBox.isChecked());
		booking.setNonNamedFlg(!namedCheckBox.isChecked());
		// Break values are stored in hours relative to the booking start, and they are cleared
		// when the box is off or the time text does not parse.
		if (!breakCheckBox.isChecked()) {
			booking.setBreakOffset(null);
			booking.setBreakLength(null);
		} else {
			Date breakStart = FormatUtil.parseTime(breakStartTime.getText().toString());
			if (breakStart != null) {
				// Worked example: start 9:00, end 12:00, break at 13:00, interval 15, breakHours
				// 1. The offset 4 is at least bookLen 3, so it becomes 2.75; 2.75 + 1 exceeds 3,
				// so breakHours becomes 0.25.
				double breakOffset = SystemTimeUtil.getHourOfDay(breakStart) - SystemTimeUtil.getHourOfDay(booking.getStartDateTime());
				double bookLen = SystemTimeUtil.getHourOfDay(booking.getEndDateTime()) - SystemTimeUtil.getHourOfDay(booking.getStartDateTime());
				LogUtil.logDebugFormat(TAG, "break offset mins before adjust : %f bookLen %f", breakOffset, bookLen);
				// A break set before the booking start is moved to the start.
				if (breakOffset < 0) {
					breakOffset = 0;
				}
				if (breakOffset >= bookLen) {
					breakOffset = bookLen - ((float) AppPreferences.getTimeInterval() / 60f);
				}
				if (breakOffset + breakHours > bookLen) {
					breakHours = bookLen - breakOffset;
				}
				// Whatever the booking length, the stored break is never longer than 6 hours.
				if (breakHours > 6) {
					breakHours = 6;
				}
				LogUtil.logDebugFormat(TAG, "break offset mins : %f breakLength %f", breakOffset, breakHours);
				booking.setBreakLength(breakHours);
				booking.setBreakOffset(breakOffset);
			} else {
				booking.setBreakOffset(null);
				booking.setBreakLength(null);
			}
		}
		return true;
	}

	@Override
	public void onDatePicked() {
		// Picking a date only marks the form dirty; the dates are read when the form is applied.
		formChanged = true;
	}

	@Override
	public void onSelectionCancelled() {
		// do nothing
	}

	@Override
	public void onClear() {

	}

	/**
	 * Opens the confirmation screen with request code 2. The dates are passed as a long array built
	 * by ArrayUtils.toPrimitive.
	 */
	private void sendConfirmation(ArrayList<Long> dateList) {
		// open the confirmationsend activity
		Intent intent = new Intent(getActivity(), ConfirmationMessageSendActivity.class);
		booking.setCustomer(customer);
		intent.putExtra("booking", booking);
		intent.putExtra("bookDateList", ArrayUtils.toPrimitive(dateList.toArray(new Long[0])));
		startActivityForResult(intent, 2);
	}

	private void openServiceRecord() {
		// gather booking ids and position, then open the service record activity
		int[] bookingList;
		// A completed, non-special booking opens with all of the customer's bookings from
		// BookingMgr.findByCustomer, so the user can move between records. Otherwise only this
		// booking is passed.
		if (!booking.isSpecialBooking() && booking.isServiceCompleteFlg()) {
			List<Booking> bl = BookingMgr.findByCustomer(booking.getCustomerId(), true);
			bookingList = new int[bl.size()];
			for (int i = 0; i < bookingList.length; i++) {
				bookingList[i] = bl.get(i).getId();
			}
		} else {
			bookingList = new int[1];
			bookingList[0] = booking.getId();
		}
		// position ends at the index of this booking. For example, ids [5, 8, 12] with this
		// booking 8 give 1; if the id is absent, it stops at the last index.
		int position = -1;
		for (int id : bookingList) {
			position++;
			if (id == booking.getId()) {
				break;
			}
		}
		Intent intent = new Intent();
		intent.putExtra("treatmentRecordList", bookingList);
		intent.putExtra("position", position);
		if (getActivity() != null) {
			intent.setClass(getActivity(), ServiceRecordActivity.class);
		}
		startActivity(intent);
	}

	/**
	 * No per-item action; the selection is read from selectedMenuIds in onConfirm.
	 */
	@Override
	public void onServiceSelected(ServiceMenuMaster s) {
	}

	/**
	 * Runs after the service dialog is confirmed. It redraws the service icons and, for non-kennel
	 * bookings, offers to move the end time to match the total default length of the chosen
	 * services.
	 */
	@Override
	public void onConfirm() {
		refreshServiceSummary();
		// set booking end
		Calendar[] cal = getSelectedCalendars();
		long timeLen = cal[1].getTimeInMillis() - cal[0].getTimeInMillis();
		long sLen = 0;
		for (Integer sid : selectedMenuIds) {
			ServiceMenuMaster sm = EntityCache.findServiceMenuById(sid);
			if (sm == null) continue;
			// Default lengths are in hours. For example, services of 0.5 h and 1 h give sLen =
			// 5,400,000 ms.
			double len = sm.getDefaultLength() *60 * 60 * 1000;  // hours to millisecond
			sLen = sLen + Math.round(len);
		}
		LogUtil.logDebugFormat(TAG, "service length : org %d  new %d", timeLen, sLen);
		// Continuing the example, a 10:00 to 11:00 booking has timeLen 3,600,000, so the dialog
		// offers 11:30, showing 1 h 0 min against 1 h 30 min.
		if (sLen != 0 && timeLen != sLen && !booking.isUnassignedStylist()) {
			// add end time
			final Calendar endCal = (Calendar) cal[0].clone();
			endCal.add(Calendar.MILLISECOND, (int) sLen);

			AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
			String msg = getResources().getString(R.string.msg_update_end_time);
			builder.setMessage(Html.fromHtml(String.format(msg,
					FormatUtil.formatTime(cal[1].getTime()), (int) (timeLen / 1000 / 60 / 60), (int) (timeLen / 1000 / 60 % 60),
					FormatUtil.formatTime(endCal.getTime()), sLen / 1000 / 60 / 60,
					sLen / 1000 / 60 % 60)));

			builder.setTitle(R.string.confirmation);
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the end time text is changed here; the booking itself takes the new end
					// when the form is applied on save.
					endTimeView.setText(FormatUtil.formatTime(endCal.getTime()));
				}
			});
			builder.setNegativeButton(R.string.no, null);
			Dialog d = builder.create();
			d.show();
		}
		formChanged = true;
	}

	@Override
	public void onItemsSelected(SparseBooleanArray selectedPositions) {

		// Only positions whose value is true are kept. Keys are indexes into petList as loaded by
		// the last tap on the pet field.
		selectedPets = new ArrayList<>();
		for (int i = 0; i < selectedPositions.size(); i++) {
			if (selectedPositions.valueAt(i)) {
				int key = selectedPositions.keyAt(i);
				LogUtil.logDebugFormat(TAG, "selected pos : %d", key);
				selectedPets.add(petList.get(key));
			}
		}
		petInput.setText(PetSelectionUtil.joinPetNamesWithBreed(selectedPets));

		formChanged = true;
	}

	/**
	 * Shared by the select-service button and the service icon row, so tapping either opens the
	 * same dialog with the current selection.
	 */
	private final View.OnClickListener serviceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ServiceMenuSelectFragment smsf = new ServiceMenuSelectFragment(booking.getCustomer(), true, selectedMenuIds, BookingFragment2.this);
			smsf.show(getActivity().getSupportFragmentManager(), TAG);
		}
	};

	private void refreshServiceSummary() {
		// Redraws the service icons from selectedMenuIds into serviceLayout, next to the select
		// button.
		WidgetUtil.showServiceIcons(getActivity(), serviceLayout, selectServiceButton, selectedMenuIds);
	}
}
