/*
 * Shows the current SMS credit balance and the credit log for one month. The month lives as
 * localized text in monthInput; every reload parses it back with FormatUtil.parseYearMonth, so the
 * field must hold a valid month before any load. Setup, the next and back buttons and the date
 * picker all end in loadHistory, which starts a fresh HistoryLoadTask. The balance is fetched once
 * at setup by CountTask. Both tasks call CreditService off the UI thread and show a progress
 * indicator until their result is applied.
 */
package au.com.alrirex.activity.marketing;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.SmsCreditLog;

import app.messaging.SmsHistoryAdapter;
import app.ui.DatePickerUtil;
import app.util.CreditService;
import app.util.FontAwesomeDrawable;
import app.util.FormatUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.alrirex.tapbiz.R;

public class SmsHistoryActivity extends BaseActivity implements DatePickerUtil.OnDatePickedListener {

	EditText monthInput;
	TextView currentBalance;
	TextView todayText;
	ListView historyList;
	SmsHistoryAdapter adapter;

	/**
	 * Moves the shown month by n through Calendar, which handles year rollover, e.g. January with
	 * n = -1 becomes December of the year before, then writes it back to the field and reloads.
	 */
	private void shiftMonth(int n) {
		Date d = FormatUtil.parseYearMonth(monthInput.getText().toString());
		Calendar cl = Calendar.getInstance();
		cl.setTime(d);
		cl.add(Calendar.MONTH, n);
		monthInput.setText(FormatUtil.formatLocalizedYearMonth(cl.getTime()));
		loadHistory();
	}

	@Override
	protected void setupContent() {
		setContentView(R.layout.sms_history);

		// for tablet
		if (BaseApplication.tablet) {
			// Tablet only: the activity is shown as a window sized from the BaseApplication
			// values, 95% of screenHeight high and 75% (xlarge) or 85% of screenWidth wide.
			int sHeight = (int) (0.95 * BaseApplication.screenHeight);
			int sWidth;
			int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			if (size == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				sWidth = (int) (0.75 * BaseApplication.screenWidth);			
			} else {
				sWidth = (int) (0.85 * BaseApplication.screenWidth);			
			}
			getWindow().setLayout(sWidth, sHeight);			
		}
		
		monthInput = (EditText) findViewById(R.id.month);
		currentBalance = (TextView) findViewById(R.id.current_balance);
		todayText = (TextView) findViewById(R.id.today);
		historyList = (ListView) findViewById(R.id.sms_history_list);

		todayText.setText(String.format(" (%s)", FormatUtil.formatDateOnly(new Date())));
		// Runs once at setup, so moving between months does not refresh the balance.
		new CountTask().execute();

		// Filled before the final loadHistory in this method, which parses this text.
		monthInput.setText(FormatUtil.formatLocalizedYearMonth(new Date()));
		DatePickerUtil.setupDatePickerWithOptions(monthInput, this, false, true);

		// month shift button setting
		ImageButton monthNextButton = (ImageButton) findViewById(R.id.button_month_next);
		monthNextButton.setImageDrawable(new FontAwesomeDrawable("fa-caret-square-o-right", 32, getResources().getColor(R.color.cyan_500), this));
		monthNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shiftMonth(1);
			}
		});

		ImageButton monthBackButton = (ImageButton) findViewById(R.id.button_month_back);
		monthBackButton.setImageDrawable(new FontAwesomeDrawable("fa-caret-square-o-left", 32, getResources().getColor(R.color.cyan_500), this));
		monthBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shiftMonth(-1);
			}
		});

		// list adaper setting
		adapter = new SmsHistoryAdapter(this);
		historyList.setAdapter(adapter);

		findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadHistory();
	}

	private void loadHistory() {
		// A new task per call is needed because an AsyncTask instance can be executed only once.
		new HistoryLoadTask(adapter).execute(FormatUtil.parseYearMonth(monthInput.getText().toString()));
	}
	
	@Override
	protected void onBeforeSetup() {
		setTitle(R.string.history);
	}

	@Override
	public void onDatePicked() {
		loadHistory();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown for this screen.
		return false;
	}

	private class CountTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return CreditService.getBalance();
		}

		@Override
		protected void onPostExecute(Integer credit) {
			if (currentBalance != null) {
				// The null check skips the update when the balance view was not found in the
				// layout.
				currentBalance.setText(Integer.toString(credit));
			}
			hideProgress();
		}
	}

	class HistoryLoadTask extends AsyncTask<Date, Void, List<SmsCreditLog>> {

		/**
		 * The adapter given at creation, which receives this load's records.
		 */
		SmsHistoryAdapter adapter;

		HistoryLoadTask(SmsHistoryAdapter a) {
			adapter = a;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected List<SmsCreditLog> doInBackground(Date... params) {
			// Only the first date is used; it is the parsed month from monthInput.
			return CreditService.getHistory(params[0]);
		}

		@Override
		protected void onPostExecute(List<SmsCreditLog> result) {
			// A null result or adapter leaves the current list as it was, but the progress
			// indicator is still hidden.
			if (adapter != null && result != null) {
				adapter.setRecords(result);
			}
			hideProgress();
		}
	}
}
