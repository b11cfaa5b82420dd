package app.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import net.alrirex.tapbiz.R;

import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.Base64;
import com.google.api.services.gmail.Gmail;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.javanet.NetHttpTransport;

/**
 * Builds a plain-text message and sends it through a mail service client, retrying once with a
 * freshly fetched auth token if the first attempt fails.
 */
public class MailSender {

	private Context context;
	
	public MailSender(Context context){
		this.context = context;
	}
	
    /**
     * Create a MimeMessage using the parameters provided.
     *
     * @param to email address of the receiver
     * @param cc email address to copy, may be empty
     * @param from email address of the sender, the mailbox account
     * @param subject subject of the email
     * @param bodyText body text of the email
     * @return the MimeMessage to be used to send email
     * @throws MessagingException
     */
    private static MimeMessage createMessage(String to, String cc, String from, String subject, String bodyText) 
    		throws MessagingException {
      Properties props = new Properties();
      Session session = Session.getDefaultInstance(props, null);
      session.setDebug(true);
      MimeMessage email = new MimeMessage(session);
      email.setFrom(new InternetAddress(from));
      // The comma check uses "> 0", so a list starting with a comma falls to the single-address
      // branch and must parse as one address.
      if(to.indexOf(',') > 0)
          email.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
      else
    	  email.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
      // An empty or null cc adds no CC header at all; a non-empty one follows the same comma rule
      // as "to".
      if(!FormatUtil.isEmpty(cc)) {
    	  if(cc.indexOf(',') > 0)
    		  email.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
    	  else
    		  email.setRecipient(Message.RecipientType.CC, new InternetAddress(cc));
      }
      email.setSubject(subject);
      email.setText(bodyText);
      return email;
    }

    /**
     * Create a message from an email.
     *
     * @param email Email to be set to raw of message
     * @return a message containing the encoded email
     * @throws IOException
     * @throws MessagingException
     */
    private static com.google.api.services.gmail.model.Message encodeMessage(MimeMessage email) throws MessagingException, IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      email.writeTo(bytes);
      // The service takes the whole serialized MIME message as one Base64 string in the raw field.
      String encodedEmail = Base64.encodeBase64URLSafeString(bytes.toByteArray());
      com.google.api.services.gmail.model.Message message = new com.google.api.services.gmail.model.Message();
      message.setRaw(encodedEmail);
      return message;
    }
    
    /**
     * Send an email from the user's mailbox to its recipient.
     *
     * @param gmailService  - Authorized Gmail API instance.
     * @param userId User's email address.
     * @param emailContent Email to be sent.
     * @throws MessagingException
     * @throws IOException
     */
    private static void sendMessage( Gmail gmailService
            , String userId, MimeMessage emailContent)
        throws MessagingException, IOException {
      com.google.api.services.gmail.model.Message message = encodeMessage(emailContent);
      // The response is a separate message object carrying the server-assigned id, not the request
      // body.
      com.google.api.services.gmail.model.Message message2 = gmailService.users().messages().send(userId, message).execute();

      LogUtil.logDebug("MailSenderOAuth", "Message id: " + message2.getId());
      LogUtil.logDebug("MailSenderOAuth", message2.toPrettyString());
    }

	/**
	 * Synchronized so that two sends cannot refresh and store the shared token at the same time.
	 */
	public synchronized void sendMail(String title, String body, String from, String to, String cc) throws Exception {
	    GsonFactory credentialFactory = new GsonFactory();
	    NetHttpTransport credentialProvi = new NetHttpTransport();
	    // The message is built once, outside the try, so a bad address throws before any token
	    // work and the same message is reused on retry.
	    MimeMessage mime = createMessage(to, cc, from, title, body);
        try {
			GoogleCredential refreshToken = new GoogleCredential().setAccessToken(AppPreferences.getGmailOauthToken());
    		sendMessage(new Gmail.Builder
    			(credentialProvi, credentialFactory, refreshToken)
			        .setApplicationName(context.getString(R.string.app_name))
			        .setRootUrl(AppPreferences.getGmailRootUrl())
					.build(), AppPreferences.getGmailAccount(), mime);
		} catch (GoogleJsonResponseException | MessagingException e) {
			// Only auth and messaging failures lead to a retry; an IOException on the first
			// attempt goes straight to the outer handler and is rethrown.
			LogUtil.logDebugFormat("MailSenderOAuth", "MessagingException, get the refresh token and retry,,,, : %s", e.getMessage());
		    AccountManager manager = AccountManager.get(context);
		    String accName = AppPreferences.getGmailAccount();
		    Account account = new Account(accName, "com.google");

			// fetch a fresh token for the account and retry once
			String refreshedToken;
			try {
				// Blocks the calling thread, so this must not run on the main thread; passing true
				// lets the account manager notify the user if consent is needed.
				manager.invalidateAuthToken("com.google", AppPreferences.getGmailOauthToken());
				refreshedToken = manager.blockingGetAuthToken(account, "oauth2:https://www.googleapis.com/auth/gmail.send", true);

				LogUtil.logDebugFormat("MailSenderOAuth", "refresh token for %s : %b", accName, refreshedToken != null);
				// With no token the original failure is rethrown, so the caller sees the first
				// error rather than one from the token lookup.
				if(refreshedToken == null) { //didn't work
					throw e;
				}
				else {
					// Stored before the retry so later sends start from the new token even if this
					// retry fails.
					AppPreferences.setGmailOauthToken(refreshedToken);

					GoogleCredential oooo = new GoogleCredential().setAccessToken(AppPreferences.getGmailOauthToken());
					sendMessage(new Gmail.Builder
							(credentialProvi, credentialFactory, oooo)
							.setApplicationName(context.getString(R.string.app_name))
							.setRootUrl(AppPreferences.getGmailRootUrl())
							.build(), AppPreferences.getGmailAccount(), mime);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				// Errors from the retry are rethrown as they are; there is no second retry.
				throw e1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
}
