package app.util;

import android.app.Activity;

import au.com.alrirex.db.entity.MessageTemplate;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;

import javax.mail.MessagingException;

/**
 * Sends a message built from a template, under the template's subject, through the same progress
 * and result handling as MailSendTask.
 */
public class SendEmailTask extends MailSendTask {
	private final MessageTemplate template;

	public SendEmailTask(Activity activity, String to, String body, MessageTemplate template) {
		super(activity, body, to, null);
		this.template = template;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			new MailSender(context).sendMail(template.getSubject(), body, AppPreferences.getGmailAccount(), recipient, null);
			return 1;
		} catch (GoogleJsonResponseException | MessagingException e) {
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 10;
		}
	}
}
