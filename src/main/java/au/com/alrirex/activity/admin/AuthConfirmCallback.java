/*
 * Handles the result of the security check that a change of sign-in method starts. On success it
 * saves the index of the checked button within the toggle group as the sign-in method. On failure
 * it checks the button for the stored method again, so the group goes back to its saved state.
 */
package au.com.alrirex.activity.admin;

import com.google.android.material.button.MaterialButtonToggleGroup;

import app.ui.AuthCallback;

import app.util.AppPreferences;

class AuthConfirmCallback implements AuthCallback {
	final ToggleGroupListener listener;

	@Override
	public void onSuccess() {
		MaterialButtonToggleGroup group = listener.group;
		AppPreferences.setSecurityAuthMethod(group.indexOfChild(group.findViewById(group.getCheckedButtonId())));
	}

	@Override
	public void onFailure() {
		// Set before check() so that ToggleGroupListener lets this automatic revert pass without a
		// second security prompt.
		listener.activity.suppressToggle = true;
		MaterialButtonToggleGroup group = listener.group;
		group.check(group.getChildAt(AppPreferences.getSecurityAuthMethod()).getId());
	}

	AuthConfirmCallback(ToggleGroupListener listener) {
		this.listener = listener;
	}
}
