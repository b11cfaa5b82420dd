package au.com.alrirex.activity.admin;

import android.text.InputFilter;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.preference.EditTextPreference;

import java.util.Arrays;
import java.util.List;

/**
 * Binds the payment number field: only digits can be typed (SymbolInputFilter), and the keyboard
 * is hidden when the field loses focus.
 */
class SymbolFilterBinder implements EditTextPreference.OnBindEditTextListener {
    final AccountingSettingActivity.AccountingPreferenceFragment fragment;
    final List<String> allowedSymbols = Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9");

    SymbolFilterBinder(AccountingSettingActivity.AccountingPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBindEditText(@NonNull EditText editText) {
        editText.setFilters(new InputFilter[] {new SymbolInputFilter(this)});
        editText.setOnFocusChangeListener(fragment);
    }
}
