package app.messaging;

import static au.com.alrirex.Drive.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.ui2.MessageTemplate;
import app.util.AppPreferences;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.MailStandIn;
import au.com.alrirex.activity.admin.MailSettingActivity;
import au.com.alrirex.activity.marketing.MarketingJobsTest;
import au.com.alrirex.activity.marketing.ReminderSendActivity;
import au.com.alrirex.util.widget.ImageEditText;
import net.alrirex.tapbiz.R;
import server.GmailServer;

/** The template page of the reminder screen and its test mail through the mail engine. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageTemplateFragmentTest {

    /**
     * get() throws NoSuchElementException if no MessageTemplateFragment is attached.
     */
    static View templatePage() {
        ReminderSendActivity reminders = MarketingJobsTest.marketingEntry(R.string.booking_reminder);
        return reminders.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MessageTemplateFragment).findFirst().get().getView();
    }

    @Test
    public void chipsAndTextMakeTheSmsTemplateWithItsCountAndTheTestSmsFillsIt() {
        View page = templatePage();
        ImageEditText body = page.findViewById(R.id.message_template_body);
        // Cleared first, then appended piece by piece, so the chip click inserts the placeholder
        // after "Hi " and before " ő".
        body.setText("");
        body.append("Hi ");
        click(page.findViewById(R.id.place_holder_customer));
        body.append(" ő");
        // The body is checked in AppPreferences, so typing must already have saved it there.
        assertTrue(AppPreferences.getTemplateReminderSmsBody(), AppPreferences.getTemplateReminderSmsBody().contains(MessageTemplate.CUSTOMER_PLACEHOLDER));
        // the placeholder is not counted; ő is outside the GSM set, so an SMS holds 70 characters
        assertTrue(text(page, R.id.char_count), text(page, R.id.char_count).endsWith("(1SMS = 70)"));

        ((EditText) page.findViewById(R.id.tel)).setText("0400 111 222");
        // The test SMS goes out as an intent: spaces are dropped from the number, and the
        // placeholder is replaced by the first demo customer's name.
        click(page.findViewById(R.id.send_sms));
        Intent sms = shadowOf((Activity) page.getContext()).getNextStartedActivity();
        assertEquals("smsto:0400111222", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").startsWith("Hi " + page.getContext().getString(R.string.demo_user_1)));
    }

    static View mailTemplate(String token) throws Exception {
        View page = templatePage();
        // token is handed to MailStandIn.googleAccount for this account; the last test passes null
        // so that no token is available.
        MailStandIn.googleAccount(page.getContext(), "salon@mail.example", token);
        AppPreferences.setGmailAccount("salon@mail.example");
        AppPreferences.putTemplateReminderSubject("Test reminder");
        AppPreferences.putTemplateReminderEmailBody("Dear " + MessageTemplate.CUSTOMER_PLACEHOLDER);
        ((EditText) page.findViewById(R.id.email)).setText("client@mail.example");
        return page;
    }

    @Test
    public void testMailIsSentWithAFreshTokenWhenTheStoredOneIsRefused() throws Exception {
        GmailServer gmail = MailStandIn.gmail();
        View page = mailTemplate("token-1");
        // With cc-myself on, the mail must carry the account's own address as Cc.
        AppPreferences.setReminderCcMyself(true);
        click(page.findViewById(R.id.send_email));
        String mail = MailStandIn.outbox().get(0);
        assertTrue(mail.contains("From: salon@mail.example"));
        assertTrue(mail.contains("To: client@mail.example"));
        assertTrue(mail.contains("Cc: salon@mail.example"));
        assertTrue(mail.contains("Subject: Test reminder"));
        // The customer placeholder in the body is filled with the demo customer's name.
        assertTrue(mail.contains("Dear Demo Customer 1"));
        // After the send, the stored Gmail token is the one given to the account.
        assertEquals("token-1", AppPreferences.getGmailOauthToken());
        gmail.stop();
    }

    @Test
    public void withoutAFreshTokenTheMailFailsAndOffersTheMailSetup() throws Exception {
        GmailServer gmail = MailStandIn.gmail();
        // No token for the account, so the send is expected to fail.
        View page = mailTemplate(null);
        click(page.findViewById(R.id.send_email));
        assertTrue(MailStandIn.outbox().isEmpty());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) d.findViewById(android.R.id.message)).getText().toString()
                .startsWith(page.getContext().getString(R.string.msg_email_authentication_fail)));
        // Accepting the alert leads to MailSettingActivity; settle lets the work of the click
        // finish before the started activity is read.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(MailSettingActivity.class.getName(),
                shadowOf((Activity) page.getContext()).getNextStartedActivity().getComponent().getClassName());
        gmail.stop();
    }
}
