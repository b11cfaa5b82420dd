/*
 * Keeps an inserted chunk only when its text is found in binder.allowedSymbols; per the
 * InputFilter contract, returning "" drops the insertion and null accepts it unchanged.
 */
package au.com.alrirex.activity.admin;

import android.text.InputFilter;
import android.text.Spanned;

class SymbolInputFilter implements InputFilter {

    final SymbolFilterBinder binder;

    SymbolInputFilter(SymbolFilterBinder binder) {
        this.binder = binder;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {
        if (source == null || !binder.allowedSymbols.contains(source + ""))
            return "";// filter it
        return null;// allow it
    }
}
