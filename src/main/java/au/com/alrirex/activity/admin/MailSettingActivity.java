/*
 * Links a Google account for sending mail with the gmail.send OAuth scope, and stores the "cc
 * myself" options for reminders, receipts and confirmations. signIn opens the account chooser.
 * When it returns, onActivityResult saves the account name, invalidates any old token and calls
 * requestToken. AccountManager then passes its result to TokenResultCallback, which either starts
 * a consent screen (an OK result from it repeats requestToken) or saves the token. A failure or
 * cancelled result calls clearAccount, which drops the token and the account from AppPreferences.
 */
package au.com.alrirex.activity.admin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import app.util.LogUtil;
import app.util.FormatUtil;
import app.util.AppPreferences;

import au.com.alrirex.activity.BaseActivity;

import net.alrirex.tapbiz.R;

public class MailSettingActivity extends BaseActivity {

	/**
	 * Set in setupContent. requestToken uses it, so tokens can only be requested after the screen
	 * is set up.
	 */
	private AccountManager accountManager;
	EditText accountView;

	/**
	 * Handles the result of getAuthToken. The result bundle holds either an intent that needs user
	 * action or the finished token.
	 */
	private class TokenResultCallback implements AccountManagerCallback<Bundle> {
		@Override
		public void run(AccountManagerFuture<Bundle> f) {
			try {
				LogUtil.logDebug("MailSettingActivity", "OnTokenAcquired : run");
				Bundle b = f.getResult();

				// if launch key is null -> authtoken ready. then get token from it. if not, then launch intent to retrieve token.
				final Intent intent = (Intent) b.get(AccountManager.KEY_INTENT);
				LogUtil.logDebugFormat("MailSettingActivity", "launch null ? %b", intent == null);
				if (intent != null) {
					// Request code 1993 sends the consent result to onActivityResult, which asks
					// for the token again.
					startActivityForResult(intent, 1993);
					return;
				} else {
					String token = b.getString(AccountManager.KEY_AUTHTOKEN);
					LogUtil.logDebug("MailSettingActivity", "Getting new token");
					AppPreferences.setGmailOauthToken(token);
					accountView.setText(AppPreferences.getGmailAccount());
					hideProgress();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(MailSettingActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
				clearAccount();
				hideProgress();
			}
		}
	}

	public class TokenErrorHandler implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			LogUtil.logDebug("MailSettingActivity", "OnTokenRequestError");
			Toast.makeText(MailSettingActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
			clearAccount();
			hideProgress();
			return false;
		}
	}

	private void clearAccount() {
		invalidateToken();
		if (accountView != null) accountView.setText(null);
		AppPreferences.setGmailAccount(null);
	}

	/**
	 * Does nothing if no token is stored. Otherwise it removes the token from AccountManager's
	 * cache, so the next getAuthToken call cannot return it, and then forgets it locally.
	 */
	private void invalidateToken() {
		if (AppPreferences.getGmailOauthToken() != null) {
			AccountManager accountManager = AccountManager.get(this);
			accountManager.invalidateAuthToken("com.google", AppPreferences.getGmailOauthToken());
			LogUtil.logDebug("MailSettingActivity", "invalidating token............");
			AppPreferences.setGmailOauthToken(null);
		}
	}

	/**
	 * Reads the account name from AppPreferences, so it must be saved there first, as the 1601
	 * result does. The result arrives later through TokenResultCallback.
	 */
	private void requestToken() {
		LogUtil.logDebug("MailSettingActivity", "requestToken");
		String email = AppPreferences.getGmailAccount();
		Account ac = new Account(email, "com.google");
		LogUtil.logDebugFormat("MailSettingActivity", "getAuthToken for %s", ac.name);
		accountManager.getAuthToken(ac, "oauth2:https://www.googleapis.com/auth/gmail.send", null, this, new TokenResultCallback(), new Handler(new TokenErrorHandler()));
	}

	@Override
	protected void setupContent() {
		setTitle(R.string.email);
		setContentView(R.layout.mail_setting);
		accountView = (EditText) findViewById(R.id.account);
		// With no key listener the field cannot be typed in. It only shows the linked account.
		accountView.setKeyListener(null);
		if (!FormatUtil.isEmpty(AppPreferences.getGmailAccount())) {
			accountView.setText(AppPreferences.getGmailAccount());
		}
		accountManager = AccountManager.get(this);

		CheckBox reminderCcMyself = (CheckBox) findViewById(R.id.reminder_cc_myself);
		reminderCcMyself.setChecked(AppPreferences.isReminderCcMyself());
		reminderCcMyself.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				AppPreferences.setReminderCcMyself(b);
			}
		});

		CheckBox receiptCcMyself = (CheckBox) findViewById(R.id.receipt_cc_myself);
		receiptCcMyself.setChecked(AppPreferences.isReceiptCcMyself());
		receiptCcMyself.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				AppPreferences.setReceiptCcMyself(b);
			}
		});

		CheckBox confirmationCcMyself = (CheckBox) findViewById(R.id.confirmation_cc_myself);
		confirmationCcMyself.setChecked(AppPreferences.isConfirmationCcMyself());
		confirmationCcMyself.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				AppPreferences.setConfirmationCcMyself(b);
			}
		});

		findViewById(R.id.sign_in_with_google).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				signIn();
			}
		});
		findViewById(R.id.clear_account).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearAccount();
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		LogUtil.logDebugFormat("MailSettingActivity", "onActivityResult : %d %d", requestCode, resultCode);
		// Any result other than RESULT_OK, for either request code, clears the account. For
		// example, backing out of the consent screen removes the account that was just chosen.
		if (resultCode == Activity.RESULT_OK) {
			// When auth token is requested and sign-in page appeared
			if (requestCode == 1993) {
				requestToken();
			} else if (requestCode == 1601) {
				// 1601 is the account chooser from signIn. The name is stored before requestToken,
				// which reads the account from AppPreferences. The old token is invalidated so the new
				// account gets a fresh one.
				String accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				String accountType = intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
				AppPreferences.setGmailAccount(accountName);
				LogUtil.logDebugFormat("MailSettingActivity", "Will request token for name : %s type : %s", accountName, accountType);
				accountView.setText(accountName);
				showProgress();
				invalidateToken();
				requestToken();
			}

		} else {
			clearAccount();
			hideProgress();
		}
	}

	/**
	 * The chooser lists only accounts of the "com.google" type and has no account selected in
	 * advance. Its result comes back under request code 1601.
	 */
	void signIn() {
		String targetList[] = {"com.google"};
		Intent intent = AccountManager.newChooseAccountIntent(null, null, targetList,
				null, null, null, null);
		startActivityForResult(intent, 1601);
	}

	@Override
	protected void onBeforeSetup() {
		super.onBeforeSetup();
	}
}
