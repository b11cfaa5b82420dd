/*
 * Shows the accounting settings screen: setupContent swaps an AccountingPreferenceFragment into
 * the fragment container. The fragment loads the preference XML into the pref_alrirex
 * shared-preference file and wires a listener to each item, and every change is written through
 * AppPreferences. The change listeners of the roundoff, financial-year and card-reader lists
 * return false, so those lists never keep their own value. For those same lists, a click listener
 * copies the AppPreferences value back into the list before its dialog opens. Summaries are set
 * from AppPreferences when the screen is built and again on each change.
 */
package au.com.alrirex.activity.admin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.Preference.OnPreferenceChangeListener;
import androidx.preference.Preference.OnPreferenceClickListener;
import androidx.preference.SwitchPreferenceCompat;

import app.ui2.PreferenceMarginFragment;
import app.util.DateFormatter;
import app.util.LogUtil;
import app.util.PackageUtil;
import app.util.AppPreferences;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.util.widget.IntEditTextPreference;
import au.com.alrirex.util.widget.IntListPreference;

import java.util.Calendar;
import java.util.Locale;

import net.alrirex.tapbiz.R;

public class AccountingSettingActivity extends BaseActivity {

    @Override
    protected void setupContent() {
        setTitle(R.string.setting);
        setContentView(R.layout.preference_main);

        FragmentManager fm = getSupportFragmentManager();
        // replace drops any fragment already in the container, so the container holds just this
        // one preference fragment.
        fm.beginTransaction().replace(R.id.fragment_container, new AccountingPreferenceFragment()).commit();
    }

    public static class AccountingPreferenceFragment extends PreferenceMarginFragment
            implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only an EditText that is losing focus triggers the hide; gaining focus and other
            // view types are ignored.
            if ( v instanceof EditText && !hasFocus) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService
                        (Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // store values in the app's own preference file
            getPreferenceManager().setSharedPreferencesName("pref_alrirex");

            // This must follow setSharedPreferencesName so that the inflated preferences read and
            // write that file rather than the default one.
            addPreferencesFromResource(R.xml.accounting_preference);

            // tip
            SwitchPreferenceCompat tipEnabledPref = (SwitchPreferenceCompat) findPreference("tip.enable.flg");
            // When isTapPosOrTrial is true the switch is hidden, not removed, and its listener is
            // still attached.
            tipEnabledPref.setVisible(!PackageUtil.isTapPosOrTrial());
            tipEnabledPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // newValue is the new switch state as a Boolean, and returning true also lets
                    // the switch store it in the preference file.
                    AppPreferences.setTipEnabled((Boolean) newValue);
                    return true;
                }
            });

            LogUtil.logDebugFormat("AccountingPreferenceFragment", "currency.symbol : %s",AppPreferences.getCurrencySymbol());
            // currency symbol
            final EditTextPreference currencyPerf = (EditTextPreference) findPreference("currency.symbol");
            currencyPerf.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    AppPreferences.setCurrencySymbol(newValue.toString());
                    return true;
                }
            });
            // CurrencyBindListener is handed this fragment, and it is applied each time the
            // dialog's EditText is bound.
            currencyPerf.setOnBindEditTextListener(new CurrencyBindListener(this));

            // next payment no
            IntEditTextPreference paymentNoPref = (IntEditTextPreference) findPreference("next.payment.no");
            paymentNoPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    LogUtil.logDebugFormat("AccountingPreferenceFragment", "onPreferenceChange : %s",newValue);
                    // An empty entry is rejected by returning false, which leaves both the stored
                    // text and AppPreferences unchanged; non-empty text such as "125" is parsed
                    // and saved as 125.
                    if ( ((CharSequence)newValue).length() > 0 ) {
                        AppPreferences.setNextPaymentNo(Integer.valueOf(newValue.toString()));
                        return true;
                    }
                    // empty, donot allow changing
                    return false;
                }
            });
            // SymbolFilterBinder is the type whose allowedSymbols field SymbolInputFilter
            // consults; it is handed this fragment as well.
            paymentNoPref.setOnBindEditTextListener(new SymbolFilterBinder(this));

            // roundoff
            final ListPreference roundoffPref = (ListPreference) findPreference("price.roundoff.code");
            CharSequence roundoffEntries[] = new CharSequence[] { getString(R.string.integer),
                    getString(R.string.second_decimal), getString(R.string.third_decimal), };
            // These are the codes stored through AppPreferences: "0" is the integer label, "1" is
            // second decimal and "2" is third decimal. Index i in this array matches index i in
            // the labels array.
            CharSequence roundoffEntryValues[] = new CharSequence[] { "0", "1", "2", };
            roundoffPref.setEntries(roundoffEntries);
            roundoffPref.setEntryValues(roundoffEntryValues);
            // findIndexOfValue maps the stored code to its position; for example, code "1" gives
            // index 1 and therefore the second-decimal label as the summary.
            roundoffPref.setSummary(roundoffPref.getEntries()[roundoffPref.findIndexOfValue(AppPreferences.getPriceRoundoffCode())]);
            roundoffPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    ListPreference listPref = (ListPreference) preference;
                    String selectedVal = (String) newValue;
                    int index = listPref.findIndexOfValue(selectedVal);
                    // The summary is set by hand here because returning false below stops the
                    // preference from updating itself.
                    preference.setSummary(listPref.getEntries()[index]);
                    AppPreferences.setPriceRoundoffCode(selectedVal);
                    // Returns false so the ListPreference doesn't persist its own value; AppPreferences
                    // holds the truth, and the click listener resyncs the selection before the
                    // dialog opens.
                    return false;
                }
            });
            roundoffPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ListPreference listPref = (ListPreference) preference;
                    // Pushes the value from AppPreferences into the list so the dialog highlights the
                    // current choice.
                    listPref.setValueIndex(roundoffPref.findIndexOfValue(AppPreferences.getPriceRoundoffCode()));
                    return false;
                }
            });

            // financial year
            Calendar calendar = Calendar.getInstance();
            // Only the month is forced to January and the day stays as today. Starting on the
            // 31st, Calendar.add moves to Feb 28 or 29 and then to Mar 28, so every step still
            // lands in the intended month.
            calendar.set(Calendar.MONTH, 0); // january
            CharSequence[] entries = new CharSequence[12];
            CharSequence[] values = new CharSequence[12];
            // Month names use the "MMMM" pattern in a locale built from the app's language code,
            // so the list follows the in-app language setting.
            DateFormatter format = new DateFormatter("MMMM", new Locale(AppPreferences.getLanguageCode()));
            for(int i = 0; i < 12; i ++) {
                entries[i] = format.format(calendar.getTime());
                calendar.add(Calendar.MONTH, 1);
                // Value i is the zero-based month number, as in Calendar.MONTH: "0" is January and
                // "11" is December.
                values[i] = Integer.toString(i);
            }
            final IntListPreference monthPref = (IntListPreference) findPreference("financial.year.start.month");
            monthPref.setEntries(entries);
            monthPref.setEntryValues(values);
            // The stored start month is used directly as an index into the 12 entries; for
            // example, 6 gives the July name.
            monthPref.setSummary(monthPref.getEntries()[AppPreferences.getFinancialYearStartMonth()]);
            monthPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    ListPreference listPref = (ListPreference) preference;
                    String selectedVal = (String) newValue;
                    int index = listPref.findIndexOfValue(selectedVal);
                    preference.setSummary(listPref.getEntries()[index]);
                    // The list index is stored because it equals the month number, since values[i]
                    // is i.
                    AppPreferences.setFinancialYearStartMonth(index);
                    return false;
                }
            });
            monthPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ListPreference listPref = (ListPreference) preference;
                    listPref.setValueIndex(AppPreferences.getFinancialYearStartMonth());
                    return false;
                }
            });

            // card reader app that the card button starts
            final IntListPreference cardReaderPref = (IntListPreference) findPreference("card.reader.integration.type");
            // Entries and values for this list come from the XML. The stored type number is used
            // directly as the entry index, and on change the chosen index is what gets stored, so
            // type numbers are list positions.
            cardReaderPref.setSummary(cardReaderPref.getEntries()[AppPreferences.getCardReaderIntegrationType()]);
            cardReaderPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    ListPreference listPref = (ListPreference) preference;
                    int index = listPref.findIndexOfValue((String) newValue);
                    preference.setSummary(listPref.getEntries()[index]);
                    AppPreferences.setCardReaderIntegrationType(index);
                    // As with the other lists, the preference keeps no value of its own, and the
                    // click listener below resyncs its selection from AppPreferences.
                    return false;
                }
            });
            cardReaderPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ((ListPreference) preference).setValueIndex(AppPreferences.getCardReaderIntegrationType());
                    return false;
                }
            });
        }
    }
}
