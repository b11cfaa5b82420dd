/*
 * Lets the user find a customer, either with one text box per field on tablets or with one text
 * box plus a spinner that picks the field on phones. runSearch loads every customer on a
 * background thread, posts the list back to the main thread, hands it to CustomerListAdapter and
 * optionally narrows it by name. Later typing only filters that loaded list through the adapter,
 * while setTextSilently marks programmatic edits so the text watcher skips them. Intent extras
 * decide what a tap on a row does: return the customer to a booking screen, carry an online
 * booking on to the schedule, or open the customer's details. A bulk mode lets selected customers
 * be deleted or deactivated.
 */
package au.com.alrirex.activity.customer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.schedule.ScheduleActivity;
import au.com.alrirex.db.entity.Booking2;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.util.gcm.OnlineBookingGcmListenerService;
import au.com.alrirex.util.widget.MaterialIconButton;

import app.db.mgr.CustomerMgr;
import net.alrirex.tapbiz.R;
import app.ui.AlertDialogBuilder;
import app.ui.DatePickerHelper;
import app.util.FontAwesomeDrawable;
import app.util.FormatUtil;
import app.util.LogUtil;
import app.util.PackageUtil;
import app.util.AppPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomerSearchActivity extends BaseActivity {

	EditText nameInput;
	EditText aliasNameInput;
	EditText phoneInput;
	EditText birthdayInput;
	EditText memoInput;
	EditText petInfoInput;
	EditText customerIdInput;

    ProgressDialog loadingProgressDialog;

	EditText searchTextInput;
	AppCompatSpinner searchTargetSpinner;
	/**
	 * Every text box whose edits filter the list: seven per-field boxes on tablets, or only the
	 * single search box on phones; the clear button and the text watcher loop over this array.
	 */
	private EditText[] searchInputs;
	/**
	 * Built on phones only and static, so it keeps the last list built; the pet/breed entry exists
	 * only in the grooming app, which shifts the position of the ID entry, so positions are looked
	 * up with indexOf rather than fixed.
	 */
	static List<String> searchTargets; // values for the search target spinner
	/**
	 * Written by SearchTask on its background thread and read by SearchResultHandler on the main
	 * thread after the handler post.
	 */
	List<Customer> customers;


	/**
	 * The same composed label is used as a spinner entry and to recognise that entry in
	 * SearchTextWatcher, so both must keep using this field.
	 */
	String petBreedLabel;

	ListView customerList;

	CustomerListAdapter customerAdapter;

	MaterialIconButton newCustomerButton;
	ImageButton bulkDeleteButton;

	/**
	 * Only set when the activity was opened from an online booking; its name and phone prefill the
	 * search.
	 */
	private Booking2 onlineBooking;
	boolean fromBookingFlag = false;
	boolean fromOnlineBooking = false;


	@Override
	protected void onBeforeSetup() {
		super.onBeforeSetup();

		Intent intent = getIntent();
		fromBookingFlag = intent.getBooleanExtra("fromBookingFlg", false);
		fromOnlineBooking = intent.getBooleanExtra("fromOnlineBooking", false);

		if (fromOnlineBooking) {
			LogUtil.logDebug(logTag, "from online booking");
			onlineBooking = (Booking2) getIntent().getSerializableExtra("onlineBooking");
			// Opening the activity from an online booking clears the pending online-booking count.
			OnlineBookingGcmListenerService.resetPendingCount();
		}

		setTitle(R.string.customer_search);

	}

	@Override
	protected void setupContent(){


		setContentView(R.layout.customer_search);

		loadingProgressDialog = new ProgressDialog(this);
		loadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		petBreedLabel = getString(R.string.pet) + " / " + getString(R.string.breed);

		if (BaseApplication.tablet) {
			birthdayInput = findViewById(R.id.birthday);
			nameInput = findViewById(R.id.name);
			phoneInput = findViewById(R.id.phone);
			customerIdInput = findViewById(R.id.customer_id);
			aliasNameInput = findViewById(R.id.alias_name);
			memoInput = findViewById(R.id.memo);
			petInfoInput = findViewById(R.id.pet_info);
			// The order here does not decide the search field; SearchTextWatcher matches each box
			// by identity.
			searchInputs = new EditText[] { nameInput, phoneInput, birthdayInput, aliasNameInput, memoInput, petInfoInput, customerIdInput};

			// Pet
			findViewById(R.id.pet_info_layout).setVisibility(PackageUtil.isTapGroomApp() ? View.VISIBLE : View.GONE);

			new DatePickerHelper().showDatePicker(birthdayInput);


			// On tablets, focusing an empty name or phone box fills it from the online booking; a
			// filled box is left alone.
			if (fromOnlineBooking) {
				nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						LogUtil.logDebugFormat(logTag, "focus change %b", hasFocus);
						// populate customer name
						if (hasFocus && FormatUtil.isEmptyEditText(nameInput)) {
							nameInput.setText(onlineBooking.getName());
						}
					}
				});
				phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						  // populate customer phone
						if (hasFocus && FormatUtil.isEmptyEditText(phoneInput)) {
							phoneInput.setText(onlineBooking.getPhone());
						}
					}
				});
			}
		}
		else {
            // search target spinner
            searchTargets = new ArrayList<>();
            searchTargets.add(getString(R.string.name));
            searchTargets.add(getString(R.string.alias_name));
            searchTargets.add(getString(R.string.phone));
            searchTargets.add(getString(R.string.birthday));
            searchTargets.add(getString(R.string.memo));

            if (PackageUtil.isTapGroomApp()) {
                // Inserted before the ID entry, so with the grooming app the ID entry moves from
                // position 5 to 6.
                searchTargets.add(petBreedLabel);
            }
            searchTargets.add(getString(R.string.id));
            searchTargetSpinner = findViewById(R.id.search_target);
            searchTextInput = findViewById(R.id.search_text);
            searchInputs = new EditText[]{searchTextInput};
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, searchTargets);
            searchTargetSpinner.setAdapter(adapter);
            // The stored value is a position in this list, saved by SearchTargetListener after a
            // user selection.
            searchTargetSpinner.setSelection(AppPreferences.getCustomerSearchTarget());
            // One object serves as both touch and selection listener, so a touch can mark the next
            // selection as the user's.
            SearchTargetListener searchOptionListner = new SearchTargetListener();
            searchTargetSpinner.setOnTouchListener(searchOptionListner);
            searchTargetSpinner.setOnItemSelectedListener(searchOptionListner);
        }

		// show/deactivated
		CompoundButton searchOptionButton = (CompoundButton) findViewById(R.id.checkbox_show_deactivated);
		searchOptionButton.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				customerAdapter.setShowInactive(isChecked);
			}
		});

		// listener
		for (EditText filterText : searchInputs) {
			// Each watcher knows its own box, so it can clear the others and choose the field to
			// search.
			filterText.addTextChangedListener(new SearchTextWatcher(filterText));
		}


		// Pet
		findViewById(R.id.header_pet).setVisibility(PackageUtil.isTapGroomApp() ? View.VISIBLE : View.GONE);


		// clear
		Button clearButton = findViewById(R.id.button_clear);
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (EditText input : searchInputs) {
					// Cleared silently so the watchers do not refilter or clear the other boxes on
					// every reset; the full list is then reloaded once.
					setTextSilently(input, "");
				}
				reloadCustomers();
			}
		});

		newCustomerButton = findViewById(R.id.button_new_customer);
        newCustomerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomerSearchActivity.this, CustomerInfoActivity.class);

				// Forwarding the extras lets the new-customer screen see the same booking flags
				// and online booking this screen received.
				Bundle b = getIntent().getExtras();
				// pass this activity's extras on
				if (b != null) {
					intent.putExtras(b);
				}
				// From an online booking no result is awaited; otherwise request code 1 makes
				// onActivityResult reload the list when that screen returns.
				if (fromOnlineBooking) {
					startActivity(intent);
				}
				else {
					startActivityForResult(intent, 1);
				}

			}
		});

		Button cancelButton = findViewById(R.id.cancel_button);
		// When picking a customer for a booking, a cancel button replaces the new-customer button.
		if (fromBookingFlag) {
			cancelButton.setVisibility(View.VISIBLE);
			newCustomerButton.setVisibility( View.GONE);
		}
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		// set customer list adapter
		customerList = findViewById(R.id.customer_search_list);
		customerAdapter = new CustomerListAdapter(this);
		customerList.setAdapter(customerAdapter);

		// first load all customers
		if (fromOnlineBooking) {
			String name = onlineBooking.getName();
			if (BaseApplication.tablet) {
				// Set silently so the watcher does not filter before the list has loaded;
				// runSearch applies the name itself once the data arrives.
				setTextSilently(nameInput, name);
				LogUtil.logDebugFormat(logTag, "setting name for online booking cust search %s %s", onlineBooking.getName(), nameInput.getText());
			}
			else {
				searchTargetSpinner.setSelection(0);
				setTextSilently(searchTextInput, name);
				LogUtil.logDebugFormat(logTag, "setting name for online booking cust search %s %s", onlineBooking.getName(), searchTextInput.getText());
			}
			runSearch(name);
		}
		else {
			reloadCustomers();
		}

		customerList.setOnItemClickListener( new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int id, long index) {
				// go to customer info when customer is selected.

				LogUtil.logDebug(logTag, ((Customer) adapterView.getAdapter().getItem(id)).getId().toString());
				// The dialog is dismissed in onPause or onOrientationResume once the next screen
				// takes over, or when this one finishes.
				loadingProgressDialog.show();


				// From appointment entry, send it back to the activity
				if (fromBookingFlag) {
					// The chosen customer goes back to the booking screen under the customerEntity
					// extra with result code 0.
					setResult(0, new Intent().putExtra("customerEntity", (Customer)adapterView.getAdapter().getItem(id)));
					finish();
				}
				else if (fromOnlineBooking) {
					// go to schedule activity
					Intent intent = new Intent(CustomerSearchActivity.this, ScheduleActivity.class);
					intent.putExtra("customerEntity", (Customer)adapterView.getAdapter().getItem(id));
					intent.putExtra("fromOnlineBooking", true);
					intent.putExtra("onlineBooking", onlineBooking);
					startActivity(intent);
				}
				else {
					Intent intent = new Intent(CustomerSearchActivity.this, CustomerInfoActivity.class);
					intent.putExtra("customerEntity", (Customer)adapterView.getAdapter().getItem(id));
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					// Request code 2 makes onActivityResult reload the list only when the customer
					// was deleted on that screen.
					startActivityForResult(intent, 2);
				}
			}
		});

		bulkDeleteButton = findViewById(R.id.bulk_delete);
		bulkDeleteButton.setImageDrawable(new FontAwesomeDrawable("fa-trash-o", 24, Color.GRAY, this));
		final Button selectUnselect = findViewById(R.id.select_unselect);
		bulkDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout bulkDeleteLayout = (LinearLayout) findViewById(R.id.bulk_delete_layout);
				// Each press toggles bulk mode; the adapter's delete mode and, on phones, the
				// add-customer bar follow the layout's new visibility.
				bulkDeleteLayout.setVisibility(bulkDeleteLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

				CustomerListAdapter listAdapter = (CustomerListAdapter) customerList.getAdapter();
				if (listAdapter != null) {
					listAdapter.setDeleteMode(bulkDeleteLayout.getVisibility() == View.VISIBLE);
				}

				if (!BaseApplication.tablet) {
					findViewById(R.id.add_customer_layout).setVisibility(bulkDeleteLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				}

			}
		});
		selectUnselect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.logDebug(logTag, "select unselect");
				CustomerListAdapter listAdapter = (CustomerListAdapter) customerList.getAdapter();
				// The button's current text is the state: if it reads select all, everything gets
				// selected and the label becomes clear, and the reverse otherwise.
				if (getString(R.string.select_all).equals(selectUnselect.getText())) {
					selectUnselect.setText(getString(R.string.clear));
					if (listAdapter != null) {
						listAdapter.selectAll();
					}
				}
				else {
					selectUnselect.setText(getString(R.string.select_all));
					if (listAdapter != null) {
						listAdapter.clearSelection();
					}
				}
			}
		});
		findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// true deletes the selected customers; false deactivates them.
				confirmBulkAction(true);
			}
		});
		findViewById(R.id.inactivate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				confirmBulkAction(false);
			}
		});

		// sort
		setSortHeader(findViewById(R.id.header_name));
		setSortHeader(findViewById(R.id.header_phone));
		setSortHeader(findViewById(R.id.header_pet));
		setSortHeader(findViewById(R.id.header_last_visit));
		setSortHeader(findViewById(R.id.header_visits));

	}

	final void dismissProgress() {
	    if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
            loadingProgressDialog.dismiss();
        }
    }

	@Override
	protected void onOrientationResume() {
		super.onOrientationResume();
		dismissProgress();
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 1 comes back from the new-customer screen and always reloads; code 2 from the
        // details screen reloads only when the customer was deleted.
        if (requestCode == 1) {
            reloadCustomers();
        }
        else if (requestCode == 2 && resultCode == CustomerBasicInfoFragment.DELETE_RESULT) {
            reloadCustomers();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	protected void onPause() {
		super.onPause();
		dismissProgress();
	}

	private void filterBy(SearchField field, String term) {
		if (customerAdapter != null) {
			// Filters only the list already loaded into the adapter; the database is not queried
			// again.
			customerAdapter.search(field, term);
		}
	}

	private void confirmBulkAction(final boolean delete) {
		CustomerListAdapter listAdapter = (CustomerListAdapter) customerList.getAdapter();
		if (listAdapter == null) {
			return;
		}

		// With nothing selected an error is shown and no dialog opens.
		final List<Customer> selected = listAdapter.getSelected();
		if (selected.size() == 0) {
			showError(getString(R.string.msg_common_select, getString(R.string.customer)));
			return;
		}
		AlertDialogBuilder builder = new AlertDialogBuilder(this);

		builder.setTitle(R.string.confirmation);

		// The message takes the selected count, for example 3 for three ticked customers.
		builder.setMessage(getString(delete ? R.string.msg_delete_x_customers : R.string.msg_deactivate_x_customers, selected.size()));



		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Runs on the main thread, one customer at a time, so a large selection blocks the
				// UI until it ends.
				for (Customer customer : selected) {
					LogUtil.logDebugFormat(logTag, "delete custoemr id : %d", customer.getId());

					if (delete) {
						CustomerBasicInfoFragment.deleteCustomer(customer);
					}
					else {
						// Deactivation stamps the customer with the current time and saves it,
						// rather than removing the row.
						customer.setDeleteTstamp(new Date());
						CustomerMgr.update(customer);
					}


				}
                Toast.makeText(CustomerSearchActivity.this, delete ? R.string.msg_deleted : R.string.msg_saved, Toast.LENGTH_SHORT).show();
				// After the change the list is reloaded and bulk mode reset to match: panel
				// hidden, delete mode off, add bar back on phones, button reading select all.
				reloadCustomers();
				findViewById(R.id.bulk_delete_layout).setVisibility(View.GONE);
				customerAdapter.setDeleteMode(false);
				if (!BaseApplication.tablet) {
					findViewById(R.id.add_customer_layout).setVisibility(View.VISIBLE);
				}
				((Button) findViewById(R.id.select_unselect)).setText(getString(R.string.select_all));
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

			}
		});

		builder.create().show();

	}

	// search without a name filter
	private void reloadCustomers() {
		runSearch(null);
	}

	private void runSearch(String query) {
		// The filter carries only a delete timestamp of now; how that limits results, and what the
		// 0 passed with it means, is left to CustomerMgr.search.
		Customer filter = new Customer();
		filter.setDeleteTstamp(new Date());
		loadingProgressDialog.show();
		// Created on the main thread, so results posted to it are handled on the main thread,
		// where views may be touched.
		Handler handler = new Handler();
		new Thread(new SearchTask(filter, handler, query)).start();
	}

	private void setSortHeader(View v) {
		if (! (v instanceof TextView)) {
			return;
		}
		// underline the header
		TextView textView = (TextView) v;
		textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (customerAdapter != null) {
					if (v.getId() == R.id.header_name) {
						customerAdapter.sortBy(SortField.name);
					}
					else if (v.getId() == R.id.header_phone) {
						customerAdapter.sortBy(SortField.phone);
					}
					else if (v.getId() == R.id.header_pet) {
						customerAdapter.sortBy(SortField.petInfo);
					}
					else if (v.getId() == R.id.header_last_visit) {
						customerAdapter.sortBy(SortField.lastVisit);
					}
					else if (v.getId() == R.id.header_visits) {
						customerAdapter.sortBy(SortField.visits);
					}
				}
			}
		});

	}

	private void setTextSilently(EditText t, String text) {
		// A non-null tag tells SearchTextWatcher to ignore this change; it is set before setText
		// and cleared after, since the watcher runs during setText.
		t.setTag("dummy"); // set tag for silent
		t.setText(text);
		t.setTag(null);
	}

	private class SearchTask implements Runnable {

		private Customer customer;
		private Handler handler;
		private String query;

		public SearchTask(Customer customer, Handler handler, String query) {
			this.customer = customer;
			this.handler = handler;
			this.query = query;
		}

		public void run() {
			// Runs off the main thread; the query is not passed to the database and is only
			// applied to the loaded list afterwards.
			customers = CustomerMgr.search(customer, 0);
			LogUtil.logDebug(logTag, "customer search result : " + customers.size());
			handler.post(new SearchResultHandler());
		}

		private class SearchResultHandler implements Runnable {

			public void run() {
				// An empty result shows a toast but the adapter still gets the empty list, which
				// clears any older rows.
				if (customers.size() == 0) {
                    Toast.makeText(CustomerSearchActivity.this, R.string.msg_no_customer_found, Toast.LENGTH_SHORT).show();
                }
				customerAdapter.setAllCustomers(customers);
				// show index
				CustomerSearchActivity.this.customerList.setFastScrollEnabled(true);
				CustomerSearchActivity.this.customerList.setFastScrollAlwaysVisible(true);


				// filter by the given name
				if (query != null) {
					// Applied after setAllCustomers so the name filter works on the fresh list; a
					// null query leaves the whole list shown.
					customerAdapter.search(SearchField.name, query);
				}

				// Dismissed last so the spinner covers the loading and filtering.
				dismissProgress();
			}
		}
	}

	// for search inputs
	class SearchTextWatcher implements TextWatcher {

		private EditText watchedField;


		public SearchTextWatcher(EditText filterText) {
			watchedField = filterText;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			LogUtil.logDebugFormat(logTag, "onTextChanged %s %s", s, watchedField.getTag());
			// Changes made through setTextSilently carry a tag and are skipped, which also stops
			// the clearing below from triggering the watchers of the other boxes.
			if (watchedField.getTag() != null) {
				return;
			}

			// clean others;
			for (EditText target : searchInputs) {
				if (target != watchedField) {
					setTextSilently(target, "");
				}
			}

			// Name is the default when no later case matches.
			SearchField searchField = SearchField.name;

			// On tablets there is no spinner, so the field is picked by which box is being
			// watched; on phones it is picked by the selected spinner label.
			String searchTarget =  (searchTargetSpinner != null) ? searchTargetSpinner.getSelectedItem().toString() : "" ;
			// Cases are checked in this order and the first match wins; for example, on a phone
			// with the memo entry selected, typing ab filters memo for ab.
			if (watchedField == phoneInput || getString(R.string.phone).equals(searchTarget)) {
				searchField = SearchField.phone;
			}
			else if (watchedField == birthdayInput || getString(R.string.birthday).equals(searchTarget)) {
				searchField = SearchField.birthday;
			}
			else if (watchedField == aliasNameInput || getString(R.string.alias_name).equals(searchTarget)) {
				searchField = SearchField.aliasName;
			}
			else if (watchedField == memoInput || getString(R.string.memo).equals(searchTarget)) {
				searchField = SearchField.memo;
			}
			else if (watchedField == petInfoInput || petBreedLabel.equals(searchTarget)) {
				searchField = SearchField.petInfo;
			}
			else if (watchedField == customerIdInput || getString(R.string.id).equals(searchTarget)) {
				searchField = SearchField.id;
			}

			// Filters on every keystroke, with the full text of the box.
			filterBy(searchField, s.toString());
		}

	}

	/**
	 * Spinner selections also fire from setSelection in setupContent, not only from the user. The
	 * touch listener sets userSelect first, so only selections that follow a touch are saved to
	 * AppPreferences and reset the search text.
	 */
	private class SearchTargetListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener{

		boolean userSelect = false;

		public void onItemSelected(AdapterView<?> parent, View view, final int pos, long id) {

			LogUtil.logDebugFormat(logTag, "target %d selected : userSelect %b %b",pos, userSelect, fromBookingFlag );

			// Hides the keyboard so a new target starts without it open.
			View currentFocusView = getCurrentFocus();
			if (currentFocusView != null) {
				InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mInputMethodManager.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
			}

			// select birthday
			if (pos == searchTargets.indexOf(getString(R.string.birthday))) {
				LogUtil.logDebug(logTag, "bd selected");
				new DatePickerHelper().showDatePicker(searchTextInput);
			}
			else {
				// Any other target restores normal focus, drops any touch listener on the box, and
				// resets the input type to text, then narrows it to digits for ID or a phone
				// keypad for phone.
				searchTextInput.setFocusableInTouchMode(true);
				searchTextInput.setFocusable(true);
				searchTextInput.setOnTouchListener(null);
				searchTextInput.setInputType(InputType.TYPE_CLASS_TEXT);
				if (pos == searchTargets.indexOf(getString(R.string.id))) {
					searchTextInput.setInputType(InputType.TYPE_CLASS_NUMBER);
				}
				else if (pos == searchTargets.indexOf(getString(R.string.phone))) {
					searchTextInput.setInputType(InputType.TYPE_CLASS_PHONE);
				}

			}

			// Only after a touch: the position is saved for the next visit and the search text is
			// reset, or prefilled from the online booking for the name or phone target.
			if (userSelect) {
				AppPreferences.setCustomerSearchTarget(pos);

				if (fromOnlineBooking) {
					LogUtil.logDebugFormat(logTag, "target selected during onlinebooking : %s %s %d", onlineBooking.getName(), onlineBooking.getPhone(), pos );
					if (pos == searchTargets.indexOf(getString(R.string.name))) {
						searchTextInput.setText(onlineBooking.getName());
					}
					else if (pos == searchTargets.indexOf(getString(R.string.phone))) {
						searchTextInput.setText(onlineBooking.getPhone());
					}
				}
				else {
					searchTextInput.setText("");
				}
				// Cleared so later programmatic selections are not taken for user ones.
				userSelect = false;
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			userSelect = true;
			// Returns false so the spinner still handles the touch and opens its list.
			return false;
		}
	}

	/**
	 * The field passed to CustomerListAdapter.search when the list is filtered.
	 */
	enum SearchField{
		name,
		aliasName,
		phone,
		birthday,
		memo,
		petInfo,
		id,
	}

	/**
	 * The column passed to CustomerListAdapter.sortBy when a header is tapped.
	 */
	enum SortField {
		name,
		phone,
		petInfo,
		lastVisit,
		visits,

	}
}
