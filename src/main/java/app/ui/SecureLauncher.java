package app.ui;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import au.com.alrirex.activity.BaseActivity;

public class SecureLauncher {

	// the intent is started only when the password or biometric check of checkSecurity passes
	public static void launch(final FragmentActivity activity, final Intent intent) {
		WidgetUtil.checkSecurity(new AuthCallback() {
			@Override
			public void onSuccess() {
				activity.startActivity(intent);
			}

			@Override
			public void onFailure() {
				// nothing to do
			}
		}, (BaseActivity) activity);
	}
}
