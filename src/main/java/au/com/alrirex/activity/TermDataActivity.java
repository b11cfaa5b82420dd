/*
 * Base for report screens that show data for a date range as a summary page and a detail page:
 * side by side on tablets, as two pager tabs on phones. applyTermPreset fills the two date inputs,
 * wires their pickers and the preset spinner, and restores the preset last saved for this class.
 * Picking a preset or a date calls refreshPages. It parses the inputs on the UI thread, runs the
 * subclass's loadData in the background only when the range changed or a refresh is forced, then
 * refreshes the chosen fragments. setupPages and applyTermPreset must both run before any refresh,
 * because the refresh reads the inputs and the fragments.
 */
package au.com.alrirex.activity;

import android.os.AsyncTask;
import android.os.Parcelable;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import au.com.alrirex.BaseApplication;

import app.ui.DatePickerUtil;
import app.ui2.BaseFragment;
import app.util.AppPreferences;
import app.util.LogUtil;
import app.util.FormatUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import net.alrirex.tapbiz.R;

public abstract class TermDataActivity extends BaseActivity implements DatePickerUtil.TermSelectedListener, DatePickerUtil.OnDatePickedListener {
    protected EditText startInput;
    protected EditText endInput;
    protected Spinner presetSpinner;
    protected ViewPager viewPager;
    protected BaseFragment summaryFragment;
    protected BaseFragment detailFragment;
    /**
     * The range last passed to loadData. It is written in the background task and compared with
     * the inputs to decide whether to reload.
     */
    protected Date startDate;
    protected Date endDate;
    private String summaryTitle;
    private String detailTitle;
    /**
     * Built as "term.select." plus the class name, so each subclass remembers its own preset
     * index.
     */
    private String presetKey;

    /**
     * refresh both pages. only proceed when dates changed
     */
    public synchronized void refreshPages(final RefreshTarget target) {
        refreshPagesForced(target, false);
    }

    /**
     * refresh pages. if forced is true, always refresh data. if false, refresh only when dates have changed
     */
    public synchronized void refreshPagesForced(final RefreshTarget target, final boolean forced) {
        // The inputs are assigned only in applyTermPreset. Until it has run, refreshes are
        // skipped.
        if (startInput == null || endInput == null) {
            LogUtil.logDebug(logTag, "startText or endText null");
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            Date fromDate;
            Date toDate;

            @Override
            protected void onPreExecute() {
                // If the input text cannot be read, the default month preset is applied again to
                // refill the inputs before they are parsed.
                if (startInput == null || startInput.getText() == null || endInput == null || endInput.getText() == null) {
                    LogUtil.logDebug(logTag, "start or end null : reproduced the un-reproducible error from crashlytics");
                    applyDefaultPreset();
                }
                LogUtil.logDebugFormat(logTag, "startText editText null : %b", startInput == null);

                fromDate = FormatUtil.parseDate(startInput.getText().toString());
                toDate = FormatUtil.parseDate(endInput.getText().toString());
                // The progress shown here is released in onPostExecute, so each refresh nets zero
                // on the counter.
                showProgress();

                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Reloads when forced, on the first load, or when either date differs. For
                // example, if 1–15 is already loaded, picking 1–15 again skips loadData, but the
                // views are still refreshed afterwards.
                if (forced || startDate == null || endDate == null || !startDate.equals(fromDate) || !endDate.equals(toDate)) {
                    LogUtil.logDebug(logTag, "start refreshData " + target);
                    loadData(fromDate, toDate);
                    startDate = fromDate;
                    endDate = toDate;
                } else {
                    LogUtil.logDebug(logTag, "no need to refreshData : " + target);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // A fragment that is not attached, such as a pager page not yet created, is not
                // refreshed. A target of SUMMARY refreshes only the summary, and ALL refreshes
                // both.
                if (summaryFragment.isAdded() && (target == RefreshTarget.ALL || target == RefreshTarget.SUMMARY)) {
                    summaryFragment.refreshView();
                }
                if (detailFragment.isAdded() && (target == RefreshTarget.ALL || target == RefreshTarget.DETAIL)) {
                    detailFragment.refreshView();
                }
                hideProgress();
                super.onPostExecute(result);
                LogUtil.logDebug(logTag, "end refreshData " + target);
            }
        }.execute();
    }

    /**
     * Keeps the fragments and titles for the pager adapter. On tablets, the two fragments replace
     * the given containers in one transaction. On phones, the container ids are unused and the
     * pager from the layout is used instead.
     */
    protected void setupPages(BaseFragment summary, BaseFragment detail, int summaryContainerId, int detailContainerId, String summaryPageTitle, String detailPageTitle) {
        summaryFragment = summary;
        detailFragment = detail;
        summaryTitle = summaryPageTitle;
        detailTitle = detailPageTitle;
        if (BaseApplication.tablet) {
            // place both fragments side by side
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(summaryContainerId, summary);
            transaction.replace(detailContainerId, detail);
            transaction.commit();
        } else {
            TermPagerAdapter pagerAdapter = new TermPagerAdapter(getSupportFragmentManager());
            viewPager = (ViewPager) findViewById(R.id.view_pager_main);
            PagerTabStrip strip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
            strip.setTabIndicatorColor(getResources().getColor((R.color.orange_a400)));
            strip.setDrawFullUnderline(true);
            viewPager.setAdapter(pagerAdapter);
        }
    }

    /**
     * apply specified term preset
     */
    protected void applyTermPreset(PresetTerm preset) {
        // The key and inputs are set here, so onTermSelected and onDatePicked depend on this
        // method having run.
        presetKey = "term.select." + this.getClass().toString();
        startInput = (EditText) findViewById(com.fenvevo.identity.R.id.start);
        endInput = (EditText) findViewById(com.fenvevo.identity.R.id.end);
        // TODAY puts today in both inputs. Any other preset runs from the 1st of this month to
        // today, so on the 17th the range is the 1st to the 17th.
        if (preset == PresetTerm.TODAY) {
            startInput.setText(FormatUtil.formatDateOnly(new Date())); // from today
            endInput.setText(startInput.getText());
        } else {
            GregorianCalendar calendar = new GregorianCalendar();
            endInput.setText(FormatUtil.formatDateOnly(calendar.getTime())); // default to this month
            calendar.set(Calendar.DAY_OF_MONTH, 1); // 1st of this month
            startInput.setText(FormatUtil.formatDateOnly(calendar.getTime()));
        }
        DatePickerUtil.setupDatePickerWithListener(startInput, this);
        DatePickerUtil.setupDatePickerWithListener(endInput, this);
        presetSpinner = (Spinner) findViewById(R.id.term);
        DatePickerUtil.bindTermSpinner(presetSpinner, this, this);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.preset_terms));
        presetSpinner.setAdapter(adapter);
        // Selected once the adapter is set, as setAdapter resets the selection. The restored
        // preference below takes effect only if a value was saved and is within the adapter's
        // size.
        presetSpinner.setSelection(preset == PresetTerm.TODAY ? 1 : 0);
        int lastPresetIndex = AppPreferences.getIntPref(presetKey);
        LogUtil.logDebugFormat(logTag, "lastPreset : %d adapterCount : %d", lastPresetIndex, presetSpinner.getAdapter().getCount());
        // -1 means no preset is saved, and onDatePicked writes -1. In that case the selection from
        // the preset argument stays.
        if (lastPresetIndex != -1 && presetSpinner.getAdapter().getCount() > lastPresetIndex) {
            presetSpinner.setSelection(lastPresetIndex);
        }
    }

    @Override
    public void onTermSelected(Date start, Date end) {
        LogUtil.logDebugFormat(logTag, "presetTermSelected %s %d", this.getClass().toString(), presetSpinner.getSelectedItemPosition());
        // refreshPages compares these dates with the loaded range, so picking the same range again
        // does not reload.
        startInput.setText(FormatUtil.formatDateOnly(start));
        endInput.setText(FormatUtil.formatDateOnly(end));
        // The spinner position is stored under this class's key, and applyTermPreset reselects it
        // on the next launch.
        AppPreferences.putIntAndNotify(presetKey, presetSpinner.getSelectedItemPosition()); // remember it
        refreshPages(RefreshTarget.ALL); // for preset selected, both pages refresh. start or end dates will be checked by refreshPages method
    }

    @Override
    public void onDatePicked() {
        // A hand-picked date moves the spinner back to index 0, and saving -1 stops a preset from
        // being restored next time.
        presetSpinner.setSelection(0, true); // back to the first entry
        refreshPages(RefreshTarget.ALL);
        LogUtil.logDebug(logTag, "resetting preset");
        AppPreferences.putIntAndNotify(presetKey, -1); // reset last preset
    }

    /**
     * setting content for tablet or phone with default setting
     */
    protected void setTermLayout(int layoutRes) {
        // Phones get the common layout and tablets get layoutRes. setContentForMode takes the
        // phone layout first.
        setContentForMode(R.layout.term_data_review_common, layoutRes);
    }

    protected void setContentForMode(int layoutRes, int tabletLayoutRes) {
        setContentView(BaseApplication.tablet ? tabletLayoutRes : layoutRes);
    }

    protected void applyDefaultPreset() {
        applyTermPreset(PresetTerm.CURRENT_IN_MONTH);
    }

    /**
     * load data for summary and content, called in background
     */
    protected abstract void loadData(Date startDate, Date endDate);

    public Date getEndDate() {
        // Parses the current input text, which can differ from the endDate field until a refresh
        // has loaded it.
        return FormatUtil.parseDate(endInput.getText().toString());
    }

    public Date getStartDate() {
        return FormatUtil.parseDate(startInput.getText().toString());
    }

    public enum PresetTerm {
        CURRENT_IN_MONTH, TODAY
    }

    public enum RefreshTarget {
        ALL, SUMMARY, DETAIL
    }

    /**
     * adapter for summary and detail pages on phone
     */
    class TermPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Shows the two fragments held by the activity. There are always exactly two pages:
         * position 0 is the summary and any other position is the detail.
         */
        public TermPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? summaryFragment : detailFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? summaryTitle : detailTitle;
        }

        @Override
        public int getCount() {
            return 2;
        }

        /**
         * no pager state is saved
         */
        @Override
        public Parcelable saveState() {
            // Returning null saves no pager state, so after recreation the pages come only from
            // the fragments held in the fields.
            return null;
        }

    }
}
