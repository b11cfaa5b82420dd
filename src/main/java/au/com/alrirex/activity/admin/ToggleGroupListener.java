/*
 * Starts a security check each time the user selects a different sign-in method, and passes the
 * result to AuthConfirmCallback. An automatic re-check after a failed check is let through once by
 * clearing activity.suppressToggle.
 */
package au.com.alrirex.activity.admin;

import com.google.android.material.button.MaterialButtonToggleGroup;

import app.ui.WidgetUtil;

class ToggleGroupListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
	final SecurityActivity activity;
	final MaterialButtonToggleGroup group;

	@Override
	public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
		// Each change of selection also reports the button that lost its check, with isChecked
		// false; only the newly checked button is handled.
		if (!isChecked) return;

		if (activity.suppressToggle) {
			activity.suppressToggle = false;
		} else {
			WidgetUtil.checkSecurity(new AuthConfirmCallback(this), activity);
		}
	}

	ToggleGroupListener(SecurityActivity activity, MaterialButtonToggleGroup group) {
		this.activity = activity;
		this.group = group;
	}
}
