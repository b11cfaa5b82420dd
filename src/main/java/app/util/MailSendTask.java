/*
 * Sends one email on a background thread while a non-cancelable spinner is shown. The subject and
 * CC-to-self choice depend on documentType; the result code then drives a settings prompt, an
 * error toast, or a success toast plus callback.
 */
package app.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.admin.MailSettingActivity;

import javax.mail.MessagingException;

import net.alrirex.tapbiz.R;

public class MailSendTask extends AsyncTask<Void, Void, Integer> {
	public interface MailSentCallback {
		void onMailSent();
	}
	MailSentCallback callback;
	Context context;
	ProgressDialog progressDialog;
	/**
	 * documentType is compared as a string: "0", "2" and "3" pick their own subject and CC
	 * preference, "1" uses the receipt subject and receipt CC, and any other value uses the
	 * receipt subject with no CC.
	 */
	String recipient, body, documentType;
	private String errorMessage = null;

	public MailSendTask(Context context, String recipient, String body, String documentType) {
		this(context, recipient, body, documentType, null);
	}

	public MailSendTask(Context context, String recipient, String body, String documentType, MailSentCallback callback) {
		this.callback = callback;
		this.context = context;
		this.recipient = recipient;
		this.body = body;
		this.documentType = documentType;
	}

	/**
	 * Returns 1 on success, 0 for Google JSON or mail errors with their message kept for the
	 * dialog, and 10 for any other exception.
	 */
	private int sendMail() {
		String from = AppPreferences.getGmailAccount();
		String subject;

		if ("0".equals(documentType)) {
			subject = AppPreferences.getTemplateReminderSubject();
		} else if ("2".equals(documentType)) {
			subject = AppPreferences.getConfirmationMessageTitle();
		} else if ("3".equals(documentType)) {
			subject = AppPreferences.getTemplateLoyaltyRewardTitle();
		} else {
			subject = context.getString(R.string.receipt);
			if (!FormatUtil.isEmpty(AppPreferences.getReceiptSalonName1()))
				subject += " - " + AppPreferences.getReceiptSalonName1();
		}

		// When true, the sender's own account is passed as CC; otherwise null is passed.
		boolean ccMyself = ("0".equals(documentType) && AppPreferences.isReminderCcMyself())
				|| ("2".equals(documentType) && AppPreferences.isConfirmationCcMyself())
				|| ("1".equals(documentType) && AppPreferences.isReceiptCcMyself())
				|| ("3".equals(documentType) && AppPreferences.isLoyaltyRewardCcMyself());
		try {
			MailSender sender = new MailSender(context);
			sender.sendMail(subject, this.body, from, this.recipient, (ccMyself ? from : null));
			return 1;
		} catch (GoogleJsonResponseException | MessagingException e) {
			errorMessage = e.getMessage();
			return 0;
		} catch(Exception e) {
			e.printStackTrace();
			return 10;
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return this.sendMail();
	}

	@Override
	protected void onPostExecute(Integer result) {
		// progressDialog is created in onPreExecute, so the task must be started through execute
		// for this to work.
		progressDialog.dismiss();
		if (result == 0) {
			// auth failed
			String msg = context.getString(R.string.msg_email_authentication_fail);
			if (errorMessage != null) {
				msg += "\n\nError : " + errorMessage;
			}
			((BaseActivity) context).showErrorDialog(msg, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(context, MailSettingActivity.class);
					context.startActivity(intent);
				}
			});
		} else if (result == 10) {
			LogUtil.logDebug("MailSendTask", "message generic error");
			Toast.makeText(context, "Error sending email", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, R.string.msg_msg_sent, Toast.LENGTH_SHORT).show();
			// The callback runs only after a successful send.
			if (this.callback != null) {
				this.callback.onMailSent();
			}
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(this.context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(context.getString(R.string.msg_sending));
		progressDialog.setCancelable(false);
		progressDialog.show();
		super.onPreExecute();
	}
}
