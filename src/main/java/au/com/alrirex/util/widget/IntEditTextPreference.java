package au.com.alrirex.util.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

public class IntEditTextPreference extends EditTextPreference {

	public IntEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// the value is stored as an int, the way AppPreferences reads and writes it
	@Override
	protected String getPersistedString(String defaultReturnValue) {
		if (!shouldPersist() || !getSharedPreferences().contains(getKey())) return defaultReturnValue;
		return Integer.toString(getPersistedInt(0));
	}

	// null is the initial value when nothing is stored yet
	@Override
	protected boolean persistString(String value) {
		try {
			return value != null && persistInt(Integer.parseInt(value));
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
