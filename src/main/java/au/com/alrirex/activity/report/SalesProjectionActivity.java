/*
 * Lists bookings whose end date falls in a chosen future range. Setup fills the start and end
 * fields with tomorrow through a week later and attaches date pickers to them. It also offers a
 * spinner of preset ranges that rewrites both fields and asks the base activity to refresh every
 * page. setupPages registers a summary and a detail fragment, and loadData parses the two fields
 * and stores the matching bookings in items.
 */
package au.com.alrirex.activity.report;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import app.db.mgr.BookingMgr;
import app.ui.DatePickerUtil;
import app.util.FormatUtil;

import au.com.alrirex.activity.TermDataActivity;
import au.com.alrirex.db.entity.Booking;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import net.alrirex.tapbiz.R;

// Activity to show projected sales
public class SalesProjectionActivity extends TermDataActivity {

    /**
     * Holds the last loaded bookings; it starts empty so it is not null before loadData runs.
     */
    List<Booking> items = new ArrayList<Booking>();

    @Override
    protected void onBeforeSetup() {
        noTitleBar = true;
    }

    @Override
    protected void setupContent() {
        setTitle(R.string.sales_projection);
        setContentView(R.layout.sales_projection);

        startInput = (EditText) findViewById(com.fenvevo.identity.R.id.start);
        endInput = (EditText) findViewById(com.fenvevo.identity.R.id.end);

        // set initial term, tomorrow to a week later
        Calendar cal = new GregorianCalendar();
        // Start is tomorrow, and adding six more days gives an inclusive seven-day term, e.g. on
        // the 1st the term runs from the 2nd to the 8th.
        cal.add(Calendar.DATE, 1);
        Date start = cal.getTime();
        cal.add(Calendar.DATE, 6);
        Date end = cal.getTime();

        startInput.setText(FormatUtil.formatDateOnly(start));
        endInput.setText(FormatUtil.formatDateOnly(end));

        // set date picker to start / end date
        DatePickerUtil.attachDatePicker(startInput, this, false, false, false, start, null);
        DatePickerUtil.attachDatePicker(endInput, this, false, false, false, start, null);

        presetSpinner = (Spinner) findViewById(R.id.term);
        // The order of this array matters: the listener below maps position 0 to custom and
        // positions 1 to 4 to these presets.
        String[] termList = new String[] {
                getString(R.string.custom),
                getString(R.string.next_x_days, 7),
                getString(R.string.next_x_weeks, 2),
                getString(R.string.next_x_months, 1),
                getString(R.string.next_x_months, 3),
        };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, termList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        presetSpinner.setAdapter(adapter);
        presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 (custom) leaves the typed dates alone and triggers no refresh.
                if (position != 0) {
                    // start date is tomorrow
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DAY_OF_YEAR, 1);
                    startInput.setText(FormatUtil.formatDateOnly(cal.getTime()));
                    // set end date, the end date is included in term
                    switch (position) {
                        case 1:
                            cal.add(Calendar.DAY_OF_YEAR, 6); // next 7 days
                            break;
                        case 2:
                            cal.add(Calendar.DAY_OF_YEAR, 13); // next 2 weeks
                            break;
                        // A month is added and then one day taken off so that the end date is
                        // included in the term, e.g. a start on the 10th gives an end on the 9th
                        // of next month; case 4 does the same with three months.
                        case 3:
                            cal.add(Calendar.MONTH, 1); // next 1 month
                            cal.add(Calendar.DAY_OF_YEAR, -1);
                            break;
                        case 4:
                            cal.add(Calendar.MONTH, 3); // next 3 months
                            cal.add(Calendar.DAY_OF_YEAR, -1);
                            break;
                    }
                    endInput.setText(FormatUtil.formatDateOnly(cal.getTime()));
                    // Both fields are written before the refresh, so loadData reads the new range.
                    refreshPages(TermDataActivity.RefreshTarget.ALL);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });


        // setup pages
        setupPages(
                new SummaryFragment(),
                new DetailFragment(),
                R.id.sales_projection_1, R.id.sales_projection_2,
                getString(R.string.summary), getString(R.string.detail));
    }

    @Override
    protected void loadData(Date startDate, Date endDate) {
        // Takes the range from the text shown in the two fields, parses both with FormatUtil and
        // replaces the list with what BookingMgr.findByEndDate returns.
        Date start = FormatUtil.parseDate(startInput.getText().toString());
        Date end = FormatUtil.parseDate(endInput.getText().toString());
        items = BookingMgr.findByEndDate(start, end);
    }

}
