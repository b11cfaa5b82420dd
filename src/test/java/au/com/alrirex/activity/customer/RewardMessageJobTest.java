/*
 * Earns a loyalty reward through the loyalty tab, declines redemption to reach the reward message
 * dialog, and sends the message by mail and by SMS. Preferences set the mail account and a title
 * and body whose placeholders name the customer and the reward. The mail is read back from
 * MailStandIn's outbox, and the SMS from the intent the activity started for a result.
 */
package au.com.alrirex.activity.customer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.ui2.MessageTemplate;
import app.util.AppPreferences;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.Drive;
import au.com.alrirex.MailStandIn;
import net.alrirex.tapbiz.R;
import server.GmailServer;

/** The reward message after a reward is earned goes out by mail or SMS. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RewardMessageJobTest {

    @Test
    public void rewardMessageIsMailedAndHandedToTheSmsApp() throws Exception {
        GmailServer gmail = MailStandIn.gmail();
        LoyaltyPointFragmentTest.discountProgram();
        AppPreferences.setGmailAccount("salon@mail.example");
        AppPreferences.putTemplateLoyaltyRewardTitle("Your reward");
        AppPreferences.putTemplateLoyaltyRewardSmsBody("Well done " + MessageTemplate.CUSTOMER_PLACEHOLDER + ": " + MessageTemplate.REWARD_PLACEHOLDER);
        CustomerInfoActivity info = FreshInstall.customer(FreshInstall.home(), 1);
        // Registers the mail account with the opened activity before any send.
        MailStandIn.googleAccount(info, "salon@mail.example", "token-1");
        ((ViewPager) info.findViewById(R.id.view_pager_main)).setCurrentItem(2);
        FreshInstall.idle();
        View tab = FreshInstall.fragment(info.getSupportFragmentManager(), LoyaltyPointFragment.class).getView();
        tab.findViewById(R.id.adjust_point).performClick();
        FreshInstall.idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.point)).setText("120");
        FreshInstall.press(DialogInterface.BUTTON_POSITIVE);
        ListView history = tab.findViewById(R.id.reward_history);
        history.getAdapter().getView(0, null, history).findViewById(R.id.mark_as_redeemed).performClick();
        FreshInstall.idle();
        FreshInstall.press(DialogInterface.BUTTON_NEGATIVE);
        // The dialog fragment's window view holds both send buttons.
        View dialog = ((DialogFragment) info.getSupportFragmentManager().findFragmentByTag("rewardMessageSendFragment")).getDialog()
                .getWindow().getDecorView();

        dialog.findViewById(R.id.emailSend).performClick();
        Drive.settle();
        String mail = MailStandIn.outbox().get(0);
        assertTrue(mail.contains("To: customer1@demo.example"));
        assertTrue(mail.contains("Subject: Your reward"));
        // The body is checked only up to the reward text, with the customer placeholder filled in.
        assertTrue(mail.contains("Well done Demo Customer 1: "));

        dialog.findViewById(R.id.smsSend).performClick();
        Intent sms = shadowOf(info).getNextStartedActivityForResult().intent;
        // The SMS goes out as an smsto intent to the customer's number, with the filled body in
        // the sms_body extra.
        assertEquals("smsto:0123456789", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("Well done Demo Customer 1: "));
        // The mail server is stopped only if every check above passes.
        gmail.stop();
    }
}
