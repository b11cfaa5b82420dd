package au.com.alrirex.activity.admin;

import android.text.InputFilter;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.preference.EditTextPreference;

/**
 * Binds the currency symbol field: at most 3 characters, and the keyboard is hidden when the
 * field loses focus.
 */
class CurrencyBindListener implements EditTextPreference.OnBindEditTextListener {
    final AccountingSettingActivity.AccountingPreferenceFragment fragment;

    CurrencyBindListener(AccountingSettingActivity.AccountingPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBindEditText(@NonNull EditText editText) {
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(3)});
        editText.setOnFocusChangeListener(fragment);
    }
}
