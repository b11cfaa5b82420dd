/*
 * Runs targeted customer searches and sends bulk email or SMS to the customers ticked in the
 * results. Each of ten search buttons fills customers from a MarketingMgr query, sets the result
 * column label, marks its own menu row orange, and hands the list to MarketingListAdapter. The
 * email and SMS buttons read the adapter's checked indices, map them back into customers, and
 * refuse to send unless every selected customer has a usable address or number. On phones, the
 * search form sits in a left sliding menu that is closed again after each search.
 */
package au.com.alrirex.activity.marketing;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.admin.MailSettingActivity;
import au.com.alrirex.activity.customer.CustomerInfoActivity;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.util.widget.StylistSpinner;

import app.db.mgr.CustomerMgr;
import app.db.mgr.MarketingMgr;
import app.messaging.MarketingListAdapter;
import app.ui.DatePickerUtil;
import app.util.AppPreferences;
import app.util.DateFormatter;
import app.util.FormatUtil;
import app.util.FontAwesomeDrawable;
import app.util.LogUtil;
import app.util.SystemUtil;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import net.alrirex.tapbiz.R;

public class MarketingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds the most recent search result; the list-click handler and the checked ids from the
	 * adapter are used as positions in this list, so it must match what the adapter is showing.
	 */
	List<Customer> customers = null;
	MarketingListAdapter resultAdapter;
	ListView resultList;
	LinearLayout buttonLayout;
	Button smsButton;
	Button emailButton;
	CheckBox selectAllCheckBox;
	TextView resultLabel;

	// date fields
	EditText dateFromFirst;
	EditText dateToFirst;
	EditText dateFromSecond;
	EditText dateToSecond;
	EditText dateFromThird;
	EditText dateToThird;
	Spinner monthSpinner;
	StylistSpinner stylistSpinner;

	@Override
	protected void onBeforeSetup() {
		setTitle(R.string.targeted_direct_mail);
	}

	@Override
	protected void setupContent() {
		setContentView(R.layout.marketing);

		// setup slide menu
		if (!BaseApplication.tablet) {
			slidingMenu = new SlidingMenu(this);
			slidingMenu.setMode(SlidingMenu.LEFT);
			slidingMenu.setTouchModeAbove(0);
			slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
			slidingMenu.setShadowDrawable(R.drawable.shadow);
			// The menu panel is 85% of BaseApplication.pixelSize wide.
			slidingMenu.setBehindWidth((int)(0.85 * BaseApplication.pixelSize));
			slidingMenu.setFadeDegree(0.35f);
			slidingMenu.attachToActivity(this, 1);
			slidingMenu.setMenu(R.layout.marketing_search);
			slidingMenu.setSelectorEnabled(true);
			View v = slidingMenu.getMenu();
			int padding = (int)(15 * BaseApplication.density);
			v.setPadding(padding, padding, (int)(25 * BaseApplication.density), padding);
			slidingMenu.toggle();
			slidingMenu.setBackgroundColor(getResources().getColor(R.color.cyan_100));
		}

		buttonLayout = (LinearLayout)findViewById(R.id.buttonLayout);

		resultList = (ListView)findViewById(R.id.ResultListView);
		emailButton = (Button)findViewById(R.id.button_email);
		FontAwesomeDrawable.addIcon(emailButton, "fa-envelope-o");
		smsButton = (Button)findViewById(R.id.button_sms);
		FontAwesomeDrawable.addIcon(smsButton, "fa-mobile");

		resultLabel = (TextView)findViewById(R.id.result_1_label);
		selectAllCheckBox = (CheckBox)findViewById(R.id.all_checkbox);
		resultAdapter = new MarketingListAdapter(MarketingActivity.this);
		resultList.setAdapter(resultAdapter);

		// prepopulate date fields
		((EditText)findViewById(R.id.y2)).setText(FormatUtil.formatDateOnly(new Date()));
		Calendar cal = new GregorianCalendar();
		// The first visit range defaults to one month ago through today.
		cal.add(Calendar.MONTH, -1);
		((EditText)findViewById(R.id.x2)).setText(FormatUtil.formatDateOnly(cal.getTime()));
		((EditText)findViewById(R.id.y5)).setText(FormatUtil.formatDateOnly(new Date()));
		cal = new GregorianCalendar();
		// The second range, used by the spending search, defaults to the last six months.
		cal.add(Calendar.MONTH, -6);
		((EditText)findViewById(R.id.x5)).setText(FormatUtil.formatDateOnly(cal.getTime()));
		((EditText)findViewById(R.id.y6)).setText(FormatUtil.formatDateOnly(new Date()));
		cal = new GregorianCalendar();
		// The third range, used by the start-date search, defaults to the last month.
		cal.add(Calendar.MONTH, -1);
		((EditText)findViewById(R.id.x6)).setText(FormatUtil.formatDateOnly(cal.getTime()));

		monthSpinner = (Spinner)findViewById(R.id.x7);
		// Moves the calendar to January of that year so the loop formats twelve month names in
		// order in the stored language; Calendar.add clamps the day, so a date such as Jan 31
		// still steps into February.
		cal.set(Calendar.MONTH, 0);
		String[] list = new String[12];
		DateFormatter sdf = new DateFormatter("MMMM", new Locale(AppPreferences.getLanguageCode()));
		for (int i = 0; i < 12; i++) {
			list[i] = sdf.format(cal.getTime());
			cal.add(Calendar.MONTH, 1);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		monthSpinner.setAdapter(adapter);
		cal = new GregorianCalendar();
		// Spinner position 0–11 matches Calendar.MONTH, so the current month starts selected; the
		// birth-month search adds 1 to get 1–12.
		monthSpinner.setSelection(cal.get(Calendar.MONTH));
		stylistSpinner = (StylistSpinner)findViewById(R.id.x10);

		// button listener
		findViewById(R.id.button_marketing1).setOnClickListener(this);
		findViewById(R.id.button_marketing2).setOnClickListener(this);
		findViewById(R.id.button_marketing3).setOnClickListener(this);
		findViewById(R.id.button_marketing4).setOnClickListener(this);

		findViewById(R.id.button_marketing5).setOnClickListener(this);
		findViewById(R.id.button_marketing6).setOnClickListener(this);
		findViewById(R.id.button_marketing7).setOnClickListener(this);
		findViewById(R.id.button_marketing8).setOnClickListener(this);

		findViewById(R.id.button_marketing9).setOnClickListener(this);
		findViewById(R.id.button_marketing10).setOnClickListener(this);

		// The date fields are bound to the same ids that were prepopulated above, so the defaults
		// show up in the pickers.
		dateFromFirst = (EditText)findViewById(R.id.x2);
		dateToFirst = (EditText)findViewById(R.id.y2);
		DatePickerUtil.setupDatePicker(dateFromFirst);
		DatePickerUtil.setupDatePicker(dateToFirst);
		dateFromSecond = (EditText)findViewById(R.id.x5);
		dateToSecond = (EditText)findViewById(R.id.y5);
		DatePickerUtil.setupDatePicker(dateFromSecond);
		DatePickerUtil.setupDatePicker(dateToSecond);
		dateFromThird = (EditText)findViewById(R.id.x6);
		dateToThird = (EditText)findViewById(R.id.y6);
		DatePickerUtil.setupDatePicker(dateFromThird);
		DatePickerUtil.setupDatePicker(dateToThird);

		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MarketingActivity.this, CustomerInfoActivity.class);
				Customer obj = new Customer();
				// The full record is reloaded by id through CustomerMgr.searchDefault, and its
				// first match is sent, as a Serializable, to the details screen.
				obj.setId(customers.get(position).getId());
				List<Customer> l = CustomerMgr.searchDefault(obj);
				intent.putExtra("customerEntity", l.get(0));
				startActivity(intent);
			}
		});

		selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The checkbox ticks or clears every row in the adapter at once.
				if (resultAdapter == null) return;
				if (isChecked)
					resultAdapter.checkAll();
				else
					resultAdapter.clearChecked();
			}
		});

		// setup send event
		emailButton.setOnClickListener(emailClickListener);
		smsButton.setOnClickListener(smsClickListener);
	}

	View.OnClickListener emailClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo active = cm.getActiveNetworkInfo();
			// Email needs an active, connected network; a null NetworkInfo counts as offline. SMS
			// has no such check.
			if (active == null || !active.isConnected()) {
				LogUtil.logDebug(logTag, "NO active network detected.");
				showErrorRes(R.string.msg_no_network_connection_found);
			} else {
				LogUtil.logDebug(logTag, "State : " + active.getState().toString() + " Type Name : " + active.getTypeName());
				sendEmail();
			}
		}
	};

	View.OnClickListener smsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			sendSms();
		}
	};

	@Override
	public void onClick(View v) {
		LogUtil.logDebug(logTag, "id : " + v.getId());
		// Every branch replaces customers and sets the label for the value column; numeric fields
		// such as x1, y1 and x3 must hold integers, or Integer.parseInt throws.
		if (v.getId() == R.id.button_marketing1) {
			try {
				customers = MarketingMgr.findInactive(Integer.parseInt(((EditText)findViewById(R.id.x1)).getText().toString()), Integer.parseInt(((EditText)findViewById(R.id.y1)).getText().toString()));
			} catch (NumberFormatException e) {
				showError(e.getMessage());
				return;
			}
			resultLabel.setText(R.string.last_visit);
		} else if (v.getId() == R.id.button_marketing2) {
			customers = MarketingMgr.findVisitedBetween(FormatUtil.parseDate(dateFromFirst.getText().toString()), FormatUtil.parseDate(dateToFirst.getText().toString()));
			resultLabel.setText(R.string.last_visit);
		} else if (v.getId() == R.id.button_marketing3) {
			try {
				customers = MarketingMgr.findNewCustomers(Integer.parseInt(((EditText)findViewById(R.id.x3)).getText().toString()));
			} catch (NumberFormatException e) {
				showError(e.getMessage());
				return;
			}
			resultLabel.setText(R.string.last_visit);
		} else if (v.getId() == R.id.button_marketing4) {
			customers = MarketingMgr.findAll();
			resultLabel.setText(R.string.visit_count);
		} else if (v.getId() == R.id.button_marketing5) {
			customers = MarketingMgr.findBySpending(FormatUtil.parseDate(dateFromSecond.getText().toString()), FormatUtil.parseDate(dateToSecond.getText().toString()));
			resultLabel.setText(R.string.sale);
		} else if (v.getId() == R.id.button_marketing6) {
			customers = MarketingMgr.findByStartDate(FormatUtil.parseDate(dateFromThird.getText().toString()), FormatUtil.parseDate(dateToThird.getText().toString()));
			resultLabel.setText(R.string.last_visit);
		} else if (v.getId() == R.id.button_marketing7) {
			customers = MarketingMgr.findByBirthMonth(monthSpinner.getSelectedItemPosition() + 1);
			resultLabel.setText(R.string.birthday);
		} else if (v.getId() == R.id.button_marketing8) {
			customers = MarketingMgr.findAllOrderedByName();
			resultLabel.setText(R.string.last_visit);
		} else if (v.getId() == R.id.button_marketing9) {
			customers = MarketingMgr.findReferrals();
			resultLabel.setText(R.string.referral);
		} else if (v.getId() == R.id.button_marketing10) {
			// Filters by the staff id of the stylist chosen in the spinner.
			Integer staffId = stylistSpinner.getSelectedItem().getId();
			customers = MarketingMgr.findByStylist(staffId);
			resultLabel.setText(R.string.last_visit);

		}

		// unselect buttons
		LinearLayout menuLayout = (LinearLayout)findViewById(R.id.menu_list);
		int orangeColor = getResources().getColor(R.color.orange_a50);
		for (int i = 0; i < menuLayout.getChildCount(); i++) {
			View child = menuLayout.getChildAt(i);
			Drawable drawable = child.getBackground();
			// A menu row counts as selected only when its background is a ColorDrawable in exactly
			// orange_a50; such rows are set back to white.
			if (drawable instanceof ColorDrawable) {
				ColorDrawable cd = (ColorDrawable)drawable;
				if (cd.getColor() == orangeColor) { // selected
					child.setBackgroundColor(getResources().getColor(R.color.white));
				}
			}
		}

		// select button
		LinearLayout parent = (LinearLayout)v.getParent();
		parent.setBackgroundColor(orangeColor);

		LogUtil.logDebug(logTag, "marketing search result size: " + customers.size());
		// The adapter gets the clicked button's id together with the records.
		resultAdapter.setRecords(customers, v.getId());
		if (customers.size() <= 0) Toast.makeText(this, R.string.msg_no_customer_found, Toast.LENGTH_SHORT).show();
		// On phones, the sliding menu is closed again so the results can be seen.
		if (slidingMenu != null) slidingMenu.toggle();
	}

	void sendEmail() {
		// A stored account is required for sending email; if there is none, an error dialog offers
		// to open MailSettingActivity.
		if (FormatUtil.isEmpty(AppPreferences.getGmailAccount())) {
			showErrorResDialog(R.string.msg_set_gmail_account, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent in = new Intent(MarketingActivity.this, MailSettingActivity.class);
					startActivity(in);
				}
			});
		} else {
			// customer list is selected or not
			List<Integer> selected = resultAdapter.getCheckedIds();
			if (selected.size() == 0) {
				showError(getString(R.string.msg_common_select, getString(R.string.customer)));
				return;
			}
			// check email
			List<String> emailList = new LinkedList<String>();
			for (Integer i : selected) {
				String email = customers.get(i).getEmail();
				LogUtil.logDebugFormat(logTag, "mail check : %d %s %d", i, email, resultList.getCheckedItemCount());
				if (FormatUtil.isValidEmail(email)) emailList.add(email);
			}
			// Sending is all or nothing: if 5 are selected and only 4 have valid emails, nothing
			// is sent and an error is shown.
			if (emailList.size() != selected.size()) {
				showErrorRes(R.string.msg_no_email);
				return;
			}
			// send
			final Intent intent = new Intent(Intent.ACTION_SEND);
			// The stored account is the only To recipient and the customers go in BCC, so they do
			// not see one another's addresses.
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { AppPreferences.getGmailAccount() });
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_BCC, emailList.toArray(new String[0]));
			startActivity(intent);
		}
	}

	private void sendSms() {
		// customer list is selected or not
		List<Integer> selected = resultAdapter.getCheckedIds();
		if (selected.size() == 0) {
			showError(getString(R.string.msg_common_select, getString(R.string.customer)));
			return;
		}
		// check phone
		List<String> phoneList = new ArrayList<String>();
		for (Integer i : selected) {
			// Numbers are stripped first, and empty results are left out; as with email, a single
			// missing number stops the whole send.
			String phone = FormatUtil.stripPhoneNumber(customers.get(i).getPhoneNumber());
			if (!FormatUtil.isEmpty(phone)) phoneList.add(phone);
		}
		if (phoneList.size() != selected.size()) {
			showErrorRes(R.string.msg_no_phone);
			return;
		}
		// send
		SystemUtil.sendSms(this, FormatUtil.join(phoneList, ";"), "");
	}
}
