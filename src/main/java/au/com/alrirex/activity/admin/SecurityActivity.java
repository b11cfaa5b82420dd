/*
 * Screen for security settings. It changes the 4-character admin password, emails the current
 * password to the configured account, chooses the sign-in method, and picks which sections need a
 * password. Turning a section's protection on saves at once. Turning it off, or changing the
 * sign-in method, must first pass WidgetUtil.checkSecurity. The sign-in toggle group works with
 * ToggleGroupListener and AuthConfirmCallback. They share the suppressToggle flag so that an
 * automatic revert after a failed check does not start another prompt.
 */
package au.com.alrirex.activity.admin;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.material.button.MaterialButtonToggleGroup;

import au.com.alrirex.activity.BaseActivity;

import net.alrirex.tapbiz.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.AuthCallback;
import app.ui.WidgetUtil;

import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.CreditService;
import app.util.LogUtil;
import app.util.PackageUtil;

public class SecurityActivity extends BaseActivity {
	private static String defaultPassword = "020510300720";

	CheckBox statsBox;
	CheckBox reportBox;
	CheckBox goodsBox;
	CheckBox accountingBox;
	CheckBox marketingBox;

	/**
	 * Set by AuthConfirmCallback just before it re-checks the saved method; ToggleGroupListener
	 * clears it on the next checked event.
	 */
	boolean suppressToggle;
	/**
	 * Counts password-reminder emails sent successfully; once it is above zero, the forgot button
	 * refuses to send again for the rest of this activity's life.
	 */
	int failedAttempts = 0;

	/**
	 * Shared by all five protection checkboxes. After a failed check the box is ticked again with
	 * the listener removed, so the revert does not call this listener again.
	 */
	CompoundButton.OnCheckedChangeListener permissionChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(final CompoundButton button, boolean isChecked) {
			if (isChecked) {
				saveSetting(true, button.getId());
				Toast.makeText(SecurityActivity.this, R.string.msg_saved, Toast.LENGTH_SHORT).show();
			} else {
				WidgetUtil.checkSecurity(new AuthCallback() {
					@Override
					public void onSuccess() {
						saveSetting(false, button.getId());
						Toast.makeText(SecurityActivity.this, R.string.msg_saved, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure() {
						button.setOnCheckedChangeListener(null);
						button.setChecked(true);
						button.setOnCheckedChangeListener(permissionChangeListener);
					}
				}, SecurityActivity.this);
			}
		}
	};

	/**
	 * Maps a checkbox id to its protection preference; an id not listed here saves nothing.
	 */
	private void saveSetting(boolean isChecked, int id) {
		if (id == R.id.cb_accounting) {
			AppPreferences.setAccountingPasswordProtected(isChecked);
		} else if (id == R.id.cb_marketing) {
			AppPreferences.setMarketingPasswordProtected(isChecked);
		} else if (id == R.id.cb_stats) {
			AppPreferences.setStatisticsPasswordProtected(isChecked);
		} else if (id == R.id.cb_report) {
			AppPreferences.setReportPasswordProtected(isChecked);
		} else if (id == R.id.cb_goods) {
			AppPreferences.setGoodsPasswordProtected(isChecked);
		}
	}

	@Override
	protected void setupContent() {
		setTitle(R.string.security);
		setContentView(R.layout.security);

		/* Security */
		final EditText currentPassword = (EditText) findViewById(R.id.current_password);
		final EditText newPassword = (EditText) findViewById(R.id.new_password);
		final EditText confirmPassword = (EditText) findViewById(R.id.new_password_confirm);

		// edit text hint
		currentPassword.setHint(String.format("%s %s", getString(R.string.str_default), "0000"));

		// authentication method
		final MaterialButtonToggleGroup toggleGroup = (MaterialButtonToggleGroup) findViewById(R.id.auth_method_type_segment);

		// finger printer
		LogUtil.logDebugFormat(logTag, "SDKINT %d Finger  permission %d", Build.VERSION.SDK_INT, checkSelfPermission(Manifest.permission.USE_FINGERPRINT));
		boolean isFingerAuthUsable = false;
		// The fingerprint option counts as usable only if the permission is granted and the
		// manager reports that hardware is present.
		if (checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
			FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
			if (fingerprintManager != null) {
				LogUtil.logDebugFormat(logTag, "hardware %b", fingerprintManager.isHardwareDetected());
				isFingerAuthUsable = fingerprintManager.isHardwareDetected();
			} else {
				LogUtil.logDebug(logTag, "FingerprintManager : null");
			}
		}
		toggleGroup.findViewById(R.id.auth_type_finger_print).setVisibility(isFingerAuthUsable ? View.VISIBLE : View.GONE);
		// The stored method is used below as a child index in the toggle group, so a fingerprint
		// choice that is no longer usable falls back to single mode instead of selecting a hidden
		// button.
		if (AppPreferences.getSecurityAuthMethod() == AppConstants.MODE_MULTI && !isFingerAuthUsable)
			AppPreferences.setSecurityAuthMethod(AppConstants.MODE_SINGLE);
		// The saved selection is checked before the listener is added, so restoring it does not
		// ask for authentication.
		toggleGroup.check(toggleGroup.getChildAt(AppPreferences.getSecurityAuthMethod()).getId());
		toggleGroup.addOnButtonCheckedListener(new ToggleGroupListener(this, toggleGroup));

		// save
		findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = AppPreferences.getAdminPassword();
				String current = currentPassword.getText().toString();
				String newOne = newPassword.getText().toString();
				String confirm = confirmPassword.getText().toString();
				// Checked in order: the current password must match, the new password and its
				// confirmation must be equal, and the new password must be exactly 4 characters
				// long. For example, "12345" entered twice fails with the validation message.
				if (password.equals(current)) {
					if (newOne.equals(confirm)) {
						if (newOne.length() == 4) {
							AppPreferences.setAdminPassword(newOne);
							Toast.makeText(SecurityActivity.this, R.string.msg_saved, Toast.LENGTH_SHORT).show();
						} else {
							showErrorRes(R.string.msg_password_validation);
						}
					} else {
						showErrorRes(R.string.msg_different_confirmation_password);
					}
				} else {
					showErrorRes(R.string.msg_password_wrong);
				}
			}
		});

		// forgot
		findViewById(R.id.button_forgot).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (failedAttempts > 0) {
					showErrorRes(R.string.msg_lock_out);
					return;
				}
				String adminEmail = AppPreferences.getGmailAccount();
				// With no mail account set, the dialog's button opens MailSettingActivity instead
				// of sending.
				if (adminEmail == null) {
					showErrorDialog(String.format(getString(R.string.msg_request_setup), getString(R.string.email)), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(SecurityActivity.this, MailSettingActivity.class);
							startActivity(intent);
						}
					});
				} else {
					// The email payload is one JSON object that sends the stored admin password to
					// the configured account.
					final JSONArray array = new JSONArray();
					try {
						JSONObject object = new JSONObject();
						object.put("to", AppPreferences.getGmailAccount());
						object.put("message", AppPreferences.getAdminPassword());
						array.put(object);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The Handler is created on the UI thread. The email is sent on a worker
					// thread, and the result is posted back here to show the dialog.
					final Handler handler = new Handler();
					(new Thread(new Runnable() {
						@Override
						public void run() {
							final boolean sent = CreditService.sendEmail(array, String.format("%s : %s", getString(R.string.password), getString(R.string.app_name)));
							if (sent)
								failedAttempts++;
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (sent)
										showInfo(String.format(getString(R.string.msg_sent_to), AppPreferences.getGmailAccount()));
									else
										showErrorDialog(String.format(getString(R.string.msg_request_setup), getString(R.string.email)), null);
								}
							});
						}
					})).start();
				}
			}
		});

		accountingBox = (CheckBox) findViewById(R.id.cb_accounting);
		marketingBox = (CheckBox) findViewById(R.id.cb_marketing);
		statsBox = (CheckBox) findViewById(R.id.cb_stats);
		reportBox = (CheckBox) findViewById(R.id.cb_report);
		goodsBox = (CheckBox) findViewById(R.id.cb_goods);

		// The marketing box is only hidden; its saved value is still restored and its listener
		// still attached.
		if (PackageUtil.isTapPosOrTrial()) {
			marketingBox.setVisibility(View.GONE);
		}

		// restore value
		accountingBox.setChecked(AppPreferences.isAccountingPasswordProtected());
		marketingBox.setChecked(AppPreferences.isMarketingPasswordProtected());
		statsBox.setChecked(AppPreferences.isStatisticsPasswordProtected());
		reportBox.setChecked(AppPreferences.isReportPasswordProtected());
		goodsBox.setChecked(AppPreferences.isGoodsPasswordProtected());

		accountingBox.setOnCheckedChangeListener(permissionChangeListener);
		marketingBox.setOnCheckedChangeListener(permissionChangeListener);
		statsBox.setOnCheckedChangeListener(permissionChangeListener);
		reportBox.setOnCheckedChangeListener(permissionChangeListener);
		goodsBox.setOnCheckedChangeListener(permissionChangeListener);
	}
}
